package com.pribetix.albumexpert.db.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import clean.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The recycle bin's Room database (image_recycle, opened through ImageRecycleRepository) gives a
 * stored record back as the list item the recycle screen shows; records older than the 15-day
 * window are left out and purged with their files.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageRecycleRepositoryTest {

    /** Room refuses queries on the main thread, so the app runs them in the background too. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get(20, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    private static RecycleImage newRecord(String name, long createTime, int fileType) throws Exception {
        RecycleImage image = new RecycleImage();
        image.uuid = UUID.randomUUID().toString().replace("-", "");
        File dir = new File(FileUtils.getRecycleDir(App.app));
        dir.mkdirs();
        File copy = new File(dir, image.uuid + ".jpg");
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        image.oldFileName = name;
        image.newFileName = copy.getName();
        image.oldPath = "/sdcard/DCIM/Camera/" + name;
        image.newPath = copy.getAbsolutePath();
        image.fileSize = copy.length();
        image.createTime = createTime;
        image.tabKey = "Camera";
        image.fileType = fileType;
        return image;
    }

    @Test
    public void storedRecordComesBackAsRecycleItem() throws Exception {
        final RecycleImage image = newRecord("IMG_0001.jpg", System.currentTimeMillis(), 21);
        List<RecycleImage> read = inBackground(() -> {
            ImageRecycleRepository.getInstance().addRecords(image);
            return ImageRecycleRepository.getInstance().getByUuid(image.uuid);
        });
        assertEquals(1, read.size());
        RecycleImage stored = read.get(0);
        assertEquals("/sdcard/DCIM/Camera/IMG_0001.jpg", stored.oldPath);
        assertEquals(image.newPath, stored.newPath);
        assertEquals("Camera", stored.tabKey);
        assertEquals(5L, stored.fileSize);

        // The recycle screen lists the window's records as items keyed by their uuid.
        List<RecycleImage> window = inBackground(() -> ImageRecycleRepository.getInstance().getRecordsSince(0L));
        RubbishItem item = null;
        for (RecycleImage r : window) {
            if (r.uuid.equals(image.uuid)) {
                item = r.toMediaItem();
            }
        }
        assertTrue(item != null);
        assertEquals(image.uuid, item.recordTag);
        assertEquals(image.newPath, item.path);
        assertEquals(image.newFileName, item.displayName);
        assertEquals(21, item.sourceType);
        assertTrue(item.fromExternal);
    }

    @Test
    public void recordsOlderThanTheWindowArePurgedWithTheirFiles() throws Exception {
        long sixteenDaysAgo = System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000;
        final RecycleImage old = newRecord("old.jpg", sixteenDaysAgo, 21);
        final RecycleImage fresh = newRecord("fresh.mp4", System.currentTimeMillis(), 16);
        List<RecycleImage> window = inBackground(() -> {
            ImageRecycleRepository.getInstance().addRecords(old, fresh);
            return ImageRecycleRepository.getInstance().getRecordsSince(0L);
        });
        boolean oldListed = false;
        boolean freshListed = false;
        for (RecycleImage r : window) {
            oldListed |= r.uuid.equals(old.uuid);
            freshListed |= r.uuid.equals(fresh.uuid);
        }
        assertFalse(oldListed);
        assertTrue(freshListed);

        inBackground(() -> {
            ImageRecycleRepository.getInstance().deleteExpired(15);
            return null;
        });
        assertTrue(inBackground(() -> ImageRecycleRepository.getInstance().getByUuid(old.uuid)).isEmpty());
        assertFalse(new File(old.newPath).exists());
        assertEquals(1, inBackground(() -> ImageRecycleRepository.getInstance().getByUuid(fresh.uuid)).size());
        assertTrue(new File(fresh.newPath).exists());
    }
}
