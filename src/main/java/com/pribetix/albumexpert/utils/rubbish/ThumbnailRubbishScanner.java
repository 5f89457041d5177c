/*
 * Gathers the thumbnail files that MediaStore lists for external images and that lie under
 * DCIM/.thumbnails into one CleanItem labelled from string resources, and reports it through an
 * optional callback.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import clean.StorageVolumes;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.CleanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ThumbnailRubbishScanner {

    /**
     * Returns null only when specs is null. Otherwise it returns a list holding at most one item,
     * which is empty when nothing matched, no rows came back or the query threw.
     */
    public static List<CleanItem> scanThumbnails(Context context, List<StorageVolumes.VolumeInfo> specs, ScanCallback cb) {

        if(specs == null)
            return null;

        List<CleanItem> its = new ArrayList<>();

        String[] kls = new String[] {MediaStore.Files.FileColumns.DATA};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    kls, null, null, null);

            if(cursor != null && cursor.moveToFirst()) {

                // One CleanItem stands for all thumbnails: tags collects the matching paths and
                // lastUsedTime accumulates their total length in bytes.
                CleanItem ci = new CleanItem();
                ci.count = 8;
                ci.checked = false;
                ci.expanded = false;
                ci.selected = false;
                ci.tags = new HashSet<>();
                ci.url = context.getString(R.string.gallery_thumbnails);
                ci.thumbnailUrl = context.getString(R.string.gallery_thumbnail_advice);

                // The callback fires once, before the loop, so it sees the fields set above rather
                // than the totals.
                if(cb != null) {
                    cb.onScanItem(ci.key, ci.lastUsedTime, ci.count, ci.packageName, ci.score);
                }

                // 只统计DCIM/.thumbnails下存在的缩略图文件
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    if(TextUtils.isEmpty(path)) {
                        continue;
                    }

                    File f = new File(path);
                    // Rows whose file no longer exists on disk are skipped, so only files that are
                    // actually present add to the total.
                    if(!f.exists())
                        continue;

                    // Lowercasing with Locale.US makes the match case-insensitive without
                    // depending on the device locale.
                    if(path.toLowerCase(Locale.US).contains("/dcim/.thumbnails")) {
                        ci.tags.add(path);
                        ci.lastUsedTime += f.length();
                    }
                } while(cursor.moveToNext());

                // Added only if at least one existing matching file had a non-zero length.
                if(ci.lastUsedTime > 0) {
                    its.add(ci);
                }
            }
        } catch(Exception e) {
            // 查询失败时返回已收集的结果
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return its;

    }

}
