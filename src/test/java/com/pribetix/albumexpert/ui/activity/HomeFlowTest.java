package com.pribetix.albumexpert.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import clean.JunkGuideDialog;
import clean.MainPermissionDialog;
import clean.PreferenceUtils;

import com.pribetix.albumexpert.HomePhotos;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.compress.CompressMainActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;
import com.pribetix.albumexpert.ui.activity.imageprivate.AppLockPasswordActivity;
import com.pribetix.albumexpert.ui.activity.recycle.ImageRecycleActivity;
import com.pribetix.albumexpert.ui.activity.rubbish.RubbishCleanScanActivity;
import com.pribetix.albumexpert.ui.activity.set.SettingActivity;
import com.pribetix.albumexpert.ui.activity.similar.ImageQualityActivity;
import com.pribetix.albumexpert.ui.activity.wallpaper.LockSelectWallpaperActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start as a user meets it: launcher, splash, the permission dialog, Home with the counts of
 * the photos on the phone, each Home card's screen; Back on Home (junk guide, then double Back).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HomePhotos.put(app);
    }

    @Test
    public void launcherThroughPermissionDialogToHomeCountsAndEachCardsScreen() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MainPermissionDialog && dialog.isShowing());
        String[] asked = HomePhotos.agreeAndAllow(main);
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)), new HashSet<>(Arrays.asList(asked)));
        HomePhotos.idleUntil(() -> main.findViewById(R.id.tv_loading).getVisibility() == View.GONE);
        assertFalse(dialog.isShowing());
        assertEquals(count(main, 4), text(main, R.id.tv_recent_size));
        assertEquals(count(main, 3), text(main, R.id.tv_camera_size));
        assertEquals(count(main, 1), text(main, R.id.tv_screen_size));
        assertEquals(count(main, 1), text(main, R.id.tv_compress_size));
        // The similar scan reports on its own: the two alike camera photos.
        HomePhotos.idleUntil(() -> main.findViewById(R.id.rl_similar).isShown());
        assertEquals(count(main, 2), text(main, R.id.tv_similar_size));

        Object[][] cards = {
                {R.id.iv_set, SettingActivity.class}, {R.id.iv_recycle, ImageRecycleActivity.class},
                {R.id.rl_top, RubbishCleanScanActivity.class}, {R.id.rl_recent, ImageCleanerActivity.class},
                {R.id.rl_camera, ImageCleanerActivity.class}, {R.id.rl_screen, ImageCleanerActivity.class},
                {R.id.rl_similar, ImageQualityActivity.class}, {R.id.rl_compress, CompressMainActivity.class},
                {R.id.rl_private, AppLockPasswordActivity.class}, {R.id.rl_wallpaper, LockSelectWallpaperActivity.class},
        };
        shadowOf(main).clearNextStartedActivities();
        for (Object[] card : cards) {
            Intent next = tap(main, (Integer) card[0]);
            assertEquals(((Class<?>) card[1]).getName(), next.getComponent().getClassName());
            if (card[1] == ImageCleanerActivity.class) {
                int source = (Integer) card[0] == R.id.rl_camera ? 1 : (Integer) card[0] == R.id.rl_screen ? 2 : -1;
                assertEquals(source, next.getIntExtra("from_source", -1));
            }
        }
        // Without the overlay permission the float card opens its settings page.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, tap(main, R.id.rl_float).getAction());
    }

    @Test
    public void backOnHomeShowsTheJunkGuideOnceThenDoubleBackExits() throws Exception {
        MainActivity main = homeWithPermissions();

        main.onBackPressed();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof JunkGuideDialog && guide.isShowing());
        guide.findViewById(R.id.tv_ok).performClick();
        assertEquals(RubbishCleanScanActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(guide.isShowing());

        main.onBackPressed();
        assertEquals(guide, ShadowDialog.getLatestDialog());
        assertFalse(guide.isShowing());
        assertEquals(main.getString(R.string.string_home_check_finish_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void secondBackAfterTwoSecondsOnlyWarnsAgain() throws Exception {
        PreferenceUtils.putLong(app, "key_guide_junk_clean_show", System.currentTimeMillis());
        MainActivity main = homeWithPermissions();

        main.onBackPressed();
        assertEquals(null, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private MainActivity homeWithPermissions() throws Exception {
        MainActivity main = HomePhotos.home().get();
        HomePhotos.idleUntil(() -> main.findViewById(R.id.tv_loading).getVisibility() == View.GONE);
        return main;
    }

    private static Intent tap(MainActivity main, int id) {
        View card = main.findViewById(id);
        assertTrue(main.getResources().getResourceEntryName(id) + " on screen", card.isShown());
        card.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String count(MainActivity main, int n) {
        return main.getString(R.string.string_image_count, "" + n);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
