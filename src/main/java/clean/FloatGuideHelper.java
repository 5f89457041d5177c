package clean;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.widget.FloatingControlView;

/**
 * Permission guides: the overlay guide opens the system page for "display over other apps" and
 * puts a hint on top; the storage guide only shows its hint (the caller opens the settings).
 */
public class FloatGuideHelper {

    public static FloatingControlView showFloatPermissionGuide(Activity activity) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.info("FloatGuideHelper", "no overlay settings: " + e);
        }
        return FloatingControlView.show(activity, R.string.float_guide_overlay);
    }

    public static FloatingControlView showStoragePermissionGuide(Activity activity) {
        return FloatingControlView.show(activity, R.string.float_guide_storage);
    }
}
