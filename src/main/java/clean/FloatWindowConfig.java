package clean;

import android.content.Context;

/**
 * Runtime switches of the float ball: on/off and "desktop only". Loaded once from the prefs file
 * "float_switch" that FloatWindowSetting writes; the setters change the runtime value only.
 */
public class FloatWindowConfig {

    private static final String FILE = "float_switch";

    private static Boolean floatWindowEnabled;
    private static Boolean desktopEnabled;

    public static boolean isFloatWindowEnabled(Context context) {
        if (floatWindowEnabled == null) {
            floatWindowEnabled = PreferenceUtils.getBoolean(context, "key_float_window_open_switch", FILE, false);
        }
        return floatWindowEnabled;
    }

    public static boolean isDesktopEnabled(Context context) {
        if (desktopEnabled == null) {
            desktopEnabled = PreferenceUtils.getBoolean(context, "key_float_desktop_switch", FILE,
                    WidgetPrefs.getWidgetDesktopFlag(context) == 1);
        }
        return desktopEnabled;
    }

    public static void setFloatWindowEnabled(boolean enabled) {
        floatWindowEnabled = enabled;
    }

    public static void setDesktopEnabled(boolean enabled) {
        desktopEnabled = enabled;
    }
}
