package com.pribetix.albumexpert.ui.activity.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pribetix.albumexpert.HomePhotos.laidOut;
import static com.pribetix.albumexpert.HomePhotos.listOf;
import static com.pribetix.albumexpert.HomePhotos.waitFor;
import static com.pribetix.albumexpert.db.sort.SortTestSupport.inBackground;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.pribetix.albumexpert.HomePhotos;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.RecycleImage;
import com.pribetix.albumexpert.db.sort.SortTestSupport;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.recycle.ImageRecycleActivity;

import clean.BaseFileCleanerFragment;
import clean.RubbishScanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The photo cleaner reached from Home's recent-photos card: two camera photos found by the home
 * scan are deleted into the recycle bin; the recycle bin (Home's recycle card) restores one to its
 * folder and deletes the other for good.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCleanerActivityTest {

    @Rule
    public final HomePhotos.Screens screens = new HomePhotos.Screens();

    private File cameraDir;

    /** Records of earlier tests in this process are not listed. */
    @Before
    public void setUp() throws Exception {
        SortTestSupport.clearDatabases();
        cameraDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    }

    /** A camera photo: the home scan lists photos over 10 KB, so the picture is noise that compresses badly. */
    private static File photo(String name) throws Exception {
        File f = HomePhotos.jpeg("DCIM/Camera/" + name, 160, 0, 0);
        assertTrue(f.length() > 10240);
        return f;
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
        MainActivity main = screens.add(HomePhotos.home());
        ImageCleanerActivity cleaner = screens.recentPhotos(main, 3);
        BaseFileCleanerFragment allPage = cleaner.getCleanPages().get(0);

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
        // Meanwhile new photos are taken under the same names.
        byte[] newer = {1, 2, 3};
        Files.write(first.toPath(), newer);
        Files.write(second.toPath(), newer);

        main.findViewById(R.id.rl_recycle).performClick();
        ImageRecycleActivity recycle = screens.follow(main, ImageRecycleActivity.class);
        final BaseFileCleanerFragment[] bin = new BaseFileCleanerFragment[1];
        waitFor(() -> (bin[0] = listOf(recycle)) != null && laidOut(bin[0]).getAdapter().getItemCount() == 3);

        // Restore the first listed photo from its preview.
        laidOut(bin[0]).findViewHolderForAdapterPosition(1).itemView.performClick();
        FilePreviewActivity preview = screens.follow(recycle, FilePreviewActivity.class);
        final String restoredUuid = preview.previewItems.get(0).recordTag;
        preview.findViewById(R.id.revert_file).performClick();
        waitFor(preview::isFinishing);
        List<RecycleImage> left = recordsFrom(cameraDir);
        assertEquals(1, left.size());
        assertFalse(restoredUuid.equals(left.get(0).uuid));
        assertTrue(new File(cameraDir, restoredUuid + ".jpg").exists());
        // The restored copy goes under its recycle name and leaves the new photo in place.
        assertArrayEquals(newer, Files.readAllBytes(first.toPath()));
        assertArrayEquals(newer, Files.readAllBytes(second.toPath()));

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

    /** A sort choice is for the tab on screen; the other tabs keep newest first. */
    @Test
    public void sortingTheAllTabLeavesTheCameraTabNewestFirst() throws Exception {
        File older = photo("IMG_0001.jpg");
        older.setLastModified(System.currentTimeMillis() - 3_600_000);
        File newer = photo("IMG_0002.jpg");
        MainActivity main = screens.add(HomePhotos.home());
        ImageCleanerActivity cleaner = screens.recentPhotos(main, 3);
        BaseFileCleanerFragment allPage = cleaner.getCleanPages().get(0);
        BaseFileCleanerFragment cameraPage = cleaner.getCleanPages().get(cleaner.shootPictureTabIndex);
        assertTrue(cameraPage != allPage);

        cleaner.findViewById(R.id.sort).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sort_item_oldest).performClick();
        waitFor(() -> older.getAbsolutePath().equals(allPage.getItems().get(0).path));

        cleaner.viewPager.setCurrentItem(cleaner.shootPictureTabIndex);
        waitFor(() -> laidOut(cameraPage).getAdapter().getItemCount() == 3);
        assertEquals(newer.getAbsolutePath(), cameraPage.getItems().get(0).path);
    }

    @Test
    public void leavingTheRecycleBinBeforeItsListLoadsDoesNotCrash() throws Exception {
        // Its state is saved, as when the user leaves, before the background load ends.
        ImageRecycleActivity recycle = Robolectric.buildActivity(ImageRecycleActivity.class).create()
                .saveInstanceState(new Bundle()).get();
        waitFor(() -> recycle.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
    }

    @Test
    public void tappingDeleteBeforeAnyScanDoesNotCrash() {
        // No home scan has run in this process yet.
        RubbishScanner.setCachedResult(null);
        RubbishScanner.lastResult = null;
        ImageCleanerActivity cleaner = screens.add(Robolectric.buildActivity(ImageCleanerActivity.class).setup());

        cleaner.findViewById(R.id.clean_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(cleaner.isFinishing());
    }
}
