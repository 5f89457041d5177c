/*
 * Flags tiny images as junk media. The MIME type is guessed from the file name, and only images of
 * at most 100,000 bytes are opened. Their header is decoded for width and height, and anything
 * under 3,600 pixels counts as spam. A lazily created shared instance serves all callers, and the
 * check reads no instance state.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import clean.FileChecker;
import clean.Logger;
import clean.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 媒体无用文件检查工具
 */

public class SpamMediaChecker {

    private static SpamMediaChecker instance = null;

    /**
     * 获取实例
     *
     * @param context 上下文环境
     * @return 实例
     */
    public static SpamMediaChecker getInstance(Context context) {
        // The first call needs a non-null context. Later calls return the same object and ignore
        // their argument.
        if (null == instance) {
            instance = new SpamMediaChecker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 构造
     *
     * @param context 上下文环境
     */
    private SpamMediaChecker(Context context) {

    }


    public boolean isSpamMedia(String path) {

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String name = PathUtils.getFileName(path);

        String mimeType = FileChecker.getMimeType(name);

        File file = new File(path);
        // A missing file reports length 0, passes the size check and then fails to open. That
        // failure is caught below and yields false.
        long length = file.length();

        try {
            // 判断照片
            if (FileChecker.isImage(mimeType)) {
                if (length <= 100 * 1000) {

                    // 拿到图片的宽高等信息
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Only the header is read, to fill outWidth and outHeight, so no pixel buffer
                    // is allocated.
                    opts.inJustDecodeBounds = true;

                    FileInputStream inputStream = new FileInputStream(new File(path));
                    // The stream is closed in finally even when decoding throws.
                    try {
                        BitmapFactory.decodeStream(inputStream, null, opts);
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }

                    long w = opts.outWidth;
                    long h = opts.outHeight;

                    Logger.debug("ImageSpamMediaUtil", ": "+path+"  "+w+" "+h);
                    // Bounds of -1 mean the header could not be decoded, so such files are not
                    // flagged.
                    if (w <= 0 || h <= 0) {
                        return false;
                    }

                    // 像素数小于60*60，认为是无用图片文件
                    long value = w * h;
                    // Example: a 50×50 image has 2,500 pixels and is flagged, while a 60×60 image
                    // is exactly 3,600 pixels and is kept.
                    if (value < 60 * 60) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            // Any failure is logged and the file is treated as not spam.
            Logger.error("ImageSpamMediaUtil", "isSpamMedia: " + e.getMessage());
        }

        return false;
    }
}
