/*
 * Implements RecycleImageDao over a Room database for rows of the image_recycle table, each
 * identified by uuid and holding old and new file names and paths, a size, a creation time, a tab
 * key and an optional file type. Each write runs inside an explicit transaction that is marked
 * successful only after its statement runs, so an exception rolls the work back in endTransaction.
 * The three list queries share one mapping: resolve column indexes by name, then copy each cursor
 * row into a new RecycleImage. Every read closes its cursor and releases its pooled query in a
 * finally block.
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

public final class ImageRecycleDaoImpl implements RecycleImageDao {
  /**
   * Database that every adapter and statement is built on; its beginTransaction and endTransaction
   * calls wrap every write below.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so a constraint conflict such as a duplicate key throws out of insert
   * and the surrounding transaction is rolled back for the whole batch.
   */
  private final EntityInsertionAdapter<RecycleImage> __insertionAdapterOfRecycleImage;

  private final EntityDeletionOrUpdateAdapter<RecycleImage> __deletionAdapterOfRecycleImage;

  /**
   * One compiled statement shared across calls; each acquire must be paired with a release so the
   * statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUuid;

  public ImageRecycleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecycleImage = new EntityInsertionAdapter<RecycleImage>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is uuid, old_file_name, new_file_name, old_path, new_path, file_size,
        // create_time, tab_key, file_type, and the indexes 1 to 9 in bind must match it exactly.
        return "INSERT OR ABORT INTO `image_recycle`(`uuid`,`old_file_name`,`new_file_name`,`old_path`,`new_path`,`file_size`,`create_time`,`tab_key`,`file_type`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecycleImage value) {
        // Each nullable field binds SQL NULL instead of passing null to bindString.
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
        // Size and creation time are primitive fields, so they are bound directly and are never
        // NULL.
        stmt.bindLong(6, value.fileSize);
        stmt.bindLong(7, value.createTime);
        if (value.tabKey == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.tabKey);
        }
        // fileType is nullable; a present value is bound as an integer widened to long.
        if (value.fileType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.fileType);
        }
      }
    };
    this.__deletionAdapterOfRecycleImage = new EntityDeletionOrUpdateAdapter<RecycleImage>(__db) {
      @Override
      public String createQuery() {
        // Matches on uuid alone, so the other fields of the passed entity have no effect on which
        // row is removed.
        return "DELETE FROM `image_recycle` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecycleImage value) {
        // A null uuid binds NULL, and in SQL `uuid = NULL` matches no row, so such an entity
        // deletes nothing.
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
      }
    };
    // Same delete as the adapter above, but it takes a bare uuid string instead of an entity.
    this.__preparedStmtOfDeleteByUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM image_recycle WHERE uuid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RecycleImage... recycleImage) {
    // The whole varargs array is inserted in one transaction, so either every row is added or, on
    // a thrown conflict, none are.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecycleImage.insert(recycleImage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RecycleImage... recycleImage) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity in the same transaction; an entity with no
      // matching row is skipped without error.
      __deletionAdapterOfRecycleImage.handleMultiple(recycleImage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByUuid(final String uuid) {
    // The statement is bound before the transaction starts and is released only after
    // endTransaction, so it is never handed back while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUuid.acquire();
    int _argIndex = 1;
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
      __preparedStmtOfDeleteByUuid.release(_stmt);
    }
  }

  @Override
  public List<RecycleImage> queryCreatedSince(final long start) {
    // Lower bound is inclusive and results come newest first: with start 1000 and rows at 900,
    // 1000 and 1500, the list is 1500 then 1000.
    final String _sql = "SELECT * FROM image_recycle WHERE create_time >= ? order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up once per query by name, and a missing column throws rather
      // than reading the wrong field.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfOldFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "old_file_name");
      final int _cursorIndexOfNewFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "new_file_name");
      final int _cursorIndexOfOldPath = CursorUtil.getColumnIndexOrThrow(_cursor, "old_path");
      final int _cursorIndexOfNewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "new_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfTabKey = CursorUtil.getColumnIndexOrThrow(_cursor, "tab_key");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      // The list is presized to the cursor's row count, so an empty result gives an empty list,
      // never null.
      final List<RecycleImage> _result = new ArrayList<RecycleImage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecycleImage _item;
        _item = new RecycleImage();
        // getString yields null for a NULL column, so string fields keep their nulls.
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.oldFileName = _cursor.getString(_cursorIndexOfOldFileName);
        _item.newFileName = _cursor.getString(_cursorIndexOfNewFileName);
        _item.oldPath = _cursor.getString(_cursorIndexOfOldPath);
        _item.newPath = _cursor.getString(_cursorIndexOfNewPath);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.tabKey = _cursor.getString(_cursorIndexOfTabKey);
        // The NULL check is needed because getInt would read a NULL as 0, which could not be told
        // apart from a stored type of 0.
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
  public List<RecycleImage> queryByCreateTime(final long start) {
    // Strictly earlier than start and with no ordering; it is the complement of queryCreatedSince,
    // so with start 1000 a row at 900 lands here while rows at 1000 and 1500 land there.
    final String _sql = "SELECT * FROM image_recycle WHERE create_time < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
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
      final List<RecycleImage> _result = new ArrayList<RecycleImage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecycleImage _item;
        _item = new RecycleImage();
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
  public List<RecycleImage> queryByUuid(final String uuid) {
    // Returns a list rather than a single item; a null uuid binds NULL and therefore yields an
    // empty list.
    final String _sql = "SELECT * FROM image_recycle WHERE uuid = ?";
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
      final List<RecycleImage> _result = new ArrayList<RecycleImage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecycleImage _item;
        _item = new RecycleImage();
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
  public int countCreatedSince(final long start) {
    // COUNT(*) always produces exactly one row, so only its first column is read.
    final String _sql = "SELECT COUNT(*) FROM image_recycle WHERE create_time >= ? order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // The fallback of 0 covers a cursor that has no row at all.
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

  @Override
  public int countBetween(final long start, final long end) {
    // Counts the half-open range [start, end): with start 1000, end 2000 and rows at 1000, 1500
    // and 2000, the result is 2; when end is not greater than start it is 0.
    final String _sql = "SELECT COUNT(*) FROM image_recycle WHERE create_time >= ? and create_time< ?  order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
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
