/*
 * Wraps the private-image DAO in a lazily created singleton and keeps album counts in step with
 * inserts and deletes. The constructor asks the database singleton for a DAO using App.app. If no
 * database comes back, every write is a no-op, list queries return an empty list and the count
 * returns 0. insert and delete first change the private-image rows and then adjust the first album
 * of type 1. insert also adjusts the albums whose children point at each item's old path.
 */
package com.pribetix.albumexpert.db.image;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.db.sort.SortAlbum;
import com.pribetix.albumexpert.db.sort.SortAlbumChild;
import com.pribetix.albumexpert.db.sort.SortAlbumManager;

import java.util.ArrayList;
import java.util.List;

// 私密相册
public class ImagePrivateRepository {
    /**
     * Null when no database instance was available; every method checks it before use.
     */
    private ImagePrivateDao dao;

    private ImagePrivateRepository() {
        ImagePrivateDatabase db = ImagePrivateDatabase.getInstance(App.app);
        dao = db == null ? null : db.getPrivateDao();
    }

    public static ImagePrivateRepository getInstance() {
        return ImagePrivateRepository.InstanceHolder.INSTANCE;
    }

    /**
     * Example: inserting 3 items adds 3 to the first type-1 album's count. Then each album that
     * has a child pointing at an item's oldPath loses 1, never going below 0.
     */
    public void insert(PrivateImage... items) {
        if (dao != null) {
            dao.insert(items);

            //更新隐私相册计数
            List<SortAlbum> sortAlbums = SortAlbumManager.getInstance().getAlbumsByType(1);
            if (sortAlbums != null && sortAlbums.size() > 0) {
                SortAlbum sortAlbum = sortAlbums.get(0);
                sortAlbum.count += items.length;
                sortAlbum.updateTime = System.currentTimeMillis();
                SortAlbumManager.getInstance().deleteAlbums(sortAlbum);
            }

            //更新一堆相簿计数
            for (PrivateImage item : items) {
                List<SortAlbumChild> children = SortAlbumManager.getInstance().getChildrenByPath(item.oldPath);
                if (children.size() > 0) {
                    for (SortAlbumChild child : children) {
                        List<SortAlbum> albums = SortAlbumManager.getInstance().getAlbumsByUuid(child.albumUuid);
                        if (albums.size() > 0) {
                            SortAlbum sortAlbum = albums.get(0);
                            if (sortAlbum.count > 0) {
                                sortAlbum.count -= 1;
                            }
                            sortAlbum.updateTime = System.currentTimeMillis();
                            SortAlbumManager.getInstance().deleteAlbums(sortAlbum);
                        }
                    }
                    // The child records found for this path are then passed as one array to
                    // deleteChildren.
                    SortAlbumChild[] childItems = children.toArray(new SortAlbumChild[children.size()]);
                    SortAlbumManager.getInstance().deleteChildren(childItems);
                }
            }
        }
    }

    public void delete(PrivateImage... items) {
        if (dao != null) {
            dao.delete(items);

            //更新隐私相册计数
            List<SortAlbum> sortAlbums = SortAlbumManager.getInstance().getAlbumsByType(1);
            if (sortAlbums != null && sortAlbums.size() > 0) {
                SortAlbum sortAlbum = sortAlbums.get(0);
                // Subtracts the number of items passed in, not the number of rows that dao.delete
                // actually removed.
                sortAlbum.count -= items.length;
                sortAlbum.updateTime = System.currentTimeMillis();
                SortAlbumManager.getInstance().deleteAlbums(sortAlbum);
            }
        }
    }

    public List<PrivateImage> queryCreatedSince(long createTime) {
        List<PrivateImage> list = dao != null ? dao.queryCreatedSince(createTime) : null;
        // Callers always get a list, even when the DAO is missing.
        return list == null ? new ArrayList<PrivateImage>() : list;
    }

    public int countCreatedSince(long createTime) {
        return dao != null ? dao.countCreatedSince(createTime) : 0;
    }

    /**
     * Unlike delete, this leaves album counts untouched.
     */
    public void deleteByUuid(String uuid) {
        if (dao != null) {
            dao.deleteByUuid(uuid);
        }
    }

    public List<PrivateImage> queryByUuid(String uuid) {
        List<PrivateImage> list = dao != null ? dao.queryByUuid(uuid) : null;
        return list == null ? new ArrayList<PrivateImage>() : list;
    }

    /**
     * INSTANCE is built on the first getInstance call, and class initialization guarantees it is
     * created only once across threads.
     */
    private static class InstanceHolder {
        static final ImagePrivateRepository INSTANCE = new ImagePrivateRepository();
    }
}
