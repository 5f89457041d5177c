/*
 * Converts byte counts to KB, MB or GB and formats them as short strings, using 1000-based units
 * from API 26 on and 1024-based units before. It also reads a file system's total and available
 * bytes through StatFs.
 */
package clean;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class FileSizeUtils {
    // Decimal units from API 26 on, binary units before
    public static float toGb(long size) {
        return ((float) size) / ((Build.VERSION.SDK_INT >= 26) ? 1.0E9F : 1073741824.0F);
    }

    public static float toMb(long size) {
        return ((float) size) / ((Build.VERSION.SDK_INT >= 26) ? 1.0E6F : 1048576.0F);
    }

    public static final float toKb(long size) {
        return ((float) size) / ((float) ((Build.VERSION.SDK_INT >= 26) ? 1000 : 1024));
    }

    /**
     * Keeps no decimals at 100 or above, one decimal from 10, and two below 10: 123.7 gives "123",
     * 12.34 gives "12.3", 1.234 gives "1.23".
     */
    public static String formatNumber(float f) {
        if (f >= 100.0f) {
            return String.valueOf((int) f);
        }
        if (f >= 10.0f) {
            return String.valueOf(((float) Math.round(10.0f * f)) / 10.0f);
        }
        return String.valueOf(((float) Math.round(100.0f * f)) / 100.0f);
    }

    public static String formatSize(long size) {
        return formatSizeWithUnit(size, false);
    }

    /**
     * The thresholds are fixed byte counts whatever the API level: below 10240 the unit is KB,
     * below 1048576000 it is MB, and otherwise GB. On API 26, 5000 bytes gives toKb 5.0, which
     * formatNumber turns into "5.0", so the result is "5.0KB".
     */
    public static String formatSizeWithUnit(long size, boolean isWithSpace) {
        if (size < 10240) {
            return isWithSpace ? (formatNumber(toKb(size)) + " KB") : (formatNumber(toKb(size)) + "KB");
        } else if (size < 1048576000) {
            return isWithSpace ? (formatNumber(toMb(size)) + " MB") : (formatNumber(toMb(size)) + "MB");
        } else {
            return isWithSpace ? (formatNumber(toGb(size)) + " GB") : (formatNumber(toGb(size)) + "GB");
        }
    }

    public static String[] splitSizeParts(long size) {
        String[] results = new String[2];
        // Sizes under 10 bytes are reported as "0.0" MB rather than in KB.
        if (size < 10) {
            results[0] = "0.0";
            results[1] = "MB";
        } else if (size < 10240) {
            results[0] = formatNumber(toKb(size));
            results[1] = "KB";
        } else if (size < 1048576000) {
            results[0] = formatNumber(toMb(size));
            results[1] = "MB";
        } else {
            results[0] = formatNumber(toGb(size));
            results[1] = "GB";
        }
        return results;
    }

    public static class SpaceInfo {
        public long total;
        public long available;
        public String path = null;
    }

    /**
     * Each byte count is a block count times the block size; StatFs throws
     * IllegalArgumentException for a path it cannot stat, and that exception reaches the caller.
     */
    public static SpaceInfo getSpaceInfo(String path) {
        StatFs stats = new StatFs(path);
        long blockSize = stats.getBlockSizeLong();
        long total = ((long) stats.getBlockCountLong()) * blockSize;
        long available = ((long) stats.getAvailableBlocksLong()) * blockSize;
        SpaceInfo dInfo = new SpaceInfo();
        dInfo.available = available;
        dInfo.total = total;
        dInfo.path = path;
        return dInfo;
    }

    public static long getTotalStorageBytes() {
        StatFs dataFs = new StatFs(Environment.getDataDirectory().getPath());
        return ((long) dataFs.getBlockSize()) * ((long) dataFs.getBlockCount());
    }
}
