/*
 * Compresses one photo, given by path, into a per-photo cache folder and shows an estimate of the
 * space saved; an output already in that folder is reused. After a result exists, two buttons copy
 * it next to the original. One of them also deletes the original. Both then record the change in
 * the database and the rubbish cache, add the file to the gallery and open the result screen. The
 * computing flag and compressedPath gate the buttons, and background code shows toasts through the
 * main-looper handler.
 */
package com.pribetix.albumexpert.ui.activity.compress;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import bolts.Task;

import clean.ByteTransformer;
import clean.CompressListener;
import clean.FileChecker;
import clean.FileUtils;
import clean.ImageCompressor;
import clean.PathFilter;
import clean.PathUtils;
import clean.PreferenceUtils;
import clean.RenameListener;
import clean.RubbishCacheManager;
import clean.ScreenUtils;
import clean.ToastUtils;

import com.bumptech.glide.Glide;
import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.compress.CompressRecord;
import com.pribetix.albumexpert.db.compress.CompressRecordManager;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.CustomTypefaceSpan;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import java.io.File;
import java.util.Formatter;
import java.util.concurrent.Callable;

public class PhotoCompressActivity extends BaseActivity implements View.OnClickListener {

    private static String photoPathKey = "key_photo_path";

    /**
     * Shows a toast for messages with what 1001 and a String payload; background tasks call
     * obtainMessage on it because they cannot touch the UI directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                if (msg.obj instanceof String) {
                    ToastUtils.show(PhotoCompressActivity.this, (String) msg.obj, 0);
                }
            }
        }
    };

    /**
     * A null context or empty path shows an error toast and opens nothing.
     */
    public static void start(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            ToastUtils.show(App.app, "参数错误", 0);
            return;
        }
        Intent intent = new Intent(context, PhotoCompressActivity.class);
        intent.putExtra(photoPathKey, path);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    private String photoPath;

    /**
     * Absolute path of the compressed output; it stays null until a cache hit or a successful
     * compression, and onClick treats empty as failure.
     */
    private String compressedPath;

    /**
     * Set by the compress listener: true from onStart until onSuccess or onError. onClick refuses
     * the actions while it is true.
     */
    private boolean computing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_compress);
        setStatusBarColor(Color.parseColor("#f2f2f2"), true);
        initViews();
        startCompression();
    }

    private void startCompression() {
        // Read first, because the layout listener, the cache lookup and the compressor all use
        // photoPath.
        photoPath = getIntent().getStringExtra(photoPathKey);

        // Uses the same fitting as the result screen: after the first layout the frame is scaled
        // by the smaller of the width and height ratios, then the original photo is loaded into
        // it.
        findViewById(R.id.cv_image_layout).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        findViewById(R.id.cv_image_layout).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(photoPath, options);

                        View view = findViewById(R.id.cv_image_layout);
                        int realHeight = options.outHeight;
                        int realWidth = options.outWidth;
                        float ratio = Math.min(view.getWidth() / (float) realWidth, view.getHeight() / (float)
                                realHeight);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.width = (int) (realWidth * ratio);
                        layoutParams.height = (int) (realHeight * ratio);
                        view.setLayoutParams(layoutParams);

                        Glide.with(PhotoCompressActivity.this)
                                .load(photoPath)
                                .into((ImageView) findViewById(R.id.iv_photo));
                    }
                });

        //已有压缩缓存时直接使用
        String s = getPhotoCacheDirPath() + buildCompressedName(photoPath);
        // A cache hit depends on the full photo path, which selects a subfolder, and the derived
        // name. For example, /a/IMG_1.png and /b/IMG_1.jpg use different subfolders.
        if (FileChecker.exists(s)) {
            // A cache hit sets compressedPath too, so the buttons work without compressing again.
            compressedPath = s;
            showResult(new File(s));
            return;
        }

        // The filter rejects empty paths and any path ending in .gif, ignoring case. The rename
        // listener returns the name built from photoPath, so a later visit finds the output in the
        // same folder under the same name.
        ImageCompressor.with(this)
                .load(photoPath)
                .setTargetDir(getPhotoCacheDirPath())
                .setFocusAlpha(false)
                .filter(new PathFilter() {
                    @Override
                    public boolean accept(String path) {
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                })
                .setRenameListener(new RenameListener() {
                    @Override
                    public String rename(String imagePath) {
                        return buildCompressedName(photoPath);
                    }
                })
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {
                        computing = true;
                    }

                    @Override
                    public void onSuccess(File result) {
                        computing = false;
                        compressedPath = result.getAbsolutePath();
                        showResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // compressedPath stays empty, so a later tap on a button reports failure
                        // instead of moving a file.
                        computing = false;
                        Toast.makeText(PhotoCompressActivity.this, "计算压缩失败，图片资源可能有误！", Toast.LENGTH_SHORT).show();
                    }
                }).launch();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_compress_remove_old || id == R.id.tv_compress_photo) {
            if (computing) {
                handler.obtainMessage(1001, "压缩计算中，请稍后！")
                        .sendToTarget();
                return;
            }

            if (TextUtils.isEmpty(compressedPath)) {
                handler.obtainMessage(1001, "压缩失败，图片资源可能有误！")
                        .sendToTarget();
                return;
            }

            // The id is copied into a final local so the background callable can choose between
            // the two buttons.
            final int clickedId = v.getId();
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The destination is the original's folder plus the compressed file name; for
                    // example, /sdcard/DCIM/IMG_1.png with IMG_1_compress.jpg gives
                    // /sdcard/DCIM/IMG_1_compress.jpg.
                    File file = new File(photoPath.substring(0, photoPath.lastIndexOf("/") + 1)
                            + PathUtils.getFileName(compressedPath));
                    // The remove-old button deletes the original file and its media record after
                    // a successful move; tv_compress_photo keeps them.
                    if (FileUtils.moveFile(file.getAbsolutePath(), compressedPath)) {
                        if (clickedId != R.id.tv_compress_photo) {
                            FileUtils.deleteFile(photoPath);
                            RubbishItem.FileDeleteTask.deleteMediaRecord(App.app, photoPath);
                        }
                        long processTime = System.currentTimeMillis();
                        // The record for the new file carries no compressed path;
                        // CompressMainActivity treats such a record as already compressed.
                        CompressRecord mediaRecord = new CompressRecord(processTime,
                                file.getAbsolutePath(), ByteTransformer.encode(file.getAbsolutePath()));
                        if (clickedId == R.id.tv_compress_photo) {
                            // The kept original gets a record pointing at the new file, and its
                            // first value is processTime + 1 so the pair differ.
                            // CompressMainActivity refuses to compress that original again while
                            // the new file exists.
                            CompressRecord record1 = new CompressRecord(processTime + 1,
                                    photoPath,
                                    ByteTransformer.encode(photoPath), file.getAbsolutePath());
                            CompressRecordManager.getInstance().insertPair(mediaRecord, record1);
                            // Both branches point the cache item from the original path to the new
                            // path and file size.
                            RubbishCacheManager.getInstance().updateRubbishItem(photoPath, file.getAbsolutePath(), file.length());
                        } else {
                            CompressRecordManager.getInstance().insert(mediaRecord);
                            RubbishCacheManager.getInstance().updateRubbishItem(photoPath, file.getAbsolutePath(), file.length());
                        }
                        // Saves the time of the most recent compression in preferences under
                        // sp_last_photo_compress.
                        PreferenceUtils.putLong(PhotoCompressActivity.this, "sp_last_photo_compress", processTime);

                        Uri uri = saveToGallery(file);
                        handler.obtainMessage(1001, "已保存到相册！")
                                .sendToTarget();
                        // savedBytes comes from showResult. An empty string is passed when no
                        // gallery URI could be made.
                        CompressResultActivity.start(PhotoCompressActivity.this, file.getAbsolutePath(),
                                uri != null ? uri.toString() : "", savedBytes);
                        // Finishes after the result screen is started, so back from the result
                        // does not return here.
                        finish();
                    } else {
                        handler.obtainMessage(1001, "图片移动失败，请稍后再试！")
                                .sendToTarget();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Uses the external cache dir when external storage is mounted or not removable, and the
     * internal cache dir otherwise. The mkdirs result is ignored because it is also false when the
     * folder already exists.
     */
    private String getCacheDirPath() {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = getExternalCacheDir().getPath();
        } else {
            cachePath = getCacheDir().getPath();
        }
        cachePath += "/image_compress/";
        File file = new File(cachePath);
        if (file.mkdirs()) {
            //nothing todo
        }
        return cachePath;
    }

    private String getPhotoCacheDirPath() {
        // Each photo gets a subfolder named by the hex hashCode of its path, so photos with the
        // same file name in different folders do not share a cached output; String.valueOf turns a
        // null path into "null".
        String dirPath = getCacheDirPath() + Integer.toHexString(String.valueOf(photoPath).hashCode()) + "/";
        new File(dirPath).mkdirs();
        return dirPath;
    }

    /**
     * Takes the last path segment, cuts it at the last dot and appends _compress.jpg; for example,
     * /a/IMG_1.png becomes IMG_1_compress.jpg. A name with no dot makes substring throw, and the
     * catch returns null.
     */
    private String buildCompressedName(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        try {
            String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
            fileName += "_compress.jpg";
            return fileName;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes pending toast messages so none are delivered after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * The original size minus the compressed size, set in showResult and passed to the result
     * screen as the compress size.
     */
    protected long savedBytes;

    /**
     * The estimate is saved bytes divided by the original size, times 100, with one decimal. For
     * example, 2,000,000 bytes compressed to 500,000 saves 1,500,000 and shows 75.0. The first
     * five characters get gray 14sp, the middle gets the custom font, and the last character gets
     * 14sp.
     */
    private void showResult(File compressedFile) {
        File originFile = new File(photoPath);
        long originSize = originFile.length();
        long compressedSize = compressedFile.length();
        savedBytes = originSize - compressedSize;
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.compression_estimate,
                new Formatter().format("%.1f", ((float) savedBytes / originSize) * 100)));
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 14)), 0, 5,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(getAssets(), "Turbo_big_text" +
                        ".ttf")), 5, spannableString.length() - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 14)), spannableString.length() - 1,
                spannableString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_compress_scale)).setText(spannableString);
        findViewById(R.id.tv_compress_scale).setVisibility(View.VISIBLE);
        // The compress buttons get their listeners only here, so they respond only once a
        // compressed result exists.
        findViewById(R.id.tv_compress_photo).setOnClickListener(this);
        findViewById(R.id.ll_compress_remove_old).setOnClickListener(this);
    }

    /**
     * Inserts a MediaStore row with the file path and a JPEG MIME type. If the insert returns
     * null, it uses a FileProvider URI on Android N and later, or a plain file URI before that. An
     * exception is printed and leaves the URI null, and the media-scanner broadcast is sent in
     * every case.
     */
    private Uri saveToGallery(File file) {
        Uri contentUri = null;
        //把文件插入到系统图库
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentUri = App.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            if (contentUri == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(App.app, App.app.getPackageName() + ".fileprovider",
                            file);
                } else {
                    contentUri = Uri.fromFile(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //最后通知图库更新
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" +
                file.getAbsolutePath())));
        return contentUri;
    }
}
