package com.pribetix.albumexpert.db.sort;

import com.pribetix.albumexpert.db.image.ImagePrivateRepository;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.PrivateImage;
import com.pribetix.albumexpert.db.image.RecycleImage;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Shared steps of the tests on the app's databases (sort albums, recycle bin, private album). */
public final class SortTestSupport {

    private SortTestSupport() {
    }

    /** Room refuses queries on the main thread, so the app runs them in the background too. */
    public static <T> T inBackground(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get(20, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * The databases are process-wide singletons that outlive a test: starts from empty sort
     * albums, recycle bin and private album.
     */
    public static void clearDatabases() throws Exception {
        inBackground(() -> {
            SortAlbumManager manager = SortAlbumManager.getInstance();
            List<SortAlbumChild> children = manager.getAllChildren();
            manager.deleteChildren(children.toArray(new SortAlbumChild[0]));
            List<RecycleImage> recycled = ImageRecycleRepository.getInstance().getRecordsSince(0L);
            ImageRecycleRepository.getInstance().deleteRecords(recycled.toArray(new RecycleImage[0]));
            List<PrivateImage> hidden = ImagePrivateRepository.getInstance().queryCreatedSince(0L);
            ImagePrivateRepository.getInstance().delete(hidden.toArray(new PrivateImage[0]));
            for (SortAlbum album : manager.getAllAlbums()) {
                manager.deleteAlbum(album.uuid);
            }
            return null;
        });
    }
}
