package clean;

import java.util.List;

/**
 * What SimilarImageFinder reports while it scans: the live group list first, then each image as
 * it joins a group, and always the end of the scan.
 */
public interface SimilarScanCallback {
    void onGroupsChanged(List<ImageGroup> groups);

    void onImageFound(ImageGroup group, ImageItem image, int progress);

    void onScanFinished(List<ImageGroup> groups);
}
