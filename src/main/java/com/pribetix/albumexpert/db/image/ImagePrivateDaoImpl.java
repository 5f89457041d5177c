/*
 * Implements the private-image DAO over a Room database, mapping PrivateImage fields to the nine
 * image_private columns and back. The statement helpers are built once in the constructor and
 * reused by every call. Writes run inside a database transaction that commits only when
 * setTransactionSuccessful is reached, so a failure rolls back everything done in that call. Reads
 * borrow a pooled RoomSQLiteQuery, copy each cursor row into a new PrivateImage, and close the
 * cursor and release the query in a finally block. The two list queries repeat the same
 * row-copying code, so a column change must be made in both.
 */
package com.pribetix.albumexpert.db.image;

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

public final class ImagePrivateDaoImpl implements ImagePrivateDao {
  /**
   * Shared database handle that supplies the transactions and runs every query in this class.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert helper whose bind() fills the placeholders of createQuery() in column order.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPrivateImage;

  /**
   * Reusable delete helper that matches rows on uuid only.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPrivateImage;

  /**
   * Pooled statement for deleteByUuid; each acquire() must be paired with a release().
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUuid;

  public ImagePrivateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPrivateImage = new EntityInsertionAdapter<PrivateImage>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT a constraint conflict throws. insert() then never reaches
        // setTransactionSuccessful, so every row of that call is rolled back.
        return "INSERT OR ABORT INTO `image_private`(`uuid`,`old_file_name`,`new_file_name`,`old_path`,`new_path`,`file_size`,`create_time`,`tab_key`,`file_type`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrivateImage value) {
        // Placeholder indices 1 to 9 follow the column list in the query above; reordering one
        // side without the other writes values into the wrong columns.
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
        if (value.oldFileName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.oldFileName);
        }
        if (value.newFileName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.newFileName);
        }
        if (value.oldPath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.oldPath);
        }
        if (value.newPath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.newPath);
        }
        // fileSize and createTime are primitives, so they are always bound as numbers and never as
        // NULL.
        stmt.bindLong(6, value.fileSize);
        stmt.bindLong(7, value.createTime);
        if (value.tabKey == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.tabKey);
        }
        // fileType is a boxed Integer, and the null check stores a missing type as NULL instead of
        // unboxing it and throwing.
        if (value.fileType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.fileType);
        }
      }
    };
    this.__deletionAdapterOfPrivateImage = new EntityDeletionOrUpdateAdapter<PrivateImage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `image_private` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrivateImage value) {
        // Only uuid is bound, so the other fields of the passed object have no effect on which row
        // is removed.
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
      }
    };
    // Unlike the deletion adapter, this statement takes the uuid string directly, so a caller does
    // not need a full PrivateImage to remove a row.
    this.__preparedStmtOfDeleteByUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM image_private WHERE uuid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(PrivateImage... items) {
    __db.beginTransaction();
    try {
      // All items are written under one transaction; with zero items nothing is inserted and the
      // empty transaction still commits.
      __insertionAdapterOfPrivateImage.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PrivateImage... items) {
    __db.beginTransaction();
    try {
      // The count of removed rows that handleMultiple returns is not passed on, and uuids with no
      // matching row are skipped.
      __deletionAdapterOfPrivateImage.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByUuid(String uuid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUuid.acquire();
    int _argIndex = 1;
    // A null uuid binds NULL, and because uuid = NULL is never true in SQL, no row is deleted.
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even when the delete throws, so later
      // calls can acquire it again.
      __preparedStmtOfDeleteByUuid.release(_stmt);
    }
  }

  @Override
  public List<PrivateImage> queryCreatedSince(long createTime) {
    // The bound is inclusive and the newest rows come first. With stored times 100, 200 and 300
    // and createTime 200, the result is the 300 row followed by the 200 row.
    final String _sql = "SELECT * FROM image_private WHERE create_time >= ? order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, createTime);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfOldFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "old_file_name");
      final int _cursorIndexOfNewFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "new_file_name");
      final int _cursorIndexOfOldPath = CursorUtil.getColumnIndexOrThrow(_cursor, "old_path");
      final int _cursorIndexOfNewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "new_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfTabKey = CursorUtil.getColumnIndexOrThrow(_cursor, "tab_key");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      // Sized to the row count, so a query with no matches gives an empty list, never null.
      final List<PrivateImage> _result = new ArrayList<PrivateImage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PrivateImage _item;
        _item = new PrivateImage();
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.oldFileName = _cursor.getString(_cursorIndexOfOldFileName);
        _item.newFileName = _cursor.getString(_cursorIndexOfNewFileName);
        _item.oldPath = _cursor.getString(_cursorIndexOfOldPath);
        _item.newPath = _cursor.getString(_cursorIndexOfNewPath);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.tabKey = _cursor.getString(_cursorIndexOfTabKey);
        // The NULL test is needed because getInt would turn a NULL file_type into 0 instead of
        // null.
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _item.fileType = null;
        } else {
          _item.fileType = _cursor.getInt(_cursorIndexOfFileType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query here frees the pooled statement even if row
      // copying throws; the statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PrivateImage> queryByUuid(String uuid) {
    // Binding null matches no rows, so queryByUuid(null) returns an empty list.
    final String _sql = "SELECT * FROM image_private WHERE uuid = ?";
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
      final int _cursorIndexOfOldFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "old_file_name");
      final int _cursorIndexOfNewFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "new_file_name");
      final int _cursorIndexOfOldPath = CursorUtil.getColumnIndexOrThrow(_cursor, "old_path");
      final int _cursorIndexOfNewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "new_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfTabKey = CursorUtil.getColumnIndexOrThrow(_cursor, "tab_key");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final List<PrivateImage> _result = new ArrayList<PrivateImage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PrivateImage _item;
        _item = new PrivateImage();
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.oldFileName = _cursor.getString(_cursorIndexOfOldFileName);
        _item.newFileName = _cursor.getString(_cursorIndexOfNewFileName);
        _item.oldPath = _cursor.getString(_cursorIndexOfOldPath);
        _item.newPath = _cursor.getString(_cursorIndexOfNewPath);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.tabKey = _cursor.getString(_cursorIndexOfTabKey);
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
  public int countCreatedSince(long createTime) {
    // COUNT(*) yields a single row holding the number of rows at or above the bound. For example,
    // stored times 200 and 300 with a bound of 200 give 2.
    final String _sql = "SELECT COUNT(*) FROM image_private WHERE create_time >= ? order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, createTime);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // If moveToFirst returns false, the result falls back to 0.
      if(_cursor.moveToFirst()) {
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
