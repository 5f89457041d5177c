/*
 * Finds log files under a storage root by querying the MediaStore files table, turns each match
 * whose file still exists into a CleanItem, reports it to the optional ScanCallback, and appends
 * the whole batch to rubbishItemBuckets.cacheItems before returning it. Rows under the root's
 * Android/data/ folder are skipped.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import clean.Logger;

import com.pribetix.albumexpert.bean.CleanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoggerFileScanner {

    /**
     * Returns null without touching the buckets when str is null. The path should end with '/',
     * since it is both the LIKE prefix and the base of the Android/data/ exclusion. A query that
     * throws ends the scan early, and the items collected so far are still cached and returned.
     */
    public static List<CleanItem> queryLoggerFiles(Context context, String str, RubbishItemBuckets rubbishItemBuckets, ScanCallback scanCallback) {
        String path = str;
        List<CleanItem> ret = null;
        if (path == null) {
            return ret;
        }
        Logger.debug("scan.LoggerScanner", "queryLoggerFiles: start");
        List<CleanItem> srcList = new ArrayList();
        CleanItem cleanItem = null;
        String[] strArr = new String[]{"_data"};

        // files under the path whose file name contains ".log"
        String str2 = "(mime_type IS NOT NULL OR _size != 0)  AND (((_data LIKE '" + path + "%')) AND ( (replace(_data, rtrim(_data, replace(_data, '/', '')), '')  LIKE '%.log%') ))";
        String str3 = path + "Android/data/";
        Context context2 = context;
        Cursor cursor = null;
        try {
            // The selection keeps rows whose _data starts with the root and whose file name
            // contains .log: rtrim strips from the right every character that is not '/', leaving
            // the directory with its trailing slash, and replace removes that directory, e.g.
            // /sdcard/a/x.log.1 gives /sdcard/a/ and then x.log.1, which matches. Rows with a null
            // mime type and zero size are left out.
            cursor = context2.getContentResolver().query(MediaStore.Files.getContentUri("external"), strArr, str2, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String string = cursor.getString(cursor.getColumnIndex("_data"));
                    // A fresh item is built for every row, but only those passing the checks below
                    // are kept; count and layoutType are the same for all items, and title carries
                    // the scanned root path.
                    cleanItem = new CleanItem();
                    cleanItem.count = 6;
                    cleanItem.layoutType = 103;
                    cleanItem.title = str;
                    cleanItem.hidden = true;
                    cleanItem.enabled = true;
                    cleanItem.visible = true;
                    if (!TextUtils.isEmpty(string) && !string.startsWith(str3)) {
                        File file = new File(string);

                        // The file is checked on disk so rows whose file no longer exists are not
                        // reported.
                        if (file.exists()) {
                            cleanItem.key = string;
                            Logger.debug("scan.LoggerScanner", "queryLoggerFiles: path=" + string);
                            // lastUsedTime is filled with the file length in bytes, not with a
                            // time.
                            cleanItem.lastUsedTime = file.length();
                            srcList.add(cleanItem);
                            if (scanCallback != null) {
                                scanCallback.onScanItem(cleanItem.key, cleanItem.lastUsedTime, cleanItem.count, cleanItem.extra, cleanItem.score);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        Logger.debug("scan.LoggerScanner", "queryLoggerFiles size: " + srcList.size());
        rubbishItemBuckets.cacheItems.addAll(srcList);
        List<CleanItem> ret_1 = srcList;
        return ret_1;
    }

}
