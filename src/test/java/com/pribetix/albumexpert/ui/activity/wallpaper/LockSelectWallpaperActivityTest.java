package com.pribetix.albumexpert.ui.activity.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * The lock-screen wallpaper picker, as Home's wallpaper card opens it, against the local wallpaper
 * server: the first page of the first group, then the rest of that group, then the next group.
 */
@RunWith(RobolectricTestRunner.class)
public class LockSelectWallpaperActivityTest {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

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
            Files.write(new File(dir, (firstId + i) + ".png").toPath(), PNG);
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
