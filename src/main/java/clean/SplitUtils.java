package clean;

import android.text.TextUtils;

public class SplitUtils {

    /** Splits a comma separated list; null for an empty string. */
    public static String[] split(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return str.split(",");
    }

    /** Lower bound of the paths below a directory: "dir/". */
    public static String lowerBound(String dirPath) {
        if (dirPath.endsWith("/")) {
            return dirPath;
        }
        return dirPath + "/";
    }

    /** Upper bound of the paths below a directory: the next string after every "dir/..." path. */
    public static String upperBound(String dirPath) {
        String lower = lowerBound(dirPath);
        return lower.substring(0, lower.length() - 1) + (char) ('/' + 1);
    }
}
