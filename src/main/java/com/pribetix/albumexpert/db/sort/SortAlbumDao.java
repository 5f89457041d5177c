package com.pribetix.albumexpert.db.sort;

import java.util.List;

/**
 * Data access for both sort tables. The schema has no foreign key, so children must be removed by
 * album uuid separately.
 */
public interface SortAlbumDao {
    void insertAlbums(SortAlbum... albums);

    void insertChildren(SortAlbumChild... albums);

    void deleteAlbums(SortAlbum... albums);

    void deleteChildren(SortAlbumChild... albumChilds);

    List<SortAlbum> getAllAlbums();

    List<SortAlbum> getAlbumsByName(String name);

    List<SortAlbum> getAlbumsByType(int type);

    List<SortAlbumChild> getChildrenByAlbumUuid(String albumUuid);

    List<SortAlbum> getAlbumsByUuid(String uuid);

    void deleteAlbumByUuid(String uuid);

    void deleteChildrenByAlbumUuid(String albumUuid);

    List<SortAlbumChild> getChildrenByFileName(String fileName);

    int getAlbumCount();

    List<SortAlbumChild> getAllChildren();
}
