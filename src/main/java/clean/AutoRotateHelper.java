/*
 * Reads and flips the system auto-rotate setting, where a stored 1 means on and any other value
 * means off. From API 23 a write needs the user's permission to modify system settings. Without
 * that permission, the toggle opens the permission screen through SettingsLauncher instead of
 * writing. The caller must then toggle again after access is granted.
 */
package clean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class AutoRotateHelper {

    public static void toggleAutoRotate(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Settings.System.canWrite exists only from API 23, hence the version gate around it.
            boolean hasPermission = Settings.System.canWrite(context);
            if (hasPermission) {
                // A missing entry reads as 0, so the toggle then turns auto-rotate on.
                int rotation = Settings.System.getInt(
                        context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION,
                        0
                );

                Settings.System.putInt(
                        context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION,
                        rotation == 1 ? 0 : 1
                );
            } else {

                // The package: data URI opens the permission page for this app.
                // FLAG_ACTIVITY_NEW_TASK is required because the launch goes through the
                // application context rather than an activity.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + context.getPackageName()));

                Context app = SdkConfig.getApplication();
                SettingsLauncher.getInstance().launch(app, intent, Settings.ACTION_MANAGE_WRITE_SETTINGS);
            }

        } else {
            // Before API 23 no runtime grant is checked, so the value is flipped directly.
            int rotation = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION,
                    0
            );

            Settings.System.putInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION,
                    rotation == 1 ? 0 : 1
            );
        }
    }

    public static boolean isAutoRotateEnabled(Context context) {

        int rotation = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Reading the setting on API 23+ needs no write permission.
            rotation = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION,
                    0
            );
        } else {
            rotation = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION,
                    0
            );
        }

        // Any stored value other than 1, including the default 0 for a missing entry, reports
        // disabled.
        return rotation == 1;
    }
}
