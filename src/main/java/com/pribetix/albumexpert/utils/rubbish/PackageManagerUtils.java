/*
 * Wraps PackageManager work: listing installed package names, reading a package's storage size,
 * asking the system to free storage, and telling system apps from others. On API 26 and above
 * sizes come from StorageStatsManager and are handed to a SizeCallback; below that, hidden
 * PackageManager methods are found by reflection and invoked with the caller's observer. The
 * reflected Method objects are searched for once per process under the class lock and kept in
 * static fields guarded by resolved flags, so later calls reuse them.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import clean.Logger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageManagerUtils {
    /**
     * At most one of these two fields is set: each search loop stops at its first name match with
     * two or three parameters, and the second loop runs only when the first found nothing.
     */
    private static Method sizeInfoMethod = null;
    private static Method sizeInfoMethodWithUser = null;
    /**
     * Set after the first search even when it found nothing or threw, so a failed lookup is not
     * retried.
     */
    private static boolean sizeMethodsResolved = false;
    private static Method freeStorageMethod = null;
    /**
     * Parameter count of the found freeStorageAndNotify method; 3 means an extra leading argument
     * is passed before the size and observer.
     */
    private static int freeStorageParamCount = 2;
    private static boolean freeStorageResolved = false;

    /**
     * Returns null, not an empty list, when context is null or the package query fails; otherwise
     * one name per installed package in the order the system returns them.
     */
    public static List<String> getInstalledPackageNames(Context context) {
        if (context == null) {
            return null;
        }
        List<String> list = new ArrayList();
        try {
            List<PackageInfo> all = context.getPackageManager().getInstalledPackages(0);
            if (all == null) {
                return null;
            }
            for (PackageInfo packageInfo : all) {
                list.add(packageInfo.packageName);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true only when a size request was made: on API 26+ when z is true, stats came back
     * and callback is non-null, after the callback has run; below 26 when a reflected method was
     * invoked without throwing. On API 26+ with z false nothing is queried and false is returned.
     * i is the user id, passed only to the three-parameter variant.
     */
    public static boolean getPackageSize(PackageManager packageManager, String str, int i, Context context, PackageStatsObserver packageStatsObserver, boolean z, SizeCallback callback) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (z) {
                try {
                    // The query runs synchronously for the current user on the default storage
                    // volume, so the callback fires before this method returns.
                    StorageStats queryStatsForPackage = ((StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE)).queryStatsForPackage(StorageManager.UUID_DEFAULT, str, Process.myUserHandle());
                    if (queryStatsForPackage == null || callback == null) {
                        return false;
                    }
                    callback.onSizeReady(str, queryStatsForPackage);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return false;
                }
            }
        } else if (packageManager == null) {
            return false;
        } else {
            // Locking the class makes concurrent first calls share one search; the fields are read
            // outside the lock afterwards.
            synchronized (PackageManagerUtils.class) {
                if (!sizeMethodsResolved) {
                    Method[] declaredMethods = null;
                    try {
                        declaredMethods = packageManager.getClass().getDeclaredMethods();
                        for (int i2 = 0; i2 < declaredMethods.length; i2++) {
                            if ("getPackageSizeInfo".equals(declaredMethods[i2].getName())) {
                                if (declaredMethods[i2].getParameterTypes().length == 2) {
                                    sizeInfoMethod = declaredMethods[i2];
                                    sizeInfoMethod.setAccessible(true);
                                    break;
                                } else if (declaredMethods[i2].getParameterTypes().length == 3) {
                                    sizeInfoMethodWithUser = declaredMethods[i2];
                                    sizeInfoMethodWithUser.setAccessible(true);
                                    break;
                                }
                            }
                        }
                        // getPackageSizeInfoAsUser is only looked for when no getPackageSizeInfo
                        // overload with two or three parameters exists.
                        if (sizeInfoMethod == null && sizeInfoMethodWithUser == null) {
                            for (int i3 = 0; i3 < declaredMethods.length; i3++) {
                                if ("getPackageSizeInfoAsUser".equals(declaredMethods[i3].getName())) {
                                    if (declaredMethods[i3].getParameterTypes().length == 2) {
                                        sizeInfoMethod = declaredMethods[i3];
                                        sizeInfoMethod.setAccessible(true);
                                        break;
                                    } else if (declaredMethods[i3].getParameterTypes().length == 3) {
                                        sizeInfoMethodWithUser = declaredMethods[i3];
                                        sizeInfoMethodWithUser.setAccessible(true);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e3) {
                        Logger.error("PackageManagerUtil", e3.getMessage());
                    }
                    sizeMethodsResolved = true;
                }
            }
            boolean z2 = true;
            // The user-aware form is tried first; if it throws, the error is logged and the
            // two-parameter form is used when present.
            if (sizeInfoMethodWithUser != null) {
                try {
                    sizeInfoMethodWithUser.invoke(packageManager, new Object[]{str, Integer.valueOf(i), packageStatsObserver});
                    return true;
                } catch (Exception e4) {
                    Logger.error("PackageManagerUtil", e4.getMessage());
                }
            }
            if (sizeInfoMethod != null) {
                try {
                    sizeInfoMethod.invoke(packageManager, new Object[]{str, packageStatsObserver});
                } catch (Exception e5) {
                    Logger.error("PackageManagerUtil", e5.getMessage());
                    z2 = false;
                }
                // z2 stays true unless the two-parameter invocation threw.
                return z2;
            }
        }
        return false;
    }

    /**
     * Does nothing when packageManager is null. j is the number of bytes to request; failures
     * while searching or invoking are logged, not thrown.
     */
    public static void freeStorage(PackageManager packageManager, long j, PackageStatsBase packageStatsBase) {
        if (packageManager != null) {
            Logger.info("PackageManagerUtil", "free size = " + j);
            synchronized (PackageManagerUtils.class) {
                if (!freeStorageResolved) {
                    try {
                        Method[] declaredMethods = packageManager.getClass().getDeclaredMethods();
                        // The loop does not stop at the first match, so the last method named
                        // freeStorageAndNotify in declared order is kept along with its parameter
                        // count.
                        for (int i = 0; i < declaredMethods.length; i++) {
                            if ("freeStorageAndNotify".equals(declaredMethods[i].getName())) {
                                freeStorageMethod = declaredMethods[i];
                                freeStorageParamCount = freeStorageMethod.getParameterTypes().length;
                                freeStorageMethod.setAccessible(true);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("PackageManagerUtil", e.getMessage());
                    }
                    freeStorageResolved = true;
                }
            }
            Logger.info("PackageManagerUtil", "sFreeStorageAndNotify = " + freeStorageMethod);
            if (freeStorageMethod != null) {
                try {
                    Object[] objArr = new Object[]{Long.valueOf(j), packageStatsBase};
                    // For a three-parameter method null fills the first slot, e.g. (null,
                    // 1048576L, observer) instead of (1048576L, observer).
                    if (freeStorageParamCount == 3) {
                        objArr = new Object[]{null, Long.valueOf(j), packageStatsBase};
                    }
                    freeStorageMethod.invoke(packageManager, objArr);
                    Logger.info("PackageManagerUtil", "invoke sFreeStorageAndNotify finish");
                } catch (Exception e2) {
                    Logger.error("PackageManagerUtil", "pm = " + packageManager + e2.getMessage());
                }
            }
        }
    }

    /**
     * True when the app carries ApplicationInfo.FLAG_SYSTEM (1) or FLAG_UPDATED_SYSTEM_APP (128);
     * an unknown package or any lookup failure gives false.
     */
    public static boolean isSystemPackage(Context context, String str) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(str, 0);
            if (packageInfo == null) {
                return false;
            }
            if ((packageInfo.applicationInfo.flags & 1) == 0 && (packageInfo.applicationInfo.flags & 128) == 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Receives a package's StorageStats on API 26 and above, on the thread that called
     * getPackageSize.
     */
    public interface SizeCallback {
        void onSizeReady(String packageName, StorageStats storageStats);
    }
}
