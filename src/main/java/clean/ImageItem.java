package clean;

/**
 * One photo of a similar group: absolute path, size in bytes, date taken in ms.
 */
public class ImageItem {
    public String path;
    public long size;
    public long dateTaken;
}
