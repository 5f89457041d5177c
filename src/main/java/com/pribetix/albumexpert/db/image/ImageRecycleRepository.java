/*
 * Singleton wrapper around RecycleImageDao that keeps working when the database cannot be
 * obtained: the DAO is then null, writes do nothing, lists come back empty and counts come back 0.
 * Adding a record also removes the matching entries through SortAlbumManager. The time bounds for
 * the reads, the count and the expiry are taken from DateUtil.getWindowStartMillis().
 */
package com.pribetix.albumexpert.db.image;

import clean.DateUtil;
import clean.FileUtils;
import clean.Logger;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.db.sort.SortAlbum;
import com.pribetix.albumexpert.db.sort.SortAlbumChild;
import com.pribetix.albumexpert.db.sort.SortAlbumManager;

import java.util.ArrayList;
import java.util.List;

public class ImageRecycleRepository {
    /**
     * Null when ImageRecycleDatabase.getInstance returned null; every method checks it before use.
     */
    private RecycleImageDao dao;

    private ImageRecycleRepository() {
        ImageRecycleDatabase database = ImageRecycleDatabase.getInstance(App.app);
        dao = database == null ? null : database.getRecycleDao();
    }

    /**
     * The holder class is initialized on first call, which builds the instance lazily, and the
     * JVM's class initialization makes this construction happen once even across threads.
     */
    public static ImageRecycleRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addRecords(RecycleImage... recycles) {
        if (dao != null) {
            // Rows are inserted first; if insert throws, no album entries are touched.
            dao.insert(recycles);
            for (RecycleImage image : recycles) {
                // Each recycled image is matched to album children by its old path, and every
                // child found is removed after its album is handled.
                List<SortAlbumChild> list = SortAlbumManager.getInstance().getChildrenByPath(image.oldPath);
                if (list.size() > 0) {
                    for (SortAlbumChild child : list) {
                        List<SortAlbum> sortAlbums = SortAlbumManager.getInstance().getAlbumsByUuid(child.albumUuid);
                        if (sortAlbums.size() > 0) {
                            // Only the first album returned for a child's album uuid is updated.
                            SortAlbum album = sortAlbums.get(0);
                            // The count never goes below zero: 1 becomes 0, and 0 stays 0.
                            if (album.count > 0) {
                                album.count = album.count - 1;
                            }
                            album.updateTime = System.currentTimeMillis();
                            SortAlbumManager.getInstance().deleteAlbums(album);
                        }
                    }
                    // All children found for this image are removed in a single call after the
                    // loop over their albums.
                    SortAlbumManager.getInstance().deleteChildren(list.toArray(new SortAlbumChild[list.size()]));
                }
            }
        }
    }

    public void deleteRecords(RecycleImage... recycles) {
        if (dao != null) {
            dao.delete(recycles);
        }
    }

    public List<RecycleImage> getRecordsSince(long startTime) {
        // Rows at or after the window start are returned, newest first; a null DAO gives an empty
        // list.
        long currentTimeMillis = DateUtil.getWindowStartMillis();
        List<RecycleImage> recycleImages = dao != null ? dao.queryCreatedSince(currentTimeMillis) : null;
        return recycleImages != null ? recycleImages : new ArrayList<RecycleImage>();
    }

    public int countSince(long startTime) {
        long currentTimeMillis = DateUtil.getWindowStartMillis();
        return dao != null ? dao.countCreatedSince(currentTimeMillis) : 0;
    }


    public void deleteExpired(long window) {
        try {
            long currentTimeMillis = DateUtil.getWindowStartMillis();
            if (dao != null) {
                // Rows created before the window start are treated as expired; the file at each
                // row's newPath is removed before the rows themselves are deleted in one
                // transaction.
                List<RecycleImage> recycleImages = dao.queryByCreateTime(currentTimeMillis);
                if (recycleImages != null && recycleImages.size() > 0) {
                    for (RecycleImage image : recycleImages) {
                        FileUtils.deleteFile(image.newPath);
                    }
                    dao.delete(recycleImages.toArray(new RecycleImage[recycleImages.size()]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("ImageRecycleRepository", e.getMessage());
        }
    }


    public void deleteByUuid(String uuid) {
        if (dao != null) {
            dao.deleteByUuid(uuid);
        }
    }

    /**
     * An empty list, never null, means no row has this uuid or the DAO is missing.
     */
    public List<RecycleImage> getByUuid(String uuid) {
        List<RecycleImage> recycleImages = dao != null ? dao.queryByUuid(uuid) : null;
        return recycleImages != null ? recycleImages : new ArrayList<RecycleImage>();
    }

    public int countWithinDays(int days) {
        long currentTimeMillis = DateUtil.getWindowStartMillis();
        // The end bound lies days plus one whole days after the window start, so days = 0 gives
        // window start + 86,400,000 ms and counts rows within that single day.
        long endTime = DateUtil.getWindowStartMillis() + (days + 1) * 24 * 60 * 60 * 1000L;
        return dao != null ? dao.countBetween(currentTimeMillis, endTime) : 0;
    }

    private static class SingletonHolder {
        static final ImageRecycleRepository INSTANCE = new ImageRecycleRepository();
    }
}
