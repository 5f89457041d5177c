/*
 * Looks up cache-path rules for a list of installed package names in a local rule database and
 * returns them as a RubbishScanState. Each name is hashed with RubbishHasher. Hashes already
 * present behind the CacheRuleProvider "pkg" URI are dropped, and only the rest are looked up in
 * the file prepared by CacheRuleConfig.cacheRule. Matching rows become PackageCacheDao objects
 * whose abbreviation record ids and directory ids are collected, resolved in batches against the
 * query_abbrev and dirmd5 tables, and written back before each path is rebuilt. Once the database
 * is opened, it is closed on both later return paths.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import clean.Logger;

import com.pribetix.albumexpert.db.rubbish.ReadOnlyDatabase;
import com.pribetix.albumexpert.provider.CacheRuleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 根据已安装的包名，从本地缓存规则数据库中查询对应的缓存路径
 */
public class CacheQueryFromLocal {


    /**
     * Returns null when pkgs is null or empty, when the rule file cannot be prepared, or when the
     * joined query gives no cursor. When every hash is already known to the provider, it returns a
     * state with count 2 and no items. Otherwise items, itemsByKey and names come from the
     * database, and ids holds the package hashes that were not yet in the provider.
     */
    public static RubbishScanState queryFromLocal(Context context, List<String> pkgs) {

        long t0 = System.currentTimeMillis();

        // Keyed by the decimal text of each hash, so a row that carries the hash as a long can be
        // mapped back to its package name through String.valueOf.
        HashMap<String, String> pkId2PkNameMap = new HashMap<>();

        if(pkgs == null || pkgs.isEmpty()) {
            return null;
        }

        List<String> reversePkgs = new ArrayList<>(pkgs);

        Set<Long> needQueryPkIds = new HashSet<>();

        // Blank names and names hashing to 0 are skipped, so they never reach either query;
        // duplicate names collapse into one hash in the set.
        for (String pkg : pkgs) {
            if(TextUtils.isEmpty(pkg)) {
                continue;
            }
            long ok = RubbishHasher.hashKey(pkg);
            if(ok == 0)
                continue;

            pkId2PkNameMap.put(String.valueOf(ok), pkg);
            needQueryPkIds.add(ok);
        }

        String joinPkIds = CollectionJoiner.join(needQueryPkIds, false);

        Uri pkgurl = Uri.withAppendedPath(CacheRuleProvider.getContentUri(context), "pkg");

        // 防止重复请求，先查询到请求数据的子集
        Set<Long> cachedPkIds = new HashSet<>();

        // The joined id list is inlined as text into the selection; the cursor only tells which of
        // the hashes the provider already has.
        Cursor result = context.getContentResolver().query(pkgurl, null, "pkg_id in ("+joinPkIds+")", null, null);
        if(result != null) {
            Logger.d("CacheQueryFromLocal", "result = "+result.getCount());
            if(result.moveToFirst()) {

                do {
                    long pkgid = result.getLong(result.getColumnIndex("pkg_id"));
                    cachedPkIds.add(pkgid);
                } while(result.moveToNext());
            }

            result.close();
        }

        Logger.d("CacheQueryFromLocal", "install "+needQueryPkIds.size()+" , cached "+ cachedPkIds.size());
        // Only hashes missing from the provider go on to the database; for example 30 installed
        // packages with 28 cached leave 2 to look up.
        needQueryPkIds.removeAll(cachedPkIds);

        Logger.d("CacheQueryFromLocal", needQueryPkIds.size() +" ");

        if(needQueryPkIds.isEmpty()) {
            RubbishScanState sqrs = new RubbishScanState();
            sqrs.count = 2;
            return sqrs;
        }

        // The rule file must be prepared before the database is opened; an empty name ends the
        // call with null.
        String fname = CacheRuleConfig.cacheRule.prepareDatFile(context);
        if(TextUtils.isEmpty(fname))
            return null;

        // Joined again because removeAll shrank the set since the first join.
        joinPkIds = CollectionJoiner.join(needQueryPkIds, false);

        ReadOnlyDatabase db = new ReadOnlyDatabase(context, fname);

        // The inner query selects pathinfo rows whose pkg row has a pkgid among the remaining
        // hashes; pathinfo.path is still an id into pathdata at this point.
        StringBuilder sb = new StringBuilder();
        sb.append("select ");

        sb.append("pathinfo.pathid as pathid,");
        sb.append("pathinfo.pathtype as pathtype,");
        sb.append("pathinfo.path as path,");
        sb.append("pathinfo.cleantype as cleantype,");
        sb.append("pathinfo.cleanlevel as cleanlevel,");
        sb.append("pathinfo.cleanadv as cleanadv,");
        sb.append("pathinfo.cleanpro as cleanpro,");
        sb.append("pathinfo.langnamedesc as langnamedesc,");
        sb.append("pkg.pkgid as pkgid ");
        sb.append(" from pathinfo left join pkg on ");
        sb.append("pathinfo.pkgid=pkg._id where pkg.pkgid in (");
        sb.append(joinPkIds).append(")");

        String sql = sb.toString();

        // The outer query left-joins that result with pathdata, so the path column becomes
        // pathdata.dir while every other column passes through unchanged.
        StringBuilder sb2 = new StringBuilder();

        sb2.append("select ");
        sb2.append("pathinfo2.pathid as pathid,");
        sb2.append("pathinfo2.pathtype as pathtype,");
        sb2.append("pathdata.dir as path,");
        sb2.append("pathinfo2.cleantype as cleantype,");
        sb2.append("pathinfo2.cleanlevel as cleanlevel,");
        sb2.append("pathinfo2.cleanadv as cleanadv,");
        sb2.append("pathinfo2.cleanpro as cleanpro,");
        sb2.append("pathinfo2.langnamedesc as langnamedesc,");
        sb2.append("pathinfo2.pkgid as pkgid");
        sb2.append(" from (");
        sb2.append(sql);
        sb2.append(") as pathinfo2");
        sb2.append(" left join pathdata on pathinfo2.path=pathdata._id");

        String sql2 = sb2.toString();

        Set<Long> abbrevIds = new HashSet<>();
        Set<String> md5Ids = new HashSet<>();
        List<PackageCacheDao> allDaos = new ArrayList<>();
        HashMap<Long, String> abbrevText = new HashMap<>();
        HashMap<String, List<PackageCacheDao>> pkg2daos = new HashMap<>();
        Cursor cs = db.query(sql2, null);

        if(cs == null) {
            Logger.d("CacheQueryFromLocal", "no data found!");
            db.close();
            return  null;
        }

        if(cs.moveToFirst()) {

            do {
                PackageCacheDao dao = new PackageCacheDao();
                long pathid = cs.getLong(cs.getColumnIndex("pathid"));
                int pathtype = cs.getInt(cs.getColumnIndex("pathtype"));
                String path = cs.getString(cs.getColumnIndex("path"));
                int cleantype = cs.getInt(cs.getColumnIndex("cleantype"));
                int cleanlevel = cs.getInt(cs.getColumnIndex("cleanlevel"));
                int cleanadv = cs.getInt(cs.getColumnIndex("cleanadv"));
                int cleanpro = cs.getInt(cs.getColumnIndex("cleanpro"));
                String langinfodesc = cs.getString(cs.getColumnIndex("langnamedesc"));
                long pkgid = cs.getLong(cs.getColumnIndex("pkgid"));

                dao.pathId = pathid;

                dao.pathType = pathtype;
                dao.path = path;

                dao.cleanType = cleantype;
                dao.cleanLevel = cleanlevel;
                dao.cleanAdv = cleanadv;
                dao.cleanPro = cleanpro;
                dao.abbrevRaw = langinfodesc;

                dao.pkgId = pkgid;
                dao.name = pkId2PkNameMap.get(String.valueOf(pkgid));

                // Inside a do-while, continue jumps to the moveToNext check, so a row whose path
                // cannot be parsed into a PathSpec is dropped and the loop goes on with the next
                // row.
                dao.spec = PackageCacheDao.PathSpec.parse(dao.path, dao.pathType);
                if(dao.spec == null) {
                    continue;
                }

                // parseAbbrev fills abbrevMap with entries that hold only record ids; their text
                // is fetched in the batch step below.
                dao.parseAbbrev();

                reversePkgs.remove(dao.name);

                List<PackageCacheDao> list = pkg2daos.get(dao.name);
                if(list == null) {
                    list = new ArrayList<>();
                    pkg2daos.put(dao.name, list);
                }


                list.add(dao);

                allDaos.add(dao);
                // Record ids and directory ids are gathered across all rows into sets, so each
                // distinct id is fetched once.
                if(dao.abbrevMap != null) {
                    for (String abbrev : dao.abbrevMap.keySet()) {
                        abbrevIds.add(dao.abbrevMap.get(abbrev).recordId);
                    }
                }

                // At this stage baseDir and midDir hold _id keys of the dirmd5 table rather than
                // directory text; they are swapped for the fetched values further down.
                if(dao.spec != null) {
                    if(!TextUtils.isEmpty(dao.spec.baseDir)) {
                        md5Ids.add(dao.spec.baseDir);
                    }
                    if(!TextUtils.isEmpty(dao.spec.midDir)) {
                        md5Ids.add(dao.spec.midDir);
                    }
                }

            } while (cs.moveToNext());
        }
        cs.close();

        long t2 = System.currentTimeMillis();
        Logger.d("CacheQueryFromLocal", "abbrevId size = "+abbrevIds.size() + ","+(t2-t0));
        Logger.d("CacheQueryFromLocal", "md5Id size = "+md5Ids.size());

        int abbrevIdSize = abbrevIds.size();

        int fetchCountx = 0;

        Set<Long> fetchRecordIds = new HashSet<>();

        // 每200个id查询一次
        for (Long longId : abbrevIds) {
            fetchRecordIds.add(longId);
            fetchCountx++;

            // A batch is sent whenever the counter reaches a multiple of 200, and once more at the
            // last id; for example 450 ids give queries of 200, 200 and 50.
            if(fetchCountx % 200 == 0 || fetchCountx >= abbrevIdSize) {

                String joinIds = CollectionJoiner.join(fetchRecordIds, false);

                // Cleared right after joining, so the next batch starts empty even when this one
                // is skipped.
                fetchRecordIds.clear();

                if(TextUtils.isEmpty(joinIds)) {
                    continue;
                }

                String fsql = "select _id,abbrev from query_abbrev where _id in ("+joinIds+")";
                Cursor cursorx = db.query(fsql, null);
                if(cursorx == null)
                    continue;

                if(cursorx.moveToFirst()) {
                    do {
                        long recordId = cursorx.getLong(cursorx.getColumnIndex("_id"));
                        String abbrev = cursorx.getString(cursorx.getColumnIndex("abbrev"));
                        abbrevText.put(recordId, abbrev);
                    } while(cursorx.moveToNext());
                }

                cursorx.close();
            }
        }

        Set<String> fetchRecordMd5Ids = new HashSet<>();

        HashMap<String, String> md5Map = new HashMap<>();

        int md5IdSize = md5Ids.size();

        int fetchCountxx = 0;
        // Same batching as above but against dirmd5; results are keyed by the decimal text of _id
        // to match the string ids held in the specs.
        for (String md5Id : md5Ids) {

            if(TextUtils.isEmpty(md5Id))
                continue;

            fetchRecordMd5Ids.add(md5Id);
            fetchCountxx++;

            if(fetchCountxx % 200 == 0 || fetchCountxx >= md5IdSize) {

                String joinIds = CollectionJoiner.join(fetchRecordMd5Ids, false);

                fetchRecordMd5Ids.clear();

                if(TextUtils.isEmpty(joinIds)) {
                    continue;
                }

                String fsql = "select * from dirmd5 where _id in ("+joinIds+")";

                Cursor md5cs = db.query(fsql, null);
                if(md5cs == null)
                    continue;

                if(md5cs.moveToFirst()) {
                    do {
                        long _id = md5cs.getLong(md5cs.getColumnIndex("_id"));
                        String md5 = md5cs.getString(md5cs.getColumnIndex("md5"));
                        md5Map.put(String.valueOf(_id), md5);
                    } while (md5cs.moveToNext());
                }
                md5cs.close();
            }
        }

        Logger.d("CacheQueryFromLocal", "filled md5 size = "+md5Map.size());
        Set<String> abbrevs = new HashSet<>();
        // Writes the fetched text into every abbrev entry, which is null when no row matched, and
        // collects the distinct texts into names.
        for (PackageCacheDao dao : allDaos) {

            if(dao.abbrevMap != null) {
                for (String abbrevKey : dao.abbrevMap.keySet()) {
                    AbbrevEntry abbrevEntry = dao.abbrevMap.get(abbrevKey);
                    abbrevEntry.abbrev = abbrevText.get(abbrevEntry.recordId);

                    abbrevs.add(abbrevEntry.abbrev);
                }
            }

            // A directory id with no dirmd5 match keeps its id and is only logged; path is then
            // rebuilt from the updated spec so it reflects the resolved directories.
            if(dao.spec != null) {
                if(!TextUtils.isEmpty(dao.spec.baseDir)) {
                    String dir = md5Map.get(dao.spec.baseDir);
                    if(TextUtils.isEmpty(dir)) {
                        Logger.d("CacheQueryFromLocal", "untracked md5 1!");
                    } else {
                        dao.spec.baseDir = dir;
                    }
                }

                if(!TextUtils.isEmpty(dao.spec.midDir)) {
                    String dir = md5Map.get(dao.spec.midDir);
                    if(TextUtils.isEmpty(dir)) {
                        Logger.d("CacheQueryFromLocal", "untracked md5 2!");
                    } else {
                        dao.spec.midDir = dir;
                    }
                }

                dao.path = PackageCacheDao.PathSpec.toFullString(dao.spec);
            }
        }

        Logger.d("CacheQueryFromLocal", "fetch2 = "+(System.currentTimeMillis()-t0));

        Logger.d("CacheQueryFromLocal", "total cost on transfering data " + (System.currentTimeMillis() - t0) + "  , data cnt = " + allDaos.size());

        db.close();

        RubbishScanState sqrs = new RubbishScanState();
        sqrs.count = 2;
        sqrs.items = allDaos;
        // ids holds only the hashes that were missing from the provider, not every installed
        // package.
        sqrs.ids = needQueryPkIds;
        sqrs.itemsByKey = pkg2daos;
        sqrs.names = abbrevs;

        return sqrs;
    }


}
