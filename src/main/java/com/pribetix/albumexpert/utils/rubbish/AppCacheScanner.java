/*
 * Builds one CleanItem for a single cache directory of an app and attaches it as a child of that
 * app's CleanItem. Every file matched under the normalized directory path is collected into the
 * item's tags set. The file sizes are summed into lastUsedTime, which serves here as the total
 * size. Each file is reported to the callback as it is counted. The item's total is also added to
 * the parent's total.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;

import clean.DirScanToken;
import clean.FileUtils;
import clean.Logger;
import clean.PathUtils;
import clean.StorageVolumes;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.CleanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppCacheScanner {
    public static void buildAppCacheFile(
            Context context,
            StorageVolumes.VolumeInfo rootInfo,
            File selection,
            CleanItem parentCleanFile,
            ScanCallback callback,
            DirScanToken counters,
            DirScanToken fileCounters,
            DirScanToken progress) {
        Logger.info("scan.AppCacheScanner", "buildAppCacheFile: selection = " + selection.getAbsolutePath());

        // The new item takes the parent's package name and the volume passed in as its category.
        // Its label is the normalized path, which is the path actually scanned.
        CleanItem acf = new CleanItem();
        acf.packageName = parentCleanFile.packageName;
        acf.position = 102;
        acf.category = rootInfo;
        acf.detail = selection.getAbsolutePath();
        acf.label = PathUtils.normalizePath(acf.detail);
        acf.hidden = true;
        acf.count = 2;
        acf.enabled = true;
        acf.visible = true;
        acf.description = context.getString(R.string.default_abbrev);

        // get cached file list
        acf.tags = new HashSet<>();
        // Results go into a HashSet, so a path matched twice is counted and reported once.
        // Iteration order, and so the order of callbacks, is not fixed.
        FileUtils.collectMatchingFiles(acf.label, acf.tags, 0, acf.progress, null);

        List<String> fileList = new ArrayList<>();
        acf.lastUsedTime = 0;
        for (String filePath : acf.tags) {
            fileList.add(filePath);
            long fs = new File(filePath).length();
            // Sizes accumulate in a long. For example, files of 100 and 300 bytes give 400, and
            // the parent's total grows by the same 400.
            acf.lastUsedTime += fs;
            if (callback != null) {
                callback.onScanItem(filePath, fs, 2, parentCleanFile.packageName, 0);
            }
        }

        // The children list is created lazily, so a parent may arrive with it still null.
        if (parentCleanFile.children == null) {
            parentCleanFile.children = new ArrayList<>();

        }
        parentCleanFile.lastUsedTime += acf.lastUsedTime;
        acf.parent = parentCleanFile;
        parentCleanFile.children.add(acf);

        Logger.info("scan.AppCacheScanner", "buildAppCacheFile Finish, totalSize=" + acf.lastUsedTime);
    }
}
