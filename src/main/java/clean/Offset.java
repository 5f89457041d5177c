/*
 * Two public ints, x and y, both defaulting to zero.
 */
package clean;

public class Offset {
    public int x;
    public int y;
}
