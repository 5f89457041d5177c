/*
 * Describes one stored cleanup rule and turns rules into CleanItem results by scanning external
 * storage. An instance holds row values, a language-keyed abbreviation map and a PathSpec.
 * buildItem resolves the spec against a storage volume and, depending on pathType, either walks
 * directories one regex level at a time or pages through MediaStore, reporting hits to a
 * ScanCallback and summing sizes into lastUsedTime. collectForPackage applies fixed per-package
 * rules through builders that share newItem, scanFiles and PathFilter. DirScanToken timeouts bound
 * the walks; a timed-out walk falls back to MediaStore and can save its path with type 16, the
 * type isMediaStoreFlagged checks.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import clean.AppUtils;
import clean.CleanModuleRegistry;
import clean.DirScanToken;
import clean.FileArrayUtils;
import clean.FileUtils;
import clean.Logger;
import clean.PathUtils;
import clean.SplitUtils;
import clean.StorageVolumes;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.CleanItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageCacheDao {
    /**
     * Chooses the strategy in buildItem: 101 lists a folder's files, 102 follows regex levels down
     * to directories, 103 takes one path as it is, and 104 follows regex levels that end in files.
     * Any other value returns an item with no tags.
     */
    public int pathType;
    public long rowId;
    /**
     * Written to the pathid column and compared in equals; getLocalName includes it in its log
     * lines when no abbreviation is found.
     */
    public long pathId;
    /**
     * Compared in equals and written to the path column; buildItem takes the scan location from
     * spec, not from this field.
     */
    public String path;
    /**
     * buildItem handles only values 1 and 2 and returns null for any other value; equals also
     * compares it.
     */
    public int cleanType;
    /**
     * Copied into CleanItem.progress and used as a minimum age in days by isOlderThan; 0, negative
     * values or 65535 and above turn the age check off.
     */
    public int cleanLevel;
    public long pkgId;
    public int cleanAdv;
    /**
     * Read as a bit set in buildItem: when (255 - cleanAdv) has bit 0x10 set, regex types go
     * straight to MediaStore instead of walking. Example: cleanAdv 0 gives 255, bit set, so
     * MediaStore; cleanAdv 16 gives 239, bit clear, so a directory walk.
     */
    public int cleanPro;
    /**
     * Text form of abbrevMap: items "lang:recordId,version" joined by "|", read by parseAbbrev and
     * produced by serializeAbbrev.
     */
    public String abbrevRaw;
    public String langDesc;
    /**
     * Copied into CleanItem.packageName and passed as the owner name in every onScanItem report
     * made by buildItem.
     */
    public String name;
    /**
     * buildItem only checks whether this is empty, to decide whether to log the size-calculation
     * time for type 104.
     */
    public String extra;
    /**
     * Stays null until parseAbbrev runs; getLocalName treats null as having no abbreviation and
     * returns the default string.
     */
    public HashMap<String, AbbrevEntry> abbrevMap;
    public long timestamp;
    /**
     * buildItem returns null when this is null, not enabled, or has an empty baseDir.
     */
    public PathSpec spec;


    private static Uri mediaUri;

    /**
     * collectForPackage picks special handling by index into this array, so reordering entries
     * changes which builder runs for which package; collectSplashItems also relies on index 10.
     */
    public static final String[] packageNames = new String[] {
            normalize("com.autonavi.xmgd.navigator"),
            normalize("com.autonavi.xmgd.navigator.keyboard"),
            normalize("com.tencent.mm"),
            normalize("com.miui.userbook"),
            normalize("com.android.updater"),
            normalize("com.kugou.android"),
            normalize("com.miui.player"),
            normalize("vStudio.Android.Camera360"),
            normalize("com.android.facelock"),
            normalize("com.ss.android.ugc.aweme"),
            normalize("com.ss.android.article.news"),
            normalize("com.ss.android.article.lite"),
            normalize("com.ss.android.ugc.live"),
            normalize("com.smile.gifmaker"),
    };

    /**
     * The -1 values mark pathType, rowId, pathId and timestamp as not yet set; the abbreviation
     * map and spec stay null until parseAbbrev or a caller fills them.
     */
    public PackageCacheDao() {
        this.pathType = -1;
        this.rowId = -1;
        this.pathId = -1;
        this.path = null;
        this.cleanType = 0;
        this.cleanLevel = 0;
        this.pkgId = 0;
        this.cleanAdv = 0;
        this.cleanPro = 0;
        this.abbrevRaw = null;
        this.langDesc = null;
        this.name = null;
        this.extra = null;
        this.abbrevMap = null;
        this.timestamp = -1;
        this.spec = null;
    }

    /**
     * Two rows are equal when pathId, cleanType and path all match; pkgId, spec, the abbreviation
     * data and the other fields take no part.
     */
    @Override
    public boolean equals(Object in) {

        if(in == null) {
            return false;
        }

        PackageCacheDao o = (PackageCacheDao) in;
        if(o.pathId != this.pathId) {
            return false;
        }

        if(o.cleanType != this.cleanType) {
            return false;
        }

        if(!o.path.equals(this.path)) {
            return false;
        }

        return true;
    }

    /**
     * Fills abbrevMap from abbrevRaw. Example: "en:42,-1|zh:7,3" splits on "|" into two items,
     * each splits on ":" into a language and "id,version", and the text before the first comma
     * becomes recordId, giving en→42 and zh→7. Only recordId is assigned to each entry here.
     */
    public void parseAbbrev() {

        // An existing map is reused, so entries from an earlier parse stay unless the same
        // language key is written again; the map exists afterwards even when abbrevRaw is empty.
        if(abbrevMap == null) {
            abbrevMap = new HashMap<>();
        }

        if(TextUtils.isEmpty(this.abbrevRaw)) {
            return;
        }

        // The pipe is escaped because split takes a regex, where a bare "|" would mean
        // alternation.
        String[] abbreveAndURLItems = this.abbrevRaw.split("\\|");
        if(abbreveAndURLItems == null || abbreveAndURLItems.length == 0) {
            return;
        }

        String curLang;
        String abbrevUrls;
        String[] entrys;
        for(int i = 0; i < abbreveAndURLItems.length; i++) {

            // An item with no colon, or one whose value contains another colon, does not split
            // into exactly two parts and is dropped.
            entrys = abbreveAndURLItems[i].split(":");
            if(entrys == null || entrys.length != 2) {
                continue;
            }

            curLang = entrys[0];
            abbrevUrls = entrys[1];
            if(TextUtils.isEmpty(abbrevUrls)) {
                continue;
            }

            // Only the text before the first comma is read; anything after it is ignored.
            entrys = abbrevUrls.split(",");
            if(entrys == null || entrys.length == 0) {
                continue;
            }

            String recordId = entrys[0];

            AbbrevEntry abbrevEntry = new AbbrevEntry();
            // A non-numeric id throws in parseLong and is swallowed, so that language is simply
            // left out of the map.
            try {
                abbrevEntry.recordId = Long.parseLong(recordId);
                abbrevMap.put(curLang, abbrevEntry);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Inverse of parseAbbrev: writes "lang:recordId,-1" for each entry with a non-null recordId,
     * joined by "|". The version slot is always -1, so a round trip keeps ids but not versions,
     * and entry order follows HashMap iteration. Returns null for a null map and an empty string
     * for an empty one.
     */
    public String serializeAbbrev() {

        if(abbrevMap == null) {
            return null;
        }

        Set<String> langs = abbrevMap.keySet();
        int index = 0;
        StringBuffer buffer = new StringBuffer();
        for(String lang : langs) {

            AbbrevEntry abbrevEntry = abbrevMap.get(lang);
            if(abbrevEntry == null) {
                continue;
            }

            Long recordId = abbrevEntry.recordId;
            if(recordId == null) {
                continue;
            }

            Long serverVersion = -1L;
            // index counts only entries actually written, so a skipped null entry never leaves a
            // leading or doubled separator.
            if(index != 0) {
                buffer.append("|");
            }

            buffer.append(lang+":"+recordId+","+serverVersion);

            index++;
        }

        return buffer.toString();
    }




    /**
     * Looks up the abbreviation for the current locale tag, then for "en", and falls back to the
     * default_abbrev string resource. Example: with tag "fr" and only an "en" entry holding text,
     * the "en" text is returned; if that text is empty, the default is returned.
     */
    public String getLocalName(Context context) {
        String defaultAbbrve = context.getString(R.string.default_abbrev);

        if(this.abbrevMap == null) {
            Logger.d("PkgCacheDao", name+" has no abbrev , pathId = "+pathId);
            return defaultAbbrve;
        }

        String curLang = LocaleUtils.getLocaleTag();
        if(TextUtils.isEmpty(curLang)) {
            return defaultAbbrve;
        }

        AbbrevEntry abbrevEntry = abbrevMap.get(curLang);
        // Falls back to "en" both when the current language is missing and when its entry carries
        // no abbreviation text.
        if (abbrevEntry == null || TextUtils.isEmpty(abbrevEntry.abbrev)) {
            abbrevEntry = abbrevMap.get("en");
        }

        if(abbrevEntry == null) {
            Logger.d("PkgCacheDao", name+" does not have en , pathId = "+pathId);
            return defaultAbbrve;
        }

        String abbrew = abbrevEntry.abbrev;
        if(TextUtils.isEmpty(abbrew)) {
            return defaultAbbrve;
        }

        return abbrew;
    }


    /**
     * Maps the row's columns for storage: pathtype, pathid, path, cleantype, cleanlevel, pkgid,
     * cleanadv, cleanpro and langdesc. rowId, name, extra, timestamp and the abbreviation text are
     * not written.
     */
    public ContentValues toContentValues(Context context) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("pathtype",
                Integer.valueOf(this.pathType));
        contentValues.put("pathid", Long.valueOf(this.pathId));
        contentValues.put("path", this.path);


        contentValues.put("cleantype",
                Integer.valueOf(this.cleanType));
        contentValues.put("cleanlevel",
                Integer.valueOf(this.cleanLevel));
        contentValues.put("pkgid",
                Long.valueOf(this.pkgId));
        contentValues.put("cleanadv",
                Integer.valueOf(this.cleanAdv));
        contentValues.put("cleanpro",
                Integer.valueOf(this.cleanPro));


        // An empty description is stored as null rather than an empty string, and the field itself
        // is changed as a side effect.
        if (TextUtils.isEmpty(this.langDesc))
            this.langDesc = null;

        contentValues.put("langdesc", this.langDesc);

        return contentValues;
    }

    /**
     * A null token never counts as cancelled; only a timed-out token stops a scan.
     */
    private static boolean isCancelled(
            DirScanToken curThreadToken) {
        return curThreadToken != null && curThreadToken.isTimedOut();
    }

    // True when the path was recorded earlier as needing a MediaStore scan (flag 16).
    private static boolean isMediaStoreFlagged(HashMap<String, CleanModuleRegistry.CleanModule> filterMap,
                                               String path) {
        if (filterMap == null) {
            return false;
        }
        CleanModuleRegistry.CleanModule module = filterMap.get(path);
        return module != null && module.type == 16;
    }

    /**
     * Turns one rule into a CleanItem for the given volume. It returns null when the spec is
     * missing, disabled or has no baseDir, when cleanType is not 1 or 2, or when the resolved path
     * is unusable. mediaRegureToken is started here and, together with mediaSpecialToken, bounds
     * the regex walks. mediaNoRegularToken bounds the per-directory file collection in type 102,
     * and filterMap decides whether a regex path goes straight to MediaStore.
     */
    public static CleanItem buildItem(Context context,
                                      PackageCacheDao pathCacheDao,
                                      StorageVolumes.VolumeInfo info, ScanCallback callback,
                                      final DirScanToken mediaRegureToken,
                                      final DirScanToken mediaSpecialToken,
                                      DirScanToken mediaNoRegularToken,
                                      HashMap<String, CleanModuleRegistry.CleanModule> filterMap) {

        PathSpec pathSpec = pathCacheDao.spec;

        if (pathSpec == null) {
            return null;
        }

        if (!pathSpec.enabled) {
            return null;
        }

        if (TextUtils.isEmpty(pathCacheDao.spec.baseDir)) {
            return null;
        }


        if (pathCacheDao.cleanType != 1 && pathCacheDao.cleanType != 2) {
            return null;
        }

        // Started before the switch, so the time spent in any branch counts against this token
        // from this point.
        if (mediaRegureToken != null)
            mediaRegureToken.start();

        // CleanItem fields carry rule data here: position holds pathType, progress the day limit,
        // tags the matched paths, lastUsedTime the byte total, and detail the location or rule
        // key.
        CleanItem cleanItem = new CleanItem();
        cleanItem.packageName = pathCacheDao.name;
        cleanItem.position = pathCacheDao.pathType;
        cleanItem.category = info;
        cleanItem.progress = pathCacheDao.cleanLevel;

        switch (cleanItem.position) {
            // Collects files under the folder with FileUtils.collectMatchingFiles using the day
            // limit, then sums the sizes of those that also pass isOlderThan and reports each of
            // them to the callback.
            case 101: {
                String detailPath = PathSpec.toAbsolutePath(pathCacheDao.spec,
                        info);
                if (TextUtils.isEmpty(detailPath)) {
                    return null;
                }
                cleanItem.detail = detailPath;
                // The trailing separator gives collectMatchingFiles a directory-form path to start
                // from.
                cleanItem.label = PathUtils.ensureTrailingSeparator(detailPath);

                cleanItem.tags = new HashSet<String>();
                FileUtils.collectMatchingFiles(cleanItem.label, cleanItem.tags, 0,
                        cleanItem.progress, null);

                List<String> validFiles = new ArrayList<String>();

                File tempFile;
                long sum = 0;
                cleanItem.lastUsedTime = 0;
                for (String path : cleanItem.tags) {

                    if (!isOlderThan(cleanItem.progress, path)) {
                        continue;
                    }

                    validFiles.add(path);
                    tempFile = new File(path);
                    // sum holds one file's size, not a running total; the total builds up in
                    // lastUsedTime, and the callback receives the single file's size with state 2.
                    sum = tempFile.length();
                    cleanItem.lastUsedTime += sum;
                    if (callback != null) {
                        callback.onScanItem(path, sum, 2, pathCacheDao.name,
                                pathCacheDao.cleanPro);
                    }
                }

                cleanItem.hidden = true;

                break;
            }

            case 102: {
                cleanItem.hidden = true;
                String baseDirPath = PathSpec.toAbsolutePath(pathCacheDao.spec,
                        info);

                if (TextUtils.isEmpty(baseDirPath)) {
                    return null;
                }

                String regular = pathCacheDao.spec.regex;
                File baseDir = new File(baseDirPath);
                if (!baseDir.exists()) {
                    return null;
                }

                if (TextUtils.isEmpty(regular)) {
                    return null;
                }
                // Uses the same "base//regex" shape as PathSpec.toFullString; this string is the
                // key looked up in filterMap and saved after a timeout.
                cleanItem.detail = baseDirPath + "//" + regular;
                // Each slash-separated piece becomes the pattern for one directory level below the
                // base.
                final String[] norExprs = regular.split("/");
                final int length = norExprs.length;
                if (norExprs == null || length == 0) {
                    return null;
                }
                List<String> validFiles = new ArrayList<String>();

                boolean isBroken = false;

                // A path saved earlier with type 16 skips the walk and uses MediaStore, even when
                // cleanAdv would allow walking.
                boolean shouldUseMediastore = isMediaStoreFlagged(filterMap, cleanItem.detail);

                try {
                    if (((255 - pathCacheDao.cleanAdv) & 0x10) != 0
                            || shouldUseMediastore) {

                        Logger.d("PkgCacheDao", "PATHTYPE_FOLDER_WITH_REGULAR dir="+baseDirPath+"  ,regular= "+regular+" , shouldUseMediastore = "+shouldUseMediastore);
                        // Both regex tokens are paused around the MediaStore query and resumed
                        // after it, the same bracketing the timeout fallback below uses.
                        DirScanToken.pauseToken(mediaRegureToken);
                        DirScanToken.pauseToken(mediaSpecialToken);
                        // Mode true keeps only directory rows (format 12289), whose path relative
                        // to the base matches the whole regex.
                        queryMedia(context, validFiles, pathCacheDao, true, baseDirPath, regular, callback, cleanItem);
                        Logger.d("PkgCacheDao", "PATHTYPE_FOLDER_WITH_REGULAR size = "+validFiles.size());
                        DirScanToken.resumeToken(mediaRegureToken);
                        DirScanToken.resumeToken(mediaSpecialToken);
                    } else {
                        // Starts the frontier at the base directory; each level replaces
                        // validFiles with the matching children found one level down.
                        validFiles.add(baseDirPath);
                        List<String> tempValidDirs = new ArrayList<String>();
                        String tempDir = baseDirPath;
                        StringBuilder tempBuilder;
                        for (int j = 0; j < norExprs.length; j++) {

                            tempBuilder = new StringBuilder();
                            tempBuilder.append(tempDir);
                            tempBuilder.append(File.separatorChar);
                            tempBuilder.append(norExprs[j]);
                            tempDir = tempBuilder.toString();
                            // The path and the regex text are both lower-cased, and the filter
                            // lower-cases child paths, so matching ignores case.
                            final String tempDirLower = tempDir.toLowerCase(Locale.US);

                            // The pattern covers the whole absolute path, so the base directory
                            // text is compiled as part of the regex as well.
                            final Pattern pattern = Pattern.compile(tempDirLower);

                            // Checked once per level and again per directory and per child below,
                            // so a timeout stops the walk at the next check.
                            if (isCancelled(mediaRegureToken)
                                    || isCancelled(mediaSpecialToken)) {
                                isBroken = true;
                                break;
                            }

                            tempValidDirs.clear();
                            for (String path : validFiles) {
                                if (isCancelled(mediaRegureToken)
                                        || isCancelled(mediaSpecialToken)) {
                                    isBroken = true;
                                    break;
                                }

                                // Reports each visited directory with size 0 and state 0 as
                                // progress only; these paths are not results.
                                if (callback != null) {
                                    callback
                                            .onScanItem(path, 0, 0, pathCacheDao.name, pathCacheDao.cleanPro);
                                }

                                File dir = new File(path);
                                if (!dir.exists() || !dir.isDirectory()) {
                                    continue;
                                }

                                // Accept only sub directories whose lower-cased full path matches this level
                                FilenameFilter filter = new FilenameFilter() {
                                    @Override
                                    public boolean accept(File parent, String childName) {
                                        // Once either token times out the filter rejects every
                                        // child, so dir.list returns nothing and the loops below
                                        // notice the timeout.
                                        if (!isCancelled(mediaRegureToken) && !isCancelled(mediaSpecialToken)) {
                                            File child = new File(parent, childName);
                                            if (!child.isDirectory()) {
                                                return false;
                                            }
                                            String childPath = child.getAbsolutePath().toLowerCase(Locale.US);
                                            if (false) {
                                                Logger.d("PkgCacheDao", "match " + childPath + "  for " + tempDirLower);
                                            }
                                            Matcher matcher = pattern.matcher(childPath);
                                            if (matcher != null && matcher.matches()) {
                                                if (false) {
                                                    Logger.d("PkgCacheDao",
                                                            "match " + childPath + "  for " + tempDirLower + " success");
                                                }
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                };

                                // dir.list returns null when the path cannot be listed, which is
                                // treated like no match.
                                String[] temps = dir.list(filter);
                                if (temps == null || temps.length == 0) {
                                    continue;
                                }

                                String fullName = PathUtils.ensureTrailingSeparator(path);
                                String name;
                                for (int k = 0; k < temps.length; k++) {

                                    if (isCancelled(mediaRegureToken)
                                            || isCancelled(mediaSpecialToken)) {
                                        isBroken = true;
                                        break;
                                    }

                                    name = fullName + temps[k];

                                    if (callback != null) {
                                        callback.onScanItem(temps[k], 0, 0,
                                                pathCacheDao.name, pathCacheDao.cleanPro);
                                    }
                                    tempValidDirs.add(name);
                                }

                            }

                            validFiles.clear();
                            if (tempValidDirs.isEmpty()) {
                                break;
                            } else {
                                validFiles.addAll(tempValidDirs);
                            }
                        }
                    }

                    // After a timeout the partial walk is discarded and the whole rule is answered
                    // from MediaStore instead.
                    if (isBroken) {

                        validFiles.clear();

                        Logger.d("PkgCacheDao", "scan " + cleanItem.detail + " timeout");

                        if (isCancelled(mediaRegureToken)) {

                            // Saved only when the regular token timed out, with type 16, which is
                            // what isMediaStoreFlagged checks, so a later scan given this record
                            // goes straight to MediaStore.
                            CleanModuleRegistry.CleanModule.save(context, cleanItem.detail,
                                    101,
                                    16, System.currentTimeMillis());

                        }

                        DirScanToken.pauseToken(mediaRegureToken);
                        DirScanToken.pauseToken(mediaSpecialToken);

                        queryMedia(context, validFiles, pathCacheDao, true, baseDirPath, regular, callback, cleanItem);

                        DirScanToken.resumeToken(mediaRegureToken);
                        DirScanToken.resumeToken(mediaSpecialToken);
                    }

                } catch (Exception e) {
                    // Any failure during the walk or query leaves no directories, and the item is
                    // still returned with empty tags.
                    validFiles.clear();
                }

                // Each matched directory is expanded into files older than the day limit; tags is
                // a set, so a file reached through two directories is counted once.
                cleanItem.tags = new HashSet<String>();
                File tempFile;
                long sum = 0;

                cleanItem.lastUsedTime = 0;

                // Started once before the loop; it is resumed after each directory below.
                mediaNoRegularToken.start();

                for (String path : validFiles) {

                    FileUtils.collectMatchingFiles(path, cleanItem.tags, 0, cleanItem.progress,
                            mediaNoRegularToken);

                    // When file collection times out for a directory, MediaStore is asked for that
                    // directory's non-directory rows and the item is marked recommended.
                    if (mediaNoRegularToken != null && mediaNoRegularToken.isTimedOut()) {

                        // With no acceptor every returned file is added, so the day limit is not
                        // applied to these rows.
                        queryMediaStore(context, cleanItem.tags, null, path,
                                null, mediaSpecialToken);
                        cleanItem.recommended = true;
                    }

                    DirScanToken.resumeToken(mediaNoRegularToken);
                }

                // Sizes are summed only after all directories are expanded, so each file in tags
                // is measured and reported once.
                for (String path : cleanItem.tags) {

                    tempFile = new File(path);
                    sum = tempFile.length();
                    cleanItem.lastUsedTime += sum;
                    if (callback != null)
                        callback.onScanItem(path, sum, 2, pathCacheDao.name,
                                pathCacheDao.cleanPro);
                }

                break;
            }
            // Treats the resolved path as a single entry, whether file or folder; getPathSize
            // measures it. A missing path fails isOlderThan and yields null unless the day limit
            // is off.
            case 103: {
                String detailPath = PathSpec.toAbsolutePath(pathCacheDao.spec,
                        info);
                if (TextUtils.isEmpty(detailPath)) {
                    return null;
                }
                File file = new File(detailPath);
                cleanItem.label = detailPath;
                cleanItem.tags = new HashSet<String>();
                cleanItem.tags.add(file.getAbsolutePath());
                cleanItem.lastUsedTime = FileUtils.getPathSize(detailPath);
                cleanItem.hidden = true;
                cleanItem.detail = detailPath;

                // Size is computed before the age test, and a path younger than the limit yields
                // null rather than an empty item.
                if (!isOlderThan(cleanItem.progress, detailPath)) {
                    return null;
                }
                if (callback != null)
                    callback.onScanItem(detailPath, cleanItem.lastUsedTime, 2,
                            pathCacheDao.name, pathCacheDao.cleanPro);
                break;
            }
            // Same level walk as type 102, but the last regex piece matches files, so the results
            // are files, each checked against the day limit before sizing.
            case 104: {
                cleanItem.hidden = true;
                final String baseDirPath = PathSpec.toAbsolutePath(pathCacheDao.spec,
                        info);
                if (TextUtils.isEmpty(baseDirPath)) {
                    return null;
                }
                String regular = pathCacheDao.spec.regex;
                File baseDir = new File(baseDirPath);
                if (!baseDir.exists()) {
                    return null;
                }
                if (TextUtils.isEmpty(regular)) {
                    return null;
                }

                cleanItem.detail = baseDirPath + "//" + regular;
                final String[] norExprs = regular.split("/");
                final int length = norExprs.length;

                if (norExprs == null || length == 0) {
                    return null;
                }

                List<String> validFiles = new ArrayList<String>();

                boolean isBroken = false;

                boolean shouldUseMediastore = isMediaStoreFlagged(filterMap, cleanItem.detail);

                try {
                    if (((255 - pathCacheDao.cleanAdv) & 0x10) != 0
                            || shouldUseMediastore) {

                        Logger.d("PkgCacheDao", "PATHTYPE_FILE_WITH_REGULAR dir="+baseDirPath+"  ,regular= "+regular+" , shouldUseMediastore= "+shouldUseMediastore);
                        DirScanToken.pauseToken(mediaRegureToken);
                        DirScanToken.pauseToken(mediaSpecialToken);
                        // Mode false keeps only non-directory rows whose relative path matches the
                        // whole regex.
                        queryMedia(context, validFiles, pathCacheDao, false, baseDirPath, regular, callback, cleanItem);
                        DirScanToken.resumeToken(mediaRegureToken);
                        DirScanToken.resumeToken(mediaSpecialToken);
                    } else {
                        validFiles.add(baseDirPath);
                        List<String> tempValidDirs = new ArrayList<String>();
                        String tempDir = baseDirPath;
                        StringBuilder tempBuilder;
                        for (int j = 0; j < norExprs.length; j++) {

                            tempBuilder = new StringBuilder();
                            tempBuilder.append(tempDir);
                            tempBuilder.append(File.separatorChar);
                            tempBuilder.append(norExprs[j]);
                            tempDir = tempBuilder.toString();
                            String tempDirLower = tempDir.toLowerCase(Locale.US);

                            final Pattern pattern = Pattern.compile(tempDirLower);
                            // the last level matches files, earlier levels match directories
                            final boolean firstSpecialScan = j == norExprs.length - 1;
                            if (isCancelled(mediaRegureToken)
                                    || isCancelled(mediaSpecialToken)) {
                                isBroken = true;
                                break;
                            }
                            tempValidDirs.clear();
                            for (String path : validFiles) {
                                if (isCancelled(mediaRegureToken)
                                        || isCancelled(mediaSpecialToken)) {
                                    isBroken = true;
                                    break;
                                }
                                if (callback != null) {

                                    callback
                                            .onScanItem(path, 0, 0, pathCacheDao.name, pathCacheDao.cleanPro);
                                }
                                File dir = new File(path);
                                if (!dir.exists() || !dir.isDirectory()) {
                                    continue;
                                }
                                FilenameFilter filter = new FilenameFilter() {
                                    @Override
                                    public boolean accept(File parent, String childName) {
                                        if (!isCancelled(mediaRegureToken) && !isCancelled(mediaSpecialToken)) {
                                            File child = new File(parent, childName);
                                            // && binds tighter than ||, so earlier levels reject
                                            // anything that is not a directory and the last level
                                            // rejects anything that is not a file.
                                            if (!firstSpecialScan && !child.isDirectory()
                                                    || firstSpecialScan && !child.isFile()) {
                                                return false;
                                            }
                                            Matcher matcher = pattern.matcher(child.getAbsolutePath()
                                                    .toLowerCase(Locale.US));
                                            if (matcher != null && matcher.matches()) {
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                };
                                String[] temps = dir.list(filter);
                                if (temps == null || temps.length == 0) {
                                    continue;
                                }
                                String fullName = PathUtils.ensureTrailingSeparator(path);
                                String name;

                                for (int k = 0; k < temps.length; k++) {
                                    if (isCancelled(mediaRegureToken)
                                            || isCancelled(mediaSpecialToken)) {
                                        isBroken = true;
                                        break;
                                    }

                                    name = fullName + temps[k];
                                    if (callback != null) {
                                        callback.onScanItem(temps[k], 0, 0,
                                                pathCacheDao.name, pathCacheDao.cleanPro);
                                    }
                                    tempValidDirs.add(name);
                                }

                            }

                            validFiles.clear();
                            if (tempValidDirs.isEmpty()) {
                                break;
                            } else {
                                validFiles.addAll(tempValidDirs);
                            }
                        }
                    }

                    if (isBroken) {

                        validFiles.clear();

                        Logger.d("PkgCacheDao", "scan " + cleanItem.detail + " timeout");

                        if (isCancelled(mediaRegureToken)) {

                            CleanModuleRegistry.CleanModule.save(context, cleanItem.detail,
                                    101,
                                    16, System.currentTimeMillis());

                        }
                        DirScanToken.pauseToken(mediaRegureToken);
                        DirScanToken.pauseToken(mediaSpecialToken);

                        queryMedia(context, validFiles, pathCacheDao, false, baseDirPath, regular, callback, cleanItem);

                        DirScanToken.resumeToken(mediaRegureToken);
                        DirScanToken.resumeToken(mediaSpecialToken);
                    }

                } catch (Exception e) {
                    validFiles.clear();
                }

                cleanItem.tags = new HashSet<String>();
                long sum = 0;
                cleanItem.lastUsedTime = 0;
                long start = SystemClock.elapsedRealtime();
                for (String path : validFiles) {
                    // Files younger than the day limit are dropped here; only the survivors are
                    // sized, reported and added to tags.
                    if (!isOlderThan(cleanItem.progress, path)) {
                        continue;
                    }
                    cleanItem.tags.add(path);
                    sum = FileUtils.getPathSize(path);

                    if (callback != null)
                        callback.onScanItem(path, sum, 2, pathCacheDao.name,
                                pathCacheDao.cleanPro);
                    cleanItem.lastUsedTime += sum;
                }

                // Timing is logged only when extra is non-empty.
                if (!TextUtils.isEmpty(pathCacheDao.extra)) {
                    long end = SystemClock.elapsedRealtime();
                    Logger.d("PkgCacheDao", "cal size = " + (end - start));
                }

                break;
            }
            // Other pathType values return the item with only the copied rule fields and no tags.
            default:
                break;
        }
        return cleanItem;
    }

    /**
     * Pages through MediaStore 5000 rows at a time using queryMediaPage, for at most
     * RubbishScanner.getScanDelay() pages, stopping early when a page is not full. Example: 12000
     * rows give pages at offsets 0, 5000 and 10000, the last holding 2000, which ends the loop.
     * The item is marked recommended even when nothing matches.
     */
    private static void queryMedia(Context context, List<String> validDirs, PackageCacheDao pathCacheDao, boolean mode, final String baseDir, String regular, ScanCallback callback, CleanItem cleanItem) {

        final AtomicBoolean needAnotherQuery = new AtomicBoolean(true);

        long nLimitOffset = 0;
        long nLimitAmount = 5000;
        Pattern pattern = null;

        if (!TextUtils.isEmpty(regular)) {
            // The regex is used as written and matched against the path relative to baseDir with
            // its original case, unlike the lower-cased directory walk.
            pattern = Pattern.compile(regular);
        }

        cleanItem.recommended = true;

        for (int nHasTaskCounter = 0; nHasTaskCounter < RubbishScanner
                .getScanDelay(); nHasTaskCounter++) {
            try {
                queryMediaPage(context, validDirs, pathCacheDao, mode, baseDir,
                        nLimitOffset, needAnotherQuery, pattern, callback,
                        cleanItem);
                nLimitOffset += nLimitAmount;
                if (!needAnotherQuery.get()) {
                    break;
                }
            } catch (OutOfMemoryError e) {
                // An out-of-memory error is rethrown with the path, regex and current offset in
                // its message, keeping the first error as its cause.
                OutOfMemoryError oom = new OutOfMemoryError("load media much more, path:" + baseDir + regular
                        + " nLimitOffset:" + nLimitOffset);
                oom.initCause(e);
                throw oom;
            }
        }

    }

    /**
     * Runs one page of a MediaStore query for rows under baseDir, keeping directory rows when
     * collectDirs is true and other rows otherwise. Rows must also match pattern, when given,
     * against their path relative to baseDir. needAnotherQuery tells the caller whether a full
     * page was returned.
     */
    private static void queryMediaPage(Context context,
                                       List<String> collectFiles,
                                       PackageCacheDao pathCacheDao, boolean collectDirs,
                                       final String baseDir, final long nLimitOffset,
                                       final AtomicBoolean needAnotherQuery, Pattern pattern,
                                       ScanCallback callback, CleanItem cleanItem) {
        Cursor cursor = null;
        String format;
        final String where;

        // Format 12289 is 0x3001, the value queryMediaStore treats as a directory, so the two
        // branches select files and directories respectively.
        if (!collectDirs) {
            format = " AND format != 12289";
            where = MediaStore.Files.FileColumns.DATA + " > ?" + " AND " + MediaStore.Files.FileColumns.DATA + " < ?"
                    + " and title!='.nomedia'" + format;
        } else {
            format = " AND format = 12289";
            where = MediaStore.Files.FileColumns.DATA + " > ?" + " AND " + MediaStore.Files.FileColumns.DATA + " < ?"
                    + " and title!='.nomedia'" + format;
        }

        Matcher matcher = null;
        if (pattern != null) {
            matcher = pattern.matcher("");
        }

        // Reset first, so a null cursor, an empty page or an early error ends the caller's paging.
        needAnotherQuery.set(false);
        try {

            Uri externalUri = MediaStore.Files.getContentUri("external");

            String[] projection = new String[]{
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.FORMAT,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.MIME_TYPE,
            };

            // The row's path must sort strictly between the two bounds SplitUtils derives from
            // baseDir.
            String[] queryCondition = new String[]{SplitUtils.lowerBound(baseDir),
                    SplitUtils.upperBound(baseDir)};

            // The sort-order argument carries the LIMIT and OFFSET as well, ordering by _id so
            // successive offsets step through one order.
            cursor = context.getContentResolver().query(externalUri,
                    projection,
                    where,
                    queryCondition,
                    MediaStore.Files.FileColumns._ID + " limit "
                            + 5000
                            + " offset " + nLimitOffset);


            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {

                // Counts rows in the page before regex filtering, so a full page keeps paging even
                // when few rows pass the pattern.
                if (cursor.getCount() == 5000) {
                    needAnotherQuery.set(true);
                }

                do {
                    String filePath = cursor.getString(0);
                    long fileSize = cursor.getLong(3);
                    // Drops baseDir and the following separator. Example: baseDir "/s/a" and path
                    // "/s/a/b/c.jpg" give "b/c.jpg".
                    String expression = filePath.substring(baseDir.length() + 1);
                    // continue in a do-while jumps to the moveToNext condition, so a rejected row
                    // still advances the cursor.
                    if (matcher != null && !matcher.reset(expression).matches()) {
                        continue;
                    }

                    if (callback != null) {
                        callback.onScanItem(filePath, fileSize, 2, pathCacheDao.name,
                                pathCacheDao.cleanPro);
                    }
                    collectFiles.add(filePath);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Throwable e) {
            // Any error only closes the cursor; rows added before it remain in collectFiles.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when the file was last modified at least day days ago. day values of 0 or less,
     * or 65535 and above, mean no limit and always pass; a missing file fails when a limit
     * applies.
     */
    public static boolean isOlderThan(long day, String fullName) {
        if (day <= 0 || day >= 65535) {
            return true;
        }
        File file = new File(fullName);
        if (!file.exists()) {
            return false;
        }
        // One day is 86,400,000 ms. Example: day 7 needs an age of at least 604,800,000 ms.
        return ((System.currentTimeMillis() - file.lastModified()) >= day * 3600000 * 24);
    }

    /**
     * Builds items for one package. A package in getPackageRules returns only its table items.
     * Every package other than packageNames[0] and [1] then returns a list from the special
     * branches, which may be empty. Those two indexes get a map-data item only when installed on a
     * device whose manufacturer matches, and null otherwise; an empty name also gives null.
     */
    public static List<CleanItem> collectForPackage(Context context,
                                                    String pkgName, StorageVolumes.VolumeInfo info,
                                                    ScanCallback callback,
                                                    DirScanToken specialToken) {

        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }


        // An empty key map makes PathFilter accept every entry, because defaultFlag is true in the
        // calls below.
        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();

        List<String> validFiles = new ArrayList<String>();

        LocaleUtils.getLocaleTag();

        List<CleanItem> items = new ArrayList<CleanItem>();
        CleanItem cleanItem = null;

        Map<String, List<Pair<String, String>>> packageRules = getPackageRules();

        List<Pair<String, String>> items1 = packageRules.get(pkgName);
        // A table match returns right away, even with no items, so the special branches below
        // never run for these packages.
        if (items1 != null) {
            for (Pair<String, String> item : items1) {
                cleanItem = buildDirItem(context, info, pkgName, item.first,
                        item.second);
                if (cleanItem != null)
                    items.add(cleanItem);
            }
            return items;
        }

        // packageNames[0] and [1] skip this block and reach the installed-app check at the end.
        if (!packageNames[0].equals(pkgName)
                && !packageNames[1].equals(pkgName)) {

            if (packageNames[2].equals(pkgName)) {
                Logger.d("PkgCacheDao", "build special Item for " + pkgName);

                // info.path is joined by plain concatenation here and in the builders, so it is
                // expected to end with a separator; the lower-case folder name is tried first,
                // then the mixed-case one.
                File file = new File(info.path
                        + "tencent", normalize("micromsg"));
                String weichatDir = null;

                if (!file.exists()) {
                    file = new File(info.path
                            + "tencent", normalize("MicroMsg"));

                    if (file.exists()) {
                        weichatDir = file.getAbsolutePath();
                    }

                } else {
                    weichatDir = file.getAbsolutePath();
                }

                if (TextUtils.isEmpty(weichatDir)) {
                    return null;
                }

                String parentPath = PathUtils.ensureTrailingSeparator(weichatDir);

                List<String> temp = new ArrayList<>();
                temp.add(parentPath);


                List<String> md5Dirs = new ArrayList<>();
                // Depth 1 with no file set lists only the immediate subdirectories, which go into
                // validFiles as absolute paths.
                scanFilesCancellable(context, null, validFiles, temp,
                        keys, true, 1, false, specialToken);


                // Keeps subdirectories whose whole name is 32 lower-case letters or digits; these
                // feed the avatar, emoji and image builders.
                Pattern pm1 = Pattern
                        .compile("[0-9a-z]{32}");

                Matcher m1 = pm1.matcher("");

                String mid;
                for (String temp1 : validFiles) {


                    // Strips the parent path, leaving just the child's name for the pattern and
                    // the "weixin" check.
                    mid = temp1.substring(parentPath.length());
                    if (TextUtils.isEmpty(mid)) {
                        continue;
                    }

                    if (m1.reset(mid).matches()) {
                        if (callback != null) {
                            callback.onScanItem(temp1, 0, 0, pkgName, 0);
                        }
                        md5Dirs.add(temp1);
                    }

                    // A child named "weixin", ignoring case, is split into four media items by
                    // collectWeixinMedia.
                    if (mid.equalsIgnoreCase("weixin")) {
                        collectWeixinMedia(context, items, temp1, info, pkgName);
                    }
                }

                Logger.d("PkgCacheDao", "REAL md5 dir = " + md5Dirs);

                validFiles.clear();

                // The two fixed folder items are added only when at least one 32-character
                // directory was found, and always after any media items.
                if (!md5Dirs.isEmpty()) {
                    long timeOne = System.currentTimeMillis();
                    // Each of the three builders restarts specialToken with its own budget, so one
                    // slow builder does not cut the next one short.
                    CleanItem avatar = buildAvatarItem(context, info, pkgName, md5Dirs, specialToken);
                    long timeTwo = System.currentTimeMillis();
                    Logger.d("PkgCacheDao", "scan wechat avatar = " + (timeTwo - timeOne));
                    CleanItem emoijitem = buildEmojiItem(context, info, pkgName, md5Dirs, specialToken);
                    long thirdtime = System.currentTimeMillis();
                    Logger.d("PkgCacheDao", "scan wechat emoji = " + (thirdtime - timeTwo));
                    CleanItem imageItem = buildImageItem(context, info, pkgName, md5Dirs, specialToken);
                    Logger.d("PkgCacheDao", "scan wechat imagecache = " + (System.currentTimeMillis() - thirdtime));
                    CleanItem tassistant = buildDirItem(context, info, pkgName,
                            "/tencent/tassistant/apk", "应用垃圾");
                    if ((tassistant != null)) {
                        items.add(tassistant);
                    }
                    CleanItem recovery = buildDirItem(context, info, pkgName,
                            "/tencent/micromsg/recovery", "版本信息");
                    if (recovery != null) {
                        items.add(recovery);
                    }

                    if (avatar != null) {
                        items.add(avatar);
                    }
                    if (emoijitem != null) {
                        items.add(emoijitem);
                    }
                    if (imageItem != null) {
                        items.add(imageItem);
                    }
                }

            } else if (packageNames[3].equals(pkgName)) {
                cleanItem = buildUserManualItem(context, info, pkgName);
                if (cleanItem != null) {
                    items.add(cleanItem);
                }

            } else if (!packageNames[4].equals(pkgName)) {
                // Reached for every package except indexes 2, 3 and 4; a package with no case
                // here, such as index 6, ends with no items.
                if (packageNames[5].equals(pkgName)) {
                    cleanItem = buildRepeatMusicItem(context, info, pkgName);
                    if (cleanItem != null) {
                        items.add(cleanItem);
                    }
                } else if (packageNames[7].equals(pkgName)) {
                    cleanItem = buildCamera360Item(context, info, pkgName);
                    if (cleanItem != null) {
                        items.add(cleanItem);
                    }
                } else if (packageNames[8].equals(pkgName)) {
                    cleanItem = buildFaceLockItem(context, info, pkgName);
                    if (cleanItem != null) {
                        items.add(cleanItem);
                    }
                } else if (packageNames[9].equals(pkgName)) {
                    // buildPackageItem places the path under Android/data/<package>, so
                    // "/splashcache" becomes Android/data/<package>/splashcache on the volume.
                    CleanItem itemMusic = buildPackageItem(context, info, pkgName,
                            "/awemesplashcache", "广告视频");
                    if(itemMusic!=null) {
                        items.add(itemMusic);
                    }

                    itemMusic = buildPackageItem(context, info, pkgName,
                            "/splashcache", "闪屏缓存");

                    if(itemMusic!=null) {
                        items.add(itemMusic);
                    }

                } else if (packageNames[10].equals(pkgName)) {
                    CleanItem item = buildPackageItem(context, info, pkgName,
                            "/splashcache", "闪屏缓存");
                    if (item != null) {
                        items.add(item);
                    }

                    // "/" selects the whole Android/data/<package> folder.
                    item = buildPackageItem(context, info, pkgName,
                            "/", "高速缓存");
                    if (item != null) {
                        items.add(item);
                    }
                } else if (packageNames[11].equals(pkgName)) {
                    CleanItem item = buildPackageItem(context, info, pkgName,
                            "/splashcache", "闪屏缓存");
                    if (item != null) {
                        items.add(item);
                    }

                    item = buildPackageItem(context, info, pkgName,
                            "/files/logs", "日志文件");
                    if (item != null) {
                        items.add(item);
                    }
                } else if (packageNames[12].equals(pkgName)) {
                    CleanItem item = buildPackageItem(context, info, pkgName,
                            "/files/logs", "日志文件");
                    if (item != null) {
                        items.add(item);
                    }

                    item = buildPackageItem(context, info, pkgName,
                            "/", "高速缓存");
                    if (item != null) {
                        items.add(item);
                    }
                } else if (packageNames[13].equals(pkgName)) {
                    CleanItem item = buildDirItem(context, info, pkgName,
                            "/gifshow", "保存的视频");
                    if (item != null) {
                        items.add(item);
                    }
                } else if (context.getPackageName().equals(pkgName)) {

                    // The app's own package gets two folders on the volume root, both labelled as
                    // ad cache.
                    CleanItem itemMusic = buildAdItem(context, info, pkgName, ".cleaner");
                    if(itemMusic!=null) {
                        items.add(itemMusic);
                    }

                    itemMusic = buildAdItem(context, info, pkgName, "bitmapLoaderCache");
                    if(itemMusic!=null) {
                        items.add(itemMusic);
                    }
                }
            }

            // Any package handled in this block returns a list here, even when empty; null is
            // never returned from it.
            return items;
        }

        // Reached only for packageNames[0] and [1].
        if (AppUtils.isAppInstalled(context, pkgName) && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            cleanItem = buildMapDataItem(context, info, pkgName);
            if (cleanItem != null) {
                items.add(cleanItem);
            }
            return items;
        }

        return null;
    }

    /**
     * Only packageNames[10] yields an item; any other non-empty package gets an empty list, and an
     * empty name gives null.
     */
    public static List<CleanItem> collectSplashItems(Context context,
                                                     String pkgName, StorageVolumes.VolumeInfo info,
                                                     ScanCallback callback) {

        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }

        List<CleanItem> items = new ArrayList<CleanItem>();
        if (packageNames[10].equals(pkgName)) {
            CleanItem item = buildGifItem(context, info, pkgName);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Shared defaults for the package builders: position -1 marks the item as not coming from a
     * rule type, and progress 0 means no day limit.
     */
    private static CleanItem newItem(StorageVolumes.VolumeInfo info, String pkg) {
        CleanItem cleanItem = new CleanItem();
        cleanItem.packageName = pkg;
        cleanItem.position = -1;
        cleanItem.category = info;
        cleanItem.progress = 0;
        cleanItem.hidden = true;
        cleanItem.count = 2;
        return cleanItem;
    }

    /**
     * Collects every file up to 32 walk steps under the map data folder and sums their sizes; null
     * when nothing is found.
     */
    private static CleanItem buildMapDataItem(Context context,
                                              StorageVolumes.VolumeInfo info, String packageName) {
        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();
        CleanItem cleanItem = newItem(info, packageName);
        HashSet<String> collectFiles = new HashSet<String>();
        String temp = normalize("autonavidata50/mapdata/res");
        temp = info.path + temp;
        List<String> roots = new ArrayList<String>();
        roots.add(temp);
        // Empty keys with defaultFlag true accept every file the walk finds.
        scanFiles(context, collectFiles, null, roots, keys, true, 32, false);
        cleanItem.tags = collectFiles;
        if (cleanItem.tags.isEmpty()) {
            return null;
        }
        for (String path : cleanItem.tags) {
            cleanItem.lastUsedTime += FileUtils.getPathSize(path);
        }

        cleanItem.description = "Cache";

        return cleanItem;
    }

    /**
     * Collects .png files under "avatar" in each given directory, read from MediaStore rather than
     * by walking, and marks the item recommended.
     */
    private static CleanItem buildAvatarItem(Context context,
                                             StorageVolumes.VolumeInfo info, String pkgName, List<String> msgDir,
                                             DirScanToken token) {
        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();

        // Each builder restarts the shared token with 10000 before scanning, so its budget does
        // not depend on earlier builders.
        if (token != null) {
            token.start(10000L);
        }
        CleanItem cleanItem = newItem(info, pkgName);
        HashSet<String> collectFiles = new HashSet<String>();

        int depth = RubbishScanner.getScanDelay();
        // Mode 2 is a case-insensitive suffix match, so "A.PNG" qualifies too.
        keys.put(".png", 2);

        List<String> songList = new ArrayList<>();
        for (String dir : msgDir) {
            songList.add(dir + "/avatar");

        }


        // forceFirstDepth true sends each root to queryMediaStore, where the depth argument has no
        // effect.
        scanFilesCancellable(context, collectFiles, null, songList, keys,
                true, depth, true, token);

        cleanItem.tags = collectFiles;
        if (cleanItem.tags.isEmpty()) {

            return null;
        }
        for (String path : cleanItem.tags) {
            cleanItem.lastUsedTime += FileUtils.getPathSize(path);
        }

        cleanItem.description = "HD Avatar";
        cleanItem.recommended = true;
        return cleanItem;
    }

    /**
     * Sorts the folder's top-level names into four items: wx_camera*.mp4 (score 140), other .mp4
     * (139), wx_camera*.jpg (142) and other .jpg (141). Matching ignores case; any other name,
     * including wx_camera files of other types, is skipped. Sizes are not summed here.
     */
    private static void collectWeixinMedia(Context context, List<CleanItem> items, String weixinDir,
                                           StorageVolumes.VolumeInfo info, String pkgName) {
        String[] names = FileArrayUtils.listFileNames(new File(
                weixinDir));

        if (names == null) {
            return;
        }
        CleanItem cleanItem1 = newItem(info, pkgName);
        CleanItem cleanItem2 = newItem(info, pkgName);
        CleanItem cleanItem3 = newItem(info, pkgName);
        CleanItem cleanItem4 = newItem(info, pkgName);

        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String lowerName = name.toLowerCase(Locale.US);

            // wx_camera names are handled fully inside this branch, so they never fall through to
            // the generic .mp4 and .jpg cases.
            if (lowerName.startsWith("wx_camera")) {
                if (lowerName.endsWith(".mp4")) {
                    addPath(cleanItem1,
                            PathUtils.joinPath(
                                    weixinDir, name),
                            140);
                    continue;
                }

                if (lowerName.endsWith(".jpg")) {
                    addPath(cleanItem3,
                            PathUtils.joinPath(
                                    weixinDir, name),
                            142);
                    continue;
                }

                continue;
            }

            if (lowerName.endsWith(".mp4")) {
                addPath(cleanItem2,
                        PathUtils.joinPath(weixinDir, name),
                        139);
                continue;
            }

            if (lowerName.endsWith(".jpg")) {
                addPath(cleanItem4,
                        PathUtils.joinPath(weixinDir, name),
                        141);
                continue;
            }

        }

        // Only items that received at least one path are added, in the fixed order camera video,
        // video, camera image, image.
        addIfNotEmpty(items, cleanItem1);
        addIfNotEmpty(items, cleanItem2);
        addIfNotEmpty(items, cleanItem3);
        addIfNotEmpty(items, cleanItem4);
    }


    /**
     * tags stays null until addPath first runs, so null here means the item matched nothing.
     */
    private static void addIfNotEmpty(List<CleanItem> items, CleanItem item) {

        if (item.tags == null) {
            return;
        }

        items.add(item);

    }

    /**
     * Creates tags on first use; score is set on every call, but each item only ever receives one
     * category value.
     */
    private static void addPath(CleanItem cleanItem, String path, int category) {
        if (cleanItem.tags == null) {
            cleanItem.tags = new HashSet<>();
        }
        cleanItem.tags.add(path);
        cleanItem.score = category;
    }

    /**
     * Walks each "emoji" directory up to the scan depth and keeps files whose whole name ends in
     * "_thumb" or "_" plus one or two digits. Example: "a_thumb" and "a_12" match, "a_123" does
     * not.
     */
    private static CleanItem buildEmojiItem(Context context,
                                            StorageVolumes.VolumeInfo info, String pkgName, List<String> msgDir,
                                            DirScanToken token) {
        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();
        if (token != null) {
            token.start(10000L);
        }
        CleanItem cleanItem = newItem(info, pkgName);
        HashSet<String> collectFiles = new HashSet<String>();

        int depth = RubbishScanner.getScanDelay();


        // Mode 5 matches the Pattern against the name without lower-casing, so "_THUMB" does not
        // match.
        keys.put(Pattern.compile(".*(_thumb|_[0-9]{1,2})$"),
                5);

        List<String> songList = new ArrayList<>();
        for (String dir : msgDir) {
            songList.add(dir + "/emoji");
        }

        scanFilesCancellable(context, collectFiles, null, songList, keys,
                true, depth, false, token);

        cleanItem.tags = collectFiles;
        if (cleanItem.tags.isEmpty()) {
            return null;
        }
        for (String path : cleanItem.tags) {
            cleanItem.lastUsedTime += FileUtils.getPathSize(path);
        }

        cleanItem.description = "Emoticon Cache";
        return cleanItem;
    }

    /**
     * Collects, through MediaStore, the files under each "image2" directory whose name matches the
     * pattern below, and sums their sizes.
     */
    private static CleanItem buildImageItem(Context context,
                                            StorageVolumes.VolumeInfo info, String pkgName, List<String> msgDir,
                                            DirScanToken token) {
        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();

        if (token != null) {
            token.start(10000L);
        }
        CleanItem cleanItem = newItem(info, pkgName);
        HashSet<String> collectFiles = new HashSet<String>();

        int depth = RubbishScanner.getScanDelay();

        // matches() needs the whole name to fit, so a name matches if it ends in "hd", is
        // "static_map_" plus 32 lower-case letters or digits, or is exactly 13 digits.
        keys.put(Pattern.compile("(.*hd$)|(static_map_[0-9a-z]{32}$)|([0-9]{13}$)"),
                5);
        List<String> songList = new ArrayList<>();
        for (String dir : msgDir) {
            songList.add(dir + "/image2");
        }

        scanFilesCancellable(context, collectFiles, null, songList, keys,
                true, depth, true, token);

        cleanItem.tags = collectFiles;
        if (cleanItem.tags.isEmpty()) {
            return null;
        }
        for (String path : cleanItem.tags) {
            cleanItem.lastUsedTime += FileUtils.getPathSize(path);
        }

        cleanItem.description = "Image Cache";
        return cleanItem;
    }

    /**
     * Lists .zip files directly in the manual folder and keeps those that do not contain the
     * marker for the current language, so the current language's manual is left out of the item.
     */
    private static CleanItem buildUserManualItem(Context context,
                                                 StorageVolumes.VolumeInfo info, String pkgName) {
        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();
        CleanItem cleanItem = newItem(info, pkgName);
        Set<String> tempDirs = new HashSet<String>();
        String subPath = normalize("miui/userbook");
        subPath = info.path + subPath;
        List<String> roots = new ArrayList<String>();
        roots.add(subPath);

        keys.put(".zip", 2);
        scanFiles(context, tempDirs, null, roots, keys, true, 1, false);

        String langTag = LocaleUtils.getLocaleTag();

        String chs = "zh";
        String cht = "zh-tw";
        String us = "en";
        // Builds "_cn_sd_" plus "chs" for "zh", "cht" for "zh-tw", and "en" for any other tag.
        // Example: tag "zh" makes files containing "_cn_sd_chs" stay out of the item.
        String match = normalize("_cn_sd_");
        if (chs.equals(langTag)) {
            match += normalize("chs");
        } else if (cht.equals(langTag)) {
            match += normalize("cht");
        } else {
            match += normalize(us);
        }

        Logger.d("PkgCacheDao", "sdcard match = " + match);
        Set<String> newfiles = new HashSet<String>();
        for (String file : tempDirs) {
            if (file.contains(match)) {
                continue;
            }
            newfiles.add(file);

        }

        cleanItem.tags = newfiles;
        if (cleanItem.tags.isEmpty()) {
            return null;
        }

        for (String path : cleanItem.tags) {
            cleanItem.lastUsedTime += FileUtils.getPathSize(path);
        }

        cleanItem.description = "User's Manual";

        return cleanItem;
    }

    /**
     * Returns a map from each .mp3 file name directly in the download folder to mode 0, ready to
     * be used as exact-name keys for PathFilter.
     */
    private static HashMap<Object, Integer> buildMusicNameMap(Context context,
                                                              StorageVolumes.VolumeInfo info, String pkgName) {
        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();
        Set<String> tempDirs = new HashSet<String>();
        String subPath = normalize("kgmusic/download");
        subPath = info.path + subPath;
        List<String> roots = new ArrayList<String>();
        roots.add(subPath);

        keys.put(".mp3", 2);
        scanFiles(context, tempDirs, null, roots, keys, true, 1, false);
        // The ".mp3" suffix key is cleared so the returned map holds only the collected file
        // names.
        keys.clear();
        String key;
        for (String file : tempDirs) {
            // Strips the folder and its separator. Example: "<volume>kgmusic/download/a.mp3"
            // becomes "a.mp3".
            key = file.substring(subPath.length() + 1);
            keys.put(key, 0);
        }

        return keys;
    }


    /**
     * Collects .mp4 files within a walk budget of 3 under the animated-gif media folder and
     * presents them like a type 101 rule item, with position 101, score 129 and the folder as
     * detail and label.
     */
    private static CleanItem buildGifItem(Context context,
                                          StorageVolumes.VolumeInfo info, String pkgName) {
        CleanItem cleanItem = newItem(info, pkgName);

        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();
        Set<String> tempDirs = new HashSet<String>();
        String subPath = normalize("whatsapp/media/whatsapp animated gifs");
        subPath = info.path + subPath;
        List<String> roots = new ArrayList<String>();
        roots.add(subPath);

        keys.put(".mp4", 2);
        // A budget of 3 lists the folder and one level of subfolders, since each step down
        // subtracts 2.
        scanFiles(context, tempDirs, null, roots, keys, true, 3, false);

        cleanItem.score = 129;
        cleanItem.detail = subPath;
        cleanItem.label = subPath;
        cleanItem.tags = tempDirs;
        cleanItem.position = 101;

        if (cleanItem.tags.isEmpty()) {
            return null;
        }

        for (String path : cleanItem.tags) {
            cleanItem.lastUsedTime += FileUtils.getPathSize(path);
        }

        cleanItem.description = "Emoji Cache";

        return cleanItem;
    }

    /**
     * Collects files in the cache folder whose name equals a downloaded .mp3 name, ignoring case.
     * With no downloads the key map is empty, and null is returned.
     */
    private static CleanItem buildRepeatMusicItem(Context context,
                                                  StorageVolumes.VolumeInfo info, String pkgName) {
        HashMap<Object, Integer> keys = buildMusicNameMap(context, info,
                pkgName);
        if (keys.isEmpty()) {
            return null;
        }

        CleanItem cleanItem = newItem(info, pkgName);
        HashSet<String> tempDirs = new HashSet<String>();
        String subPath = normalize("kugou/cache/default");
        subPath = info.path + subPath;

        List<String> roots = new ArrayList<String>();
        roots.add(subPath);
        // Mode 0 keys match whole names ignoring case, and depth 1 limits the match to files
        // directly in the cache folder.
        scanFiles(context, tempDirs, null, roots, keys, true, 1, false);

        cleanItem.tags = tempDirs;
        if (cleanItem.tags.isEmpty()) {
            return null;
        }

        for (String path : cleanItem.tags) {
            cleanItem.lastUsedTime += FileUtils.getPathSize(path);
        }

        cleanItem.description = "Repeat Music";
        return cleanItem;
    }

    /**
     * Collects every file under the sandbox folder except those named exactly as the three keys,
     * ignoring case.
     */
    private static CleanItem buildCamera360Item(Context context,
                                                StorageVolumes.VolumeInfo info, String pkgName) {
        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();
        CleanItem cleanItem = newItem(info, pkgName);
        HashSet<String> tempDirs = new HashSet<String>();
        String subPath = normalize("Camera360/TempData/.sandbox");
        subPath = info.path + subPath;
        List<String> roots = new ArrayList<String>();
        roots.add(subPath);

        // With defaultFlag false in the scan below, a key match makes PathFilter reject the file,
        // while everything else is accepted.
        keys.put("thumb.jpg", 0);
        keys.put("sandbox.db", 0);
        keys.put("sandbox.db-journal", 0);
        scanFiles(context, tempDirs, null, roots, keys, false, 32, false);

        cleanItem.tags = tempDirs;
        if (cleanItem.tags.isEmpty()) {
            return null;
        }

        for (String path : cleanItem.tags) {
            cleanItem.lastUsedTime += FileUtils.getPathSize(path);
        }

        cleanItem.description = "Image Cache";

        return cleanItem;
    }

    /**
     * Collects all files under the .face folder, but any file ending in "facedata" drops the whole
     * item.
     */
    private static CleanItem buildFaceLockItem(Context context,
                                               StorageVolumes.VolumeInfo info, String pkgName) {
        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();
        CleanItem cleanItem = newItem(info, pkgName);
        Set<String> tempDirs = new HashSet<String>();
        String subPath = normalize(".face");
        subPath = info.path + subPath;
        List<String> roots = new ArrayList<String>();
        roots.add(subPath);
        scanFiles(context, tempDirs, null, roots, keys, true, 32, false);
        Set<String> tempFiles = new HashSet<String>();
        // Clearing and stopping on "facedata" empties the set whatever the iteration order, so the
        // method returns null in that case.
        for (String file : tempDirs) {
            if (file.endsWith("facedata")) {
                Logger.d("PkgCacheDao", "found facedata ,clear all");
                tempFiles.clear();
                break;
            }
            tempFiles.add(file);
        }

        cleanItem.tags = tempFiles;
        if (cleanItem.tags.isEmpty()) {
            return null;
        }

        for (String path : cleanItem.tags) {
            cleanItem.lastUsedTime += FileUtils.getPathSize(path);
        }

        cleanItem.description = "Face Lock Cache";
        return cleanItem;
    }

    /**
     * Expects userPath to begin with "/" so it joins onto "Android/data/<package>"; "/" alone
     * selects the package folder itself.
     */
    private static CleanItem buildPackageItem(Context context,
                                              StorageVolumes.VolumeInfo info, String pkgName,
                                              String userPath, String msg) {
        userPath = "Android/data/" + pkgName + userPath;
        return buildDirItem(context, info, pkgName, userPath, msg);
    }

    /**
     * Collects every file up to 32 walk steps under info.path + userPath, sums their sizes and
     * labels the item with msg; null when no file is found.
     */
    private static CleanItem buildDirItem(Context context,
                                          StorageVolumes.VolumeInfo info, String pkgName,
                                          String userPath, String msg) {
        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();
        CleanItem cleanItem = newItem(info, pkgName);
        HashSet<String> tempDirs = new HashSet<String>();

        userPath = normalize(userPath);
        userPath = info.path + userPath;
        List<String> roots = new ArrayList<String>();
        roots.add(userPath);
        scanFiles(context, tempDirs, null, roots, keys, true, 32, false);

        cleanItem.tags = tempDirs;
        if (cleanItem.tags.isEmpty()) {
            return null;
        }

        for (String path : cleanItem.tags) {
            cleanItem.lastUsedTime += FileUtils.getPathSize(path);
        }

        cleanItem.description = msg;
        return cleanItem;
    }


    /**
     * Same as buildDirItem, with the description fixed to "AD Cache".
     */
    private static CleanItem buildAdItem(Context context,
                                          StorageVolumes.VolumeInfo info, String pkgName,
                                          String userPath) {
        HashMap<Object, Integer> keys = new HashMap<Object, Integer>();
        CleanItem cleanItem = newItem(info, pkgName);
        HashSet<String> tempDirs = new HashSet<String>();

        userPath = normalize(userPath);
        userPath = info.path + userPath;
        List<String> roots = new ArrayList<String>();

        roots.add(userPath);


        scanFiles(context, tempDirs, null, roots, keys, true, 32, false);

        cleanItem.tags = tempDirs;
        if (cleanItem.tags.isEmpty()) {
            return null;
        }

        for (String path : cleanItem.tags) {
            cleanItem.lastUsedTime += FileUtils.getPathSize(path);
        }

        cleanItem.description = "AD Cache";
        return cleanItem;
    }

    /**
     * Decides per entry whether a scan keeps it; dirPath is the parent folder and name the entry's
     * own name.
     */
    public interface PathAcceptor {

        boolean accept2(final String dirPath, final String name, boolean isDir);
    }

    /**
     * scanFilesCancellable without a token, so the walk runs to its depth limit.
     */
    public static void scanFiles(Context context, Set<String> pathFiles,
                                 List<String> dirFiles, List<String> roots,
                                 HashMap<Object, Integer> keys, boolean defaultFlag,
                                 int nMaxWalkDepth, boolean forceFirstDepth) {
        scanFilesCancellable(context, pathFiles, dirFiles, roots, keys, defaultFlag, nMaxWalkDepth, forceFirstDepth,
                null);
    }

    /**
     * Collects file paths into pathFiles and directory paths into dirFiles from each root,
     * filtered by a PathFilter built from keys and defaultFlag. forceFirstDepth sends every root
     * to MediaStore and ignores the depth; otherwise the directories are walked.
     */
    public static void scanFilesCancellable(Context context, Set<String> pathFiles,
                                            List<String> dirFiles, List<String> roots,
                                            HashMap<Object, Integer> keys,
                                            boolean defaultFlag, int nMaxWalkDepth, boolean forceFirstDepth,
                                            DirScanToken token) {

        // Nothing is done when neither output is given, keys or roots are null, or the depth is 0.
        if ((pathFiles == null && dirFiles == null) || (keys == null) || (roots == null)
                || (nMaxWalkDepth == 0)) {
            return;
        }

        PathFilter filter = new PathFilter(keys, defaultFlag);

        for (String dir : roots) {
            if (forceFirstDepth) {
                queryMediaStore(context, pathFiles, dirFiles, dir, filter, token);
            } else {
                walkDirectory(pathFiles, dirFiles, dir, filter, nMaxWalkDepth, token);
            }
        }
    }


    /**
     * Pages through MediaStore rows under baseDir, 5000 at a time, for at most
     * RubbishScanner.getScanDelay() pages. Each row goes into pathFiles or dirFiles by its format.
     * Paging stops on an empty page, on a token timeout checked after each page, or on any error.
     * A short page does not end the loop; the next, empty page does.
     */
    private static void queryMediaStore(Context context, Set<String> pathFiles, List<String> dirFiles, final String baseDir, PathAcceptor acceptor, DirScanToken token) {

        String where = MediaStore.Files.FileColumns.DATA + " > ?" + " AND " + MediaStore.Files.FileColumns.DATA + " < ?"
                + " and title!='.nomedia'";

        // Without a directory list, directory rows are excluded by the query itself.
        if (dirFiles == null) {
            where = where + " AND format != 12289";
        }

        String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.FORMAT,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE,
        };

        int nLimitOffset = 0;
        int nHasTaskCounter = 0;
        do {
            Cursor cursor = null;
            try {

                Uri externalUri = MediaStore.Files.getContentUri("external");

                cursor = context.getContentResolver().query(externalUri,
                        projection, where,
                        new String[]{SplitUtils.lowerBound(baseDir), SplitUtils.upperBound(baseDir)},
                        "_id limit 5000"
                                + " offset " + nLimitOffset);

                if (cursor == null) {
                    return;
                }

                final int count = cursor.getCount();
                if (!cursor.moveToFirst() || count <= 0) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    return;
                }

                // The offset advances by the rows actually returned, so each page starts after the
                // last one read.
                nLimitOffset += count;
                nHasTaskCounter++;

                String str;
                String objDir;
                long objFormat;
                boolean isDir;

                do {
                    str = cursor.getString(0);
                    objFormat = cursor.getLong(1);
                    cursor.getLong(3);

                    // 0x3001 equals 12289, the format the queries use for directories.
                    isDir = objFormat == 0x3001;

                    if (acceptor != null) {

                        // Splits the row's path at its last "/" so the acceptor sees the parent
                        // and the name; a path with no "/" after the first character is skipped
                        // when an acceptor is set.
                        final int index = str.lastIndexOf("/");
                        if (index > 0) {

                            objDir = str.substring(0, index);

                            if (!acceptor.accept2(objDir, str.substring(index + 1), isDir)) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }

                    if (!isDir) {
                        if (pathFiles != null) {
                            pathFiles.add(str);
                        }
                    } else {
                        if (dirFiles != null) {
                            dirFiles.add(str);
                        }
                    }

                } while (cursor.moveToNext());

                if (!cursor.isClosed()) {
                    cursor.close();
                }

                // The timeout is checked only after a whole page, so up to 5000 rows are still
                // processed after the token expires.
                if (token != null && token.isTimedOut()) {
                    return;
                }

            } catch (Throwable e) {
                Logger.error("PkgCacheDao", e.getMessage());
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return;
            }

        } while (nHasTaskCounter < RubbishScanner.getScanDelay());
    }

    /**
     * Walks baseDir recursively. Each step down subtracts 2 from the depth budget, so 32 lists 16
     * directory levels counting the root, and 1 lists only the root. Without an acceptor it
     * records one level and never recurses.
     */
    private static void walkDirectory(Set<String> pathFiles,
                                      List<String> dirFiles, final String baseDir, PathAcceptor acceptor,
                                      int nMaxDepth, DirScanToken token) {

        if (nMaxDepth <= 0) {
            return;
        }

        String[] subDirs = FileArrayUtils.listFileNames(new File(
                baseDir));

        if (subDirs == null || subDirs.length == 0) {
            return;
        }

        File tempFile;
        boolean isDir;
        for (int i = 0; i < subDirs.length; i++) {

            tempFile = new File(baseDir, subDirs[i]);

            isDir = tempFile.isDirectory();

            // Accepted directories are recorded before descending; a rejected directory is neither
            // recorded nor entered.
            if (acceptor != null) {

                if (!acceptor.accept2(baseDir, subDirs[i], isDir)) {
                    continue;
                }

                if (!isDir) {
                    if (pathFiles != null)
                        pathFiles.add(tempFile.getAbsolutePath());
                } else {
                    if (dirFiles != null)
                        dirFiles.add(tempFile.getAbsolutePath());

                    // The token is checked only before descending into a directory; files in the
                    // current listing are still added after it expires.
                    if (token != null && token.isTimedOut()) {
                        return;
                    }

                    walkDirectory(pathFiles, dirFiles, tempFile.getAbsolutePath(), acceptor,
                            nMaxDepth - 2, token);
                }
            } else if (!isDir) {
                // Without an acceptor every entry is recorded and subdirectories are not entered.
                if (pathFiles != null)
                    pathFiles.add(tempFile.getAbsolutePath());
            } else if (dirFiles != null) {
                dirFiles.add(tempFile.getAbsolutePath());
            }
        }
    }

    /**
     * Accepts names by the key map: with defaultFlag true a matching key includes a file, with
     * false it excludes it, and a file that matches no key gets the opposite value.
     */
    public static class PathFilter implements PathAcceptor {

        private HashMap<Object, Integer> keys = null;
        private boolean defaultFlag = false;


        public PathFilter(HashMap<Object, Integer> keys, boolean defaultFlag) {
            this.keys = keys;
            this.defaultFlag = defaultFlag;
        }

        // Key modes: 0 exact name, 1 prefix, 2 suffix, 3 contains, 5 regex Pattern
        @Override
        public boolean accept2(String dir, String name, boolean isDir) {

            if (TextUtils.isEmpty(name)) {
                return false;
            }


            // Directories are always accepted, so walks descend regardless of keys and only files
            // are filtered.
            if (isDir) {
                return true;
            }

            // An empty map returns defaultFlag for every file: every file is kept when it is true
            // and none when it is false.
            if (keys == null || keys.isEmpty()) {
                return defaultFlag;
            }

            // The first matching key decides. Keys must be Strings for modes 0 to 3 and Patterns
            // for mode 5, or the cast throws; any other mode value never matches.
            for (Map.Entry<Object, Integer> key : keys.entrySet()) {
                if (key.getValue().intValue() == 0) {
                    String tempName = ((String) key.getKey()).toLowerCase(Locale.US);
                    if (name.toLowerCase(Locale.US).equals(tempName)) {
                        return defaultFlag;
                    }
                } else if (key.getValue().intValue() == 1) {

                    String tempName = ((String) key.getKey()).toLowerCase(Locale.US);
                    if (name.toLowerCase(Locale.US).startsWith(tempName)) {

                        return defaultFlag;
                    }
                } else if (key.getValue().intValue() == 2) {
                    String tempName = ((String) key.getKey()).toLowerCase(Locale.US);
                    if (name.toLowerCase(Locale.US).endsWith(tempName)) {
                        return defaultFlag;
                    }
                } else if (key.getValue().intValue() == 3) {
                    String tempName = ((String) key.getKey()).toLowerCase(Locale.US);
                    String fileName = name.toLowerCase(Locale.US);
                    // The length check compares against the original name; a key longer than the
                    // name cannot be contained anyway.
                    if (tempName.length() <= name.length()
                            && fileName.contains(tempName)) {
                        return defaultFlag;
                    }
                } else if (key.getValue().intValue() == 5) {
                    // Unlike modes 0 to 3, the Pattern is applied to the name as given, so it is
                    // case-sensitive unless the Pattern says otherwise.
                    Pattern pattern = (Pattern) key.getKey();
                    Matcher matcher = pattern.matcher(name);
                    if (matcher.matches()) {
                        return defaultFlag;
                    }
                }
            }

            // Example: keys {".zip": 2} with defaultFlag true accept "a.zip" and reject "a.txt".
            return !defaultFlag;
        }

    }

    /**
     * Parsed form of a rule "base+mid+leaf//regex": up to three path parts joined into a folder
     * under a volume, plus an optional regex that buildItem splits by "/" into levels.
     */
    public static class PathSpec {

        public String baseDir;
        public String midDir;
        public String leafDir;
        public String regex;
        public boolean enabled;

        public PathSpec() {
            this.baseDir = null;
            this.midDir = null;
            this.leafDir = null;
            this.regex = null;
            this.enabled = false;
        }


        /**
         * Gives the same result as parseSpec(regular).
         */
        public static PathSpec parse(String regular,int nAudioStateFlag) {
            return parseSpec(regular);
        }

        /**
         * Rebuilds the text form. Example: base "a", mid "b", leaf "c", regex "x.*" gives
         * "a+b+c//x.*". leaf is written only when mid is present, and an empty baseDir gives null.
         */
        public static String toFullString(PathSpec spec) {

            if (spec == null) {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            if (TextUtils.isEmpty(spec.baseDir)) {
                return null;
            }

            builder.append(spec.baseDir);
            if (!TextUtils.isEmpty(spec.midDir)) {
                builder.append("+");
                builder.append(spec.midDir);
                if (!TextUtils.isEmpty(spec.leafDir)) {
                    builder.append("+");
                    builder.append(spec.leafDir);
                }
            }

            if (!TextUtils.isEmpty(spec.regex)) {
                builder.append("//");
                builder.append(spec.regex);
            }

            return builder.toString();
        }

        /**
         * Joins the volume path, base, mid and leaf with the platform separator; the regex is not
         * included. Example: volume "/storage/0/", base "dcim", mid "cache" gives
         * "/storage/0/dcim/cache". An empty baseDir gives null.
         */
        public static String toAbsolutePath(PathSpec spec, StorageVolumes.VolumeInfo info) {

            if (spec == null) {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            if (TextUtils.isEmpty(spec.baseDir)) {
                return null;
            }

            // The volume path is concatenated directly, so it must end with a separator for the
            // result to be valid.
            if (info != null) {
                builder.append(info.path);
            }

            builder.append(spec.baseDir);
            if (!TextUtils.isEmpty(spec.midDir)) {
                builder.append(File.separatorChar);
                builder.append(spec.midDir);
                if (!TextUtils.isEmpty(spec.leafDir)) {
                    builder.append(File.separatorChar);
                    builder.append(spec.leafDir);
                }
            }

            return builder.toString();
        }

        /**
         * Splits into at most three parts at the first two "+" signs; any further "+" stays in the
         * third part. Example: "a+ b +c+d" gives ["a", "b", "c+d"], with only the middle part
         * trimmed. Without "+" it gives [trimmed text, null, null].
         */
        public static String[] splitPlus(String dir) {

            String[] normalPaths = new String[3];

            int index = dir.indexOf('+');

            if (index == -1) {
                normalPaths[0] = dir.trim();
            } else {

                normalPaths[0] = dir.substring(0, index);

                int index2 = dir.indexOf('+', index + 1);
                if (index2 == -1) {
                    normalPaths[1] = dir.substring(index + 1).trim();
                } else {
                    normalPaths[1] = dir.substring(index + 1, index2).trim();
                    normalPaths[2] = dir.substring(index2 + 1);
                }
            }
            return normalPaths;
        }

        /**
         * Same splitting as splitPlus, but at "/". Example: "x/ y /z/w" gives ["x", "y", "z/w"].
         */
        public static String[] splitSlash(String dir) {

            String[] normalPaths = new String[3];

            int index = dir.indexOf('/');

            if (index == -1) {
                normalPaths[0] = dir.trim();
            } else {

                normalPaths[0] = dir.substring(0, index);

                int index2 = dir.indexOf('/', index + 1);
                if (index2 == -1) {
                    normalPaths[1] = dir.substring(index + 1).trim();
                } else {
                    normalPaths[1] = dir.substring(index + 1, index2).trim();
                    normalPaths[2] = dir.substring(index2 + 1);
                }
            }
            return normalPaths;
        }

        /**
         * Builds a lower-cased key from a split path: the first two parts go through
         * KeyHasher.hashKey and the third is kept as is, joined by "+". Arrays shorter than 3 give
         * null; an empty first part with a second present leaves a leading "+".
         */
        public static String toKey(String[] paths) {

            if (paths == null || paths.length <= 2) {
                return null;
            }

            StringBuilder builder = new StringBuilder();

            if (!TextUtils.isEmpty(paths[0])) {
                builder.append(KeyHasher.hashKey(paths[0]));
            }

            if (!TextUtils.isEmpty(paths[1])) {
                builder.append("+");
                builder.append(KeyHasher.hashKey(paths[1]));
            }

            if (!TextUtils.isEmpty(paths[2])) {
                builder.append("+");
                builder.append(paths[2]);
            }
            return builder.toString().toLowerCase(Locale.US);
        }


        /**
         * Splits the rule at "//" into path and regex, and the path at "+" into base, mid and
         * leaf. Example: "dcim+.thumbs//.*\.jpg" gives base "dcim", mid ".thumbs" and regex
         * ".*\.jpg". Text after a second "//" is ignored.
         */
        public static PathSpec parseSpec(String regular) {

            PathSpec spec = null;
            String nameSpce = null;
            try {
                // A null input throws inside this try and makes the method return null.
                nameSpce = new String(regular.getBytes(), "utf-8");
            } catch (Exception e) {
                return spec;
            }
            String[] regulars = nameSpce.split("//");

            if (regulars == null) {
                return null;
            }

            // enabled stays false here, so buildItem skips the spec until a caller sets it true.
            spec = new PathSpec();
            String[] items = splitPlus(regulars[0]);
            spec.baseDir = items[0];
            spec.midDir = items[1];
            spec.leafDir = items[2];
            if (regulars.length >= 2) {
                spec.regex = regulars[1];
            }
            return spec;
        }
    }

    /**
     * Builds a new map on each call from exact package names, compared case-sensitively, to pairs
     * of a volume-relative folder and its description; collectForPackage turns each pair into an
     * item through buildDirItem.
     */
    public static Map<String, List<Pair<String, String>>> getPackageRules() {

        Map<String, List<Pair<String, String>>> map = new HashMap<>();

        map.put("com.eg.android.AlipayGphone", toPairList(new Pair("ucdowmloads/video/.apollocache", "视频缓存"), new Pair("alipay/com.eg.android.alipaygphone/lottie", "数据缓存"), new Pair("android/data/com.eg.android.alipaygphone/files/emotion/magic/", "高速缓存")));

        map.put("com.tencent.mtt", toPairList(new Pair("qqbrowser/.readertemp", "Data Cache")));
        map.put("com.baidu.searchbox", toPairList(new Pair("baidu/ime/.emoji",
                "表情垃圾")));

        map.put("com.autonavi.minimap", toPairList(new Pair("autonavi/afpsplash",
                "闪屏图片"), new Pair("autonavi/cache/gif",
                "动态图标"), new Pair("autonavi/routecommute/userguide",
                "引导图缓存"), new Pair("autonavi/data/crosscache",
                "缓存"), new Pair("autonavi/alc",
                "缓存")));

        map.put("com.qiyi.video", toPairList(new Pair("android/data/com.qiyi.video/files/falcon",
                "插件缓存"), new Pair("android/data/com.qiyi.video/files/app/download/iqiyi_p2p",
                "缓存"), new Pair("android/data/com.qiyi.video/files/app/download/cube_ad_db_dir",
                "缓存")));

        map.put("com.youku.phone", toPairList(new Pair("youku/fonts",
                "高速缓存"), new Pair("android/data/com.youku.phone/files/1234_ad_assets_display",
                "广告缓存"), new Pair("android/data/com.youku.phone/files/youku/cachedata",
                "缓存"), new Pair("android/data/com.youku.phone/files/youku/hotstartad",
                "闪屏图片")));
        map.put("com.jingdong.app.mall", toPairList(new Pair("android/data/com.jingdong.app.mall/files/tencent",
                "用户信息缓存")));

        map.put("com.tencent.news", toPairList(new Pair("android/data/com.tencent.news/files/online",
                "日志文件"), new Pair("android/data/com.tencent.news/files/news_lottie",
                "新闻缓存"), new Pair("android/data/com.tencent.news/files/gol4gol",
                "日志文件"), new Pair("android/data/com.tencent.news/files/logo",
                "图片缓存")));
        map.put("com.kmxs.reader", toPairList(new Pair("kmxsreader/cache",
                "缓存"), new Pair("android/data/com.kmxs.reader/files/awcn_strategy",
                "插件缓存"), new Pair("android/data/com.kmxs.reader/files/tbslog",
                "日志文件")));
        map.put("com.UCMobile", toPairList(new Pair("ucdownloads/video/.apollocache",
                "视频缓存"), new Pair("android/data/com.ucmobile/files/tnetlogs",
                "日志文件"), new Pair("com.ucmobile/ulog", "日志文件"),
                new Pair("ucdownloads/.cropimage", "图片缓存")));

        map.put("com.ifeng.news2", toPairList(new Pair("android/data/com.ifeng.news2/files",
                "高速缓存")));

        map.put("com.qukandian.video", toPairList(new Pair("android/data/com.qukandian.video/files/awcn_strategy",
                "高速缓存")));

        map.put("com.tencent.karaoke", toPairList(new Pair("android/data/com.tencent.karaoke/files/hippy",
                "图标图片"), new Pair("android/data/com.tencent.karaoke/files/chorus_config",
                "音频缓存")));

        map.put("com.duokan.reader", toPairList(new Pair("duokan/plugins",
                "插件缓存")));


        map.put("com.tencent.now", toPairList(
                new Pair("tencent/now/image",
                        "图片缓存"),
                new Pair("tencent/now/video",
                        "Video Cache"),
                new Pair("tencent/now/splash",
                        "闪屏图片"),
                new Pair("tencent/now/offline/html5",
                        "网页缓存"),
                new Pair("tencent/now/offline",
                        "临时文件")));

        return map;
    }

    /**
     * Copies the pairs into a new ArrayList, so the returned list can be changed without affecting
     * the arguments.
     */
    private static List<Pair<String,String>> toPairList(Pair<String, String> ... items) {
        return new ArrayList(Arrays.asList(items));
    }

    /**
     * Returns its argument unchanged; the package names and most path literals pass through it, so
     * any transformation added here would reach all of them at once.
     */
    private static String normalize(String path) {
        return path;
    }
}
