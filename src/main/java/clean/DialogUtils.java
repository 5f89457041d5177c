/*
 * Wraps showing and dismissing a Dialog so that a null dialog, a finishing Activity or a thrown
 * error leads to a return or a log line instead of an exception. It also keeps a one-shot flag in
 * preferences for the delete dialog.
 */
package clean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.pribetix.albumexpert.App;

public class DialogUtils {
    /**
     * Skips the show when the owning Activity is finishing or the dialog is already visible, so
     * repeated calls show it only once.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            Context context = dialog.getContext();
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            if (dialog.isShowing()) {
                return;
            }
            dialog.show();
        } catch (Throwable t) {
            Logger.e("DialogUtils", "showDialog error | " + t);
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            Context context = dialog.getContext();
            if (context instanceof Activity) {
                // A dialog whose Activity is finishing is dismissed as well, so its window is released.
                if (((Activity) context).isFinishing()) {
                    dialog.dismiss();
                    return;
                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable th) {
            Logger.e("DialogUtils", "dismissDialog error | " + th);
        }
    }

    /**
     * Returns true while the stored key is unset or true and writes false at the same time, so
     * every later call returns false.
     */
    public static boolean consumeDeleteDialogFlag() {
        boolean isShow = PreferenceUtils.getBoolean(App.app, "key_delete_dialog_show", true);
        if (isShow) {
            PreferenceUtils.putBoolean(App.app, "key_delete_dialog_show", false);
        }
        return isShow;
    }
}
