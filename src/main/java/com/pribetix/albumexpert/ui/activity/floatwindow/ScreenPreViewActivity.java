/*
 * Previews a saved screenshot and offers to delete or share it. The launching intent supplies two
 * extras: key_screen_capture, a URI string that is shown with Glide and shared, and key_img_path,
 * a file path. Delete resolves the URI to a file path through getRealPathFromUri and
 * queryDataColumn, removes both files, asks the media scanner to rescan, and closes the screen.
 */
package com.pribetix.albumexpert.ui.activity.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import clean.StatisticLogger;
import clean.ToastUtils;

import com.pribetix.albumexpert.R;
import clean.FileUtils;

public class ScreenPreViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both are read from the intent in loadIntentData, and each stays null if its extra is absent.
     */
    private String screenCapturePath, imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_pre_view);
        initViews();

        loadIntentData();
        StatisticLogger.logShow("screenshot", "DesktopPopup", "widget");
    }

    private void initViews() {
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
    }

    private void loadIntentData() {
        final Intent intent = getIntent();
        if (intent != null) {
            screenCapturePath = intent.getStringExtra("key_screen_capture");
            imagePath = intent.getStringExtra("key_img_path");
            final ImageView ivScreenshot = findViewById(R.id.iv_screenshot);
            Glide.with(ScreenPreViewActivity.this).load(screenCapturePath).into(ivScreenshot);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // The capture URI is turned into a file path first, because deleteFile takes a
                // path.
                FileUtils.deleteFile(getRealPathFromUri(v.getContext(), Uri.parse(screenCapturePath)));
                FileUtils.deleteFile(imagePath);
                ToastUtils.show(getApplicationContext(), R.string.delect_success, Toast.LENGTH_SHORT);
                // Rescanning lets the media index drop its entry for the deleted file.
                refreshMediaStore(v.getContext(), imagePath);
                finish();
                break;
            case R.id.tv_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(screenCapturePath));
                // Any exception from starting the chooser is swallowed, so a failed share leaves
                // the screen open with no message.
                try {
                    startActivity(Intent.createChooser(shareIntent, "分享"));
                } catch (Exception e) {
                }
                break;
        }
    }

    public String getRealPathFromUri(Context context, Uri contentUri) {
        String filePath = null;
        if (contentUri == null) {
            return null;
        }
        boolean after19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        //new check on uri authority and Android version so we know how to treat uri
        if (after19 && !isMediaDocument(contentUri)) {
            try {
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");

                filePath = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            } catch (IllegalArgumentException e) {

            }
        }
        if (filePath == null) {
            //fall back to querying the uri directly when no path was found above
            String[] projection = {MediaStore.Images.Media.DATA};
            // managedQuery needs an Activity, so context must be one here. The DATA column of the
            // first row becomes the path; without a row, the path stays null.
            Cursor cursor = ((Activity) context).managedQuery(contentUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(columnIndex);
            }
        }
        return filePath;
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            // The cursor is closed in finally, including when the first row's value is returned.
            cursor = context.getContentResolver().query(contentUri, projection, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public void refreshMediaStore(final Context context, final String path) {
        // The external storage root is scanned first, then the given path; the completion listener
        // does nothing.
        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString()}, null, null);
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String s, Uri uri) {
            }
        });
    }
}
