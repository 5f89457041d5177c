/*
 * Reads the current battery broadcast once, without keeping a receiver, and turns it into a
 * Snapshot that holds whether the device is charging and the level as a percent.
 */
package clean;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryStatus {
    public static Snapshot getBatteryStatus(Context context) {
        Context appContext = context.getApplicationContext();
        // Passing a null receiver returns the current sticky battery-changed intent and keeps no
        // registration.
        Intent batteryStatus = (appContext != null ? appContext : context).registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int status = batteryStatus.getIntExtra("status", -1);
        // Status 2 and 5 are BatteryManager's charging and full statuses.
        boolean isCharging = status == 2 || status == 5;
        if (batteryStatus == null) {
            return null;
        }
        int current = batteryStatus.getIntExtra("level", -1);
        // The level is level divided by scale as a truncated percentage: level 45 of scale 50
        // gives 90.
        int level = (int) (((float) current / ((float) batteryStatus.getIntExtra("scale", -1))) * 100.0f);
        Snapshot snapshot = new Snapshot();
        snapshot.charging = isCharging;
        snapshot.level = level;
        return snapshot;
    }

    /**
     * getBatteryStatus fills only charging and level, so the other fields keep these defaults.
     */
    public static class Snapshot {
        public boolean charging = false;
        public int chargeType = -1;
        public int health = 2;
        public boolean isFull = false;
        public int level = 100;
        public int status = -1;
    }
}
