package clean;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows and dismisses popups without throwing when their window is already gone.
 */
public class PopupUtils {

    public static void dismiss(PopupWindow popup) {
        if (popup == null || !popup.isShowing()) {
            return;
        }
        try {
            popup.dismiss();
        } catch (Throwable t) {
            Logger.e("PopupUtils", "dismiss error | " + t);
        }
    }

    /**
     * Shows the popup below the anchor, moved by x and y; nothing happens when the anchor's
     * activity is finishing or the popup is already showing.
     */
    public static void showAsDropDown(PopupWindow popup, View anchor, int x, int y) {
        if (popup == null || anchor == null || popup.isShowing()) {
            return;
        }
        Activity activity = findActivity(anchor.getContext());
        if (activity != null && activity.isFinishing()) {
            return;
        }
        try {
            popup.showAsDropDown(anchor, x, y);
        } catch (Throwable t) {
            Logger.e("PopupUtils", "showAsDropDown error | " + t);
        }
    }

    /** The Activity behind the Context, or null. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
