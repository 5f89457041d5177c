package com.pribetix.albumexpert.db.sort;

import static com.pribetix.albumexpert.db.sort.SortTestSupport.inBackground;
import static org.junit.Assert.assertEquals;

import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

/**
 * The sort-album Room database opened by SortAlbumManager (sort_album.db) keeps albums and their
 * children.
 */
@RunWith(RobolectricTestRunner.class)
public class SortAlbumManagerTest {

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
    public void databaseStoresAndReadsAnAlbumAndItsChildren() throws Exception {
        final SortAlbum album = newAlbum("trip");
        List<SortAlbum> read = inBackground(() -> {
            SortAlbumManager.getInstance().insertAlbums(album);
            return SortAlbumManager.getInstance().getAlbumsByUuid(album.uuid);
        });
        assertEquals(1, read.size());
        assertEquals("trip", read.get(0).name);
        assertEquals(Integer.valueOf(2), read.get(0).type);
        assertEquals(album.createTime, read.get(0).createTime);

        final SortAlbumChild child = new SortAlbumChild();
        child.uuid = UUID.randomUUID().toString().replace("-", "");
        child.albumUuid = album.uuid;
        child.filePath = "/sdcard/DCIM/Camera/v1.mp4";
        child.fileName = "v1.mp4";
        child.fileSize = 2048;
        child.fileType = 16;
        child.createTime = System.currentTimeMillis();
        List<SortAlbumChild> children = inBackground(() -> {
            SortAlbumManager.getInstance().insertChildren(child);
            return SortAlbumManager.getInstance().getChildrenByAlbum(album.uuid);
        });
        assertEquals(1, children.size());
        // The detail screen lists the children as RubbishItems: a video keeps its source type.
        RubbishItem item = children.get(0).toCleanItem();
        assertEquals("/sdcard/DCIM/Camera/v1.mp4", item.path);
        assertEquals("v1.mp4", item.displayName);
        assertEquals(2048, item.size);
        assertEquals(16, item.sourceType);
        assertEquals(child.uuid, item.recordTag);
    }

}
