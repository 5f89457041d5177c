/*
 * Wraps the sort-album DAO in a lazily created singleton so callers get albums and their child
 * entries without null checks. When the database instance is null, the DAO stays null: writes do
 * nothing, list reads return a fresh empty list and the count returns 0. Reading all albums first
 * runs the type-1 lookup, which inserts a default type-1 album if none is stored, so that album is
 * written before the full list is read. The lookup and album inserts are synchronized on this
 * manager, so the existence check and the insert it triggers cannot interleave with another such
 * call.
 */
package com.pribetix.albumexpert.db.sort;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.db.image.ImagePrivateRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SortAlbumManager {

    /**
     * Null when SortAlbumDatabase.getInstance gave no database; every method checks it before use.
     */
    private SortAlbumDao dao;

    private SortAlbumManager() {
        SortAlbumDatabase database = SortAlbumDatabase.getInstance(App.app);
        dao = null != database ? database.sortAlbumDao() : null;
    }

    /**
     * Holder is initialized on the first getInstance call, so the JVM's class initialization
     * builds exactly one manager and asks for the database only at that point.
     */
    private static class Holder {
        private static final SortAlbumManager INSTANCE = new SortAlbumManager();
    }

    public static SortAlbumManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void insertAlbums(SortAlbum... albums) {
        if (null != dao) {
            dao.insertAlbums(albums);
        }
    }

    public List<SortAlbum> getAllAlbums() {
        List<SortAlbum> result = null;
        if (null != dao) {
            // Called for its side effect: it inserts the default type-1 album if missing, so the
            // query below includes it, since its update_time is the current time and passes the
            // update_time >= 0 filter.
            getAlbumsByType(1);
            result = dao.getAllAlbums();
        }
        if (null == result) {
            result = new ArrayList<>();
        }
        return result;
    }

    public synchronized List<SortAlbum> getAlbumsByType(int type) {
        List<SortAlbum> result = null;
        if (null != dao) {
            result = dao.getAlbumsByType(type);
            // Creates the default album of type 1 when none exists yet.
            if (type == 1) {
                if (null == result || result.isEmpty()) {
                    SortAlbum sortAlbum = new SortAlbum();
                    // A random UUID with its four hyphens removed, so 36 characters become 32 hex
                    // digits.
                    sortAlbum.uuid = UUID.randomUUID().toString().replace("-", "");
                    sortAlbum.type = 1;
                    sortAlbum.name = "";
                    // The count is taken from the image repository at creation time and is not
                    // refreshed by this method afterwards.
                    sortAlbum.count = ImagePrivateRepository.getInstance().countCreatedSince(0L);
                    sortAlbum.createTime = System.currentTimeMillis();
                    // Two separate clock reads, so createTime and updateTime can differ by a
                    // millisecond.
                    sortAlbum.updateTime = System.currentTimeMillis();
                    // The nested synchronized call is reentrant, because this thread already holds
                    // the manager's lock from getAlbumsByType.
                    insertAlbums(sortAlbum);
                    if (null == result) {
                        result = new ArrayList<>();
                    }
                    // The new album is appended to the queried list so the caller sees it without
                    // a second query.
                    result.add(sortAlbum);
                }
            }
        }
        if (null == result) {
            result = new ArrayList<>();
        }
        return result;
    }

    public List<SortAlbum> getAlbumsByName(String name) {
        List<SortAlbum> result = null;
        if (null != dao) {
            result = dao.getAlbumsByName(name);
        }
        if (null == result) {
            result = new ArrayList<>();
        }
        return result;
    }

    public List<SortAlbum> getAlbumsByUuid(String uuid) {
        List<SortAlbum> result = null;
        if (null != dao) {
            result = dao.getAlbumsByUuid(uuid);
        }
        if (null == result) {
            result = new ArrayList<>();
        }
        return result;
    }

    // Updates the given albums.
    public void deleteAlbums(SortAlbum... sortAlbums) {
        // Rows are matched by each album's uuid; an album whose uuid is not stored changes
        // nothing.
        if (null != dao) {
            dao.updateAlbums(sortAlbums);
        }
    }

    public void deleteAlbum(String uuid) {
        // The delete targets only the sort_album row; child rows are removed through
        // deleteChildrenByAlbum.
        if (null != dao) {
            dao.deleteAlbum(uuid);
        }
    }

    public void insertChildren(SortAlbumChild... children) {
        if (null != dao) {
            dao.insertAlbumChildren(children);
        }
    }

    public void deleteChildren(SortAlbumChild... children) {
        if (null != dao) {
            dao.deleteAlbumChildren(children);
        }
    }

    public List<SortAlbumChild> getChildrenByAlbum(String albumUuid) {
        List<SortAlbumChild> result = null;
        if (null != dao) {
            result = dao.getChildrenByAlbum(albumUuid);
        }
        if (null == result) {
            result = new ArrayList<>();
        }
        return result;
    }

    public List<SortAlbumChild> getAllChildren() {
        List<SortAlbumChild> result = null;
        if (null != dao) {
            result = dao.getAllAlbumChildren();
        }
        if (null == result) {
            result = new ArrayList<>();
        }
        return result;
    }

    public List<SortAlbumChild> getChildrenByPath(String path) {
        List<SortAlbumChild> result = null;
        if (null != dao) {
            // Matches the child's file_path column exactly and returns the newest create_time
            // first.
            result = dao.getChildrenByName(path);
        }
        if (null == result) {
            result = new ArrayList<>();
        }
        return result;
    }

    public int countChildren() {
        int result = 0;
        if (null != dao) {
            // Counts child rows with create_time > 0, so the result matches the size of
            // getAllChildren at the same moment.
            result = dao.countAlbums();
        }
        return result;
    }

    public void deleteChildrenByAlbum(String albumUuid) {
        if (null != dao) {
            dao.deleteChildrenByAlbum(albumUuid);
        }
    }
}
