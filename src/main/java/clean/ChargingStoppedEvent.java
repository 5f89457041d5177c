/*
 * An event posted on power disconnect; PowerStateReceiver sets fromCharger to true.
 */
package clean;

public class ChargingStoppedEvent {
	public boolean fromCharger;
}
