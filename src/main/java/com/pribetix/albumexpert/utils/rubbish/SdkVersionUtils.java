/*
 * Decides whether a fallback path is needed, from the Android API level and, on newer levels, from
 * the overlay and usage-access checks.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.os.Build;

import clean.OverlayPermissionHelper;

public class SdkVersionUtils {
    private static final int API_24_NOUGHT = 24;// 7.0
    private static final int API_25_NOUGHT_MR1 = 25;// 7.1.1

    public static boolean needsFallback(Context context) {
        if (context == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 up: 23 and 24 always need the fallback, and 25 needs it when overlays
            // cannot be drawn. 26 and up need it only when overlays cannot be drawn and
            // UsageAccessHelper reports access.
            if (Build.VERSION.SDK_INT <= API_24_NOUGHT) {
                // 7.0包含7.0及其以下，必走fallback降级方案
                return true;
            } else if (Build.VERSION.SDK_INT == API_25_NOUGHT_MR1) {
                //7.1.1 只判断overlay
                return !OverlayPermissionHelper.canDrawOverlays(context);
            } else {
                //8.0以上先判断Overlay，如果Overlay已经获得权限，不走fallback，否则判断Usage
                return !OverlayPermissionHelper.canDrawOverlays(context)
                        && UsageAccessHelper.hasUsageAccess(context);
            }
        } else {
            // Levels below 23 always need the fallback. A null context has already returned false
            // above.
            return true;
        }
    }
}
