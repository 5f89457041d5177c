/*
 * Shows floating overlay windows while a screen recording runs and tears the recording down when
 * it ends. One eagerly built instance holds the screen size, the overlay views, and public
 * recorder, display and projection fields that other code fills in. Stopping runs hideOverlay and
 * then stopRecorder, which stops the recorder, adds the video to MediaStore and releases the
 * display. releaseVirtualDisplay ends in resetState, which stops the projection and clears the
 * fields. Both the overlay click and ProjectionStopCallback run this sequence, fall back to
 * resetState if a step throws, and clear ScreenRecordState.isRecording.
 */
package clean;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.service.AlbumChangeService;
import com.pribetix.albumexpert.ui.widget.screenrecord.ScreenRecordView;
import com.pribetix.albumexpert.ui.widget.screenrecord.ScreenRecordWater;

public class ScreenRecordManager {
    /**
     * Built at class load, so App.app must already be set when getInstance is first used.
     */
    private static ScreenRecordManager instance = new ScreenRecordManager();

    public static ScreenRecordManager getInstance() {
        return instance;
    }

    private WindowManager windowManager;
    private ScreenRecordView recordView;
    private ScreenRecordWater waterView;
    private int screenWidth;
    private int screenHeight;

    private WindowManager.LayoutParams recordParams;
    private WindowManager.LayoutParams waterParams;
    /**
     * Empty means there is no file to publish: saveVideoToMediaStore then skips the insert, and
     * resetState sets it back to empty.
     */
    public String outputPath = "";
    public MediaRecorder recorder;
    public VirtualDisplay virtualDisplay;
    public android.media.projection.MediaProjection projection;
    public MediaProjectionManager projectionManager;

    private ScreenRecordManager() {
        windowManager = (WindowManager) App.app.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Adds two windows, a draggable stop button and a watermark that ignores touches. A second
     * call replaces the stored references, and hideOverlay removes only the views those references
     * point to.
     */
    public void showOverlay(Context context) {
        recordView = new ScreenRecordView(context);
        // Fires only for taps, because dragListener consumes ACTION_UP after a drag.
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideOverlay();
                    //停止录制
                    stopRecorder();
                    ToastUtils.show(App.app, R.string.string_screen_stop, Toast.LENGTH_LONG);
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtils.show(App.app, R.string.string_screen_record_error, Toast.LENGTH_SHORT);
                    getInstance().resetState();
                }
                ScreenRecordState.isRecording = false;
            }
        });
        recordView.setOnTouchListener(dragListener);
        recordParams = new WindowManager.LayoutParams();
        recordParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        recordParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        recordParams.gravity = Gravity.START | Gravity.TOP;
        // NOT_TOUCH_MODAL lets touches outside the small button reach the windows behind it.
        // NOT_FOCUSABLE keeps key input with the app underneath.
        recordParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        recordParams.format = PixelFormat.RGBA_8888;
        // Starts 25 dp from the left edge at the top, converted to pixels because LayoutParams
        // uses pixels.
        recordParams.x = CleanUtils.dpToPx(App.app, 25.0F);
        recordParams.y = 0;
        // From Android O, apps use TYPE_APPLICATION_OVERLAY for overlays; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            recordParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            recordParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowManager.addView(recordView, recordParams);


        waterView = new ScreenRecordWater(App.app);
        waterParams = new WindowManager.LayoutParams();
        waterParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        waterParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        waterParams.gravity = Gravity.START | Gravity.TOP;
        // NOT_TOUCHABLE lets every touch pass through the watermark.
        waterParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        waterParams.format = PixelFormat.RGBA_8888;
        // Placed at the far corner first, because the watermark's size is unknown until it has
        // been laid out.
        waterParams.x = screenWidth;
        waterParams.y = screenHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            waterParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            waterParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowManager.addView(waterView, waterParams);
        waterView.setClickable(false);
        waterView.setEnabled(false);
        // Runs after layout, so getWidth and getHeight hold real values. For example, on a 1080 px
        // screen a 240 px wide watermark gets x = 840 (right-aligned), and y is pushed a fixed
        // dimension below screenHeight.
        waterView.post(new Runnable() {
            @Override
            public void run() {
                int width = waterView.getWidth();
                int height = waterView.getHeight();
                Logger.info("ScreenRecordUtil", "screenHeight:" + screenHeight + ",width:" + width + ",height:" + height);
                waterParams.x = screenWidth - width;
                waterParams.y = screenHeight + App.app.getResources().getDimensionPixelSize(R.dimen.qb_px_30);
                windowManager.updateViewLayout(waterView, waterParams);
            }
        });
    }

    /**
     * Registers the finished file in the video table by its path with a generic video MIME type,
     * so it shows up in media queries.
     */
    private void saveVideoToMediaStore() {
        if (!TextUtils.isEmpty(outputPath)) {
            AlbumChangeService.changeEnabled = false;
            ContentValues values = new ContentValues();
            values.put("_data", outputPath);
            values.put("mime_type", "video/*");
            App.app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * recordView doubles as the shown flag: both windows are removed together, and a second call
     * finds null and does nothing.
     */
    public void hideOverlay() {
        if (recordView != null) {
            recordView.release();
            recordView.setOnTouchListener(null);
            windowManager.removeView(recordView);
            windowManager.removeView(waterView);
            recordView = null;
            waterView = null;
        }
    }

    /**
     * Order matters. The recorder is stopped first so the file is finished before its row is
     * inserted. releaseVirtualDisplay comes last because its resetState releases the recorder and
     * clears outputPath. A null recorder throws here, and both callers catch it and run
     * resetState.
     */
    private void stopRecorder() {
        recorder.stop();
        recorder.reset();
        //将录制好的视频添加到媒体库
        saveVideoToMediaStore();
        releaseVirtualDisplay();
    }

    /**
     * With no virtual display it returns before resetState, leaving the recorder and projection as
     * they are.
     */
    public void releaseVirtualDisplay() {
        if (virtualDisplay == null) {
            return;
        }
        virtualDisplay.release();
        resetState();
    }

    /**
     * The callback is removed before stop, so ending the projection here does not re-enter
     * ProjectionStopCallback.onStop.
     */
    private void stopProjection() {
        if (projection != null) {
            projection.unregisterCallback(ScreenRecordManager.getInstance().projectionCallback);
            projection.stop();
            projection = null;
        }
    }

    /**
     * Can run after a partial stop, because every step handles fields that are already null.
     */
    public void resetState() {
        stopProjection();
        if (recorder != null) {
            recorder.release();
        }
        recorder = null;
        virtualDisplay = null;
        projection = null;
        projectionManager = null;
        outputPath = "";
    }

    /**
     * Moves the button by the finger's raw screen movement and decides at ACTION_UP whether the
     * gesture was a drag. Down and move return false so the view still gets the events it needs to
     * detect a click.
     */
    View.OnTouchListener dragListener = new View.OnTouchListener() {
        float lastX, lastY;
        float downX, downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        downX = event.getRawX();
                        downY = event.getRawY();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - lastX;
                        float dy = event.getRawY() - lastY;
                        // Adds the movement since the last event: a move from rawX 300 to 312
                        // shifts x by 12 px. The int cast drops the fraction at each step.
                        recordParams.x = (int) (recordParams.x + dx);
                        recordParams.y = (int) (recordParams.y + dy);
                        windowManager.updateViewLayout(recordView, recordParams);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        return false;
                    case MotionEvent.ACTION_UP:
                        float dxUp = event.getRawX();
                        float dyUp = event.getRawY();
                        // 移动超过阈值时视为拖动，不触发点击
                        if (Math.abs(dxUp - downX) > 6 || Math.abs(dyUp - downY) > 6) {
                            return true;
                        }
                        return false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return false;
        }
    };

    /**
     * stopProjection unregisters this exact instance from the projection.
     */
    public ProjectionStopCallback projectionCallback = new ProjectionStopCallback();

    /**
     * Runs when the projection stops without going through stopProjection, e.g. when the system
     * ends it. It performs the same stop sequence as the overlay click, without the toast.
     */
    public class ProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            try {
                hideOverlay();
                stopRecorder();
            } catch (Throwable e) {
                e.printStackTrace();
                resetState();
            }
            ScreenRecordState.isRecording = false;
        }
    }
}
