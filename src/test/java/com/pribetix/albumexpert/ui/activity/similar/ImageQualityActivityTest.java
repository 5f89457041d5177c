package com.pribetix.albumexpert.ui.activity.similar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.pribetix.albumexpert.HomePhotos.waitFor;
import static com.pribetix.albumexpert.db.sort.SortTestSupport.inBackground;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import clean.FileSizeUtils;
import clean.FileUtils;
import clean.LegacyMediaProvider;
import clean.SimilarImageScanner;

import com.pribetix.albumexpert.HomePhotos;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

/**
 * The similar-photos screen as Home opens it: the scan fills the grid, a checked photo goes to
 * the recycle bin, and the lone survivor of its group leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageQualityActivityTest {

    private Application app;
    private LegacyMediaProvider media;
    private File a;
    private File b;
    private File c;

    /**
     * Two alike camera photos (the second named as cameras do, upper-case), with secondPair two
     * more taken three hours earlier; the screen as Home starts it, once the scan has listed them.
     */
    private ImageQualityActivity open(boolean secondPair) throws Exception {
        app = RuntimeEnvironment.getApplication();
        media = Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        SimilarImageScanner.getInstance().clearResults();
        a = HomePhotos.photo("DCIM/Camera/a.jpg", 96, 2, 0, 60_000);
        b = HomePhotos.photo("DCIM/Camera/DSC_b.JPG", 96, 2, 6, 30_000);
        if (secondPair) {
            c = HomePhotos.photo("DCIM/Camera/c.jpg", 96, 2, 0, 3 * 3600_000);
            HomePhotos.photo("DCIM/Camera/d.jpg", 96, 2, 6, 3 * 3600_000 - 30_000);
        }

        ImageQualityActivity.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ImageQualityActivity activity = Robolectric.buildActivity(ImageQualityActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.id_image_quality_recyclerView);
        // header, a date row and two photos per pair, footer
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == (secondPair ? 8 : 5));
        return activity;
    }

    @Test
    public void checkedPhotoGoesToTheRecycleBinAndTheScreenCloses() throws Exception {
        ImageQualityActivity activity = open(false);
        RecyclerView list = activity.findViewById(R.id.id_image_quality_recyclerView);

        // The recycle folder and database are kept by singletons, so other tests may have filled them.
        int recycledBefore = recycledFiles();
        int recordsBefore = recycleRecords();
        photoRow(list, b).findViewById(R.id.id_quality_child_item_checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        activity.findViewById(R.id.id_image_quality_btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.app_clean_confirm_dialog_right_btn_layout).performClick();

        // The delete runs on a pool thread; the rows on screen change only when the screen
        // refreshes on its own thread.
        for (int i = 0; i < 500 && b.exists(); i++) {
            Thread.sleep(20);
        }
        assertEquals(5, list.getAdapter().getItemCount());
        waitFor(() -> !b.exists());
        for (ContentValues row : media.rows) {
            assertNotEquals("the gallery forgets it", b.getAbsolutePath(), row.getAsString("_data"));
        }
        assertTrue("the survivor is only taken off the list", a.exists());
        assertEquals(recycledBefore + 1, recycledFiles());
        assertEquals(recordsBefore + 1, recycleRecords());
        waitFor(activity::isFinishing);
        assertEquals(0, SimilarImageScanner.getInstance().countSimilarImages());
    }

    @Test
    public void photoDeletedInThePreviewLeavesTheListAndCountsAsFreed() throws Exception {
        ImageQualityActivity activity = open(true);
        RecyclerView list = activity.findViewById(R.id.id_image_quality_recyclerView);
        long freed = b.length() + c.length();
        photoRow(list, c).findViewById(R.id.id_quality_child_item_checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        final View image = photoRow(list, b).findViewById(R.id.id_quality_child_item_img);
        final ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            image.performClick();
            return (opened[0] = shadowOf(activity).getNextStartedActivityForResult()) != null;
        });
        assertEquals(1001, opened[0].requestCode);

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, opened[0].intent)
                .setup().get();
        final TextView title = preview.findViewById(R.id.tv_preview_title);
        assertTrue(title.getText().toString().endsWith("/4"));
        preview.findViewById(R.id.tv_preview_delete).performClick();
        waitFor(() -> title.getText().toString().endsWith("/3"));
        assertTrue(!b.exists());
        preview.findViewById(R.id.iv_preview_back).performClick();
        assertTrue(preview.isFinishing());

        shadowOf(activity).receiveResult(opened[0].intent, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the survivor is only taken off the list", a.exists());
        assertEquals(2, SimilarImageScanner.getInstance().countSimilarImages());

        // The unchecked survivor leaves the checked size alone: the next delete frees b and c.
        activity.findViewById(R.id.id_image_quality_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.app_clean_confirm_dialog_right_btn_layout).performClick();
        waitFor(activity::isFinishing);
        assertEquals(String.format(Locale.US, app.getString(R.string.app_clean_h_c_d_d), FileSizeUtils.formatSize(freed)),
                ShadowToast.getTextOfLatestToast());
    }

    private int recycledFiles() {
        String[] names = new File(FileUtils.getRecycleDir(app)).list();
        return names == null ? 0 : names.length;
    }

    /** Room refuses the main thread, as the screen itself counts on a background task. */
    private static int recycleRecords() throws Exception {
        return inBackground(() -> ImageRecycleRepository.getInstance().countSince(0L));
    }

    private static View photoRow(RecyclerView list, File photo) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            HomePhotos.laidOut(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View image = holder == null ? null : holder.itemView.findViewById(R.id.id_quality_child_item_img);
            if (image != null && photo.getAbsolutePath().equals(image.getTag(R.id.id_image_item_uri))) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row for " + photo);
    }
}
