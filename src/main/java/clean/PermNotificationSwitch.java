/*
 * Reads and writes the user's on/off switch for the permanent notification in preferences; it
 * reads as on until set otherwise.
 */
package clean;

import android.content.Context;

public class PermNotificationSwitch {

  public static boolean isPermNotificationEnabled(Context context) {
    return PreferenceUtils.getBoolean(context, "sp_key_perm_notification_switch", true);
  }

  public static void setPermNotificationEnabled(Context context, boolean enable) {
    PreferenceUtils.putBoolean(context, "sp_key_perm_notification_switch", enable);
  }
}
