/*
 * Finds leftover-file rules for directories on a storage volume by looking up path keys in three
 * places: a content provider table, then a shared in-memory cache, then a network query. Each hit
 * becomes a ResidualItem. Relative paths are turned into keys with PathSpec and KeyHasher, and
 * key-to-path maps tie each returned row back to the path that was asked for. scan lists the
 * volume's top-level names, and queryRules drops entries with result code 7. resolveRules then
 * repeatedly expands each rule's children that exist on disk and re-queries them until no new
 * children appear. Network results pile up in the static memory cache until saveToDb writes them
 * to the provider in batches and empties it.
 */
package clean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pribetix.albumexpert.provider.ResidualProvider;
import com.pribetix.albumexpert.utils.rubbish.CollectionJoiner;
import com.pribetix.albumexpert.utils.rubbish.KeyHasher;
import com.pribetix.albumexpert.utils.rubbish.LocaleUtils;
import com.pribetix.albumexpert.utils.rubbish.ParamUtil;
import com.pribetix.albumexpert.utils.rubbish.PackageCacheDao.PathSpec;
import com.pribetix.albumexpert.utils.rubbish.RubbishEnvHolder;

import clean.LocalResidualScanner.PathTemplate;
import clean.ResidualItem.RuleEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudResidualScanner {
    /**
     * Network results keyed by the string they were fetched under. Every read and write locks on
     * the map itself, and entries stay until saveToDb flushes them to the provider.
     */
    private static HashMap<String, CloudResult> sCloudMemoryCache = new HashMap();
    /**
     * Refreshed from the config's reduce setting at the start of every queryResidualItems call.
     * When true, the network query sends the original relative paths instead of their keys.
     */
    public static boolean cloudOnly = false;

    /**
     * Writes every cached network result to the provider table and then empties the cache, all
     * while holding the cache lock so no query adds entries partway through. Rows go out in
     * batches of 200: with 450 entries, the loop sends 200 at the 200th and again at the 400th
     * entry, and the tail sends the last 50.
     */
    public static void saveToDb(Context context) {
        Logger.log("ResidualScannerCloud", "save cloud data Into db");
        Uri uri = ResidualProvider.getUriForCode(context, 200);
        List content = new ArrayList();
        synchronized (sCloudMemoryCache) {
            Logger.debug("ResidualScannerCloud", "sCloudMemoryCache.size = " + sCloudMemoryCache.size());
            if (sCloudMemoryCache.isEmpty()) {
            } else {
                for (CloudResult cloudResult : sCloudMemoryCache.values()) {
                    content.add(cloudResult.toContentValues());
                    if (content.size() % 200 == 0) {
                        ContentValues[] array = (ContentValues[]) content.toArray(new ContentValues[content.size()]);
                        content.clear();
                        context.getContentResolver().bulkInsert(uri, array);
                    }
                }
                if (!content.isEmpty()) {
                    ContentValues[] array = (ContentValues[]) content.toArray(new ContentValues[content.size()]);
                    content.clear();
                    context.getContentResolver().bulkInsert(uri, array);
                }
                sCloudMemoryCache.clear();
            }
        }
    }

    /**
     * Single lookup in the memory cache by key under the cache lock; returns null when the key is
     * absent.
     */
    private static CloudResult getCachedItem(String str) {
        synchronized (sCloudMemoryCache) {
            return (CloudResult) sCloudMemoryCache.get(str);
        }
    }

    /**
     * Runs queryResidualItems, whose map is keyed by dir key, and re-keys the same items by the
     * relative path each was asked under. A null or empty result is handed back unchanged, and an
     * item without a relative path throws because it could not be keyed.
     */
    public static HashMap<String, ResidualItem> queryByRelativePath(Context context, Set<String> relativePathSet, long ageLimit) {
        HashMap<String, ResidualItem> residualItems = queryResidualItems(context, relativePathSet, ageLimit);
        HashMap<String, ResidualItem> hashMap = new HashMap();
        if (residualItems == null || residualItems.isEmpty()) {
            return residualItems;
        }
        for (ResidualItem residualItem : residualItems.values()) {
            if (TextUtils.isEmpty(residualItem.relPath)) {
                throw new RuntimeException("no relatvie path for " + residualItem);
            }
            hashMap.put(residualItem.relPath, residualItem);
        }
        return hashMap;
    }

    /**
     * Resolves each relative path in three tiers: provider rows updated within ageLimit of now,
     * then the memory cache, then one network query for the rest. The returned map is keyed by dir
     * key and mixes provider items (source 3) with cloud or memory items (source 1). Returns null
     * for a null or empty set, and also when a network query is needed but fails or returns
     * nothing, which discards the provider hits found earlier.
     */
    public static HashMap<String, ResidualItem> queryResidualItems(Context context, Set<String> set, long ageLimit) {
        Map hashMap;
        // A negative ageLimit selects the default of 604800000 ms, which is seven days (7 × 24 ×
        // 3600 × 1000).
        if (ageLimit < 0) {
            ageLimit = 604800000L;
        }
        long currentTimeMillis = System.currentTimeMillis();
        cloudOnly = RubbishEnvHolder.getConfig().isReduceEnabled();
        if (set == null || set.isEmpty()) {
            return null;
        }
        Set<String> hashSet = new HashSet(set);
        Logger.debug("ResidualScannerCloud", "query set size= " + hashSet.size());
        Map hashMap2 = new HashMap();
        // Maps each key back to the path it came from; paths that produce the same key collapse to
        // one entry, the later path winning. hashSet is then refilled with the distinct keys.
        for (String str : hashSet) {
            hashMap2.put(PathSpec.toKey(PathSpec.splitSlash(str)), str);
        }
        hashSet.clear();
        hashSet.addAll(hashMap2.keySet());
        String join = CollectionJoiner.join(hashSet, true);
        Uri uriForCode = ResidualProvider.getUriForCode(context, 200);
        long currentTimeMillis2 = System.currentTimeMillis();
        // Selects rows whose dir is one of the keys and whose ut lies in (now − ageLimit, now].
        // With the default age and now = 1,000,000,000, the bounds are ut > 395,200,000 and ut <=
        // 1,000,000,000.
        String str2 = "(dir in (" + join + ")) and (ut>" + (currentTimeMillis2 - ageLimit) + ") and (ut<=" + currentTimeMillis2 + ")";
        Cursor cursor = null;
        try {
            // A failing provider query is swallowed and leaves cursor null, so every key falls
            // through to the cache and network tiers.
            cursor = context.getContentResolver().query(uriForCode, null, str2, null, null);
        } catch (Throwable th) {
        }
        Map hashMap3 = new HashMap();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int i = cursor.getInt(cursor.getColumnIndex("pathid"));
                    String string = cursor.getString(cursor.getColumnIndex("dir"));
                    int i2 = cursor.getInt(cursor.getColumnIndex("rescode"));
                    int i3 = cursor.getInt(cursor.getColumnIndex("cleantype"));
                    int i4 = cursor.getInt(cursor.getColumnIndex("contenttype"));
                    int i5 = cursor.getInt(cursor.getColumnIndex("cleanadv"));
                    String string2 = cursor.getString(cursor.getColumnIndex("dirs"));
                    String string3 = cursor.getString(cursor.getColumnIndex("pkgs"));
                    String string4 = cursor.getString(cursor.getColumnIndex("repkgs"));
                    String string5 = cursor.getString(cursor.getColumnIndex("langnamealert"));
                    String string6 = cursor.getString(cursor.getColumnIndex("subdirs"));
                    int i6 = cursor.getInt(cursor.getColumnIndex("cleantime"));
                    String string7 = cursor.getString(cursor.getColumnIndex("suffixinfo"));
                    int i7 = cursor.getInt(cursor.getColumnIndex("unincleantime"));
                    ResidualItem residualItem = new ResidualItem();
                    residualItem.pathId = i;
                    residualItem.dir = string;
                    residualItem.resCode = i2;
                    residualItem.cleanType = i3;
                    residualItem.contentType = i4;
                    residualItem.cleanAdv = i5;
                    residualItem.dirs = string2;
                    residualItem.pkgs = string3;
                    residualItem.repkgs = string4;
                    residualItem.langNameAlert = string5;
                    residualItem.subdirs = string6;
                    residualItem.cleanTime = i6;
                    residualItem.suffixInfo = string7;
                    residualItem.uninstallCleanTime = i7;
                    // The dir column holds the key, so hashMap2 turns it back into the caller's
                    // path; a row whose key was not asked for throws.
                    residualItem.relPath = (String) hashMap2.get(residualItem.dir);
                    if (TextUtils.isEmpty(residualItem.relPath)) {
                        throw new RuntimeException("can't find real dir map for " + residualItem.dir);
                    }
                    residualItem.source = 3;
                    residualItem.finishLoad();
                    hashMap3.put(residualItem.dir, residualItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Keys left in hashSet are those the provider did not answer; if none remain, the provider
        // items are the whole result.
        hashSet.removeAll(hashMap3.keySet());
        Logger.debug("ResidualScannerCloud", "cached query set size = " + hashMap3.keySet().size());
        if (hashSet.isEmpty()) {
            return (HashMap) hashMap3;
        }
        List arrayList = new ArrayList();
        // cloudOnly decides what the network is asked for: the original relative paths of the
        // missing keys, or the keys themselves. The same strings are later used to look up results
        // in the network map and in the cache copy.
        if (cloudOnly) {
            for (String str3 : hashSet) {
                arrayList.add((String) hashMap2.get(str3));
            }
        } else {
            arrayList.addAll(hashSet);
        }
        // Keys already held in memory need no network call. If none remain, the results come from
        // the copy of the cached entries taken here.
        Map cachedResults = new HashMap();
        synchronized (sCloudMemoryCache) {
            // Removing cached keys from hashSet only decides whether a network call is needed.
            // arrayList still lists every missing entry, so a network call also re-requests
            // entries that are already cached.
            hashSet.removeAll(sCloudMemoryCache.keySet());
            for (String str4 : (List<String>) arrayList) {
                CloudResult cached = sCloudMemoryCache.get(str4);
                if (cached != null) {
                    cachedResults.put(str4, cached);
                }
            }
        }
        CloudQuery cloudQuery = new CloudQuery();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (hashSet.isEmpty()) {
            Logger.debug("ResidualScannerCloud", "fetch cloud data from memory");
            hashMap = new HashMap();
        } else {
            hashMap = null;
            try {
                Map buildParams = ParamUtil.getInstance().buildParams(context);
                Logger.debug("ResidualScannerCloud", "cloud query set size= " + arrayList.size());
                // Failures are logged and leave hashMap null, which the check below turns into a
                // null result.
                hashMap = cloudQuery.query(arrayList, LocaleUtils.getLocaleTag(), buildParams);
            } catch (Exception e) {
                Logger.log("ResidualScannerCloud", e.getMessage(), (Throwable) e);
            }
            Logger.debug("ResidualScannerCloud", "cloud query cost " + (SystemClock.elapsedRealtime() - elapsedRealtime));
            if (hashMap == null || hashMap.isEmpty()) {
                Logger.debug("ResidualScannerCloud", "cloud items is empty");
                return null;
            }
            Logger.debug("ResidualScannerCloud", "cloud query result size = " + hashMap.size());
        }
        List cloudResults = new ArrayList();
        // Each requested string must be found in the network map or, failing that, in the cached
        // copy. A string found in neither throws, with both the key and its path in the message.
        for (String str32 : (List<String>) arrayList) {
            CloudResult cloudResult = (CloudResult) hashMap.get(str32);
            if (cloudResult == null) {
                cloudResult = (CloudResult) cachedResults.get(str32);
                if (cloudResult == null) {
                    throw new RuntimeException("no cloud result for " + str32 + " / " + ((String) hashMap2.get(str32)) + " / " + hashMap.size() + "/" + arrayList.size());
                }
            }
            cloudResults.add(cloudResult);
        }
        synchronized (sCloudMemoryCache) {
            // Only fresh network results enter the cache; when everything came from memory,
            // hashMap is empty and the cache is unchanged.
            sCloudMemoryCache.putAll(hashMap);
        }
        for (CloudResult cloudResult : (List<CloudResult>) cloudResults) {
            ResidualItem residualItem = new ResidualItem();
            residualItem.pathId = cloudResult.pathId;
            residualItem.dir = cloudResult.dir;
            residualItem.resCode = cloudResult.resCode;
            residualItem.cleanType = cloudResult.cleanType;
            residualItem.contentType = cloudResult.contentType;
            residualItem.cleanAdv = cloudResult.cleanAdv;
            residualItem.dirs = cloudResult.dirs;
            residualItem.pkgs = cloudResult.pkgs;
            residualItem.repkgs = cloudResult.rePkgs;
            residualItem.langNameAlert = cloudResult.langNameAlert;
            residualItem.extraInfo = cloudResult.extraInfo;
            residualItem.subdirs = cloudResult.subDirs;
            residualItem.cleanTime = cloudResult.cleanTime;
            residualItem.suffixInfo = cloudResult.suffixInfo;
            residualItem.uninstallCleanTime = cloudResult.uncleanTime;
            // Cloud results are matched back through the dir they carry, so that dir must be one
            // of the query keys or the item throws.
            residualItem.relPath = (String) hashMap2.get(residualItem.dir);
            if (TextUtils.isEmpty(residualItem.relPath)) {
                throw new RuntimeException("can't find real dir map for " + residualItem.dir);
            }
            residualItem.source = 1;
            residualItem.finishLoad();
            hashMap3.put(residualItem.dir, residualItem);
        }
        // putAll already copied the entries into the memory cache map, so clearing this map leaves
        // the cache untouched.
        hashMap.clear();
        Logger.debug("ResidualScannerCloud", "query residual cost = " + (System.currentTimeMillis() - currentTimeMillis));
        return (HashMap) hashMap3;
    }

    /**
     * With no subDirs given, the names directly under the volume root are used as the relative
     * paths to look up.
     */
    public List<ResidualItem> scan(Context context, StorageVolumes.VolumeInfo request, String[] subDirs) {
        String[] listFileNames;
        if (subDirs == null) {
            listFileNames =   FileArrayUtils.listFileNames(new File(request.path));
        } else {
            listFileNames = subDirs;
        }
        Logger.debug("ResidualScannerCloud", "subDirs = " + listFileNames);
        return resolveRules(context, request, queryRules(context, request, listFileNames));
    }

    /**
     * Looks up the given names as relative paths with the default age and keeps every item except
     * those with result code 7, which are logged and dropped. Returns null when subDirs is null or
     * nothing is found; the list can still be empty if every item had code 7.
     */
    public List<ResidualItem> queryRules(Context context, StorageVolumes.VolumeInfo request, String[] subDirs) {
        if (subDirs == null) {
            return null;
        }
        Map hashMap = new HashMap();
        Set hashSet = new HashSet();
        for (int i = 0; i < subDirs.length; i++) {
            hashMap.put(KeyHasher.hashKey(subDirs[i]), subDirs[i]);
            hashSet.add(subDirs[i]);
        }
        List arrayList = new ArrayList();
        HashMap<String, ResidualItem> queryByRelativePath = queryByRelativePath(context, hashSet, -1);
        if (queryByRelativePath == null || queryByRelativePath.isEmpty()) {
            return null;
        }
        for (String str : queryByRelativePath.keySet()) {
            ResidualItem residualItem1 = (ResidualItem) queryByRelativePath.get(str);
            if (residualItem1 == null) {
                throw new RuntimeException("no cloud item for " + str);
            } else if (residualItem1.resCode != 7) {
                arrayList.add(residualItem1);
            } else {
                Logger.debug("ResidualScannerCloud", "remove unmarked path " + residualItem1.relPath);
            }
        }
        return arrayList;
    }

    /**
     * Walks the rule tree level by level. Each round expands the current items into children that
     * exist on disk, queries all paths gathered so far, and merges the answers into the new
     * children, which become the next round's input. The loop ends when a round yields no
     * children, and any failed round makes the whole call return null. The top-level list is
     * returned, with children hung off each item's children list.
     */
    public List<ResidualItem> resolveRules(Context context, StorageVolumes.VolumeInfo request, List<ResidualItem> rules) {
        if (rules == null || rules.isEmpty()) {
            Logger.debug("ResidualScannerCloud", "input rule is empty");
            return null;
        }
        List toQueryDaos = new ArrayList(rules);
        // Accumulates the relative paths of every child found across all rounds, so each round's
        // query also covers the paths from earlier rounds.
        Set resolvedPaths = new HashSet();
        while (toQueryDaos != null && !toQueryDaos.isEmpty()) {
            Logger.debug("ResidualScannerCloud", "########before toQueryDaos.size = " + toQueryDaos.size());
            List expandedDaos = expandChildren(context, request, toQueryDaos, resolvedPaths);
            if (applyCloudResults(context, resolvedPaths, expandedDaos)) {
                toQueryDaos = expandedDaos;
                Logger.debug("ResidualScannerCloud", "#########after toQueryDaos.size = " + toQueryDaos.size());
            } else {
                Logger.debug("ResidualScannerCloud", "#########load rule form network failed!");
                return null;
            }
        }
        for (ResidualItem prepareItem : rules) {
            prepareItem(prepareItem);
        }
        return rules;
    }

    /**
     * Builds the key for a child of path. More than two slash-separated parts use the PathSpec key
     * plus "/child". Otherwise each part is hashed with KeyHasher and joined with "+", then
     * "+child" is appended, so "a/b" with child c gives hashKey(a)+"+"+hashKey(b)+"+c". A path
     * made only of slashes splits to nothing and returns childDir alone.
     */
    private String buildChildPath(String path, String childDir) {
        String[] splits = path.split("/");
        if (splits == null || splits.length == 0) {
            return childDir;
        }
        StringBuilder sb = new StringBuilder();
        if (splits.length > 2) {
            sb.append(PathSpec.toKey(PathSpec.splitSlash(path)));
            sb.append("/");
            sb.append(childDir);
        } else {
            for (int s = 0; s < splits.length; s++) {
                if (s != 0) {
                    sb.append("+");
                }
                sb.append(KeyHasher.hashKey(splits[s]));
            }
            sb.append("+");
            sb.append(childDir);
        }
        return sb.toString();
    }

    /**
     * Drops code-7 items from their parent's children, builds a key-to-name map for each remaining
     * item's directory, and creates one child per name in dirNames. A child is kept only when its
     * key template resolves against that map and its absolute path exists. Each kept child is
     * linked to its parent, added to toRescanSet by relative path, and returned for the next query
     * round; the item's subdir entries are resolved with the same map.
     */
    public List<ResidualItem> expandChildren(Context context, StorageVolumes.VolumeInfo request, List<ResidualItem> toQueryDaos, Set<String> toRescanSet) {
        List expandedList = new ArrayList();
        Iterator it = toQueryDaos.iterator();
        HashMap dirMap = new HashMap();
        while (it.hasNext()) {
            ResidualItem dao = (ResidualItem) it.next();
            if (dao.resCode == 7) {
                if (!(dao.parent == null || dao.parent.children == null)) {
                    dao.parent.children.remove(dao);
                }
            } else if (TextUtils.isEmpty(dao.relPath)) {
                throw new RuntimeException("dao.relPath is empty " + dao);
            } else {
                dao.absPath = PathUtils.resolvePath(request.path + dao.relPath);
                // dirMap is cleared and refilled for each item, so templates only resolve against
                // the current item's names.
                collectDirMap(context, dao.relPath, dao.absPath, dirMap);
                if (!(dao.dirNames == null || dao.dirNames.isEmpty())) {
                    for (String child : dao.dirNames) {
                        if (!(".".equals(child) || "..".equals(child))) {
                            ResidualItem childDao = new ResidualItem();
                            // Code-5 children are keyed with PathSpec over the full joined path;
                            // other codes use buildChildPath, which hashes short paths part by
                            // part.
                            if (dao.resCode == 5) {
                                childDao.dir = PathSpec.toKey(PathSpec.splitSlash(dao.relPath + "/" + child));
                            } else {
                                childDao.dir = buildChildPath(dao.relPath, child);
                            }
                            childDao.parent = dao;
                            String wholePath = PathTemplate.parse(childDao.dir).resolve(dirMap);
                            if (!TextUtils.isEmpty(wholePath)) {
                                childDao.relPath = wholePath;
                                childDao.absPath = PathUtils.resolvePath(request.path + wholePath);
                                // The children list is created as soon as a template resolves, so
                                // a parent can end up with an empty list when none of its resolved
                                // children exists on disk.
                                if (childDao.parent.children == null) {
                                    childDao.parent.children = new ArrayList();
                                }
                                if (new File(childDao.absPath).exists()) {
                                    toRescanSet.add(childDao.relPath);
                                    childDao.parent.children.add(childDao);
                                    expandedList.add(childDao);
                                }
                            }
                        }
                    }
                }
                // Called after the children loop, while dirMap still holds this item's names.
                resolveSubDirs(context, request, dao, dirMap);
            }
        }
        return expandedList;
    }

    /**
     * Queries every path in toRescanSet and merges each new item with the result stored under its
     * relative path. Returns false when the query gives null or misses any requested path. In the
     * second case, toRescanSet is reduced to the missing paths so the log shows them.
     */
    public boolean applyCloudResults(Context context, Set<String> toRescanSet, List<ResidualItem> toQueryDaos) {
        HashMap cloudResults = queryByRelativePath(context, toRescanSet, -1);
        if (cloudResults == null) {
            return false;
        }
        if (!cloudResults.keySet().containsAll(toRescanSet)) {
            Logger.debug("ResidualScannerCloud", "#######no proper result found for " + toRescanSet);
            toRescanSet.removeAll(cloudResults.keySet());
            Logger.debug("ResidualScannerCloud", "#######result don't include = " + toRescanSet);
            return false;
        }
        for (ResidualItem applyToRule : toQueryDaos) {
            ResidualItem.mergeCloudResult(applyToRule, (ResidualItem) cloudResults.get(applyToRule.relPath));
        }
        return true;
    }

    /**
     * Fills the map with a KeyHasher key-to-name entry for each slash-separated part of
     * relativePath, clearing and reusing the map passed in. When the split gives fewer than two
     * parts, the names found inside absolutePath are added too. For example, "data" adds
     * hashKey("data") plus one entry per file in that directory, so templates under a top-level
     * directory can resolve to its real entries.
     */
    private HashMap<String, String> collectDirMap(Context context, String relativePath, String absolutePath, HashMap<String, String> hashMap) {
        if (hashMap == null) {
            hashMap = new HashMap();
        } else {
            hashMap.clear();
        }
        String[] PathSpecs = relativePath.split("/");
        if (PathSpecs != null && PathSpecs.length > 0) {
            for (int s = 0; s < PathSpecs.length; s++) {
                hashMap.put(KeyHasher.hashKey(PathSpecs[s]), PathSpecs[s]);
            }
        }
        if (PathSpecs.length >= 2) {
            return hashMap;
        }
        String[] listFileNames =   FileArrayUtils.listFileNames(new File(absolutePath));
        if (listFileNames == null || listFileNames.length <= 0) {
            return hashMap;
        }
        for (int s = 0; s < listFileNames.length; s++) {
            hashMap.put(KeyHasher.hashKey(listFileNames[s]), listFileNames[s]);
        }
        return hashMap;
    }

    /**
     * Resolves each subdir entry of the item once. Entries that already hold a relative path are
     * skipped, an entry with no path throws, and the rest have their template resolved against the
     * map. Entries whose template does not resolve, or whose absolute path does not exist, are
     * removed from the list, so only existing subdirs remain.
     */
    private void resolveSubDirs(Context context, StorageVolumes.VolumeInfo request, ResidualItem dao, HashMap<String, String> hashMap) {
        if (dao.subdirEntries != null && !dao.subdirEntries.isEmpty()) {
            Iterator it = dao.subdirEntries.iterator();
            while (it.hasNext()) {
                RuleEntry entry = (RuleEntry) it.next();
                if (!TextUtils.isEmpty(entry.relPath)) {
                    continue;
                } else if (TextUtils.isEmpty(entry.path)) {
                    throw new RuntimeException("subdirs for " + dao.dir + " is illegal");
                } else {
                    String wholePath = PathTemplate.parse(entry.path).resolve(hashMap);
                    entry.relPath = wholePath;
                    entry.absPath = PathUtils.resolvePath(request.path + wholePath);
                    if (TextUtils.isEmpty(wholePath)) {
                        it.remove();
                    } else {
                        entry.absPath = PathUtils.resolvePath(request.path + wholePath);
                        if (new File(entry.absPath).exists()) {
                            Logger.debug("ResidualScannerCloud", entry.absPath + " exist[subdir]");
                        } else {
                            Logger.debug("ResidualScannerCloud", entry.absPath + " don't exist[subdir]");
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    private static void prepareItem(ResidualItem prepareItem) {
    }
}
