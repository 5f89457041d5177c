package clean;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of photos that look alike, in display order; time is the date shown above it.
 */
public class ImageGroup {
    public List<ImageItem> images = new ArrayList<>();
    public long time;
    public int columnCount;
}
