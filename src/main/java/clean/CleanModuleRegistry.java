package clean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribetix.albumexpert.provider.FileIndexProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Scan strategies remembered per path (FileIndexProvider's ScanStrategy table): a directory whose
 * walk timed out is recorded with scan type 16, so later scans read it from MediaStore instead.
 */
public class CleanModuleRegistry {

    public static class CleanModule {
        public String rule;
        public int ruleType;
        /** Scan type; 16 = read from MediaStore. */
        public int type;
        public long timestamp;

        private static Uri getUri(Context context) {
            return FileIndexProvider.buildUri(context, "ScanStrategy");
        }

        /** Rule type (100, 101) → path → module. Never null. */
        public static Map<Integer, HashMap<String, CleanModule>> getModuleMap(Context context) {
            Map<Integer, HashMap<String, CleanModule>> map = new HashMap<Integer, HashMap<String, CleanModule>>();
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(getUri(context),
                        new String[]{"_rule", "_ruletype", "_scantype", "_timestamp"}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CleanModule module = new CleanModule();
                        module.rule = cursor.getString(0);
                        module.ruleType = cursor.getInt(1);
                        module.type = cursor.getInt(2);
                        module.timestamp = cursor.getLong(3);
                        HashMap<String, CleanModule> byPath = map.get(module.ruleType);
                        if (byPath == null) {
                            byPath = new HashMap<String, CleanModule>();
                            map.put(module.ruleType, byPath);
                        }
                        byPath.put(module.rule, module);
                    }
                }
            } catch (Exception e) {
                Logger.w("CleanModule", "getModuleMap: " + e.getMessage());
            } finally {
                CursorUtils.close(cursor);
            }
            return map;
        }

        /** Records (or replaces) the scan type of a path under a rule type. */
        public static void save(Context context, String path, int ruleType, int scanType, long time) {
            ContentValues values = new ContentValues();
            values.put("_rule", path);
            values.put("_ruletype", ruleType);
            values.put("_scantype", scanType);
            values.put("_timestamp", time);
            try {
                int updated = context.getContentResolver().update(getUri(context), values,
                        "_rule=? AND _ruletype=?", new String[]{path, String.valueOf(ruleType)});
                if (updated <= 0) {
                    context.getContentResolver().insert(getUri(context), values);
                }
            } catch (Exception e) {
                Logger.w("CleanModule", "save: " + e.getMessage());
            }
        }
    }
}
