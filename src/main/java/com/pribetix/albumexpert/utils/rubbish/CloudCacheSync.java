/*
 * Decides which packages need fresh path rules and writes the downloaded rules into the provider.
 * queryFromCloud hashes each package name to an id and asks the provider which ids have a row
 * whose ut falls in the recent window. It fetches paths from RubbishPathApi only for the remaining
 * names and packs the parsed entries into a RubbishScanState with count 1. saveResult takes that
 * state, rebuilds the abbreviation table, resolves each abbreviation text to its row id,
 * bulk-inserts each package's path rows and writes a pkg_id/stat/ut row per package. The two are
 * meant to run in that order, with the state passed from the first to the second.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import clean.Logger;

import com.pribetix.albumexpert.provider.CacheRuleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * +===========================
 * |  结果写入db
 * +===========================
 */
public class CloudCacheSync {
    private static final String TAG = "CacheQueryFromCloud";


    /**
     * Returns null when the list is null or empty, or when the cloud call fails. Returns an empty
     * state with count 1 when every hashed id already has a fresh row, and otherwise the parsed
     * cloud entries. A negative timeLen selects the default window.
     */
    public static RubbishScanState queryFromCloud(Context context,
                                                  List<String> packageNames, long timeLen) {
        if (timeLen < 0L) {
            // three days
            timeLen = 259200000L;
        }

        long costTime = System.currentTimeMillis();
        Map<String, String> packageHash = new HashMap<>();

        if (packageNames == null || packageNames.isEmpty()) {
            return null;
        }

        List<String> pkgList = new ArrayList<>(packageNames);
        Set<Long> pkgids = new HashSet<>();
        for (String pkg : pkgList) {

            if (TextUtils.isEmpty(pkg)) {
                continue;
            }

            // Names that are empty or hash to 0 get no id and are left out of the query. They stay
            // in pkgList, so they are still sent to the cloud call below.
            long pkgid = RubbishHasher.hashKey(pkg);

            if (pkgid == 0L) {
                continue;
            }

            // Keyed by the id's decimal string because both the cloud result map and
            // PathInfo.pkgId carry ids as strings; it turns ids back into package names.
            packageHash.put(String.valueOf(pkgid), pkg);

            pkgids.add(pkgid);
        }
        String joined = CollectionJoiner.join(pkgids, false);
        Uri stmt = CacheRuleProvider.getContentUri(context);
        Uri stmt2 = Uri.withAppendedPath(stmt, "pkg");


        Set<Long> allreadyQuerys = new HashSet<>();
        Set<String> packages = new HashSet<>();

        Cursor c = null;

        long now = System.currentTimeMillis();
        // A row counts as cached only if its ut lies in (now - timeLen, now]. With the default
        // window, a row written four days ago is not counted, and neither is one stamped later
        // than now.
        String where = "(pkg_id in (" + joined + "))";
        where = where + " and (ut>" + (now - timeLen) + ")" + " and (ut<=" + now + ")";
        // A failing query is only logged; c stays null and every package is then treated as
        // uncached.
        try {
            c = context.getContentResolver().query(stmt2, null,
                    where, null, null);
        } catch (Throwable th) {
            Logger.error("CacheQueryFromCloud", "queryFromCloud: "
                    + th.toString());
        }

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long pkgid = c.getLong(c.getColumnIndex("pkg_id"));
                    allreadyQuerys.add(pkgid);
                    packages.add(packageHash.get(String.valueOf(pkgid)));
                } while (c.moveToNext());
            }
            c.close();
        }
        Logger.debug(TAG, "install " + pkgids.size() + " , cached " + allreadyQuerys.size());
        // After these removals pkgids holds only ids lacking a fresh row, and pkgList only names
        // not matched to one.
        pkgids.removeAll(allreadyQuerys);
        pkgList.removeAll(packages);

        // With nothing left to fetch, an empty but non-null state with count 1 is returned.
        // saveResult accepts it, but with no items it only clears and re-reads the abbreviation
        // tables.
        if (pkgids.isEmpty()) {
            RubbishScanState state = new RubbishScanState();
            state.count = 1;
            state.ids = new HashSet<Long>();
            state.items = new ArrayList<PackageCacheDao>();
            state.names = new HashSet<String>();
            state.itemsByKey = new HashMap<>();
            return state;
        }


        ArrayList<String> clouds = new ArrayList<>(pkgList);
        RubbishPathApi api = new RubbishPathApi();
        long cost = SystemClock.elapsedRealtime();
        Map<String, List<PathInfo>> result = null;
        try {
            Map<String, String> params = ParamUtil.getInstance().buildParams(context);
            result = api.fetchPaths(clouds, 1,
                    LocaleUtils.getLocaleTag(),
                    params);
        } catch (Exception e) {
            Logger.exception("CacheQueryFromCloud", e.getMessage(), e);
            result = null;
        }
        cost = SystemClock.elapsedRealtime() - cost;
        Logger.debug("CacheQueryFromCloud", "cloud query cost " + cost);
        // A null result, whether from an exception or from fetchPaths itself, makes the whole call
        // return null, which saveResult ignores.
        if (result == null) {
            return null;
        }

        List<PathInfo> paths = new ArrayList<>();

        // Only entries for still-uncached ids are gathered. Ids the cloud gave no list for are
        // skipped here but remain in pkgids.
        for (Long i : pkgids) {
            String key = String.valueOf(i);
            List<PathInfo> current = result.get(key);
            if (current == null) {
                continue;
            }
            paths.addAll(current);
        }

        Logger.debug("CacheQueryFromCloud", "all item size is " + paths.size());

        Set<String> abbrs = new HashSet<>();
        HashMap<String, List<PackageCacheDao>> datas = new HashMap<>();
        List<PackageCacheDao> saves = new ArrayList<>();

        for (PathInfo path : paths) {

            PackageCacheDao item = new PackageCacheDao();
            item.pathId = path.pathId;
            item.path = path.dir;
            item.pathType = path.pathType;
            item.cleanAdv = path.cleanAdv;
            item.cleanPro = path.cleanPro;
            item.cleanLevel = path.cleanLevel;
            item.cleanType = path.cleanType;
            item.pkgId = Long.parseLong(path.pkgId);
            item.name = packageHash.get(path.pkgId);
            // Only entries whose path parses into a spec are kept; the others are neither saved
            // nor grouped by name.
            item.spec = PackageCacheDao.PathSpec.parse(item.path, item.pathType);

            if (item.spec == null) {

            } else {
                HashMap<String, AbbrevEntry> entrys = new HashMap<>();
                item.abbrevMap = entrys;

                // A name with at least one usable entry leaves pkgList, so afterwards pkgList
                // holds only the names the cloud gave nothing usable for.
                pkgList.remove(item.name);

                // Each brief value is an abbreviation text. Non-empty ones are pooled in the set
                // abbrs, so a text shared by many entries is stored only once by saveResult.
                Map<String, String> abbrs2 = path.brief;
                if (abbrs2 != null) {

                    Set<String> keys = abbrs2.keySet();
                    for (String key2 : keys) {
                        AbbrevEntry entry = new AbbrevEntry();
                        entry.abbrev = abbrs2.get(key2);
                        entrys.put(key2, entry);
                        if (!TextUtils.isEmpty(entry.abbrev)) {
                            abbrs.add(entry.abbrev);
                        }
                    }
                }

                List<PackageCacheDao> list1 = datas.get(item.name);
                if (list1 == null) {
                    list1 = new ArrayList<>();
                    datas.put(item.name, list1);
                }
                list1.add(item);
                saves.add(item);
            }

        }

        result.clear();

        // Every remaining name gets an empty list so the state still lists it. saveResult skips
        // empty lists, so their ids, still in pkgids, receive only a bare pkg_id row there.
        Iterator<String> iter = pkgList.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            List<PackageCacheDao> val = datas.get(key);
            if (val == null) {
                datas.put(key, new ArrayList<PackageCacheDao>());
            }
        }

        // ids carries the uncached ids, which saveResult uses to delete old rows before writing;
        // names carries the abbreviation texts to store.
        RubbishScanState state = new RubbishScanState();
        state.items = saves;
        state.count = 1;
        state.ids = pkgids;
        state.itemsByKey = datas;
        state.names = abbrs;
        return state;
    }


    /**
     * Returns true on every path. When the state is null, has a count other than 1, or lacks items
     * or itemsByKey, it returns before writing anything.
     */
    public static boolean saveResult(Context context,
                                     RubbishScanState result) {
        if (result == null) {
            return true;
        }

        if (result.count != 1) {
            return true;
        }

        if (result.items == null) {
            return true;
        }

        Map<String, List<PackageCacheDao>> datas = result.itemsByKey;

        if (datas == null) {
            return true;
        }
        Logger.debug("CacheQueryFromCloud", "save data cnt = " + result.items.size() + " , " + result.ids.size());

        Uri stmt = CacheRuleProvider.getTableUri(context, 102);
        Uri stmt2 = CacheRuleProvider.getTableUri(context, 100);
        CacheRuleProvider.getTableUri(context, 101);
        Uri stmt3 = CacheRuleProvider.getTableUri(context, 104);
        Uri stmt4 = CacheRuleProvider.getTableUri(context, 105);

        Set<Long> pkgids = new HashSet<>(result.ids);
        Map<String, String> abbrs = new HashMap<>();

        ContentValues values = new ContentValues();

        Map<String, List<PackageCacheDao>> datas2;

        // The map is copied under its own lock so the loop below iterates a snapshot; the lists
        // inside are still shared with the state.
        synchronized (datas) {
            datas2 = new HashMap<>();
            datas2.putAll(datas);
        }

        // The stmt3 table is emptied first and refilled only with this state's abbreviation texts.
        context.getContentResolver().delete(stmt3, null, null);
        List<ContentValues> values2 = new ArrayList<>();

        if (result.names != null) {
            String abbrSer;
            Iterator<String> iter = result.names.iterator();
            while (iter.hasNext()) {
                abbrSer = iter.next();

                if (TextUtils.isEmpty(abbrSer)) {
                    continue;
                }

                ContentValues storm = new ContentValues();
                storm.put("_abbrev", abbrSer);
                values2.add(storm);

                // Rows are flushed every 200; for 450 texts this inserts 200, then 200, and the
                // remaining 50 go in the final flush below.
                if (values2.size() % 200 == 0) {
                    ContentValues[] storms = new ContentValues[values2.size()];
                    storms = values2.toArray(storms);
                    context.getContentResolver().bulkInsert(stmt3, storms);
                    values2.clear();
                }
            }

            if (!values2.isEmpty()) {
                ContentValues[] storms = new ContentValues[values2.size()];
                storms = values2.toArray(storms);
                context.getContentResolver().bulkInsert(stmt3, storms);
                values2.clear();
            }

        }

        // The stored abbreviations are read back from stmt4 to map each text to its row id as a
        // string. Rows with a non-positive id or empty text are logged and skipped.
        Cursor c = context.getContentResolver().query(stmt4, null, null,
                null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long id = c.getLong(c.getColumnIndex("_id"));
                    String abbr = c.getString(c.getColumnIndex("abbrev"));

                    if (id <= 0L || TextUtils.isEmpty(abbr)) {
                        Logger.debug("CacheQueryFromCloud",
                                "id=" + id + " , abbrev = " + abbr);
                        continue;
                    }
                    abbrs.put(abbr, String.valueOf(id));
                } while (c.moveToNext());
            }
            c.close();
        }

        Set<String> keys = datas2.keySet();
        List<ContentValues> values3 = new ArrayList<>();
        long pkgid = 0L;
        // Each package's rows are collected in values3 and inserted together. pkgid ends up
        // holding the last item's id, and the pkg_id row written at the end of the iteration uses
        // it.
        for (String key : keys) {
            long cost1 = SystemClock.elapsedRealtime();
            values3.clear();
            List<PackageCacheDao> items = datas2.get(key);

            if (items == null) {
                continue;
            }

            if (items.isEmpty()) {
                continue;
            }

            boolean inserted = true;
            for (PackageCacheDao item : items) {
                pkgid = item.pkgId;
                // The first item of an uncached id deletes that package's old rows in stmt and
                // stmt2. Removing the id means later items of the package skip these deletes, and
                // the final loop does not write the id again.
                if (pkgids.contains(item.pkgId)) {
                    context.getContentResolver().delete(stmt, "pkg_id"
                            + "=" + item.pkgId, null);
                    context.getContentResolver().delete(stmt2,
                            "pkgid" + "=" + item.pkgId, null);
                    pkgids.remove(item.pkgId);
                }

                long cost2 = System.currentTimeMillis();
                if (item.abbrevMap != null) {
                    Set<String> keys2 = item.abbrevMap.keySet();
                    Iterator<String> keyer = keys2.iterator();
                    String key2;
                    while (keyer.hasNext()) {
                        key2 = keyer.next();
                        AbbrevEntry abbr = item.abbrevMap.get(key2);
                        if (TextUtils.isEmpty(abbr.abbrev)) {
                            continue;
                        }

                        // A text with no stored id leaves recordId unchanged and clears inserted.
                        // The package's path rows are still written, but its stmt row is not.
                        if (abbrs.get(abbr.abbrev) != null) {
                            abbr.recordId = Long.parseLong(abbrs
                                    .get(abbr.abbrev));
                        } else {
                            Logger.debug("CacheQueryFromCloud",
                                    "found no abbrev for " + abbr.recordId
                                            + " , " + abbr.abbrev);
                            inserted = false;
                        }
                    }
                }

                // langDesc is filled only after the recordIds above have been set.
                item.langDesc = item.serializeAbbrev();

                cost2 = System.currentTimeMillis();
                ContentValues value = item.toContentValues(context);
                values3.add(value);

            }
            if (!values3.isEmpty()) {
                ContentValues[] storms = new ContentValues[values3.size()];
                storms = values3.toArray(storms);
                int count = context.getContentResolver()
                        .bulkInsert(stmt2, storms);
                values3.clear();
                // A negative bulkInsert count skips the stmt row for this package.
                if (count < 0) {
                    Logger.debug("CacheQueryFromCloud", "insert failed for "
                            + key);
                    continue;
                }
            }

            values.clear();
            // The stmt row, with stat 0 and the current time as ut, is written only when the id is
            // non-zero and every abbreviation resolved.
            if (pkgid != 0L && inserted) {
                values.put("pkg_id", pkgid);
                values.put("stat", 0);
                values.put("ut", System.currentTimeMillis());
                context.getContentResolver().insert(stmt, values);
            }

            cost1 = SystemClock.elapsedRealtime() - cost1;

        }

        // cost is used here as a wall-clock timestamp, shared as ut by every row written in the
        // loop below.
        long cost = System.currentTimeMillis();
        Logger.debug("CacheQueryFromCloud", "pkgids.size = " + pkgids.size());
        // Ids still left had no saved items, for example packages the cloud returned nothing
        // usable for. Their old rows are deleted and a bare stmt row with stat 0 is written for
        // each.
        if (!pkgids.isEmpty()) {
            Iterator<Long> iter = pkgids.iterator();
            while (iter.hasNext()) {
                pkgid = iter.next();
                context.getContentResolver().delete(stmt,
                        "pkg_id" + "=" + pkgid, null);
                context.getContentResolver().delete(stmt2,
                        "pkgid" + "=" + pkgid, null);
                values.clear();
                values.put("pkg_id", pkgid);
                values.put("stat", 0);
                values.put("ut", cost);
                context.getContentResolver().insert(stmt, values);
            }
        }

        Logger.debug("CacheQueryFromCloud", "save data done !");
        return true;
    }


}
