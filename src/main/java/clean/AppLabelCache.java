/*
 * Looks up an app's display label through PackageManager. Successful results are kept in a lazily
 * created static map, so later calls for the same package skip the lookup.
 */
package clean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AppLabelCache {
    private static HashMap<String, HashMap<String, String>> labelMaps = new HashMap<String, HashMap<String, String>>();
    private static Map<String, CharSequence> labelCache = null;


    /**
     * Returns null when no label can be loaded. Empty or null labels are not stored, so such
     * packages are queried again on every call.
     */
    public static String getLabel(Context mContext, String packageName) {
        if(labelCache == null) {
            labelCache = new HashMap<String, CharSequence>();
        }
        String appName = null;
        CharSequence s = labelCache.get(packageName);
        if (!TextUtils.isEmpty(s)) {
            appName = s.toString();
        } else {
            s = loadLabel(mContext, packageName);
            if (!TextUtils.isEmpty(s)) {
                labelCache.put(packageName, s);
                appName = s.toString();
            }
        }
        return appName;
    }

    /**
     * Yields null when the package is unknown (the exception is caught) or when the PackageInfo or
     * its applicationInfo is null.
     */
    public static CharSequence loadLabel(Context mContext, String packageName) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
            return info != null?(info.applicationInfo != null?info.applicationInfo.loadLabel(pm):null):null;
        } catch (Exception e) {
            return null;
        }
    }
}
