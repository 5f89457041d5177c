package com.pribetix.albumexpert.ui.activity.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import clean.PreferenceUtils;
import clean.WallpaperPagerAdapter;
import clean.WallpaperServer;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.wallpaper.HttpWallpaperInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The lock-screen wallpaper picker, as Home's wallpaper card opens it, against the local wallpaper
 * server: the first page of the first group, then the rest of that group, then the next group;
 * "Set as lock screen" hands the shown page's image to the system.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockSelectWallpaperActivityTest.LockWallpaper.class)
public class LockSelectWallpaperActivityTest {

    /**
     * The system's wallpaper service, keeping the lock-screen image. Robolectric's own shadow names
     * a class the SDK 35 jar lacks and cannot load.
     */
    @Implements(WallpaperManager.class)
    public static class LockWallpaper {
        static volatile Bitmap lock;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            if (which == WallpaperManager.FLAG_LOCK) {
                lock = bitmap;
            }
            return 1;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private WallpaperServer server;

    @Before
    public void startServer() throws Exception {
        // Default groups are 39,33,24,26,23; the picker starts at the lowest id, 23.
        addImages(23, 2301, 12);
        addImages(24, 2401, 3);
        server = new WallpaperServer(folder.getRoot());
        int port = server.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(context, "key_wallpaper_server_url", "http://localhost:" + port);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void addImages(int group, int firstId, int count) throws Exception {
        File dir = folder.newFolder(String.valueOf(group));
        for (int i = 0; i < count; i++) {
            // Each image is as many pixels wide as its id's last three digits, so it can be told apart.
            int id = firstId + i;
            ImageIO.write(new BufferedImage(id % 1000, 1, BufferedImage.TYPE_INT_RGB), "png", new File(dir, id + ".png"));
        }
    }

    @Test
    public void showsFirstPageOfGroupAndPagesOn() throws Exception {
        LockSelectWallpaperActivity activity = Robolectric.buildActivity(LockSelectWallpaperActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_wallpaper);
        List<HttpWallpaperInfo> shown = ((WallpaperPagerAdapter) pager.getAdapter()).getWallpapers();

        waitForCount(pager, 10);
        assertEquals(10, shown.size());
        assertEquals(2301, shown.get(0).getId());
        assertEquals("23", shown.get(0).getWallpaperGroupId());
        assertTrue(shown.get(0).getUrl().endsWith("/img/2301.png"));

        // Near the end of the page the next page of the same group follows.
        pager.setCurrentItem(9, false);
        waitForCount(pager, 12);
        assertEquals(2312, shown.get(11).getId());

        // Group 23 is exhausted: paging on moves to the next group, 24, from its start.
        pager.setCurrentItem(11, false);
        waitForCount(pager, 15);
        assertEquals(2401, shown.get(12).getId());
        assertEquals("24", shown.get(14).getWallpaperGroupId());

        LockWallpaper.lock = null;
        activity.findViewById(R.id.tv_set_wallpaper).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (LockWallpaper.lock == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("the lock screen shows the chosen page", shown.get(pager.getCurrentItem()).getId() % 1000,
                LockWallpaper.lock.getWidth());
    }

    /** Runs the main looper until the pager holds count wallpapers (the replies come from OkHttp's threads). */
    private void waitForCount(ViewPager pager, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (pager.getAdapter().getCount() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, pager.getAdapter().getCount());
        // Let the request finish its callback (it clears its loading flag after posting).
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
