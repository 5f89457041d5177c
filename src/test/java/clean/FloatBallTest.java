package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pribetix.albumexpert.HomePhotos.overlay;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.HomePhotos;
import com.pribetix.albumexpert.LeakedState;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.service.StartFloatBallService;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.floatwindow.FloatWindowSetting;
import com.pribetix.albumexpert.ui.activity.floatwindow.ScreenShotActivity;
import com.pribetix.albumexpert.ui.activity.rubbish.RubbishCleanScanActivity;
import com.pribetix.albumexpert.ui.activity.screenrecord.ScreenRecorderActivity;
import com.pribetix.albumexpert.ui.widget.floatwindow.FloatBall;
import com.pribetix.albumexpert.ui.widget.floatwindow.FloatMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Home's float card puts the ball over other apps once overlay drawing is allowed; a tap swaps it
 * for the menu, whose items start their screens; the service's tick keeps the ball away
 * while the shot is pending, off the launcher with "home screen only", and for good once
 * FloatWindowSetting switches it off.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    /** The app's singletons outlive a test in Robolectric's reused sandbox: start them afresh. */
    @Before
    public void freshFloatState() {
        LeakedState.reset();
        ReflectionHelpers.setStaticField(FloatViewManager.class, "instance", null);
        App.viewManager = FloatViewManager.getInstance();
        ReflectionHelpers.setStaticField(FloatWindowConfig.class, "floatWindowEnabled", null);
        ReflectionHelpers.setStaticField(FloatWindowConfig.class, "desktopEnabled", null);
    }

    /** Taps the ball and lays the menu out as its full-screen window would be. */
    private static RecyclerView openMenu(FloatBall ball) {
        ball.performClick();
        assertNull(overlay(FloatBall.class));
        FloatMenu menu = overlay(FloatMenu.class);
        assertNotNull("a tap opens the menu", menu);
        RecyclerView items = HomePhotos.laidOut(menu).findViewById(R.id.rv_float_menu);
        assertEquals(4, items.getChildCount());
        return items;
    }

    private static String startedBy(View item) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        item.performClick();
        assertNull("the menu closes", overlay(FloatMenu.class));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The usage events record that pkg/cls came to the foreground now. */
    private static void inFront(String pkg, String cls) {
        UsageStatsManager usage = RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(cls)
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    @Test
    public void homeCardShowsTheBallWhoseMenuStartsScreensUntilSettingsTurnItOff() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);

        MainActivity main = HomePhotos.home().get();
        shadowOf(Looper.getMainLooper()).idle();
        View card = main.findViewById(R.id.rl_float);
        assertEquals("without overlay permission Home offers the card", View.VISIBLE, card.getVisibility());
        assertNull(overlay(FloatBall.class));

        ShadowSettings.setCanDrawOverlays(true);
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FloatBall ball = overlay(FloatBall.class);
        assertNotNull("the ball floats over other apps", ball);
        assertTrue(FloatWindowConfig.isFloatWindowEnabled(app));

        assertEquals(RubbishCleanScanActivity.class.getName(), startedBy(openMenu(ball).getChildAt(0)));
        App.viewManager.show();
        assertEquals(ScreenRecorderActivity.class.getName(),
                startedBy(openMenu(overlay(FloatBall.class)).getChildAt(2)));
        App.viewManager.show();
        assertEquals(ScreenShotActivity.class.getName(),
                startedBy(openMenu(overlay(FloatBall.class)).getChildAt(3)));

        StartFloatBallService service = Robolectric.buildService(StartFloatBallService.class).create().get();
        tick();
        assertNull("no ball while the screenshot is pending", overlay(FloatBall.class));
        ScreenRecordState.active = false;
        tick();
        assertNotNull("the tick brings the ball back", overlay(FloatBall.class));

        FloatWindowSetting setting = Robolectric.buildActivity(FloatWindowSetting.class).setup().get();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        setting.findViewById(R.id.rl_desktop_switch).performClick();
        inFront(app.getPackageName(), FloatWindowSetting.class.getName());
        tick();
        assertNull("home screen only: hidden over the app", overlay(FloatBall.class));
        inFront("com.example.launcher", "com.example.launcher.Home");
        tick();
        assertNotNull("home screen only: shown over the launcher", overlay(FloatBall.class));

        setting.findViewById(R.id.rl_floatwindow_switch).performClick();
        assertFalse(FloatWindowConfig.isFloatWindowEnabled(app));
        assertTrue(PreferenceUtils.getBoolean(app, "key_float_window_hand_switch", false));
        tick();
        assertNull("switched off, the tick removes the ball", overlay(FloatBall.class));
        assertFalse(App.viewManager.isShowing());
        service.onDestroy();
    }
}
