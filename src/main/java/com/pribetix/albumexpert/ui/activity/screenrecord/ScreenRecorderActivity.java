/*
 * Starts a screen recording. onCreate releases any idle MediaRecorder held by the shared
 * ScreenRecordManager, installs a fresh one along with the MediaProjectionManager, and runs
 * startRecording. That method first requests microphone permission. For navigator source 0 it then
 * checks overlay permission. Otherwise it configures the recorder and either captures with an
 * existing projection or asks for one through startActivityForResult with code 100.
 * onActivityResult stores the granted projection, points a virtual display at the recorder's
 * surface, starts recording, shows the overlay and closes. Failures show a toast, reset the
 * manager's state and finish. Recording state lives in ScreenRecordManager and ScreenRecordState,
 * outside this activity.
 */
package com.pribetix.albumexpert.ui.activity.screenrecord;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;
import android.widget.Toast;

import clean.FloatWindowPermissionDialog;
import clean.OverlayPermissionHelper;
import clean.FileUtils;
import clean.PermanentNotification;
import clean.PreferenceUtils;
import clean.ToastUtils;
import clean.ScreenRecordState;
import clean.ScreenRecordManager;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.FloatingControlView;
import com.k.permission.PermissionCallback;
import com.k.permission.PermissionHelper;
import com.k.permission.PermissionItem;
import com.k.permission.PermissionConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ScreenRecorderActivity extends BaseActivity {
    /**
     * Keyed by Surface rotation constants, with a degree value per rotation; for example,
     * ROTATION_0 maps to 90.
     */
    private static final SparseIntArray orientationMap = new SparseIntArray();
    public static final String[] RECORD_AUDIO_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    static {
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    /**
     * Read once in onCreate and handed to every virtual display this activity creates.
     */
    private int screenDensity;

    private FloatingControlView floatView;

    boolean started = false;
    /**
     * Stays -1 when the launch intent lacks the extra. Only the value 0 changes behavior, both in
     * onCreate and in startRecording's overlay check.
     */
    private int navigatorSource = -1;
    /**
     * Milliseconds of overlay polling so far; each tick of message 1 adds 500.
     */
    private long elapsedTime = 0L;

    // 轮询悬浮窗权限，超过 60 秒后结束
    private Handler pollHandler = new Handler() {

        // Each tick adds 500 ms, so 120 ticks reach 60000, which is not yet greater. The 121st
        // reaches 60500 and finishes the activity, roughly a minute of polling. On vivo devices
        // the iQOO float-window mode reading 0 counts as granted; elsewhere
        // Settings.canDrawOverlays decides. A grant resets the count and retries without
        // re-posting, which ends the polling. Below Android M nothing is re-posted, so polling
        // stops after one tick.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                elapsedTime += 500L;
                if(elapsedTime > 60000L) {
                    finish();
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(Build.BRAND.equals("vivo")) {
                        if (FloatWindowPermissionDialog.queryIqooFloatWindowMode(App.app) == 0) {
                            elapsedTime = 0L;
                            retryIfOverlayGranted();
                        } else {
                            pollHandler.sendEmptyMessageDelayed(1, 500L);
                        }
                    } else  if (Settings.canDrawOverlays(App.app)) {
                        elapsedTime = 0L;
                        retryIfOverlayGranted();
                    } else {
                        pollHandler.sendEmptyMessageDelayed(1, 500L);
                    }
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_record);

        // Source 0 records the record-permission click in preferences and shows the permanent
        // notification before recording is attempted.
        navigatorSource = getIntent().getIntExtra("extra_from_activity_stack_navigator", -1);
        if(navigatorSource == 0) {
            PreferenceUtils.putBoolean(App.app, "key_perm_record_click", true);
            PermanentNotification.showPermanentNotification(App.app);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;

        // An old recorder is released only when ScreenRecordState.isRecording is false. A new
        // recorder is installed on every creation.
        MediaRecorder previousRecorder = ScreenRecordManager.getInstance().recorder;
        if (previousRecorder != null && !ScreenRecordState.isRecording) {
            previousRecorder.release();
        }
        ScreenRecordManager.getInstance().recorder = new MediaRecorder();
        ScreenRecordManager.getInstance().projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startRecording();

        elapsedTime = 0L;
    }

    /**
     * Pending ticks are removed before the immediate one is sent. This keeps a single polling
     * chain, with the count advancing 500 ms per tick rather than twice as fast. MainActivity is
     * opened with navigator extra 1011 while polling continues.
     */
    private void launchMainActivity() {
        pollHandler.removeMessages(1);
        pollHandler.sendEmptyMessage(1);
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("extra_from_activity_stack_navigator", 1011);
        startActivity(i);
    }

    /**
     * The overlay permission is re-checked through OverlayPermissionHelper. If it is still missing
     * nothing happens, and since the poll tick did not re-post, polling has ended.
     */
    private void retryIfOverlayGranted() {
        if(OverlayPermissionHelper.checkOverlayPermission(this)) {
            startRecording();
        }
    }

    /**
     * Checks run in a fixed order: microphone permission first, then the overlay check for source
     * 0, and only then recorder setup and capture. Any Throwable from setup or capture shows the
     * error toast, resets the manager and finishes.
     */
    private void startRecording() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
                requestPermissions();
            } else if(navigatorSource == 0 && !OverlayPermissionHelper.checkOverlayPermission(this)) {
                launchMainActivity();
            } else {
                prepareRecorder();
                startCapture();
            }
        } catch(Throwable t) {
            t.printStackTrace();
            ToastUtils.show(App.app, R.string.string_screen_record_error, Toast.LENGTH_SHORT);
            ScreenRecordManager.getInstance().resetState();
            finish();
        }
    }


    /**
     * MediaRecorder must be configured in this order: sources before the output format, the format
     * before the file, size and encoders, and prepare() last. Calls out of that order throw, and
     * startRecording's catch then ends the activity. A null recorder makes this return without
     * configuring anything.
     */
    private void prepareRecorder() throws Exception {

        if (ScreenRecordManager.getInstance().recorder == null) {
            Log.d("ez", "initRecorder: MediaRecorder\u4e3a\u7a7a\u554a---");
            return;
        }
        ScreenRecordManager.getInstance().recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        ScreenRecordManager.getInstance().recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        ScreenRecordManager.getInstance().recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        String dirPath = FileUtils.getScreenRecordDir(App.app);
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The random UUID with hyphens stripped gives a 32-character hex file name, followed by
        // ".mp4".
        String currentDate = UUID.randomUUID().toString().replace("-", "");
        ScreenRecordManager.getInstance().outputPath = dirPath + currentDate + ".mp4";
        ScreenRecordManager.getInstance().recorder.setOutputFile(ScreenRecordManager.getInstance().outputPath);
        ScreenRecordManager.getInstance().recorder.setVideoSize(720, 1280);
        ScreenRecordManager.getInstance().recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        ScreenRecordManager.getInstance().recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        ScreenRecordManager.getInstance().recorder.setVideoFrameRate(16);

        // 5 * 1024 * 1024 = 5242880 bits per second.
        ScreenRecordManager.getInstance().recorder.setVideoEncodingBitRate(5 * 1024 * 1024);

        // 根据屏幕方向设置视频方向
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int orientation = orientationMap.get(rotation + 90);
        ScreenRecordManager.getInstance().recorder.setOrientationHint(orientation);
        ScreenRecordManager.getInstance().recorder.prepare();
    }

    /**
     * Without a stored projection, the prepared recorder waits while the system capture-consent
     * screen is shown under request code 100; onActivityResult finishes the start. An existing
     * projection is reused directly.
     */
    private void startCapture() {
        if (ScreenRecordManager.getInstance().projection == null) {
            startActivityForResult(ScreenRecordManager.getInstance().projectionManager.createScreenCaptureIntent(), 100);
            return;
        }
        ScreenRecordManager.getInstance().virtualDisplay = createVirtualDisplay();
        ScreenRecordManager.getInstance().recorder.start();
    }

    /**
     * 720 by 1280 matches the recorder's video size. The recorder's input surface exists only
     * after prepare() with a SURFACE video source, so this must follow prepareRecorder.
     */
    private VirtualDisplay createVirtualDisplay() {
        return ScreenRecordManager.getInstance().projection.createVirtualDisplay("ScreenRecorder",
                720, 1280, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                ScreenRecordManager.getInstance().recorder.getSurface(), null, null);
    }



    /**
     * Any result other than RESULT_OK resets and finishes. On success, isRecording is set and the
     * view manager is told before the projection exists, so the catch block sets the flag back to
     * false if a later step throws. The activity finishes after recording starts, because the
     * projection, display and recorder stay in ScreenRecordManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            try {
                if (resultCode != RESULT_OK) {
                    ScreenRecordManager.getInstance().resetState();
                    finish();
                    return;
                } else {
                    ScreenRecordState.isRecording = true;
                    App.viewManager.onRecordStart();
                }
                ScreenRecordManager.getInstance().projection = ScreenRecordManager.getInstance().projectionManager.getMediaProjection(resultCode, data);
                ScreenRecordManager.getInstance().projection.registerCallback(ScreenRecordManager.getInstance().projectionCallback, null);
                ScreenRecordManager.getInstance().virtualDisplay = createVirtualDisplay();
                ScreenRecordManager.getInstance().recorder.start();


                ScreenRecordManager.getInstance().showOverlay(App.app);

                finish();
            } catch (Throwable t) {
                t.printStackTrace();
                ScreenRecordState.isRecording = false;
                ToastUtils.show(App.app, R.string.string_screen_record_error, Toast.LENGTH_SHORT);
                ScreenRecordManager.getInstance().resetState();
                finish();
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * The list holds at most one item, RECORD_AUDIO, added only when it is missing and marked not
     * required. A grant re-enters startRecording, which checks again from the top. A denial resets
     * and finishes. A permanent denial also opens this app's system details screen with a guidance
     * toast.
     */
    public void requestPermissions() {
        List<PermissionItem> list = new ArrayList<>();
        if (!PermissionHelper.hasPermissions(this, new String[] {
                Manifest.permission.RECORD_AUDIO
        })) {
            PermissionItem manager = new PermissionItem("android.permission.RECORD_AUDIO", getString(R.string.string_storage), 0);
            manager.required =  false;
            list.add(manager);
        }
        PermissionConfig customizePemissionChecker = new PermissionConfig.Builder()
                .setTitle("")
                .setDescription("")
                .setCancelable(true)
                .setPermissions(list)
                .build();

        PermissionHelper.request(this, customizePemissionChecker, new PermissionCallback() {
            @Override
            public void onDenied(String content, boolean checked) {
                ScreenRecordManager.getInstance().resetState();
                finish();
            }

            @Override
            public void onGranted(String content) {
                startRecording();
            }

            @Override
            public void onPermanentlyDenied(PermissionItem permissionManager) {
                ToastUtils.show(ScreenRecorderActivity.this, R.string.permission_guide_screen_audio, Toast.LENGTH_LONG);
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(localIntent);

                ScreenRecordManager.getInstance().resetState();
                finish();
            }

            @Override
            public void onFinished() {
            }

        });
    }

    /**
     * Stopping the poll keeps a pending tick from finishing, or restarting recording for, a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(floatView != null) {
            floatView.dismiss();
        }
        pollHandler.removeMessages(1);

    }
}
