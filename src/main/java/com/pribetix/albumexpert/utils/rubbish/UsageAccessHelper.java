/*
 * Determines whether this app holds the usage-stats app-op permission on Android 5.0 (API 21) and
 * later.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import clean.CleanUtils;

public class UsageAccessHelper {
    /**
     * Returns true only for MODE_ALLOWED, so a default or ignored mode reads as no access. Missing
     * classes, missing methods and any exception all give false.
     */
    public static boolean hasUsageStatsAccess(Context context) {
        if(!isLollipopOrLater()) return false;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, context.getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (NoClassDefFoundError e) {
            return false;
        } catch (NoSuchMethodError e) {
            return false;
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Returns true without checking the grant whenever CleanUtils.isLollipopCompatible(true)
     * returns false.
     */
    public static boolean hasUsageAccess(Context context){
        return !CleanUtils.isLollipopCompatible(true) || hasUsageStatsAccess(context);
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
