/*
 * A public-field record of an index, a total and a finished flag.
 */
package clean;

public class ProgressInfo {
    public int index;
    public int total;
    public boolean finished;
}
