package clean;

/**
 * The foreground task's top activity. Apps cannot read other apps' tasks since Android 5, so this
 * answers "" (unknown), which SettingsLauncher treats as "settings not visible".
 */
public class ForegroundAppUtils {

    public static String getTopActivity() {
        return "";
    }
}
