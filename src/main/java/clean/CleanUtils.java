/*
 * Static helpers that convert between dp and pixels using the display density, test the running
 * API level against 21 and 19, and add up storage figures from the volume list built by
 * StorageVolumes.
 */
package clean;

import android.content.Context;
import android.os.Build;

import java.util.List;

public class CleanUtils {
    public static String defaultText = "";

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (0.5F + dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, float pxValue) {
        return (int) (0.5F + pxValue / context.getResources().getDisplayMetrics().density);
    }

    /**
     * With strict set, API 21 itself counts; without it, only levels above 21 pass.
     */
    public static boolean isLollipopCompatible(boolean strict) {
        if (strict) {
            return  Build.VERSION.SDK_INT >= 21;
        } else {
            return Build.VERSION.SDK_INT > 21;
        }
    }

    public static boolean isKitkatCompatible(boolean strict) {
        if (strict) {
            return  Build.VERSION.SDK_INT >= 19;
        } else {
            return Build.VERSION.SDK_INT > 19;
        }
    }

    /**
     * Returns {used, total} in bytes, and both stay 0 when no volumes are found. Only a
     * TYPE_INTERNAL entry sets the result, through a fresh primary-volume lookup whose exceptions
     * are swallowed. Below API 26 the total comes from PathUtils.getUsedSpace applied to that
     * volume's StatFs total; otherwise it comes from the context.
     */
    public static long[] getStorageUsage(final Context context){
        List<StorageVolumes.VolumeInfo> volumes = StorageVolumes.getAllVolumes(context);
        long usedStorage = 0;
        long totalStorage = 0;
        if (null!=volumes&&!volumes.isEmpty()) {
            for (StorageVolumes.VolumeInfo volume: volumes) {
                if (volume.type == StorageVolumes.VolumeInfo.TYPE_INTERNAL) {
                    StorageVolumes.VolumeInfo internalV = null;
                    try {
                        internalV = StorageVolumes.getPrimaryVolume(context);
                    }catch (Exception e){}
                    if (internalV != null && internalV.spaceInfo != null) {
                        String path = internalV.path;
                        totalStorage = Build.VERSION.SDK_INT < 26 ? PathUtils.getUsedSpace(internalV.spaceInfo.total) : PathUtils.getUsedSpace(context);
                        usedStorage = totalStorage - internalV.spaceInfo.available;
                    }
                }
                if (volume.type == StorageVolumes.VolumeInfo.TYPE_SECOND_STORAGE) {
                    String path = volume.path;
                    long total = volume.spaceInfo.total;
                    long available = volume.spaceInfo.available;
                }
            }
        }
        return new long[]{usedStorage, totalStorage};
    }
}
