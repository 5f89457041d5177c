/*
 * An event class with no fields, posted by PowerStateReceiver when power connects.
 */
package clean;

public class ChargingStartedEvent {
}
