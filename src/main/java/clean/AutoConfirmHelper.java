package clean;

import android.content.Context;

/**
 * Whether the next delete confirmation shows its countdown. Pending until a dialog has used it;
 * the caller then clears it, so only the first confirmation counts down.
 */
public class AutoConfirmHelper {

    private static final String KEY_COUNTDOWN_PENDING = "key_delete_countdown_pending";

    public static boolean isCountdownPending(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_COUNTDOWN_PENDING, true);
    }

    public static void setCountdownPending(Context context, boolean pending) {
        PreferenceUtils.putBoolean(context, KEY_COUNTDOWN_PENDING, pending);
    }
}
