/*
 * Turns power connect and disconnect broadcasts into ChargeMonitor calls and EventBus events. Any
 * other action, including battery low or okay, is ignored.
 */
package clean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerStateReceiver extends BroadcastReceiver {

    /**
     * Static, so the last seen power state outlives each receiver instance within the process.
     */
    private static boolean charging = false;

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {

        if (paramIntent == null)
            return;

        boolean isLow = Intent.ACTION_BATTERY_LOW.equals(paramIntent.getAction());
        boolean isOkay = Intent.ACTION_BATTERY_OKAY.equals(paramIntent.getAction());
		if (!isLow && !isOkay && (Intent.ACTION_POWER_CONNECTED.equals(paramIntent.getAction()) || Intent.ACTION_POWER_DISCONNECTED.equals(paramIntent.getAction()))) {

			// On disconnect, ChargeMonitor is told before ChargingStoppedEvent is posted. On
			// connect, ChargingStartedEvent is posted before ChargeMonitor is told, so the order
			// relative to the monitor differs between the two cases.
			if (Intent.ACTION_POWER_DISCONNECTED.equals(paramIntent.getAction())) {
				charging = false;
			} else {
				charging = true;
			}

			if (!charging) {
				ChargeMonitor.getInstance().onPowerDisconnected(paramContext.getApplicationContext());
				ChargingStoppedEvent event = new ChargingStoppedEvent();
				event.fromCharger = true;
				org.greenrobot.eventbus.EventBus.getDefault().post(event);
			} else {
                ChargingStartedEvent event = new ChargingStartedEvent();
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
				ChargeMonitor.getInstance().onPowerConnected(paramContext.getApplicationContext());
			}
			if (1 == CloudPropertyFacade.getInt(paramContext, "func_notification.prop", "discharge_battery_notify_enable", 0)) {
			}
		}
	}

}
