/*
 * Runs the junk scan for the cleaner. A single RubbishScanner starts up to three background
 * threads: one for the app and system cache, one for storage files, and one for memory with
 * thumbnails and residuals. A thread starts only for scan types that have no fresh cached
 * ScanRecord, and the fresh cached records are replayed instead. Every finished record goes
 * through dispatchScanFinished, which calls onTypeStarted at once and posts message 201 to a
 * Handler on ThreadHelper's looper. There the record is cached, and each ScanListener's
 * onTypeFinished turns it into RubbishItems collected per display category, reporting
 * onCategoryFinished when a category's scan types are all in and checking its SCAN_TYPES list for
 * onAllFinished. When a saved list of uncleaned groups is still within its time-to-live, startScan
 * rebuilds categories from that list instead of scanning, unless the system cache must be
 * rescanned.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.app.usage.StorageStats;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseIntArray;

import clean.Logger;
import clean.ResidualScanner;
import clean.StorageVolumes.VolumeInfo;
import clean.ThreadHelper;

import com.pribetix.albumexpert.bean.CleanItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// 垃圾清理的扫描数据处理类
public class RubbishScanner {

    private static final String TAG = "MixedScanner";

    /**
     * Latest ScanRecord per scan type, keyed by the type number. Every read and write locks on the
     * array itself, and getCachedResult treats a record older than its getMaxAge() as missing.
     */
    private static final SparseArray<ScanRecord> cachedResults = new SparseArray<ScanRecord>();
    /**
     * Elapsed-realtime value taken at the start of each startScan call; getScanDelay measures from
     * it.
     */
    public static long scanStartTime = 0; // 开始扫描的时间
    /**
     * Static, so every caller sees the same list; it is set, read and cleared only through the
     * three accessors below.
     */
    private static List<ListGroupItemForRubbish> rubbishItems = null; // 扫描的垃圾类型列表
    private static CleanCategory lastCategory = null;

    private static RubbishScanner instance = null;
    /**
     * Compared against the configured cache TTL in getUncleanedItems, and reset to 0 when the list
     * is cleared.
     */
    private static long uncleanedTime = 0L; // 保存未清理垃圾的扫描时间
    private static List<ListGroupItemForRubbish> uncleanedItems = null; // 保存未清理的垃圾列表
    private static CleanCategory lastUncleanedCategory = null;
    /**
     * The context given to the first getInstance call; the scan threads use it for package queries
     * and category defaults.
     */
    private Context appContext = null;
    /**
     * Bound to ThreadHelper's looper, so result caching and all 201/203/204/205 listener callbacks
     * run on that looper's thread.
     */
    private Handler handler = null;

    /**
     * Read by isFiltered, where an empty set makes it return false at once; emptied by
     * clearFilters.
     */
    private final Set<String> filterKeys = new HashSet<String>(); // 过滤关键字
    /**
     * May stay null; clearFilters checks for that before clearing it.
     */
    public Set<String> excludedKeys = null;
    public long scanDuration = 0; // 上次的扫描时间

    /**
     * Every access locks on this set, including iteration in the handler; dispatchScanFinished
     * copies it before calling onTypeStarted.
     */
    private final Set<ScanListener> listeners = new HashSet<ScanListener>(); // 扫描监听列表
    Thread cacheScanThread = null; // 缓存扫描线程
    /**
     * Set before the scan-cache thread starts and cleared at the end of its run, so a startScan
     * call made in between does not start a second cache scan. The other three flags work the same
     * way for their threads.
     */
    private boolean cacheScanning = false; // 缓存扫描标记
    Thread sdScanThread = null; // sd 扫描线程
    private boolean sdScanning = false; // sd 扫描标记
    Thread memoryScanThread = null; // 内存扫描线程
    private boolean memoryScanning = false; // 内存扫描标记
    Thread uncleanedScanThread = null; // 未清理垃圾扫描线程
    private boolean uncleanedScanning = false; // 未清理扫描标记
    /**
     * Set to the caller's needRescanSysCache when a system-cache scan starts. While it is true,
     * startScan skips the check of saved uncleaned items for existing system cache and replays
     * them.
     */
    private boolean rescanSysCache = false; // 重新扫描系统缓存
    /**
     * Waiter passed to ResidualScanner.scan. Each memory-thread run wakes the previous one and
     * creates a new one, and waitForAppCache synchronizes on it.
     */
    private GuardedWaiter appCacheLatch = null;
    /**
     * Waiter passed to SdcardScanner.scanSdcard; it is replaced at the start of each scan-sd run,
     * after the previous one is woken.
     */
    private GuardedWaiter sdCardLatch = null;

    /**
     * Private so that instances come only from getInstance; the handler created here lives as long
     * as the instance.
     */
    private RubbishScanner(Context context) {
        appContext = context;
        handler = new Handler(ThreadHelper.getLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // 203 carries a CleanCategory built from saved uncleaned items; listeners get
                    // it as a finished category without going through onTypeFinished.
                    case 203:
                        synchronized (RubbishScanner.this.listeners) {
                            CleanCategory li = (CleanCategory) msg.obj;
                            for (ScanListener l : listeners)
                                l.onCategoryFinished(li);
                        }
                        break;

                    // 204 is posted once, after the last 203 of a replay of saved items.
                    case 204:
                        synchronized (RubbishScanner.this.listeners) {
                            for (ScanListener l : listeners)
                                l.onAllFinished();
                        }
                        break;

                    // 201 is posted by dispatchScanFinished. The record is cached here first, so
                    // getCachedResult sees a dispatched result only after this message has run.
                    // Each listener then folds the record in through onTypeFinished.
                    case 201: {
                        int type = msg.arg1;
                        ScanRecord res = (ScanRecord) msg.obj;
                        cacheResult(type, res);
                        synchronized (RubbishScanner.this.listeners) {
                            for (ScanListener l : listeners)
                                l.onTypeFinished(type, res);
                        }
                        break;
                    }

                    // 205 carries the duplicate-size record (type 114). It is cached the same way
                    // but only triggers onTypeRefreshed, so it never counts toward a listener's
                    // finished types.
                    case 205:
                        synchronized (RubbishScanner.this.listeners) {
                            int type = msg.arg1;
                            ScanRecord res = (ScanRecord) msg.obj;
                            cacheResult(type, res);
                            for (ScanListener l : listeners)
                                l.onTypeRefreshed(type);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Returns a smaller value the longer the current scan has run: 500 for the first 20 seconds,
     * 20 between 20 and 30 seconds, then 1. For example, 25,000 ms after startScan the duration is
     * over 20,000 but not over 30,000, so the result is 20.
     */
    public static int getScanDelay() {
        long duration = SystemClock.elapsedRealtime() - scanStartTime;
        if (duration > 30 * 1000) {
            return 1;
        } else if (duration > 20 * 1000) {
            return 20;
        }
        return 500;
    }

    /**
     * Stores into the static field, so the list is shared with every other caller rather than held
     * per instance.
     */
    public void setRubbishItems(List<ListGroupItemForRubbish> scanRubbishItems) {
        rubbishItems = scanRubbishItems;
    }

    public List<ListGroupItemForRubbish> getRubbishItems() {
        return rubbishItems;
    }

    public void clearRubbishItems() {
        rubbishItems = null;
    }

    /**
     * Creates the single instance under the class lock. Later calls return it unchanged and ignore
     * their context argument, so the first caller's context is the one kept.
     */
    public static RubbishScanner getInstance(Context context) {
        synchronized (RubbishScanner.class) {
            if (instance == null) {
                instance = new RubbishScanner(context);
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier record of the same type; it is called only from the handler, when
     * messages 201 and 205 run.
     */
    private static void cacheResult(int type, ScanRecord r) {
        synchronized (cachedResults) {
            cachedResults.put(type, r);
        }
    }

    /**
     * Returns null when no record exists or when the record has outlived getMaxAge(), measured in
     * elapsed-realtime milliseconds from the record's timestamp.
     */
    private static ScanRecord getCachedResult(int type) {
        synchronized (cachedResults) {
            ScanRecord ret = cachedResults.get(type);
            if (ret == null)
                return null;

            long now = SystemClock.elapsedRealtime();
            // With the default age of 50 minutes (3,000,000 ms), a record stamped at 1,000,000 is
            // still returned at 4,000,000 but not at 4,000,001. Memory records and system-cache
            // records with no size have age 0, so they are returned only in the millisecond they
            // were stamped.
            if (now - ret.timestamp > ret.getMaxAge())
                return null;
            return ret;
        }
    }

    /**
     * Forces every type to be scanned again on the next startScan.
     */
    public static void clearCache() {
        synchronized (cachedResults) {
            cachedResults.clear();
        }
    }

    /**
     * The listeners are held in a Set, so adding the same listener twice keeps one entry and it is
     * notified once.
     */
    public void addListener(ScanListener l) {
        synchronized (RubbishScanner.this.listeners) {
            listeners.add(l);
        }
    }

    public void removeListener(ScanListener l) {
        synchronized (RubbishScanner.this.listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Replays a cached record; a null record means the type must come from a scan thread instead.
     */
    private void notifyResultIfPresent(int type, ScanRecord r) {
        if (r == null)
            return;

        dispatchScanFinished(type, r);
    }

    /**
     * Calls onTypeStarted synchronously on the calling thread, which may be the caller of
     * startScan or a scan thread. It then posts the record as message 201, so caching and
     * onTypeFinished happen on the handler's looper.
     */
    private void dispatchScanFinished(int type, ScanRecord r) {
        List<ScanListener> current;
        synchronized (RubbishScanner.this.listeners) {
            // Copying under the lock lets onTypeStarted run without holding it, so a listener may
            // add or remove listeners from inside that callback.
            current = new ArrayList<ScanListener>(listeners);
        }
        for (ScanListener l : current) {
            l.onTypeStarted(type);
        }

        // Without a handler only onTypeStarted is delivered; the record is neither cached nor
        // reported as finished.
        if (handler == null) {
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = 201;
        msg.arg1 = type;
        msg.obj = r;
        msg.sendToTarget();
    }

    /**
     * Called from the scan threads through stubCallback, so onProgress runs on whichever scan
     * thread found the item, not on the handler's looper.
     */
    private void notifyProgress(String packageName, int category, long size) {
        synchronized (RubbishScanner.this.listeners) {
            for (ScanListener l : listeners)
                l.forwardProgress(packageName, category, size);
        }
    }

    /**
     * Starts a scan and returns at once; results arrive through the listeners. It either replays
     * saved uncleaned items, or it handles three groups of scan types. For each group it starts a
     * thread when any deciding type lacks a fresh cached record, and it replays whatever records
     * are cached. A group whose thread is still running is not started again.
     */
    public void startScan(List<String> installedPackages, List<VolumeInfo> requests, final boolean needRescanSysCache) {
        Logger.i(TAG, "==============startScan: ");
        // Resets the clock that getScanDelay reads.
        scanStartTime = SystemClock.elapsedRealtime();
        final List<String> packageNames = installedPackages;
        final Context appCtx = appContext;
        // Forwards every item that any scanner finds to the listeners as progress, through
        // notifyProgress.
        final ScanCallback stubCallback = new ScanCallback() {

            @Override
            public void onScanItem(String packageName, long size, int category, String buttonTitle, int isException) {
                notifyProgress(packageName, category, size);
            }

        };
        boolean hasUncleaned = false;
        boolean needRescanSysCacheReal = false;
        // Non-null only when saved items exist and their TTL has not expired; an expired list is
        // cleared by this read.
        List<ListGroupItemForRubbish> uncleaned = getUncleanedItems();
        if (null != uncleaned) {
            hasUncleaned = true;
            // When no forced rescan is pending, the caller's request is honoured only if the saved
            // system-cache group (1001) has no child of category 109 with a positive size. For
            // example, a saved child with category 109 and size 4096 turns a requested rescan into
            // a replay.
            if (!rescanSysCache) { // 如果没有重新扫描系统缓存
                ListGroupItemForRubbish item = findRubbishItem(1001, uncleaned); // 找到系统缓存组
                needRescanSysCacheReal = needRescanSysCache;
                if (item != null && item.children != null && !item.children.isEmpty()) {
                    for (RubbishItem child : item.children) { // 当前的子项
                        if (child.category == 109 && child.size > 0) { // 如果有系统缓存
                            needRescanSysCacheReal = false; // 之前已有系统缓存，无需重新扫描
                        }
                    }
                }
            }
        } else {
            // Without saved items there is nothing to replay, so the caller's flag is used as
            // given.
            needRescanSysCacheReal = needRescanSysCache;
        }

        // The replay branch below runs only when saved items exist and no system-cache rescan is
        // needed. Otherwise the full scan path runs, and the saved list is consulted again in
        // ScanListener when categories complete.
        Logger.d(TAG, "needRescanSysCache = " + needRescanSysCacheReal);

        // 有未清理的项目时直接使用这些项目，不重新扫描
        if (hasUncleaned && !needRescanSysCacheReal) { // 如果有未清理的项目并且不需要重新扫描系统缓存
            if (!uncleanedScanning) { // 如果没有正在扫描未清理的项目
                uncleanedScanning = true; // 标记正在扫描未清理的项目
                uncleanedScanThread = new Thread("uncleaned-scan") { // 创建扫描未清理项目的线程
                    @Override
                    public void run() {
                        // Iterates the default category list, so categories are posted in that
                        // order, including those missing from the saved list.
                        List<ListGroupItemForRubbish> categories = ListGroupItemForRubbish.createDefaults(appContext);
                        List<Integer> categoryOrder = new ArrayList<Integer>(); // 初始化清理分类顺序列表
                        for (ListGroupItemForRubbish c : categories) { // 遍历清理分类
                            categoryOrder.add(c.categoryId); // 将清理分类的ID添加到顺序列表中
                            // The captured list is non-null, so findRubbishItem yields either the
                            // saved group or an empty placeholder with size 0, and buildCategory
                            // returns a category for it.
                            CleanCategory li = buildCategory(appContext, c.categoryId, uncleaned); // 构建清理分类
                            if (handler != null) { // 如果存在处理程序
                                handler.obtainMessage(203, li).sendToTarget(); // 将清理分类信息发送到处理程序
                            }
                        }
                        if (handler != null) { // 如果存在处理程序
                            handler.obtainMessage(204).sendToTarget(); // 发送清理完成消息
                        }
                        uncleanedScanning = false; // 标记未清理的项目扫描已完成
                        uncleanedScanThread = null; // 将线程对象置为空
                    }
                };
                uncleanedScanThread.start(); // 启动扫描线程
            }
            // Returning here means no scan thread starts and no cached record is replayed.
            return;
        }

        // First group: system cache (109), app cache (102), and the three types 116, 117 and 120
        // that the cache-directory scan reports through onItemsReady.
        ScanRecord sysCacheRes = getCachedResult(109); // 系统缓存
        ScanRecord cacheRes = getCachedResult(102);
        ScanRecord appAdRes = getCachedResult(116);
        ScanRecord adSdRes = getCachedResult(117);
        ScanRecord downloadRes = getCachedResult(120);
        // Only 109 and 102 decide whether the cache thread runs; 116, 117 or 120 missing on their
        // own do not start it.
        if (sysCacheRes == null || cacheRes == null) {
            if (!cacheScanning) {
                cacheScanning = true;
                Logger.i(TAG, "startScan: scan-cache");
                cacheScanThread = new Thread("scan-cache") {
                    @Override
                    public void run() {

                        Logger.i(TAG, "startScan: scan-cache run()");

                        // Runs before the cache-directory scan; clearResults follows in both
                        // branches below.
                        CompoundedQueryManager composite = CompoundedQueryManager.getInstance(appCtx);
                        composite.compoundQuery(packageNames);
                        PackageManager pm = appCtx.getPackageManager();
                        // Start of the shared 60-second budget for waiting on per-package size
                        // callbacks.
                        final long startTime = SystemClock.elapsedRealtime();
                        // Holds one waiter per requested package; the callbacks look up their
                        // package here to wake the scan thread.
                        final Map<String, GuardedWaiter> waitingPackageCache = new HashMap<String, GuardedWaiter>();
                        final ScanRecord scanResult = new ScanRecord(109);
                        boolean refreshSystemCache = false;
                        // From Android 8.0 the refresh flag passed to getPackageSize depends on
                        // usage access being granted; on older releases it is always true.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // 当 Android 版本 >= 8.0 时执行此代码
                            refreshSystemCache = UsageAccessHelper.hasUsageAccess(appContext);
                        } else {
                            // 当 Android 版本 < 8.0 时执行此代码
                            refreshSystemCache = true;
                        }
                        // Only a missing system-cache record triggers per-package size queries;
                        // otherwise the cached record is dispatched again from this thread.
                        if (sysCacheRes == null) {
                            scanResult.rootItem = new CleanItem();
                            // Remembers a forced rescan, so a later startScan with saved items
                            // replays them instead of rescanning.
                            rescanSysCache = needRescanSysCache;
                            // The root has count 3 and gets one child per package that reports a
                            // cache size; ScanListener later turns the whole tree into a single
                            // RubbishItem.
                            scanResult.rootItem.count = 3;
                            scanResult.rootItem.children = new ArrayList<CleanItem>();
                            // Stamped when the scan begins, so the record's age counts from before
                            // any package callback arrives.
                            scanResult.timestamp = SystemClock.elapsedRealtime();
                            Logger.i(TAG, "startScan run: sysCacheRes == null ");
                            // Callback for the PackageStats path. When readStats returns null, no
                            // item is added and no waiter is woken, so the scan thread waits on
                            // that package until the 60-second budget is used up.
                            PackageStatsObserver.Stub observer = new PackageStatsObserver.Stub() {

                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    PackageStatsReader.CacheInfo cacheInfo = PackageStatsReader.readStats(pStats);
                                    GuardedWaiter waiter = null;
                                    if (cacheInfo != null) {
                                        CleanItem app = new CleanItem();
                                        app.packageName = cacheInfo.packageName;
                                        waiter = waitingPackageCache.get(app.packageName);
                                        // The cache size is stored in lastUsedTime, the field that
                                        // sumCacheSize and recordSize read as an item's size.
                                        app.lastUsedTime = cacheInfo.cacheSize;
                                        app.count = 1;
                                        scanResult.recordSize += app.lastUsedTime;
                                        synchronized (scanResult.rootItem.children) {
                                            scanResult.rootItem.children.add(app);
                                        }
                                        if (stubCallback != null) {
                                            stubCallback.onScanItem(app.packageName, app.lastUsedTime,
                                                    1, app.packageName, app.score);
                                        }
                                    }
                                    // Waking the package's waiter lets the wait loop move on to
                                    // the next package before the 60-second budget is used up.
                                    if (waiter != null) {
                                        synchronized (waiter) {
                                            waiter.wakeUp();
                                        }
                                    }
                                }
                            };

                            // Callback for the StorageStats path. It records the same item shape
                            // as the observer above, taking getCacheBytes, and also logs the time
                            // elapsed since startTime.
                            PackageManagerUtils.SizeCallback sizeObserver = new PackageManagerUtils.SizeCallback() {
                                @Override
                                public void onSizeReady(String packageName, StorageStats storageStats) {
                                    CleanItem app = new CleanItem();
                                    app.packageName = packageName;
                                    GuardedWaiter waiter = waitingPackageCache.get(packageName);
                                    app.lastUsedTime = storageStats.getCacheBytes();
                                    app.count = 1;
                                    scanResult.recordSize += app.lastUsedTime;
                                    synchronized (scanResult.rootItem.children) {
                                        scanResult.rootItem.children.add(app);
                                    }
                                    if (stubCallback != null) {
                                        stubCallback.onScanItem(app.packageName, app.lastUsedTime,
                                                1, app.packageName, app.score);
                                    }
                                    if (waiter != null) {
                                        synchronized (waiter) {
                                            waiter.wakeUp();
                                        }
                                    }

                                    Logger.i(TAG, "onGetSizeOnAndroidO: ");
                                    Logger.d("SCAN",
                                            "scan " + packageName + " cost " + (SystemClock.elapsedRealtime() - startTime)
                                                    + " , " + waiter);
                                }
                            };
                            // A null package list sends no requests, so the map stays empty and
                            // the wait loop below does nothing.
                            if (packageNames != null) {
                                for (String packageName : packageNames) {
                                    GuardedWaiter waiter = new GuardedWaiter();
                                    // The waiter is registered before the request, so a callback
                                    // arriving during getPackageSize can already find it and wake
                                    // it.
                                    waitingPackageCache.put(packageName, waiter);
                                    // enabled keeps getPackageSize's boolean result; the wait loop
                                    // skips waiters whose enabled is false.
                                    waiter.enabled = PackageManagerUtils.getPackageSize(pm, packageName, 0, appContext,
                                            observer, refreshSystemCache, sizeObserver);
                                }
                            }
                        } else {
                            // 如果没有新的结果了，将现在的结果告诉它
                            dispatchScanFinished(109, sysCacheRes);
                        }

                        // Scans cache directories only when no fresh app-cache record exists.
                        if (cacheRes == null) {
                            Logger.i(TAG, "startScan run: CacheDirScanner.getAllCacheItems");
                            final ScanRecord cacheItems = new ScanRecord(102);
                            // The primary items returned by scanAllRoots become the 102 record;
                            // other item lists arrive separately through onItemsReady.
                            cacheItems.items = CacheDirScanner.scanAllRoots(appCtx, packageNames, requests,
                                    new ScanItemsCallback() {

                                        @Override
                                        public void onScanItem(String packageName, long size, int category, String buttonTitle,
                                                int isException) {
                                            if (stubCallback != null)
                                                stubCallback.onScanItem(packageName, size, category, buttonTitle, isException);
                                        }

                                        @Override
                                        public void onItemsReady(int type, List<CleanItem> items) {
                                            // Mapping of sub-results: 25 becomes record type 116,
                                            // 24 becomes 117, and 26 becomes 120; any other type
                                            // number is dropped. Each one is dispatched as soon as
                                            // it is delivered.
                                            if (type == 25) {
                                                ScanRecord r = new ScanRecord(116);
                                                r.items = items;
                                                r.timestamp = SystemClock.elapsedRealtime();
                                                r.recordSize += sumCacheSize(r.items);
                                                dispatchScanFinished(116, r);
                                            } else if (type == 24) {
                                                ScanRecord r = new ScanRecord(117);
                                                r.items = items;
                                                r.timestamp = SystemClock.elapsedRealtime();
                                                r.recordSize += sumCacheSize(r.items);
                                                dispatchScanFinished(117, r);
                                            } else if (type == 26) {
                                                ScanRecord r = new ScanRecord(120);
                                                r.items = items;
                                                r.timestamp = SystemClock.elapsedRealtime();
                                                r.recordSize += sumCacheSize(r.items);
                                                dispatchScanFinished(120, r);
                                            }
                                        }
                                    }).primaryItems;
                            cacheItems.timestamp = SystemClock.elapsedRealtime();
                            cacheItems.recordSize += sumCacheSize(cacheItems.items);

                            dispatchScanFinished(102, cacheItems);

                            Logger.i(TAG, "startScan  run: onLoadFinish(CacheItem.SCANTYPE_CACHE");

                            CompoundedQueryManager.getInstance(appCtx).clearResults();
                        } else {
                            // With a fresh app-cache record, the cached 102 and whichever of 116,
                            // 117 and 120 are still fresh are dispatched again from this thread.
                            CompoundedQueryManager.getInstance(appCtx).clearResults();
                            // 如果没有新的结果了，将现在的结果告诉它
                            dispatchScanFinished(102, cacheRes);

                            notifyResultIfPresent(116, appAdRes);
                            notifyResultIfPresent(117, adSdRes);
                            notifyResultIfPresent(120, downloadRes);
                        }

                        // 等待各应用的缓存大小回调，总共最多 60 秒
                        for (GuardedWaiter waiter : waitingPackageCache.values()) {
                            // All waits share one 60-second budget measured from startTime. For
                            // example, if 45,000 ms have passed when a waiter is reached, it waits
                            // at most 15,000 ms; once 60,000 ms have passed, the remaining waiters
                            // are skipped, as are waiters whose request was not enabled.
                            long duration = SystemClock.elapsedRealtime() - startTime;
                            long remain = 60000L - duration;
                            synchronized (waiter) {
                                if (remain > 0 && waiter.enabled)
                                    waiter.waitFor((int) remain);
                            }
                        }
                        waitingPackageCache.clear();

                        // Dispatched after the wait, so the listeners see the packages whose sizes
                        // arrived within the budget. Callbacks that arrive later still add to this
                        // same record object.
                        if (sysCacheRes == null) {
                            dispatchScanFinished(109, scanResult);
                        }
                        // Cleared before waitForAppCache, so that call sees this scan as finished.
                        cacheScanning = false;
                        cacheScanThread = null;
                        // Returns at once unless the scan-sd thread has also finished.
                        waitForAppCache();
                    }
                };
                cacheScanThread.setPriority(Thread.MAX_PRIORITY);
                cacheScanThread.start();
            }
        } else {
            // Both records are fresh: no cache thread runs, and the pending query results are
            // cleared.
            CompoundedQueryManager.getInstance(appCtx).clearResults();
        }
        // 如果缓存结果不为空，将现存的监听结果值回调
        notifyResultIfPresent(109, sysCacheRes);
        // Cached records of this group are replayed from the calling thread even when the cache
        // thread was started for the other type, so a type can be dispatched twice; a listener's
        // onTypeFinished ignores a type it has already recorded.
        notifyResultIfPresent(102, cacheRes);
        notifyResultIfPresent(116, appAdRes);
        notifyResultIfPresent(117, adSdRes);
        notifyResultIfPresent(120, downloadRes);

        // Second and third groups: the storage-file types, then memory, thumbnails, residuals and
        // ads. 114 is looked up only to replay it; its absence never starts a scan.
        ScanRecord adRes = getCachedResult(107);
        ScanRecord residualRes = getCachedResult(108);
        ScanRecord sdCacheRes = getCachedResult(103);
        ScanRecord junkRes = getCachedResult(101);
        ScanRecord albumRes = getCachedResult(104);
        ScanRecord apkRes = getCachedResult(110);
        ScanRecord logRes = getCachedResult(105);
        ScanRecord thumbRes = getCachedResult(111);
        ScanRecord emptyFolderRes = getCachedResult(112);
        ScanRecord emptyDirRes = getCachedResult(113); // 空目录
        ScanRecord dupSizesRes = getCachedResult(114);
        ScanRecord obsoleteRes = getCachedResult(115); // 残留文件
        ScanRecord bigRes = getCachedResult(118);
        ScanRecord dupRes = getCachedResult(119);
        ScanRecord memoryRes = getCachedResult(106);
        // If any storage type is missing, the whole storage scan runs again and dispatches its
        // record types together, not just the missing ones.
        if (sdCacheRes == null || junkRes == null || apkRes == null || logRes == null || thumbRes == null
                || emptyFolderRes == null || emptyDirRes == null || obsoleteRes == null || bigRes == null
                || dupRes == null) {
            if (!sdScanning) {
                sdScanning = true;
                sdScanThread = new Thread("scan-sd") {
                    @Override
                    public void run() {
                        // A waiter left from an earlier run is woken before it is replaced by the
                        // new one passed to scanSdcard.
                        if (sdCardLatch != null) {
                            synchronized (sdCardLatch) {
                                sdCardLatch.wakeUp();
                            }
                        }
                        sdCardLatch = new GuardedWaiter();
                        // Every record from this run carries this start time, so their ages count
                        // from the beginning of the storage scan.
                        final long scanTime = SystemClock.elapsedRealtime();

                        RubbishItemBuckets rubbishItemBuckets = SdcardScanner.scanSdcard(appCtx, requests, packageNames,
                                sdCardLatch, new ScanItemsCallback() {
                                    @Override
                                    public void onItemsReady(int type, List<CleanItem> items) {
                                        // Type 18 reports the empty directories early, as record
                                        // 113.
                                        if (type == 18) {
                                            ScanRecord r = new ScanRecord(113);
                                            r.items = items;
                                            r.recordSize = sumCacheSize(r.items);
                                            r.timestamp = scanTime;
                                            dispatchScanFinished(113, r);
                                        }
                                    }

                                    @Override
                                    public void onScanItem(String packageName, long size, int category, String buttonTitle,
                                                           int isException) {
                                        if (stubCallback != null)
                                            stubCallback.onScanItem(packageName, size, category, buttonTitle, isException);
                                    }
                                });

                        ScanRecord sdCache = new ScanRecord(103);
                        sdCache.items = rubbishItemBuckets.cacheItems;
                        sdCache.recordSize = sumCacheSize(sdCache.items);
                        sdCache.timestamp = scanTime;

                        ScanRecord junk = new ScanRecord(101);
                        junk.items = rubbishItemBuckets.junkItems;
                        junk.recordSize = sumCacheSize(junk.items);
                        junk.timestamp = scanTime;

                        ScanRecord apkCache = new ScanRecord(110);
                        apkCache.items = rubbishItemBuckets.apkItems;
                        apkCache.recordSize = sumCacheSize(apkCache.items);
                        apkCache.timestamp = scanTime;

                        ScanRecord logCache = new ScanRecord(105);
                        logCache.items = rubbishItemBuckets.logItems;
                        logCache.recordSize = sumCacheSize(logCache.items);
                        logCache.timestamp = scanTime;

                        ScanRecord thumb = new ScanRecord(111);
                        thumb.items = rubbishItemBuckets.thumbnailItems;
                        thumb.recordSize = sumCacheSize(thumb.items);
                        thumb.timestamp = scanTime;

                        ScanRecord emptyFolder = new ScanRecord(112);
                        emptyFolder.items = rubbishItemBuckets.tempItems;
                        emptyFolder.recordSize = sumCacheSize(emptyFolder.items);
                        emptyFolder.timestamp = scanTime;

                        // 扫描过程中未回调空目录结果时，在这里补发
                        if (getCachedResult(113) == null) {
                            // Falls back to the bucket's empty-directory items when
                            // getCachedResult finds no fresh 113 record. Caching happens only when
                            // the handler runs message 201, so an early 113 dispatched above
                            // counts only once that message has run.
                            ScanRecord emptyDir = new ScanRecord(113);
                            emptyDir.items = rubbishItemBuckets.emptyDirItems;
                            emptyDir.recordSize = sumCacheSize(emptyDir.items);
                            emptyDir.timestamp = scanTime;
                            dispatchScanFinished(113, emptyDir);
                        }

                        ScanRecord obsolete = new ScanRecord(115);
                        obsolete.items = rubbishItemBuckets.residualItems;
                        obsolete.recordSize = sumCacheSize(obsolete.items);
                        obsolete.timestamp = scanTime;

                        ScanRecord big = new ScanRecord(118);
                        big.items = rubbishItemBuckets.largeItems;
                        big.recordSize = sumCacheSize(big.items);
                        big.timestamp = scanTime;

                        ScanRecord dup = new ScanRecord(119);
                        dup.items = rubbishItemBuckets.duplicateItems;
                        dup.recordSize = sumCacheSize(dup.items);
                        dup.timestamp = scanTime;

                        // 分发各类扫描结果
                        dispatchScanFinished(103, sdCache);
                        // The nine storage records are dispatched one after another once
                        // scanSdcard has returned.
                        dispatchScanFinished(101, junk);
                        dispatchScanFinished(110, apkCache);
                        dispatchScanFinished(105, logCache);
                        dispatchScanFinished(111, thumb);
                        dispatchScanFinished(112, emptyFolder);
                        dispatchScanFinished(115, obsolete);
                        dispatchScanFinished(118, big);
                        dispatchScanFinished(119, dup);

                        // A second pass over the first scan's buckets builds the duplicate-size
                        // groups; it starts only after the other records have been dispatched.
                        RubbishItemBuckets duplicateBuckets = SdcardScanner.scanDuplicateSizes(appCtx, rubbishItemBuckets,
                                requests, stubCallback);
                        // The 114 record carries its data in itemsByGroup, taken from itemsByTime,
                        // with an empty item list and size 0. It is sent as message 205 instead of
                        // through dispatchScanFinished.
                        ScanRecord rDup = new ScanRecord(114);
                        rDup.itemsByGroup = duplicateBuckets.itemsByTime;
                        rDup.items = new ArrayList<CleanItem>();
                        rDup.recordSize = 0;
                        rDup.timestamp = scanTime;
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = 205;
                            msg.arg1 = 114;
                            msg.obj = rDup;
                            msg.sendToTarget();
                        }
                        sdScanning = false;
                        sdScanThread = null;
                    }
                };
                sdScanThread.start();
            }
        }

        // Replays each fresh storage record from the calling thread.
        notifyResultIfPresent(103, sdCacheRes);
        notifyResultIfPresent(101, junkRes);
        notifyResultIfPresent(110, apkRes);
        notifyResultIfPresent(105, logRes);
        notifyResultIfPresent(111, thumbRes);
        notifyResultIfPresent(112, emptyFolderRes);
        notifyResultIfPresent(113, emptyDirRes);
        notifyResultIfPresent(115, obsoleteRes);
        notifyResultIfPresent(118, bigRes);
        notifyResultIfPresent(119, dupRes);
        // A fresh duplicate-size record is replayed as 205, the same way the scan thread sends it.
        if (handler != null && dupSizesRes != null) {
            Message msg = handler.obtainMessage();
            msg.what = 205;
            msg.arg1 = 114;
            msg.obj = dupSizesRes;
            msg.sendToTarget();
        }

        // The memory record has age 0, so it is found fresh only in the millisecond it was
        // stamped, and this thread starts whenever one is not already running. The thumbnail and
        // residual scans inside it run only when 104, 107 or 108 is missing.
        if (albumRes == null || adRes == null || residualRes == null || memoryRes == null) {
            if (!memoryScanning) {
                Logger.d(TAG, "scan memory started!");
                memoryScanning = true;
                final ScanCallback sameStubCallback = stubCallback;
                final Context sameAppCtx = appCtx;
                memoryScanThread = new Thread("scan-memory") {
                    @Override
                    public void run() {

                        long mem = MemInfoReader.getAvailableMemory();
                        long mem_total = MemInfoReader.getTotalMemory();
                        Logger.i(TAG, "onScanFinish: SCANTYPE_MEMORY= " + mem_total);
                        // memory
                        List<CleanItem> l = new ArrayList<CleanItem>(1);
                        CleanItem memInfo = new CleanItem();
                        memInfo.count = 9;
                        // Used memory is the total minus the available amount, multiplied by 1024.
                        // With a total of 4,000,000 and 1,500,000 available, the result is
                        // 2,500,000 × 1024 = 2,560,000,000, held in lastUsedTime like the other
                        // sizes.
                        memInfo.lastUsedTime = (mem_total - mem) * 1024;
                        l.add(memInfo);

                        ScanRecord memRec = new ScanRecord(106);
                        memRec.items = l;
                        memRec.recordSize = memInfo.lastUsedTime;
                        memRec.timestamp = SystemClock.elapsedRealtime();
                        dispatchScanFinished(106, memRec);

                        if (albumRes == null || adRes == null || residualRes == null) {
                            // Wakes the waiter from a previous run before replacing it; the new
                            // one is passed to ResidualScanner.scan, and waitForAppCache
                            // synchronizes on it.
                            if (appCacheLatch != null) {
                                synchronized (appCacheLatch) {
                                    appCacheLatch.wakeUp();
                                }
                            }
                            appCacheLatch = new GuardedWaiter();

                            // Thumbnails are scanned and dispatched as 104 before the residual
                            // scan starts.
                            ScanRecord thumbs = new ScanRecord(104);
                            thumbs.items = ThumbnailRubbishScanner.scanThumbnails(appContext, requests, sameStubCallback);
                            thumbs.recordSize = sumCacheSize(thumbs.items);

                            thumbs.timestamp = SystemClock.elapsedRealtime();
                            dispatchScanFinished(104, thumbs);

                            // A single residual scan yields both the residual items (108) and the
                            // ad items (107).
                            ResidualScanner.ScanResult result =
                                    ResidualScanner.scan(sameAppCtx, requests, packageNames, appCacheLatch, sameStubCallback);

                            ScanRecord res = new ScanRecord(108);
                            res.items = result.residualItems;
                            res.recordSize = sumCacheSize(res.items);
                            res.timestamp = SystemClock.elapsedRealtime();
                            dispatchScanFinished(108, res);

                            ScanRecord ad = new ScanRecord(107);
                            ad.items = result.adItems;
                            ad.recordSize = sumCacheSize(ad.items);
                            ad.timestamp = SystemClock.elapsedRealtime();
                            dispatchScanFinished(107, ad);
                        }
                        memoryScanning = false;
                        memoryScanThread = null;
                    }
                };
                memoryScanThread.start();
            }
        }
        // Replays fresh thumbnail, residual and ad records; the memory record is not replayed
        // here.
        notifyResultIfPresent(104, albumRes);
        notifyResultIfPresent(108, residualRes);
        notifyResultIfPresent(107, adRes);
    }

    /**
     * Returns early while the storage or cache scan is still running, or before any memory thread
     * has created an app-cache waiter. Otherwise it enters and leaves the waiter's monitor, which
     * blocks the calling thread only while another thread holds that monitor.
     */
    private void waitForAppCache() {
        if (sdScanning || cacheScanning)
            return;
        GuardedWaiter w = appCacheLatch;
        if (w == null)
            return;

        synchronized (w) {
        }
    }

    /**
     * Marks a finished clean. A full clean stores the time through setAllCleanTimes and a partial
     * one through setLastCleanTime. It then drops the saved uncleaned items, every cached record
     * and the filter keys, so the next startScan scans everything.
     */
    public static void recordCleanFinished(Context context, boolean cleanAll) {
        Logger.d(TAG, "totally cleaned");

        if (cleanAll) { // 全清
            CleanCoolDown.setAllCleanTimes(context, System.currentTimeMillis());
        } else {
            CleanCoolDown.setLastCleanTime(context, System.currentTimeMillis());
        }

        clearUncleanedItems();
        clearCache();
        RubbishScanner.getInstance(context).clearFilters();
    }

    /**
     * Drops only the cached records; the saved uncleaned items and the filter keys stay, so the
     * next startScan can still replay saved items that are within their TTL.
     */
    public static void recordPartialClean() {
        Logger.d(TAG, "partially cleaned");
        clearCache();
    }

    /**
     * Stamps the save time under the class lock; getUncleanedItems compares this stamp with the
     * configured TTL.
     */
    public static void saveUncleanedItems(List<ListGroupItemForRubbish> items) {
        synchronized (RubbishScanner.class) {
            uncleanedTime = SystemClock.elapsedRealtime();
            uncleanedItems = items;
        }
    }

    public static void clearUncleanedItems() {
        synchronized (RubbishScanner.class) {
            uncleanedItems = null;
            uncleanedTime = 0L;
        }
    }

    /**
     * Returns the saved list while its age is under the TTL from RubbishEnvHolder's config; at or
     * beyond the TTL, the list is cleared and null is returned. For example, with a TTL of 300,000
     * ms, a list saved 299,999 ms ago is returned and one saved 300,000 ms ago is dropped. After a
     * clear, uncleanedItems is null, so null comes back either way.
     */
    public static List<ListGroupItemForRubbish> getUncleanedItems() {
        synchronized (RubbishScanner.class) {
            long ttl = RubbishEnvHolder.getConfig().getCacheTtlMs();
            if (SystemClock.elapsedRealtime() - uncleanedTime >= ttl) {
                clearUncleanedItems();
                Logger.d(TAG, "no uncleaned data");
                return null;
            }
            Logger.d(TAG, "there is cleaned data");
            return uncleanedItems;
        }

    }

    /**
     * Looks up a group by category id. A null list falls back to the saved uncleaned items, and
     * with neither it returns null. An id missing from the list yields a new empty group with that
     * id and size 0; that group is not added to the list.
     */
    public static ListGroupItemForRubbish findRubbishItem(int category, List<ListGroupItemForRubbish> items) {
        if (items == null) {
            items = getUncleanedItems();
        }
        if (items == null) {
            return null;
        }

        // 遍历清理分类列表
        for (ListGroupItemForRubbish item : items) {
            if (item.categoryId == category) { // 如果找到清理项目
                return item;
            }
        }

        ListGroupItemForRubbish empty = new ListGroupItemForRubbish();
        empty.categoryId = category;
        empty.totalSize = 0;
        return empty;
    }

    /**
     * Builds a CleanCategory from the saved or the given group after refreshing the group. It
     * returns null only when findRubbishItem does, that is when no list is passed and none is
     * saved. items is the group's own child list, not a copy, so a change to either list shows in
     * the other.
     */
    public static CleanCategory buildCategory(Context context, int type, List<ListGroupItemForRubbish> items) {
        CleanCategory li = null;

        // 从未清理的列表中找到对应的分组
        ListGroupItemForRubbish item = findRubbishItem(type, items);
        if (item == null) {
            return li;
        }

        // 刷新数据
        item.refresh(context);

        // 生成数据
        li = new CleanCategory();
        li.categoryType = item.categoryId;
        li.totalCount = 0;
        li.totalSize = 0;
        // totalCount sums each child's size and totalSize each child's selectedSize. A group
        // without children gives zero totals and null items.
        if (item.children != null) {
            for (RubbishItem child : item.children) {
                li.totalCount += child.size;
                li.totalSize += child.selectedSize;
            }
        }
        li.items = item.children;
        return li;
    }

    /**
     * Totals lastUsedTime over the items. Null entries are removed from the passed list while
     * summing, so the caller's list changes. Any exception ends the loop, and the sum gathered so
     * far is returned; null or empty input gives 0.
     */
    private static long sumCacheSize(List<CleanItem> items) {
        long ret = 0;
        if (items != null && !items.isEmpty()) {
            try {
                Iterator<CleanItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    CleanItem next = iterator.next();
                    if (null == next) {
                        iterator.remove();
                        continue;
                    }
                    ret += next.lastUsedTime;
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Empties the filter set and, when present, the excluded keys; recordCleanFinished calls this
     * after a full clean.
     */
    public void clearFilters() {
        filterKeys.clear();
        if (null != excludedKeys) {
            excludedKeys.clear();
        }
    }

    // 根据过滤关键字判断该项是否被过滤
    public static boolean isFiltered(Context context, boolean useKey, String key, String parent, int type) {
        // An empty set filters nothing. Otherwise type-specific marker keys are checked first:
        // types 1 and 3 use the system-cache marker, 2 and 4 the cache marker, 5 the ad-cache
        // marker, 11 the folder marker, 12 the temp-file marker, and 14 the residual marker. If no
        // marker matches, the entry is filtered when its key (with useKey) or its parent (without
        // it) is in the set.
        Set<String> filters = getInstance(context).filterKeys;
        if (filters.isEmpty()) {
            return false;
        }
        switch (type) {
            case 1:
            case 3:
                if (getInstance(context).filterKeys.contains("_filter_sys_cache")) {
                    return true;
                }
                break;
            case 2:
            case 4:
                if (getInstance(context).filterKeys.contains("_filter_cache")) {
                    return true;
                }
                break;
            case 5:
                if (getInstance(context).filterKeys.contains("_filter_adcache")) {
                    return true;
                }
                break;
            case 11:
                if (getInstance(context).filterKeys.contains("_filter_folder")) {
                    return true;
                }
                break;
            case 12:
                if (getInstance(context).filterKeys.contains("_filter_temp_files")) {
                    return true;
                }
                break;
            case 14:
                if (getInstance(context).filterKeys.contains("_filter_residual")) {
                    return true;
                }
                break;
            default:
                break;
        }
        if (useKey) {
            if (getInstance(context).filterKeys.contains(key)) {
                return true;
            }
        } else if (getInstance(context).filterKeys.contains(parent)) {
            return true;
        }
        return false;
    }

    public void setScanDuration(long scanDuringTime) {
        this.scanDuration = scanDuringTime;
    }

    /**
     * Adds onItemsReady, through which a scanner hands over a finished item list tagged with its
     * own type number; RubbishScanner maps that number to a record type.
     */
    public interface ScanItemsCallback extends ScanCallback {
        void onItemsReady(int type, List<CleanItem> items);
    }

    /**
     * The unit sent to onCategoryFinished. Wherever this class fills one, totalSize sums the
     * items' selectedSize and totalCount sums their size.
     */
    public static class CleanCategory implements Serializable {
        public long totalSize = 0;
        public long totalCount = 0;
        public int categoryType = 1000;
        public List<RubbishItem> items = new ArrayList<RubbishItem>();
    }

    /**
     * The result of one scan type. items holds flat results, rootItem holds a tree (used by the
     * system-cache record), and itemsByGroup holds the duplicate-size groups. recordSize totals
     * lastUsedTime, and timestamp is the elapsed-realtime stamp that getCachedResult uses for
     * expiry.
     */
    public static class ScanRecord {
        public long timestamp = 0;
        public List<CleanItem> items = null;
        public HashMap<Long, List<CleanItem>> itemsByGroup;
        public CleanItem rootItem = null;
        public int recordType = -1;
        /**
         * 50 minutes, that is 3,000,000 ms, unless the constructor or getMaxAge overrides it.
         */
        private long maxAgeMillis = 50 * 60 * 1000;
        public long recordSize = 0;
        public int subType = 0;
        public String groupKey = null;

        public ScanRecord(int recordType) {
            this.recordType = recordType;
            // 内存结果不缓存
            if (this.recordType == 106) {
                // An age of 0 means getCachedResult returns a memory record only in the
                // millisecond it was stamped.
                maxAgeMillis = 0;
            }
        }

        public long getMaxAge() {
            // A system-cache record with no size counts as expired at once, so an empty result is
            // scanned again next time instead of being reused for 50 minutes.
            if (recordType == 109 && recordSize <= 0) {
                return 0;
            }
            return maxAgeMillis;
        }
    }

    /**
     * Base class for scan consumers. Each instance keeps its own finished-type marks and
     * per-category totals, so it handles each scan type at most once. Its SCAN_TYPES list of 16
     * types is checked for onAllFinished; 114, 116, 117 and 120 are not in that list.
     */
    public static abstract class ScanListener {

        // 包含了所有扫描类型
        private static final int SCAN_TYPES[] = {
                101, 102, 103, 104, 105, 106, 107, 109,
                110, 108, 111, 112, 113, 115, 118, 119,
        };
        public Context context = null;

        // value = -1000 need to scan
        private final SparseIntArray finishTypes = new SparseIntArray();
        /**
         * Maps a category id to the category being assembled from the types finished so far.
         */
        private final SparseArray<CleanCategory> completedCategories = new SparseArray<CleanCategory>();

        public ScanListener(Context context) {
            this.context = context;
        }

        /**
         * True when every listed type has been marked; a type still at the -1000 default has not
         * finished.
         */
        private boolean allTypesDone(int[] typesNeedToScan) {
            synchronized (finishTypes) {
                for (int t : typesNeedToScan) {
                    if (finishTypes.get(t, -1000) == -1000)
                        return false;
                }
                return true;
            }
        }

        /**
         * Runs on the handler's looper for message 201. It marks the type finished and turns the
         * record into RubbishItems for its category. Once every type of that category is marked,
         * it completes the category and may report the whole scan finished.
         */
        void onTypeFinished(int scanType, ScanRecord r) {
            // A type that has already been handled is ignored when it arrives again, for example a
            // cached record dispatched twice.
            if (finishTypes.get(scanType, -1000) != -1000)
                return;

            long start = System.currentTimeMillis();
            Logger.i(TAG, "_onScanFinish start: " + scanType);
            finishTypes.put(scanType, 1);

            // Maps the scan type to the display category under which its items are collected.
            int category = RubbishItem.categoryOf(scanType);

            // A tree record becomes one RubbishItem built from its root.
            if (r.rootItem != null) { // 包含子项
                RubbishItem child = RubbishItem.build(context, r.rootItem, null);
                // The item is dropped when isFiltered matches its path, which is passed as both
                // key and parent.
                if (child != null && !isFiltered(context, child.isFileEntry, child.path, child.path, child.sourceType)) {
                    // 从完成的列表中找当前的扫描子项
                    CleanCategory cat = completedCategories.get(category);
                    if (cat == null) {
                        cat = new CleanCategory();
                        cat.categoryType = category;
                        completedCategories.put(category, cat);
                    }
                    cat.totalSize += child.selectedSize;
                    cat.totalCount += child.size;

                    cat.items.add(child);
                }
            } else if (r.items != null) { // 无子项的话
                // 这几种类型的项目包含子项，按子项类型分组
                if (scanType == 116 || scanType == 117 || scanType == 120) {
                    // Each item's children are split by child.score, which these records use as
                    // the sub-type, and each score group is merged into one RubbishItem. For
                    // example, children with scores 0, 2 and 2 give group 1 with one child and
                    // group 2 with two children.
                    for (CleanItem i : r.items) {
                        if (i.children == null) {
                            continue;
                        }
                        SparseArray<ScanRecord> map = new SparseArray<ScanRecord>(); // 缓存数据集
                        List<CleanItem> tmp = new ArrayList<CleanItem>(); // 临时的子数据集
                        List<CleanItem> childrens = tmp;
                        tmp.addAll(i.children);
                        for (CleanItem child : childrens) { // 遍历所有子数据
                            // child.score 即子项对应的扫描类型
                            // score 为 0 的统一归为类型 1
                            if (child.score == 0) {
                                // This changes the child itself, so its score stays 1 from then
                                // on.
                                child.score = 1;
                            }
                            if (map.get(child.score) == null) {
                                ScanRecord curRecord = new ScanRecord(scanType);
                                List<CleanItem> array = new ArrayList<CleanItem>();
                                array.add(child);
                                curRecord.items = array;
                                curRecord.timestamp = System.currentTimeMillis();
                                curRecord.recordSize += sumCacheSize(curRecord.items);
                                curRecord.groupKey = i.packageName;
                                curRecord.subType = child.score;
                                // groupKey keeps the owning item's package name, and subType keeps
                                // the score.
                                map.put(child.score, curRecord);
                            } else {
                                ScanRecord curRecord = map.get(child.score);
                                curRecord.items.add(child);
                                curRecord.timestamp = System.currentTimeMillis();
                                // The size is recomputed over the whole group each time a child
                                // joins it.
                                curRecord.recordSize = sumCacheSize(curRecord.items);
                            }
                        }
                        // Each merged result is added to the category as it is built.
                        CleanCategory cat = mergeCategory(context, category, map);
                        // Merges into any category already built under this id, adding the totals
                        // and the items.
                        CleanCategory prev = completedCategories.get(category);
                        if (prev == null) {
                            completedCategories.put(category, cat);
                        } else {
                            prev.totalSize += cat.totalSize;
                            prev.totalCount += cat.totalCount;
                            prev.items.addAll(cat.items);
                        }
                        map.clear();
                    }
                } else {
                    for (CleanItem i : r.items) {
                        if (i == null)
                            continue;
                        // Here hidden serves as useKey, key as the key, label as the parent, and
                        // count as the filter type.
                        if (isFiltered(context, i.hidden, i.key, i.label, i.count))
                            continue;
                        RubbishItem pp = RubbishItem.build(context, i, null);
                        if (pp == null) {
                            continue;
                        }

                        CleanCategory cat = completedCategories.get(category);
                        if (cat == null) {
                            cat = new CleanCategory();
                            cat.categoryType = category;
                            completedCategories.put(category, cat);
                        }

                        cat.totalSize += pp.selectedSize;
                        cat.totalCount += pp.size;
                        cat.items.add(pp);
                    }
                }
            }

            // The scan types that make up this category; the category completes only when each of
            // them has finished for this listener.
            int[] tpcTypes = RubbishItem.typeIdsFor(category);

            if (tpcTypes != null && allTypesDone(tpcTypes)) {
                CleanCategory li = completedCategories.get(category);
                if (li == null) {
                    li = new CleanCategory();
                    li.categoryType = category;
                    li.totalCount = 0;
                    li.totalSize = 0;
                }
                // Rebuilds the category from saved uncleaned items when any exist. With none, this
                // is null and the scanned result is kept.
                CleanCategory li1 = RubbishScanner.buildCategory(context, li.categoryType, null);
                if (li1 != null) {
                    // For the system-cache category the saved data is kept, but each scanned,
                    // unfiltered item of category 109 replaces the first saved 109 item, with the
                    // totals adjusted. For every other category the saved data replaces the
                    // scanned result.
                    if (li.categoryType == 1001) {
                        // 用本次扫描到的系统缓存替换未清理数据中的系统缓存项
                        if (li.items != null) {

                            for (RubbishItem pi : li.items) {
                                if (isFiltered(context, pi.isFileEntry, pi.path, pi.label, pi.sourceType))
                                    continue;
                                if (pi.category == 109) {
                                    if (li1.items != null) {
                                        for (RubbishItem item : li1.items) {
                                            if (item.category == 109) {
                                                // The break right after the removal ends the loop
                                                // before its iterator is used again.
                                                li1.items.remove(item);
                                                li1.totalCount -= item.size;
                                                li1.totalSize -= item.selectedSize;
                                                break;
                                            }
                                        }
                                    } else
                                        li1.items = new ArrayList<RubbishItem>();

                                    li1.items.add(pi);
                                    li1.totalCount += pi.size;
                                    li1.totalSize += pi.selectedSize;
                                }
                            }
                            li = li1;
                        }
                    } else {
                        li = li1;
                    }
                }

                if (li != null && li.items != null && !li.items.isEmpty()) {
                    // Sorts with the first item as the comparator, so RubbishItem must implement
                    // Comparator for its own type; an empty list is left unsorted.
                    Collections.sort(li.items, li.items.get(0));
                }

                // Called directly on this thread, not through the handler.
                onCategoryFinished(li);

                Logger.i(TAG, "_onScanFinish finish type: " + scanType + ", time = " + (System.currentTimeMillis() - start));
                // Checked only after a category completes, against the 16 types in SCAN_TYPES.
                if (allTypesDone(SCAN_TYPES))
                    onAllFinished();
            }
        }

        /**
         * Turns each score group into one RubbishItem. buildFromPaths is called for every item
         * with the item built so far, and the last return value is kept; groups whose result is
         * null are skipped.
         */
        private CleanCategory mergeCategory(Context context, int category, SparseArray<ScanRecord> map) {
            CleanCategory cat = new CleanCategory();
            cat.categoryType = category;

            for (int i = 0; i < map.size(); ++i) {
                ScanRecord curRecord = map.valueAt(i);

                if (curRecord.items != null) {

                    RubbishItem firstLayerItem = null;
                    for (CleanItem e : curRecord.items) {
                        firstLayerItem = RubbishItem.buildFromPaths(context, e, firstLayerItem);
                    }

                    if (firstLayerItem != null) { // 为空时跳过
                        // Tags the merged item with the display category.
                        firstLayerItem.categoryId = category;
                        cat.totalSize += firstLayerItem.selectedSize;
                        cat.totalCount += firstLayerItem.size;
                        cat.items.add(firstLayerItem);
                    }
                }
            }
            return cat;
        }

        /**
         * Package-private bridge, so RubbishScanner can reach the abstract onProgress.
         */
        void forwardProgress(String packageName, int category, long size) {
            onProgress(packageName, category, size);
        }

        /**
         * Called synchronously from dispatchScanFinished on the dispatching thread, before the
         * record is posted; it does nothing by default.
         */
        public void onTypeStarted(int scanType) {
        }

        /**
         * Receives either a category completed in onTypeFinished or one built from saved items and
         * delivered through message 203.
         */
        public abstract void onCategoryFinished(CleanCategory list);

        /**
         * Called from onTypeFinished once SCAN_TYPES are all marked, and also from the handler for
         * message 204 at the end of a replay of saved items.
         */
        public abstract void onAllFinished();

        public abstract void onProgress(String text, int category, long size);

        /**
         * Called on the handler's looper after a 205 record (duplicate sizes) has been cached; it
         * does nothing by default.
         */
        public void onTypeRefreshed(int type) {
        }
    }

}
