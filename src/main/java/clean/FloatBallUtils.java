package clean;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

/**
 * The one-second check of StartFloatBallService: shows the ball while it is switched on and may
 * be drawn, hides it otherwise.
 */
public class FloatBallUtils {

    public static void update(Context context, FloatViewManager manager) {
        if (manager == null) {
            return;
        }
        boolean show = FloatWindowConfig.isFloatWindowEnabled(context)
                && OverlayPermissionHelper.checkOverlayPermission(context)
                && !ScreenRecordState.isRecording
                && !ScreenRecordState.active
                && (!FloatWindowConfig.isDesktopEnabled(context) || isLauncherInFront(context));
        if (show) {
            if (!manager.isShowing()) {
                manager.show();
            }
        } else if (manager.isShowing()) {
            manager.hideFloatViews();
        }
    }

    /**
     * True when the top activity belongs to a home app; an unknown top activity counts as true.
     */
    private static boolean isLauncherInFront(Context context) {
        String top = ForegroundAppUtils.getTopActivity();
        if (TextUtils.isEmpty(top)) {
            return true;
        }
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = context.getPackageManager().queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : homes) {
            if (top.contains(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
