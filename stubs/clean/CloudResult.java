// Stand-in for the maker's cloud residual-rule service (its answer rows); no cloud here.
package clean;

import android.content.ContentValues;

public class CloudResult {
    public int pathId;
    public String dir;
    public int resCode;
    public int cleanType;
    public int contentType;
    public int cleanAdv;
    public String dirs;
    public String pkgs;
    public String rePkgs;
    public String langNameAlert;
    public String extraInfo;
    public String subDirs;
    public int cleanTime;
    public String suffixInfo;
    public int uncleanTime;

    /** A pathquery row of the residual cache, stamped now. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("pathid", pathId);
        values.put("dir", dir);
        values.put("rescode", resCode);
        values.put("cleantype", cleanType);
        values.put("contenttype", contentType);
        values.put("cleanadv", cleanAdv);
        values.put("dirs", dirs);
        values.put("pkgs", pkgs);
        values.put("repkgs", rePkgs);
        values.put("langnamealert", langNameAlert);
        values.put("subdirs", subDirs);
        values.put("cleantime", cleanTime);
        values.put("suffixinfo", suffixInfo);
        values.put("unincleantime", uncleanTime);
        values.put("ut", System.currentTimeMillis());
        return values;
    }
}
