package com.pribetix.albumexpert.ui.activity.similar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import clean.FileUtils;
import clean.SimilarImageScanner;
import clean.SimilarImageScannerTest;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The similar-photos screen as Home opens it: the scan fills the grid, a checked photo goes to
 * the recycle bin, and the lone survivor of its group leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageQualityActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SimilarImageScannerTest.FakeMediaProvider.rows.clear();
        SimilarImageScannerTest.FakeMediaProvider.denied = false;
        Robolectric.setupContentProvider(SimilarImageScannerTest.FakeMediaProvider.class, MediaStore.AUTHORITY);
        SimilarImageScanner.getInstance().clearResults();
    }

    @Test
    public void checkedPhotoGoesToTheRecycleBinAndTheScreenCloses() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        File a = addPhoto(new File(dir, "a.jpg"), 0, now - 60_000);
        File b = addPhoto(new File(dir, "b.jpg"), 6, now - 30_000);

        ImageQualityActivity.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ImageQualityActivity activity = Robolectric.buildActivity(ImageQualityActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.id_image_quality_recyclerView);
        // header, date row, two photos, footer
        waitFor("similar group", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        // The recycle folder and database are kept by singletons, so other tests may have filled them.
        int recycledBefore = recycledFiles();
        int recordsBefore = recycleRecords();
        photoRow(list, b).findViewById(R.id.id_quality_child_item_checkbox).performClick();
        idle();

        activity.findViewById(R.id.id_image_quality_btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.app_clean_confirm_dialog_right_btn_layout).performClick();

        waitFor("delete", () -> !b.exists());
        assertTrue("the survivor is only taken off the list", a.exists());
        assertEquals(recycledBefore + 1, recycledFiles());
        assertEquals(recordsBefore + 1, recycleRecords());
        waitFor("screen closes", activity::isFinishing);
        assertEquals(0, SimilarImageScanner.getInstance().countSimilarImages());
    }

    @Test
    public void photoDeletedInThePreviewLeavesTheList() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        File a = addPhoto(new File(dir, "a.jpg"), 0, now - 60_000);
        File b = addPhoto(new File(dir, "b.jpg"), 6, now - 30_000);

        ImageQualityActivity.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ImageQualityActivity activity = Robolectric.buildActivity(ImageQualityActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.id_image_quality_recyclerView);
        waitFor("similar group", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        final View image = photoRow(list, b).findViewById(R.id.id_quality_child_item_img);
        final ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        waitFor("preview", () -> {
            image.performClick();
            return (opened[0] = shadowOf(activity).getNextStartedActivityForResult()) != null;
        });
        assertEquals(1001, opened[0].requestCode);

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, opened[0].intent)
                .setup().get();
        final TextView title = preview.findViewById(R.id.tv_preview_title);
        assertTrue(title.getText().toString().endsWith("/2"));
        preview.findViewById(R.id.tv_preview_delete).performClick();
        waitFor("preview delete", () -> title.getText().toString().endsWith("1/1"));
        assertTrue(!b.exists());
        preview.findViewById(R.id.iv_preview_back).performClick();
        assertTrue(preview.isFinishing());

        shadowOf(activity).receiveResult(opened[0].intent, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        waitFor("screen closes", activity::isFinishing);
        assertTrue("the survivor is only taken off the list", a.exists());
        assertEquals(0, SimilarImageScanner.getInstance().countSimilarImages());
    }

    private int recycledFiles() {
        String[] names = new File(FileUtils.getRecycleDir(app)).list();
        return names == null ? 0 : names.length;
    }

    /** Room refuses the main thread, as the screen itself counts on a background task. */
    private static int recycleRecords() throws Exception {
        return Executors.newSingleThreadExecutor()
                .submit(() -> ImageRecycleRepository.getInstance().countSince(0L)).get();
    }

    private static View photoRow(RecyclerView list, File photo) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View image = holder == null ? null : holder.itemView.findViewById(R.id.id_quality_child_item_img);
            if (image != null && photo.getAbsolutePath().equals(image.getTag(R.id.id_image_item_uri))) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row for " + photo);
    }

    private File addPhoto(File file, int noise, long dateTaken) throws Exception {
        int[] pixels = new int[96 * 80];
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 96; x++) {
                int v = 20 + x * 2 + (y % 7 == 0 ? noise : 0);
                pixels[y * 96 + x] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(96, 80, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 96, 0, 0, 96, 80);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(20);
        }
    }
}
