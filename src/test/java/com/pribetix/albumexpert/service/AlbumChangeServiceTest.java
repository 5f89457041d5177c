package com.pribetix.albumexpert.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import clean.LegacyMediaProvider;
import clean.PreferenceUtils;

import com.pribetix.albumexpert.LeakedState;
import com.pribetix.albumexpert.ui.activity.CommonPopupDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * A photo that lands in the media store while the app is in the foreground brings up the "new
 * photos" notification and popup, at most once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumChangeServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // changeEnabled is static: a screen recording in an earlier test leaves it off.
        LeakedState.reset();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The media store holds one image, added just now.
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.ImageColumns.DATA, "/sdcard/DCIM/Camera/IMG_0007.jpg");
        photo.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        // An activity on screen: App keeps BaseActivity.appForeground.
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(app).clearNextStartedActivities();
    }

    /** Runs the service for a few of its 1.5 s polls, then returns the popup it started, if any. */
    private Intent runService() throws Exception {
        ServiceController<AlbumChangeService> service = Robolectric.buildService(AlbumChangeService.class).create();
        try {
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null) {
                    return started;
                }
                Thread.sleep(50);
            }
            return null;
        } finally {
            service.destroy();
        }
    }

    @Test
    public void newPhotoShowsNotificationAndPopup() throws Exception {
        Intent popup = runService();
        assertNotNull(popup);
        assertEquals(CommonPopupDialogActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(0, popup.getIntExtra("extra_from_activity_stack_navigator", -1));
        assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void noPopupWithin24HoursOfTheLast() throws Exception {
        PreferenceUtils.putLong(app, "key_is_show_new_dailog", System.currentTimeMillis() - 60 * 60 * 1000);
        assertNull(runService());
    }
}
