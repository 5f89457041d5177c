package com.pribetix.albumexpert.ui.activity.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pribetix.albumexpert.HomePhotos.waitFor;
import static com.pribetix.albumexpert.db.sort.SortTestSupport.inBackground;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.pribetix.albumexpert.HomePhotos;
import com.pribetix.albumexpert.LeakedState;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.RecycleImage;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import clean.ImagePreviewFragment;
import clean.MediaPagerAdapter;
import clean.VideoPreviewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The full-screen preview, opened the way a cleaner tab opens it (FilePreviewActivity.allItems plus
 * the position extras): its delete button moves the photo into the recycle bin, and its share
 * button hands the photo out through the app's FileProvider. A camera clip gets a video page, whose
 * open button hands the clip to another app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewActivityTest {

    private ActivityController<FilePreviewActivity> controller;

    @Before
    public void setUp() {
        LeakedState.reset();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        FilePreviewActivity.allItems.clear();
    }

    private static File newPhoto(String name, byte[] content) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File photo = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(content);
        }
        return photo;
    }

    /** A photo row as the cleaner lists it (source type 21, in the Camera tab). */
    private static RubbishItem photoItem(File photo) {
        RubbishItem item = new RubbishItem();
        item.path = photo.getAbsolutePath();
        item.displayName = photo.getName();
        item.size = photo.length();
        item.sourceType = 21;
        item.dataPathLabel = "Camera";
        item.dateAdded = photo.lastModified();
        return item;
    }

    private FilePreviewActivity open(RubbishItem... items) {
        FilePreviewActivity.allItems.clear();
        FilePreviewActivity.allItems.addAll(Arrays.asList(items));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("VIEWPAGER_POS", 0);
        intent.putExtra("child_position", 0);
        intent.putExtra("delete_type", 1);
        intent.putExtra("from_source", 0);
        controller = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup();
        return controller.get();
    }

    private static RecycleImage recordFor(String oldPath) throws Exception {
        List<RecycleImage> records = inBackground(() -> ImageRecycleRepository.getInstance().getRecordsSince(0L));
        for (RecycleImage record : records) {
            if (oldPath.equals(record.oldPath)) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void deleteMovesThePhotoIntoTheRecycleBin() throws Exception {
        final File photo = HomePhotos.jpeg("DCIM/Camera/IMG_delete.jpg", 64, 2, 0);
        byte[] content = Files.readAllBytes(photo.toPath());
        FilePreviewActivity activity = open(photoItem(photo));
        final ImageView shown = activity.findViewById(R.id.img_file);
        waitFor(() -> shown.getDrawable() != null);
        assertEquals("the photo shows", View.GONE, activity.findViewById(R.id.fail_view).getVisibility());

        activity.findViewById(R.id.del_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The first delete asks for confirmation, and its confirm button unlocks after a countdown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View confirm = dialog.findViewById(R.id.app_clean_confirm_dialog_right_btn_layout);
        assertFalse(confirm.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(confirm.isClickable());
        confirm.performClick();

        waitFor(() -> recordFor(photo.getAbsolutePath()) != null && !photo.exists() && activity.isFinishing());

        RecycleImage record = recordFor(photo.getAbsolutePath());
        assertEquals("IMG_delete.jpg", record.oldFileName);
        assertEquals("Camera", record.tabKey);
        assertEquals(21, record.fileType.intValue());
        File copy = new File(record.newPath);
        assertTrue(copy.getName().endsWith(".jpg"));
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void shareHandsThePhotoOutThroughTheFileProvider() throws Exception {
        byte[] content = {1, 1, 2, 3, 5, 8, 13};
        File photo = newPhoto("IMG_share.jpg", content);
        FilePreviewActivity activity = open(photoItem(photo));

        activity.findViewById(R.id.select_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.pribetix.albumexpert.fileprovider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The provider maps the URI back to the photo.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("IMG_share.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(content.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Sharing leaves the photo where it was.
        assertTrue(photo.exists());
    }

    @Test
    public void aCameraClipOpensOnAVideoPageAndPagesToAPhoto() throws Exception {
        File clip = newPhoto("VID_clip.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        File photo = HomePhotos.jpeg("DCIM/Camera/IMG_next.jpg", 64, 2, 0);
        // The camera card lists a clip as it lists a photo; its page comes from the file's extension.
        FilePreviewActivity activity = open(photoItem(clip), photoItem(photo));
        ViewPager pager = activity.findViewById(R.id.file_preview_recycler);
        MediaPagerAdapter adapter = (MediaPagerAdapter) pager.getAdapter();

        assertTrue(adapter.fragments.get(0) instanceof VideoPreviewFragment);
        assertNotNull(adapter.fragments.get(0).getView());
        // Its open button hands the clip to another app through the file provider.
        adapter.fragments.get(0).getView().findViewById(R.id.unknown_btn).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.fragments.get(1) instanceof ImagePreviewFragment);
        assertNotNull(adapter.fragments.get(1).getView());
    }
}
