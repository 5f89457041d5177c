/*
 * Handles file-system chores: changing permissions through the platform's non-public
 * android.os.FileUtils.setPermissions, summing the bytes under a path, spotting symbolic links and
 * deleting directory trees. getSizeRecursive and deleteRecursive both consult isSymlink so linked
 * directories are not walked, and each caps its depth. The reflected Method is cached in a static
 * field. Failures are swallowed and turned into a neutral result: -1, 0, false or nothing.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.text.TextUtils;

import clean.FileArrayUtils;

import java.io.File;
import java.lang.reflect.Method;

public class FileUtils {

    /**
     * Holds the reflected method once lookup succeeds. It stays null otherwise, so each
     * setPermissions call retries the lookup.
     */
    private static Method setPermissionsMethod;

    /*
     * 设置文件的属性
     */

    private static void initSetPermissionsMethod() {
        if (setPermissionsMethod == null) {
            try {
                Class<?> clazz = Class.forName("android.os.FileUtils");
                Method method = clazz.getDeclaredMethod("setPermissions", String.class, int.class, int.class, int.class);
                // setAccessible lets the non-public platform method be called from outside its
                // class.
                method.setAccessible(true);
                // Store the method object only when it's obtained successfully
                setPermissionsMethod = method;
            } catch (Exception e) {
                // Ignore this exception since it's class/method related exceptions
            }
        }
    }

    /**
     * Returns the platform call's own integer result, or -1 when the method could not be found or
     * the invocation threw.
     */
    public static int setPermissions(String file, int mode, int uid, int gid) {
        initSetPermissionsMethod();
        if (setPermissionsMethod == null) {
            return -1;
        }

        try {
            return (Integer) setPermissionsMethod.invoke(null, file, mode, uid, gid);
        } catch (Exception e) {
            // ignore this exception
            return -1;
        }
    }

    /**
     * 递归的获取文件夹的大小  如果传入的是文件夹，那么递归算出所有文件的总大小
     */
    public static long getSize(String path) {
        return getSizeRecursive(path, 0);
    }

    /**
     * A missing path counts as 0 and a plain file counts its length. A directory sums its
     * children, passing recursiveLevel + 1 down.
     */
    public static long getSizeRecursive(String path, int recursiveLevel) {
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        long size = 0;
        if (file.isFile()) {
            size += file.length();
        } else if (file.isDirectory() && !isSymlink(file) && recursiveLevel <= 7) {
            String[] fileNames = FileArrayUtils.listFileNames(file);
            if (fileNames != null && fileNames.length > 0) {
                for (int i = 0; i < fileNames.length; i++) {
                    size += getSizeRecursive(new File(file, fileNames[i]).getAbsolutePath(),
                            recursiveLevel + 1);
                }
            }
        }
        return size;
    }

    /**
     * Canonicalizes only the parent, then compares the canonical form of the child under it with
     * its absolute path. The two differ only when the last name component itself resolves
     * elsewhere. Any exception yields false.
     */
    public static boolean isSymlink(File file) {
        try {
            if (file.getParent() != null) {
                File parentFile = file.getParentFile();
                String parentCanonicalPath = parentFile.getCanonicalFile()
                        .toString();
                File canonicalFile = new File(parentCanonicalPath);
                file = new File(canonicalFile, file.getName());
            }
            return !file.getCanonicalFile().equals(file.getAbsoluteFile());
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * A plain file is deleted directly and anything else goes to deleteRecursive. Exceptions are
     * ignored and no success result is reported.
     */
    public static void delete(File file) {
        try {
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else {
                    deleteRecursive(file, 0);
                }
            }
        } catch (Exception e) {

        }
    }

    public static void delete(String path) {
        // Null or empty paths are ignored.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        delete(new File(path));
    }

    static boolean deleteRecursive(File file, int recursiveLevel) {
        if (file.exists()) {
            String[] fileNames = file.list();
            if (fileNames != null && fileNames.length != 0) {
                for (int i = 0; i < fileNames.length; i++) {
                    File childFile = new File(file, fileNames[i]);
                    // Real directories at levels 0 to 15 are emptied recursively. Symlinks are
                    // removed as links without being followed. Deeper directories get a single
                    // delete, which File.delete only completes when they are already empty.
                    if (childFile.isDirectory() && !isSymlink(childFile)
                            && recursiveLevel <= 15) {
                        deleteRecursive(childFile, recursiveLevel + 1);
                    } else {
                        childFile.delete();
                    }
                }
            } else {
                return file.delete();
            }
        }
        // Deletes the directory itself after its children. The result is false if anything was
        // left inside or the file never existed.
        return file.delete();
    }

    public static long getLastModified(String path) {
        // Empty paths give 0, the same value File.lastModified returns for a missing file.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.lastModified();
    }

}
