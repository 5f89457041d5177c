package clean;

import android.content.Context;
import android.os.Build;

/**
 * Whether the app may open a screen from the background (the charge popups). From Android 10 a
 * background activity start needs the overlay permission; below it is always allowed.
 */
public class PopupPermission {

    public static boolean isAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        return OverlayPermissionHelper.checkOverlayPermission(context);
    }
}
