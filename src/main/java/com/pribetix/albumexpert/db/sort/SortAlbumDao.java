/*
 * Declares the album data operations: varargs insert, update and delete; lookups of albums by
 * name, type or uuid; lookups of children by album uuid or file name; and a count.
 * SortAlbumDatabase_Impl creates one SortDaoImpl per database to serve these calls.
 */
package com.pribetix.albumexpert.db.sort;

import java.util.List;

public interface SortAlbumDao {
    void insertAlbums(SortAlbum... albums);

    void insertAlbumChildren(SortAlbumChild... albums);

    void updateAlbums(SortAlbum... albums);

    void deleteAlbumChildren(SortAlbumChild... albumChilds);

    List<SortAlbum> getAllAlbums();

    List<SortAlbum> getAlbumsByName(String name);

    List<SortAlbum> getAlbumsByType(int type);

    List<SortAlbumChild> getChildrenByAlbum(String albumUuid);

    List<SortAlbum> getAlbumsByUuid(String uuid);

    void deleteAlbum(String uuid);

    void deleteChildrenByAlbum(String albumUuid);

    List<SortAlbumChild> getChildrenByName(String fileName);

    int countAlbums();

    List<SortAlbumChild> getAllAlbumChildren();
}
