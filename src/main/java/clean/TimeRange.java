/*
 * A public-field record of a long millis value and int start and end.
 */
package clean;

public class TimeRange {
	public long millis;
	public int start;
	public int end;
}
