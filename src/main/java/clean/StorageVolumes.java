/*
 * Lists mounted storage volumes together with their sizes. getStorageVolumes calls StorageManager
 * methods found by name through reflection, keeps each mounted path after PathUtils resolves it,
 * and tags it as second storage. getPrimaryVolume builds the internal entry from the external
 * storage directory. getAllVolumes merges the two lists, putting the primary volume first and
 * dropping any reflected volume with the same resolved path.
 */
package clean;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageVolumes {
    private static Method getVolumeListMethod = null;
    private static Method getVolumePathsMethod = null;
    private static Method getVolumeStateMethod = null;
    /**
     * Set after the first lookup attempt even when that attempt failed, so the lookup is never
     * retried and any Method it did not find stays null.
     */
    private static boolean reflectionInitialized = false;

    public static class VolumeInfo {
        public static final int TYPE_INTERNAL = 1;
        public static final int TYPE_SECOND_STORAGE = 2;
        public static final int TYPE_UNKNOWN = -1;
        public String path;
        public int type = TYPE_UNKNOWN;
        public FileSizeUtils.SpaceInfo spaceInfo = null;
    }

    /**
     * Puts the primary volume first, followed by the reflected volumes whose path differs from it;
     * if either source is missing, whatever exists is returned. The result may be empty but is
     * never null. For example, reflected paths A and B, where A equals the primary path, give
     * [primary, B].
     */
    public static List<VolumeInfo> getAllVolumes(Context context) {
        List<VolumeInfo> volumes = getStorageVolumes(context);
        VolumeInfo internalVolume = getPrimaryVolume(context);
        List<VolumeInfo> allVolumes = new ArrayList<>();
        if (internalVolume == null || volumes == null || volumes.isEmpty()) {
            if (internalVolume != null) {
                allVolumes.add(internalVolume);
            }
            if (volumes != null && !volumes.isEmpty()) {
                allVolumes.addAll(volumes);
            }
        } else {
            allVolumes.add(internalVolume);
            for (VolumeInfo volume : volumes) {
                if (!volume.path.equals(internalVolume.path)) {
                    allVolumes.add(volume);
                }
            }
        }
        return allVolumes;
    }

    public static List<VolumeInfo> getStorageVolumes(Context context) {
        String[] volumePathes;
        if (context == null) {
            return null;
        }
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return null;
        }
        // The class-level lock makes concurrent first calls run the reflection lookup only once.
        synchronized (StorageVolumes.class) {
            if (!reflectionInitialized) {
                try {
                    getVolumeListMethod = sm.getClass().getMethod("getVolumeList", new Class[0]);
                    getVolumeListMethod.setAccessible(true);
                    getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths", new Class[0]);
                    getVolumePathsMethod.setAccessible(true);
                    getVolumeStateMethod = sm.getClass().getMethod("getVolumeState", new Class[]{String.class});
                    getVolumeStateMethod.setAccessible(true);
                } catch (Exception e) {
                    Logger.w("ExternalStorage", e.getMessage());
                }
                reflectionInitialized = true;
            }
        }
        // A failed lookup step leaves that Method and every later one null; without getVolumePaths
        // or getVolumeState, the method returns null rather than an empty list.
        if (getVolumePathsMethod == null) {
            return null;
        }
        try {
            volumePathes = (String[]) getVolumePathsMethod.invoke(sm, new Object[0]);
        } catch (Exception e2) {
            Logger.w("ExternalStorage", e2.getMessage());
            volumePathes = null;
        }
        if (volumePathes == null) {
            Logger.d("ExternalStorage", "VolumePathes is empty");
            return null;
        }
        for (int i = 0; i < volumePathes.length; i++) {
            Logger.d("ExternalStorage", "path = " + volumePathes[i]);
        }
        if (getVolumeStateMethod == null) {
            return null;
        }
        List<VolumeInfo> volumes = new ArrayList<>();
        // Skips empty paths, states other than exactly "mounted", and paths that fail to resolve;
        // an exception for one path, including from StatFs, is logged and the loop moves on.
        for (int i2 = 0; i2 < volumePathes.length; i2++) {
            String path = volumePathes[i2];
            if (!TextUtils.isEmpty(path)) {
                try {
                    String state = (String) getVolumeStateMethod.invoke(sm, new Object[]{path});
                    Logger.d("ExternalStorage", "state for " + path + " is " + state);
                    if ("mounted".equals(state)) {
                        VolumeInfo volume = new VolumeInfo();
                        volume.type = VolumeInfo.TYPE_SECOND_STORAGE;
                        volume.path = path;
                        // PathUtils.getRealPath further resolves the canonical path, and spaceInfo
                        // is read from the final path; an empty result at either step drops the
                        // volume.
                        String createPath = PathUtils.getCanonicalPath(volume.path);
                        if (!TextUtils.isEmpty(createPath)) {
                            String realPath = PathUtils.getRealPath(createPath);
                            if (!TextUtils.isEmpty(realPath)) {
                                volume.path = realPath;
                                volume.spaceInfo = FileSizeUtils.getSpaceInfo(volume.path);
                                volumes.add(volume);
                            }
                        }
                    }
                } catch (Exception e3) {
                    Logger.w("ExternalStorage", e3.getMessage());
                }
            }
        }
        return volumes;
    }

    /**
     * Returns null when the external storage directory is null, not mounted, or cannot be
     * resolved; exceptions from StatFs are not caught here.
     */
    public static VolumeInfo getPrimaryVolume(Context context) {
        File path = Environment.getExternalStorageDirectory();
        if (path == null) {
            return null;
        }
        if ("mounted".equals(Environment.getExternalStorageState())) {
            VolumeInfo volume = new VolumeInfo();
            volume.path = path.getAbsolutePath();
            volume.type = VolumeInfo.TYPE_INTERNAL;
            String createPath = PathUtils.getCanonicalPath(volume.path);
            if (!TextUtils.isEmpty(createPath)) {
                String realPath = PathUtils.getRealPath(createPath);
                if (!TextUtils.isEmpty(realPath)) {
                    volume.path = realPath;
                    volume.spaceInfo = FileSizeUtils.getSpaceInfo(volume.path);
                    return volume;
                }
            }
        }
        return null;
    }
}
