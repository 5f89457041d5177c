/*
 * Builds the list of image and video files on device storage that the app offers for cleanup, and
 * delivers it as a ScanSummary. scanAsync posts message 0 to a Handler on a background looper, and
 * that Handler runs buildResult. buildResult reads MediaStore image and video rows into a
 * ScanBuckets, walks the primary volume's folders under per-depth DirScanToken time budgets, adds
 * matching rows from the app's file-index provider, and then merges in MediaStore items not yet
 * found. The shared ScanResult.paths set is what every stage checks to skip files already handled.
 * A folder whose walk runs out of time is saved in CleanModuleRegistry, so later walks query
 * MediaStore for it instead of listing it.
 */
package clean;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.CleanItem;
import com.pribetix.albumexpert.bean.ScanResult;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.provider.FileIndexProvider;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;
import com.pribetix.albumexpert.utils.rubbish.SdcardScanner;

import clean.CleanModuleRegistry.CleanModule;
import clean.StorageVolumes.VolumeInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RubbishScanner {

    /**
     * Written by scanAsync on the caller's thread and read on the handler's thread, which is why
     * it is volatile; the handler and the MediaStore row loop both check it.
     */
    private static volatile boolean cancelled = false;

    /**
     * Suffixes kept as byte arrays and turned into strings where used; apk, tmp and temp make up
     * the LIKE clause in scanDirectoryMediaStore, and log, tmp and temp fill ignoredSuffixes.
     */
    public static final byte[] apkSuffix = new byte[]{'.', 'a', 'p', 'k'};
    public static final byte[] logSuffix = new byte[]{'.', 'l', 'o', 'g'};
    public static final byte[] tmpSuffix = new byte[]{'.', 't', 'm', 'p'};
    public static final byte[] tempSuffix = new byte[]{'.', 't', 'e', 'm', 'p'};

    /**
     * Lower-case suffixes with their leading dot, filled once by the static block below.
     */
    private static Set<String> ignoredSuffixes = new HashSet<String>();
    /**
     * Checked in scanDirectory against the lower-cased text from a file name's last dot onward, so
     * an entry here matches only if its SdcardScanner array also starts with the dot; a hit turns
     * the file into a video item (count 16, layout 107).
     */
    private static Set<String> junkExtensions = new HashSet<String>();
    /**
     * Bound to the ThreadHelper background looper, so scans and recycle-bin cleanups run one at a
     * time on that thread and never on the caller's thread.
     */
    private static Handler messageHandler;
    /**
     * Set and read only through the two accessors below; buildResult does not write it.
     */
    private static ScanSummary cachedResult;

    static {
        ignoredSuffixes.add(new String(logSuffix));
        ignoredSuffixes.add(new String(tmpSuffix));
        ignoredSuffixes.add(new String(tempSuffix));

        // The strings come from SdcardScanner's byte arrays, so which extensions count as video
        // here is decided by that class.
        junkExtensions.add(new String(SdcardScanner.videoBytesE));
        junkExtensions.add(new String(SdcardScanner.videoBytesG));
        junkExtensions.add(new String(SdcardScanner.videoBytesF));
        junkExtensions.add(new String(SdcardScanner.videoBytesH));
        junkExtensions.add(new String(SdcardScanner.videoBytesI));
        junkExtensions.add(new String(SdcardScanner.videoBytesJ));
    }

    /**
     * Per-scan holder created by buildResult and filled by scanMediaStore; in this class only
     * mediaItems (through collectIfMedia) and fileCount are written, and fileCount stays -1 unless
     * the page loop runs to its 5000-page limit.
     */
    static class ScanBuckets {
        public List<CleanItem> mediaItems = new ArrayList<CleanItem>();
        public List<CleanItem> fileItems = new ArrayList<CleanItem>();
        public List<CleanItem> extraItems = new ArrayList<CleanItem>();
        public List<CleanItem> pendingItems = new ArrayList<CleanItem>();
        public List<CleanItem> ignoredItems = new ArrayList<CleanItem>();
        int fileCount = -1;
    }

    /**
     * Result handed to ScanCallback: totalBytes sums each RubbishItem's selectedSize, totalFiles
     * sums each one's size, and priority keeps 1000 unless at least one item is added.
     */
    public static class ScanSummary implements Serializable {
        public long totalBytes = 0;
        public long totalFiles = 0;
        public int priority = 1000;
        public List<RubbishItem> items = new ArrayList<RubbishItem>();
    }

    public static HashMap<String, ListGroupItemForRubbish> itemsByPath;
    public static HashMap<String, ListGroupItemForRubbish> pendingItemsByPath;
    public static ScanSummary lastResult;

    static {
        // Message 0 carries the ScanCallback in obj and builds the whole summary synchronously on
        // this thread; message 2 carries nothing.
        messageHandler = new Handler(ThreadHelper.getBackgroundLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        ScanCallback callback = (ScanCallback) msg.obj;
                        // The scan runs in full even when the callback is null or the scan has
                        // been cancelled; only the delivery is skipped.
                        ScanSummary summary = buildResult(App.app);
                        if (!cancelled && callback != null) {
                            callback.onResult(summary);
                        }
                        break;
                    }
                    case 2:
                        // Runs the recycle repository's expiry cleanup with the argument 0L;
                        // scheduleDbRefresh is the only sender of this message.
                        ImageRecycleRepository.getInstance().deleteExpired(0L);
                        break;
                }
            }
        };
    }

    /**
     * onResult is called on the background looper thread, so a receiver that touches UI has to
     * post back to the main thread itself.
     */
    public interface ScanCallback {
        void onResult(ScanSummary result);
    }

    /**
     * Describes one category of found items with its size and timing; buildResult builds one with
     * type 118 around the merged item list.
     */
    public static class ScanTask {

        public long startTime = 0;
        public List<CleanItem> items = null;
        public int type = -1;
        public CleanItem firstItem = null;
        /**
         * Default budget of 50 × 60000 = 3,000,000 ms; the constructor clears it to 0 for type
         * 106.
         */
        private long timeoutMillis = 50 * 60000;
        public long totalSize = 0;
        public int fileCount = 0;
        public String tag = null;

        public ScanTask(int type) {
            this.type = type;
            if (this.type == 106) {
                timeoutMillis = 0;
            }
        }
    }

    /**
     * One folder in the recursive walk. Flags are set from the folder name at depth 1 and 2 and
     * are then passed down to all descendants, so hasFiles marks every folder from depth 3 down
     * below Android/data, isMediaDir everything below Android/obb, and isCameraChild and
     * isMediaRoot the trees below a Camera or Screenshots folder in DCIM or Pictures.
     */
    public static class ScanDirNode {

        String path;
        int depth = 0;
        String name = null;

        boolean isAndroidDir = false;
        boolean isDataDir = false;
        boolean isObbDir = false;
        boolean isMediaDir = false;
        boolean isDownloadDir = false;
        boolean isUcDownloads = false;
        boolean isDownloadsChild = false;
        boolean isTencentOrWhatsapp = false;
        boolean isCameraDir = false;
        boolean isCameraChild = false;
        boolean isDcimOrPictures = false;
        boolean isScreenshotsDir = false;
        boolean isMediaRoot = false;
        boolean hasFiles;
    }

    /**
     * Removing any queued message 2 first collapses repeated requests into one pending cleanup.
     */
    public static void scheduleDbRefresh() {
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessage(2);
    }

    /**
     * Resets the cancel flag and drops a scan request that is still queued, so a callback passed
     * in that request is never called; a scan already running is not stopped and still reports to
     * its own callback.
     */
    public static void scanAsync(ScanCallback callback) {
        cancelled = false;
        messageHandler.removeMessages(0);
        Message message = messageHandler.obtainMessage(0, callback);
        messageHandler.sendMessage(message);
    }

    /**
     * Plain static holder with no locking; callers decide when to fill and read it.
     */
    public static void setCachedResult(ScanSummary result) {
        cachedResult = result;
    }

    public static ScanSummary getCachedResult() {
        return cachedResult;
    }

    /**
     * Order matters. The MediaStore pass only fills buckets and records no paths, while the folder
     * walk and the indexer pass add to scanResult.paths directly, so in the merge step their items
     * win over the MediaStore copy of the same path.
     */
    private static ScanSummary buildResult(Context context) {
        ScanSummary summary = new ScanSummary();
        List<VolumeInfo> volumes = StorageVolumes.getAllVolumes(context);
        ScanResult scanResult = new ScanResult();
        ScanBuckets buckets = new ScanBuckets();
        scanMediaStore(context, volumes, scanResult, buckets);

        VolumeInfo target = null;
        String rootPath = null;
        // The last volume with type 1 becomes the target, and a lone volume is taken whatever its
        // type; with several volumes and none of type 1, target and rootPath stay null, the folder
        // walk is skipped and the indexer query runs without a root filter.
        for (VolumeInfo volume : volumes) {
            if (volume.type == 1 || volumes.size() == 1) {
                rootPath = volume.path;
                target = volume;
            }
        }

        scanStorageRoot(context, target, scanResult);
        scanFileIndexer(context, rootPath, scanResult);

        // Adds only MediaStore items whose path no earlier stage recorded; this also drops files
        // that the walk recorded without listing, such as videos under Android/obb.
        for (CleanItem item : buckets.mediaItems) {
            if (!scanResult.paths.contains(item.key)) {
                scanResult.items.add(item);
                if (!scanResult.paths.contains(item.key)) {
                }
            }
        }

        ScanTask apkTask = new ScanTask(118);
        apkTask.items = scanResult.items;
        // The sum is over lastUsedTime, which every scanner here fills with the file's byte size.
        apkTask.totalSize = sumFileSizes(apkTask.items);
        apkTask.startTime = SystemClock.elapsedRealtime();

        int priority = RubbishItem.categoryOf(118);
        for (CleanItem item : apkTask.items) {
            if (item == null) {
                continue;
            }
            // Files inside the app's own private and recycle folders are never offered for
            // cleanup.
            if (item.key.startsWith(FileUtils.getPrivateDir(App.app))
                    || item.key.startsWith(FileUtils.getRecycleDir(App.app))) {
                continue;
            }
            // RubbishItem.build can return null, and such items are left out of every total.
            RubbishItem rubbish = RubbishItem.build(context, item, null);
            if (rubbish == null) {
                continue;
            }
            // Every item gets the same category, so priority changes from 1000 only when at least
            // one item is accepted.
            summary.priority = priority;
            summary.totalBytes += rubbish.selectedSize;
            summary.totalFiles += rubbish.size;
            summary.items.add(rubbish);
        }

        if (summary.items != null && !summary.items.isEmpty()) {
            // The first element is used as the Comparator, so RubbishItem has to implement
            // Comparator for this call to compile.
            Collections.sort(summary.items, summary.items.get(0));
        }
        return summary;
    }

    /**
     * Returns the number of rows read over all pages, or 0 if a query or a row throws; items added
     * before a failure stay in buckets.
     */
    private static int scanMediaStore(Context context, List<VolumeInfo> volumes, ScanResult scanResult,
                                      ScanBuckets buckets) {
        String[] mediaProjection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DURATION
        };
        String[] thumbProjection = {
                MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID
        };
        // The selection embeds its constants, so no arguments are bound.
        String[] emptyArgs = null;
        Cursor cursor = null;
        Uri uri = MediaStore.Files.getContentUri("external");
        // Matches image and video rows only (media types 1 and 3 of MediaStore.Files.FileColumns).
        String selection = "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " or "
                + "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        Logger.info("Scanner", "scanDirL: " + selection);

        int queryCount = 0;
        int totalFiles = 0;
        int offset = 0;
        // Pages are fetched by appending "limit … offset …" to the _ID sort order. With 12,000
        // rows the loop reads 5000, 5000 and 2000 rows, then gets an empty page and returns 12000
        // at the early return below, so buckets.fileCount is set only when the loop reaches 5000
        // pages.
        int pageSize = 5000;
        do {
            Logger.info("Scanner", "scanning: start, offset=" + offset + ", loopCnt=" + queryCount);
            int rowCount = 0;
            try {
                cursor = context.getContentResolver().query(uri, mediaProjection, selection, emptyArgs,
                        MediaStore.Images.Media._ID + " limit " + pageSize + " offset " + offset);
            } catch (Exception e) {
                Logger.error("Scanner", e.getMessage());
                // A provider that rejects the paging clause or fails in any other way ends the
                // MediaStore pass with 0.
                return 0;
            }
            if (cursor != null) {
                try {
                    rowCount = cursor.getCount();
                    Logger.info("Scanner", "scanAllMediaStoreL: cursorCnt=" + rowCount
                            + ", offset=" + offset + ", loopCnt=" + queryCount);
                    // A non-empty page advances offset by its full row count before the rows are
                    // read, so the next page starts after it even if cancellation cuts this page
                    // short.
                    if (cursor.moveToFirst() && rowCount > 0) {
                        offset += rowCount;
                        totalFiles += rowCount;
                        queryCount++;
                        do {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                            String mime = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                            long modified = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                            // Rows outside every known volume are skipped; with a single volume
                            // every row is accepted.
                            String rootPath = findRootPath(path, volumes);
                            if (TextUtils.isEmpty(rootPath)) {
                                continue;
                            }
                            File file;
                            try {
                                // new File(null) throws NullPointerException, so a row with no
                                // path is skipped here.
                                file = new File(path);
                            } catch (Exception e) {
                                continue;
                            }
                            String normalizedPath = file.getAbsolutePath();
                            // Files of 100 bytes or less are ignored, as are paths that an earlier
                            // stage already recorded.
                            if (isPathRecorded(scanResult, normalizedPath) || size <= 100) {
                                continue;
                            }
                            // A row with a null MIME type throws here, and the outer catch then
                            // ends this pass with 0.
                            if (mime.startsWith("image")) {
                                Log.i("scanAllMediaStoreL", normalizedPath);
                                CleanItem item = new CleanItem();
                                item.count = 21;
                                item.layoutType = 112;
                                item.visible = false;
                                item.enabled = false;
                                item.key = normalizedPath;
                                item.hidden = true;
                                // lastUsedTime holds the file size in bytes, and modifiedTime is
                                // DATE_MODIFIED seconds times 1000, in milliseconds.
                                item.lastUsedTime = size;
                                item.modifiedTime = modified * 1000;
                                setDisplayName(context, normalizedPath, rootPath, item, false, false, true);
                                collectIfMedia(scanResult, item, normalizedPath, buckets);
                            } else if (mime.startsWith("video")) {
                                Cursor thumbCursor = null;
                                CleanItem item = new CleanItem();
                                // The row's _ID is the video id the thumbnail table is keyed by.
                                int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                                try {
                                    // This is one extra query per video. A failure is only logged,
                                    // and item.thumbPath then stays unset.
                                    thumbCursor = context.getContentResolver().query(
                                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                            thumbProjection,
                                            MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId,
                                            null,
                                            null);
                                    if (thumbCursor != null && thumbCursor.moveToFirst()) {
                                        item.thumbPath = thumbCursor.getString(
                                                thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                                    }
                                } catch (Exception e) {
                                    Logger.info("Scanner", "getList: ", e);
                                } finally {
                                    CursorUtils.close(thumbCursor);
                                }

                                long added = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED));
                                // For example, a seconds value of 1,700,000,000 becomes 1.7e12 ms,
                                // which is not past now, so the converted value is used; a value
                                // already in milliseconds would become about 1.7e15, lie ahead of
                                // now, and be kept as it is.
                                long addedMillis = added * 1000;
                                long now = System.currentTimeMillis();
                                // date_added is in seconds; the raw value is kept when the converted one lies ahead of now
                                if (addedMillis <= now) {
                                    added = addedMillis;
                                }
                                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DURATION));
                                item.count = 16;
                                item.layoutType = 107;
                                item.visible = false;
                                item.enabled = false;
                                // Only this MediaStore video path sets url; the other scanners
                                // leave it unset.
                                item.url = PathUtils.toFileUri(normalizedPath);
                                item.key = normalizedPath;
                                item.hidden = true;
                                item.lastUsedTime = size;
                                item.modifiedTime = added;
                                                                item.duration = duration;
                                setDisplayName(context, normalizedPath, rootPath, item, false, false, false);
                                collectIfMedia(scanResult, item, normalizedPath, buckets);
                            }
                        } while (cursor.moveToNext() && !cancelled);
                        // Goes on to the while test and the next page query.
                        continue;
                    }
                    // Reached when a page has no rows, which is the usual end of paging.
                    return totalFiles;
                } catch (Exception e) {
                    Logger.error("Scanner", "scanAllMediaStoreL: " + e.getMessage());
                    return 0;
                } finally {
                    // Each page's cursor is closed before the next query opens a new one.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                return totalFiles;
            }
        } while (queryCount < 5000);

        Logger.info("Scanner", "scanAllMediaStoreL: finish, loopCnt=" + queryCount + ", fileCnt=" + totalFiles
                + ", offset=" + offset);
        buckets.fileCount = totalFiles;
        return totalFiles;
    }

    /**
     * Returns without doing anything for a null root, a root with no path or a root folder that
     * does not exist.
     */
    private static void scanStorageRoot(Context context, VolumeInfo root, ScanResult scanResult) {
        if (root == null || root.path == null) {
            return;
        }
        File rootDir = new File(root.path);
        if (!rootDir.exists()) {
            return;
        }
        ScanDirNode node = new ScanDirNode();
        node.depth = 0;
        node.path = root.path;
        String rootPath = root.path;

        // Volume paths are taken to end with a separator: a root of "/storage/emulated/0/" gives
        // "/storage/emulated/0/Android/data/" here, and setDisplayName and
        // extractAndroidDataPackage depend on the same form of path.
        String androidData = root.path + "Android/data/";
        // One token per depth, 0 to 3; index i guards folders at depth i, and deeper folders share
        // index 3. Depth 0 gets the largest default budget.
        DirScanToken[] tokens = new DirScanToken[]{
                new DirScanToken("FullScardToken", 35000),
                new DirScanToken("SdcardLev1Token", 4500),
                new DirScanToken("SdcardLev2Token", 3000),
                new DirScanToken("SdcardLev3Token", 2000)
        };
        // Takes -1 when the volume has no root_indexer row or a lookup fails; scanDirectory only
        // uses it in a log check.
        long scanStartTime = queryMaxCreateTime(context, queryRootIndexerId(context, root), null);
        // The registry's module map for key 100, viewed as path to CleanModule; paths saved with
        // type 16 after a timeout are what isMarkedForMediaStore finds here.
        HashMap<String, CleanModule> dirCache = (HashMap) CleanModuleRegistry.CleanModule.getModuleMap(context).get(100);
        scanDirectory(context, node, scanResult, androidData, rootPath, scanStartTime, tokens, dirCache);
    }

    /**
     * Reads the app's own file index (file_indexer joined with root_indexer) and adds existing
     * files of index type 112 as images and type 107 as videos, straight into scanResult; rows of
     * the other listed types match the query but make no item.
     */
    private static void scanFileIndexer(Context context, String rootPath, ScanResult scanResult) {
        Uri indexerUri = FileIndexProvider.buildUri(context, "file_indexer");
        StringBuilder typeFilter = new StringBuilder();
        typeFilter.append("file_indexer.type").append("=").append(101);
        typeFilter.append(" or ");
        typeFilter.append("file_indexer.type").append("=").append(105);
        typeFilter.append(" or ");
        typeFilter.append("file_indexer.type").append("=").append(103);
        typeFilter.append(" or ");
        typeFilter.append("file_indexer.type").append("=").append(104);
        typeFilter.append(" or ");
        typeFilter.append("file_indexer.type").append("=").append(106);
        typeFilter.append(" or ");
        typeFilter.append("file_indexer.type").append("=").append(102);
        typeFilter.append(" or ");
        typeFilter.append("file_indexer.type").append("=").append(107);
        typeFilter.append(" or ");
        typeFilter.append("file_indexer.type").append("=").append(108);
        typeFilter.append(" or ");
        typeFilter.append("file_indexer.type").append("=").append(109);
        typeFilter.append(" or ");
        typeFilter.append("file_indexer.type").append("=").append(111);
        typeFilter.append(" or ");
        typeFilter.append("file_indexer.type").append("=").append(112);
        typeFilter.append(" or ");
        typeFilter.append("file_indexer.type").append("=").append(113);

        // Holds the last _id read, so each page asks for ids above it: keyset paging of up to 5000
        // rows a page and at most 40 pages, that is 200,000 rows.
        int cursorType = 0;
        try {
            int pageCount = 0;
            do {
                String query;
                // Without a root path the selection has only the type terms, with no size, root or
                // id bounds.
                if (!TextUtils.isEmpty(rootPath)) {
                    query = TextUtils.concat("(", typeFilter.toString(), ") and size > 0 and (",
                            "root_indexer.rd", "='", rootPath, "') and ",
                            "file_indexer._id", ">", String.valueOf(cursorType)).toString();
                } else {
                    query = typeFilter.toString();
                }
                Cursor cursor = context.getContentResolver().query(indexerUri,
                        new String[]{"file_indexer._id", "file_indexer.path", "root_indexer.rd", "file_indexer.type"},
                        query, null,
                        "file_indexer._id" + " limit 5000 ");
                Logger.debug("Scanner", "cursor cnt = " + cursor.getCount());
                if (cursor == null) {
                    return;
                }
                try {
                    if (cursor.moveToFirst()) {
                        pageCount++;
                        do {
                            cursorType = cursor.getInt(0);
                            String subPath = cursor.getString(1);
                            String indexedRoot = cursor.getString(2);
                            int indexType = cursor.getInt(3);
                            String obbVolume = indexedRoot + "android/obb/";
                            // The index stores paths relative to their root, so the full path is
                            // rebuilt from root plus relative path.
                            String fullPath = PathUtils.joinPath(indexedRoot, subPath);
                            File target = new File(fullPath);
                            // Paths already recorded by the folder walk are skipped, and every
                            // item made here is recorded in paths at once.
                            if (target.exists() && !scanResult.paths.contains(fullPath)) {
                                Logger.debug("Scanner", "[" + indexType + "] deep path found " + fullPath);
                                CleanItem item = new CleanItem();
                                item.title = indexedRoot;
                                item.layoutType = indexType;
                                if (indexType != 107) {
                                    // Images and videos both need more than 100 bytes on disk;
                                    // size and time come from the file itself, not from the index.
                                    if (indexType == 112
                                            && target.exists() && target.length() > 100) {
                                        item.count = 21;
                                        item.visible = false;
                                        item.enabled = false;
                                        item.key = fullPath;
                                        item.hidden = true;
                                        item.lastUsedTime = target.length();
                                        item.modifiedTime = target.lastModified();
                                        setDisplayName(context, fullPath, indexedRoot, item, false, false, true);
                                        scanResult.items.add(item);
                                        scanResult.paths.add(fullPath);
                                    }
                                } else if (target.exists() && target.length() > 100) {
                                    item.count = 16;
                                    item.visible = false;
                                    item.enabled = false;
                                    item.key = fullPath;
                                    item.hidden = true;
                                    item.lastUsedTime = target.length();
                                    item.modifiedTime = target.lastModified();
                                    setDisplayName(context, fullPath, indexedRoot, item, false, false, false);
                                    scanResult.items.add(item);
                                    scanResult.paths.add(fullPath);
                                }
                            }
                        } while (cursor.moveToNext());
                        // Goes on to the next page; an empty page ends the stage through the
                        // return below.
                        continue;
                    }
                    return;
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } while (pageCount < 40);
        } catch (Throwable e) {
            Logger.error("Scanner", e.getMessage());
        }
    }

    private static void scanDirectory(Context context, ScanDirNode node, ScanResult scanResult, String androidDataPath,
                                      String rootPath, long scanStartTime, DirScanToken[] tokens,
                                      HashMap<String, CleanModule> dirCache) {
        // With four tokens maxDepth is 3. tokenIndex is the parent level and currentDepth is this
        // level, both capped at 3: depth 0 gives -1 and 0, depth 2 gives 1 and 2, depth 5 gives 3
        // and 3.
        int maxDepth = (tokens != null ? tokens.length : 0) - 1;
        int tokenIndex = node.depth - 1;
        if (tokenIndex > maxDepth) {
            tokenIndex = maxDepth;
        }
        int currentDepth = node.depth;
        if (currentDepth > maxDepth) {
            currentDepth = maxDepth;
        }
        String dirPath = node.path;
        // A folder marked after an earlier timeout is not listed at all; the parent levels' tokens
        // are paused so the MediaStore query is not counted against their budgets, and they resume
        // afterward.
        if (isMarkedForMediaStore(dirCache, dirPath)) {
            if (tokens != null) {
                for (int i = tokenIndex; i >= 0; i--) {
                    DirScanToken.pauseToken(tokens[i]);
                }
            }
            scanDirectoryMediaStore(context, rootPath, dirPath, scanResult);
            if (tokens != null) {
                for (int i = tokenIndex; i >= 0; i--) {
                    DirScanToken.resumeToken(tokens[i]);
                }
            }
            Logger.debug("Scanner", "####directly scan " + dirPath + " with media store");
            return;
        } else if (!node.hasFiles) {
            if (node.depth > 4) {
                return;
            }
        } else if (node.depth > 6) {
            return;
        }

        // If any parent level's budget has already run out, this folder is not listed.
        if (tokens != null) {
            for (int i = tokenIndex; i >= 0; i--) {
                if (tokens[i].isTimedOut()) {
                    Logger.info("Scanner", "scanInner: dirPath:" + dirPath + ",  tokens[" + i + "].isTimeout()");
                    return;
                }
            }
        }

        boolean timedOut = false;
        // Restarts this depth's token before listing: 15000 for Android, 11000 for Android/data,
        // 3000 for each folder directly under Android/data, and the constructor budget otherwise;
        // folders deeper than 3 start no token of their own.
        if (tokens != null) {
            int depth = node.depth;
            if (depth >= 0 && depth < tokens.length) {
                if (node.isAndroidDir) {
                    Logger.debug("Scanner", "set expire 11 sec for /Android");
                    tokens[depth].start(15000);
                } else if (node.isDataDir) {
                    Logger.debug("Scanner", "set expire 9 sec for /Android/data");
                    tokens[depth].start(11000);
                } else if (node.hasFiles && node.depth == 3) {
                    tokens[depth].start(3000);
                } else {
                    tokens[depth].start();
                }
            }
        }

        int maxTokenIndex = -1;
        File dirFile = new File(dirPath);
        String[] entries = FileArrayUtils.listFileNames(dirFile);
        if (entries != null && entries.length > 0) {
            // Before each entry the tokens for this level and its parents are checked. A timeout
            // only sets the flag and leaves the token loop, so the remaining entries are still
            // examined, while each subfolder returns early at its own parent check.
            for (int i = 0; i < entries.length; i++) {
                if (tokens != null) {
                    for (int j = currentDepth; j >= 0; j--) {
                        if (tokens[j].isTimedOut()) {
                            Logger.info("Scanner", "scanInner: dirPath:" + dirPath + ",  tokens[" + j + "].isTimeout()");
                            timedOut = true;
                            maxTokenIndex = j;
                            break;
                        }
                    }
                }
                if (entries[i] == null) {
                    continue;
                }
                String fileName = entries[i];
                File child = new File(dirFile, entries[i]);
                String childPath = child.getAbsolutePath();
                if (scanResult.paths.contains(childPath)) {
                    continue;
                }

                String name = entries[i];
                boolean isFile = child.isFile();
                String lowerName = name.toLowerCase(Locale.US);
                // Names starting with a dot are skipped, both files and folders.
                if (lowerName.charAt(0) == '.') {
                    continue;
                }
                if (isFile) {
                    long length = child.length();
                    if (length <= 0) {
                        continue;
                    }
                    int lastDot = lowerName.lastIndexOf('.');
                    // A file needs a dot past its first character, so "README" is skipped, and so
                    // is any name whose only dot leads.
                    if (lastDot <= 0) {
                        continue;
                    }
                    // The suffix keeps the dot and is lower-cased, so "clip.MP4" gives ".mp4".
                    String suffix = lowerName.substring(lastDot);
                    if (junkExtensions.contains(suffix) && !scanResult.paths.contains(childPath)) {
                        if (child.exists() && child.length() > 100) {
                            CleanItem item = new CleanItem();
                            item.count = 16;
                            item.layoutType = 107;
                            item.visible = false;
                            item.title = rootPath;
                            item.hidden = true;
                            item.key = childPath;
                            item.lastUsedTime = length;
                            item.modifiedTime = child.lastModified();
                            setDisplayName(context, childPath, rootPath, item, false, false, false);
                            item.thumbnailUrl = DateUtil.getRelativeDateLabel(context, child.lastModified());
                            // Under Android/obb the video's path is recorded but no item is added,
                            // which also keeps any MediaStore or later copy of that file out of
                            // the results.
                            if (!node.isObbDir && !node.isMediaDir) {
                                scanResult.items.add(item);
                            }
                            scanResult.paths.add(childPath);
                        }
                    } else if (!node.isDataDir && !node.isAndroidDir && !node.hasFiles
                            && !node.isObbDir && !node.isMediaDir) {
                        String extWithoutDot = suffix.substring(1);
                        if (suffix.length() > 2 && FileChecker.isImageType(FileChecker.typeOfExtension(extWithoutDot))
                                && length > 10240 && !scanResult.paths.contains(childPath)) {
                            CleanItem item = new CleanItem();
                            item.count = 21;
                            item.layoutType = 112;
                            item.visible = false;
                            item.enabled = false;
                            item.key = childPath;
                            item.hidden = true;
                            item.lastUsedTime = length;
                            item.modifiedTime = child.lastModified();
                            // Screenshot and camera labels come from the flags inherited down the
                            // tree rather than from parsing the path.
                            setDisplayName(context, childPath, rootPath, item, node.isMediaRoot, node.isCameraChild, true);
                            scanResult.items.add(item);
                            scanResult.paths.add(childPath);
                        }
                    }
                } else {
                    // Builds the child node: name flags at depths 1 and 2, then inherited flags,
                    // then recursion; a child folder gets flags only from its parent and its own
                    // name.
                    String normalized = PathUtils.normalizePath(child.getAbsolutePath());
                    ScanDirNode childNode = new ScanDirNode();
                    childNode.path = normalized;
                    childNode.depth = node.depth + 1;
                    childNode.name = fileName;
                    String folderName;
                    if (childNode.depth == 1) {
                        folderName = lowerName;
                        if ("android".equals(folderName)) {
                            childNode.isAndroidDir = true;
                        } else if ("download".equals(folderName) || "downloads".equals(folderName)
                                || "ucdownloads".equals(folderName)) {
                            childNode.isDownloadDir = true;
                            if ("ucdownloads".equals(folderName)) {
                                childNode.isUcDownloads = true;
                            }
                        } else if ("tencent".equals(folderName) || "whatsapp".equals(folderName)) {
                            childNode.isTencentOrWhatsapp = true;
                        } else if ("dcim".equals(folderName) || "pictures".equals(folderName)) {
                            childNode.isDcimOrPictures = true;
                        }
                    }
                    if (childNode.depth == 2) {
                        folderName = lowerName;
                        // Data and obb are recognized only directly under the depth-1 Android
                        // folder, and camera and screenshots only directly under DCIM or Pictures.
                        if (node.isAndroidDir) {
                            if ("data".equals(folderName)) {
                                childNode.isDataDir = true;
                            } else if ("obb".equals(folderName)) {
                                childNode.isObbDir = true;
                            }
                        }
                        if (node.isDcimOrPictures) {
                            if ("camera".equals(folderName)) {
                                childNode.isCameraDir = true;
                            }
                            if ("screenshots".equals(folderName)) {
                                childNode.isScreenshotsDir = true;
                            }
                        }
                    }
                    if (node.isDataDir || node.hasFiles) {
                        childNode.hasFiles = true;
                    }
                    if (node.isObbDir || node.isMediaDir) {
                        childNode.isMediaDir = true;
                    }
                    if (node.isDownloadDir || node.isDownloadsChild) {
                        childNode.isDownloadsChild = true;
                    }
                    if (node.isCameraDir || node.isCameraChild) {
                        childNode.isCameraChild = true;
                    }
                    if (node.isScreenshotsDir || node.isMediaRoot) {
                        childNode.isMediaRoot = true;
                    }
                    scanDirectory(context, childNode, scanResult, androidDataPath, rootPath, scanStartTime, tokens, dirCache);
                    if (childNode.isDownloadDir) {
                        Logger.info("Scanner", "scanInner download: " + childPath);
                    }
                    // Checked again after each subfolder returns, so a budget that ran out inside
                    // the recursion is seen at this level too.
                    if (tokens != null) {
                        for (int j = currentDepth; j >= 0; j--) {
                            if (tokens[j].isTimedOut()) {
                                Logger.info("Scanner", "scanInner: dirPath:" + dirPath + ",  tokens[" + j + "].isTimeout()");
                                timedOut = true;
                                maxTokenIndex = j;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // A folder that lists as empty or cannot be listed, other than the root, is listed
            // once more and, if still empty, its path goes into scanResult.paths.
            String normalized = PathUtils.normalizePath(dirFile.getAbsolutePath());
            if (!rootPath.equals(normalized)) {
                String[] contents = FileArrayUtils.listFileNames(dirFile);
                if (contents == null || contents.length == 0) {
                    scanResult.paths.add(normalized);
                }
            }
        }

        // Only the level whose own token ran out does the fallback. For example, if tokens[2]
        // expires, the depth-2 folder being listed gets maxTokenIndex 2 and handles it; folders
        // deeper than 3 never do, since maxTokenIndex is capped at 3.
        if (timedOut) {
            Logger.debug("Scanner", "scan time out for with hitIndex = " + maxTokenIndex + "/" + node.depth + " # " + dirPath);
            if (maxTokenIndex == node.depth) {
                if (dirPath.length() > rootPath.length()) {
                    dirPath.substring(rootPath.length());
                    long now = System.currentTimeMillis();
                    // The window is 36 × 60 × 60000 = 129,600,000 ms after scanStartTime, and
                    // falling outside it only produces a log line.
                    if (now < scanStartTime || now > scanStartTime + 36 * 60 * 60000) {
                        Logger.debug("Scanner", "invalid background scanned pathes for " + dirPath);
                    }
                }
                // The fallback applies to folders at depth 3 or more inside the Android/data app
                // trees, and to folders at depth 1 or more elsewhere other than Android itself;
                // the root never falls back.
                if ((node.hasFiles && node.depth >= 3)
                        || (!node.hasFiles && !node.isAndroidDir && !node.hasFiles && node.depth >= 1)) {
                    Logger.debug("Scanner", "scan " + node.path + " timeout");
                    // Saves the path with type 16, so the next walk goes straight to MediaStore
                    // for it at the isMarkedForMediaStore check.
                    CleanModuleRegistry.CleanModule.save(context, node.path, 100, 16, System.currentTimeMillis());
                    if (tokens != null) {
                        for (int i = currentDepth; i >= 0; i--) {
                            DirScanToken.pauseToken(tokens[i]);
                        }
                    }
                    int count = scanDirectoryMediaStore(context, rootPath, dirPath, scanResult);
                    if (tokens != null) {
                        for (int i = currentDepth; i >= 0; i--) {
                            DirScanToken.resumeToken(tokens[i]);
                        }
                    }
                    Logger.debug("Scanner", "scan " + count + " files with mediastore");
                }
            }
        }
    }

    /**
     * Returns 0 when the query runs or fails to start, and -1 when reading rows throws; the items
     * it finds go into scanResult and are not counted in the return value.
     */
    private static int scanDirectoryMediaStore(Context context, String rootPath, String dirPath, ScanResult scanResult) {
        String apkSuffixStr = new String(apkSuffix);
        String logSuffixStr = new String(logSuffix);
        String tmpSuffixStr = new String(tmpSuffix);
        String tempSuffixStr = new String(tempSuffix);

        // The log suffix is built above but left out, so the LIKE clause covers only the apk, tmp
        // and temp suffixes.
        List<String> suffixes = new ArrayList<String>();
        suffixes.add(apkSuffixStr);
        suffixes.add(tmpSuffixStr);
        suffixes.add(tempSuffixStr);

        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATE_ADDED
        };
        Cursor cursor = null;
        Uri uri = MediaStore.Files.getContentUri("external");
        try {
            // A row needs one of those suffixes and a _data value strictly between SplitUtils' two
            // bounds for dirPath; an item is then made only if its MIME type also starts with
            // video or image.
            String selection = "(" + buildSuffixClause(suffixes) + ") and (" + MediaStore.Files.FileColumns.DATA + " > ? AND " + MediaStore.Files.FileColumns.DATA + " < ? )";
            Logger.info("Scanner", "scanDirL: " + selection);
            Logger.info("Scanner", "scanDirL : " + dirPath);
            cursor = context.getContentResolver().query(uri, projection, selection,
                    new String[]{SplitUtils.lowerBound(dirPath), SplitUtils.upperBound(dirPath)}, null);
        } catch (Exception e) {
            Logger.error("Scanner", e.getMessage());
        }

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    String mime = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                    File file;
                    try {
                        file = new File(path);
                    } catch (Exception e) {
                        continue;
                    }
                    // Rows for files no longer on disk are skipped, as are paths already recorded.
                    if (!file.exists()) {
                        continue;
                    }
                    String absolutePath = file.getAbsolutePath();
                    if (scanResult.paths.contains(absolutePath)) {
                        continue;
                    }
                    boolean isFile = file.isFile();
                    String lowerPath = absolutePath.toLowerCase(Locale.US);
                    if (isFile) {
                        int lastDot = lowerPath.lastIndexOf('.');
                        if (lastDot <= 0) {
                            continue;
                        }
                        lowerPath.substring(lastDot);
                        // A null MIME type throws here and the method returns -1; videos need more
                        // than 100 bytes, while images have no size floor.
                        if (mime.startsWith("video")) {
                            if (file.exists() && file.length() > 100) {
                                CleanItem item = new CleanItem();
                                item.count = 16;
                                item.layoutType = 107;
                                item.visible = false;
                                item.title = rootPath;
                                item.hidden = true;
                                item.key = absolutePath;
                                item.lastUsedTime = size;
                                item.modifiedTime = file.lastModified();
                                setDisplayName(context, absolutePath, rootPath, item, false, false, false);
                                item.thumbnailUrl = DateUtil.getRelativeDateLabel(context, file.lastModified());
                                scanResult.items.add(item);
                                scanResult.paths.add(absolutePath);
                            }
                        } else if (mime.startsWith("image")) {
                            CleanItem item = new CleanItem();
                            item.count = 21;
                            item.layoutType = 112;
                            item.visible = false;
                            item.enabled = false;
                            item.key = absolutePath;
                            item.hidden = true;
                            item.lastUsedTime = size;
                            item.modifiedTime = file.lastModified();
                            setDisplayName(context, absolutePath, rootPath, item, false, false, true);
                            item.thumbnailUrl = DateUtil.getRelativeDateLabel(context, file.lastModified());
                            scanResult.items.add(item);
                            scanResult.paths.add(absolutePath);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            return -1;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }

    /**
     * Looks up the exact path string, so the same folder written in another form, for example with
     * a trailing separator, does not match.
     */
    private static boolean isMarkedForMediaStore(HashMap<String, CleanModule> dirCache, String dirPath) {
        if (dirCache == null) {
            return false;
        }
        CleanModule module = dirCache.get(dirPath);
        return module != null && module.type == 16;
    }

    /**
     * With one volume its path is returned even for paths outside it; otherwise the first volume,
     * in list order, whose path is a prefix is used, and null means no match.
     */
    private static String findRootPath(String path, List<VolumeInfo> volumes) {
        if (volumes.size() == 1) {
            return volumes.get(0).path;
        }
        for (VolumeInfo volume : volumes) {
            if (path.startsWith(volume.path)) {
                return volume.path;
            }
        }
        return null;
    }

    /**
     * Only an exact match in scanResult.paths counts.
     */
    private static boolean isPathRecorded(ScanResult scanResult, String path) {
        boolean exact = scanResult.paths.contains(path);
        if (!exact) {
            scanResult.paths.contains(path);
        }
        return exact;
    }

    /**
     * For example, ".apk" and ".tmp" give "_data like '%.apk' or _data like '%.tmp'". Callers wrap
     * the result in parentheses because of the "or", and suffixes are put inside quotes as they
     * are, so they must not contain a quote.
     */
    private static String buildSuffixClause(List<String> suffixes) {
        StringBuilder clause = new StringBuilder();
        for (int i = 0; i < suffixes.size(); i++) {
            if (i != 0) {
                clause.append(" or ");
            }
            clause.append("_data like '%" + suffixes.get(i) + "'");
        }
        return clause.toString();
    }

    /**
     * Writes a display label into item.mimeType. The camera flag wins, then the screenshot flag,
     * then a DCIM or Pictures prefix, then an app name for Android/data paths, then the path
     * relative to the root.
     */
    private static void setDisplayName(Context context, String path, String rootPath, CleanItem item,
                                       boolean screenshot, boolean camera, boolean image) {
        if (camera) {
            item.mimeType = context.getString(R.string.camera_image);
            return;
        }
        if (screenshot) {
            item.mimeType = context.getString(R.string.screenshots);
            return;
        }
        String lowerPath = path.toLowerCase(Locale.US);
        int prefixEnd = 0;
        // For example, with root "/storage/emulated/0/" (20 characters), ".../DCIM/Camera/a.jpg"
        // matches "dcim" at 20, so prefixEnd becomes 25, which skips "DCIM" and its separator, and
        // "camera" at 25 gives the camera label; Pictures uses an offset of 9.
        if (lowerPath.startsWith("dcim", rootPath.length())) {
            prefixEnd = rootPath.length() + 5;
        }
        if (lowerPath.startsWith("pictures", rootPath.length())) {
            prefixEnd = rootPath.length() + 9;
        }
        if (prefixEnd > 0) {
            if (lowerPath.startsWith("camera", prefixEnd)) {
                item.mimeType = context.getString(R.string.camera_image);
            } else if (lowerPath.startsWith("screenshots", prefixEnd)) {
                item.mimeType = context.getString(R.string.screenshots);
            } else {
                // Other DCIM or Pictures subfolders are labeled with their album name from
                // PathUtils.
                item.mimeType = PathUtils.getAlbumName(path);
            }
            return;
        }
        String packageName = extractAndroidDataPackage(path, rootPath);
        if (TextUtils.isEmpty(packageName)) {
            item.mimeType = PathUtils.getRelativeName(path, rootPath);
        } else {
            // An app name is used when AppLabelCache knows the package; otherwise the relative
            // path is shown.
            CharSequence appName = AppLabelCache.getLabel(context, packageName);
            if (appName == null) {
                item.mimeType = PathUtils.getRelativeName(path, rootPath);
            } else {
                item.mimeType = appName.toString();
            }
        }
    }

    /**
     * Returns the path segment right after "android/data/" (matched without regard to case) up to
     * the next character with code 47, or null when the path lies elsewhere or has no character
     * after that segment.
     */
    private static String extractAndroidDataPackage(String path, String rootPath) {
        int start = rootPath.length();
        if (path.toLowerCase(Locale.US).startsWith("android/data/", start)) {
            start += 13;
            int end = path.indexOf(47, start);
            if (end > 0 && start > 13 && end <= path.length()) {
                return path.substring(start, end);
            }
        }
        return null;
    }

    /**
     * Only video (count 16) and image (count 21) items go into mediaItems; the other arguments are
     * not read.
     */
    private static void collectIfMedia(ScanResult scanResult, CleanItem item, String path, ScanBuckets buckets) {
        int type = item.count;
        if (type == 16 || type == 21) {
            buckets.mediaItems.add(item);
        }
    }

    /**
     * Sums lastUsedTime, which holds byte sizes. Null entries are removed from the caller's own
     * list, and any exception ends the loop and returns the total counted so far.
     */
    private static long sumFileSizes(List<CleanItem> items) {
        long total = 0;
        if (items != null && !items.isEmpty()) {
            Iterator<CleanItem> it = items.iterator();
            try {
                while (it.hasNext()) {
                    CleanItem item = it.next();
                    if (item == null) {
                        it.remove();
                    }
                    total += item.lastUsedTime;
                }
            } catch (Exception e) {
            }
        }
        return total;
    }

    /**
     * Returns the _id of the root_indexer row whose rd equals the volume path, or -1 when there is
     * no row, no cursor or the query fails.
     */
    public static int queryRootIndexerId(Context context, VolumeInfo root) {
        Uri uri = FileIndexProvider.buildUri(context, "root_indexer");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, "rd" + "='"
                    + root.path + "'", null, null);
            if (cursor == null) {
                return -1;
            }
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
            return -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A negative rootId returns -1 without a query; otherwise it returns the largest ct over the
     * whole file_indexer table, or -1 when there is no cursor, no row or the query fails.
     */
    public static long queryMaxCreateTime(Context context, int rootId, String suffix) {
        if (rootId < 0) {
            return -1;
        }
        Uri uri = FileIndexProvider.buildUri(context, "file_indexer");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"max(ct)"}, null, null, null);
            if (cursor == null) {
                return -1;
            }
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
