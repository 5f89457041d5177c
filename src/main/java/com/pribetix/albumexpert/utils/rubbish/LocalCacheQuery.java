/*
 * Reads previously saved path rules for a list of packages back from the provider, with no network
 * call. queryFromCache hashes each name to an id, loads the matching path rows and parses each
 * row's langdesc into its abbreviation map. It then fetches the referenced abbreviation texts in
 * batches and copies them into the entries. The result is a RubbishScanState that groups the
 * entries by package name and carries count 3.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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
 * |  查缓存
 * +===========================
 */
public class LocalCacheQuery {


    /**
     * Returns null only for a null or empty list. A failing query is logged, and the state is
     * built from whatever rows were read; itemsByKey stays null if the first query itself threw.
     */
    public static RubbishScanState queryFromCache(Context context,
                                                  List<String> packages) {

        long costTime = System.currentTimeMillis();

        Map<String, String> packageHash = new HashMap<>();

        if (packages == null || packages.isEmpty()) {
            return null;
        }


        List<String> packages2 = new ArrayList<>(packages);
        Set<Long> pkgids = new HashSet<>();
        for (String pkg : packages2) {

            if (TextUtils.isEmpty(pkg)) {
                continue;
            }

            // Names that are empty or hash to 0 are not queried. packageHash maps each id's
            // decimal string back to its name.
            long pkgId = RubbishHasher.hashKey(pkg);

            if (pkgId == 0L) {
                continue;
            }

            packageHash.put(String.valueOf(pkgId), pkg);

            pkgids.add(pkgId);
        }
        String joined = CollectionJoiner.join(pkgids, false);
        Uri stmt = CacheRuleProvider.getContentUri(context);
        Uri stmt2 = Uri.withAppendedPath(stmt, "pathinfo");
        Uri stmt3 = Uri.withAppendedPath(stmt, "query_abbrev");

        List<PackageCacheDao> result = new ArrayList<>();
        Set<Long> dbids = new HashSet<>();
        HashMap<String, List<PackageCacheDao>> map = null;
        Map<Long, String> map2 = new HashMap<>();
        Cursor c = null;

        try {
            // Rows are matched on pkgid alone, with no ut window, so rules are returned however
            // long ago they were stored.
            c = context.getContentResolver().query(stmt2, null,
                    "pkgid in (" + joined + ")", null, null);

            map = new HashMap<>();
            if (c != null) {
                Logger.debug("CacheQueryFromCache", "result = " + c.getCount());
                if (c.moveToFirst()) {
                    do {
                        PackageCacheDao item = new PackageCacheDao();
                        long oid = c.getLong(c.getColumnIndex("pathid"));
                        int typ = c.getInt(c.getColumnIndex("pathtype"));
                        String path = c.getString(c.getColumnIndex("path"));
                        int cleantyp = c.getInt(c.getColumnIndex("cleantype"));
                        int cleanlevel = c.getInt(c.getColumnIndex("cleanlevel"));

                        int adv = c.getInt(c.getColumnIndex("cleanadv"));
                        int pro = c.getInt(c.getColumnIndex("cleanpro"));
                        String langdesc = c.getString(c.getColumnIndex("langdesc"));
                        long pkgid = c.getLong(c.getColumnIndex("pkgid"));

                        item.pathId = oid;
                        item.pathType = typ;
                        item.path = path;
                        item.cleanType = cleantyp;
                        item.cleanLevel = cleanlevel;
                        item.cleanAdv = adv;
                        item.cleanPro = pro;
                        item.abbrevRaw = langdesc;
                        item.pkgId = pkgid;

                        item.name = packageHash.get(String.valueOf(pkgid));

                        item.spec = PackageCacheDao.PathSpec.parse(item.path, item.pathType);

                        // parseAbbrev fills abbrevMap from abbrevRaw. The recordIds of its entries
                        // are collected in dbids so that every text can be fetched after this
                        // cursor is done.
                        item.parseAbbrev();

                        List<PackageCacheDao> local = map.get(item.name);
                        if (local == null) {
                            local = new ArrayList<>();
                            map.put(item.name, local);
                        }
                        local.add(item);

                        if (item.abbrevMap != null) {
                            Set<String> ser = item.abbrevMap.keySet();

                            for (String current : ser) {
                                AbbrevEntry entry = item.abbrevMap.get(current);
                                dbids.add(entry.recordId);
                            }
                        }

                        result.add(item);
                    } while (c.moveToNext());
                }
                c.close();
            }

            // A query runs when counter reaches a multiple of 200 or the last id, so 450 ids give
            // queries of 200, 200 and 50. An empty dbids runs none.
            int left = dbids.size();
            int counter = 0;
            map2 = new HashMap<>();
            Set<Long> set = new HashSet<>();
            Iterator iter = dbids.iterator();
            while (iter.hasNext()) {
                counter++;
                set.add((Long) iter.next());
                // query the abbreviations in batches of 200 ids
                if (counter % 200 != 0
                        && counter < left) {
                    continue;
                }

                String idnames = CollectionJoiner.join(set, false);
                set.clear();

                if (!TextUtils.isEmpty(idnames)) {
                    c = context.getContentResolver().query(stmt3,
                            null, "_id in (" + idnames + ")", null, null);

                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                long id = c.getLong(c.getColumnIndex("_id"));
                                String abbr = c.getString(c.getColumnIndex("abbrev"));
                                map2.put(id, abbr);

                            } while (c.moveToNext());
                        }
                        c.close();
                    }

                }
            }

        } catch (Exception e) {
            // whatever was read before the failure is still returned
            Logger.error("CacheQueryFromCache", "queryFromCache: " + e.getMessage());
        } finally {
            // Closes the last cursor if an exception left it open; cursors that finished normally
            // were already closed.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        int result1 = 0;


        // Each entry's abbrev is replaced by the text found for its recordId, or by null when none
        // was found. Only misses with a positive recordId are logged.
        Iterator<PackageCacheDao> set2 = result.iterator();

        while (set2.hasNext()) {
            result1++;
            PackageCacheDao item = set2.next();

            if (item.abbrevMap != null) {
                Set<String> keys = item.abbrevMap.keySet();
                Iterator keyer = keys.iterator();
                while (keyer.hasNext()) {
                    String key = (String) keyer.next();
                    AbbrevEntry entry = item.abbrevMap.get(key);
                    entry.abbrev = map2.get(entry.recordId);
                    if (TextUtils.isEmpty(entry.abbrev)) {
                        if (entry.recordId > 0L) {
                            Logger.debug("CacheQueryFromCache", "don't match id in db");
                        }
                    }
                }
            }

        }

        // names is left unset. count is 3, and saveResult returns without writing for any count
        // other than 1.
        RubbishScanState state = new RubbishScanState();
        state.items = result;
        state.ids = pkgids;
        state.count = 3;
        state.itemsByKey = map;
        Logger.debug("CacheQueryFromCache", "query cache cost = " + (System.currentTimeMillis() - costTime) + " , " + result1);
        return state;
    }


}
