/*
 * Shows a finished compression: the saved size in the header and the compressed image in a frame
 * fitted to the photo's aspect ratio. The file path, a content URI string and the saved-byte count
 * arrive as intent extras. The image is sized and loaded once the first layout pass has run. The
 * back and done buttons close the screen, and the share button opens a share intent for the file.
 */
package com.pribetix.albumexpert.ui.activity.compress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import clean.FileSizeUtils;
import clean.ShareIntentBuilder;
import clean.StatisticLogger;

import com.bumptech.glide.Glide;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.BaseActivity;

import java.io.File;

public class CompressResultActivity extends BaseActivity implements View.OnClickListener {

    private String fileUri;

    private String filePath;

    /**
     * The number of bytes saved, as passed by PhotoCompressActivity; it defaults to 0 when the
     * extra is absent.
     */
    private long compressSize;


    /**
     * FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity, as Android
     * requires for starting an activity from such a context.
     */
    public static void start(Context context, String filePath, String fileUri, long compressSize) {
        Intent intent = new Intent(context, CompressResultActivity.class);
        intent.putExtra("key_file_path", filePath);
        intent.putExtra("key_file_uri", fileUri);
        intent.putExtra("key_compress_size", compressSize);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_compress_result);
        setStatusBarColor(Color.parseColor("#4C84FF"), false);
        loadExtras();
        fitImageLayout();
        StatisticLogger.logShow("compression_completed", "", "");
    }

    /**
     * 调整图片的布局尺寸，使原图可以按完整比例铺满指定范围
     */
    private void fitImageLayout() {
        // Waits for the first global layout so the frame has a measured size, and the listener
        // removes itself so the fitting runs once. Only the image bounds are decoded. For example,
        // a 900x1200 frame with a 3000x2000 image gives ratios 0.3 and 0.6; the smaller, 0.3,
        // makes the frame 900x600.
        findViewById(R.id.cv_image_layout).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        findViewById(R.id.cv_image_layout).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, options);

                        View view = findViewById(R.id.cv_image_layout);
                        int realHeight = options.outHeight;
                        int realWidth = options.outWidth;
                        float ratio = Math.min(view.getWidth() / (float) realWidth, view.getHeight() / (float)
                                realHeight);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.width = (int) (realWidth * ratio);
                        layoutParams.height = (int) (realHeight * ratio);
                        view.setLayoutParams(layoutParams);

                        Glide.with(CompressResultActivity.this)
                                .load(filePath)
                                .into((ImageView) findViewById(R.id.iv_photo));
                    }
                });
    }

    private void loadExtras() {
        filePath = getIntent().getStringExtra("key_file_path");
        fileUri = getIntent().getStringExtra("key_file_uri");
        compressSize = getIntent().getLongExtra("key_compress_size", 0);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // The formatted size is placed into the compression_success string.
        String string = getString(R.string.compression_success, FileSizeUtils.formatSize(compressSize));
        SpannableString spannableString = new SpannableString(string);
        // Colors from character 10 to the end, so the formatted message must be at least 10
        // characters long.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF162")), 10, string.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_compress_size)).setText(spannableString);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_compress_break).setOnClickListener(this);
        findViewById(R.id.ll_compress_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back || id == R.id.tv_compress_break) {
            finish();
        } else if (id == R.id.ll_compress_share) {
            // The share intent is built from the compressed file's path.
            Intent intent = ShareIntentBuilder.getInstance().createShareIntent(this, new File(filePath));
            startActivity(intent);
        }
    }
}
