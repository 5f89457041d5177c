/*
 * Finds cleanable cache data for installed packages on storage volumes and groups it into
 * CleanItem trees. A scan first waits on the CompoundedQueryManager. It then walks the first two
 * directory levels of a root, matching hashed entry names against the query's path groups to fill
 * in real directory names and enable the matching PackageCacheDao specs. Next it visits each
 * installed package, special ones first, and builds one item per package, plus a second parallel
 * item for packages in SpecialAppList. Progress goes to the ScanItemsCallback, and each special
 * package's item is also pushed through it as soon as it is done.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import clean.DirScanToken;
import clean.StorageVolumes;
import clean.Logger;
import clean.FileArrayUtils;
import clean.CleanModuleRegistry;

import com.pribetix.albumexpert.bean.CleanItem;
import com.pribetix.albumexpert.utils.rubbish.RubbishScanner.ScanItemsCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CacheDirScanner {

    static int cleanedCount = 0;

    /**
     * Scans every volume of type 1, or the only volume when the list has exactly one entry; for
     * example, volumes of types 1 and 2 give one scan, and a single volume of type 2 still gives
     * one. Primary items from all scanned roots are appended together, while the other three lists
     * are replaced by each later non-null result. Returns null only for a null list, and a null
     * installedApps becomes an empty list.
     */
    public static RubbishGroups scanRoots(Context context, CompoundedQueryManager queryManager, List<String> installedApps,
                                          List<StorageVolumes.VolumeInfo> rootList, boolean junkOnly, final ScanItemsCallback callback) {

        if (rootList == null) {
            return null;
        }
        RubbishGroups groups = new RubbishGroups();
        groups.primaryItems = new ArrayList<CleanItem>();
        for (StorageVolumes.VolumeInfo root : rootList) {
            if (!(root.type == 1 || rootList.size() == 1)) {
                continue;
            }

            RubbishGroups result = scanRoot(root, context, queryManager,
                    installedApps != null ? installedApps : Collections.<String>emptyList(), junkOnly, callback);

            if (result != null) {

                groups.primaryItems.addAll(result.primaryItems);

                groups.tertiaryItems = result.tertiaryItems;
                groups.secondaryItems = result.secondaryItems;
                groups.quaternaryItems = result.quaternaryItems;

            }

        }
        return groups;
    }

    /**
     * Scan all roots
     *
     * @param context         the context
     * @param installedApps   installed apps
     * @param rootList        scan root list
     * @param callback item call back and progress call back
     * @return list group object
     */
    public static RubbishGroups scanAllRoots(Context context, List<String> installedApps, List<StorageVolumes.VolumeInfo> rootList,
                                                        final ScanItemsCallback callback) {
        return scanRoots(context, CompoundedQueryManager.getInstance(context), installedApps, rootList, false, callback);
    }

    /**
     * Scan specify root
     *
     * @param root            scan root
     * @param context         the current context
     * @param queryManager    the query manager
     * @param installedApps   installed apps
     * @param callback        item call back and progress call back
     * @return RubbishGroups group object that include all cache data
     */
    public static RubbishGroups scanRoot(StorageVolumes.VolumeInfo root,
                                         Context context, CompoundedQueryManager queryManager,
                                         List<String> installedApps, boolean junkOnly, ScanItemsCallback callback) {

        Logger.debug("SCAN", "before scan ,wait for result!");
        queryManager.waitForDataReady();
        CompoundedQueryManager.CompoundedResult result = queryManager.compoundQuery(installedApps);

        // packageMap is keyed by package name, and groupMap by the hashed name of a top-level
        // directory, which is why the loop below hashes each listed name before looking it up.
        HashMap<String, List<PackageCacheDao>> packageMap = result.itemsByPkg;
        HashMap<String, CompoundedQueryManager.PathGroup> groupMap = result.groupsByDir;

        Logger.debug("SCAN", "scan " + root.path);
        Logger.debug("CacheDirScanner", "scan " + root.path);

        Logger.debug("CacheDirScanner", "Android = " + KeyHasher.hashKey("Android"));
        // root.path serves both as the listed directory and as a string prefix for the package
        // cache path below, so it needs a trailing separator, as in "/storage/emulated/0/".
        File androidRoot = new File(root.path);
        if (!androidRoot.exists()) {
            return null;
        }
        String[] firstPathList = FileArrayUtils.listFileNames(androidRoot);
        if (callback != null) {
            callback.onScanItem(root.path, 0, 0, null, 0);
        }

        int fileCount = 0;
        // A root that cannot be listed yields null, after the callback has already been told about
        // the root.
        if (firstPathList == null) {
            return null;
        }
        RubbishGroups rubbishGroups = new RubbishGroups();

        List<CleanItem> results = new ArrayList<CleanItem>();

        //clean first,second path
        for (int i = 0; i < firstPathList.length; i++) {
            if (callback != null) {
                callback.onScanItem(firstPathList[i], 0, 0, null, 0);
            }
            String firstPath = firstPathList[i];
            File firstPathFile = new File(androidRoot, firstPath);
            if (firstPathFile.isFile()) {
                continue;
            }

            String firstPathHash = KeyHasher.hashKey(firstPath);
            if (TextUtils.isEmpty(firstPathHash)) {
                continue;
            }

            CompoundedQueryManager.PathGroup pathGroup = groupMap.get(firstPathHash);
            if (pathGroup == null) {
                continue;
            }
            Logger.debug("CacheDirScanner", "scan " + firstPathList[i]);
            // label keeps the on-disk spelling so that second-level specs can reuse it as their
            // baseDir.
            pathGroup.label = firstPathList[i];
            for (PackageCacheDao firstPathCacheDao : pathGroup.items) {
                firstPathCacheDao.spec.baseDir = firstPathList[i];
                firstPathCacheDao.spec.enabled = true;
                fileCount++;
            }
            if (pathGroup.itemsBySubDir.isEmpty() || !firstPathFile.exists()) {
                continue;
            }
            String[] secondPathList = FileArrayUtils.listFileNames(firstPathFile);
            if (secondPathList == null) {
                continue;
            }

            for (int j = 0; j < secondPathList.length; j++) {
                if (callback != null) {
                    callback.onScanItem(secondPathList[j], 0, 0, null, 0);
                }
                String secondPath = secondPathList[j];
                String secondPathHash = KeyHasher.hashKey(secondPath);
                Set<PackageCacheDao> items2 = pathGroup.itemsBySubDir.get(secondPathHash);
                if (items2 == null || items2.isEmpty()) {
                    continue;
                }
                Logger.debug("CacheDirScanner", "scan second " + secondPathList[j]);
                for (PackageCacheDao secondPathCacheDao : items2) {
                    secondPathCacheDao.spec.baseDir = pathGroup.label;
                    secondPathCacheDao.spec.midDir = secondPathList[j];
                    secondPathCacheDao.spec.enabled = true;
                    fileCount++;
                }
            }
        }
        Logger.debug("CacheDirScanner", fileCount + " files has been cleaned");

        // Must run before the package loop, since getAdviceByPackage returns null until the advice
        // table has been built.
        CleanAdviceConfig.loadAdviceConfig(context);

        //扫描文件
        DirScanToken fileScanToken = new DirScanToken("CacheDirToken", 1500L);
        //扫描App
        DirScanToken appScanToken = new DirScanToken("CachePkgToken", 4000L);
        // fileScanToken and countToken are shared by every package in this scan. appScanToken is
        // restarted for each package, and the package's query-entry loop stops once it reports a
        // timeout.
        DirScanToken countToken = new DirScanToken("ScanFileToken", 15000L);

        // Each package named in PackageCacheDao.packageNames, plus this app's own package, gets an
        // entry. The empty lists are immutable, so nothing may add to them later.
        for (int i = 0; i < PackageCacheDao.packageNames.length; i++) {
            String pkg = PackageCacheDao.packageNames[i];
            List<PackageCacheDao> lst = packageMap.get(pkg);
            if (lst == null) {
                packageMap.put(pkg, Collections.<PackageCacheDao>emptyList());
            }
        }
        if (packageMap.get(context.getPackageName()) == null) {
            packageMap.put(context.getPackageName(), Collections.<PackageCacheDao>emptyList());
        }

        // The module table stored under key 101 is cast to a map and passed unchanged to each
        // buildSubItem call.
        HashMap<String, CleanModuleRegistry.CleanModule> cleanModules =
                (HashMap<String, CleanModuleRegistry.CleanModule>) CleanModuleRegistry.CleanModule.getModuleMap(context).get(101);

        // Each installed special package is moved to the front, and each addFirst lands ahead of
        // the previous one, so their order reverses; for example, [p, A, q, B, C] with A, B and C
        // moved in that order becomes [C, B, A, p, q]. A package that is not installed is not
        // added, because remove returns false.
        final LinkedList<String> installed = new LinkedList<String>(installedApps);
        if (installed.remove("com.facebook.katana")) {
            installed.addFirst("com.facebook.katana");
        }
        if (installed.remove("com.whatsapp")) {
            installed.addFirst("com.whatsapp");
        }

        if (installed.remove("com.tencent.mm")) {
            installed.addFirst("com.tencent.mm");
        }

        for (String pkg : installed) {
            long scanPkgStartTime = SystemClock.elapsedRealtime();
            String sdcardPkgPath = root.path + "Android/data/" + pkg + "/cache";
            File sdcardPkgDir = new File(sdcardPkgPath);
            List<PackageCacheDao> cacheItems = packageMap.get(pkg);
            // A package is processed when the query has entries for it or when its cache directory
            // exists on this root.
            if ((cacheItems != null && !cacheItems.isEmpty()) || sdcardPkgDir.exists()) {
                final CleanItem pkgItem = new CleanItem();
                // The advice text for the package's category, or null if it has none, is kept in
                // thumbnailUrl.
                pkgItem.thumbnailUrl = CleanAdviceConfig.getAdviceByPackage(pkg);

                pkgItem.count = 4;
                pkgItem.packageName = pkg;
                CleanItem splashItem = null;
                // A special package also gets splashItem, which collects every child regardless of
                // score, alongside pkgItem.
                boolean isSpecial = SpecialAppList.specialPackages.contains(pkg);
                if (isSpecial) {
                    splashItem = new CleanItem();
                    splashItem.thumbnailUrl = CleanAdviceConfig.getAdviceByPackage(pkg);
                    splashItem.count = 4;
                    splashItem.packageName = pkg;
                }
                buildSpecialItem(context, root, pkgItem, splashItem, callback, fileScanToken);
                // Special packages also receive splash items from collectSplashItems, and their
                // appScanToken starts with 30000L instead of the default.
                if (isSpecial) {
                    buildAppCleanItems(context, root, splashItem, callback);
                    appScanToken.start(30000L);
                } else {
                    appScanToken.start();
                }

                if (sdcardPkgDir.exists()) {
                    AppCacheScanner.buildAppCacheFile(context, root, sdcardPkgDir, pkgItem, callback, fileScanToken, appScanToken, countToken);
                }

                if (cacheItems != null && !cacheItems.isEmpty()) {
                    for (PackageCacheDao cacheItem : cacheItems) {
                        // Once appScanToken times out, the remaining query entries of this package
                        // are skipped.
                        if (appScanToken.isTimedOut()) {
                            break;
                        }
                        if (!queryManager.isCleanable(cacheItem, isSpecial)) {
                            continue;
                        }

                        buildSubItem(context, root, pkgItem, splashItem, cacheItem, callback, fileScanToken, appScanToken, countToken, cleanModules);
                    }
                    Logger.debug("CacheDirScanner", "scan = " + pkg + " cost = " + (SystemClock.elapsedRealtime() - scanPkgStartTime) + ", count = " + cleanedCount);
                    // lastUsedTime is summed from attached children, so a package with nothing
                    // positive attached is left out. This check sits inside the query-entries
                    // branch, so a package found only through its cache directory is not added to
                    // results.
                    if (pkgItem.lastUsedTime > 0) {
                        results.add(pkgItem);
                    }

                    // 特殊处理，通知给UI
                    if (isSpecial) {
                        // Each finished special item is published at once as a one-element list,
                        // passed to onItemsReady with its own number (25, 24 or 26) and kept in
                        // the matching RubbishGroups field.
                        if ("com.whatsapp".equals(pkg)) {
                            rubbishGroups.secondaryItems = new ArrayList<>(1);
                            rubbishGroups.secondaryItems.add(splashItem);
                            callback.onItemsReady(25, rubbishGroups.secondaryItems);
                        } else if ("com.facebook.katana".equals(pkg)) {
                            rubbishGroups.tertiaryItems = new ArrayList<>(1);
                            rubbishGroups.tertiaryItems.add(splashItem);
                            callback.onItemsReady(24, rubbishGroups.tertiaryItems);
                        } else if ("com.tencent.mm".equals(pkg)) {
                            rubbishGroups.quaternaryItems = new ArrayList<>(1);
                            rubbishGroups.quaternaryItems.add(splashItem);
                            callback.onItemsReady(26, rubbishGroups.quaternaryItems);
                        }
                    }

                }
            }


        }
        rubbishGroups.primaryItems = results;

        return rubbishGroups;
    }

    /**
     * Builds one item from a query entry through PackageCacheDao.buildItem and keeps it only when
     * the result exists and has a positive lastUsedTime. The item is attached to pkgItem only when
     * cleanPro is 2 or less, and to splashItem whenever one exists; a special package's entry with
     * cleanPro 3, for example, goes only to splashItem. When both take the item, its parent ends
     * up as splashItem.
     */
    private static CleanItem buildSubItem(Context context, StorageVolumes.VolumeInfo root, CleanItem pkgItem, CleanItem splashItem, PackageCacheDao cacheItem,
                                          ScanItemsCallback callback, DirScanToken fileScanToken, DirScanToken appScanToken, DirScanToken countToken,
                                          HashMap<String, CleanModuleRegistry.CleanModule> cleanModules) {
        Logger.debug("CacheDirScanner", "build SubItem cache pkg="+cacheItem.name
                + ",path="+cacheItem.path+","+PackageCacheDao.PathSpec.toFullString(cacheItem.spec)+" , pathType = "+cacheItem.pathType);
        // pkgItem.description is overwritten on every call, so it ends up as the local name of the
        // last entry processed.
        pkgItem.description = cacheItem.getLocalName(context);
        CleanItem result = PackageCacheDao.buildItem(context, cacheItem, root, callback, fileScanToken, appScanToken, countToken, cleanModules);

        if (result != null && result.lastUsedTime > 0) {
            result.count = 2;
            result.score = cacheItem.cleanPro;
            result.description = cacheItem.getLocalName(context);
            if (cacheItem.cleanPro <= 2) {
                if (pkgItem.children == null) {
                    pkgItem.children = new ArrayList<CleanItem>();
                }
                pkgItem.children.add(result);

                pkgItem.lastUsedTime += result.lastUsedTime;
                result.parent = pkgItem;
            }

            if (splashItem != null) {
                if (splashItem.children == null) {
                    splashItem.children = new ArrayList<CleanItem>();
                }
                splashItem.children.add(result);
                splashItem.lastUsedTime += result.lastUsedTime;
                result.parent = splashItem;
            }
            return result;

        }

        return null;
    }


    /**
     * Adds the package's splash items to the special item, giving each count 2 and score 129, and
     * adds their lastUsedTime to the parent's.
     */
    private static void buildAppCleanItems(Context ctx, StorageVolumes.VolumeInfo root, CleanItem item, ScanItemsCallback callback) {
        Logger.debug("CacheDirScanner", "build AppClean Special item for "+item.packageName);

        List<CleanItem> items = PackageCacheDao.collectSplashItems(ctx, item.packageName, root, callback);
        if (items != null && !items.isEmpty()) {

            for (CleanItem child : items) {
                if (item.children == null) {
                    item.children = new ArrayList<CleanItem>();
                }
                child.count = 2;
                child.score = 129;
                item.children.add(child);
                item.lastUsedTime += child.lastUsedTime;
                child.parent = item;
            }

        }
    }
    
    /**
     * Adds each child from collectForPackage to the package item only when both the item's score
     * and the child's are 2 or less, and adds every child to splashItem without that check. parent
     * is set only on the package-item path, so a child attached only to splashItem gets no parent
     * here.
     */
    private static CleanItem buildSpecialItem(Context ctx, StorageVolumes.VolumeInfo root, CleanItem cleanItem, CleanItem splashItem, 
            ScanItemsCallback callback, DirScanToken fileScanToken) {
        Logger.debug("CacheDirScanner", "build special item for "+cleanItem.packageName);
        List<CleanItem> items = PackageCacheDao.collectForPackage(ctx, cleanItem.packageName, root, callback, fileScanToken);

        if (items != null && !items.isEmpty()) {

            for (CleanItem child : items) {
                child.count = 2;

                if (cleanItem.score <= 2 && child.score <= 2) {
                    if (cleanItem.children == null) {
                        cleanItem.children = new ArrayList<CleanItem>();
                    }
                    cleanItem.children.add(child);
                    cleanItem.lastUsedTime += child.lastUsedTime;
                    child.parent = cleanItem;
                }

                if (splashItem != null) {
                    if (splashItem.children == null) {
                        splashItem.children = new ArrayList<CleanItem>();
                    }
                    splashItem.children.add(child);
                    splashItem.lastUsedTime += child.lastUsedTime;
                }
            }
        }
        return null;
    }
}
