package com.pribetix.albumexpert.db.image;

import static com.pribetix.albumexpert.db.sort.SortTestSupport.inBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribetix.albumexpert.App;

import clean.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

/**
 * The recycle bin's Room database (image_recycle, opened through ImageRecycleRepository): records
 * older than the 15-day window are left out and purged with their files.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageRecycleRepositoryTest {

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
