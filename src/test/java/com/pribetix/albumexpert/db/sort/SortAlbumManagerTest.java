package com.pribetix.albumexpert.db.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import clean.NewAlbumDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The sort-album Room database opened by SortAlbumManager (sort_album.db) keeps albums and their
 * children; NewAlbumDialog hands a valid name over, and the album made from it is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SortAlbumManagerTest {

    /** Room refuses queries on the main thread, so the app runs them in the background too. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get(20, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    private static SortAlbum newAlbum(String name) {
        SortAlbum album = new SortAlbum();
        album.uuid = UUID.randomUUID().toString().replace("-", "");
        album.type = 2;
        album.name = name;
        album.count = 0;
        album.createTime = System.currentTimeMillis();
        album.updateTime = album.createTime;
        return album;
    }

    @Test
    public void databaseStoresAndReadsAnAlbum() throws Exception {
        final SortAlbum album = newAlbum("trip");
        List<SortAlbum> read = inBackground(() -> {
            SortAlbumManager.getInstance().insertAlbums(album);
            return SortAlbumManager.getInstance().getAlbumsByUuid(album.uuid);
        });
        assertEquals(1, read.size());
        assertEquals("trip", read.get(0).name);
        assertEquals(Integer.valueOf(2), read.get(0).type);
        assertEquals(album.createTime, read.get(0).createTime);
    }

    @Test
    public void newAlbumDialogNameBecomesAnAlbumWhoseChildrenAreReadBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewAlbumDialog dialog = new NewAlbumDialog(activity);
        final List<String> submitted = new ArrayList<>();
        dialog.setListener(submitted::add);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_text)).setText("holiday");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(1, submitted.size());

        // What SortFragment does with the submitted name: a type-2 album unless the name is taken.
        final String name = submitted.get(0);
        final SortAlbum album = newAlbum(name);
        final SortAlbumChild child = new SortAlbumChild();
        child.uuid = UUID.randomUUID().toString().replace("-", "");
        child.albumUuid = album.uuid;
        child.filePath = "/sdcard/DCIM/Camera/v1.mp4";
        child.fileName = "v1.mp4";
        child.fileSize = 2048;
        child.fileType = 16;
        List<SortAlbumChild> children = inBackground(() -> {
            SortAlbumManager manager = SortAlbumManager.getInstance();
            assertTrue(manager.getAlbumsByName(name).isEmpty());
            manager.insertAlbums(album);
            manager.insertChildren(child);
            assertEquals(1, manager.getAlbumsByName(name).size());
            return manager.getChildrenByAlbum(album.uuid);
        });
        assertEquals(1, children.size());
        RubbishItem item = children.get(0).toCleanItem();
        assertEquals("/sdcard/DCIM/Camera/v1.mp4", item.path);
        assertEquals("v1.mp4", item.displayName);
        assertEquals(2048, item.size);
        assertEquals(16, item.sourceType);
        assertEquals(child.uuid, item.recordTag);

        // Deleting the album as the detail screen does removes its children as well.
        List<SortAlbumChild> left = inBackground(() -> {
            SortAlbumManager.getInstance().deleteChildrenByAlbum(album.uuid);
            SortAlbumManager.getInstance().deleteAlbum(album.uuid);
            assertTrue(SortAlbumManager.getInstance().getAlbumsByUuid(album.uuid).isEmpty());
            return SortAlbumManager.getInstance().getChildrenByAlbum(album.uuid);
        });
        assertTrue(left.isEmpty());
    }

    @Test
    public void newAlbumDialogUndoesEditsThatBreakTheNameRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewAlbumDialog dialog = new NewAlbumDialog(activity);
        dialog.show();
        EditText input = (EditText) dialog.findViewById(R.id.et_text);
        input.setText("abcdefghijklmnop");
        input.append("q");
        assertEquals("16 gb2312 bytes at most", "abcdefghijklmnop", input.getText().toString());
        input.setText("ab");
        input.append("-");
        assertEquals("only CJK, letters, digits and _", "ab", input.getText().toString());
        input.setText("相册_1");
        assertEquals("相册_1", input.getText().toString());
    }
}
