package com.pribetix.albumexpert.ui.activity.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pribetix.albumexpert.HomePhotos.overlay;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pribetix.albumexpert.LeakedState;
import com.pribetix.albumexpert.service.AlbumChangeService;
import com.pribetix.albumexpert.ui.widget.screenrecord.ScreenRecordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import clean.FakeMediaProjection;
import clean.LegacyMediaProvider;
import clean.ScreenRecordManager;
import clean.ScreenRecordState;

/**
 * The recorder started from the float menu: after consent it records the mirrored screen into
 * DCIM/ScreenRecorder behind a floating stop button; the button stops it and registers the video.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderActivityTest {

    /** The recording folder and the reminder switch are static and outlive a test. */
    @Before
    public void freshState() {
        LeakedState.reset();
    }

    @Test
    public void recordsUntilTheStopButtonThenRegistersTheVideo() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LegacyMediaProvider media = Robolectric.setupContentProvider(LegacyMediaProvider.class, "media");

        Intent launch = new Intent(app, ScreenRecorderActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ScreenRecorderActivity activity = Robolectric.buildActivity(ScreenRecorderActivity.class, launch).setup().get();
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.IntentForResult consent = shadowActivity.getNextStartedActivityForResult();
        assertNotNull("asks for screen capture consent", consent);
        assertEquals(100, consent.requestCode);

        Bundle extras = new Bundle();
        extras.putBinder(FakeMediaProjection.EXTRA, new FakeMediaProjection());
        shadowActivity.receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtras(extras));

        ScreenRecordManager manager = ScreenRecordManager.getInstance();
        String video = manager.outputPath;
        assertTrue(video, video.startsWith(Environment.getExternalStorageDirectory() + "/DCIM/ScreenRecorder/")
                && video.endsWith(".mp4"));
        MediaRecorder recorder = manager.recorder;
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertEquals(video, shadowRecorder.getOutputPath());
        assertTrue(ScreenRecordState.isRecording);
        assertTrue("the screen closes, recording goes on", activity.isFinishing());

        ScreenRecordView stop = overlay(ScreenRecordView.class);
        assertNotNull("a stop button floats over other apps", stop);
        dragSideways(stop, 100);
        assertTrue("a sideways drag only moves the button", ScreenRecordState.isRecording);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        stop.performClick();

        assertNull(overlay(ScreenRecordView.class));
        assertFalse(ScreenRecordState.isRecording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertEquals(1, media.rows.size());
        assertEquals(video, media.rows.get(0).getAsString("_data"));
        assertEquals("video/*", media.rows.get(0).getAsString("mime_type"));
        assertFalse("its own video raises no new-photo reminder", AlbumChangeService.changeEnabled);
    }

    /** Drags the button dx px to the right; it follows the finger, so the touch stays on it. */
    private static void dragSideways(View button, float dx) {
        shadowOf(Looper.getMainLooper()).idle(); // laid out before the finger lands
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 50 * i, actions[i], 200 + (i == 0 ? 0 : dx), 300, 0);
            event.setLocation(5, 5);
            button.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
