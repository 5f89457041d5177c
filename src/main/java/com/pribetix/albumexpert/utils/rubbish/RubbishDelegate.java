/*
 * Thin forwarding layer over TransitionUtils. It offers the availability check, an activity start
 * with options, and getWindowFlags, which returns TransitionUtils.getTransitionDuration's result.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class RubbishDelegate {

    public static boolean isAvailable() {
        return TransitionUtils.canUseTransition();
    }

    public static void launchActivity(Activity activity,  Intent intent, Bundle options) {
        TransitionUtils.startActivityCompat(activity, intent, options);
    }

    public static long getWindowFlags(Window window, boolean enable) {
        return TransitionUtils.getTransitionDuration(window, enable);
    }
}
