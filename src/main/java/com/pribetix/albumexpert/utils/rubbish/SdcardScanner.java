/*
 * Collects files from the device's storage volumes into the categorized lists of a
 * RubbishItemBuckets. scanSdcard drives a pass: it starts a background thread that pages through
 * the media store and, on the calling thread, either walks the main volume recursively through
 * scanDirectory or lists only its download folders. It then adds rows from the app's own file
 * index, filters the lists, and merges in the media-store results once the thread is done.
 * scanDirectory, scanMediaStoreDir and scanIndexedFiles build the same kinds of CleanItem with
 * matching count and layoutType codes, and they check the shared excludedPaths set so a path
 * recorded by an earlier step is skipped by later ones. Per-depth DirScanToken timers bound the
 * walk, and a folder whose own timer runs out is recorded in CleanModuleRegistry and read from the
 * media store on that scan and on later ones.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import clean.AppLabelCache;
import clean.CleanModuleRegistry;
import clean.CursorUtils;
import clean.DateUtil;
import clean.DirScanToken;
import clean.FileArrayUtils;
import clean.FileChecker;
import clean.FileUtils;
import clean.Logger;
import clean.PathUtils;
import clean.PreferenceUtils;
import clean.ScanFilter;
import clean.SplitUtils;
import clean.StorageVolumes;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.CleanItem;
import com.pribetix.albumexpert.provider.FileIndexProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SdcardScanner {
    /**
     * Display label for the folder flagged by isUcDownloadDir. It is filled on first need and
     * reused by both scanDownloadFolders and scanDirectory for the rest of the process. It comes
     * from two package-label lookups and falls back to the path's display name.
     */
    private static String cachedBrandName;
    /**
     * Lowercase file extensions, including the leading dot, that scanDirectory compares against
     * the text from a file name's last dot onward. An entry without the dot would never match.
     */
    private static Set<String> videoExtensions;
    private static Set<String> audioExtensions;
    /**
     * Name ending that routes a file through ApkAnalyzer as a package item in scanDirectory.
     * scanMediaStoreDir rebuilds the same string from suffixBytesA itself.
     */
    private static String specialSuffix;
    /**
     * Byte forms of the suffix and extension strings. The static block and scanMediaStoreDir turn
     * them into Strings with the platform default charset.
     */
    public static final byte[] suffixBytesA = new byte[0];

    /**
     * Extensions whose files become count-6 cache items in scanDirectory. scanMediaStoreDir does
     * not read this set; it builds its own strings from the same docBytes arrays.
     */
    private static Set<String> documentExtensions = new HashSet<>();
    public static final byte[] docBytesB = new byte[0];
    public static final byte[] docBytesC = new byte[0];
    public static final byte[] docBytesD = new byte[0];
    public static final byte[] videoBytesE = new byte[0];
    public static final byte[] videoBytesF = new byte[0];
    public static final byte[] videoBytesG = new byte[0];
    public static final byte[] videoBytesH = new byte[0];
    public static final byte[] videoBytesI = new byte[0];
    public static final byte[] videoBytesJ = new byte[0];
    public static final byte[] audioBytesK = new byte[0];
    public static final byte[] audioBytesL = new byte[0];
    public static final byte[] audioBytesM = new byte[0];
    public static final byte[] audioBytesN = new byte[0];
    public static final byte[] audioBytesO = new byte[0];
    public static final byte[] audioBytesP = new byte[0];

    /**
     * Holds what scanAllMediaStore finds on the background thread, kept apart from
     * RubbishItemBuckets until scanSdcard merges it. addToCategory routes items by count: 21 to
     * imageItems, 16 to videoItems, 17 to audioItems and 13 to largeItems. So largeItems holds the
     * over-10-MiB entries, not images.
     */
    static class ScanResult {

        public List<CleanItem> imageItems = new ArrayList<>();

        public List<CleanItem> videoItems = new ArrayList<>();

        public List<CleanItem> audioItems = new ArrayList<>();

        public List<CleanItem> largeItems = new ArrayList<>();

        /**
         * Stays -1 until scanAllMediaStore reaches the end of its page loop. scanSdcard reads -1
         * as not finished and waits, then sets it back to -1 after merging.
         */
        int scannedCount = -1;

    }

    /**
     * Describes one folder during the recursive walk of scanDirectory: its path, its depth below
     * the volume root (the root is 0) and flags naming the special folder tree it lies in. Some
     * flags mark the folder itself at depth 1 or 2 from its lowercase name. The inherited ones
     * (inDataTree, inAndroidDataRootTree, inDownloadDir, isCameraDir, isScreenshotDir) are copied
     * from parent to child, so they hold for a whole subtree.
     */
    public static class ScanLevel {
        String dirPath;
        /**
         * True below Android/data, that is for the package folders at depth 3 and everything under
         * them. It raises the depth limit from 4 to 6 and keeps files out of several lists.
         */
        boolean inDataTree;
        int depth = 0;
        String dirName = null;
        boolean inAndroidDir = false;
        boolean inAndroidData = false;
        boolean inAndroidDataRoot = false;
        boolean inAndroidDataRootTree = false;
        /**
         * Set on a depth-1 folder carrying one of the three download names. Files here and in its
         * descendants (inDownloadDir) also become count-18 download items.
         */
        boolean isDownloadRoot = false;
        boolean isUcDownloadDir = false;
        boolean inDownloadDir = false;
        /**
         * Set on two depth-1 folder names and not inherited, so only audio files directly inside
         * such a folder are skipped.
         */
        boolean isMessengerDir = false;
        /**
         * Marks the camera folder under DCIM or Pictures. Its subfolders get isCameraDir, which
         * makes resolveAlbumTitle label their files with a camera string.
         */
        boolean inCameraParent = false;
        boolean isCameraDir = false;
        boolean isDcimOrPictures = false;
        boolean isScreenshotParent = false;
        boolean isScreenshotDir = false;
    }

    static {
        // Fills the extension sets once, at class load, from the byte arrays above.
        videoExtensions = new HashSet<>();
        audioExtensions = new HashSet<>();
        specialSuffix = new String(suffixBytesA);
        documentExtensions.add(new String(docBytesB));
        documentExtensions.add(new String(docBytesC));
        documentExtensions.add(new String(docBytesD));

        videoExtensions.add(new String(videoBytesE));
        videoExtensions.add(new String(videoBytesG));
        videoExtensions.add(new String(videoBytesF));
        videoExtensions.add(new String(videoBytesH));
        videoExtensions.add(new String(videoBytesI));
        videoExtensions.add(new String(videoBytesJ));
        audioExtensions.add(new String(audioBytesK));
        audioExtensions.add(new String(audioBytesL));
        audioExtensions.add(new String(audioBytesM));
        audioExtensions.add(new String(audioBytesN));
        audioExtensions.add(new String(audioBytesO));
        audioExtensions.add(new String(audioBytesP));
    }


    /**
     * Returns the filled buckets, or null when volumes is null. The directory walk, the logger
     * scan and the index scan run on the calling thread while the media store is paged on a
     * separate thread into scanResult. The media results are merged only afterwards, and only for
     * paths not already in excludedPaths, so the earlier steps take precedence for any given path.
     * A null waitObject only gets through when the media thread has already set scannedCount,
     * because the wait below synchronizes on it.
     */
    public static RubbishItemBuckets scanSdcard(final Context context,
                                                final List<StorageVolumes.VolumeInfo> volumes, List<String> list, final GuardedWaiter waitObject, final RubbishScanner.ScanItemsCallback callback) {
        if (volumes == null) {
            return null;
        }
        final RubbishItemBuckets result = new RubbishItemBuckets();
        String mainRootPath = null;
        StorageVolumes.VolumeInfo mainRoot = null;
        // When several volumes have type 1, the last one wins; a single volume is taken whatever
        // its type. If none qualifies, mainRoot stays null: scanDownloadFolders and scanRootLevel
        // then return at once and scanIndexedFiles queries without a root filter.
        for (StorageVolumes.VolumeInfo info : volumes) {
            // type 1 marks the main storage volume
            if (info.type == 1 || volumes.size() == 1) {
                mainRootPath = info.path;
                mainRoot = info;
            }
        }
        final ScanResult scanResult = new ScanResult();
        // The thread calls wakeUp on waitObject whichever way scanAllMediaStore returns normally,
        // including its early returns. This lets the wait further down end even when scannedCount
        // was never set.
        new Thread("sdcard-media") {
            @Override
            public void run() {
                SdcardScanner.scanAllMediaStore(context, volumes, result, callback, scanResult);
                if (waitObject != null) {
                    synchronized (waitObject) {
                        waitObject.wakeUp();
                    }
                }
            }
        }.start();
        long lastIndexTime = PreferenceUtils.getLong(context, "key_last_file_index_time", "file_operation_shared_prefs", -1L);
        boolean indexed = PreferenceUtils.getBoolean(context, "key_last_file_index_time", "file_operation_indexed", true);

        // When the stored index time is positive and the second flag is true, only the top-level
        // download folders are listed here and deeper files are left to scanIndexedFiles.
        // Otherwise scanRootLevel walks the volume recursively.
        if (lastIndexTime > 0L && indexed) {
            scanDownloadFolders(context, mainRoot, result, callback);
        } else {
            SdcardScanner.scanRootLevel(context, mainRoot, result, callback);
        }

        LoggerFileScanner.queryLoggerFiles(context, mainRootPath, result, callback);
        // Runs after the walk, so index rows whose paths the walk already put into excludedPaths
        // or excludedPackages produce no second item.
        SdcardScanner.scanIndexedFiles(context, mainRootPath, result, callback);
        // The rules come from RubbishEnvHolder's config. Each list below is matched by the path
        // relative to the volume root (stripRootPrefix with the item's title) and by layoutType,
        // and matching items are removed.
        ScanFilter scanFilter = new ScanFilter(RubbishEnvHolder.getConfig().getScanRules());
        Iterator<CleanItem> junkIter = result.junkItems.iterator();
        while (junkIter.hasNext()) {
            CleanItem junk = junkIter.next();
            String path = junk.key;
            if (scanFilter.matches(SdcardScanner.stripRootPrefix(path, junk.title), junk.layoutType, true)) {
                junkIter.remove();
            }
            // Every junk item is made invisible, including those the filter just removed.
            junk.visible = false;
        }
        Iterator<CleanItem> junkIter2 = result.logItems.iterator();
        while (junkIter2.hasNext()) {
            CleanItem junk2 = junkIter2.next();
            String path = junk2.key;
            if (scanFilter.matches(SdcardScanner.stripRootPrefix(path, junk2.title), junk2.layoutType, true)) {
                Logger.debug("SdcardScanner", "ignore big file " + junk2.key);
                junkIter2.remove();
            }
        }
        Iterator<CleanItem> junkIter3 = result.cacheItems.iterator();
        // For these items lastUsedTime holds a byte size, since every scanner stores the file
        // length there. The sum is therefore the total size of the cache files that survive the
        // filter.
        long totalCacheSize = 0;
        while (junkIter3.hasNext()) {
            CleanItem junk3 = junkIter3.next();
            String path = junk3.key;
            if (scanFilter.matches(SdcardScanner.stripRootPrefix(path, junk3.title), junk3.layoutType, true)) {
                Logger.debug("SdcardScanner", "ignore file " + junk3.key);
                junkIter3.remove();
            } else {
                totalCacheSize += junk3.lastUsedTime;
            }
        }
        // The surviving cache files become children of one count-12 group item whose size is their
        // total. The group is added only when that total is positive, so zero-byte files alone
        // leave cacheItems empty. Example: survivors of 100, 200 and 300 bytes give one group of
        // 600 bytes with three children.
        CleanItem cacheGroup = new CleanItem();
        cacheGroup.count = 12;
        cacheGroup.children = new ArrayList<>();
        cacheGroup.children.addAll(result.cacheItems);
        cacheGroup.lastUsedTime = totalCacheSize;
        cacheGroup.hidden = true;
        result.cacheItems.clear();
        if (totalCacheSize > 0) {
            result.cacheItems.add(cacheGroup);
        }

        Iterator<CleanItem> apkIter = result.apkItems.iterator();
        long totalApkSize = 0;
        while (apkIter.hasNext()) {
            CleanItem pkg = apkIter.next();
            String label = pkg.label;
            // Unlike the other lists, these items carry their path in label rather than key, and
            // the filter's last argument is false.
            if (scanFilter.matches(SdcardScanner.stripRootPrefix(label, pkg.title), pkg.layoutType, false)) {
                Logger.debug("SdcardScanner", "ignore file " + pkg.label);
                apkIter.remove();
            } else {
                totalApkSize += pkg.lastUsedTime;
            }
        }

        Logger.info("SdcardScanner", "ScanAllDir: media data ");
        // scannedCount still at -1 means the media thread has not reported completion. waitFor is
        // then entered while holding waitObject's monitor, paired with the thread's wakeUp call on
        // the same object.
        if (scanResult.scannedCount == -1) {
            synchronized (waitObject) {
                Logger.info("SdcardScanner", "ScanAllDir: waitObject.safeWait(" + 0 + ")");
                waitObject.waitFor(0);
            }
        }

        // Media items join the lists the directory and index scans use for the same codes: images
        // (count 21) go to largeItems, videos (16) to thumbnailItems and audio (17) to tempItems.
        // Any path already in excludedPaths is skipped.
        for (CleanItem imageItem2 : scanResult.imageItems) {
            String path = imageItem2.key;
            if (!result.excludedPaths.contains(path)) {
                result.largeItems.add(imageItem2);
                result.excludedPaths.contains(path);
            }
        }
        for (CleanItem videoItem : scanResult.videoItems) {
            String path = videoItem.key;
            if (!result.excludedPaths.contains(path)) {
                result.thumbnailItems.add(videoItem);
                result.excludedPaths.contains(path);
            }
        }
        for (CleanItem audioItem : scanResult.audioItems) {
            String path = audioItem.key;
            if (!result.excludedPaths.contains(path)) {
                result.tempItems.add(audioItem);
                result.excludedPaths.contains(path);
            }
        }
        // Items over 10 MiB (count 13) from the media pass are appended to logItems without an
        // excludedPaths check.
        for (CleanItem largeItem : scanResult.largeItems) {
            result.logItems.add(largeItem);
        }
        scanResult.scannedCount = -1;

        // Same grouping as for cacheItems: one count-11 parent holds the filtered package items
        // and empty folders, and is added only when their total size is positive. Empty folders
        // from scanDirectory carry 1024 bytes each, so even a list of only empty folders produces
        // a group.
        CleanItem apkGroup = new CleanItem();
        apkGroup.count = 11;
        apkGroup.children = new ArrayList<>();
        apkGroup.children.addAll(result.apkItems);
        apkGroup.lastUsedTime = totalApkSize;
        apkGroup.hidden = false;
        result.apkItems.clear();
        if (totalApkSize > 0) {
            result.apkItems.add(apkGroup);
        }
        return result;
    }

    /**
     * Lists only the immediate entries of the three download folders under the main volume root.
     * Each visible regular file becomes a count-18, layoutType-109 item in emptyDirItems, the same
     * form scanDirectory builds for download files. Paths already in excludedPackages are skipped
     * and each new one is added there, which stops the later index scan from adding it again.
     * Subfolders and names starting with '.' are ignored.
     */
    private static void scanDownloadFolders(Context mContext, StorageVolumes.VolumeInfo mainRoot, RubbishItemBuckets result, RubbishScanner.ScanItemsCallback callback) {
        if (mainRoot == null || mainRoot.path == null) {
            return;
        }
        File dir = new File(mainRoot.path);
        if (!dir.exists()) {
            return;
        }
        Set<String> downloadPaths = new HashSet<>();
        downloadPaths.add("download");
        downloadPaths.add("downloads");
        downloadPaths.add("ucdownloads");
        for (String downloadPath : downloadPaths) {
            // Only the folder with this name is labeled from cachedBrandName; the others are
            // labeled by PathUtils.getDisplayName.
            boolean isUcDownload = "ucdownloads".equals(downloadPath);

            File downloadDir = new File(mainRoot.path, downloadPath);
            if (downloadDir.exists()) {
                String[] tempFiles = FileArrayUtils.listFileNames(downloadDir);
                if (tempFiles != null && tempFiles.length > 0) {
                    for (int j = 0; j < tempFiles.length; ++j) {
                        File item = new File(downloadDir, tempFiles[j]);
                        String absolutePath = item.getAbsolutePath();
                        if (!result.excludedPackages.contains(absolutePath)) {
                            if (callback != null) {
                                callback.onScanItem(tempFiles[j], 0L, 0, null, 0);
                            }
                            String lowerCase = tempFiles[j];
                            boolean isFile = item.isFile();
                            long len = item.length();

                            // A leading '.' marks a hidden entry, which is skipped.
                            char first = lowerCase.toLowerCase(Locale.US).charAt(0);
                            if (first != '.') {
                                Logger.debug("SdcardScanner", "path = " + absolutePath);
                                if (isFile) {
                                    CleanItem cacheItem = new CleanItem();
                                    cacheItem.visible = false;
                                    cacheItem.enabled = false;
                                    cacheItem.key = absolutePath;
                                    cacheItem.hidden = true;
                                    cacheItem.lastUsedTime = len;
                                    cacheItem.modifiedTime = item.lastModified();
                                    cacheItem.count = 18;
                                    cacheItem.layoutType = 109;
                                    if (isUcDownload) {
                                        // The label is resolved once and cached: first the label
                                        // of a fixed package, then a second AppLabelCache lookup,
                                        // and last the file's display name. Later files reuse it
                                        // without any lookup.
                                        if (TextUtils.isEmpty(cachedBrandName)) {
                                            cachedBrandName = AppLabelCache.getLabel(mContext, "com.UCMobile.intl");
                                            if (TextUtils.isEmpty(cachedBrandName)) {
                                                cachedBrandName = AppLabelCache.getLabel(mContext, "");
                                            }
                                            if (TextUtils.isEmpty(cachedBrandName)) {
                                                cachedBrandName = PathUtils.getDisplayName(absolutePath,
                                                        mainRoot.path);
                                            }
                                        }
                                        cacheItem.mimeType = cachedBrandName;
                                    } else {
                                        cacheItem.mimeType = PathUtils.getDisplayName(absolutePath,
                                                mainRoot.path);
                                    }
                                    // Download entries go to emptyDirItems; scanDirectory puts its
                                    // download items in the same list.
                                    result.emptyDirItems.add(cacheItem);
                                    result.excludedPackages.add(absolutePath);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads rows of the app's file index (FileIndexProvider, file_indexer joined with
     * root_indexer) and turns each existing file into a CleanItem whose list and codes follow the
     * row's type. Rows come in pages of up to 5000 ordered by _id. The loop stops on an empty
     * page, on a null cursor or after 40 pages, so at most 200,000 rows are read. Any exception
     * ends the scan and is only logged, and the items added so far stay in place.
     */
    private static void scanIndexedFiles(Context context, String rootPath, RubbishItemBuckets result, RubbishScanner.ScanItemsCallback callback) {
        Uri queryUri = FileIndexProvider.buildUri(context, "file_indexer");
        StringBuilder typeFilter = new StringBuilder();
        // Each append names one index type. The set matches the cases of the switch below except
        // 104, which has no case and is dropped by the default branch.
        typeFilter.append("file_indexer.type").append("=").append(101).append("");
        typeFilter.append("file_indexer.type").append("=").append(105).append("");
        typeFilter.append("file_indexer.type").append("=").append(103).append("");
        typeFilter.append("file_indexer.type").append("=").append(104).append("");
        typeFilter.append("file_indexer.type").append("=").append(106).append("");
        typeFilter.append("file_indexer.type").append("=").append(102).append("");
        typeFilter.append("file_indexer.type").append("=").append(107).append("");
        typeFilter.append("file_indexer.type").append("=").append(108).append("");
        typeFilter.append("file_indexer.type").append("=").append(109).append("");
        typeFilter.append("file_indexer.type").append("=").append(111).append("");
        typeFilter.append("file_indexer.type").append("=").append(112).append("");
        typeFilter.append("file_indexer.type").append("=").append(113);
        try {
            int cursorMaxId = 0;
            int pageSize = 0;
            do {
                // Without rootPath the selection is only the type filter. With it, rows also need
                // a positive size, a root_indexer.rd equal to rootPath and an _id above
                // cursorMaxId. Example: if the first page's last row has _id 5000, the next page
                // asks for _id > 5000.
                String selection = TextUtils.isEmpty(rootPath) ? typeFilter.toString() : TextUtils.concat("(", typeFilter.toString(), ") and size > 0 and (", "root_indexer.rd", "='", rootPath, "') and ", "file_indexer._id", ">", String.valueOf(cursorMaxId)).toString();
                Cursor cursor = context.getContentResolver().query(
                        queryUri,
                        new String[]{"file_indexer._id", "file_indexer.path", "root_indexer.rd", "file_indexer.type"},
                        selection,
                        null,
                        "file_indexer._id" + " limit " + 5000 + " ");
                Logger.debug("SdcardScanner", "cursor cnt = " + cursor.getCount());
                if (cursor == null) {
                    return;
                }
                if (!cursor.moveToFirst()) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    return;
                }
                pageSize++;
                do {
                    // Rows arrive sorted by _id, so after the inner loop cursorMaxId holds the
                    // page's highest id and drives the next page's selection.
                    cursorMaxId = cursor.getInt(0);
                    String relativePath = cursor.getString(1);
                    String rootRD = cursor.getString(2);
                    int type = cursor.getInt(3);
                    String obbDir = rootRD + "android/obb/";
                    String fullPath = PathUtils.joinPath(rootRD, relativePath);
                    File file = new File(fullPath);
                    // A row produces nothing when its file no longer exists or an earlier step
                    // already placed its path in excludedPaths. title keeps the volume root so
                    // that stripRootPrefix can later turn key into a root-relative path for the
                    // filter.
                    if (file.exists() && !result.excludedPaths.contains(fullPath)) {
                        Logger.debug("SdcardScanner", "[" + type + "] deep path found " + fullPath);
                        CleanItem item = new CleanItem();
                        item.title = rootRD;
                        item.layoutType = type;
                        switch (type) {
                            // Package files are filled by ApkAnalyzer. An unchecked item is still
                            // listed but is disabled and hidden unless
                            // PackageCacheDao.isOlderThan(3L, key) is true. A checked item is
                            // dropped when PathUtils.isExcluded matches its extra value, and is
                            // hidden when expanded is set. These paths are not added to
                            // excludedPaths here.
                            case 101:
                                item.count = 7;
                                item.key = fullPath;
                                item.hidden = true;
                                item.lastUsedTime = file.length();
                                ApkAnalyzer.fillAppInfo(context, item, false);
                                if (!item.checked) {
                                    if (!PackageCacheDao.isOlderThan(3L, item.key)) {
                                        item.enabled = false;
                                        item.visible = false;
                                    }
                                } else {
                                    if (PathUtils.isExcluded(fullPath, item.extra)) {
                                        break;
                                    }
                                    if (item.expanded) {
                                        item.enabled = false;
                                        item.visible = false;
                                    }
                                }
                                item.modifiedTime = file.lastModified();
                                result.junkItems.add(item);
                                break;
                            case 102:
                            case 103:
                                item.count = 6;
                                item.key = fullPath;
                                item.hidden = true;
                                item.lastUsedTime = file.length();
                                // Files under the volume's android/obb/ folder, matched on the
                                // lowercased path, are kept out of cacheItems.
                                if (!fullPath.toLowerCase(Locale.US).startsWith(obbDir)) {
                                    result.cacheItems.add(item);
                                }
                                break;
                            // Folder entries go to apkItems with their path in label, like the
                            // empty folders scanDirectory finds. A folder whose
                            // PathUtils.getPathSize is zero gets 1024, so it counts toward the
                            // positive total that scanSdcard needs before it adds the apkItems
                            // group.
                            case 105:
                                item.count = 10;
                                item.label = fullPath;
                                item.hidden = false;
                                if (FileUtils.getPathSize(fullPath) == 0L) {
                                    item.lastUsedTime = 1024L;
                                }
                                result.apkItems.add(item);
                                break;
                            // Type 106 matches the count-13 items scanDirectory builds for files
                            // over 10 MiB. The path goes into excludedPaths so the media-store
                            // merge does not add it again.
                            case 106:
                                item.count = 13;
                                item.visible = false;
                                item.enabled = false;
                                item.key = fullPath;
                                item.hidden = true;
                                item.lastUsedTime = file.length();
                                item.modifiedTime = file.lastModified();
                                SdcardScanner.resolveDcimTitle(context, fullPath, rootRD, item);
                                result.logItems.add(item);
                                result.excludedPaths.add(fullPath);
                                break;
                            // Types 107, 108, 112 and 113 need a file larger than 100 bytes, the
                            // same floor scanDirectory and scanAllMediaStore apply to media files.
                            case 107:
                                if (file.exists() && file.length() > 100L) {
                                    item.count = 16;
                                    item.visible = false;
                                    item.enabled = false;
                                    item.key = fullPath;
                                    item.hidden = true;
                                    item.lastUsedTime = file.length();
                                    item.modifiedTime = file.lastModified();
                                    SdcardScanner.resolveAlbumTitle(context, fullPath, rootRD, item, false, false, false);
                                    result.thumbnailItems.add(item);
                                    result.excludedPaths.add(fullPath);
                                }
                                break;
                            case 108:
                                if (file.exists() && file.length() > 100L) {
                                    item.count = 17;
                                    item.visible = false;
                                    item.enabled = false;
                                    item.key = fullPath;
                                    item.hidden = true;
                                    item.lastUsedTime = file.length();
                                    item.modifiedTime = file.lastModified();
                                    SdcardScanner.resolveTitleFromPath(context, fullPath, rootRD, item);
                                    result.tempItems.add(item);
                                    result.excludedPaths.add(fullPath);
                                }
                                break;
                            // Download files are deduplicated through excludedPackages, which
                            // scanDownloadFolders and scanDirectory fill with the same kind of
                            // item, not through excludedPaths.
                            case 109:
                                if (!result.excludedPackages.contains(fullPath)) {
                                    item.count = 18;
                                    item.visible = false;
                                    item.enabled = false;
                                    item.key = fullPath;
                                    item.hidden = true;
                                    item.lastUsedTime = file.length();
                                    item.modifiedTime = file.lastModified();
                                    item.mimeType = PathUtils.getDisplayName(fullPath, rootRD);
                                    result.emptyDirItems.add(item);
                                    result.excludedPackages.add(fullPath);
                                }
                                break;
                            // Type 111 items go to residualItems with no size floor and no
                            // excludedPaths entry.
                            case 111:
                                item.count = 20;
                                item.visible = false;
                                item.enabled = false;
                                item.key = fullPath;
                                item.hidden = true;
                                item.mimeType = PathUtils.getDisplayName(fullPath, rootRD);
                                item.lastUsedTime = file.length();
                                item.modifiedTime = file.lastModified();
                                result.residualItems.add(item);
                                break;
                            case 112:
                                if (file.exists() && file.length() > 100L) {
                                    item.count = 21;
                                    item.visible = false;
                                    item.enabled = false;
                                    item.key = fullPath;
                                    item.hidden = true;
                                    item.lastUsedTime = file.length();
                                    item.modifiedTime = file.lastModified();
                                    SdcardScanner.resolveAlbumTitle(context, fullPath, rootRD, item, false, false, true);
                                    result.largeItems.add(item);
                                    result.excludedPaths.add(fullPath);
                                }
                                break;
                            // Unlike types 107, 108 and 112, these paths are not added to
                            // excludedPaths.
                            case 113:
                                if (file.exists() && file.length() > 100L) {
                                    item.count = 22;
                                    item.visible = false;
                                    item.enabled = false;
                                    item.key = fullPath;
                                    item.hidden = true;
                                    item.lastUsedTime = file.length();
                                    item.modifiedTime = file.lastModified();
                                    SdcardScanner.resolveTitleFromPath(context, fullPath, rootRD, item);
                                    result.duplicateItems.add(item);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } while (pageSize < 40);
        } catch (Throwable throwable) {
            Logger.error("SdcardScanner", throwable.getMessage());
        }
    }

    /**
     * Writes a display label into item.mimeType, which this class uses as the group label rather
     * than a content type. isCameraDir takes precedence over isScreenshotDir. isDCIMChild picks
     * the camera image string when true and the camera video string otherwise. Other paths are
     * inspected from root.length() onward, so root is expected to end with a separator, as the
     * concatenations elsewhere in this class assume.
     */
    private static void resolveAlbumTitle(Context cx, String path, String root, CleanItem item, boolean isScreenshotDir, boolean isCameraDir, boolean isDCIMChild) {
        if (isCameraDir) {
            item.mimeType = cx.getString(!isDCIMChild ? R.string.camera_video : R.string.camera_image);
        } else if (isScreenshotDir) {
            item.mimeType = cx.getString(R.string.screenshots);
        } else {
            String lowerPath = path.toLowerCase(Locale.US);
            int rootLen = root.length();
            int offset = 0;
            String child;
            // The offsets skip the folder name and its separator: "dcim/" is 5 characters and
            // "pictures/" is 9. Example: root "/storage/emulated/0/" (20 characters) and path
            // "/storage/emulated/0/DCIM/Camera/a.jpg" give offset 25, where "camera" starts, so
            // the label is a camera string.
            if (lowerPath.startsWith("dcim", rootLen)) {
                offset = rootLen + 5;
            }
            if (lowerPath.startsWith("pictures", rootLen)) {
                offset = rootLen + 9;
            }
            if (offset > 0) {
                if (lowerPath.startsWith("camera", offset)) {
                    child = cx.getString(!isDCIMChild ? R.string.camera_video : R.string.camera_image);
                } else if (lowerPath.startsWith("screenshots", offset)) {
                    child = cx.getString(R.string.screenshots);
                } else {
                    // Any other folder under DCIM or Pictures is labeled with the path's leaf name
                    // from PathUtils.
                    child = PathUtils.getLeafName(path);
                }
                item.mimeType = child;
            } else {
                // Outside DCIM and Pictures this works like resolveTitleFromPath. Files under
                // Android/data/<package>/ get the owning app's label, with the display name as
                // fallback when no label is found.
                String pkgName = SdcardScanner.extractAppDataPackage(path, root);
                if (TextUtils.isEmpty(pkgName)) {
                    child = PathUtils.getDisplayName(path, root);
                } else {
                    CharSequence label = AppLabelCache.getLabel(cx, pkgName);
                    if (label == null) {
                        label = PathUtils.getDisplayName(path, root);
                    }
                    item.mimeType = label.toString();
                    return;
                }
                item.mimeType = child;
            }
        }
    }

    /**
     * Labels anything under the volume's DCIM folder with the album string and passes everything
     * else to resolveTitleFromPath. The match is on the lowercased path at root.length(), so a
     * folder named "dcimbackup" matches as well.
     */
    private static void resolveDcimTitle(Context cx, String path, String root, CleanItem item) {
        String lowerPath = path.toLowerCase(Locale.US);
        int rootLen = root.length();
        if (lowerPath.startsWith("dcim", rootLen)) {
            item.mimeType = cx.getString(R.string.album);
        } else {
            SdcardScanner.resolveTitleFromPath(cx, path, root, item);
        }
    }

    /**
     * Sets item.mimeType to the app label for paths inside Android/data/<package>/. It uses
     * PathUtils.getDisplayName for other paths, and also when AppLabelCache returns null for the
     * package.
     */
    private static void resolveTitleFromPath(Context ctx, String path, String root, CleanItem item) {
        String pkgName = SdcardScanner.extractAppDataPackage(path, root);
        if (TextUtils.isEmpty(pkgName)) {
            item.mimeType = PathUtils.getDisplayName(path, root);
        } else {
            CharSequence label = AppLabelCache.getLabel(ctx, pkgName);
            if (label == null) {
                label = PathUtils.getDisplayName(path, root);
            }
            item.mimeType = label.toString();
        }
    }

    /**
     * Returns the package folder name from a path of the form <root>Android/data/<package>/...,
     * matched case-insensitively. Returns null when the path lies elsewhere, when no '/' follows
     * the package name, or when root is empty.
     */
    private static String extractAppDataPackage(String path, String root) {
        int rootLen = root.length();
        String lowerPath = path.toLowerCase(Locale.US);
        if (lowerPath.startsWith("android/data/", rootLen)) {
            // 13 is the length of "android/data/". Example: root "/sdcard/" (8 characters) and
            // path "/sdcard/Android/data/com.example.app/cache/x" give pkgStart 21. The next '/'
            // (character 47) ends the name, so the result is "com.example.app" in the path's
            // original case.
            int pkgStart = rootLen + 13;
            int pkgEnd;
            if ((pkgEnd = path.indexOf(47, pkgStart)) > 0 && pkgStart > "android/data/".length() && pkgEnd <= path.length()) {
                return path.substring(pkgStart, pkgEnd);
            }
        }
        return null;
    }

    /**
     * Groups candidate duplicate files by byte size into result.itemsByTime, whose keys are file
     * sizes; each list holds count-19 items. Two sources feed it: index rows of type 110 whose
     * size exceeds 50000 bytes and occurs more than once, and media-store files whose size occurs
     * more than once above 50000 bytes. Returns null when mainRoots is null, otherwise the same
     * result object. Paths in excludedPaths are skipped, but this method adds none to that set.
     */
    public static RubbishItemBuckets scanDuplicateSizes(Context mContext, RubbishItemBuckets result, List<StorageVolumes.VolumeInfo> mainRoots, ScanCallback callback) {
        String mainRootPath = null;
        if (mainRoots == null) {
            return null;
        }
        for (StorageVolumes.VolumeInfo mainRoot : mainRoots) {
            if (mainRoot.type == 1 || mainRoots.size() == 1) {
                mainRootPath = mainRoot.path;
            }
        }
        Uri queryUri = FileIndexProvider.buildUri(mContext, "file_indexer");
        // The subquery keeps sizes seen more than once among type-110 rows above 50000 bytes. When
        // a main root is known, rows are also limited to it through root_indexer.rd.
        String selection = !TextUtils.isEmpty(mainRootPath) ? TextUtils.concat("(", " type= 110 and size in( select size from file_indexer where type = 110 and size>50000 group by size having count(1)> 1)", ") and (", "root_indexer.rd", "='", mainRootPath, "')").toString() : " type= 110 and size in( select size from file_indexer where type = 110 and size>50000 group by size having count(1)> 1)";
        Logger.verbose("SdcardScanner", "otherCursor");
        Cursor otherCursor = mContext.getContentResolver().query(
                queryUri,
                new String[]{"file_indexer._id", "file_indexer.path", "file_indexer.rd", "root_indexer.rd",
                        "file_indexer.is_file", "file_indexer.type", "file_indexer.level", "file_indexer.st",
                        "file_indexer.ut", "file_indexer.ct"},
                selection,
                null,
                null);
        if (otherCursor != null) {
            Logger.verbose("SdcardScanner", "otherCursor: getCount" + otherCursor.getCount());
            if (otherCursor.moveToFirst()) {
                do {
                    String relativePath = otherCursor.getString(1);
                    String rootPath = otherCursor.getString(3);
                    String absPath = PathUtils.joinPath(rootPath, relativePath);
                    File file = new File(rootPath, relativePath);
                    if (file.exists() && !result.excludedPaths.contains(absPath)) {
                        CleanItem item = new CleanItem();
                        item.count = 19;
                        item.visible = false;
                        item.enabled = false;
                        item.key = absPath;
                        item.hidden = true;
                        item.lastUsedTime = file.length();
                        item.modifiedTime = file.lastModified();
                        // thumbnailUrl carries the relative date label DateUtil builds from the
                        // modification time.
                        item.thumbnailUrl = DateUtil.getRelativeDateLabel(mContext, file.lastModified());
                        // Files of the same length accumulate in one list. put is repeated on
                        // every row, which only matters the first time a size appears.
                        List<CleanItem> duplicateList = result.itemsByTime.get(file.length());
                        if (duplicateList == null) {
                            duplicateList = new ArrayList<>();
                        }
                        duplicateList.add(item);
                        result.itemsByTime.put(file.length(), duplicateList);
                    }
                } while (otherCursor.moveToNext());
            }
            otherCursor.close();
        }

        String[] projection = {"_size"};
        Uri apkUri = MediaStore.Files.getContentUri("external");
        Cursor cursor;
        try {
            // Relies on the provider wrapping the selection in parentheses: the text closes the
            // first one and opens the last. The query therefore returns one row per _size above
            // 50000 bytes that occurs more than once. If the provider rejects it, the method
            // returns with only the index results.
            cursor = mContext.getContentResolver().query(
                    apkUri,
                    projection,
                    "_size" + ">" + 50000 + ") group by (" + "_size" + ") having (count(1)> 1",
                    null,
                    "");
        } catch (Exception e2) {
            Logger.error("SdcardScanner", e2.getMessage());
            return result;
        }

        // The sizes collected here drive the second query; an empty list ends the method with only
        // the index results.
        ArrayList<Long> sizeList = new ArrayList<>();
        if (cursor != null) {
            try {
                Logger.verbose("SdcardScanner", "otherCursor: getCount" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        sizeList.add(cursor.getLong(cursor.getColumnIndex("_size")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception ex) {
            }
        }

        if (sizeList.size() <= 0) {
            return result;
        }
        String[] mImageColumns = {"", "_data", "_size", "mime_type", "date_modified", "date_added", "duration"};
        StringBuilder sb = new StringBuilder();
        for (Long size : sizeList) {
            sb.append(size).append(",");
        }
        // The sizes are joined with commas and the trailing comma is dropped. Example: sizes 60000
        // and 75000 give " _size in(60000,75000) ".
        String sss = " _size in(" + sb.substring(0, sb.length() - 1) + ") ";
        Logger.info("SdcardScanner", "scanDirL: " + sss);
        String defaultSortOrder = "";
        Logger.info("SdcardScanner", "scanAllMediaStoreL: start, offset=" + 0 + ", loopCnt=" + 0);
        try {
            cursor = mContext.getContentResolver().query(
                    apkUri,
                    mImageColumns,
                    sss,
                    null,
                    defaultSortOrder);
        } catch (Exception e2) {
            Logger.error("SdcardScanner", e2.getMessage());
        }
        if (cursor != null) {
            try {
                Logger.verbose("SdcardScanner", "otherCursor: getCount" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        long size = cursor.getLong(cursor.getColumnIndex("_size"));
                        // date_modified is read in seconds and scaled to milliseconds. A value
                        // that would land in the future after scaling is kept as read.
                        long lastModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                        long lastModified2 = lastModified * 1000L;
                        if (lastModified2 <= System.currentTimeMillis()) {
                            lastModified = lastModified2;
                        }

                        if (!result.excludedPaths.contains(path)) {
                            CleanItem item = new CleanItem();
                            item.count = 19;
                            item.visible = false;
                            item.enabled = false;
                            item.key = path;
                            item.hidden = true;
                            item.lastUsedTime = size;
                            item.modifiedTime = lastModified;
                            item.thumbnailUrl = DateUtil.getRelativeDateLabel(mContext, lastModified);
                            List<CleanItem> duplicateList = result.itemsByTime.get(size);
                            if (duplicateList == null) {
                                duplicateList = new ArrayList<>();
                            }
                            duplicateList.add(item);
                            result.itemsByTime.put(size, duplicateList);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception ignored) {
                Logger.error("SdcardScanner", "ScanDuplicateDir: " + ignored.getMessage());
            }
        }

        Logger.verbose("SdcardScanner", ": result.otherFiles" + result.itemsByTime.size());
        return result;
    }

    /**
     * Drops the first title.length() characters of path, where title holds the volume root the
     * item was found under; it does not check that path starts with title. A path no longer than
     * title is returned whole. Example: "/sdcard/Download/a.zip" with title "/sdcard/" gives
     * "Download/a.zip".
     */
    private static String stripRootPrefix(String path, String title) {
        if (path.length() <= title.length()) {
            return path;
        }
        return path.substring(title.length());
    }

    /**
     * Starts the recursive walk at the main volume root with depth 0. The four tokens are indexed
     * by folder depth and built with 35000, 4500, 3000 and 2000. Index 0 is started only by the
     * root and so spans the whole walk; deeper folders are checked against index 3 at most.
     * moduleMap holds the group-100 entries of CleanModuleRegistry, where scanDirectory records
     * timed-out folders.
     */
    private static void scanRootLevel(Context cx, StorageVolumes.VolumeInfo mainRoot, RubbishItemBuckets result, RubbishScanner.ScanItemsCallback callback) {
        if (mainRoot == null || mainRoot.path == null) {
            return;
        }
        File rootDir = new File(mainRoot.path);
        if (!rootDir.exists()) {
            return;
        }
        ScanLevel level = new ScanLevel();
        level.depth = 0;
        level.dirPath = mainRoot.path;
        String androidDataPath = mainRoot.path + "Android/data/";
        DirScanToken[] tokens = new DirScanToken[]{new DirScanToken("FullScardToken", 35000L), new DirScanToken("SdcardLev1Token", 4500L), new DirScanToken("SdcardLev2Token", 3000L), new DirScanToken("SdcardLev3Token", 2000L)};
        // startTime is the newest ct value in the file index, or -1 when the volume has no root
        // row or the query fails. scanDirectory uses it only to log when a timed-out folder falls
        // outside a 36-hour window after it.
        long startTime = SdcardScanner.getLatestIndexTime(cx, SdcardScanner.getRootIndexId(cx, mainRoot), null);
        HashMap<String, CleanModuleRegistry.CleanModule> moduleMap = (HashMap<String, CleanModuleRegistry.CleanModule>) CleanModuleRegistry.CleanModule.getModuleMap(cx).get(100);
        SdcardScanner.scanDirectory(cx, level, result, callback, androidDataPath, mainRoot.path, startTime, tokens, moduleMap);
    }

    /**
     * True only when moduleMap holds an entry for this exact path with type 16, the type
     * scanDirectory saves for a folder whose own timer ran out. Such folders are read from the
     * media store instead of being listed.
     */
    private static boolean isFolderDone(HashMap<String, CleanModuleRegistry.CleanModule> moduleMap, String path) {
        if (moduleMap == null) {
            return false;
        }
        CleanModuleRegistry.CleanModule mod = moduleMap.get(path);
        return mod != null && mod.type == 16;
    }

    /**
     * Lists one folder, classifies its files into lists and recurses into subfolders, building
     * each child's ScanLevel from the parent's flags and the child's name. scanTokens holds one
     * timer per depth, with the index capped at the last one. Before listing, the timers of all
     * ancestors are checked, and then this folder's own timer is started. A timeout found during
     * the loop is recorded but does not stop the file handling. When it is this folder's own
     * timer, the folder is saved in CleanModuleRegistry and its files are taken from the media
     * store.
     */
    private static void scanDirectory(Context ctx, ScanLevel level, RubbishItemBuckets result, RubbishScanner.ScanItemsCallback cb, String androidDataDir, String rootPath, long latestIndexTime, DirScanToken[] scanTokens, HashMap<String, CleanModuleRegistry.CleanModule> moduleMap) {
        int tokenCount = scanTokens != null ? scanTokens.length : 0;
        int maxTokenIndex = tokenCount - 1;
        // Ancestors own token indexes 0 to depth-1 and this folder owns index depth, both capped
        // at the last index. Example with four tokens: depth 0 gives pauseEnd -1 (no ancestors)
        // and rescanStart 0; depth 2 gives 1 and 2; depth 5 gives 3 and 3.
        int pauseEnd = level.depth - 1;
        if (pauseEnd > maxTokenIndex) {
            pauseEnd = maxTokenIndex;
        }
        int rescanStart = level.depth;
        if (rescanStart > maxTokenIndex) {
            rescanStart = maxTokenIndex;
        }
        String dirPath = level.dirPath;
        boolean folderDone = isFolderDone(moduleMap, dirPath);
        Logger.debug("SdcardScanner", "path found " + dirPath);
        if (folderDone) {
            // a folder that timed out before is read from the media store instead
            if (scanTokens != null) {
                // The ancestor timers are paused around the media-store query and resumed after
                // it, both times from the highest index down to 0.
                for (int i = pauseEnd; i >= 0; --i) {
                    DirScanToken.pauseToken(scanTokens[i]);
                }
            }
            scanMediaStoreDir(ctx, rootPath, dirPath, result, cb);
            if (scanTokens != null) {
                for (int i = pauseEnd; i >= 0; --i) {
                    DirScanToken.resumeToken(scanTokens[i]);
                }
            }
            Logger.debug("SdcardScanner", "####directly scan " + dirPath + " with media store");
            return;
        }
        // Folders deeper than 4 are skipped outside the Android/data tree, and folders deeper than
        // 6 inside it. Example: <root>/a/b/c/d/e is depth 5 and is not listed, while
        // <root>/Android/data/<package>/x/y/z is depth 6 and still is.
        if (!level.inDataTree) {
            if (level.depth > 4) {
                return;
            }
        } else if (level.depth > 6) {
            return;
        }
        // If any ancestor's timer has run out, the folder is not listed at all. So one expired
        // budget ends the descent into every remaining subtree of that ancestor.
        if (scanTokens != null) {
            for (int i = pauseEnd; i >= 0; --i) {
                if (scanTokens[i].isTimedOut()) {
                    Logger.info("SdcardScanner", "scanInner: dirPath:" + dirPath + ",  tokens[" + i + "].isTimeout()");
                    return;
                }
            }
        }
        // Only folders at depths 0 to 3 start a timer, each at its own index. The top Android
        // folder starts it with 15000, Android/data with 11000, and a package folder at depth 3
        // inside Android/data with 3000. Any other folder calls start() without a value.
        if (scanTokens != null && level.depth >= 0 && level.depth < scanTokens.length) {
            if (level.inAndroidDir) {
                Logger.debug("SdcardScanner", "set expire 11 sec for /Android");
                scanTokens[level.depth].start(15000L);
            } else if (level.inAndroidData) {
                Logger.debug("SdcardScanner", "set expire 9 sec for /Android/data");
                scanTokens[level.depth].start(11000L);
            } else if (!level.inDataTree || level.depth != 3) {
                scanTokens[level.depth].start();
            } else {
                scanTokens[level.depth].start(3000L);
            }
        }
        File dirObj = new File(dirPath);
        // A null listing takes the empty-folder branch below, just like an empty one.
        String[] fileNames = FileArrayUtils.listFileNames(dirObj);
        if (cb != null) {
            cb.onScanItem(dirPath, 0L, 0, null, 0);
        }
        boolean wasInterrupted;
        int maxTimedOutLevel;
        if (fileNames != null && fileNames.length > 0) {
            wasInterrupted = false;
            maxTimedOutLevel = -1;
            nextFile:
            for (int i = 0; i < fileNames.length; i++) {
                // timeoutLevel starts from the last recorded level. The check goes from this
                // folder's index down to 0 and records the first, and thus highest, expired index,
                // but the current name is still processed.
                int timeoutLevel = maxTimedOutLevel;
                if (scanTokens != null) {
                    for (int k = rescanStart; k >= 0; --k) {
                        if (scanTokens[k].isTimedOut()) {
                            Logger.info("SdcardScanner", "scanInner: dirPath:" + dirPath + ",  tokens[" + k + "].isTimeout()");
                            wasInterrupted = true;
                            timeoutLevel = k;
                            break;
                        }
                    }
                }
                if (fileNames[i] != null) {
                    String childName = fileNames[i];
                    File childFile = new File(dirObj, fileNames[i]);
                    String childPath = childFile.getAbsolutePath();
                    // A path already in excludedPaths is skipped entirely, including the recursion
                    // into it when it is a folder.
                    if (!result.excludedPaths.contains(childPath)) {
                        if (cb != null) {
                            cb.onScanItem(childName, 0L, 0, null, 0);
                        }
                        String fileName = fileNames[i];
                        boolean isFile = childFile.isFile();
                        String lowerName = fileName.toLowerCase(Locale.US);
                        // Names starting with '.' are hidden entries and are neither classified
                        // nor descended into.
                        char firstChar = lowerName.charAt(0);
                        if (firstChar != '.') {
                            Logger.debug("SdcardScanner", "path = " + childPath);
                            if (isFile) {
                                long fileSize = childFile.length();
                                // Empty files and names with no dot after the first character get
                                // no item. ext keeps the dot: "Photo.JPG" gives lowerName
                                // "photo.jpg", the dot at 5 and ext ".jpg".
                                if (fileSize > 0L) {
                                    int dotIndex = lowerName.lastIndexOf(46);
                                    if (dotIndex > 0) {
                                        String ext = lowerName.substring(dotIndex);
                                        // At most one branch of the if-else chain below builds the
                                        // file's classified item, tried in this order: document
                                        // extensions, video, audio, the package suffix,
                                        // FileChecker.supportedExtensions, then any other valid
                                        // extension. A break out of the labeled block skips the
                                        // rest of the block. Files rejected that way (media of 100
                                        // bytes or less, audio directly in a messenger-flagged
                                        // folder) therefore also miss the download, large-file and
                                        // same-size steps after the chain.
                                        classify:
                                        {
                                            CleanItem itemToAdd;
                                            boolean addedToJunk;
                                            // Document files go to cacheItems only outside the
                                            // trees flagged inAndroidDataRoot or
                                            // inAndroidDataRootTree. Their path is recorded in
                                            // excludedPaths either way, so the index scan and the
                                            // media merge skip them.
                                            if (documentExtensions.contains(ext)) {
                                                itemToAdd = new CleanItem();
                                                itemToAdd.count = 6;
                                                itemToAdd.layoutType = 102;
                                                itemToAdd.title = rootPath;
                                                itemToAdd.hidden = true;
                                                itemToAdd.key = childPath;
                                                itemToAdd.lastUsedTime = fileSize;
                                                if (!level.inAndroidDataRoot && !level.inAndroidDataRootTree) {
                                                    result.cacheItems.add(itemToAdd);
                                                }
                                                result.excludedPaths.add(childPath);
                                                if (cb != null) {
                                                    cb.onScanItem(itemToAdd.key, itemToAdd.lastUsedTime, itemToAdd.count, itemToAdd.key, itemToAdd.score);
                                                }
                                                addedToJunk = false;
                                            } else if (videoExtensions.contains(ext) && !result.excludedPaths.contains(childPath)) {
                                                if (!childFile.exists() || childFile.length() <= 100L) {
                                                    break classify;
                                                }
                                                itemToAdd = new CleanItem();
                                                itemToAdd.count = 16;
                                                itemToAdd.layoutType = 107;
                                                itemToAdd.visible = false;
                                                itemToAdd.title = rootPath;
                                                itemToAdd.hidden = true;
                                                itemToAdd.key = childPath;
                                                itemToAdd.lastUsedTime = fileSize;
                                                itemToAdd.modifiedTime = childFile.lastModified();
                                                resolveAlbumTitle(ctx, childPath, rootPath, itemToAdd, false, false, false);
                                                itemToAdd.thumbnailUrl = DateUtil.getRelativeDateLabel(ctx, childFile.lastModified());
                                                if (!level.inAndroidDataRoot && !level.inAndroidDataRootTree) {
                                                    result.thumbnailItems.add(itemToAdd);
                                                }
                                                result.excludedPaths.add(childPath);
                                                if (cb != null) {
                                                    cb.onScanItem(itemToAdd.key, itemToAdd.lastUsedTime, itemToAdd.count, itemToAdd.key, itemToAdd.score);
                                                }
                                                addedToJunk = false;
                                            } else if (audioExtensions.contains(ext) && !result.excludedPaths.contains(childPath)) {
                                                if (level.isMessengerDir || !childFile.exists() || childFile.length() <= 100L) {
                                                    break classify;
                                                }
                                                itemToAdd = new CleanItem();
                                                itemToAdd.count = 17;
                                                itemToAdd.layoutType = 108;
                                                itemToAdd.visible = false;
                                                itemToAdd.title = rootPath;
                                                itemToAdd.hidden = true;
                                                itemToAdd.key = childPath;
                                                itemToAdd.lastUsedTime = fileSize;
                                                itemToAdd.modifiedTime = childFile.lastModified();
                                                resolveTitleFromPath(ctx, childPath, rootPath, itemToAdd);
                                                itemToAdd.thumbnailUrl = DateUtil.getRelativeDateLabel(ctx, childFile.lastModified());
                                                if (!level.inAndroidDataRoot && !level.inAndroidDataRootTree) {
                                                    result.tempItems.add(itemToAdd);
                                                }
                                                result.excludedPaths.add(childPath);
                                                if (cb != null) {
                                                    cb.onScanItem(itemToAdd.key, itemToAdd.lastUsedTime, itemToAdd.count, itemToAdd.key, itemToAdd.score);
                                                }
                                                addedToJunk = false;
                                            } else if (lowerName.endsWith(specialSuffix)) {
                                                itemToAdd = new CleanItem();
                                                itemToAdd.count = 7;
                                                itemToAdd.layoutType = 101;
                                                itemToAdd.title = rootPath;
                                                itemToAdd.hidden = true;
                                                itemToAdd.key = childPath;
                                                itemToAdd.modifiedTime = childFile.lastModified();
                                                itemToAdd.lastUsedTime = fileSize;
                                                ApkAnalyzer.fillAppInfo(ctx, itemToAdd, false);
                                                if (itemToAdd.checked) {
                                                    if (!PathUtils.isExcluded(childPath, itemToAdd.extra)) {
                                                        if (itemToAdd.expanded) {
                                                            itemToAdd.enabled = false;
                                                            itemToAdd.visible = false;
                                                        }
                                                        result.excludedPaths.add(childPath);
                                                        result.junkItems.add(itemToAdd);
                                                    } else {
                                                        itemToAdd.lastUsedTime = 0L;
                                                    }
                                                    // addedToJunk is copied into the checked flag of the
                                                    // download, large-file and same-size items built
                                                    // below for this same file.
                                                    addedToJunk = true;
                                                } else {
                                                    if (!PackageCacheDao.isOlderThan(3L, itemToAdd.key)) {
                                                        itemToAdd.enabled = false;
                                                        itemToAdd.visible = false;
                                                    }
                                                    result.excludedPaths.add(childPath);
                                                    result.junkItems.add(itemToAdd);
                                                    addedToJunk = false;
                                                }

                                                if (cb != null) {
                                                    cb.onScanItem(itemToAdd.key, itemToAdd.lastUsedTime, itemToAdd.count, itemToAdd.key, itemToAdd.score);
                                                }
                                            } else {
                                                // Files with an extension in
                                                // FileChecker.supportedExtensions become count-22
                                                // items in duplicateItems when larger than 100
                                                // bytes. Inside the trees flagged inAndroidDataRoot
                                                // or inAndroidDataRootTree they are only recorded in
                                                // excludedPaths.
                                                if (FileChecker.supportedExtensions.contains(ext)) {
                                                    if (!childFile.exists() || childFile.length() <= 100L) {
                                                        break classify;
                                                    }
                                                    itemToAdd = new CleanItem();
                                                    itemToAdd.count = 22;
                                                    itemToAdd.layoutType = 113;
                                                    itemToAdd.visible = false;
                                                    itemToAdd.title = rootPath;
                                                    itemToAdd.hidden = true;
                                                    itemToAdd.key = childPath;
                                                    itemToAdd.lastUsedTime = fileSize;
                                                    itemToAdd.modifiedTime = childFile.lastModified();
                                                    itemToAdd.thumbnailUrl = DateUtil.getRelativeDateLabel(ctx, childFile.lastModified());
                                                    SdcardScanner.resolveTitleFromPath(ctx, childPath, rootPath, itemToAdd);
                                                    if (!level.inAndroidDataRoot && !level.inAndroidDataRootTree) {
                                                        result.duplicateItems.add(itemToAdd);
                                                    }
                                                    result.excludedPaths.add(childPath);
                                                    if (cb != null) {
                                                        cb.onScanItem(itemToAdd.key, itemToAdd.lastUsedTime, itemToAdd.count, itemToAdd.key, itemToAdd.score);
                                                    }
                                                } else if (!level.inAndroidData && !level.inAndroidDir && !level.inDataTree
                                                        && !level.inAndroidDataRoot && !level.inAndroidDataRootTree && ext.length() > 2
                                                        && FileChecker.isValidExtension(FileChecker.normalizeExtension(ext.substring(1)))) {
                                                    // This catch-all applies only when none of the five
                                                    // Android-related flags is set on the folder, and
                                                    // only to extensions of at least two characters
                                                    // after the dot that FileChecker accepts. Files of
                                                    // at most 10240 bytes (10 KiB) are kept only when
                                                    // SpamMediaChecker flags them. Larger files become
                                                    // count-21 items, the code the media pass uses for
                                                    // images, labeled with this folder's camera and
                                                    // screenshot flags.
                                                    if (fileSize <= 10240L) {
                                                        if (SpamMediaChecker.getInstance(ctx).isSpamMedia(childPath)) {
                                                            itemToAdd = new CleanItem();
                                                            itemToAdd.count = 20;
                                                            itemToAdd.layoutType = 111;
                                                            itemToAdd.visible = false;
                                                            itemToAdd.enabled = false;
                                                            itemToAdd.key = childPath;
                                                            itemToAdd.hidden = true;
                                                            itemToAdd.lastUsedTime = fileSize;
                                                            itemToAdd.modifiedTime = childFile.lastModified();
                                                            itemToAdd.mimeType = PathUtils.getDisplayName(childPath, rootPath);
                                                            itemToAdd.thumbnailUrl = DateUtil.getRelativeDateLabel(ctx, childFile.lastModified());
                                                            result.residualItems.add(itemToAdd);
                                                            result.excludedPaths.add(childPath);
                                                            if (cb != null) {
                                                                cb.onScanItem(itemToAdd.key, itemToAdd.lastUsedTime, itemToAdd.count, itemToAdd.key, itemToAdd.score);
                                                            }
                                                        }
                                                    } else if (!result.excludedPaths.contains(childPath)) {
                                                        itemToAdd = new CleanItem();
                                                        itemToAdd.count = 21;
                                                        itemToAdd.layoutType = 112;
                                                        itemToAdd.visible = false;
                                                        itemToAdd.enabled = false;
                                                        itemToAdd.key = childPath;
                                                        itemToAdd.hidden = true;
                                                        itemToAdd.lastUsedTime = fileSize;
                                                        itemToAdd.modifiedTime = childFile.lastModified();
                                                        SdcardScanner.resolveAlbumTitle(ctx, childPath, rootPath, itemToAdd, level.isScreenshotDir, level.isCameraDir, true);
                                                        result.largeItems.add(itemToAdd);
                                                        result.excludedPaths.add(childPath);
                                                        if (cb != null) {
                                                            cb.onScanItem(itemToAdd.key, itemToAdd.lastUsedTime, itemToAdd.count, itemToAdd.key, itemToAdd.score);
                                                        }
                                                    }
                                                }
                                                addedToJunk = false;
                                            }

                                            // Every file that reaches this point in a download
                                            // folder or below it also becomes a count-18 download
                                            // item. It is tracked in excludedPackages so the index
                                            // scan's type-109 rows do not add it again.
                                            if ((level.isDownloadRoot || level.inDownloadDir) && !result.excludedPackages.contains(childPath)) {
                                                itemToAdd = new CleanItem();
                                                itemToAdd.visible = false;
                                                itemToAdd.enabled = false;
                                                itemToAdd.key = childPath;
                                                itemToAdd.hidden = true;
                                                itemToAdd.lastUsedTime = fileSize;
                                                itemToAdd.modifiedTime = childFile.lastModified();
                                                itemToAdd.checked = addedToJunk;
                                                itemToAdd.count = 18;
                                                itemToAdd.layoutType = 109;
                                                if (level.isUcDownloadDir) {
                                                    if (TextUtils.isEmpty(cachedBrandName)) {
                                                        cachedBrandName = AppLabelCache.getLabel(ctx, "com.UCMobile.intl");
                                                        if (TextUtils.isEmpty(cachedBrandName)) {
                                                            cachedBrandName = AppLabelCache.getLabel(ctx, "");
                                                        }
                                                        if (TextUtils.isEmpty(cachedBrandName)) {
                                                            cachedBrandName = PathUtils.getDisplayName(childPath, rootPath);
                                                        }
                                                    }
                                                    itemToAdd.mimeType = cachedBrandName;
                                                } else {
                                                    itemToAdd.mimeType = PathUtils.getDisplayName(childPath, rootPath);
                                                }
                                                result.emptyDirItems.add(itemToAdd);
                                                result.excludedPackages.add(childPath);
                                            }
                                            // 10485760 is 10 MiB (10 × 1024 × 1024). Larger files
                                            // get a second, count-13 item in logItems in addition
                                            // to their classified one.
                                            if (fileSize > 10485760L) {
                                                itemToAdd = new CleanItem();
                                                itemToAdd.visible = false;
                                                itemToAdd.enabled = false;
                                                itemToAdd.key = childPath;
                                                itemToAdd.hidden = true;
                                                itemToAdd.lastUsedTime = fileSize;
                                                itemToAdd.checked = addedToJunk;
                                                itemToAdd.modifiedTime = childFile.lastModified();
                                                itemToAdd.count = 13;
                                                itemToAdd.layoutType = 106;
                                                itemToAdd.title = rootPath;
                                                SdcardScanner.resolveDcimTitle(ctx, childPath, rootPath, itemToAdd);
                                                result.logItems.add(itemToAdd);
                                                result.excludedPaths.add(childPath);
                                            }

                                            // Files over 50000 bytes in folders with none of the
                                            // five Android-related flags are grouped by exact
                                            // length in itemsByTime. This is the same map
                                            // scanDuplicateSizes fills, so files of equal size end
                                            // up in one list.
                                            if (fileSize > 50000L && !level.inAndroidData && !level.inAndroidDir && !level.inDataTree
                                                    && !level.inAndroidDataRoot && !level.inAndroidDataRootTree) {
                                                itemToAdd = new CleanItem();
                                                itemToAdd.count = 19;
                                                itemToAdd.visible = false;
                                                itemToAdd.enabled = false;
                                                itemToAdd.key = childPath;
                                                itemToAdd.hidden = true;
                                                itemToAdd.checked = addedToJunk;
                                                itemToAdd.lastUsedTime = fileSize;
                                                itemToAdd.modifiedTime = childFile.lastModified();
                                                itemToAdd.mimeType = PathUtils.getDisplayName(childPath, rootPath);
                                                result.excludedPaths.add(childPath);
                                                List<CleanItem> duplicateList = result.itemsByTime.get(childFile.length());
                                                if (duplicateList == null) {
                                                    duplicateList = new ArrayList<>();
                                                }
                                                duplicateList.add(itemToAdd);
                                                result.itemsByTime.put(childFile.length(), duplicateList);
                                            }
                                        }
                                    }
                                }
                            } else {
                                String dirPathNormalized = PathUtils.normalizePath(childFile.getAbsolutePath());
                                // Each subfolder gets a fresh ScanLevel one level deeper.
                                // Name-based flags are set only at depths 1 and 2, and the
                                // inherited flags are copied from the parent further down.
                                ScanLevel childLevel = new ScanLevel();
                                childLevel.dirPath = dirPathNormalized;
                                childLevel.depth = level.depth + 1;
                                childLevel.dirName = childName;
                                // Depth-1 names are compared lowercased. android marks the Android
                                // folder; the three download names mark a download root, and one
                                // of them also sets isUcDownloadDir; two other names mark a
                                // messenger folder; dcim and pictures mark a photo root.
                                if (childLevel.depth == 1) {
                                    if ("android".equals(lowerName)) {
                                        childLevel.inAndroidDir = true;
                                    } else if (!"download".equals(lowerName) && !"downloads".equals(lowerName) && !"ucdownloads".equals(lowerName)) {
                                        if (!"tencent".equals(lowerName) && !"whatsapp".equals(lowerName)) {
                                            if ("dcim".equals(lowerName) || "pictures".equals(lowerName)) {
                                                childLevel.isDcimOrPictures = true;
                                            }
                                        } else {
                                            childLevel.isMessengerDir = true;
                                        }
                                    } else {
                                        childLevel.isDownloadRoot = true;
                                        if ("ucdownloads".equals(lowerName)) {
                                            childLevel.isUcDownloadDir = true;
                                        }
                                    }
                                }

                                // At depth 2, data under the Android folder marks Android/data.
                                // camera or screenshots under DCIM or Pictures mark the parents
                                // whose descendants get isCameraDir or isScreenshotDir.
                                if (childLevel.depth == 2) {
                                    if (level.inAndroidDir) {
                                        if ("data".equals(lowerName)) {
                                            childLevel.inAndroidData = true;
                                        } else if ("".equals(lowerName)) {
                                            childLevel.inAndroidDataRoot = true;
                                        }
                                    }
                                    if (level.isDcimOrPictures) {
                                        if ("camera".equals(lowerName)) {
                                            childLevel.inCameraParent = true;
                                        }
                                        if ("screenshots".equals(lowerName)) {
                                            childLevel.isScreenshotParent = true;
                                        }
                                    }
                                }

                                // Everything below Android/data belongs to the data tree, starting
                                // with the package folders at depth 3. These parent-to-child
                                // copies make the inherited flags hold for the whole subtree.
                                if (level.inAndroidData || level.inDataTree) {
                                    childLevel.inDataTree = true;
                                }

                                if (level.inAndroidDataRoot || level.inAndroidDataRootTree) {
                                    childLevel.inAndroidDataRootTree = true;
                                }

                                if (level.isDownloadRoot || level.inDownloadDir) {
                                    childLevel.inDownloadDir = true;
                                }

                                if (level.inCameraParent || level.isCameraDir) {
                                    childLevel.isCameraDir = true;
                                }

                                if (level.isScreenshotParent || level.isScreenshotDir) {
                                    childLevel.isScreenshotDir = true;
                                }
                                scanDirectory(ctx, childLevel, result, cb, androidDataDir, rootPath, latestIndexTime, scanTokens, moduleMap);
                                // Once a whole download root has been walked, the callback
                                // receives the current download list with code 18, before the rest
                                // of the walk finishes.
                                if (childLevel.isDownloadRoot) {
                                    Logger.info("SdcardScanner", "scanInner download: " + childPath);
                                    if (cb != null) {
                                        cb.onItemsReady(18, result.emptyDirItems);
                                    }
                                }

                                // A timeout noticed after a subfolder is recorded directly in
                                // maxTimedOutLevel, and the loop moves on to the next name,
                                // skipping the end-of-iteration update.
                                if (scanTokens != null) {
                                    for (int k = rescanStart; k >= 0; --k) {
                                        if (scanTokens[k].isTimedOut()) {
                                            Logger.info("SdcardScanner", "scanInner: dirPath:" + dirPath + ",  tokens[" + k + "].isTimeout()");
                                            wasInterrupted = true;
                                            maxTimedOutLevel = k;
                                            continue nextFile;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // maxTimedOutLevel ends as the last recorded level, which the timeout handling
                // below compares with this folder's depth.
                maxTimedOutLevel = timeoutLevel;
            }
        } else {
            // adding empty dir
            String parentPath = PathUtils.normalizePath(dirObj.getAbsolutePath());
            // A folder with no entries, other than the volume root itself, is listed a second
            // time; if that listing is still empty, it becomes a count-10, layoutType-105 item
            // sized 1024. The item goes to apkItems only when none of the five Android-related
            // flags is set, but the path is always put in excludedPaths.
            if (!rootPath.equals(parentPath)) {
                String[] dirFileList = FileArrayUtils.listFileNames(dirObj);
                if (dirFileList == null || dirFileList.length == 0) {
                    CleanItem item = new CleanItem();
                    item.title = rootPath;
                    item.hidden = false;
                    item.layoutType = 105;
                    item.label = parentPath;
                    item.lastUsedTime = 1024L;
                    item.count = 10;
                    if (!level.inAndroidData && !level.inAndroidDir && !level.inDataTree
                            && !level.inAndroidDataRoot && !level.inAndroidDataRootTree) {
                        result.apkItems.add(item);
                    }
                    result.excludedPaths.add(parentPath);
                }
            }
            wasInterrupted = false;
            maxTimedOutLevel = -1;
        }
        if (wasInterrupted) {
            Logger.debug("SdcardScanner", "scan time out for with hitIndex = " + maxTimedOutLevel + "/" + level.depth + " # " + dirPath);
        }

        // Only an expiry of this folder's own timer triggers the fallback. An ancestor's expiry is
        // recorded by the ancestor's own call when control returns to its loop.
        if (wasInterrupted && maxTimedOutLevel == level.depth) {
            if (dirPath.length() > rootPath.length()) {
                String relativePath = dirPath.substring(rootPath.length());
                long now = System.currentTimeMillis();
                // 129600000 ms is 36 hours. The check only logs, when the current time lies before
                // latestIndexTime or more than 36 hours after it.
                long MAX_BACKGROUND_SCAN_DURATION = 129600000L;
                if (now < latestIndexTime || now > latestIndexTime + MAX_BACKGROUND_SCAN_DURATION) {
                    Logger.debug("SdcardScanner", "invalid background scanned pathes for " + dirPath);
                }
            }

            // Qualifying folders are those inside the Android/data tree at depth 3 or deeper, or
            // outside that tree at depth 1 or deeper except the top Android folder. The folder is
            // saved with type 16 under group 100 at the current time, so isFolderDone sends it
            // straight to the media store on later walks. Its files are read from the media store
            // now, with the timers from this folder's index down to 0 paused around the query.
            if ((level.inDataTree && level.depth >= 3) || (!level.inDataTree && !level.inAndroidDir && !level.inDataTree && level.depth >= 1)) {
                Logger.debug("SdcardScanner", "scan " + level.dirPath + " timeout");
                CleanModuleRegistry.CleanModule.save(ctx, level.dirPath, 100, 16, System.currentTimeMillis());
                if (scanTokens != null) {
                    for (int i = rescanStart; i >= 0; --i) {
                        DirScanToken.pauseToken(scanTokens[i]);
                    }
                }

                int scannedCount = scanMediaStoreDir(ctx, rootPath, dirPath, result, cb);
                if (scanTokens != null) {
                    for (int i = rescanStart; i >= 0; --i) {
                        DirScanToken.resumeToken(scanTokens[i]);
                    }
                }

                Logger.debug("SdcardScanner", "scan " + scannedCount + " files with mediastore");
            }
        }
    }

    /**
     * Looks up this volume in the index's root_indexer table and returns the int read from the
     * first matching row. It returns -1 when the query throws or finds no row, and closes any
     * cursor it obtained.
     */
    public static int getRootIndexId(Context c, StorageVolumes.VolumeInfo sel) {
        int j = -1;
        Uri uri = FileIndexProvider.buildUri(c, "root_indexer");

        Cursor cursor = null;
        try {
            cursor = c.getContentResolver().query(
                    uri,
                    null,
                    "" + sel.path + "'",
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                j = cursor.getInt(cursor.getColumnIndex(""));
            }
        } catch (Exception ex) {
        }

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception exeception1) {
            }
        }
        return j;
    }

    /**
     * Returns the largest ct value in file_indexer, or -1 when rootId is negative, when the query
     * fails or when it returns no row. rootId only gates the call; the query itself covers every
     * root.
     */
    public static long getLatestIndexTime(Context context, int rootId, String relativePath) {
        long longTime = -1L;
        if (rootId < 0) {
            return -1L;
        }
        Uri uri2 = FileIndexProvider.buildUri(context, "file_indexer");

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri2, new String[]{"max(ct)"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                longTime = cursor.getLong(0);
            }
        } catch (Exception exception) {
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception exception1) {
            }
        }
        return longTime;
    }

    /**
     * Turns each list entry into a _data like '%<entry>' term, which matches paths ending in that
     * entry, and joins the terms in list order.
     */
    private static String buildDataLikeClause(List<String> dirList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dirList.size(); ++i) {
            if (i != 0) {
                sb.append("");
            }
            sb.append("_data like '%" + dirList.get(i) + "'");
        }
        return sb.toString();
    }

    /**
     * Reads the media store's Files table for one folder and builds the same items scanDirectory
     * would: package files, document files, videos, audio, images and FileChecker-supported files,
     * plus a count-13 item for anything over 10 MiB. scanDirectory calls it for folders recorded
     * as timed out and for folders whose timer just ran out. The selection combines
     * buildDataLikeClause over three suffixes with a _data range between SplitUtils' bounds for
     * dirPath. Returns the number of package and document items added (media items are not
     * counted), or -1 when reading the rows throws.
     */
    private static int scanMediaStoreDir(Context mContext, String rootPath, String dirPath, RubbishItemBuckets result, ScanCallback callback) {
        int fileCount = 0;

        // The suffix strings are rebuilt from the same byte arrays as the static fields. The one
        // from docBytesB is left out of the selection list but is still tested when rows are
        // sorted below.
        String apkSuffix = new String(suffixBytesA);
        String apkSuffix2 = new String(docBytesB);
        String fileSuffix = new String(docBytesC);
        String fileSuffix2 = new String(docBytesD);
        List<String> extensionList = new ArrayList<>();
        extensionList.add(apkSuffix);
        extensionList.add(fileSuffix);
        extensionList.add(fileSuffix2);
        final String[] mImageColumns = {"", "_data", "_size", "mime_type", "date_modified", "date_added"};
        Uri apkUri = MediaStore.Files.getContentUri("external");
        Cursor cursor;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("(").append(buildDataLikeClause(extensionList)).append(") and ");
            sb.append("(").append("_data" + " > ?");
            sb.append(" AND ").append("_data" + " < ?");
            sb.append(" )");
            String selection = sb.toString();
            Logger.info("SdcardScanner", "scanDirL: " + selection);
            Logger.info("SdcardScanner", "scanDirL : " + dirPath);
            cursor = mContext.getContentResolver().query(
                    apkUri,
                    mImageColumns,
                    selection,
                    new String[]{SplitUtils.lowerBound(dirPath), SplitUtils.upperBound(dirPath)},
                    null);
        } catch (Exception ex) {
            Logger.error("SdcardScanner", ex.getMessage());
            cursor = null;
        }

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        String mimetype = cursor.getString(cursor.getColumnIndex("mime_type"));
                        long size = cursor.getLong(cursor.getColumnIndex("_size"));
                        File file;
                        try {
                            file = new File(path);
                        } catch (Exception ignored) {
                            continue;
                        }
                        // A row is skipped when its file is gone from disk or its absolute path is
                        // already in excludedPaths.
                        if (file.exists()) {
                            String absPath = file.getAbsolutePath();
                            if (!result.excludedPaths.contains(absPath)) {
                                if (callback != null) {
                                    callback.onScanItem(absPath, 0L, 0, null, 0);
                                }
                                if (file.isFile()) {
                                    String absPathLower = absPath.toLowerCase(Locale.US);
                                    int dotIndex = absPathLower.lastIndexOf(46);
                                    if (dotIndex > 0) {
                                        String ext = absPathLower.substring(dotIndex);
                                        boolean addedToJunk;
                                        CleanItem item;
                                        // Paths ending in one of the three document endings take
                                        // the else branch further down. Among them, the ending
                                        // built from docBytesB gets layoutType 103 instead of 102.
                                        if (!absPathLower.endsWith(apkSuffix2) && !absPathLower.endsWith(fileSuffix) && !absPathLower.endsWith(fileSuffix2)) {
                                            // Package files follow the same rules as in
                                            // scanDirectory, and each one counts toward the return
                                            // value.
                                            if (absPathLower.endsWith(apkSuffix)) {
                                                item = new CleanItem();
                                                item.count = 7;
                                                item.layoutType = 101;
                                                item.hidden = true;
                                                item.key = absPath;
                                                item.title = rootPath;
                                                item.lastUsedTime = size;
                                                ApkAnalyzer.fillAppInfo(mContext, item, false);
                                                if (item.checked) {
                                                    if (!PathUtils.isExcluded(absPath, item.extra)) {
                                                        if (item.expanded) {
                                                            item.enabled = false;
                                                            item.visible = false;
                                                        }

                                                        result.excludedPaths.add(absPath);
                                                        result.junkItems.add(item);
                                                    } else {
                                                        item.lastUsedTime = 0L;
                                                    }
                                                    addedToJunk = true;
                                                } else {
                                                    if (!PackageCacheDao.isOlderThan(3L, item.key)) {
                                                        item.enabled = false;
                                                        item.visible = false;
                                                    }
                                                    result.excludedPaths.add(absPath);
                                                    result.junkItems.add(item);
                                                    addedToJunk = false;
                                                }

                                                if (callback != null) {
                                                    callback.onScanItem(item.key, item.lastUsedTime, item.count, item.key, item.score);
                                                }
                                                fileCount++;

                                            } else {
                                                // Videos and audio need more than 100 bytes on disk.
                                                // A continue here goes straight to the loop
                                                // condition and so to the next row.
                                                if (mimetype.startsWith("video")) {
                                                    if (!file.exists() || file.length() <= 100L) {
                                                        continue;
                                                    }
                                                    item = new CleanItem();
                                                    item.count = 16;
                                                    item.layoutType = 107;
                                                    item.visible = false;
                                                    item.title = rootPath;
                                                    item.hidden = true;
                                                    item.key = absPath;
                                                    item.lastUsedTime = size;
                                                    item.modifiedTime = file.lastModified();
                                                    resolveAlbumTitle(mContext, absPath, rootPath, item, false, false, false);
                                                    item.thumbnailUrl = DateUtil.getRelativeDateLabel(mContext, file.lastModified());
                                                    result.thumbnailItems.add(item);
                                                    result.excludedPaths.add(absPath);
                                                    if (callback != null) {
                                                        callback.onScanItem(item.key, item.lastUsedTime, item.count, item.key, item.score);
                                                    }

                                                } else if (mimetype.startsWith("audio")) {
                                                    if (!file.exists() || file.length() <= 100L) {
                                                        continue;
                                                    }
                                                    item = new CleanItem();
                                                    item.count = 17;
                                                    item.layoutType = 108;
                                                    item.visible = false;
                                                    item.title = rootPath;
                                                    item.hidden = true;
                                                    item.key = absPath;
                                                    item.lastUsedTime = size;
                                                    item.modifiedTime = file.lastModified();
                                                    resolveTitleFromPath(mContext, absPath, rootPath, item);
                                                    item.thumbnailUrl = DateUtil.getRelativeDateLabel(mContext, file.lastModified());
                                                    result.tempItems.add(item);
                                                    result.excludedPaths.add(absPath);
                                                    if (callback != null) {
                                                        callback.onScanItem(item.key, item.lastUsedTime, item.count, item.key, item.score);
                                                    }

                                                } else if (mimetype.startsWith("image")) {
                                                    CleanItem item2 = new CleanItem();
                                                    item2.count = 21;
                                                    item2.layoutType = 112;
                                                    item2.visible = false;
                                                    item2.enabled = false;
                                                    item2.key = absPath;
                                                    item2.hidden = true;
                                                    item2.lastUsedTime = size;
                                                    item2.modifiedTime = file.lastModified();
                                                    resolveAlbumTitle(mContext, absPath, rootPath, item2, false, false, true);
                                                    item2.thumbnailUrl = DateUtil.getRelativeDateLabel(mContext, file.lastModified());
                                                    result.largeItems.add(item2);
                                                    result.excludedPaths.add(absPath);
                                                    if (callback != null) {
                                                        callback.onScanItem(item2.key, item2.lastUsedTime, item2.count, item2.key, item2.score);
                                                    }
                                                } else if (FileChecker.supportedExtensions.contains(ext)) {
                                                    // This branch tests the size from the media store
                                                    // row rather than the file's current length.
                                                    if (!file.exists() || size <= 100L) {
                                                        continue;
                                                    }
                                                    item = new CleanItem();
                                                    item.count = 22;
                                                    item.layoutType = 113;
                                                    item.visible = false;
                                                    item.title = rootPath;
                                                    item.hidden = true;
                                                    item.key = absPath;
                                                    item.lastUsedTime = size;
                                                    item.modifiedTime = file.lastModified();
                                                    item.thumbnailUrl = DateUtil.getRelativeDateLabel(mContext, file.lastModified());
                                                    resolveTitleFromPath(mContext, absPath, rootPath, item);
                                                    result.duplicateItems.add(item);
                                                    result.excludedPaths.add(absPath);
                                                    if (callback != null) {
                                                        callback.onScanItem(item.key, item.lastUsedTime, item.count, item.key, item.score);
                                                    }
                                                }
                                                addedToJunk = false;
                                            }
                                        } else {
                                            item = new CleanItem();
                                            item.count = 6;
                                            item.layoutType = 102;
                                            if (absPathLower.endsWith(apkSuffix2)) {
                                                item.layoutType = 103;
                                            }

                                            item.hidden = true;
                                            item.key = absPath;
                                            item.title = rootPath;
                                            item.lastUsedTime = size;
                                            result.cacheItems.add(item);
                                            result.excludedPaths.add(absPath);
                                            if (callback != null) {
                                                callback.onScanItem(item.key, item.lastUsedTime, item.count, item.key, item.score);
                                            }
                                            fileCount++;
                                            addedToJunk = false;
                                        }

                                        // Any file over 10 MiB, whatever its branch, also gets a
                                        // count-13 item in logItems; here the size is the media
                                        // store's _size value.
                                        if (size > 10485760L) {
                                            CleanItem item2 = new CleanItem();
                                            item2.visible = false;
                                            item2.enabled = false;
                                            item2.key = absPath;
                                            item2.hidden = true;
                                            item2.lastUsedTime = size;
                                            item2.checked = addedToJunk;
                                            item2.modifiedTime = file.lastModified();
                                            item2.count = 13;
                                            item2.layoutType = 106;
                                            item2.title = rootPath;
                                            item2.thumbnailUrl = DateUtil.getRelativeDateLabel(mContext, file.lastModified());
                                            SdcardScanner.resolveDcimTitle(mContext, absPath, rootPath, item2);
                                            result.logItems.add(item2);
                                            result.excludedPaths.add(absPath);
                                        }
                                    }
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                // A failure while reading rows returns -1. Items added before the failure stay in
                // the lists, and the finally block still closes the cursor.
                return -1;
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return fileCount;
    }

    /**
     * Returns the volume path that prefixes path. With a single volume its path is returned
     * without a prefix check. With several, the first in list order whose path is a prefix wins,
     * and null means no match, which makes scanAllMediaStore skip the row.
     */
    private static String matchRootPath(String path, List<StorageVolumes.VolumeInfo> mainRoots) {
        if (mainRoots.size() == 1) {
            return mainRoots.get(0).path;
        }
        for (StorageVolumes.VolumeInfo root : mainRoots) {
            if (!path.startsWith(root.path)) {
                continue;
            }
            return root.path;
        }
        return null;
    }

    /**
     * Runs on the sdcard-media thread started by scanSdcard. It pages through all image, video and
     * audio rows of the media store's Files table, 5000 rows per page ordered by _id with a
     * growing offset. It builds count-21, 16 and 17 items, plus a count-13 item for files over 10
     * MiB. The items land only in dirResult through addToCategory, and scanSdcard merges them
     * later; result is only read, to skip known paths. Returns the number of rows read, or 0 when
     * a query or a row throws.
     */
    private static int scanAllMediaStore(final Context mContext, final List<StorageVolumes.VolumeInfo> mainRoots, RubbishItemBuckets result, ScanCallback callback, ScanResult dirResult) {
        final String[] mImageColumns = {"", "_data", "_size", "mime_type", "date_modified", "date_added", "duration"};
        String[] mThumnailColumn = {"_data", "video_id"};
        final Uri apkUri = MediaStore.Files.getContentUri("external");
        final String sss = MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " or " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " or " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        Logger.info("SdcardScanner", "scanDirL: " + sss);
        // offset advances by each page's row count. Example: pages of 5000 and 1200 rows give
        // offsets 5000 and then 6200, and the third query returns no rows, which ends the loop.
        int offset = 0;
        int loopCnt = 0;
        int totalNum = 0;
        do {
            Logger.info("SdcardScanner", "scanAllMediaStoreL: start, offset=" + offset + ", loopCnt=" + loopCnt);
            Cursor cursor;
            try {
                cursor = mContext.getContentResolver().query(
                        apkUri,
                        mImageColumns,
                        sss,
                        null,
                        "_id limit 5000 offset " + offset);
            } catch (Exception ex) {
                Logger.error("SdcardScanner", ex.getMessage());
                return 0;
            }
            if (cursor == null) {
                return totalNum;
            }
            try {
                int count = cursor.getCount();
                Logger.info("SdcardScanner", "scanAllMediaStoreL: cursorCnt=" + count + ", offset=" + offset + ", loopCnt=" + loopCnt);
                // An empty page returns here without setting dirResult.scannedCount, so it stays
                // -1. Only a loop that runs all 5000 pages reaches the assignment at the end.
                if (!cursor.moveToFirst() || count <= 0) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    return totalNum;
                }
                offset += count;
                totalNum += count;
                ++loopCnt;
                do {
                    String data = cursor.getString(cursor.getColumnIndex("_data"));
                    String mimetype = cursor.getString(cursor.getColumnIndex("mime_type"));
                    long size = cursor.getLong(cursor.getColumnIndex("_size"));
                    // date_modified is in seconds. The scaled value is used unless it lies in the
                    // future, in which case the value is kept as read. It dates images and the
                    // large-file item; videos and audio convert date_added the same way.
                    long lastModifiedSeconds = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    long finalLastModified = lastModifiedSeconds * 1000L;
                    if (finalLastModified > System.currentTimeMillis()) {
                        finalLastModified = lastModifiedSeconds;
                    }
                    String pathPrefix = SdcardScanner.matchRootPath(data, mainRoots);
                    if (TextUtils.isEmpty(pathPrefix)) {
                        continue;
                    }
                    File file;
                    try {
                        file = new File(data);
                    } catch (Exception ignored) {
                        continue;
                    }
                    String path = file.getAbsolutePath();
                    if (callback != null) {
                        callback.onScanItem(path, 0L, 0, null, 0);
                    }
                    // Rows of 100 bytes or less are skipped before any item is built, as are paths
                    // already in excludedPaths.
                    if (SdcardScanner.containsPath(result, path) || size <= 100L) {
                        continue;
                    }

                    CleanItem item;
                    if (mimetype.startsWith("video")) {
                        item = new CleanItem();
                        // The video's thumbnail path is looked up by the id read from this row in
                        // the video thumbnails table. A failed lookup only leaves thumbPath unset,
                        // and the thumbnail cursor is always closed.
                        int id = cursor.getInt(cursor.getColumnIndex(""));
                        Cursor thumbCursor = null;
                        try {
                            thumbCursor = mContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, mThumnailColumn, "video_id=" + id, null, null);
                            if (thumbCursor != null && thumbCursor.moveToFirst()) {
                                item.thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex("_data"));
                            }
                        } catch (Exception ex) {
                            Logger.error("SdcardScanner", "getList: " + ex.getMessage());
                        } finally {
                            CursorUtils.close(thumbCursor);
                        }

                        long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                        long dateVal = dateAdded * 1000L;
                        if (dateVal <= System.currentTimeMillis()) {
                            dateAdded = dateVal;
                        }
                        long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));

                        item.count = 16;
                        item.layoutType = 107;
                        item.visible = false;
                        item.enabled = false;
                        item.url = PathUtils.getFileTitle(path);
                        item.key = path;
                        item.hidden = true;
                        item.lastUsedTime = size;
                        item.modifiedTime = dateAdded;
                        item.duration = duration;
                        resolveAlbumTitle(mContext, path, pathPrefix, item, false, false, false);
                        addToCategory(result, item, path, dirResult);
                        if (callback != null) {
                            callback.onScanItem(item.key, item.lastUsedTime, item.count, item.key, item.score);
                        }

                    } else if (mimetype.startsWith("audio")) {
                        long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                        long dateVal = dateAdded * 1000L;
                        if (dateVal <= System.currentTimeMillis()) {
                            dateAdded = dateVal;
                        }

                        long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));

                        item = new CleanItem();
                        item.count = 17;
                        item.layoutType = 108;
                        item.visible = false;
                        item.enabled = false;
                        item.key = path;
                        item.hidden = true;
                        item.lastUsedTime = size;
                        item.modifiedTime = dateAdded;
                        item.duration = duration;
                        resolveTitleFromPath(mContext, path, pathPrefix, item);
                        addToCategory(result, item, path, dirResult);
                        if (callback != null) {
                            callback.onScanItem(item.key, item.lastUsedTime, item.count, item.key, item.score);
                        }

                    } else if (mimetype.startsWith("image")) {
                        item = new CleanItem();
                        item.count = 21;
                        item.layoutType = 112;
                        item.visible = false;
                        item.enabled = false;
                        item.key = path;
                        item.hidden = true;
                        item.lastUsedTime = size;
                        item.modifiedTime = finalLastModified;
                        resolveAlbumTitle(mContext, path, pathPrefix, item, false, false, true);
                        addToCategory(result, item, path, dirResult);
                        if (callback != null) {
                            callback.onScanItem(item.key, item.lastUsedTime, item.count, item.key, item.score);
                        }
                    }

                    // Every row over 10 MiB that passed the checks above also gets a count-13
                    // item, even when its MIME type matched none of the three branches.
                    if (size > 10485760L) {
                        item = new CleanItem();
                        item.visible = false;
                        item.enabled = false;
                        item.key = path;
                        item.hidden = true;
                        item.lastUsedTime = size;
                        item.modifiedTime = finalLastModified;
                        item.count = 13;
                        item.layoutType = 106;
                        item.title = pathPrefix;
                        resolveDcimTitle(mContext, path, pathPrefix, item);
                        addToCategory(result, item, path, dirResult);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } catch (Exception ex) {
                Logger.error("SdcardScanner", "scanAllMediaStoreL: " + ex.getMessage());
                // Any exception while reading a page abandons the pass and returns 0. Items
                // already routed into dirResult stay there.
                return 0;
            }
        } while (loopCnt < 5000);

        Logger.info("SdcardScanner", "scanAllMediaStoreL: finish, loopCnt=" + loopCnt + ", fileCnt=" + totalNum + ", offset=" + offset);
        dirResult.scannedCount = totalNum;
        return totalNum;
    }

    /**
     * Routes an item into dirResult by its count code; codes other than 13, 21, 16 and 17 are
     * ignored.
     */
    private static void addToCategory(RubbishItemBuckets result, CleanItem item, String path, ScanResult dirResult) {
        switch (item.count) {
            case 13:
                dirResult.largeItems.add(item);
                break;
            case 21:
                dirResult.imageItems.add(item);
                break;
            case 16:
                dirResult.videoItems.add(item);
                break;
            case 17:
                dirResult.audioItems.add(item);
                break;
        }
    }

    /**
     * Reports whether excludedPaths already holds path; the set is not modified.
     */
    private static boolean containsPath(RubbishItemBuckets bucket, String path) {
        boolean contains = bucket.excludedPaths.contains(path);
        if (!contains) {
            bucket.excludedPaths.contains(path);
        }
        return contains;
    }
}
