package com.pribetix.albumexpert.ui.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImageRecycleDatabase;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.RecycleImage;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.recycle.ImageRecycleActivity;
import com.pribetix.albumexpert.ui.widget.StickyHeaderRecyclerView;

import clean.BaseFileCleanerFragment;
import clean.RubbishScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The photo cleaner reached from Home's recent-photos card: two camera photos found by the home
 * scan are deleted into the recycle bin; the recycle bin (Home's recycle card) restores one to its
 * folder and deletes the other for good.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCleanerActivityTest {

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
            ImageRecycleDatabase.getInstance(app).clearAllTables();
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
        assertTrue(f.length() > 10240);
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

    /** The activity the screen asked Android to start, built with that intent. */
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
        StickyHeaderRecyclerView list = page.getView().findViewById(R.id.fragment_base_rv);
        RecyclerView rv = list.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static List<RecycleImage> recordsFrom(File dir) throws Exception {
        List<RecycleImage> found = new ArrayList<>();
        for (RecycleImage r : inBackground(() -> ImageRecycleRepository.getInstance().getRecordsSince(0L))) {
            if (r.oldPath.startsWith(dir.getAbsolutePath())) {
                found.add(r);
            }
        }
        return found;
    }

    @Test
    public void deletedPhotosGoToTheRecycleBinWhichRestoresOneAndPurgesTheOther() throws Exception {
        final File first = photo("IMG_0001.jpg");
        final File second = photo("IMG_0002.jpg");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(home);
        MainActivity main = home.get();
        waitFor(() -> RubbishScanner.getCachedResult() != null && RubbishScanner.itemsByPath != null);

        main.findViewById(R.id.rl_recent).performClick();
        ImageCleanerActivity cleaner = follow(main, ImageCleanerActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        final BaseFileCleanerFragment allPage = cleaner.getCleanPages().get(0);
        waitFor(() -> laidOut(allPage).getAdapter().getItemCount() == 3);

        // Checking the group selects both photos; the delete button then shows their size.
        laidOut(allPage).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_layout_base_group_iv_check).performClick();
        final View deleteButton = cleaner.findViewById(R.id.clean_btn);
        waitFor(deleteButton::isEnabled);
        deleteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        dialog.findViewById(R.id.app_clean_confirm_dialog_right_btn_layout).performClick();

        waitFor(() -> recordsFrom(cameraDir).size() == 2 && !first.exists() && !second.exists());

        main.findViewById(R.id.rl_recycle).performClick();
        ImageRecycleActivity recycle = follow(main, ImageRecycleActivity.class);
        final BaseFileCleanerFragment[] bin = new BaseFileCleanerFragment[1];
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : recycle.getSupportFragmentManager().getFragments()) {
                if (f instanceof BaseFileCleanerFragment && f.getView() != null) {
                    bin[0] = (BaseFileCleanerFragment) f;
                }
            }
            return bin[0] != null && laidOut(bin[0]).getAdapter().getItemCount() == 3;
        });

        // Restore the first listed photo from its preview.
        laidOut(bin[0]).findViewHolderForAdapterPosition(1).itemView.performClick();
        FilePreviewActivity preview = follow(recycle, FilePreviewActivity.class);
        final String restoredUuid = preview.previewItems.get(0).recordTag;
        preview.findViewById(R.id.revert_file).performClick();
        waitFor(preview::isFinishing);
        List<RecycleImage> left = recordsFrom(cameraDir);
        assertEquals(1, left.size());
        assertFalse(restoredUuid.equals(left.get(0).uuid));
        assertTrue(new File(cameraDir, restoredUuid + ".jpg").exists());

        // The other one is deleted for good from the list.
        waitFor(() -> laidOut(bin[0]).getAdapter().getItemCount() == 2);
        laidOut(bin[0]).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.item_layout_image_grid_checkfl).performClick();
        final View binDelete = recycle.findViewById(R.id.clean_btn);
        waitFor(binDelete::isEnabled);
        final File recycled = new File(left.get(0).newPath);
        assertTrue(recycled.exists());
        binDelete.performClick();
        waitFor(() -> recordsFrom(cameraDir).isEmpty() && !recycled.exists());
    }
}
