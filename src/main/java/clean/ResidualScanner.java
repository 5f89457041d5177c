/*
 * Finds leftover directories and files on each storage volume and returns them as residual items
 * and ad items. scan starts one shared background thread that fills the static residualCache with
 * cloud results per volume. Meanwhile the caller runs four local scans. The caller then waits up
 * to 5000 ms for that thread and merges everything into two groups. Each raw ResidualItem goes
 * through collectCacheItem. Items that match the caller's paths by package hash or by rule regex
 * are dropped. The rest become a CleanItem through processRule, collectRuleFiles and addPath. Only
 * paths older than the item's cleanTime are recorded, and their sizes are summed into
 * lastUsedTime.
 */
package clean;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pribetix.albumexpert.bean.CleanItem;
import com.pribetix.albumexpert.utils.rubbish.GuardedWaiter;
import com.pribetix.albumexpert.utils.rubbish.PackageCacheDao;
import com.pribetix.albumexpert.utils.rubbish.RubbishHasher;
import com.pribetix.albumexpert.utils.rubbish.ScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResidualScanner {
    /**
     * Cloud results keyed by volume path. The background thread writes to it and scan reads it,
     * always under the map's own monitor. It is cleared only when a new thread is started, so
     * callers that join a running scan read what that thread produces.
     */
    private static HashMap<String, List<CleanItem>> residualCache = new HashMap<>();
    /**
     * Volatile because scan reads it without scanLock when deciding whether to wait.
     */
    private static volatile Thread scanThread = null;
    private static Object scanLock = new Object();
    /**
     * Waiters of every caller since the current thread started. The thread wakes each of them and
     * clears the set when it ends.
     */
    private static Set<GuardedWaiter> scanWaiters = new HashSet<>();

    public static ScanResult scan(final Context context,
                                     List<StorageVolumes.VolumeInfo> dirs,
                                     List<String> paths,
                                     GuardedWaiter waiter,
                                     ScanCallback callback) {
        ScanResult result = new ScanResult();
        // On missing input, both result fields refer to the same empty list.
        if (dirs == null || paths == null || paths.isEmpty()) {
            result.adItems = new ArrayList<CleanItem>(0);
            result.residualItems = result.adItems;
            return result;
        }

        final ScanFilter filter = new ScanFilter();
        filter.setNames(paths);
        filter.loadSuffixGroups(context);

        // Locks are taken in the order scanLock, scanWaiters, then a waiter, both here and in the
        // thread's finally block. If a thread is already running, this caller only registers its
        // waiter. The running thread keeps the dirs, filter and callback of the caller that
        // started it.
        synchronized (scanLock) {
            synchronized (scanWaiters) {
                scanWaiters.add(waiter);
            }
            if (scanThread == null) {
                scanThread = new Thread("residual-scan") {
                    @Override
                    public void run() {
                        try {
                            fillCache(context, dirs, residualCache, filter, callback);
                            CloudResidualScanner.saveToDb(context);
                        } finally {
                            synchronized (scanLock) {
                                scanThread = null;
                                synchronized (scanWaiters) {
                                    for (GuardedWaiter w : scanWaiters) {
                                        // Each waiter's monitor is held while waking it, matching
                                        // the synchronized block around waitFor in scan.
                                        synchronized (w) {
                                            w.wakeUp();
                                        }
                                    }
                                    scanWaiters.clear();
                                }
                            }
                        }
                        Logger.debug("ResidualScanner2", "cloud query finished");
                    }
                };
                // Cleared before start so this run does not read entries left by an earlier one.
                synchronized (residualCache) {
                    residualCache.clear();
                }
                scanThread.start();
            }
        }

        LocalResidualScanner localScanner = new LocalResidualScanner();
        HashMap<String, List<CleanItem>> cloudResults = new HashMap<String, List<CleanItem>>();
        ArrayList<CleanItem> cloudItems = new ArrayList<CleanItem>();
        ArrayList<CleanItem> localRuleItems = new ArrayList<CleanItem>();
        ArrayList<CleanItem> packageItems = new ArrayList<CleanItem>();
        ArrayList<CleanItem> markerItems = new ArrayList<CleanItem>();
        List<CleanItem> allItems = new ArrayList<CleanItem>();

        // Each volume is scanned locally into four separate lists, so that rule results can later
        // serve as a fallback for cloud results. matcher is new per volume, while localScanner is
        // shared across volumes.
        for (StorageVolumes.VolumeInfo dir : dirs) {
            LocalResidualScanner matcher = new LocalResidualScanner();
            File parentDir = new File(dir.path);
            String[] childNames = FileArrayUtils.listFileNames(parentDir);

            List<ResidualItem> ruleResults = matcher.scanResidual(context, dir, childNames);
            List<ResidualItem> items = ruleResults;
            if (ruleResults == null) {
                items = new ArrayList<ResidualItem>();
            }
            for (ResidualItem item : items) {
                collectCacheItem(item, localRuleItems, filter);
                Logger.info("ResidualScanner2", "local rule: " + item);
            }

            List<ResidualItem> extraResults = ExtraRuleScanner.scanExtraRules(context, dir, paths, childNames);
            for (ResidualItem item : extraResults) {
                collectCacheItem(item, cloudItems, filter);
            }

            List<ResidualItem> scannerResults = localScanner.scanResiduals(context, dir, childNames);
            if (scannerResults != null && !scannerResults.isEmpty()) {
                for (ResidualItem item : scannerResults) {
                    collectCacheItem(item, packageItems, filter);
                }
            }

            List<ResidualItem> markerResults = matcher.scanSpecDirs(context, dir);
            if (markerResults != null && !markerResults.isEmpty()) {
                for (ResidualItem item : markerResults) {
                    collectCacheItem(item, markerItems, filter);
                    Logger.info("ResidualScanner2.RSS", "SpecResult: name=" + item.getName() + ",rule=" + item.absPath);
                }
            }
        }

        Logger.debug("ResidualScanner2", "start waiting " + System.currentTimeMillis());
        // The wait is bounded at 5000 ms. If it times out, volumes the thread has not reached yet
        // have no cache entry and add nothing to allItems.
        if (scanThread != null) {
            synchronized (waiter) {
                waiter.waitFor(5000);
            }
        }
        Logger.debug("ResidualScanner2", "exit waiting , " + System.currentTimeMillis());

        for (StorageVolumes.VolumeInfo dir : dirs) {
            synchronized (residualCache) {
                if (residualCache.get(dir.path) != null) {
                    cloudResults.put(dir.path, residualCache.get(dir.path));
                }
            }
            if (cloudResults.get(dir.path) != null) {
                allItems.addAll(cloudResults.get(dir.path));
            }
        }
        // Local rule items are used only when no volume produced any cloud item. For example, if
        // two volumes both have null or empty cache entries, localRuleItems fill in. If either
        // volume has one cloud item, all local rule items are ignored.
        if (allItems.isEmpty()) {
            allItems.addAll(localRuleItems);
        }
        allItems.addAll(cloudItems);
        allItems.addAll(packageItems);
        allItems.addAll(markerItems);

        // Group results
        HashMap<String, CleanItem> cleanGroup = new HashMap<String, CleanItem>();
        HashMap<String, CleanItem> adGroup = new HashMap<String, CleanItem>();
        for (CleanItem item : allItems) {
            // lastUsedTime holds the summed byte size from addPath, so entries under 10 bytes are
            // dropped.
            if (item.lastUsedTime < 10) {
                Logger.info("ResidualScanner2", "scanAllDir, [0KB Dir] path=" + item.label);
                continue;
            }
            // count 5 goes to ad items keyed by absPath, and a later item with the same key
            // replaces the earlier one. All other items are merged by name. For example, two items
            // named X with sizes 100 and 50 become the first item with size 150 and the union of
            // both tag sets.
            if (item.count == 5) {
                if (TextUtils.isEmpty(item.detail)) {
                    item.detail = item.key;
                }
                adGroup.put(item.key, item);
            } else {
                CleanItem existing = cleanGroup.get(item.description);
                if (existing == null) {
                    cleanGroup.put(item.description, item);
                } else {
                    Set<String> tags = existing.tags;
                    tags.addAll(item.tags);
                    existing.lastUsedTime += item.lastUsedTime;
                }
            }
        }

        if (result.adItems == null) {
            result.adItems = new ArrayList<CleanItem>();
        }
        result.adItems.addAll(adGroup.values());
        if (result.residualItems == null) {
            result.residualItems = new ArrayList<CleanItem>();
        }
        result.residualItems.addAll(cleanGroup.values());
        Logger.debug("ResidualScanner2", "data ready, return ");
        return result;
    }

    /**
     * A volume whose cloud scan returned null is still stored as null, and scan skips such
     * entries.
     */
    private static void fillCache(Context context, List<StorageVolumes.VolumeInfo> dirs, HashMap<String, List<CleanItem>> cache, ScanFilter filter, ScanCallback callback) {
        if (dirs == null) {
            return;
        }
        for (StorageVolumes.VolumeInfo dir : dirs) {
            List<CleanItem> items = scanDirFromCloud(context, dir, filter, callback);

            synchronized (cache) {
                cache.put(dir.path, items);
            }
        }
    }

    /**
     * Returns null only when the cloud scanner returns null. Otherwise it returns the filtered
     * CleanItems, which may be an empty list.
     */
    private static List<CleanItem> scanDirFromCloud(Context context, StorageVolumes.VolumeInfo dir, ScanFilter filter, ScanCallback callback) {
        CloudResidualScanner scanner = new CloudResidualScanner();
        File parentDir = new File(dir.path);
        String[] childNames = FileArrayUtils.listFileNames(parentDir);

        List<ResidualItem> items = scanner.scan(context, dir, childNames);
        if (items == null) {
            return null;
        }

        ArrayList<CleanItem> results = new ArrayList<CleanItem>();
        for (ResidualItem item : items) {
            Logger.info("ResidualScanner2", "scanDirFromCloud : dao = " + item);
            collectCacheItem(item, results, filter);
        }
        return results;
    }

    /**
     * Exclusion runs first: an item is dropped if any package hash matches a caller name, or if
     * its rule regex fully matches one. An unnamed item is not kept itself, but its children are
     * collected instead. A named item is added only if at least one path was recorded into its
     * tags.
     */
    private static void collectCacheItem(ResidualItem item, List<CleanItem> results, ScanFilter filter) {
        if (item.pkgSet != null && containsAny(filter.nameHashes, item.pkgSet)) {
            return;
        }
        if (item.rule != null && filter.matchesRule(item.rule)) {
            return;
        }

        String name = item.getName();
        if (TextUtils.isEmpty(name)) {
            if (item.children == null || item.children.isEmpty()) {
                Logger.warn("ResidualScanner2", "collectCacheItemByName error data : path = " + item.rootPath + ", relativePath = " + item.relPath);
                return;
            }
            for (ResidualItem child : item.children) {
                collectCacheItem(child, results, filter);
            }
            return;
        }

        CleanItem clean = new CleanItem();
        clean.description = name;
        clean.hidden = false;
        clean.label = item.absPath;
        clean.key = item.absPath;

        processRule(item, results, clean, filter);
        if (clean.tags != null && !clean.tags.isEmpty()) {
            Logger.info("ResidualScanner2", "getResidualData : " + name + "item.pathes = " + clean.tags + ", item.size=" + clean.lastUsedTime);
            results.add(clean);
        }
    }

    /**
     * Sets count and picks how paths are gathered. For resCode 2 or 3, contentType 101 gives count
     * 5, which scan routes to adItems, and any other contentType gives 14. resCode 4 and 5 record
     * nothing, so collectCacheItem drops the item. resCode 6 records paths only for contentType
     * 101.
     */
    private static void processRule(ResidualItem item, List<CleanItem> results, CleanItem clean, ScanFilter filter) {
        switch (item.resCode) {
            case 2:
            case 3:
                if (item.contentType == 101) {
                    clean.count = 5;
                } else {
                    clean.count = 14;
                }
                if (item.cleanType == 1 || item.cleanType == 3) {
                    // The listing of absPath's children applies only to resCode 3 items with a
                    // non-empty package set. Every other cleanType 1 or 3 item goes through
                    // addRuleItem, with no child listing.
                    if (item.pkgSet != null && item.pkgSet.size() > 0 && item.resCode == 3 && (item.cleanType == 3 || item.cleanType == 1)) {
                        String[] childFiles = FileArrayUtils.listFileNames(new File(item.absPath));
                        collectRuleFiles(item, results, clean, filter, childFiles == null ? null : Arrays.asList(childFiles));
                    } else {
                        addRuleItem(item, results, clean, filter);
                    }
                } else if (item.cleanType == 4) {
                    // cleanType 4 gathers files by extension under absPath, recursing into
                    // subdirectories.
                    scanBySuffix(item, clean, new File(item.absPath), filter.suffixGroups);
                }
                break;
            case 4:
            case 5:
                break;
            case 6:
                clean.count = 5;
                if (item.contentType == 101) {
                    addRuleItem(item, results, clean, filter);
                    Logger.info("ResidualScanner2", "AD data: " + item);
                }
                break;
        }
    }

    /**
     * Passes null for childFiles, so the direct-children listing in collectRuleFiles is skipped.
     */
    private static void addRuleItem(ResidualItem item, List<CleanItem> results, CleanItem clean, ScanFilter filter) {
        collectRuleFiles(item, results, clean, filter, null);
    }

    /**
     * Children of item.absPath are added unless their name equals the last segment of a rule entry.
     */
    private static void collectRuleFiles(ResidualItem item, List<CleanItem> results, CleanItem clean, ScanFilter filter, List<String> childFiles) {
        // childFiles is non-null only when called from processRule's listing branch. A rule entry
        // with relPath a/b/cache protects a child named cache, while every other child of absPath
        // is recorded.
        if (childFiles != null && childFiles.size() > 0) {
            Set<String> relPaths = new HashSet<String>();
            if (item.subdirEntries != null) {
                for (ResidualItem.RuleEntry entry : item.subdirEntries) {
                    int slash = entry.relPath.lastIndexOf("/");
                    String rel = entry.relPath.substring(slash + 1);
                    relPaths.add(rel);
                }
            }
            for (String fileName : childFiles) {
                if (relPaths.contains(fileName)) {
                    continue;
                }
                String resolved = PathUtils.resolvePath(item.absPath + "/" + fileName);
                addPath(resolved, clean, item, item.cleanType);
            }
        }

        // Children are handled by shape. A child with subdir entries records each entry's path. A
        // child with its own children is processed recursively into the same clean, so its paths
        // and count land on this item. A leaf with no fallback paths or no packages is recorded
        // directly. A child that has both becomes a separate CleanItem in results.
        if (item.children != null && !item.children.isEmpty()) {
            ArrayList<String> suffixFiles = null;
            boolean addParent = false;
            for (ResidualItem child : item.children) {
                if (child.subdirEntries != null && !child.subdirEntries.isEmpty()) {
                    if (suffixFiles == null) {
                        suffixFiles = new ArrayList<String>();
                    }
                    collectSuffixPaths(child.subdirEntries, child, clean, suffixFiles);
                } else if (child.children != null && !child.children.isEmpty()) {
                    processRule(child, results, clean, filter);
                } else if (child.fallbackPaths == null || child.fallbackPaths.isEmpty() || child.pkgSet == null || child.pkgSet.isEmpty()) {
                    // For a resCode 6 parent with fallback paths, a same-named leaf child is not
                    // recorded. The parent's own absPath is recorded once after the loop instead.
                    if (item.fallbackPaths != null && !item.fallbackPaths.isEmpty() && item.getName().equals(child.getName()) && item.resCode == 6) {
                        addParent = true;
                    } else {
                        addPath(child.absPath, clean, child, child.cleanType);
                    }
                } else {
                    collectCacheItem(child, results, filter);
                }
            }
            if (addParent && item.resCode == 6) {
                addPath(item.absPath, clean, item, item.cleanType);
            }
        } else if (!TextUtils.isEmpty(item.extraTag)) {
            return;
        } else if (item.subdirEntries != null && !item.subdirEntries.isEmpty()) {
            String rootPath = item.absPath;
            walkDirectory(item.subdirEntries, rootPath, item, clean);
        } else {
            addPath(item.absPath, clean, item, item.cleanType);
        }
    }

    /**
     * Walks down from dir and records the parts that no rule entry lies under. A child counts as
     * inside if any entry has a null fullPath or a fullPath that starts with the child's path, and
     * inside children are walked further. Otherwise the child is recorded with the first entry's
     * cleanType. For example, with the single entry /r/a/keep, /r/a is walked, /r/a/tmp is
     * recorded, and /r/a/keep is walked. An empty entry list records nothing.
     */
    private static void walkDirectory(List<ResidualItem.RuleEntry> entries, String dir, ResidualItem item, CleanItem clean) {
        String[] children = FileArrayUtils.listFileNames(new File(dir));
        if (children != null && children.length > 0) {
            for (String child : children) {
                String full = dir + "/" + child;
                ResidualItem.RuleEntry outside = null;
                boolean inside = false;
                for (ResidualItem.RuleEntry entry : entries) {
                    if (entry.fullPath != null && !entry.fullPath.startsWith(full)) {
                        if (outside == null) {
                            outside = entry;
                        }
                    } else {
                        inside = true;
                    }
                }
                if (inside) {
                    walkDirectory(entries, full, item, clean);
                } else if (outside != null) {
                    addPath(full, clean, item, outside.cleanType);
                }
            }
        }
    }

    private static void collectSuffixPaths(List<ResidualItem.RuleEntry> entries, ResidualItem item, CleanItem clean, List<String> parentPaths) {
        for (ResidualItem.RuleEntry entry : entries) {
            // Every entry is passed to addPath with its own cleanType. parentPaths only collects
            // the entries whose cleanType is not 1 or 3.
            if (entry.cleanType != 1 && entry.cleanType != 3) {
                parentPaths.add(entry.fullPath);
            }
            addPath(entry.fullPath, clean, item, entry.cleanType);
        }
    }

    /**
     * Records a path only when the item's skipFlag is 0 and PackageCacheDao reports the path older
     * than item.cleanTime. Modes 1 and 3 always record. Mode 4 records only when suffixInfo is
     * set, and any other mode records nothing. A repeated path stays once in tags, but its size is
     * added again.
     */
    private static void addPath(String path, CleanItem clean, ResidualItem item, int mode) {
        if (item.skipFlag != 0) {
            return;
        }
        if (PackageCacheDao.isOlderThan(item.cleanTime, path)) {
            if (mode == 1 || mode == 3) {
                if (clean.tags == null) {
                    clean.tags = new HashSet<String>();
                }
                clean.tags.add(path);
                clean.lastUsedTime += FileUtils.getPathSize(path);
            } else if (mode == 4) {
                if (!TextUtils.isEmpty(item.suffixInfo)) {
                    if (clean.tags == null) {
                        clean.tags = new HashSet<String>();
                    }
                    clean.tags.add(path);
                    clean.lastUsedTime += FileUtils.getPathSize(path);
                }
            }
        }
    }

    /**
     * True if any element of items is in set. An empty items set gives false.
     */
    private static boolean containsAny(Set<String> set, TreeSet<String> items) {
        for (String item : items) {
            if (set.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * suffixInfo lists group ids separated by pipes. For example, 1|3 allows the union of groups 1
     * and 3. Files whose extension is in that union are kept, and all other files with an
     * extension are recorded.
     */
    private static void scanBySuffix(ResidualItem item, CleanItem clean, File dir, SparseArray<Set<String>> groupMap) {
        String[] children = FileArrayUtils.listFileNames(dir);
        if (children == null || children.length == 0 || groupMap == null || TextUtils.isEmpty(item.suffixInfo)) {
            return;
        }
        String[] groupIds = item.suffixInfo.split("\\|");
        Set<String> allowed = new HashSet<String>();
        for (String id : groupIds) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            // A non-numeric id throws NumberFormatException. An id with no group makes addAll
            // throw on the null value. Either way the id is logged and skipped, and the other ids
            // still apply.
            try {
                Set<String> group = groupMap.get(Integer.valueOf(id).intValue());
                allowed.addAll(group);
            } catch (Exception e) {
                Logger.info("ResidualScanner2", "handleSuffix: " + item);
                Logger.info("ResidualScanner2", "handleSuffix: ", e);
            }
        }
        for (String child : children) {
            File childFile = new File(dir, child);
            if (childFile.isFile()) {
                String childPath = childFile.getName();
                int dot = childPath.lastIndexOf('.');
                // files without an extension are skipped
                if (dot >= 0) {
                    // Only the text after the last dot is compared, case-sensitively, so a file
                    // named a.tar.gz is checked against gz.
                    String extra = childPath.substring(dot + 1);
                    if (!allowed.contains(extra)) {
                        addPath(childFile.getAbsolutePath(), clean, item, item.cleanType);
                    }
                }
            } else {
                // Subdirectories are scanned with the same allowed groups, recomputed on each
                // call.
                scanBySuffix(item, clean, new File(dir, child), groupMap);
            }
        }
    }

    /**
     * Built once per scan from the caller's paths and the suffix groups, and shared with the
     * background thread that scan starts.
     */
    public static class ScanFilter {
        List<String> names;
        Set<String> nameHashes;
        SparseArray<Set<String>> suffixGroups;

        /**
         * Names are kept as-is for regex matching and also stored as decimal hash strings to
         * compare with item.pkgSet. Empty names and names that hash to 0 are left out.
         */
        public void setNames(List<String> values) {
            this.names = values;
            this.nameHashes = new HashSet<String>();
            for (String name : values) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                long hash = RubbishHasher.hashKey(name);
                if (hash == 0) {
                    continue;
                }
                this.nameHashes.add(String.valueOf(hash));
            }
        }

        public void loadSuffixGroups(Context context) {
            this.suffixGroups = LocalResidualScanner.loadSuffixes(context);
        }

        /**
         * Each comma-separated part is compiled as a regex and must match an entire name, not just
         * a prefix. For example, the rule abc.*,xyz with the names abcdef and q returns true on
         * the first part, and collectCacheItem then drops the item. Empty parts are skipped. A
         * part that is not a valid regex makes Pattern.compile throw PatternSyntaxException.
         */
        public boolean matchesRule(String ruleStr) {
            if (TextUtils.isEmpty(ruleStr)) {
                return false;
            }
            String[] parts = ruleStr.split(",");
            for (String part : parts) {
                if (TextUtils.isEmpty(part)) {
                    continue;
                }
                Matcher matcher = Pattern.compile(part).matcher("");
                for (String name : this.names) {
                    matcher.reset(name);
                    if (matcher.matches()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Both lists are filled by scan. adItems holds the count 5 group, and residualItems holds the
     * items merged by name.
     */
    public static class ScanResult {
        public List<CleanItem> adItems;
        public List<CleanItem> residualItems;
    }
}
