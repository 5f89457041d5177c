/*
 * Copies a file from the app's asset bundle to a path on disk, and reads an asset or a disk file
 * into one string. Every method reports failure by returning false or null instead of throwing.
 * Both readers use the same loop, which appends each line without its line terminator, so the
 * returned text contains no line breaks.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.content.res.AssetManager;

import clean.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetFileUtils {

    /**
     * Returns false if the asset cannot be opened or the target file cannot be created. Otherwise
     * the result is whatever StreamUtils.copyStream reports for copying the open asset stream into
     * the new file.
     */
    public static boolean copyAsset(Context context, String assetPath, String filePath) {
        InputStream stream = null;
        try {
            AssetManager assets = context.getAssets();
            stream = assets.open(assetPath);
        } catch (Exception e) {
            Logger.error("AssetHelper", e.getMessage());
            return false;
        }
        // filePath needs a parent directory component, because that parent is created when
        // missing; for example, "/data/x/out.bin" gives the parent "/data/x".
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        // 预先创建父目录
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream output = null;
        try {
            // 通过FileOutputStream来将assets里的内容写入目标文件
            output = new FileOutputStream(file);
        } catch (Exception e) {
            Logger.error("AssetHelper", e.getMessage());
            // The asset stream opened above is closed here because, on this path, it never reaches
            // copyStream.
            try {
                stream.close();
            } catch (Exception e1) {
            }
            return false;
        }
        return StreamUtils.copyStream(stream, output);
    }

    /**
     * Returns null when the asset cannot be opened or a read fails. Once reading starts, the
     * reader, and with it the asset stream, is closed on every path.
     */
    public static String readAssetText(Context context, String assetPath) {
        InputStream is = null;
        try {
            AssetManager assets = context.getAssets();
            is = assets.open(assetPath);
            if (is == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e1) {
            return null;
        } finally {
            try {
                reader.close();
            } catch (Exception e2) {
            }
        }
        return sb.toString();
    }

    /**
     * Works like readAssetText but reads from a file path, and returns null when the file cannot
     * be opened or read.
     */
    public static String readFileText(Context context, String filePath) {
        InputStream is = null;
        try {
            File file = new File(filePath);
            is = new FileInputStream(file);
        } catch (Exception e) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e1) {
            return null;
        } finally {
            try {
                reader.close();
            } catch (Exception e2) {
            }
        }
        return sb.toString();
    }
}
