/*
 * Shows a thumbnail for any file in an ImageView through Glide. loadThumbnail picks the kind of
 * file from the MIME type guessed from its name, or from the name itself, and routes it. Videos
 * and audio prefer an existing cover file at thumbPath, and images load the file itself with
 * rounded corners. APKs, PDFs and audio covers use custom Glide loaders fed by anonymous models
 * wrapping an info object. Documents, archives and unknown types get a fixed drawable. Video and
 * audio loads report through ActionCallback: onStart when a bitmap is ready, onFinish when loading
 * fails.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pribetix.albumexpert.R;

import clean.CleanUtils;
import clean.FileChecker;
import clean.PathUtils;
import clean.RoundedCornersTransformation;

import java.io.File;

/**
 * 缩略图加载工具
 */

public class ThumbnailLoader {

    /**
     * Same as the six-argument form with defaultDrawableId 0, so no size override is applied.
     */
    public static void loadThumbnail(Context context, final ImageView imageView, final String filePath, final String thumbPath, final ActionCallback callback) {
        loadThumbnail(context, imageView, filePath, thumbPath, callback, 0);
    }

    /**
     * 按文件类型加载缩略图
     */
    public static void loadThumbnail(Context context, final ImageView imageView, final String filePath, final String thumbPath) {
        // Loads without a callback.
        loadThumbnail(context, imageView, filePath, thumbPath, null);
    }

    /**
     * A positive defaultDrawableId is passed to Glide's override as both width and height in
     * pixels, for images and fixed drawables. The video, audio, APK and PDF paths do not use it.
     */
    public static void loadThumbnail(Context context, final ImageView imageView, final String filePath, final String thumbPath, final ActionCallback callback, int defaultDrawableId) {
        String name = PathUtils.getFileName(filePath);

        String mimeType = FileChecker.getMimeType(name);

        // Order matters: the video, audio and image tests read the MIME type, the APK, PDF, Word,
        // Excel, PPT and text tests read the name, and the Zip test reads the MIME type again.
        if (FileChecker.isVideo(mimeType)) {
            // 视频
            loadVideoThumbnail(context, imageView, filePath, thumbPath, callback, R.drawable.ic_default_list_video, R.drawable.ic_default_video);
        } else if (FileChecker.isAudio(mimeType)) {
            // 音频
            loadAudioThumbnail(context, imageView, filePath, thumbPath, callback, R.drawable.ic_default_list_audio, R.drawable.ic_default_music);
        } else if (FileChecker.isImage(mimeType)) {
            // 照片
            loadRoundedImage(context, imageView, filePath, R.drawable.ic_default_list_pic, R.drawable.ic_default_img, defaultDrawableId);
        } else if (FileChecker.isApk(name)) {
            // 应用
            loadApkIcon(context, imageView, filePath);
        } else if (FileChecker.isPdf(name)) {
            // PDF
            loadPdfThumbnail(context, imageView, filePath);
        } else if (FileChecker.isWord(name)) {
            // Word
            loadDrawableResource(context, imageView, R.drawable.ic_default_doc, defaultDrawableId);
        } else if (FileChecker.isExcel(name)) {
            // Excel
            loadDrawableResource(context, imageView, R.drawable.ic_default_exl, defaultDrawableId);
        } else if (FileChecker.isPpt(name)) {
            // PPT
            loadDrawableResource(context, imageView, R.drawable.ic_default_ppt, defaultDrawableId);
        } else if (FileChecker.isText(name)) {
            // Txt
            loadDrawableResource(context, imageView, R.drawable.ic_default_txt, defaultDrawableId);
        } else if (FileChecker.isZip(mimeType)) {
            // Zip
            loadDrawableResource(context, imageView, R.drawable.ic_default_zip, defaultDrawableId);
        } else {
            // 其他文件类型
            loadDrawableResource(context, imageView, R.drawable.ic_default_unknown, defaultDrawableId);
        }
    }

    /**
     * Loads an APK's icon through ApkPackageGlide's loader, center-cropped to a square of the
     * qb_px_36 dimension. The APK drawable serves as both placeholder and error image.
     */
    public static void loadApkThumbnail(Context context, final ImageView imageView, final String filePath) {
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.qb_px_36);

        ApkPackageGlide.PackageIconLoader packageIconLoader = new ApkPackageGlide.PackageIconLoader();
        final ApkPackageGlide.PackageDescriptor desc = new ApkPackageGlide.PackageDescriptor(context, filePath);
        // The anonymous model only hands the prebuilt descriptor to the custom loader.
        ApkPackageGlide.PackageModel packageModel = new ApkPackageGlide.PackageModel() {
            @Override
            public ApkPackageGlide.PackageDescriptor getInfo() {
                return desc;
            }
        };
        Glide.with(context).using(packageIconLoader).load(packageModel).asBitmap().centerCrop().override(iconSize, iconSize).placeholder(R.drawable.ic_default_apk).error(R.drawable.ic_default_apk).into(imageView);
    }

    private static void loadDrawableResource(Context context, final ImageView imageView, int drawableResId, int defaultDrawableId) {
        // The drawable is loaded as a resource id, and a positive defaultDrawableId becomes the
        // override size in pixels.
        if (defaultDrawableId > 0) {
            Glide.with(context).load(Integer.valueOf(drawableResId)).override(defaultDrawableId, defaultDrawableId).into(imageView);
        } else {
            Glide.with(context).load(Integer.valueOf(drawableResId)).into(imageView);
        }
    }


    private static void loadRoundedImage(Context context, final ImageView imageView, String IMAGE_URL, final int DEFAULT_DEFAULT_IMAGE, final int DEFAULT_ERROR_IMAGE) {
        // Passes 0 for defaultDrawableId, so the image keeps Glide's default sizing.
        loadRoundedImage(context, imageView, IMAGE_URL, DEFAULT_DEFAULT_IMAGE, DEFAULT_ERROR_IMAGE, 0);
    }

    private static void loadRoundedImage(Context context, final ImageView imageView, String IMAGE_URL, final int DEFAULT_DEFAULT_IMAGE, final int DEFAULT_ERROR_IMAGE, int defaultDrawableId) {
        // The corner radius is 4 dp, converted to pixels by CleanUtils.dpToPx.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, CleanUtils.dpToPx(context, 4.0F));
        transformation.setCorners(false, false, false, false);

        // Decodes as a bitmap with the given placeholder and error drawables and the rounded
        // transformation. A positive defaultDrawableId also fixes the decoded size.
        if (defaultDrawableId > 0) {
            Glide.with(context).load(IMAGE_URL).asBitmap().placeholder(DEFAULT_DEFAULT_IMAGE).error(DEFAULT_ERROR_IMAGE).transform(new Transformation[]{transformation}).override(defaultDrawableId, defaultDrawableId).into(imageView);
        } else {
            Glide.with(context).load(IMAGE_URL).asBitmap().placeholder(DEFAULT_DEFAULT_IMAGE).error(DEFAULT_ERROR_IMAGE).transform(new Transformation[]{transformation}).into(imageView);
        }
    }

    public static void loadVideoThumbnail(Context context, final ImageView imageView, String FILE_PATH, String THUMB_PATH, final ActionCallback callback, int DEFAULT_DEFAULT_IMAGE, int DEFAULT_ERROR_IMAGE) {
        // Without a context or view nothing is loaded and the callback is never called.
        if (context == null || imageView == null) {
            return;
        }

        // An existing cover file wins and is shown with rounded corners, using the video drawable
        // for both placeholder and error. The passed drawables are then ignored and the callback
        // is not invoked.
        if (!TextUtils.isEmpty(THUMB_PATH) && new File(THUMB_PATH).exists()) {
            // 显示视频的封面图
            loadRoundedImage(context, imageView, THUMB_PATH, R.drawable.ic_default_video, R.drawable.ic_default_video);
            return;
        }

        // Otherwise Glide decodes a bitmap from the video file's Uri, center-cropped and without a
        // fade animation.
        Glide.with(context).load(Uri.fromFile(new File(FILE_PATH))).asBitmap().centerCrop().dontAnimate().placeholder(DEFAULT_DEFAULT_IMAGE).error(DEFAULT_ERROR_IMAGE).listener(new RequestListener<Uri, Bitmap>() {
            @Override
            public boolean onException(Exception e, Uri localPath, Target<Bitmap> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onFinish();
                }
                // Returning false leaves Glide to show the error drawable as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Uri localPath, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (callback != null) {
                    callback.onStart();
                }
                // Returning false lets Glide place the bitmap into the view itself.
                return false;
            }
        }).into(imageView);
    }

    // 音频图标
    public static void loadAudioThumbnail(Context context, final ImageView imageView, String FILE_PATH, String THUMB_PATH, final ActionCallback callback, int DEFAULT_DEFAULT_IMAGE, int DEFAULT_ERROR_IMAGE) {
        // Audio covers use a 25 dp radius, much rounder than the 4 dp used for images and PDFs.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, CleanUtils.dpToPx(context, 25.0F));
        transformation.setCorners(false, false, false, false);
        // An existing cover file at THUMB_PATH is shown directly; otherwise the cover is read
        // from the audio file. A null context or view skips loading.
        if (context != null && imageView != null && !TextUtils.isEmpty(THUMB_PATH) && new File(THUMB_PATH).exists()) {
            Glide.with(context).load(THUMB_PATH).asBitmap().dontAnimate().placeholder(DEFAULT_DEFAULT_IMAGE).error(DEFAULT_ERROR_IMAGE).transform(new Transformation[]{transformation}).into(imageView);
            return;
        }
        // Glide is given AudioGlide's loader and an anonymous model wrapping an AudioInfo built
        // from FILE_PATH.
        if (context != null && imageView != null && (TextUtils.isEmpty(THUMB_PATH) || !new File(THUMB_PATH).exists())) {
            AudioGlide.AudioCoverLoader audioCoverLoader = new AudioGlide.AudioCoverLoader();
            final AudioGlide.AudioInfo info = new AudioGlide.AudioInfo(FILE_PATH);
            AudioGlide.AudioModel audioModel = new AudioGlide.AudioModel() {
                @Override
                public AudioGlide.AudioInfo getInfo() {
                    return info;
                }
            };
            // As with video, a ready bitmap triggers callback.onStart and a failure triggers
            // callback.onFinish. Both return false, so Glide still sets the bitmap or the error
            // drawable.
            Glide.with(context).using(audioCoverLoader).load(audioModel).asBitmap().listener(new RequestListener<AudioGlide.AudioModel, Bitmap>() {
                @Override
                public boolean onException(Exception e, AudioGlide.AudioModel model, Target<Bitmap> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, AudioGlide.AudioModel model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onStart();
                    }
                    return false;
                }
            }).dontAnimate().placeholder(DEFAULT_DEFAULT_IMAGE).error(DEFAULT_ERROR_IMAGE).transform(new Transformation[]{transformation}).into(imageView);
        }
    }

    /**
     * 加载应用icon
     */
    private static void loadApkIcon(Context context, final ImageView imageView, final String filePath) {
        // The icon size comes from the qb_px_36 dimension in pixels and is used for both sides.
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.qb_px_36);

        ApkGlide.ApkIconLoader apkIconLoader = new ApkGlide.ApkIconLoader();
        final ApkGlide.ApkInfo apkInfo = new ApkGlide.ApkInfo(context, filePath);
        ApkGlide.ApkModel apkModel = new ApkGlide.ApkModel() {
            @Override
            public ApkGlide.ApkInfo getInfo() {
                return apkInfo;
            }
        };
        // Unlike loadApkThumbnail, only a placeholder is set, with no separate error drawable.
        Glide.with(context).using(apkIconLoader).load(apkModel).asBitmap().centerCrop().override(iconSize, iconSize).placeholder(R.drawable.ic_default_apk).into(imageView);
    }


    /**
     * 加载pdf缩略图
     */
    private static void loadPdfThumbnail(Context context, final ImageView imageView, String filePath) {
        // PDF pages get the same 4 dp rounding as images.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, CleanUtils.dpToPx(context, 4.0F));
        transformation.setCorners(false, false, false, false);
        // PdfGlide's loader receives the PdfInfo through the anonymous PdfModel below. The result
        // is center-cropped, with the PDF drawable as placeholder.
        PdfGlide.PdfPageLoader pageLoader = new PdfGlide.PdfPageLoader();
        final PdfGlide.PdfInfo pdfInfo = new PdfGlide.PdfInfo(context, filePath);
        Glide.with(context).using(pageLoader).load(new PdfGlide.PdfModel() {
            @Override
            public PdfGlide.PdfInfo getInfo() {
                return pdfInfo;
            }
        }).asBitmap().centerCrop().placeholder(R.drawable.ic_default_pdf).transform(new Transformation[]{transformation}).into(imageView);
    }
}
