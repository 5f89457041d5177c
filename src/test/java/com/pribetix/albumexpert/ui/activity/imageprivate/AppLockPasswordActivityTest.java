package com.pribetix.albumexpert.ui.activity.imageprivate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pribetix.albumexpert.HomePhotos.laidOut;
import static com.pribetix.albumexpert.HomePhotos.listOf;
import static com.pribetix.albumexpert.HomePhotos.waitFor;
import static com.pribetix.albumexpert.db.sort.SortTestSupport.inBackground;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribetix.albumexpert.HomePhotos;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImagePrivateRepository;
import com.pribetix.albumexpert.db.image.PrivateImage;
import com.pribetix.albumexpert.db.sort.SortTestSupport;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.image.FilePreviewActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;

import clean.BaseFileCleanerFragment;
import clean.LockSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The private album behind its lock, reached from Home's private card: a PIN is set by entering it
 * twice; on the next visit a wrong PIN is refused and the right one opens the album, which
 * restores a photo that the preview had moved in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockPasswordActivityTest {

    @Rule
    public final HomePhotos.Screens screens = new HomePhotos.Screens();

    /** Records of earlier tests in this process are not listed. */
    @Before
    public void setUp() throws Exception {
        SortTestSupport.clearDatabases();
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
        final File secret = HomePhotos.jpeg("DCIM/Camera/IMG_0100.jpg", 160, 0, 0);
        final byte[] content = Files.readAllBytes(secret.toPath());
        MainActivity main = screens.add(HomePhotos.home());

        // The preview of a listed photo moves it into the private album.
        ImageCleanerActivity cleaner = screens.recentPhotos(main, 2);
        laidOut(cleaner.getCleanPages().get(0)).findViewHolderForAdapterPosition(1).itemView.performClick();
        FilePreviewActivity preview = screens.follow(cleaner, FilePreviewActivity.class);
        preview.findViewById(R.id.add_private_file).performClick();
        waitFor(() -> recordFor(secret.getAbsolutePath()) != null && !secret.exists());

        // First visit: the PIN is asked for twice.
        main.findViewById(R.id.rl_private).performClick();
        AppLockPasswordActivity lock = screens.follow(main, AppLockPasswordActivity.class);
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
        AppLockPasswordActivity again = screens.follow(main, AppLockPasswordActivity.class);
        enterPin(again, "1111");
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        enterPin(again, "2580");
        ImagePrivateActivity album = screens.follow(again, ImagePrivateActivity.class);
        assertEquals(album.getString(R.string.string_private_add_btn),
                ((TextView) album.findViewById(R.id.clean_btn)).getText().toString());

        final BaseFileCleanerFragment[] list = new BaseFileCleanerFragment[1];
        waitFor(() -> (list[0] = listOf(album)) != null && laidOut(list[0]).getAdapter().getItemCount() == 2);
        laidOut(list[0]).findViewHolderForAdapterPosition(1).itemView.performClick();
        FilePreviewActivity privatePreview = screens.follow(album, FilePreviewActivity.class);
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
        AppLockPasswordActivity lock = screens.add(Robolectric.buildActivity(AppLockPasswordActivity.class).setup());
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
