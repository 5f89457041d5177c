package clean;

import android.content.Context;

import com.pribetix.albumexpert.utils.rubbish.AssetFileUtils;

import java.io.File;

/**
 * Unpacks a rule file from the assets: "<name>.dat" (an SQLite database) becomes "<name>.db" in dirPath.
 */
public class PackageInstaller {

    public static boolean install(Context context, String assetName, String dirPath) {
        File dir = new File(dirPath);
        // Another rule set's thread may create the folder at the same moment.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            return false;
        }
        String base = assetName;
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        File db = new File(dir, base + ".db");
        return AssetFileUtils.copyAsset(context, assetName, db.getAbsolutePath()) && db.exists();
    }
}
