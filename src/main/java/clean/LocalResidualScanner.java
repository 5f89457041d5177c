/*
 * Finds leftover app directories on a storage volume by matching directory names against rule rows
 * in a read-only rules database, then expanding the matches level by level. Root matches come from
 * three entry points, and each one passes them to scanTree: KeyHasher keys of the volume's
 * top-level names (scanResidual), Base64-listed special paths (scanSpecDirs), or a prefix tree of
 * ad rules walked on disk (scanResiduals). scanTree alternates two steps. queryChildren turns each
 * item's child ids, child names and subdir rule ids into new items from pathquery. filterExisting
 * resolves their path templates against real names and drops those missing on disk. Language and
 * package names referenced by the gathered items are then filled in bulk from the langname and
 * pkgresidual tables. Each query opens its own ReadOnlyDatabase on the file returned by
 * CacheRuleConfig.fmRelRule.prepareDatFile.
 */
package clean;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import clean.ResidualItem.RuleEntry;
import clean.StorageVolumes.VolumeInfo;

import com.pribetix.albumexpert.db.rubbish.ReadOnlyDatabase;
import com.pribetix.albumexpert.utils.rubbish.CacheRuleConfig;
import com.pribetix.albumexpert.utils.rubbish.CollectionJoiner;
import com.pribetix.albumexpert.utils.rubbish.KeyHasher;
import com.pribetix.albumexpert.utils.rubbish.PackageCacheDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LocalResidualScanner {
    /**
     * Copies one pathquery row into the given item, or into a new one when null, so callers can
     * fill children they built earlier with parent, relPath and absPath, which this method leaves
     * untouched. The package names for pkgSet are added later by fillPkgResiduals.
     */
    private static ResidualItem fillFromCursor(Cursor cursor, ResidualItem residualDir) {
        int pathid = cursor.getInt(cursor.getColumnIndex("pathid"));
        String dir = cursor.getString(cursor.getColumnIndex("dir"));
        int rescode = cursor.getInt(cursor.getColumnIndex("rescode"));
        int cleantype = cursor.getInt(cursor.getColumnIndex("cleantype"));
        int contenttype = cursor.getInt(cursor.getColumnIndex("contenttype"));
        int cleanadv = cursor.getInt(cursor.getColumnIndex("cleanadv"));
        String dirs = cursor.getString(cursor.getColumnIndex("dirs"));
        String pkgs = cursor.getString(cursor.getColumnIndex("pkgs"));
        String repkgs = cursor.getString(cursor.getColumnIndex("repkgs"));
        String langnamealert = cursor.getString(cursor.getColumnIndex("langnamealert"));
        String subdirs = cursor.getString(cursor.getColumnIndex("subdirs"));
        int cleantime = cursor.getInt(cursor.getColumnIndex("cleantime"));
        String suffixinfo = cursor.getString(cursor.getColumnIndex("suffixinfo"));
        int unincleantime = cursor.getInt(cursor.getColumnIndex("unincleantime"));
        if (residualDir == null) {
            residualDir = new ResidualItem();
        }
        residualDir.pathId = pathid;
        residualDir.dir = dir;
        residualDir.resCode = rescode;
        residualDir.cleanType = cleantype;
        residualDir.contentType = contenttype;
        residualDir.cleanAdv = cleanadv;
        residualDir.dirs = dirs;
        if (!TextUtils.isEmpty(residualDir.dirs)) {
            String[] split = SplitUtils.split(residualDir.dirs);
            residualDir.dirNames = new ArrayList<>(split.length);
            for (String str : split) {
                // Child names are kept only for resCode 5 rows; for any other resCode dirNames
                // stays an empty list, and queryChildren then parses dirs as numeric path ids.
                if (!TextUtils.isEmpty(str) && residualDir.resCode == 5) {
                    residualDir.dirNames.add(str);
                }
            }
        }
        residualDir.pkgs = pkgs;
        if (!TextUtils.isEmpty(residualDir.pkgs)) {
            // Left empty here; indexPaths lists it under each package id in pkgs, and
            // fillPkgResiduals adds the names.
            residualDir.pkgSet = new TreeSet();
        }
        residualDir.repkgs = repkgs;
        residualDir.langNameAlert = langnamealert;
        residualDir.subdirs = subdirs;
        residualDir.cleanTime = cleantime;
        residualDir.suffixInfo = suffixinfo;
        residualDir.uninstallCleanTime = unincleantime;
        residualDir.finishLoad();
        HashMap<String, LangNameEntry> langNames = residualDir.langNames;
        return residualDir;
    }

    /**
     * Returns null when no special directory exists on the volume; otherwise it returns the
     * matched rows expanded by scanTree, which itself returns null if none of the paths has a rule
     * row.
     */
    public List<ResidualItem> scanSpecDirs(Context context, VolumeInfo volumeInfo) {
        List<String> specDirs = findSpecDirs(volumeInfo);
        if (specDirs != null && specDirs.size() > 0) {
            Logger.debug("ResidualSL.RSS", "getScanSpecResult = " + specDirs);
            return scanTree(context, volumeInfo,
                    queryByEncodedDirs(context, volumeInfo, specDirs.toArray(new String[specDirs.size()])));
        }
        return null;
    }

    // Decodes the Base64 spec dirs and keeps those that exist on the volume
    private List<String> findSpecDirs(VolumeInfo volumeInfo) {
        List<String> encodedDirs = ResidualItem.getEncodedSpecDirs();
        int size = encodedDirs.size();
        if (size <= 0) {
            return null;
        }
        List<String> existingDirs = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String encoded = encodedDirs.get(i);
            // Flag 0 is Base64.DEFAULT; the decoded text is a path relative to the volume root and
            // is appended directly to volumeInfo.path.
            String decoded = new String(Base64.decode(encoded.getBytes(), 0));
            Logger.log("ResidualSL.RSS", "getSpecDir: " + decoded);
            if (new File(PathUtils.resolvePath(volumeInfo.path + decoded)).exists()) {
                existingDirs.add(decoded);
            }
        }
        // Empty rather than null when none of the paths exist; scanSpecDirs checks both cases.
        return existingDirs;
    }

    /**
     * strArr lists the top-level names on the volume; when it is null, the volume root is listed
     * from disk. The names are matched by KeyHasher key against the dir column, and the matches
     * are expanded by scanTree.
     */
    public List<ResidualItem> scanResidual(Context context, VolumeInfo volumeInfo, String[] strArr) {
        if (strArr == null) {
            strArr = FileArrayUtils.listFileNames(new File(volumeInfo.path));
        }
        Logger.debug("ResidualSL", "subDirs = " + strArr);
        return scanTree(context, volumeInfo, queryByHashedDirs(context, volumeInfo, strArr));
    }

    public List<ResidualItem> queryByHashedDirs(Context context, VolumeInfo volumeInfo, String[] strArr) {
        if (strArr == null) {
            return null;
        }
        Map hashMap = new HashMap();
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i] != null) {
                // Null names are skipped; if two names give the same key, only the later one is
                // kept.
                hashMap.put(KeyHasher.hashKey(strArr[i]), strArr[i]);
            }
        }
        return queryRootDirs(context, volumeInfo, strArr, hashMap);
    }

    public List<ResidualItem> queryByEncodedDirs(Context context, VolumeInfo volumeInfo, String[] strArr) {
        if (strArr == null) {
            return null;
        }
        Map hashMap = new HashMap();
        for (int i = 0; i < strArr.length; i++) {
            // Keyed by the '/'-split path converted with PathSpec.toKey, which is the same form
            // queryChildren builds for name-based children.
            hashMap.put(PackageCacheDao.PathSpec.toKey(PackageCacheDao.PathSpec.splitSlash(strArr[i])), strArr[i]);
        }
        return queryRootDirs(context, volumeInfo, strArr, hashMap);
    }

    /**
     * map goes from database key to the caller's relative path; each returned row gets that path
     * back through its dir column, so relPath and absPath point at the real directory. A query
     * failure is logged and the rows read so far are returned, so the result is a list even when
     * nothing matched.
     */
    public List<ResidualItem> queryRootDirs(Context context, VolumeInfo volumeInfo, String[] strArr, Map<String, String> map) {
        String str = "select * from pathquery where dir in (" + CollectionJoiner.join(map.keySet(), true) + ")";
        String databasePath = CacheRuleConfig.fmRelRule.prepareDatFile(context);
        ReadOnlyDatabase readOnlyDatabase = new ReadOnlyDatabase(context, databasePath);
        List<ResidualItem> arrayList = new ArrayList();
        try {
            Cursor query = readOnlyDatabase.query(str, null);
            if (query != null) {
                Logger.debug("ResidualSL", "root dir match cnt = " + query.getCount());
                if (query.moveToFirst()) {
                    do {
                        ResidualItem residualDir = fillFromCursor(query, null);
                        residualDir.relPath = (String) map.get(residualDir.dir);
                        residualDir.absPath = PathUtils.resolvePath(volumeInfo.path + residualDir.relPath);
                        arrayList.add(residualDir);
                    } while (query.moveToNext());
                }
                query.close();
            }
        } catch (Exception e) {
            Logger.error("ResidualSL", "", e);
        }
        readOnlyDatabase.close();
        return arrayList;
    }

    /**
     * Gathers references into two lookup maps so that fillLangNames and fillPkgResiduals can
     * resolve them with one query each: every LangNameEntry is listed under its id, and the item's
     * pkgSet is listed under each package id in pkgs. An item passed again is listed again, which
     * only repeats the later assignment.
     */
    private static void indexPaths(Collection<ResidualItem> resDirs, Map<Long, List<LangNameEntry>> langNameMap, Map<Long, List<TreeSet>> pkgMap) {
        if (resDirs != null && !resDirs.isEmpty()) {
            for (ResidualItem residualDir : resDirs) {
                List<LangNameEntry> list;
                if (!(residualDir.langNames == null || residualDir.langNames.isEmpty())) {
                    for (LangNameEntry langNameEntry : residualDir.langNames.values()) {
                        list = langNameMap.get(Long.valueOf(langNameEntry.id));
                        if (list == null) {
                            list = new ArrayList<LangNameEntry>();
                            langNameMap.put(Long.valueOf(langNameEntry.id), list);
                        }
                        list.add(langNameEntry);
                    }
                }
                if (!(residualDir.pkgSet == null || TextUtils.isEmpty(residualDir.pkgs))) {
                    String[] split = SplitUtils.split(residualDir.pkgs);
                    // An unsplittable pkgs value aborts the whole scan; each part must also parse
                    // as a long, or Long.parseLong throws.
                    if (split == null) {
                        throw new RuntimeException(residualDir.pkgs + " can't be transformed");
                    }
                    for (int i = 0; i < split.length; i++) {
                        long parseLong = Long.parseLong(split[i]);
                        List<TreeSet> pkgSets = pkgMap.get(Long.valueOf(parseLong));
                        if (pkgSets == null) {
                            pkgSets = new ArrayList<TreeSet>();
                            pkgMap.put(Long.valueOf(parseLong), pkgSets);
                        }
                        pkgSets.add(residualDir.pkgSet);
                    }
                }
            }
        }
    }

    /**
     * Breadth-first expansion of list: each loop pass turns one depth of items into the next, and
     * only the children found on disk move on. Returns null for null or empty input; otherwise it
     * returns the same list, with descendants reachable through children. fillLangNames and
     * fillPkgResiduals throw when an id has no row, which ends the scan with an exception.
     */
    public List<ResidualItem> scanTree(Context context, VolumeInfo volumeInfo, List<ResidualItem> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        Set hashSet = new HashSet();
        Map langNameMap = new HashMap();
        Map pkgMap = new HashMap();
        indexPaths(list, langNameMap, pkgMap);
        List current = list;
        int i = 0;
        while (current != null && !current.isEmpty()) {
            Logger.debug("ResidualSL", "#########input size = " + current.size());
            int nextDepth = i + 1;
            // queryChildren adds current to hashSet and removes each parent that received a child
            // row, so after the loop hashSet holds the items for which no child row was found.
            List queryChildren = queryChildren(context, volumeInfo, current, hashSet, i);
            Logger.debug("ResidualSL", "########before toQueryDaos.size = " + queryChildren.size());
            if (queryChildren.isEmpty()) {
                break;
            }
            // Drops children that do not resolve to an existing path and appends the rest to their
            // parents' children lists; this needs parent set on each child, which queryChildren
            // does.
            filterExisting(context, volumeInfo, queryChildren);
            indexPaths(current, langNameMap, pkgMap);
            Logger.debug("ResidualSL", "#########after toQueryDaos.size = " + queryChildren.size());
            current = queryChildren;
            i = nextDepth;
        }
        // Subdir rules of the leaf items, and below of the deepest level, are resolved here
        // because no later filterExisting pass visits them as parents.
        resolveEntries(context, volumeInfo, hashSet);
        indexPaths(hashSet, langNameMap, pkgMap);
        if (current != null) {
            resolveEntries(context, volumeInfo, current);
            indexPaths(current, langNameMap, pkgMap);
        }
        // Both calls use up their maps and throw if any id has no row in its table.
        fillLangNames(context, langNameMap);
        fillPkgResiduals(context, pkgMap);
        for (ResidualItem discard : list) {
            discard(discard);
        }
        return list;
    }

    /**
     * Builds the next depth for list from three sources: numeric child ids in dirs, child names in
     * dirNames (resCode 5 rows), and numeric subdir rule ids in subdirs. Ids are looked up in one
     * pathquery query and names in a second. Returned children have parent and the row's columns
     * set; name-based children also have relPath and absPath, while id-based ones get them in
     * filterExisting.
     */
    public List<ResidualItem> queryChildren(Context context, VolumeInfo volumeInfo, List<ResidualItem> list, Set<ResidualItem> set, int i) {
        Iterator it = list.iterator();
        Map<Integer, ResidualItem.RuleEntry> subdirMap = new HashMap();
        Map<Integer, ResidualItem> dirIdMap = new HashMap();
        Map<Integer, List<ResidualItem>> dupIdMap = new HashMap();
        Map<String, ResidualItem> dirNameMap = new HashMap();
        // Every input item starts as a leaf; the result loops below remove each parent that
        // receives a child.
        set.addAll(list);
        while (it.hasNext()) {
            ResidualItem residualDir = (ResidualItem) it.next();
            // Subdir ids are parsed only once per item, because subdirEntries stays set on later
            // passes.
            if (!(TextUtils.isEmpty(residualDir.subdirs) || residualDir.subdirEntries != null)) {
                String[] split = SplitUtils.split(residualDir.subdirs);
                if (split != null && split.length > 0) {
                    if (residualDir.subdirEntries == null) {
                        residualDir.subdirEntries = new ArrayList<RuleEntry>();
                    }
                    for (int j = 0; j < split.length; j++) {
                        RuleEntry ruleEntry = new RuleEntry();
                        ruleEntry.subdirId = Integer.parseInt(split[j]);
                        subdirMap.put(Integer.valueOf(ruleEntry.subdirId), ruleEntry);
                        residualDir.subdirEntries.add(ruleEntry);
                    }
                }
            }
            if (TextUtils.isEmpty(residualDir.dirs) || ((residualDir.dirNames != null && !residualDir.dirNames.isEmpty()) || residualDir.children != null)) {
                // Name-based branch: a parent relPath of a and a name of b give a child relPath of
                // a/b, and its dir key is that path through PathSpec.toKey, which is what the
                // second query matches.
                if (!(TextUtils.isEmpty(residualDir.dirs) || residualDir.dirNames == null || residualDir.dirNames.isEmpty() || residualDir.children != null)) {
                    // Created empty; filterExisting appends the children that exist on disk.
                    residualDir.children = new ArrayList<ResidualItem>();
                    for (String str : residualDir.dirNames) {
                        if (!(".".equals(str) || "..".equals(str))) {
                            ResidualItem childDir = new ResidualItem();
                            childDir.parent = residualDir;
                            childDir.relPath = residualDir.relPath + "/" + str;
                            childDir.absPath = PathUtils.resolvePath(volumeInfo.path + childDir.relPath);
                            childDir.dir = PackageCacheDao.PathSpec.toKey(PackageCacheDao.PathSpec.splitSlash(childDir.relPath));
                            dirNameMap.put(childDir.dir, childDir);
                        }
                    }
                }
            } else if (TextUtils.isEmpty(residualDir.dirs) || residualDir.children != null) {
                continue;
            } else {
                residualDir.children = new ArrayList<ResidualItem>();
                String[] split = SplitUtils.split(residualDir.dirs);
                if (split != null && split.length > 0) {
                    for (int j = 0; j < split.length; j++) {
                        ResidualItem childDir = new ResidualItem();
                        childDir.pathId = Integer.parseInt(split[j]);
                        childDir.parent = residualDir;
                        // The first child with a given id goes into dirIdMap and is filled in
                        // place from the row. A later child with the same id under another parent
                        // goes into dupIdMap and is filled from the same row. A repeat under the
                        // same parent is dropped.
                        ResidualItem earlier = dirIdMap.get(Integer.valueOf(childDir.pathId));
                        if (earlier == null) {
                            dirIdMap.put(Integer.valueOf(childDir.pathId), childDir);
                        } else if (earlier.parent != residualDir) {
                            List<ResidualItem> dups = dupIdMap.get(Integer.valueOf(childDir.pathId));
                            if (dups == null) {
                                dups = new ArrayList<ResidualItem>();
                                dupIdMap.put(Integer.valueOf(childDir.pathId), dups);
                            }
                            dups.add(childDir);
                        }
                    }
                }
            }
        }
        Set hashSet = new HashSet();
        hashSet.addAll(dirIdMap.keySet());
        hashSet.addAll(subdirMap.keySet());
        // Child ids and subdir ids share one query, so a single row can serve both roles.
        String idList = CollectionJoiner.join(hashSet, false);
        String idQuery = "select * from pathquery where pathid in (" + idList + ")";
        String databasePath = CacheRuleConfig.fmRelRule.prepareDatFile(context);
        ReadOnlyDatabase readOnlyDatabase = new ReadOnlyDatabase(context, databasePath);
        List arrayList = new ArrayList();
        try {
            Cursor query = readOnlyDatabase.query(idQuery, null);
            if (query != null) {
                Logger.debug("ResidualSL", "query result = " + query.getCount() + "/" + hashSet.size() + " / suddirMapSize = " + subdirMap.keySet().size() + " / dirIdToMapSize = " + dirIdMap.keySet().size());
                if (query.moveToFirst()) {
                    do {
                        // Fills the child built above when the id is a child id; otherwise it
                        // fills a new item that only supplies values for the subdir rule.
                        ResidualItem residualDir = fillFromCursor(query, dirIdMap.get(Integer.valueOf(query.getInt(query.getColumnIndex("pathid")))));
                        ResidualItem.RuleEntry ruleEntry = subdirMap.get(residualDir.pathId);
                        if (ruleEntry != null) {
                            // The row's dir text becomes the rule's path template, which
                            // resolveSubdirs later turns into a real path.
                            ruleEntry.path = residualDir.dir;
                            ruleEntry.cleanType = residualDir.cleanType;
                        }
                        // Only child ids produce results; removing the parent from set marks it as
                        // expanded.
                        if (dirIdMap.get(residualDir.pathId) != null) {
                            arrayList.add(residualDir);
                            set.remove(residualDir);
                            set.remove(residualDir.parent);
                        }
                        List<ResidualItem> dups = dupIdMap.get(Integer.valueOf(residualDir.pathId));
                        if (dups != null) {
                            for (ResidualItem dup : dups) {
                                fillFromCursor(query, dup);
                                arrayList.add(dup);
                                set.remove(dup.parent);
                            }
                        }
                    } while (query.moveToNext());
                }
                query.close();
            }
        } catch (Exception e) {
            Logger.error("ResidualSL", "", e);
        }
        readOnlyDatabase.close();
        // Name-based children are matched by dir text through a second connection to the same
        // file.
        ReadOnlyDatabase dirDatabase = new ReadOnlyDatabase(context, databasePath);
        String dirQuery = "select * from pathquery where dir in (" + CollectionJoiner.join(dirNameMap.keySet(), true) + ")";
        try {
            Cursor query = dirDatabase.query(dirQuery, null);
            if (query != null) {
                Logger.debug("ResidualSL", dirNameMap.keySet().size() + " / " + query.getCount());
                if (query.moveToFirst()) {
                    do {
                        String dir = query.getString(query.getColumnIndex("dir"));
                        // fillFromCursor keeps the relPath and absPath set on the child earlier,
                        // so name-based children need no template resolution in filterExisting.
                        ResidualItem residualDir = fillFromCursor(query, dirNameMap.get(dir));
                        if (dirNameMap.get(dir) != null) {
                            arrayList.add(residualDir);
                            set.remove(residualDir);
                            set.remove(residualDir.parent);
                        }
                    } while (query.moveToNext());
                }
                query.close();
            }
        } catch (Exception e) {
            Logger.error("ResidualSL", "", e);
        }
        dirDatabase.close();
        return arrayList;
    }

    /**
     * Removes from list, through its iterator, every child whose path cannot be resolved or does
     * not exist, and appends the others to their parent's children list. The name map is rebuilt
     * only when the parent differs from the previous child's, so adjacent siblings share one
     * build. A child without a parent aborts with a RuntimeException.
     */
    public void filterExisting(Context context, VolumeInfo volumeInfo, List<ResidualItem> list) {
        Iterator it = list.iterator();
        HashMap hashMap = new HashMap();
        ResidualItem currentParent = null;
        while (it.hasNext()) {
            ResidualItem child = (ResidualItem) it.next();
            if (child.parent == null) {
                throw new RuntimeException("[parent] = null , " + child);
            }
            if (currentParent != child.parent) {
                currentParent = child.parent;
                buildNameMap(context, currentParent.relPath, currentParent.absPath, hashMap);
            }
            if (TextUtils.isEmpty(child.relPath)) {
                // Id-based children resolve their dir template against the parent's names; for
                // example, a parent with relPath a whose directory holds b lets a dir of
                // key(a)+key(b) resolve to a/b.
                String resolved = PathTemplate.parse(child.dir).resolve(hashMap);
                if (!TextUtils.isEmpty(resolved)) {
                    child.relPath = resolved;
                    child.absPath = PathUtils.resolvePath(volumeInfo.path + child.relPath);
                }
            }
            // Runs for every child, but entries that already have a relPath are skipped inside, so
            // each rule of the parent is resolved once.
            resolveSubdirs(context, volumeInfo, currentParent, hashMap);
            if (TextUtils.isEmpty(child.relPath) || !new File(child.absPath).exists()) {
                Logger.debug("ResidualSL", child.relPath + " don't exist");
                it.remove();
            } else {
                if (currentParent != null) {
                    currentParent.children.add(child);
                }
            }
        }
    }

    private static void discard(ResidualItem residualDir) {
    }

    /**
     * Sets the name column of langname on every entry listed under each _id, removing ids as they
     * match; any id left after the cursor has no row and causes a RuntimeException. Unlike the
     * path queries, a query failure here is not caught and propagates to the caller.
     */
    public static void fillLangNames(Context context, Map<Long, List<LangNameEntry>> langNames) {
        String str = "select * from langname where _id in (" + CollectionJoiner.join(langNames.keySet(), false) + ")";
        String databasePath = CacheRuleConfig.fmRelRule.prepareDatFile(context);
        ReadOnlyDatabase readOnlyDatabase = new ReadOnlyDatabase(context, databasePath);
        Cursor query = readOnlyDatabase.query(str, null);
        if (query != null) {
            if (query.moveToFirst()) {
                do {
                    long j = (long) query.getInt(query.getColumnIndex("_id"));
                    String string = query.getString(query.getColumnIndex("name"));
                    List list = langNames.get(j);
                    if (list != null) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            ((LangNameEntry) it.next()).name = string;
                        }
                    }
                    langNames.remove(Long.valueOf(j));
                } while (query.moveToNext());
            }
            query.close();
        }
        readOnlyDatabase.close();
        if (!langNames.isEmpty()) {
            throw new RuntimeException("Don't have enough " + langNames);
        }
    }

    /**
     * Adds the pkg column of pkgresidual to every TreeSet listed under each pkgid, so every item
     * naming that id gets the same package name in its pkgSet. Ids without a row cause a
     * RuntimeException after the cursor has been read.
     */
    public void fillPkgResiduals(Context context, Map<Long, List<TreeSet>> pkgResiduals) {
        String str = "select * from pkgresidual where pkgid in (" + CollectionJoiner.join(pkgResiduals.keySet(), false) + ")";
        String databasePath = CacheRuleConfig.fmRelRule.prepareDatFile(context);
        ReadOnlyDatabase readOnlyDatabase = new ReadOnlyDatabase(context, databasePath);
        Cursor query = readOnlyDatabase.query(str, null);
        if (query != null) {
            Logger.debug("ResidualSL", "result size = " + query.getCount() + "/" + pkgResiduals.keySet().size());
            if (query.moveToFirst()) {
                do {
                    long j = (long) query.getInt(query.getColumnIndex("pkgid"));
                    String string = query.getString(query.getColumnIndex("pkg"));
                    List list = pkgResiduals.get(j);
                    if (list != null) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            ((TreeSet) it.next()).add(string);
                        }
                    }
                    pkgResiduals.remove(j);
                } while (query.moveToNext());
            }
            query.close();
        }
        readOnlyDatabase.close();
        if (!pkgResiduals.isEmpty()) {
            throw new RuntimeException("Don't have enough " + pkgResiduals);
        }
    }

    /**
     * Resolves subdir rules of items that filterExisting never visits as parents, namely the
     * leaves and the last depth in scanTree; one name map is reused and rebuilt for each item.
     */
    public void resolveEntries(Context context, VolumeInfo volumeInfo, Collection<ResidualItem> dirs) {
        Iterator it = dirs.iterator();
        HashMap hashMap = new HashMap();
        while (it.hasNext()) {
            ResidualItem residualDir = (ResidualItem) it.next();
            buildNameMap(context, residualDir.relPath, residualDir.absPath, hashMap);
            resolveSubdirs(context, volumeInfo, residualDir, hashMap);
        }
    }

    // Maps hashed names to the real names of the path segments, or of the directory's entries for top-level paths
    private HashMap<String, String> buildNameMap(Context context, String str, String absPath, HashMap<String, String> hashMap) {
        // A passed map is cleared and refilled so one allocation serves a whole loop; the return
        // value is that same map.
        if (hashMap == null) {
            hashMap = new HashMap();
        } else {
            hashMap.clear();
        }
        // Every segment of relPath is mapped so templates can find the parent's own names; for
        // example, a/b adds the keys of a and b.
        String[] split = str.split("/");
        if (split != null && split.length > 0) {
            for (int i = 0; i < split.length; i++) {
                hashMap.put(KeyHasher.hashKey(split[i]), split[i]);
            }
        }
        // With two or more segments the disk is not listed, because PathTemplate looks up only its
        // first two segments and both are already in the path. A one-segment path adds its
        // directory entries, so a two-segment template can find the child's name.
        if (split.length >= 2) {
            return hashMap;
        }
        String[] listFileNames = FileArrayUtils.listFileNames(new File(absPath));
        if (listFileNames != null && listFileNames.length > 0) {
            for (int i = 0; i < listFileNames.length; i++) {
                hashMap.put(KeyHasher.hashKey(listFileNames[i]), listFileNames[i]);
            }
        }
        return hashMap;
    }

    /**
     * For each rule entry not yet resolved, turns its path template into relPath, absPath and
     * fullPath, and removes the entry when it cannot be resolved or does not exist on disk. An
     * entry with no path, meaning no pathquery row filled it, aborts with a RuntimeException.
     */
    private void resolveSubdirs(Context context, VolumeInfo volumeInfo, ResidualItem residualDir, HashMap<String, String> hashMap) {
        if (residualDir.subdirEntries != null && !residualDir.subdirEntries.isEmpty()) {
            Iterator it = residualDir.subdirEntries.iterator();
            while (it.hasNext()) {
                String str;
                RuleEntry ruleEntry = (RuleEntry) it.next();
                if (TextUtils.isEmpty(ruleEntry.relPath)) {
                    if (TextUtils.isEmpty(ruleEntry.path)) {
                        throw new RuntimeException("subdirs for " + residualDir.dir + " is illegal");
                    }
                    str = PathTemplate.parse(ruleEntry.path).resolve(hashMap);
                    ruleEntry.relPath = str;
                    ruleEntry.absPath = PathUtils.resolvePath(volumeInfo.path + ruleEntry.relPath);
                    // relPath and absPath are assigned before this check, so a removed entry may
                    // still carry them; only entries that resolve get fullPath.
                    if (TextUtils.isEmpty(str)) {
                        it.remove();
                    } else {
                        ruleEntry.fullPath = PathUtils.resolvePath(volumeInfo.path + str);
                        if (!new File(ruleEntry.fullPath).exists()) {
                            Logger.debug("ResidualSL", ruleEntry.fullPath + " don't exist[subdir]");
                            it.remove();
                        } else {
                            Logger.debug("ResidualSL", ruleEntry.fullPath + " exist[subdir]");
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads every suffixquery row into a map from _id to the set of its '|'-separated suffixes, so
     * a|b gives {a, b}. Returns null when no rule file path is available and an empty array when
     * the cursor is null; query errors are not caught.
     */
    public static SparseArray<Set<String>> loadSuffixes(Context context) {
        String databasePath = CacheRuleConfig.fmRelRule.prepareDatFile(context);
        if (TextUtils.isEmpty(databasePath)) {
            return null;
        }
        ReadOnlyDatabase readOnlyDatabase = new ReadOnlyDatabase(context, databasePath);
        Cursor query = readOnlyDatabase.query("select _id, suffix from suffixquery", null);
        SparseArray<Set<String>> suffixes = new SparseArray<>();
        if (query != null) {
            Logger.debug("ResidualSL", "result = " + query.getCount());
            if (query.moveToFirst()) {
                do {
                    int id = query.getInt(query.getColumnIndex("_id"));
                    String[] split = query.getString(query.getColumnIndex("suffix")).split("\\|");
                    suffixes.put(id, new HashSet<>(Arrays.asList(split)));
                } while (query.moveToNext());
            }
            query.close();
        }
        readOnlyDatabase.close();
        return suffixes;
    }

    /**
     * Ad dirs (contenttype 101, cleantype 1) found on the volume. existingNames is an optional
     * listing of the volume root; null means the disk is listed.
     */
    public List<ResidualItem> scanResiduals(Context context, VolumeInfo volume, String[] existingNames) {
        ScanIndex scanIndex = buildScanIndex(context);
        List<ResidualItem> existingItems = collectItems(context, volume, scanIndex, existingNames);
        // scanTree expands existingItems in place, and this method returns the collected list
        // itself: an empty list comes back empty rather than null, and a null list from
        // collectItems comes back as null.
        scanTree(context, volume, existingItems);
        return existingItems;
    }

    /**
     * Loads every ad rule row and arranges the rows in a tree keyed by the '+'-separated segments
     * of dir. For example, a dir of k1+k2 creates node k1 in the root map and node k2 in k1's
     * children, and the entry sits on k2. Query errors are logged, and the tree is built from the
     * rows read so far.
     */
    public static ScanIndex buildScanIndex(Context context) {
        ReadOnlyDatabase database = new ReadOnlyDatabase(context, CacheRuleConfig.fmRelRule.prepareDatFile(context));
        HashMap<String, IndexNode> nodeMap = new HashMap<String, IndexNode>();
        List<ResidualItem> residuals = new ArrayList<ResidualItem>();
        try {
            Cursor c = database.query("select * from pathquery where contenttype=101 and cleantype=1", null);
            if (c != null) {
                Logger.debug("ResidualScannerAdv", "root dir match cnt = " + c.getCount());
                if (c.moveToFirst()) {
                    do {
                        residuals.add(fillFromCursor(c, null));
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            Logger.error("ResidualScannerAdv", "", e);
        }
        database.close();

        for (ResidualItem entry : residuals) {
            String path = entry.dir;
            // Rows with an empty dir stay in residuals but get no node, so they never receive
            // absPath and collectItems skips them.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            String[] levels = path.split("\\+");
            HashMap<String, IndexNode> nodes = nodeMap;
            for (int i = 0; i < levels.length; ++i) {
                IndexNode node = nodes.get(levels[i]);
                // A node is created only once per name; the first entry whose path ends at a
                // node is attached to it.
                if (node == null) {
                    node = new IndexNode();
                    node.name = levels[i];
                    nodes.put(node.name, node);
                }
                if (i == levels.length - 1 && node.residualItem == null) {
                    node.residualItem = entry;
                }
                // Every node gets a children map, including the last node of a path, so later
                // paths through it can add nodes below.
                if (node.children == null) {
                    node.children = new HashMap<String, IndexNode>();
                }
                nodes = node.children;
            }
        }
        ScanIndex scanIndex = new ScanIndex();
        scanIndex.nodes = nodeMap;
        scanIndex.residuals = residuals;
        return scanIndex;
    }

    /**
     * The index entries that exist on the volume, with their paths; null when there is nothing
     * to scan.
     */
    public static List<ResidualItem> collectItems(Context context, VolumeInfo volume, ScanIndex scanIndex, String[] existingNames) {
        if (context == null || volume == null || scanIndex == null
                || scanIndex.residuals == null || scanIndex.residuals.isEmpty()) {
            return null;
        }
        // Sets absPath on the entries whose path is found on disk; entries not found keep absPath
        // unset and are skipped below.
        markExistingFiles(volume.path, scanIndex.nodes, existingNames);
        List<ResidualItem> items = new ArrayList<ResidualItem>();
        for (ResidualItem residualItem : scanIndex.residuals) {
            if (TextUtils.isEmpty(residualItem.absPath)) {
                continue;
            }
            // absPath comes from the volume walk and starts with volume.path.
            residualItem.relPath = residualItem.absPath.substring(PathUtils.resolvePath(volume.path).length() + 1);
            items.add(residualItem);
        }
        return items;
    }

    /**
     * Walks the volume and the tree in step. At each level it looks up the key of each listed
     * directory in the current node map, then either records the path on a node that has an entry
     * or recurses into that directory with the node's children. Returns without change when the
     * directory is missing or its listing is null.
     */
    private static void markExistingFiles(String parentFullPath, HashMap<String, IndexNode> nodeMap, String[] existingNames) {
        File parent = new File(parentFullPath);
        if (!parent.exists()) {
            return;
        }
        // The caller's name list is used only for the volume root; deeper levels list the disk.
        if (existingNames == null) {
            existingNames = FileArrayUtils.listFileNames(parent);
        }
        if (existingNames == null) {
            return;
        }
        for (int i = 0; i < existingNames.length; ++i) {
            File child = new File(parent, existingNames[i]);
            // Regular files are skipped, so only directories can match a rule.
            if (child.isFile()) {
                continue;
            }
            // Tree keys are the '+' separated segments of the dir column: KeyHasher hashes.
            IndexNode node = nodeMap.get(KeyHasher.hashKey(existingNames[i]));
            if (node == null) {
                continue;
            }
            // A node that carries an entry ends the descent here.
            if (node.residualItem != null) {
                node.residualItem.absPath = PathUtils.resolvePath(child.getAbsolutePath());
            } else if (node.children != null && !node.children.isEmpty()) {
                markExistingFiles(PathUtils.resolvePath(child.getAbsolutePath()), node.children, null);
            }
        }
    }

    /**
     * nodes is the segment tree of all ad root rules; residuals lists every root row in query order.
     */
    public static class ScanIndex {
        HashMap<String, IndexNode> nodes;
        List<ResidualItem> residuals;
    }

    /**
     * residualItem is set only on the node where an entry's path ended.
     */
    public static class IndexNode {
        public String name;
        public ResidualItem residualItem = null;
        /**
         * Present on every node built by buildScanIndex, and possibly empty on the last segment of
         * a path.
         */
        public HashMap<String, IndexNode> children;
    }

    /**
     * Holds the '+'-split segments of a dir key and rebuilds a real relative path from them.
     */
    static class PathTemplate {
        String[] segments = null;

        PathTemplate() {
        }

        // The first two segments are hashed names looked up in the map; later segments are taken as they are
        public String resolve(Map<String, String> map) {
            // A null segments array yields null, which callers treat like an unresolved path.
            if (this.segments == null) {
                return null;
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Stops at the first empty segment; for example, segments [key(a), key(b), c] with the
            // map {key(a)=a, key(b)=b} give a/b/c.
            for (int i = 0; i < this.segments.length && !TextUtils.isEmpty(this.segments[i]); i++) {
                if (i != 0) {
                    stringBuilder.append("/");
                }
                if (i < 2) {
                    String str = (String) map.get(this.segments[i]);
                    // One missing name makes the whole path unresolved, so the caller drops that
                    // child or rule.
                    if (str == null) {
                        return null;
                    }
                    stringBuilder.append(str);
                } else {
                    stringBuilder.append(this.segments[i]);
                }
            }
            return stringBuilder.toString();
        }

        public static PathTemplate parse(String str) {
            String[] splitPlus = PackageCacheDao.PathSpec.splitPlus(str);
            PathTemplate pathTemplate = new PathTemplate();
            pathTemplate.segments = splitPlus;
            return pathTemplate;
        }
    }
}
