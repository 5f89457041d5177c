package clean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * One residual rule (a pathquery row of fm_rel, the residual cache or the cloud) and its place in
 * the directory tree found on disk.
 */
public class ResidualItem {
    public int pathId;
    /** Key of the path: the KeyHasher hashes of its segments joined by "+". */
    public String dir;
    public int resCode;
    public int cleanType;
    public int contentType;
    public int cleanAdv;
    /** Child ids, or child names when resCode is 5. */
    public String dirs;
    /** Child names (resCode 5). */
    public List<String> dirNames;
    /** pkgresidual ids. */
    public String pkgs;
    /** Hashed names of the packages the dir belongs to, filled from pkgresidual. */
    public TreeSet pkgSet;
    public String repkgs;
    /** "lang:langnameId|lang:langnameId". */
    public String langNameAlert;
    public HashMap<String, LangNameEntry> langNames;
    /** Ids of sub-dir rules. */
    public String subdirs;
    /** Age limit in days. */
    public int cleanTime;
    /** Ids of suffixquery rows, "3|7". */
    public String suffixInfo;
    public int uninstallCleanTime;
    public String extraInfo;
    /** 1 cloud, 3 residual cache, 0 rule file. */
    public int source;

    /** Path below the volume root. */
    public String relPath;
    public String absPath;
    public ResidualItem parent;
    public List<ResidualItem> children;
    public List<RuleEntry> subdirEntries;

    public int skipFlag;
    public String extraTag;
    public List<String> fallbackPaths;
    public String rule;
    public String rootPath;

    public static class RuleEntry {
        public int subdirId;
        /** Path template (a dir key). */
        public String path;
        public int cleanType;
        public String relPath;
        public String absPath;
        public String fullPath;
    }

    /** The Base64 dirs always looked at on a volume; none ship. */
    public static List<String> getEncodedSpecDirs() {
        return new ArrayList<String>();
    }

    /** Derives the child names, package set and language entries from the row's text columns. */
    public void finishLoad() {
        if (dirNames == null && !TextUtils.isEmpty(dirs)) {
            String[] split = SplitUtils.split(dirs);
            dirNames = new ArrayList<String>(split.length);
            for (String str : split) {
                if (!TextUtils.isEmpty(str) && resCode == 5) {
                    dirNames.add(str);
                }
            }
        }
        if (pkgSet == null && !TextUtils.isEmpty(pkgs)) {
            pkgSet = new TreeSet();
        }
        langNames = null;
        if (!TextUtils.isEmpty(langNameAlert)) {
            for (String part : langNameAlert.split("\\|")) {
                int colon = part.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String idText = part.substring(colon + 1);
                int comma = idText.indexOf(',');
                if (comma >= 0) {
                    idText = idText.substring(0, comma);
                }
                try {
                    LangNameEntry entry = new LangNameEntry();
                    entry.id = Long.parseLong(idText.trim());
                    if (langNames == null) {
                        langNames = new HashMap<String, LangNameEntry>();
                    }
                    langNames.put(part.substring(0, colon).trim(), entry);
                } catch (NumberFormatException e) {
                    Logger.w("ResidualItem", "bad langnamealert " + langNameAlert);
                }
            }
        }
    }

    /** Display name in the device language, else English, else any; null for a pure container. */
    public String getName() {
        if (langNames == null || langNames.isEmpty()) {
            return null;
        }
        Locale locale = Locale.getDefault();
        String[] keys = {locale.getLanguage() + "_" + locale.getCountry(), locale.getLanguage(), "en"};
        for (String key : keys) {
            LangNameEntry entry = langNames.get(key);
            if (entry != null && !TextUtils.isEmpty(entry.name)) {
                return entry.name;
            }
        }
        for (LangNameEntry entry : langNames.values()) {
            if (!TextUtils.isEmpty(entry.name)) {
                return entry.name;
            }
        }
        return null;
    }

    /** Copies the rule columns of a loaded row into an item placed in the tree. */
    public static void mergeCloudResult(ResidualItem target, ResidualItem rule) {
        if (target == null || rule == null) {
            return;
        }
        target.pathId = rule.pathId;
        target.resCode = rule.resCode;
        target.cleanType = rule.cleanType;
        target.contentType = rule.contentType;
        target.cleanAdv = rule.cleanAdv;
        target.dirs = rule.dirs;
        target.dirNames = rule.dirNames;
        target.pkgs = rule.pkgs;
        target.pkgSet = rule.pkgSet;
        target.repkgs = rule.repkgs;
        target.langNameAlert = rule.langNameAlert;
        target.langNames = rule.langNames;
        target.subdirs = rule.subdirs;
        target.cleanTime = rule.cleanTime;
        target.suffixInfo = rule.suffixInfo;
        target.uninstallCleanTime = rule.uninstallCleanTime;
        target.extraInfo = rule.extraInfo;
        target.source = rule.source;
    }

    @Override
    public String toString() {
        return "ResidualItem{" + pathId + ", " + relPath + ", resCode=" + resCode + ", cleanType=" + cleanType + "}";
    }
}
