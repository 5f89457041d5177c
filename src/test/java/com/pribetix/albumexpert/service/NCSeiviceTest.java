package com.pribetix.albumexpert.service;

import static com.pribetix.albumexpert.db.sort.SortTestSupport.inBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import clean.PreferenceUtils;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.RecycleImage;
import com.pribetix.albumexpert.ui.activity.recycle.ImageRecycleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screen-on reminders: the app starts NCSeivice; on screen-on it scans and raises the one
 * reminder its conditions call for.
 */
@RunWith(RobolectricTestRunner.class)
public class NCSeiviceTest {

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The private album has been used, so its reminder does not come first.
        PreferenceUtils.putLong(app, "key_image_private_use_time", System.currentTimeMillis());
    }

    private Notification screenOnAndWait(int id) throws InterruptedException {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !NCSeivice.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("App starts NCSeivice", started);
        Robolectric.buildService(NCSeivice.class, started).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        long end = System.currentTimeMillis() + 10000;
        Notification notification = null;
        while (notification == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            notification = shadowOf(manager).getNotification(id);
            Thread.sleep(20);
        }
        return notification;
    }

    @Test
    public void recycleBinReminderForPhotosAboutToExpire() throws Exception {
        RecycleImage image = new RecycleImage();
        image.uuid = "u1";
        image.oldPath = "/sdcard/DCIM/a.jpg";
        image.newPath = app.getFilesDir() + "/recycle/a.jpg";
        image.newFileName = "a.jpg";
        image.fileSize = 1024;
        // Kept 13 of the recycle bin's 15 days: due to go within the reminder's 3 days.
        image.createTime = System.currentTimeMillis() - 13L * 24 * 60 * 60 * 1000;
        // Room refuses the main thread.
        inBackground(() -> {
            ImageRecycleRepository.getInstance().addRecords(image);
            return null;
        });

        Notification notification = screenOnAndWait(R.layout.layout_rubbish_rotation_view);
        assertNotNull(notification);
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ImageRecycleActivity.class.getName(), target.getComponent().getClassName());
    }
}
