/*
 * A public-field record of an int code and a long timestamp.
 */
package clean;

public class TimedValue {
    public int code;
    public long timestamp;
}
