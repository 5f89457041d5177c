/*
 * A public-field record of a selected flag, an int count and a scanning flag.
 */
package clean;

public class ScanResult {
    public boolean selected;
    public int count;
    public boolean scanning;
}
