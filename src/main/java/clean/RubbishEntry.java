/*
 * A public-field record pairing a RubbishItem with an expanded flag and an int level.
 */
package clean;

public class RubbishEntry {
    public com.pribetix.albumexpert.utils.rubbish.RubbishItem item;
    public boolean expanded;
    public int level;
}
