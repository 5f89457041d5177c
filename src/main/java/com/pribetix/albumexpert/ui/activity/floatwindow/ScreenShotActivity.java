/*
 * Takes one screenshot through the MediaProjection API and hands it to the preview screen. The
 * flow runs in order: storage permission, then the system capture consent dialog, then a
 * MediaProjection built from the returned code and data, then ScreenRecordState.start with a save
 * directory. The save callback opens ScreenPreViewActivity and finishes this activity. The static
 * ScreenRecordState.active flag is set when the flow begins and cleared on denial, on
 * cancellation, or on a stop with no projection.
 */
package com.pribetix.albumexpert.ui.activity.floatwindow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import clean.ScreenRecordState;
import clean.SettingsLauncher;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;

public class ScreenShotActivity extends AppCompatActivity {

    private MediaProjectionManager projectionManager;

    private MediaProjection mediaProjection;

    /**
     * This is the request code for both the permission request and the capture activity result;
     * the two arrive through different callbacks.
     */
    private int REQUEST_MEDIA_PROJECTION = 1;

    /**
     * Starts at 0, which equals RESULT_CANCELED, so onStop clears the flag if the user leaves
     * before any result.
     */
    private int resultCode;

    private Intent resultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot);

        requestCapture();
    }

    private void requestCapture() {
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The float views stay hidden from here until the shot is saved, denied or cancelled.
        clean.ScreenRecordState.active = true;
        App.viewManager.hideFloatViews();
        // If the permission is already held, the flow goes straight to the consent dialog;
        // otherwise onRequestPermissionsResult continues it.
        if (hasPermissions(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        })) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
        } else {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_MEDIA_PROJECTION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        } else if (resultCode != Activity.RESULT_OK) {
            clean.ScreenRecordState.active = false;
            finish();
            return;
        }
        this.resultCode = resultCode;
        this.resultData = data;

        createMediaProjection();

        if (mediaProjection == null) {
        } else {

            String sDir;
            // Both branches give the external storage directory. The shot is saved under that root
            // plus /<package name>/myScreen.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 优先保存到SD卡中
                sDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                sDir = Environment.getExternalStorageDirectory().getPath();
            }
            sDir = sDir + "/" + getPackageName() + "/myScreen";

            clean.ScreenRecordState recorder = new clean.ScreenRecordState(App.app, mediaProjection, sDir);
            recorder.start(new clean.ScreenRecordState.OnSavedListener() {
                @Override
                public void onSaved(final String imgPath, String screenCapture) {
                    final Intent intent = new Intent(getApplicationContext(), ScreenPreViewActivity.class);
                    // The preview reads these two extras under the same keys.
                    intent.putExtra("key_screen_capture", screenCapture);
                    intent.putExtra("key_img_path", imgPath);
                    SettingsLauncher.getInstance().launch(ScreenShotActivity.this, intent, ScreenPreViewActivity.class.getName());
                    finish();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop with no stored result, a cancelled result or no projection means no capture is
        // running, so the flag is cleared; a running capture keeps it set.
        if (resultCode == RESULT_CANCELED
                || resultData == null
                || mediaProjection == null) {
            clean.ScreenRecordState.active = false;
        }
    }

    private void createMediaProjection() {
        mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
    }

    public boolean hasPermissions(Activity context, String []permissions) {
        // Runtime permissions exist only from Android M, so earlier versions count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            // A permission counts as missing if it is not granted or if a rationale should be
            // shown, so one earlier denial also returns false.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // Rechecks the returned permissions. If they are granted, the flow continues to the
            // consent dialog; otherwise a toast is shown and the screen closes.
            if (hasPermissions(this, permissions)) {
                startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
            } else {
                Toast.makeText(getApplicationContext(), "需要授权才能正常截图", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
