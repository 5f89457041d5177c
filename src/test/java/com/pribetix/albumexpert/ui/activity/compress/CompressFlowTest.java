package com.pribetix.albumexpert.ui.activity.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pribetix.albumexpert.HomePhotos.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import clean.RubbishCacheManager;
import clean.RubbishScanner;
import clean.SelectImageAdapter;

import com.pribetix.albumexpert.HomePhotos;
import com.pribetix.albumexpert.LeakedState;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Photo compression as a user reaches it: the candidate grid (CompressMainActivity) from the junk
 * scan's picture list, one photo compressed in PhotoCompressActivity, the result shared, the
 * folder view (PhotoGalleryActivity) afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class CompressFlowTest {

    private Application app;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        RubbishCacheManager.release();
        LeakedState.reset();
    }

    @Test
    public void compressingALargeJpegWritesASmallerFileAndARecordTheGalleryFinds() throws Exception {
        File original = HomePhotos.jpeg("DCIM/Camera/IMG_1.jpg", 1000, 0, 0);
        long originalSize = original.length();
        assertTrue(originalSize > 512 * 1024);
        RubbishItem item = item(original.getAbsolutePath(), originalSize);
        scanResult(item);

        CompressMainActivity main = Robolectric.buildActivity(CompressMainActivity.class).setup().get();
        final RecyclerView grid = main.findViewById(R.id.rv_image);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        click(grid, 0);
        Intent toCompress = waitForStart(main);
        assertEquals(PhotoCompressActivity.class.getName(), toCompress.getComponent().getClassName());

        final PhotoCompressActivity compress = Robolectric.buildActivity(PhotoCompressActivity.class, toCompress)
                .setup().get();
        waitFor(() ->
                compress.findViewById(R.id.tv_compress_scale).getVisibility() == View.VISIBLE);
        compress.findViewById(R.id.tv_compress_photo).performClick();
        Intent toResult = waitForStart(compress);
        assertEquals(CompressResultActivity.class.getName(), toResult.getComponent().getClassName());

        File compressed = new File(dir, "IMG_1_compress.jpg");
        assertTrue(compressed.isFile());
        assertTrue("small enough to be no candidate", compressed.length() < 512 * 1024);
        assertTrue("keep-original leaves the original", original.isFile());
        assertTrue(toResult.getLongExtra("key_compress_size", 0) > 0);

        CompressResultActivity result = Robolectric.buildActivity(CompressResultActivity.class, toResult)
                .setup().get();
        result.findViewById(R.id.ll_compress_share).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());

        main.findViewById(R.id.tv_photo_gallery).performClick();
        Intent toGallery = shadowOf(main).getNextStartedActivity();
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, toGallery).setup().get();
        final RecyclerView galleryGrid = gallery.findViewById(R.id.rv_image);
        waitFor(() -> galleryGrid.getAdapter().getItemCount() > 0);
        List<RubbishItem> shown = ((SelectImageAdapter) galleryGrid.getAdapter()).getItems();
        int position = -1;
        for (int i = 0; i < shown.size(); i++) {
            assertNotEquals("the small copy is no candidate", compressed.getAbsolutePath(), shown.get(i).path);
            if (original.getAbsolutePath().equals(shown.get(i).path)) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        click(galleryGrid, position);
        waitFor(() -> "此文件已不能再次压缩".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void aPhotoWithTheSameNameInAnotherFolderIsCompressedFromItself() throws Exception {
        File first = HomePhotos.jpeg("DCIM/A/IMG_1.png", 400, 0, 0);
        File second = HomePhotos.jpeg("DCIM/B/IMG_1.jpg", 200, 0, 0);

        // The first photo is compressed, then the user goes back without saving.
        PhotoCompressActivity firstScreen = compress(first);
        firstScreen.findViewById(R.id.iv_back).performClick();
        assertTrue(firstScreen.isFinishing());

        PhotoCompressActivity secondScreen = compress(second);
        secondScreen.findViewById(R.id.tv_compress_photo).performClick();
        waitForStart(secondScreen);

        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(second.getParentFile(), "IMG_1_compress.jpg").getPath(), saved);
        assertEquals("width of the second photo", 200, saved.outWidth);
        assertEquals(150, saved.outHeight);
    }

    @Test
    public void candidatesAreOnlyPicturesOver512KbThatAreNotGifs() throws Exception {
        RubbishItem big = item(new File(dir, "big.jpg").getAbsolutePath(), 900_000);
        RubbishItem small = item(new File(dir, "small.jpg").getAbsolutePath(), 400_000);
        RubbishItem gif = item(new File(dir, "anim.GIF").getAbsolutePath(), 2_000_000);
        scanResult(small, gif, big);

        CompressMainActivity main = Robolectric.buildActivity(CompressMainActivity.class).setup().get();
        final RecyclerView grid = main.findViewById(R.id.rv_image);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        List<RubbishItem> shown = ((SelectImageAdapter) grid.getAdapter()).getItems();
        assertEquals(1, shown.size());
        assertEquals(big.path, shown.get(0).path);
    }

    /** PhotoCompressActivity opened for that photo, once its estimate shows. */
    private PhotoCompressActivity compress(File photo) throws Exception {
        PhotoCompressActivity.start(app, photo.getAbsolutePath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        PhotoCompressActivity screen = Robolectric.buildActivity(PhotoCompressActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.tv_compress_scale).getVisibility() == View.VISIBLE);
        return screen;
    }

    private RubbishItem item(String path, long size) {
        RubbishItem item = new RubbishItem();
        item.path = path;
        item.size = size;
        item.displayName = new File(path).getName();
        return item;
    }

    /** What the junk scan leaves behind: the pictures under the "All" tab. */
    private void scanResult(RubbishItem... items) {
        ListGroupItemForRubbish all = new ListGroupItemForRubbish();
        all.children = new ArrayList<>();
        RubbishScanner.ScanSummary summary = new RubbishScanner.ScanSummary();
        for (RubbishItem item : items) {
            item.groupItem = all;
            all.children.add(item);
            summary.items.add(item);
        }
        HashMap<String, ListGroupItemForRubbish> byTab = new HashMap<>();
        byTab.put(app.getString(R.string.all_label), all);
        RubbishScanner.pendingItemsByPath = byTab;
        RubbishScanner.lastResult = summary;
    }

    private static void click(RecyclerView grid, int position) throws Exception {
        waitFor(() -> HomePhotos.laidOut(grid).findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Intent waitForStart(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        return started[0];
    }
}
