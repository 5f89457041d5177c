/*
 * A mutable box for one boolean; a null Boolean argument throws NullPointerException when unboxed.
 */
package clean;

public class BooleanHolder {
    public boolean value = false;
    public BooleanHolder(Boolean b) {
        this.value = b;
    }
}
