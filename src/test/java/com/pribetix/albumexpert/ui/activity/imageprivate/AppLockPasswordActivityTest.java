package com.pribetix.albumexpert.ui.activity.imageprivate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImagePrivateDatabase;
import com.pribetix.albumexpert.db.image.ImagePrivateRepository;
import com.pribetix.albumexpert.db.image.PrivateImage;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.image.FilePreviewActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;
import com.pribetix.albumexpert.ui.widget.StickyHeaderRecyclerView;

import clean.BaseFileCleanerFragment;
import clean.LockSettings;
import clean.RubbishScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The private album behind its lock, reached from Home's private card: a PIN is set by entering it
 * twice; on the next visit a wrong PIN is refused and the right one opens the album, which
 * restores a photo that the preview had moved in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockPasswordActivityTest {

    private File cameraDir;

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // Screens left open would stay registered on the app's EventBus.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cameraDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        cameraDir.mkdirs();
        // Records of earlier tests in this process are not listed.
        inBackground(() -> {
            ImagePrivateDatabase.getInstance(app).clearAllTables();
            return null;
        });
    }

    private File photo(String name) throws Exception {
        // The home scan lists photos over 10 KB, so the picture is noise that compresses badly.
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(name.hashCode());
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        File f = new File(cameraDir, name);
        ImageIO.write(image, "jpg", f);
        return f;
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static <T> T inBackground(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get(20, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
                opened.add(controller);
                return controller.get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private static RecyclerView laidOut(BaseFileCleanerFragment page) {
        RecyclerView rv = ((StickyHeaderRecyclerView) page.getView().findViewById(R.id.fragment_base_rv)).getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static BaseFileCleanerFragment listOf(androidx.fragment.app.FragmentActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFileCleanerFragment && f.getView() != null) {
                return (BaseFileCleanerFragment) f;
            }
        }
        return null;
    }

    /** The lock view's control showing this text. */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void enterPin(Activity lock, String pin) {
        View root = lock.getWindow().getDecorView();
        for (char c : pin.toCharArray()) {
            withText(root, String.valueOf(c)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PrivateImage recordFor(String oldPath) throws Exception {
        for (PrivateImage r : inBackground(() -> ImagePrivateRepository.getInstance().queryCreatedSince(0L))) {
            if (oldPath.equals(r.oldPath)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void pinSetTwiceThenOnlyTheRightPinOpensTheAlbumWhichRestoresAPhoto() throws Exception {
        final File secret = photo("IMG_0100.jpg");
        final byte[] content = Files.readAllBytes(secret.toPath());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(home);
        MainActivity main = home.get();
        waitFor(() -> RubbishScanner.getCachedResult() != null && RubbishScanner.itemsByPath != null);

        // The preview of a listed photo moves it into the private album.
        main.findViewById(R.id.rl_recent).performClick();
        ImageCleanerActivity cleaner = follow(main, ImageCleanerActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        final BaseFileCleanerFragment allPage = cleaner.getCleanPages().get(0);
        waitFor(() -> laidOut(allPage).getAdapter().getItemCount() == 2);
        laidOut(allPage).findViewHolderForAdapterPosition(1).itemView.performClick();
        FilePreviewActivity preview = follow(cleaner, FilePreviewActivity.class);
        preview.findViewById(R.id.add_private_file).performClick();
        waitFor(() -> recordFor(secret.getAbsolutePath()) != null && !secret.exists());

        // First visit: the PIN is asked for twice.
        main.findViewById(R.id.rl_private).performClick();
        AppLockPasswordActivity lock = follow(main, AppLockPasswordActivity.class);
        withText(lock.getWindow().getDecorView(), lock.getString(R.string.lockview_use_pin)).performClick();
        enterPin(lock, "2580");
        assertNull(shadowOf(lock).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        enterPin(lock, "2580");
        assertTrue(lock.isFinishing());
        assertEquals(ImagePrivateActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());

        // Next visit: a wrong PIN is refused, the right one opens the album.
        main.findViewById(R.id.rl_private).performClick();
        AppLockPasswordActivity again = follow(main, AppLockPasswordActivity.class);
        enterPin(again, "1111");
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        enterPin(again, "2580");
        ImagePrivateActivity album = follow(again, ImagePrivateActivity.class);

        final BaseFileCleanerFragment[] list = new BaseFileCleanerFragment[1];
        waitFor(() -> (list[0] = listOf(album)) != null && laidOut(list[0]).getAdapter().getItemCount() == 2);
        laidOut(list[0]).findViewHolderForAdapterPosition(1).itemView.performClick();
        FilePreviewActivity privatePreview = follow(album, FilePreviewActivity.class);
        privatePreview.findViewById(R.id.private_file).performClick();
        waitFor(() -> secret.exists() && recordFor(secret.getAbsolutePath()) == null);
        assertArrayEquals(content, Files.readAllBytes(secret.toPath()));
    }

    /** The lock's 3x3 pad, the LockView child that takes the pattern strokes. */
    private static View patternPad(View view) {
        if ("PatternView".equals(view.getClass().getSimpleName())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = patternPad(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags a finger over the pad's cells (numbered 1-9 row by row). */
    private static void draw(View pad, int... cells) {
        long t = SystemClock.uptimeMillis();
        float w = pad.getWidth() / 6f;
        float h = pad.getHeight() / 6f;
        for (int i = 0; i < cells.length; i++) {
            float x = w * (((cells[i] - 1) % 3) * 2 + 1);
            float y = h * (((cells[i] - 1) / 3) * 2 + 1);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == cells.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void patternNeedsFourPointsAndTheSameStrokeTwice() throws Exception {
        ActivityController<AppLockPasswordActivity> controller = Robolectric.buildActivity(AppLockPasswordActivity.class).setup();
        opened.add(controller);
        AppLockPasswordActivity lock = controller.get();
        View root = lock.getWindow().getDecorView();
        View pad = patternPad(root);
        assertTrue(pad.getWidth() > 0);

        draw(pad, 1, 2, 3);
        assertTrue(withText(root, lock.getString(R.string.applock_text_set_pattern_four_point)) != null);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        draw(pad, 1, 2, 3, 6);
        assertTrue(withText(root, lock.getString(R.string.lockview_set_pattern_again)) != null);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        draw(pad, 1, 2, 3, 6);
        assertEquals(ImagePrivateActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, LockSettings.getLockType(lock));
        assertTrue(LockSettings.checkProtectPassword(lock, "1236"));
        assertFalse(LockSettings.checkProtectPassword(lock, "1239"));
    }

}
