/*
 * Implements SortAlbumDao on a Room database for two tables, sort_album and sort_album_child. The
 * constructor builds one adapter or shared statement per entity and SQL shape. Each adapter's bind
 * method fills the numbered placeholders of its query from the entity's fields, binding SQL NULL
 * for null strings and boxed numbers. Each write method wraps its adapter or statement in a
 * transaction that commits only when setTransactionSuccessful is reached, so an exception rolls
 * back the whole call. Each read method acquires a RoomSQLiteQuery, maps cursor columns to new
 * entity objects row by row, and closes the cursor and releases the query in a finally block.
 */
package com.pribetix.albumexpert.db.sort;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SortDaoImpl implements SortAlbumDao {
  /**
   * Shared by every adapter and statement; all transactions in this class begin and end on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSortAlbum;

  private final EntityInsertionAdapter __insertionAdapterOfSortAlbumChild;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSortAlbum;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSortAlbumChild;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSortAlbum;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAlbum;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChild;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChildrenByAlbum;

  public SortDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter keeps the compiled INSERT and calls bind once for each entity passed to insert.
    this.__insertionAdapterOfSortAlbum = new EntityInsertionAdapter<SortAlbum>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR ABORT, a row rejected by a constraint makes the statement throw out of
        // insert, so the surrounding transaction rolls back every album in that call.
        return "INSERT OR ABORT INTO `sort_album`(`uuid`,`name`,`count`,`create_time`,`update_time`,`type`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SortAlbum value) {
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.count == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.count);
        }
        // createTime and updateTime are bound without a null check, unlike uuid, name, count and
        // type.
        stmt.bindLong(4, value.createTime);
        stmt.bindLong(5, value.updateTime);
        if (value.type == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.type);
        }
      }
    };
    this.__insertionAdapterOfSortAlbumChild = new EntityInsertionAdapter<SortAlbumChild>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders in the order uuid, album_uuid, file_path, file_name, create_time,
        // file_size, file_type; bind fills them in that same order.
        return "INSERT OR ABORT INTO `sort_album_child`(`uuid`,`album_uuid`,`file_path`,`file_name`,`create_time`,`file_size`,`file_type`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SortAlbumChild value) {
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
        if (value.albumUuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.albumUuid);
        }
        if (value.filePath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.filePath);
        }
        if (value.fileName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fileName);
        }
        // create_time and file_size are bound without a null check, unlike the string fields and
        // file_type.
        stmt.bindLong(5, value.createTime);
        stmt.bindLong(6, value.fileSize);
        if (value.fileType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.fileType);
        }
      }
    };
    this.__deletionAdapterOfSortAlbum = new EntityDeletionOrUpdateAdapter<SortAlbum>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `sort_album` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SortAlbum value) {
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
      }
    };
    // Deletes children by uuid for deleteAlbumChildren; a child with a null uuid matches no row.
    this.__deletionAdapterOfSortAlbumChild = new EntityDeletionOrUpdateAdapter<SortAlbumChild>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `sort_album_child` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SortAlbumChild value) {
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
      }
    };
    this.__updateAdapterOfSortAlbum = new EntityDeletionOrUpdateAdapter<SortAlbum>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, uuid included, and the row is found by its uuid. Because
        // placeholders 1 and 7 both come from value.uuid, the key never changes. OR ABORT makes a
        // constraint failure throw and roll back the batch.
        return "UPDATE OR ABORT `sort_album` SET `uuid` = ?,`name` = ?,`count` = ?,`create_time` = ?,`update_time` = ?,`type` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SortAlbum value) {
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.count == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.count);
        }
        stmt.bindLong(4, value.createTime);
        stmt.bindLong(5, value.updateTime);
        if (value.type == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.type);
        }
        // Placeholder 7 is the WHERE key. A null uuid binds NULL, and uuid = NULL is never true in
        // SQL, so such an album updates no row.
        if (value.uuid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.uuid);
        }
      }
    };
    // A SharedSQLiteStatement keeps one compiled statement that acquire hands out and release
    // gives back; an acquire made while it is held gets a separate statement.
    this.__preparedStmtOfDeleteAlbum = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sort_album WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteChild = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sort_album_child WHERE uuid = ?";
        return _query;
      }
    };
    // Deletes every child whose album_uuid matches; deleteChildrenByAlbum uses it.
    this.__preparedStmtOfDeleteChildrenByAlbum = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sort_album_child WHERE album_uuid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAlbums(SortAlbum... albums) {
    // The batch insert runs in one transaction. endTransaction in finally commits only if
    // setTransactionSuccessful ran, so one failing row discards all rows of the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSortAlbum.insert(albums);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAlbumChildren(SortAlbumChild... children) {
    // Uses the same all-or-nothing transaction pattern as insertAlbums, for child rows.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSortAlbumChild.insert(children);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the given children by uuid.
  @Override
  public void deleteAlbumChildren(SortAlbumChild... children) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once for each child; the returned number of affected rows
      // is discarded.
      __deletionAdapterOfSortAlbumChild.handleMultiple(children);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAlbums(SortAlbum... albums) {
    __db.beginTransaction();
    try {
      // Each album is updated by its uuid. Albums whose uuid is not stored are skipped without
      // error, and the affected-row count is dropped.
      __updateAdapterOfSortAlbum.handleMultiple(albums);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAlbum(String uuid) {
    // Binding happens before the transaction. release sits in finally after endTransaction, so the
    // shared statement is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAlbum.acquire();
    if (uuid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, uuid);
    }
    __db.beginTransaction();
    try {
      // This statement writes only sort_album.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAlbum.release(_stmt);
    }
  }

  @Override
  public void deleteChildrenByAlbum(String albumUuid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChildrenByAlbum.acquire();
    // A null albumUuid binds NULL, and album_uuid = NULL matches no row, so nothing is deleted.
    if (albumUuid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, albumUuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChildrenByAlbum.release(_stmt);
    }
  }

  @Override
  public List<SortAlbum> getAllAlbums() {
    // Returns only rows with update_time >= 0, newest update first. For example, update times -1,
    // 0 and 7 yield the row with 7, then the row with 0.
    final String _sql = "SELECT * FROM sort_album WHERE update_time >= 0 order by update_time desc";
    // The second argument is the number of placeholders in the SQL, here none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up by name once per query; getColumnIndexOrThrow throws if the
      // result lacks a column instead of reading a wrong position.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Sized from the cursor's row count, so the list does not need to grow while it fills.
      final List<SortAlbum> _result = new ArrayList<SortAlbum>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SortAlbum _item;
        _item = new SortAlbum();
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.name = _cursor.getString(_cursorIndexOfName);
        // count and type are checked with isNull first, so a NULL column stays null in the boxed
        // field instead of becoming a number.
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _item.count = null;
        } else {
          _item.count = _cursor.getInt(_cursorIndexOfCount);
        }
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SortAlbum> getAlbumsByType(int type) {
    // Has no ORDER BY, so rows come back in whatever order SQLite produces.
    final String _sql = "SELECT * FROM sort_album WHERE type =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int type is widened to a long for binding.
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<SortAlbum> _result = new ArrayList<SortAlbum>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SortAlbum _item;
        _item = new SortAlbum();
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.name = _cursor.getString(_cursorIndexOfName);
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _item.count = null;
        } else {
          _item.count = _cursor.getInt(_cursorIndexOfCount);
        }
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SortAlbum> getAlbumsByName(String name) {
    // Exact match with no ordering. A null name binds NULL, which equals nothing, so the result is
    // an empty list. The empty-string name given to the default type-1 album does match "".
    final String _sql = "SELECT * FROM sort_album WHERE name =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<SortAlbum> _result = new ArrayList<SortAlbum>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SortAlbum _item;
        _item = new SortAlbum();
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.name = _cursor.getString(_cursorIndexOfName);
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _item.count = null;
        } else {
          _item.count = _cursor.getInt(_cursorIndexOfCount);
        }
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SortAlbum> getAlbumsByUuid(String uuid) {
    // Returns a list even for a single key; it holds zero or more rows depending on what is stored
    // under that uuid.
    final String _sql = "SELECT * FROM sort_album WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<SortAlbum> _result = new ArrayList<SortAlbum>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SortAlbum _item;
        _item = new SortAlbum();
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.name = _cursor.getString(_cursorIndexOfName);
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _item.count = null;
        } else {
          _item.count = _cursor.getInt(_cursorIndexOfCount);
        }
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SortAlbumChild> getChildrenByAlbum(String albumUuid) {
    // Returns the children of one album, newest create_time first.
    final String _sql = "SELECT * FROM sort_album_child WHERE album_uuid =? order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (albumUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, albumUuid);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfAlbumUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "album_uuid");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final List<SortAlbumChild> _result = new ArrayList<SortAlbumChild>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SortAlbumChild _item;
        _item = new SortAlbumChild();
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.albumUuid = _cursor.getString(_cursorIndexOfAlbumUuid);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        // file_size is read directly; only file_type is checked for NULL.
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _item.fileType = null;
        } else {
          _item.fileType = _cursor.getInt(_cursorIndexOfFileType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SortAlbumChild> getAllAlbumChildren() {
    // Uses strictly create_time > 0, unlike the >= 0 filter on albums, so a child with create_time
    // 0 is left out here and in countAlbums.
    final String _sql = "SELECT * FROM sort_album_child WHERE create_time >0 order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfAlbumUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "album_uuid");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final List<SortAlbumChild> _result = new ArrayList<SortAlbumChild>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SortAlbumChild _item;
        _item = new SortAlbumChild();
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.albumUuid = _cursor.getString(_cursorIndexOfAlbumUuid);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _item.fileType = null;
        } else {
          _item.fileType = _cursor.getInt(_cursorIndexOfFileType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SortAlbumChild> getChildrenByName(String filePath) {
    // Matches on the file_path column; the manager exposes this as getChildrenByPath.
    final String _sql = "SELECT * FROM sort_album_child WHERE file_path =? order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfAlbumUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "album_uuid");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final List<SortAlbumChild> _result = new ArrayList<SortAlbumChild>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SortAlbumChild _item;
        _item = new SortAlbumChild();
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.albumUuid = _cursor.getString(_cursorIndexOfAlbumUuid);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _item.fileType = null;
        } else {
          _item.fileType = _cursor.getInt(_cursorIndexOfFileType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the children rows, not the albums.
  @Override
  public int countAlbums() {
    // Uses the same create_time > 0 filter as getAllAlbumChildren, so at the same moment the count
    // equals that list's size: create times 0, 5 and 10 give 2. The ORDER BY does not change the
    // single aggregate row.
    final String _sql = "SELECT COUNT(*) FROM sort_album_child WHERE create_time >0 order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields one row even for an empty table; the else branch still returns 0 if the
      // cursor has no row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
