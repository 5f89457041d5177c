/*
 * Resolves an installed package's display label, and optionally its icon, through PackageManager,
 * with getAppLabel as the entry point. Each lookup first checks a static map keyed by package name
 * while holding that map's lock. On a miss it builds an entry from PackageInfo and returns it.
 * getAppLabel falls back to the package name whenever no label comes back.
 */
package clean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;

public class AppInfoCache {

    private static HashMap<String, CachedAppInfo> appInfoCache = new HashMap<>();
    private static Drawable defaultIcon = null;
    
    public static class CachedAppInfo {
        public String label;
        public Drawable icon;
    }

    /**
     * Returns null for a null or empty name, and when getPackageInfo throws, e.g. for a package
     * that is not installed. If only loadLabel or loadIcon throws, the half-filled entry is still
     * returned, so label or icon may be null.
     */
    private static CachedAppInfo loadAppInfo(Context c, String packageName, boolean loadIcon) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // Locking on the map itself makes concurrent lookups from different threads run one at a
        // time.
        synchronized (appInfoCache) {
            CachedAppInfo cachedAppInfo = appInfoCache.get(packageName);
            if (cachedAppInfo == null) {
                Logger.debug("PackageDataCache", "load icon from new " + packageName);
                try {
                    PackageManager pm = c.getPackageManager();
                    PackageInfo info = c.getPackageManager().getPackageInfo(packageName, 0);
                    if (info != null) {
                        cachedAppInfo = new CachedAppInfo();
                        try {
                            // loadLabel returns a CharSequence, which is converted to a String here.
                            cachedAppInfo.label = info.applicationInfo.loadLabel(pm).toString();
                            if (loadIcon) {
                                cachedAppInfo.icon = info.applicationInfo.loadIcon(pm);
                            }
                        } catch(Throwable t){}
                    }
                } catch (Throwable t) {
                }
            }
            return cachedAppInfo;
        }
    }

    /**
     * Example: for a package that is not installed, loadAppInfo yields null, so the package name
     * itself comes back. Icons are never loaded on this path because loadIcon is false.
     */
    public static String getAppLabel(Context c, String packageName) {
        CachedAppInfo info = loadAppInfo(c, packageName, false);
        if (info != null && !TextUtils.isEmpty(info.label)) {
            return info.label;
        }
        return packageName;

    }

}
