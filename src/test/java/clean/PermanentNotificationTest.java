package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.ChangeOrientationActivtiy;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.floatwindow.ScreenShotActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;
import com.pribetix.albumexpert.ui.activity.rubbish.RubbishCleanScanActivity;
import com.pribetix.albumexpert.ui.activity.screenrecord.ScreenRecorderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The permanent tools notification: each of its six buttons starts its screen; "close" removes the
 * notification and switches it off.
 */
@RunWith(RobolectricTestRunner.class)
public class PermanentNotificationTest {

    @Test
    public void buttonsStartTheirScreensAndCloseSwitchesItOff() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PermanentNotification.showPermanentNotification(app);

        Notification notification = shadowOf(manager).getNotification(R.layout.notification_tools);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        View tools = notification.contentView.apply(app, new FrameLayout(app));

        int[] buttons = {R.id.rl_home, R.id.rl_image, R.id.rl_junk, R.id.rl_hvscreen, R.id.rl_screen_short, R.id.rl_go};
        Class<?>[] screens = {MainActivity.class, ImageCleanerActivity.class, RubbishCleanScanActivity.class,
                ScreenRecorderActivity.class, ScreenShotActivity.class, ChangeOrientationActivtiy.class};
        Intent started = null;
        for (int i = 0; i < buttons.length; i++) {
            tools.findViewById(buttons[i]).performClick();
            started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        Robolectric.buildActivity(ChangeOrientationActivtiy.class, started).create();
        assertNull(shadowOf(manager).getNotification(R.layout.notification_tools));
        assertFalse(PermNotificationSwitch.isPermNotificationEnabled(app));
        // Switched off, a later show (e.g. from Home) posts nothing.
        PermanentNotification.showPermanentNotification(app);
        assertNull(shadowOf(manager).getNotification(R.layout.notification_tools));
    }
}
