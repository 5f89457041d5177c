/*
 * Picks a window type for a floating overlay on the running API level and checks whether the app
 * may currently draw it. getWindowType chooses between the system alert, application overlay and
 * toast types. canDrawOverlays passes the default choice to canDrawOverlaysForType. That method
 * consults checkOverlayPermission for system alert windows and from API 25 on, and returns false
 * otherwise. The permission check combines Settings.canDrawOverlays with the app-op state where
 * each is available.
 */
package clean;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class OverlayPermissionHelper {

    public static int getWindowType(Context context, boolean allowActivityLayer) {

        if (Build.VERSION.SDK_INT < 19) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The API 26 check must come before the API 25 one, since both conditions hold on 26 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // API 25 gets the system alert type. The toast type is reached only on API 19 through 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // On API 24, a RomChecker match also forces the system alert type.
        boolean isFatalSystem = (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) && RomChecker.isMiui();
        if (isFatalSystem) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Callers that allow the activity layer get the toast type on API 19 through 24.
        if (allowActivityLayer) {
            return WindowManager.LayoutParams.TYPE_TOAST;
        }

        if (!(RomChecker.isEmui() || RomChecker.isFlyme() || RomChecker.isEmui())
                && Build.VERSION.SDK_INT < 19) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        return WindowManager.LayoutParams.TYPE_TOAST;
    }

    public static boolean canDrawOverlays(Context context) {

        final int type = getWindowType(context, false);

        return canDrawOverlaysForType(context, type);
    }

    public static boolean canDrawOverlaysForType(Context context, int type) {

        if (type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {

            return checkOverlayPermission(context);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return checkOverlayPermission(context);
        }

        // This is reached only for non-system-alert types below API 25.
        return false;
    }


    public static boolean checkOverlayPermission(Context context) {
        // From API 23 both the settings switch and the app op must allow drawing. An op in default
        // mode counts as allowed.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context) && checkAppOp(
                    context.getApplicationContext(),
                    "android:system_alert_window",
                    context.getApplicationInfo().uid, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            return checkAppOp(
                    context.getApplicationContext(),
                    "android:system_alert_window",
                    context.getApplicationInfo().uid, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 19) {

            return checkOpReflect(context, 24);
        }

        // Below API 19 no check is made, and permission is assumed.
        return true;

    }

    /**
     * Any exception, such as a missing service, reports false.
     */
    private static boolean checkAppOp(Context cx, String op, int uid, String packageName) {

        try {
            AppOpsManager manager = (AppOpsManager) cx.getSystemService(Context.APP_OPS_SERVICE);
            int result = manager.checkOpNoThrow(op, uid, packageName);
            return result == AppOpsManager.MODE_ALLOWED || AppOpsManager.MODE_DEFAULT == result;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkOpReflect(Context context, int op) {
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            try {
                Class clazz = manager.getClass();
                // checkOp with an int op code is found by reflection. A lookup or invocation
                // failure is logged and reported as denied. Only MODE_ALLOWED counts here, unlike
                // in checkAppOp.
                Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int result = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }
}
