/*
 * Starts a settings screen and tracks, for one second afterwards, which action was launched. Each
 * launch replaces the stored action and restarts the one-second timer, so only the last launch
 * within that window is checked. When the timer fires, it clears the pending flag and tests
 * whether the top activity shows the launched screen.
 */
package clean;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

public class SettingsLauncher {

    private static SettingsLauncher instance;

    private Handler handler;

    private String targetAction;
    private Runnable resetTask;
    private boolean pending;

    private SettingsLauncher() {

        // new Handler() binds to the looper of the thread that first calls getInstance, so that
        // thread must have a looper.
        handler = new Handler();
        resetTask = new Runnable() {
            @Override
            public void run() {
                pending = false;

                boolean isSettingsActivity = isSettingsVisible();

                if (!isSettingsActivity) {
                    SdkConfig.getApplication();
                }

            }
        };
    }

    public static SettingsLauncher getInstance() {

        if (instance == null) {
            synchronized (SettingsLauncher.class) {
                if (instance == null) {
                    instance = new SettingsLauncher();
                }
            }
        }

        return instance;
    }

    public void launch(Context from, Intent target, String action) {

        // Null arguments or an empty action start nothing and leave the timer untouched.
        if (from == null || target == null || TextUtils.isEmpty(action)) {
            return;
        }

        from.startActivity(target);

        targetAction = action;

        // Cancelling the earlier timer means a second launch within one second delays the check to
        // one second after the new launch.
        if (pending) {
            handler.removeCallbacks(resetTask);
        }

        pending = true;

        handler.postDelayed(resetTask, 1000);
    }

    private boolean isSettingsVisible() {

        String runningTask = ForegroundAppUtils.getTopActivity();
        if (TextUtils.isEmpty(runningTask)) {
            return false;
        }

        // This is a substring match against the top activity's text. The two actions listed below
        // count as visible whenever any top activity is known.
        if (runningTask.contains(targetAction)) {
            return true;
        }

        return Settings.ACTION_WIRELESS_SETTINGS.equals(targetAction) ||
                Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(targetAction);

    }
}
