package clean;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;

/**
 * Path strings: directory paths handed to scanners (getCanonicalPath, getRealPath, normalizePath,
 * ensureTrailingSeparator) end in "/", file paths (resolvePath, joinPath) do not.
 */
public class PathUtils {

    /** Canonical path of a directory, ending in "/"; null when it cannot be resolved. */
    public static String getCanonicalPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return ensureTrailingSeparator(new File(path).getCanonicalPath());
        } catch (Exception e) {
            return null;
        }
    }

    /** The real (link-free) path of an existing directory, ending in "/"; null if it does not exist. */
    public static String getRealPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return getCanonicalPath(path);
    }

    public static String ensureTrailingSeparator(String path) {
        if (path == null) {
            return null;
        }
        return path.endsWith("/") ? path : path + "/";
    }

    /** Collapses "//", "." and ".." segments; no trailing "/". */
    public static String resolvePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String[] parts = path.split("/");
        java.util.LinkedList<String> stack = new java.util.LinkedList<String>();
        for (String p : parts) {
            if (p.length() == 0 || ".".equals(p)) {
                continue;
            }
            if ("..".equals(p)) {
                if (!stack.isEmpty()) {
                    stack.removeLast();
                }
                continue;
            }
            stack.add(p);
        }
        StringBuilder sb = new StringBuilder();
        for (String p : stack) {
            sb.append('/').append(p);
        }
        if (!path.startsWith("/") && sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /** A directory path in the form scan roots have: collapsed, ending in "/". */
    public static String normalizePath(String path) {
        return ensureTrailingSeparator(resolvePath(path));
    }

    public static String joinPath(String parent, String child) {
        if (TextUtils.isEmpty(parent)) {
            return child;
        }
        if (TextUtils.isEmpty(child)) {
            return parent;
        }
        return resolvePath(parent + "/" + child);
    }

    /** Last segment of a path. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        int slash = p.lastIndexOf('/');
        return slash < 0 ? p : p.substring(slash + 1);
    }

    public static String getDisplayName(String path) {
        return getFileName(path);
    }

    public static String getLeafName(String path) {
        return getFileName(path);
    }

    public static String getLabel(String path) {
        return getFileName(path);
    }

    /** File name without its extension. */
    public static String getFileTitle(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Extension without the dot, lower case; "" when there is none. */
    public static String getSuffix(String path) {
        return FileChecker.getExtension(getFileName(path));
    }

    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        File parent = new File(path).getParentFile();
        return parent == null ? null : parent.getPath();
    }

    public static String getDetail(String path) {
        return getParentPath(path);
    }

    /** Name of the folder that holds the file. */
    public static String getAlbumName(String path) {
        return getFileName(getParentPath(path));
    }

    /** Location label: the folder that holds the file. */
    public static String getLocationLabel(String path) {
        return getAlbumName(path);
    }

    /** Top-level folder of path below root (the first segment after root), or the path's own name. */
    public static String getRelativeName(String path, String root) {
        if (path == null) {
            return null;
        }
        if (!TextUtils.isEmpty(root) && path.startsWith(root)) {
            String rest = path.substring(root.length());
            while (rest.startsWith("/")) {
                rest = rest.substring(1);
            }
            int slash = rest.indexOf('/');
            if (slash > 0) {
                return rest.substring(0, slash);
            }
            if (rest.length() > 0) {
                return rest;
            }
        }
        return getFileName(path);
    }

    public static String getDisplayName(String path, String root) {
        return getRelativeName(path, root);
    }

    /** True when the APK at path is the installed app's own file (its sourceDir). */
    public static boolean isExcluded(String path, String sourceDir) {
        return path != null && path.equals(sourceDir);
    }

    public static String toFileUri(String path) {
        return "file://" + path;
    }

    /** Total size of the primary storage as sold: rounded up to a power of two GB. */
    public static long getUsedSpace(long total) {
        long gb = 1024L * 1024L * 1024L;
        long size = gb;
        while (size < total) {
            size <<= 1;
        }
        return size;
    }

    public static long getUsedSpace(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                StorageStatsManager ssm = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                return ssm.getTotalBytes(StorageManager.UUID_DEFAULT);
            } catch (Exception e) {
            }
        }
        return getUsedSpace(new File(context.getFilesDir().getAbsolutePath()).getTotalSpace());
    }
}
