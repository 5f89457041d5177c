/*
 * A public-field record of a checked flag and an int size.
 */
package clean;

public class SizeInfo {
    public boolean checked;
    public int size;
}
