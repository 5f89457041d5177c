/*
 * Persists lock settings in preferences. Two passwords are each stored only in the form
 * StringEncoder.transformString produces, under separate keys. The lock type, stealth flag and
 * vibrate flag are stored alongside them.
 */
package clean;

import android.content.Context;
import android.text.TextUtils;

public class LockSettings {

    /**
     * Transforms the input the same way savePassword did and compares it with TextUtils.equals,
     * which accepts nulls. With nothing saved, the stored value is null, so the check fails unless
     * the transform itself returns null.
     */
    public static boolean checkPassword(Context context, String password) {
        String defPass = StringEncoder.transformString(password);
        String key = PreferenceUtils.getString(context, "k_l_p", null);
        return TextUtils.equals(defPass, key);
    }

    public static void savePassword(Context context, String password) {
        String value = StringEncoder.transformString(password);
        PreferenceUtils.putString(context, "k_l_p", value);
    }

    /**
     * Works like checkPassword, but checks against the separately saved protect password.
     */
    public static boolean checkProtectPassword(Context context, String password) {
        String defPass = StringEncoder.transformString(password);
        String key = PreferenceUtils.getString(context, "k_l_pt", null);
        return TextUtils.equals(defPass, key);
    }

    public static void saveProtectPassword(Context context, String password) {
        String value = StringEncoder.transformString(password);
        PreferenceUtils.putString(context, "k_l_pt", value);
    }

    public static void setLockType(Context context, int pattern) {
        PreferenceUtils.putInt(context, "key_lock_type", pattern);
    }

    public static int getLockType(Context context) {
        // Returns -1 until setLockType has stored a value.
        return PreferenceUtils.getInt(context, "key_lock_type", -1);
    }

    public static boolean isStealthModeEnabled(Context c) {
        // Defaults to true when the flag has never been stored; vibration, by contrast, defaults
        // to false.
        return PreferenceUtils.getBoolean(c, "key_is_in_stealth_mode", true);
    }

    public static boolean isVibrateEnabled(Context c) {
        return PreferenceUtils.getBoolean(c, "key_is_vibrate_enabled", false);
    }

}
