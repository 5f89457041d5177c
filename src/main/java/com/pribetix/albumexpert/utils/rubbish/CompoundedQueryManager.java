/*
 * Runs three rule lookups for installed packages (cloud, cache and local database), stores each
 * result in resultCache and merges them on request. startQueries does nothing new while every
 * stored result is fresh and already covers the requested packages. Otherwise it starts one
 * background thread for the cache and local lookups and another for the cloud lookup, each guarded
 * by a volatile running flag. Callers block in waitForDataReady until the threads signal
 * queryWaiter, then call compoundQuery, which takes each package from the highest-priority source
 * that has it and groups the items by directory. A cloud result with items is also published in
 * savedCloudResult and sent to DataService for saving.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import clean.Logger;

import com.pribetix.albumexpert.service.DataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompoundedQueryManager {

    private static CompoundedQueryManager instance;
    Context context = null;

    // 1: cloud, 2: local, 3: cache
    private HashMap<Integer, RubbishScanState> resultCache = new HashMap<>();

    private volatile boolean localQueryRunning = false;
    private volatile boolean cloudQueryRunning = false;

    private GuardedWaiter queryWaiter = new GuardedWaiter();

    Thread localQueryThread = null;
    Thread cloudQueryThread = null;

    // 云端查询得到的结果，交由DataService保存
    public static RubbishScanState savedCloudResult;

    /**
     * The given context is kept for the life of the instance and is used by both query threads and
     * for starting DataService.
     */
    CompoundedQueryManager(Context c) {
        context = c;
    }

    /**
     * Creates the single instance on the first call under a class lock; a context passed on a
     * later call is ignored, so every query uses the first caller's context.
     */
    public static CompoundedQueryManager getInstance(Context c) {
        synchronized (CompoundedQueryManager.class) {
            if(instance == null) {
                instance = new CompoundedQueryManager(c);
            }
        }
        return instance;
    }

    /**
     * Reads and clears lock resultCache because the query threads write into it from their own
     * threads.
     */
    private RubbishScanState getResult(int what) {
        synchronized (resultCache) {
            return resultCache.get(what);
        }
    }

    public void clearResults() {
        synchronized (resultCache) {
            resultCache.clear();
        }
    }

    /**
     * A missing result and a result with a null or empty item list are treated alike.
     */
    private boolean hasNoItems(RubbishScanState rqs) {

        if(rqs == null)
            return  true;

        if(rqs.items == null || rqs.items.isEmpty())
            return true;

        return false;
    }

    // 等待查询线程的数据就绪，每次最多等待3秒
    public void waitForDataReady() {
        // The loop runs at least four rounds while any thread is running, and keeps going as long
        // as the local thread runs; it returns at once when neither flag is set. With only the
        // cloud thread running and no wake-up, that means four calls to waitFor with 3000 ms each.
        int tx = 0;
        while(tx < 4 || localQueryRunning) {

            if(!localQueryRunning && !cloudQueryRunning) {
                Logger.d("CompoundedQuery", "no query thread running");
                return;
            }

            // enableWait is called before the lock on queryWaiter is taken, while the threads call
            // wakeUp with that lock held.
            queryWaiter.enableWait();

            synchronized (queryWaiter) {
                Logger.d("CompoundedQuery", "waitForDataReady");
                queryWaiter.waitFor(1000 * 3);
                Logger.d("CompoundedQuery", "wait end "+ tx +" , isCloudQueryRunning " + cloudQueryRunning + " , isLocalQueryRunning = " + localQueryRunning + " , " + System.currentTimeMillis());
                tx++;
            }
        }
    }

    /**
     * cleanType 1 always counts and any other type except 2 never does. For type 2, pro mode needs
     * a non-zero cleanPro, and normal mode needs cleanLevel from 1 to 65534. For example cleanType
     * 2 with cleanLevel 0 and cleanPro 1 is cleanable only when pro is true.
     */
    public boolean isCleanable(PackageCacheDao vo, boolean pro) {

        if(pro) {
            return vo.cleanType == 1 || (vo.cleanType == 2 && vo.cleanPro != 0);
        }

        return vo.cleanType == 1 || (vo.cleanType == 2 && vo.cleanLevel > 0 && vo.cleanLevel < 65535);
    }

    /**
     * Items whose spec has no midDir sit directly in items; the rest are split by their midDir key
     * in itemsBySubDir.
     */
    public static class PathGroup {
        public Set<PackageCacheDao> items = new HashSet<>();
        public HashMap<String, Set<PackageCacheDao>> itemsBySubDir = new HashMap<>();
        public String label;
    }

    /**
     * groupsByDir maps a baseDir key (hashed when the spec is enabled) to its PathGroup;
     * itemsByPkg maps package names to their merged item lists.
     */
    public static class CompoundedResult {
        public HashMap<String, PathGroup> groupsByDir;
        public HashMap<String, List<PackageCacheDao>> itemsByPkg;
    }

    // 对cloud，local中搜索到的数据进行聚合计算
    public CompoundedResult compoundQuery(List<String> pkgNames) {

        long t0 = System.currentTimeMillis();

        RubbishScanState cloud = getResult(1);
        RubbishScanState local = getResult(2);
        RubbishScanState queryCache = getResult(3);

        // 优先级：cloud > cache > local

        HashMap<String, List<PackageCacheDao>> pkgGroups = new HashMap<>();

        Set<String> mergedPkg = new HashSet<>();

        // Cloud groups go in first and win. Cache and local only add packages that are not yet
        // present, while seenPaths from all three sources is merged regardless.
        if(cloud != null) {
            mergedPkg.addAll(cloud.seenPaths);
            if(cloud.itemsByKey != null) {
                Logger.d("CompoundedQuery", "cloud pkggrouped path item = "+cloud.itemsByKey.keySet().size());
                synchronized (cloud.itemsByKey) {
                    pkgGroups.putAll(cloud.itemsByKey);
                }
            } else {
                Logger.d("CompoundedQuery", "cloud pkggrouped path item = " + 0);
            }
        }

        if(queryCache != null) {
            mergedPkg.addAll(queryCache.seenPaths);
            if(queryCache.itemsByKey != null) {

                Logger.d("CompoundedQuery", "cache pkggrouped item size = "+queryCache.itemsByKey.keySet().size()+"");
                Logger.d("CompoundedQuery", "cache daosize = " + queryCache.items.size());

                synchronized (queryCache.itemsByKey) {
                    Set<String> existsPkgs = pkgGroups.keySet();
                    // The key set belongs to a copy of the map, so removeAll trims only the copy
                    // and leaves the stored result's map intact. Locking itemsByKey keeps that map
                    // steady while it is copied and read.
                    Set<String> cacheKeys = new HashMap<>(queryCache.itemsByKey).keySet();

                    cacheKeys.removeAll(existsPkgs);
                    for (String eachPkg : cacheKeys) {
                        pkgGroups.put(eachPkg, queryCache.itemsByKey.get(eachPkg));
                    }
                }
            }
        }

        if(local != null) {
            mergedPkg.addAll(local.seenPaths);
            if(local.itemsByKey != null) {

                Logger.d("CompoundedQuery", "local pkggrouped item size = "+local.itemsByKey.keySet().size()+"");
                Logger.d("CompoundedQuery", "local daosize = " + local.items.size());

                // Same step for the local result, which now also yields to packages already taken
                // from the cache.
                synchronized (local.itemsByKey) {
                    Set<String> existsPkgs = pkgGroups.keySet();
                    Set<String> cacheKeys = new HashMap<>(local.itemsByKey).keySet();

                    cacheKeys.removeAll(existsPkgs);
                    for (String eachPkg : cacheKeys) {
                        pkgGroups.put(eachPkg, local.itemsByKey.get(eachPkg));
                    }
                }
            }
        }

        // 过滤数据，只选择参数中有的数据
        if(pkgNames != null && !pkgNames.isEmpty()) {


            // Only listed packages that have merged items survive, and names without entries are
            // dropped; a null or empty list keeps every package.
            HashMap<String, List<PackageCacheDao>> newGroup = new HashMap<>();


            for (String pkgName : pkgNames) {
                List<PackageCacheDao> val = pkgGroups.get(pkgName);

                if(val != null) {
                    Logger.d("CompoundedQuery", "val = "+val.size());
                } else {
                    Logger.d("CompoundedQuery", "val = null");
                }

                if(val == null) {
                    mergedPkg.contains(pkgName);
                    continue;
                }

                newGroup.put(pkgName, val);
            }

            pkgGroups = newGroup;
        }


        HashMap<String, PathGroup> groupMm = new HashMap<>();
        if(!pkgGroups.isEmpty()) {
            for (String pkgName : pkgGroups.keySet()) {
                List<PackageCacheDao> items = pkgGroups.get(pkgName);
                for (PackageCacheDao eachItem : items) {


                    String key = eachItem.spec.baseDir;

                    String keyHash2 = eachItem.spec.midDir;
                    if(TextUtils.isEmpty(key)) {
                        Logger.d("CompoundedQuery", "first dir is empty for "+eachItem.name);
                        continue;
                    }

                    // For an enabled spec both directory keys are replaced by their KeyHasher
                    // hash. groupsByDir is therefore keyed by hashes for enabled specs and by raw
                    // directory text for the rest.
                    if(eachItem.spec.enabled) {
                        // 对路径进行哈希处理
                        key = KeyHasher.hashKey(key);
                        if(!TextUtils.isEmpty(keyHash2)) {
                            keyHash2 = KeyHasher.hashKey(keyHash2);
                        }
                    }

                    PathGroup pathGroup = groupMm.get(key);
                    if(pathGroup == null) {
                        pathGroup = new PathGroup();
                        groupMm.put(key, pathGroup);
                    }

                    // Each item joins one place: the group's own set when midDir is empty,
                    // otherwise the set for its midDir. HashSet drops repeats by the item's equals
                    // and hashCode.
                    if(TextUtils.isEmpty(keyHash2)) {
                        pathGroup.items.add(eachItem);
                    } else {
                        Set<PackageCacheDao> subItems = pathGroup.itemsBySubDir.get(keyHash2);
                        if(subItems == null) {
                            subItems = new HashSet<>();
                            pathGroup.itemsBySubDir.put(keyHash2, subItems);
                        }

                        subItems.add(eachItem);
                    }
                }
            }
        }

        long t4 = System.currentTimeMillis();
        Logger.d("CompoundedQuery", "compound result = "+pkgGroups.keySet().size()+" , "+(t4-t0));

        CompoundedResult compoundedResult = new CompoundedResult();
        compoundedResult.groupsByDir = groupMm;
        compoundedResult.itemsByPkg = pkgGroups;

        return compoundedResult;
    }

    /**
     * Uses elapsedRealtime, the same clock the threads stamp into lastTime, so changes to the wall
     * clock do not affect freshness; the limit works out to 18,000,000 ms.
     */
    private boolean isResultFresh(int what) {

        long now = SystemClock.elapsedRealtime();

        synchronized (resultCache) {

            // getResult locks resultCache again; Java monitors are reentrant, so this thread takes
            // the nested lock at once.
            RubbishScanState rqs = getResult(what);

            if(rqs == null) {
                return false;
            }

            // 5小时内的结果视为有效
            if(now - rqs.lastTime <=  1000 * 60 * 60 * 5) {
                return true;
            }

            return false;
        }
    }

    public void startQueries(final List<String> installedPks) {

        // Locking on this keeps two callers from both seeing a running flag as false and starting
        // duplicate threads.
        synchronized (this) {

            if(installedPks == null || installedPks.isEmpty()) {
                return;
            }

            boolean cacheFresh = isResultFresh(3);
            boolean localFresh = isResultFresh(2);
            boolean cloudFresh = isResultFresh(1);

            RubbishScanState rqs = null;
            // Coverage is checked only when all three results are fresh. If every requested name
            // is in the cache result's seenPaths, waiters are woken and nothing runs; otherwise
            // all three are treated as stale so that both threads start.
            if(cacheFresh && localFresh && cloudFresh) {
                // 判断是否需要重新查询
                rqs = getResult(3);
                HashSet<String> query = new HashSet<>(installedPks);
                query.removeAll(rqs.seenPaths);
                if(query.isEmpty()) {
                    synchronized (queryWaiter) {
                        queryWaiter.wakeUp();
                    }
                    return;
                }

                cacheFresh = cloudFresh = localFresh = false;
            }


            // If either the cache or the local result is stale, the single local thread reruns
            // both lookups.
            if(!cacheFresh || !localFresh) {

                if(!localQueryRunning) {
                    localQueryRunning = true;

                    queryWaiter.enableWait();

                    localQueryThread = new Thread("local-query") {
                        @Override
                        public void run() {
                            Logger.d("CompoundedQuery", "start localquery " + hashCode());
                            RubbishScanState sdw = null;
                            try {
                                // An exception is logged and leaves sdw null; a null result is
                                // still stored and replaces the old entry.
                                sdw = LocalCacheQuery.queryFromCache(context, installedPks);
                            } catch (Exception e) {
                                Logger.error("CompoundedQuery", "startQuery-->LocalCacheQuery.queryFromCache Exception" + e.toString());
                            }
                            if(sdw != null) {
                                // Each stored result records the time and the exact package list
                                // it answered, which isResultFresh and the coverage check in
                                // startQueries read.
                                sdw.lastTime = SystemClock.elapsedRealtime();
                                sdw.seenPaths.clear();
                                sdw.seenPaths.addAll(installedPks);
                            }

                            synchronized (resultCache) {
                                resultCache.put(3, sdw);
                            }

                            try {
                                // The local database lookup runs only after the cache result has
                                // been stored, on the same thread.
                                sdw = CacheQueryFromLocal.queryFromLocal(context, installedPks);
                            } catch (Exception e) {
                                Logger.error("CompoundedQuery", "startQuery-->CacheQueryFromLocal.queryFromLocal Exception" + e.toString());
                                sdw = null;
                            }

                            if(sdw != null) {
                                sdw.lastTime = SystemClock.elapsedRealtime();
                                sdw.seenPaths.clear();
                                sdw.seenPaths.addAll(installedPks);
                            }
                            synchronized (resultCache) {
                                resultCache.put(2, sdw);
                            }

                            // The flag is cleared before waiters are woken, so waitForDataReady
                            // sees this thread as finished when it resumes.
                            localQueryRunning = false;
                            localQueryThread = null;

                            synchronized (queryWaiter) {
                                queryWaiter.wakeUp();
                            }

                            Logger.d("CompoundedQuery", "finish localquery "+hashCode());
                        }
                    };
                    localQueryThread.start();
                }
            }

            if(!cloudFresh) {

                if(!cloudQueryRunning) {

                    cloudQueryRunning = true;
                    cloudQueryThread = new Thread("cloud-query") {
                        @Override
                        public void run() {
                            int c = 0;
                            List<String> uaa = new ArrayList<>();
                            int pkgQuerySize = installedPks.size();
                            RubbishScanState rsds = null;
                            // 每200个包名向云端查询一次
                            for (String pkg : installedPks) {
                                c++;

                                uaa.add(pkg);

                                // Packages are sent in chunks, each with the configured expiry;
                                // for example 450 names give calls of 200, 200 and 50.
                                if(c % 200 == 0 || c == pkgQuerySize) {
                                    long expireMs = RubbishEnvHolder.getConfig().getCacheExpireMs();
                                    RubbishScanState segqr = CloudCacheSync.queryFromCloud(context, uaa, expireMs);
                                    Logger.d("CompoundedQuery", "segqr = "+segqr);

                                    uaa.clear();

                                    if(segqr != null) {
                                        segqr.lastTime = SystemClock.elapsedRealtime();
                                    }



                                    // A failed chunk discards everything gathered so far, so the
                                    // stored cloud result is null rather than partial.
                                    if(segqr == null) {
                                        rsds = null;
                                        break;
                                    }

                                    // The first chunk's state becomes the accumulator. Later
                                    // chunks add their items, ids, names and itemsByKey entries to
                                    // it and move lastTime to the latest chunk.
                                    if(rsds == null) {
                                        rsds = segqr;
                                    } else {
                                        if(segqr != null) {
                                            if(segqr.items != null) {
                                                rsds.items.addAll(segqr.items);
                                            } else {
                                                Logger.d("CompoundedQuery", "segqr.items = " + segqr.items);
                                            }
                                            if(rsds.names != null && segqr.names != null) {
                                                rsds.names.addAll(segqr.names);
                                            }

                                            if(rsds.itemsByKey != null && segqr.itemsByKey != null) {
                                                rsds.itemsByKey.putAll(segqr.itemsByKey);
                                            }

                                            if(segqr.ids != null) {
                                                rsds.ids.addAll(segqr.ids);
                                            }

                                            rsds.lastTime = segqr.lastTime;
                                        }
                                    }
                                }
                            }


                            synchronized (resultCache) {
                                resultCache.put(1, rsds);
                                if(rsds != null) {
                                    // seenPaths is set to the full package list, although each
                                    // chunk saw only part of it.
                                    rsds.seenPaths.clear();
                                    rsds.seenPaths.addAll(installedPks);
                                }
                            }

                            synchronized (queryWaiter) {
                                // Waiters are woken only for a cloud result that has items;
                                // otherwise they run until their wait ends or the local thread
                                // wakes them.
                                if(!hasNoItems(rsds)) {
                                    queryWaiter.wakeUp();
                                }
                            }

                            if(rsds != null && rsds.items != null && !rsds.items.isEmpty()) {
                                // The static field is set before the save intent is sent, so the
                                // result is in place when the service is started.
                                savedCloudResult = rsds;
                                // 通知DataService保存云端查询结果
                                Intent saveIntent = new Intent(context, DataService.class);
                                saveIntent.setAction("action_save_querydata");
                                saveIntent.putExtra("from", 2);
                                // A startService failure is logged and not rethrown, so the
                                // running flag is still cleared below.
                                try {
                                    context.startService(saveIntent);
                                } catch (Exception e) {
                                    Logger.exception("CompoundedQuery", "SAVE_QUERYDATA: ", e);
                                }

                                Logger.d("CompoundedQuery", "start saveing data from cloud");
                            }

                            cloudQueryRunning = false;
                            cloudQueryThread = null;
                        }
                    };

                    cloudQueryThread.start();
                }
            }



        }
    }

}
