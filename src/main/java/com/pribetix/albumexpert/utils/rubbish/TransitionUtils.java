/*
 * Starts activities and reports how long their shared-element transition lasts, caching the first
 * positive duration it reads.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Transition;
import android.view.Window;

import androidx.core.app.ActivityCompat;

public class TransitionUtils {

    /**
     * -1 means not yet read; once positive, later calls with transitions on return it directly.
     */
    private static long cachedDuration = -1;

    public static void startActivityCompat(Activity context, Intent intent, Bundle bundle) {
        // canUseTransition returns false, so the plain startActivity path runs and the bundle is
        // not passed on.
        if (canUseTransition()) {
            ActivityCompat.startActivity(context, intent, bundle);
            return;
        }

        context.startActivity(intent);
    }

    public static long getTransitionDuration(Window window, boolean useTransition) {
        // 100 when transitions are off.
        if (!useTransition) return 100;

        if (cachedDuration > 0) return cachedDuration;

        if (canUseTransition()) {
            try {
                Transition enterTr = window.getSharedElementEnterTransition();
                long duration = enterTr.getDuration();
                if (duration > 0) {
                    cachedDuration = duration;
                    // The cached value is clamped: below 300 becomes 300 and above 600 also
                    // becomes 300; e.g. 250 caches 300 while this call returns 250.
                    if (cachedDuration < 300) {
                        cachedDuration = 300;
                    } else if (cachedDuration > 600) {
                        cachedDuration = 300;
                    }
                    return duration;
                }
            } catch (Exception e) {
            }

        }

        // Fallback when no positive duration could be read.
        return 300;
    }

    public static boolean canUseTransition() {
        return false;
    }
}
