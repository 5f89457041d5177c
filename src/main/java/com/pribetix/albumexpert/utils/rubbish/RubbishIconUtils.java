package com.pribetix.albumexpert.utils.rubbish;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import clean.PopupUtils;

/**
 * Tells the list holders whether an icon load may start for a Context.
 */
public class RubbishIconUtils {

    /**
     * False while the Activity behind the Context is finishing or destroyed, where an image load
     * can no longer be shown.
     */
    public static boolean isAvailable(Context context) {
        Activity activity = PopupUtils.findActivity(context);
        if (activity != null) {
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return context != null;
    }
}
