/*
 * Finds leftover directories on a storage volume using rules from a read-only rule database.
 * buildScanIndex loads the root rules into a tree keyed by path segments. collectItems walks the
 * volume against that tree to give matching rules a real path. resolvePaths then expands matched
 * rules level by level through database lookups of child path IDs and child names, drops children
 * missing on disk, and resolves subdir entries against name maps from listDirNames. Language and
 * package names for every visited rule are then filled in by ID. ResidualDir objects are shared
 * and mutated in place, so the stages must run in the order scanResiduals uses.
 */
package clean;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pribetix.albumexpert.db.rubbish.ReadOnlyDatabase;
import com.pribetix.albumexpert.utils.rubbish.CacheRuleConfig;
import com.pribetix.albumexpert.utils.rubbish.CollectionJoiner;
import com.pribetix.albumexpert.utils.rubbish.KeyHasher;
import com.pribetix.albumexpert.utils.rubbish.PathSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ResidualScanner2 {

    /**
     * Runs the three stages in order; existingNames, when given, replaces the disk listing of the
     * volume root only. Returns null when there are no root rules or an argument is null, because
     * collectItems returns null then and resolvePaths passes null through.
     */
    public List<ResidualDir> scanResiduals(Context context, StorageVolumes.VolumeInfo volume, String[] existingNames) {
        ScanIndex scanIndex = buildScanIndex(context);
        List<ResidualDir> existingItems = collectItems(context, volume, scanIndex, existingNames);
        resolvePaths(context, volume, existingItems);
        return existingItems;
    }

    public static ScanIndex buildScanIndex(Context context) {
        ReadOnlyDatabase database = new ReadOnlyDatabase(context, CacheRuleConfig.RuleDb.getDbPath(context));
        HashMap<String, IndexNode> nodeMap = new HashMap<String, IndexNode>();
        List<ResidualDir> residuals = new ArrayList<ResidualDir>();
        //读取所有的资源库文件
        try {
            // Only root rules are loaded here; deeper rules are fetched later in queryLevel by ID
            // or by dir key. A query failure is logged and leaves the list partial or empty, and
            // an empty list makes collectItems return null.
            Cursor c = database.query("select * from pathquery where contenttype=101 and cleantype=1", null);
            if (c != null) {
                Logger.debug("ResidualScannerAdv", "root dir match cnt = " + c.getCount());
                if (c.moveToFirst()) {
                    do {

                        ResidualDir residualDir = readPathRow(c, null);
                        residuals.add(residualDir);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            Logger.error("ResidualScannerAdv", "", e);
        }
        database.close();

        // These two counters only feed the debug log below.
        int totalMarked = 0;
        int maxLevel = 0;
        for (ResidualDir entry : residuals) {
            String path = entry.dir;
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            // Each '+'-separated segment becomes one tree level, and markExistingFiles looks
            // segments up by KeyHasher.hashKey of real directory names. For example 'k1+k2'
            // creates root node k1 with child k2, and the rule is attached to k2.
            String[] levels = path.split("\\+");
            if (levels == null || levels.length == 0) {
                continue;
            }
            if (levels.length > maxLevel) {
                maxLevel = levels.length;
            }
            HashMap<String, IndexNode> nodes = nodeMap;
            for (int i = 0; i < levels.length; ++i) {
                IndexNode node = nodes.get(levels[i]);
                boolean isLast = i == levels.length - 1;
                // A node is created only once per name; the first entry whose path ends at a
                // node is attached to it, and totalMarked counts the attached entries.
                if (node == null) {
                    node = new IndexNode();
                    node.name = levels[i];
                    nodes.put(node.name, node);
                }
                if (isLast && node.residualDir == null) {
                    node.residualDir = entry;
                    ++totalMarked;
                }
                // Every visited node gets a children map, even a leaf, so markExistingFiles tests
                // for emptiness rather than null.
                if (node.children == null) {
                    node.children = new HashMap<String, IndexNode>();
                }
                nodes = node.children;
            }
        }
        ScanIndex scanIndex = new ScanIndex();
        scanIndex.nodes = nodeMap;
        scanIndex.residuals = residuals;
        Logger.debug("ResidualScannerAdv", "total adv cnt = " + totalMarked + " ,  maxLevel = " + maxLevel);
        return scanIndex;
    }

    public static List<ResidualDir> collectItems(
            Context context, StorageVolumes.VolumeInfo volume,
            ScanIndex scanIndex, String[] existingNames) {
        // A null or empty index yields null rather than an empty list, which resolvePaths also
        // returns unchanged.
        if (context == null || volume == null || scanIndex == null
                || scanIndex.residuals == null || scanIndex.residuals.isEmpty()) {
            return null;
        }
        //立即标记出实际存在的路径
        markExistingFiles(volume.path, scanIndex.nodes, existingNames);
        List<ResidualDir> items = new ArrayList<ResidualDir>();
        for (ResidualDir residualDir : scanIndex.residuals) {
            // Only rules that markExistingFiles gave a fullPath are kept. Rules whose directory is
            // absent never get one, and neither do rules sharing a leaf node with an earlier rule,
            // since only the first is attached.
            if (TextUtils.isEmpty(residualDir.fullPath)) {
                continue;
            }
            // Assumes fullPath starts with volume.path; e.g. volume '/storage/emulated/0' and
            // fullPath '/storage/emulated/0/foo/bar' give '/foo/bar', keeping the leading slash
            // that listDirNames strips.
            residualDir.relativePath = residualDir.fullPath.substring(volume.path.length());
            items.add(residualDir);
        }
        return items;
    }

    /**
     * Walks the real directory tree in step with the index tree. A child directory whose hashed
     * name is a key at this level either gives the attached rule its canonical full path or, when
     * no rule is attached, is descended into. A node with a rule is not descended further, so
     * rules below a matched ancestor get no path here.
     */
    private static void markExistingFiles(String parentFullPath, HashMap<String, IndexNode> nodeMap, String[] existingNames) {
        File parent = new File(parentFullPath);
        if (!parent.exists()) {
            return;
        }
        // Only the top-level call may supply names; recursive calls pass null and list each
        // directory from disk.
        if (existingNames == null) {
            existingNames = FileListing.listFileNames(parent);
        }
        if (existingNames == null) {
            return;
        }
        for (int i = 0; i < existingNames.length; ++i) {
            File child = new File(parent, existingNames[i]);
            // Only directories can match a node; regular files are passed over.
            if (child.isFile()) {
                continue;
            }
            IndexNode node = nodeMap.get(KeyHasher.hashKey(existingNames[i]));
            if (node == null) {
                continue;
            }
            child = new File(parent, existingNames[i]);
            if (node.residualDir != null) {
                node.residualDir.fullPath = PathUtils.canonicalPath(child.getAbsolutePath());
            } else if (node.children != null && !node.children.isEmpty()) {
                markExistingFiles(PathUtils.canonicalPath(child.getAbsolutePath()), node.children, null);
            }
        }
    }


    /**
     * Holds the root level of the segment tree and the flat list of all loaded root rules. Tree
     * nodes point at objects in that list, so setting a path through the tree updates the list
     * that collectItems reads.
     */
    public static class ScanIndex {
        HashMap<String, IndexNode> nodes;
        List<ResidualDir> residuals;
    }

    /**
     * name is the segment key the node is stored under, residualDir is the first rule whose key
     * ends here, and children is the next level.
     */
    public static class IndexNode {
        public String name;
        public ResidualDir residualDir = null;
        public HashMap<String, IndexNode> children;
    }

    /**
     * Copies one pathquery row into the given ResidualDir, or into a new one when null is passed,
     * so queryLevel can fill placeholders already linked to a parent. Its own assignments leave
     * relativePath, fullPath, parent and children alone, which keeps paths prebuilt for named
     * children. subDirNames and pkgNames are replaced only when their source column is non-empty.
     */
    private static ResidualDir readPathRow(Cursor cursor, ResidualDir residualDir) {
        int pathId = cursor.getInt(cursor.getColumnIndex("pathid"));
        String dir = cursor.getString(cursor.getColumnIndex("dir"));
        int resCode = cursor.getInt(cursor.getColumnIndex("rescode"));
        int cleanType = cursor.getInt(cursor.getColumnIndex("cleantype"));
        int contentType = cursor.getInt(cursor.getColumnIndex("contenttype"));
        int cleanAdv = cursor.getInt(cursor.getColumnIndex("cleanadv"));
        String subDirs = cursor.getString(cursor.getColumnIndex("dirs"));
        String pkgs = cursor.getString(cursor.getColumnIndex("pkgs"));
        String repkgs = cursor.getString(cursor.getColumnIndex("repkgs"));
        String langnamealert = cursor.getString(cursor.getColumnIndex("langnamealert"));
        String subdirs = cursor.getString(cursor.getColumnIndex("subdirs"));
        int cleanTime = cursor.getInt(cursor.getColumnIndex("cleantime"));
        String suffixInfo = cursor.getString(cursor.getColumnIndex("suffixinfo"));
        int unincleantime = cursor.getInt(cursor.getColumnIndex("unincleantime"));

        if (residualDir == null) {
            residualDir = new ResidualDir();
        }
        residualDir.pathId = pathId;
        residualDir.dir = dir;
        residualDir.resCode = resCode;
        residualDir.cleanType = cleanType;
        residualDir.contentType = contentType;
        residualDir.cleanAdv = cleanAdv;

        residualDir.dirs = subDirs;
        // The list is created whenever dirs is non-empty but filled only for rows with resCode 5.
        // queryLevel reads an empty list as dirs holding child path IDs and a filled one as dirs
        // holding literal child names.
        if (!TextUtils.isEmpty(subDirs)) {
            String[] p = SplitUtils.split(subDirs);
            residualDir.subDirNames = new ArrayList<String>(p.length);
            for (String sub : p) {
                if (TextUtils.isEmpty(sub)) {
                    continue;
                }
                if (residualDir.resCode == 5) {
                    residualDir.subDirNames.add(sub);
                }
            }
        }
        residualDir.pkgs = pkgs;
        // Starts empty; collectIds registers this set under each ID in pkgs, and fillPkgNames adds
        // the package names to it.
        if (!TextUtils.isEmpty(residualDir.pkgs)) {
            residualDir.pkgNames = new TreeSet<String>();
        }
        residualDir.repkgs = repkgs;
        residualDir.langNameAlert = langnamealert;
        residualDir.subdirs = subdirs;
        residualDir.cleanTime = cleanTime;
        residualDir.suffixInfo = suffixInfo;
        residualDir.uninstallCleanTime = unincleantime;

        residualDir.prepare();
        HashMap<String, LangNameEntry> langNames = residualDir.langNames;
        return residualDir;
    }


    /**
     * Expands matched rules one level per pass: queryLevel fetches children of the current level,
     * filterExisting keeps those on disk, and survivors become the next level. diffSet ends
     * holding rules with no matched child row; those rules and the final level then get their
     * subdir entries resolved. Returns src with children linked in, or null for null or empty
     * input.
     */
    public List<ResidualDir> resolvePaths(Context context, StorageVolumes.VolumeInfo volume, List<ResidualDir> src) {
        if (src == null || src.isEmpty()) {
            return null;
        }
        HashSet<ResidualDir> diffSet = new HashSet<ResidualDir>();
        HashMap<Long, List<LangNameEntry>> langNameMap = new HashMap<Long, List<LangNameEntry>>();
        HashMap<Long, List<TreeSet>> pkgMap = new HashMap<Long, List<TreeSet>>();
        // 第一层，搜集 langname和所有的pkg id
        collectIds(src, langNameMap, pkgMap);
        int level = 0;
        List<ResidualDir> prev = src;
        while (prev != null && !prev.isEmpty()) {
            Logger.debug("ResidualScannerAdv", "#########input size = " + prev.size());
            List<ResidualDir> toQueryDaos = queryLevel(context, volume, prev, diffSet, level++);
            Logger.debug("ResidualScannerAdv", "########before toQueryDaos.size = " + toQueryDaos.size());
            // The loop ends either here, with prev still the last queried level, or after
            // filtering removes every child, with prev empty.
            if (toQueryDaos.isEmpty()) {
                break;
            }
            // 删除不存在的文件的residualdir
            filterExisting(context, volume, toQueryDaos);
            // 再次为下一层搜集 langname和所有的pkg id
            collectIds(prev, langNameMap, pkgMap);
            Logger.debug("ResidualScannerAdv", "#########after toQueryDaos.size = " + toQueryDaos.size());
            prev = toQueryDaos;
        }
        // 处理所有动态变量带来的差异
        resolveAll(context, volume, diffSet);
        // 对差异集中的数据搜集IDs
        collectIds(diffSet, langNameMap, pkgMap);
        // prev cannot be null here. After a break its members are also in diffSet, so they are
        // resolved again, but resolveSubdirEntries skips entries that already have a path.
        if (prev != null) {
            // 对最后的结果处理
            resolveAll(context, volume, prev);
            // 搜集所有剩余的 langName 和pkg id
            collectIds(prev, langNameMap, pkgMap);
        }
        // 填充language信息
        fillLangNames(context, langNameMap);
        fillPkgNames(context, pkgMap);
        for (ResidualDir srcItem : src) {
            finishEntry(srcItem);
        }
        return src;
    }

    /**
     * Groups references by database ID so one query per table can fill them all: each
     * LangNameEntry under its id, and each rule's pkgNames set under every package ID in pkgs. An
     * object may be added twice when a rule is collected twice; the fill then just repeats the
     * same assignment. A null split throws, and a non-numeric ID throws NumberFormatException.
     */
    private static void collectIds(
            Collection<ResidualDir> data,
            Map<Long, List<LangNameEntry>> langMap,
            Map<Long, List<TreeSet>> pkgMap) {
        if (data == null || data.isEmpty()) {
            return;
        }
        for (ResidualDir dir : data) {
            if (dir.langNames != null && !dir.langNames.isEmpty()) {
                for (LangNameEntry langName : dir.langNames.values()) {
                    List<LangNameEntry> isSameOne = langMap.get(langName.id);
                    if (isSameOne == null) {
                        isSameOne = new ArrayList<LangNameEntry>();
                        langMap.put(langName.id, isSameOne);
                    }
                    isSameOne.add(langName);
                }
            }
            // readPathRow creates pkgNames only for non-empty pkgs, so rules without packages are
            // skipped here.
            if (dir.pkgNames == null || TextUtils.isEmpty(dir.pkgs)) {
                continue;
            }

            String[] pkgIdStrs = SplitUtils.split(dir.pkgs);
            if (pkgIdStrs == null) {
                throw new RuntimeException(dir.pkgs + " can't be transformed");
            }

            for (int i = 0; i < pkgIdStrs.length; i++) {
                long pkgId = Long.parseLong(pkgIdStrs[i]);
                List<TreeSet> isTheSame = pkgMap.get(pkgId);
                if (isTheSame == null) {
                    isTheSame = new ArrayList<TreeSet>();
                    pkgMap.put(pkgId, isTheSame);
                }
                isTheSame.add(dir.pkgNames);
            }
        }
    }


    /**
     * Builds child placeholders for each rule in the level, fills them with two pathquery lookups
     * and returns the filled children. Every input is first added to diffSet and removed once one
     * of its children comes back, so a rule stays there only without a matched child. Query errors
     * are logged and yield a partial result.
     */
    public List<ResidualDir> queryLevel(
            Context context, StorageVolumes.VolumeInfo volume,
            List<ResidualDir> residualDirs, Set<ResidualDir> diffSet,
            int level) {
        HashMap<Integer, ResidualDir.RuleEntry> subDirMap = new HashMap<Integer, ResidualDir.RuleEntry>();
        HashMap<Integer, ResidualDir> dirIdToMap = new HashMap<Integer, ResidualDir>();
        HashMap<Integer, List<ResidualDir>> dupIdMap = new HashMap<Integer, List<ResidualDir>>();
        HashMap<String, ResidualDir> dirKeyMap = new HashMap<String, ResidualDir>();
        diffSet.addAll(residualDirs);
        for (ResidualDir dir : residualDirs) {
            // subdirs holds rule IDs: each becomes a RuleEntry that the first query fills with its
            // dir key and cleanType, and that resolveSubdirEntries later turns into a path. The
            // null check keeps this to once per rule.
            if (!TextUtils.isEmpty(dir.subdirs) && dir.subdirEntries == null) {
                String[] sds = SplitUtils.split(dir.subdirs);
                if (sds != null && sds.length > 0) {
                    if (dir.subdirEntries == null) {
                        dir.subdirEntries = new ArrayList<ResidualDir.RuleEntry>();
                    }
                    for (int subDirId = 0; subDirId < sds.length; ++subDirId) {
                        ResidualDir.RuleEntry subDir = new ResidualDir.RuleEntry();
                        subDir.pathId = Integer.parseInt(sds[subDirId]);
                        // Keyed by ID, so when several rules list the same ID the map keeps the
                        // entry registered last.
                        subDirMap.put(subDir.pathId, subDir);
                        dir.subdirEntries.add(subDir);
                    }
                }
            }
            // 如果subdir entry已经存在，则不要再次添加
            if (!TextUtils.isEmpty(dir.dirs)
                    && (dir.subDirNames == null || dir.subDirNames.isEmpty())
                    && dir.children == null) {
                // Setting children before any rows arrive makes this branch run once per rule;
                // filterExisting later fills the list with children found on disk.
                dir.children = new ArrayList<ResidualDir>();
                String[] sds = SplitUtils.split(dir.dirs);
                if (sds != null && sds.length > 0) {
                    for (int subDirId = 0; subDirId < sds.length; ++subDirId) {
                        ResidualDir subDir = new ResidualDir();
                        subDir.pathId = Integer.parseInt(sds[subDirId]);
                        subDir.parent = dir;
                        // The first placeholder for an ID goes into dirIdToMap, and a later one
                        // under a different parent goes into dupIdMap so the same row fills it
                        // too. A repeat under the same parent is dropped. Example: parents A and B
                        // both list 42, so A's child is in dirIdToMap and B's in dupIdMap[42].
                        ResidualDir earlier = dirIdToMap.get(subDir.pathId);
                        if (earlier == null) {
                            dirIdToMap.put(subDir.pathId, subDir);
                        } else if (earlier.parent != dir) {
                            List<ResidualDir> dups = dupIdMap.get(subDir.pathId);
                            if (dups == null) {
                                dups = new ArrayList<ResidualDir>();
                                dupIdMap.put(subDir.pathId, dups);
                            }
                            dups.add(subDir);
                        }
                    }
                }
            } else
                if (!TextUtils.isEmpty(dir.dirs)
                        && dir.subDirNames != null
                        && !dir.subDirNames.isEmpty()
                        && dir.children == null) {
                    // 这里只遍历dir 寻找匹配的dir就行，言下之意只扫描一层
                    dir.children = new ArrayList<ResidualDir>();
                    for (String sub : dir.subDirNames) {
                        if (".".equals(sub) || "..".equals(sub)) {
                            continue;
                        }
                        ResidualDir subResidualDir = new ResidualDir();
                        subResidualDir.parent = dir;
                        // Named children get their path up front: parent relativePath '/foo' and
                        // name 'bar' give '/foo/bar'. The dir key is built from those segments so
                        // the second query can match the row by its dir column.
                        subResidualDir.relativePath = dir.relativePath + "/" + sub;
                        subResidualDir.fullPath = PathUtils.canonicalPath(volume.path + subResidualDir.relativePath);
                        subResidualDir.dir = PathSpec.KeyBuilder.toKey(PathSpec.KeyBuilder.splitSlash(subResidualDir.relativePath));
                        dirKeyMap.put(subResidualDir.dir, subResidualDir);
                    }
                }

        }
        Set<Integer> allIds = new HashSet<Integer>();
        allIds.addAll(dirIdToMap.keySet());
        allIds.addAll(subDirMap.keySet());
        // Rule IDs and child IDs share one query; a single row can fill a RuleEntry and child
        // placeholders alike.
        String sql = "select * from pathquery where pathid in (" + CollectionJoiner.join(allIds, false) + ")";
        String dbPath = CacheRuleConfig.RuleDb.getDbPath(context);
        ReadOnlyDatabase database = new ReadOnlyDatabase(context, dbPath);
        List<ResidualDir> result = new ArrayList<ResidualDir>();
        try {
            Cursor cursor = database.query(sql, null);
            if (cursor != null) {
                Logger.debug("ResidualScannerAdv",
                        "query result = " + cursor.getCount() + "/" + allIds.size() +
                                " / suddirMapSize = " + subDirMap.keySet().size() + " / dirIdToMapSize = " + dirIdToMap.keySet().size());
                if (cursor.moveToFirst()) {
                    do {
                        int currPathId = cursor.getInt(cursor.getColumnIndex("pathid"));
                        // When the ID belongs to no placeholder, a new ResidualDir is filled only
                        // so its dir and cleanType can reach the RuleEntry.
                        ResidualDir residualDir = readPathRow(cursor, dirIdToMap.get(currPathId));
                        ResidualDir.RuleEntry entry = subDirMap.get(residualDir.pathId);
                        if (entry != null) {
                            entry.dir = residualDir.dir;
                            entry.cleanType = residualDir.cleanType;
                        }
                        if (dirIdToMap.get(residualDir.pathId) != null) {
                            result.add(residualDir);
                            // A returned child shows its parent has a match, so the parent leaves
                            // diffSet.
                            diffSet.remove(residualDir);
                            diffSet.remove(residualDir.parent);
                        }
                        List<ResidualDir> dups = dupIdMap.get(currPathId);
                        if (dups != null) {
                            for (ResidualDir dup : dups) {
                                // Each duplicate placeholder is filled from the same row while
                                // keeping its own parent.
                                readPathRow(cursor, dup);
                                result.add(dup);
                                diffSet.remove(dup.parent);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("ResidualScannerAdv", "", e);
        }
        database.close();
        // 再次查询依赖的subdir
        database = new ReadOnlyDatabase(context, dbPath);
        // Named children are matched by the dir key computed above; readPathRow keeps the paths
        // they already carry.
        sql = "select * from pathquery where dir in (" + CollectionJoiner.join(dirKeyMap.keySet(), true) + ")";
        try {
            Cursor cursor = database.query(sql, null);
            if (cursor != null) {
                Logger.debug("ResidualScannerAdv", dirKeyMap.keySet().size() + " / " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        String dir = cursor.getString(cursor.getColumnIndex("dir"));
                        ResidualDir residualDir = readPathRow(cursor, dirKeyMap.get(dir));
                        // A row whose dir matches no placeholder is read into a new object and not
                        // used.
                        if (dirKeyMap.get(dir) != null) {
                            result.add(residualDir);
                            diffSet.remove(residualDir);
                            diffSet.remove(residualDir.parent);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("ResidualScannerAdv", "", e);
        }
        database.close();
        return result;
    }

    /**
     * 删除不存在的文件的residualDir
     */
    public void filterExisting(Context context, StorageVolumes.VolumeInfo volume, List<ResidualDir> src) {
        // The name map is rebuilt only when an item's parent differs from the previous item's, so
        // a run of siblings shares one listing; interleaved parents just rebuild it more often.
        Iterator<ResidualDir> iterator = src.iterator();
        HashMap<String, String> dirNames = new HashMap<String, String>();
        ResidualDir parent = null;
        while (iterator.hasNext()) {
            ResidualDir dir = iterator.next();
            // queryLevel always sets parent on the items it returns; an item without one throws.
            if (dir.parent == null) {
                throw new RuntimeException("[parent] = null , " + dir);
            }
            if (parent != dir.parent) {
                parent = dir.parent;
                listDirNames(context, parent.relativePath, parent.fullPath, dirNames);
            }
            // ID-based children have no path yet: their dir key is resolved with the parent's name
            // map, and an empty result leaves the item pathless so it is removed below.
            if (TextUtils.isEmpty(dir.relativePath)) {
                String path = PathTemplate.Parser.parse(dir.dir).resolve(dirNames);
                if (!TextUtils.isEmpty(path)) {
                    dir.relativePath = path;
                    dir.fullPath = PathUtils.canonicalPath(volume.path + dir.relativePath);
                }
            }
            // Resolves the parent's subdir entries with the same name map; entries already holding
            // a path are skipped, so repeating this per child resolves each entry only once.
            resolveSubdirEntries(context, volume, parent, dirNames);

            // Only items whose path exists on disk are linked into the parent's children list that
            // queryLevel created.
            if (TextUtils.isEmpty(dir.relativePath) || !new File(dir.fullPath).exists()) {
                Logger.debug("ResidualScannerAdv", dir.relativePath + " don't exist " + dir.dir);
                iterator.remove();
            } else {
                if (parent != null) {
                    parent.children.add(dir);
                }
            }
        }
    }


    /**
     * Queries every collected language-name ID at once, writes each row's name into all entries
     * registered under its ID, and removes that ID from the map. The map ends empty only if every
     * ID had a row; any leftover throws. The caller's map is emptied as a side effect.
     */
    public static void fillLangNames(Context context, Map<Long, List<LangNameEntry>> langNameIdMap) {
        String sql = "select * from langname where _id in ("
                + CollectionJoiner.join(langNameIdMap.keySet(), false) + ")";
        ReadOnlyDatabase database = new ReadOnlyDatabase(context, CacheRuleConfig.RuleDb.getDbPath(context));
        Cursor cursor = database.query(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    long id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    List<LangNameEntry> isLangName = langNameIdMap.get(id);
                    if (isLangName != null) {
                        for (LangNameEntry entry : isLangName) {
                            entry.name = name;
                        }
                    }
                    langNameIdMap.remove(id);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
        if (!langNameIdMap.isEmpty()) {
            throw new RuntimeException("Don't have enough " + langNameIdMap);
        }

    }


    /**
     * Same pattern for package IDs: each pkgresidual row's pkg is added to every TreeSet
     * registered under its pkgid, one ID may serve several rules, and any ID left without a row
     * throws.
     */
    public void fillPkgNames(Context context, Map<Long, List<TreeSet>> pkgMap) {

        String sql = "select * from pkgresidual where pkgid in ("
                + CollectionJoiner.join(pkgMap.keySet(), false) + ")";
        ReadOnlyDatabase database = new ReadOnlyDatabase(context, CacheRuleConfig.RuleDb.getDbPath(context));
        Cursor cursor = database.query(sql, null);

        if (cursor != null) {
            Logger.debug("ResidualScannerAdv", "result size = " + cursor.getCount() + "/" + pkgMap.keySet().size());
            if (cursor.moveToFirst()) {
                do {
                    long pkgId = cursor.getInt(cursor.getColumnIndex("pkgid"));
                    String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                    List<TreeSet> pkgIds = pkgMap.get(pkgId);
                    // 同一个资源可能对应多个residualDir
                    if (pkgIds != null) {
                        for (TreeSet ts : pkgIds) {
                            ts.add(pkg);
                        }
                    }
                    pkgMap.remove(pkgId);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
        if (!pkgMap.isEmpty()) {
            throw new RuntimeException("Don't have enough " + pkgMap);
        }
    }

    /**
     * For each rule, rebuilds the shared name map from that rule's own path and listing, then
     * resolves its subdir entries with it.
     */
    public void resolveAll(Context context, StorageVolumes.VolumeInfo volume, Collection<ResidualDir> diffSet) {
        Iterator<ResidualDir> iterator = diffSet.iterator();
        HashMap<String, String> dirNames = new HashMap<String, String>();
        while (iterator.hasNext()) {
            ResidualDir dir = iterator.next();
            listDirNames(context, dir.relativePath, dir.fullPath, dirNames);
            resolveSubdirEntries(context, volume, dir, dirNames);
        }
    }

    /**
     * Returns the reusable map, cleared first, mapping KeyHasher.hashKey(name) back to the name,
     * so PathTemplate can turn hashed segments into real names. Example: '/a' gives key(a) plus
     * every name listed inside totalPath, while '/a/b' gives key(a) and key(b) only. dirPath must
     * not be null.
     */
    private HashMap<String, String> listDirNames(
            Context context, String dirPath, String totalPath, HashMap<String, String> reUsable) {
        if (reUsable == null) {
            reUsable = new HashMap<String, String>();
        } else {
            reUsable.clear();
        }
        // Stripping one leading slash keeps the first segment from being empty; an empty dirPath
        // still yields one empty segment and counts as shallow.
        String[] dirNames = (dirPath.startsWith("/") ? dirPath.substring(1) : dirPath).split("/");
        if (dirNames != null && dirNames.length > 0) {
            for (int i = 0; i < dirNames.length; ++i) {
                reUsable.put(KeyHasher.hashKey(dirNames[i]), dirNames[i]);
            }
        }
        // Only shallow paths also take the names found inside the directory
        if (dirNames.length >= 2) {
            return reUsable;
        }
        String[] names = FileListing.listFileNames(new File(totalPath));
        if (names != null && names.length > 0) {
            for (int i = 0; i < names.length; ++i) {
                reUsable.put(KeyHasher.hashKey(names[i]), names[i]);
            }
        }
        return reUsable;
    }

    /**
     * Turns each unresolved RuleEntry's dir key into a path with the name map, and drops entries
     * that resolve to nothing or are missing on disk, so subdirEntries keeps only existing paths.
     * An entry with an empty dir key throws.
     */
    private void resolveSubdirEntries(Context context, StorageVolumes.VolumeInfo volume, ResidualDir parent, HashMap<String, String> dirNames) {
        if (parent.subdirEntries == null || parent.subdirEntries.isEmpty()) {
            return;
        }
        Iterator<ResidualDir.RuleEntry> iterator = parent.subdirEntries.iterator();
        while (iterator.hasNext()) {
            ResidualDir.RuleEntry subDir = iterator.next();
            if (!TextUtils.isEmpty(subDir.relativePath)) {
                continue;
            }

            if (TextUtils.isEmpty(subDir.dir)) {
                throw new RuntimeException("subdirs for " + parent.dir + " is illegal");
            }
            String path = PathTemplate.Parser.parse(subDir.dir).resolve(dirNames);
            // relativePath and fullPath are assigned before the empty check, but an entry with an
            // empty path is removed at once.
            subDir.relativePath = path;
            subDir.fullPath = PathUtils.canonicalPath(volume.path + path);
            if (TextUtils.isEmpty(path)) {
                iterator.remove();
                continue;
            }
            // absolutePath holds the same canonical value as fullPath and is what the existence
            // check uses.
            subDir.absolutePath = PathUtils.canonicalPath(volume.path + path);
            if (!new File(subDir.absolutePath).exists()) {
                Logger.debug("ResidualScannerAdv", subDir.absolutePath + " don't exist[subdir]");
                iterator.remove();
            } else {
                Logger.debug("ResidualScannerAdv", subDir.absolutePath + " exist[subdir]");
            }
        }

    }


    private static void finishEntry(ResidualDir dir) {
    }


}
