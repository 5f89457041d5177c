/*
 * File-system helpers covering recursive size totals, age-filtered file collection that stops
 * early once a DirScanToken times out, depth-limited deletion, copy and move, stream reading, and
 * lazily cached folder paths. Each recursive walker carries a depth counter and does not descend
 * into a directory that isSymbolicLink reports as a link.
 */
package clean;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;

public class FileUtils {
    private static Method storageMethod = null;

    /**
     * Cached once a lookup succeeds; an empty value means no lookup has succeeded yet.
     */
    private static String imageRecyclePath = "";
    private static String imagePrivatePath = "";
    private static String screenRecordPath = "";

    public static long getPathSize(String path) {
        return computePathSize(path, 0);
    }

    /**
     * A regular file adds its length, and a directory adds the sum of its children. A missing
     * path, a linked directory, or a directory past depth 7 adds 0. Starting from depth 0,
     * directories are listed down to depth 7, so files at depth 8 are still counted but nothing
     * deeper is.
     */
    public static long computePathSize(String path, int depth) {
        long size = 0;
        File rootFile = new File(path);
        if (!rootFile.exists()) {
            return 0;
        }
        if (rootFile.isFile()) {
            return rootFile.length() + 0;
        }
        if (rootFile.isDirectory() && !isSymbolicLink(rootFile) && depth <= 7) {
            String[] fileNames = FileArrayUtils.listFileNames(rootFile);
            if (fileNames != null && fileNames.length > 0) {
                for (int i = 0; i < fileNames.length; i++) {
                    size += computePathSize(new File(rootFile, fileNames[i]).getAbsolutePath(), depth + 1);
                }
            }
        }
        return size;
    }

    /**
     * Adds to collectedPaths each file at least timeAfterModified days old, walking directories
     * down to depth 7 without following links. The token is checked when each call starts, so
     * after a timeout the remaining entries return at once, while paths already added stay in the
     * set.
     */
    public static void collectMatchingFiles(String path, Set<String> collectedPaths, int curDepth, int timeAfterModified, DirScanToken token) {
        if (token == null || !token.isTimedOut()) {
            File rootFile = new File(path);
            if (rootFile.isFile() && isOlderThanDays((long) timeAfterModified, path)) {
                collectedPaths.add(path);
            } else if (!isSymbolicLink(rootFile) && curDepth <= 7) {
                String[] fileNames = FileArrayUtils.listFileNames(rootFile);
                if (fileNames != null && fileNames.length > 0) {
                    for (int i = 0; i < fileNames.length; i++) {
                        collectMatchingFiles(new File(rootFile, fileNames[i]).getAbsolutePath(), collectedPaths, curDepth + 1, timeAfterModified, token);
                    }
                }
            }
        }
    }

    /**
     * A day count at or below 0, or at or above 65535, turns the filter off and passes every path,
     * even a missing one. Otherwise the file's age in ms must reach days × 86400000, so 3 days
     * needs 259200000 ms; since the count is a long, the product does not overflow int.
     */
    public static boolean isOlderThanDays(long timeAfterModified, String path) {
        if (timeAfterModified <= 0 || timeAfterModified >= 65535) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return System.currentTimeMillis() - file.lastModified() >= 86400000 * timeAfterModified;
    }

    /**
     * Resolves the parent's canonical path first so that only the last component is tested: the
     * file counts as a link when its own canonical path then differs from that absolute path. Any
     * exception yields false.
     */
    public static boolean isSymbolicLink(File file) {
        try {
            if (file.getParent() != null) {
                file = new File(file.getParentFile().getCanonicalFile(), file.getName());
            }
            return !file.getCanonicalFile().equals(file.getAbsoluteFile());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads 8192-byte chunks until read returns no bytes, then decodes them with the platform
     * default charset. On an Exception, both streams are closed and null is returned; any other
     * Throwable also closes them and is rethrown.
     */
    public static String readStreamToString(InputStream inputStream) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                int size = inputStream.read(buffer);
                if (size > 0) {
                    baos.write(buffer, 0, size);
                } else {
                    String returnString = new String(baos.toByteArray());
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                    try {
                        baos.close();
                    } catch (Exception e2) {
                    }
                    return returnString;
                }
            }
        } catch (Exception e3) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e4) {
                }
            }
            try {
                baos.close();
            } catch (Exception e5) {
            }
            return null;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e6) {
                }
            }
            try {
                baos.close();
            } catch (Exception e7) {
            }
            throw th;
        }
    }

    /**
     * A file is deleted and logged, and a directory goes to deleteRecursive; exceptions are logged
     * rather than thrown, and the delete result is not reported.
     */
    public static void deleteFile(File f) {
        try {
            if (f.exists()) {
                if (f.isFile()) {
                    f.delete();
                    Logger.i("FileHelper", "delete: " + f.getAbsolutePath());
                } else {
                    deleteRecursive(f, 0);
                }
            }
        } catch (Exception e) {
            Logger.w("FileHelper", e.getMessage());
        }
    }

    /**
     * A null or empty path gives 0, the same value File.lastModified returns for a missing file.
     */
    public static long getLastModified(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return new File(path).lastModified();
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    /**
     * Deletes the children first, then the directory itself, and returns the result of that last
     * delete. Files and links get a single delete, so a link is removed without touching its
     * target. Once depth exceeds 15, child directories also get a single delete, which File.delete
     * refuses for a non-empty directory.
     */
    static boolean deleteRecursive(File fileOrDirectory, int depth) {
        if (fileOrDirectory.exists()) {
            String[] filelist = fileOrDirectory.list();
            if (filelist != null && filelist.length != 0) {
                for (int i = 0; i < filelist.length; i++) {
                    File target = new File(fileOrDirectory, filelist[i]);
                    if (!target.isDirectory() || isSymbolicLink(target) || depth > 15) {
                        target.delete();
                    } else {
                        deleteRecursive(target, depth + 1);
                    }
                }
            } else {
                return fileOrDirectory.delete();
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Copies in 1024-byte chunks, creating or overwriting dst; the finally block closes both
     * streams, and an IOException from opening, reading or writing reaches the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            while (true) {
                int len = in.read(buf);
                if (len > 0) {
                    out.write(buf, 0, len);
                } else {
                    return;
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }

    }

    /**
     * Moves src to dst (destination first). A rename that fails, e.g. across file systems, falls
     * back to copy and delete. True when dst holds the file afterwards.
     */
    public static boolean moveFile(String dst, String src) {
        if (TextUtils.isEmpty(dst) || TextUtils.isEmpty(src)) {
            return false;
        }
        File from = new File(src);
        File to = new File(dst);
        if (!from.isFile()) {
            return false;
        }
        if (from.renameTo(to)) {
            return true;
        }
        try {
            copyFile(from, to);
            from.delete();
            return true;
        } catch (IOException e) {
            Logger.w("FileHelper", "move failed: " + e.getMessage());
            // Removes a partial copy so that a failed move does not leave a truncated dst behind.
            to.delete();
            return false;
        }
    }

    /**
     * Built from the app's external files directory with a trailing slash and then cached; while
     * that directory is unavailable it returns the empty string, and the next call tries again.
     */
    public static String getRecycleDir(Context ctx) {
        if (TextUtils.isEmpty(imageRecyclePath)) {
            File f = ctx.getExternalFilesDir(null);
            if (f != null) {
                imageRecyclePath = f.getAbsolutePath() + "/image_recycle/";
            }
        }
        return imageRecyclePath;
    }

    public static String getPrivateDir(Context ctx) {
        if (TextUtils.isEmpty(imagePrivatePath)) {
            File f = ctx.getExternalFilesDir(null);
            if (f != null) {
                imagePrivatePath = f.getAbsolutePath() + "/image_private/";
            }
        }
        return imagePrivatePath;
    }

    /**
     * Uses the external storage root when its state is mounted, and a fixed /sdcard path
     * otherwise; either result is cached, so a later mount does not change it.
     */
    public static String getScreenRecordDir(Context ctx) {
        if (TextUtils.isEmpty(screenRecordPath)) {
            boolean isExist = false;
            if (Environment.getExternalStorageState().equals("mounted")) {
                isExist = Environment.getExternalStorageState().equals("mounted");
            }
            if (isExist) {
                screenRecordPath = Environment.getExternalStorageDirectory() + "/DCIM/ScreenRecorder/";
            } else {
                screenRecordPath = "/sdcard/DCIM/ScreenRecorder/";
            }
        }
        return screenRecordPath;
    }
}
