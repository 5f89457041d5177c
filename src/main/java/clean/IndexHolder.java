/*
 * A mutable holder for one public int index, which defaults to zero.
 */
package clean;

public class IndexHolder {
    public int index;
}
