package com.pribetix.albumexpert.db.image;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database holding the single table image_private (the private album), written after
 * ImageRecycleDatabase_Impl: same columns, its own identity hash; it hands out one shared
 * ImagePrivateDao.
 */
@SuppressWarnings("unchecked")
public final class ImagePrivateDatabase_Impl extends ImagePrivateDatabase {
  /**
   * volatile so the double-checked lazy init in getPrivateDao publishes a fully built DAO to other
   * threads.
   */
  private volatile ImagePrivateDao _privateImageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This layout must match the column set checked in validateMigration(), or opening the database throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `image_private` (`uuid` TEXT NOT NULL, `old_file_name` TEXT, `new_file_name` TEXT, `old_path` TEXT, `new_path` TEXT, `file_size` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `tab_key` TEXT, `file_type` INTEGER, PRIMARY KEY(`uuid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here must equal the first hash passed after the delegate; Room compares
        // them when opening the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7d3f0c5a1e9b4c2d8a6e5f4b3c2d1e0f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only image_private; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `image_private`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the invalidation tracker and the callbacks run, so they
        // see the open handle.
        mDatabase = _db;
        ImagePrivateDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsImagePrivate = new HashMap<String, TableInfo.Column>(9);
        _columnsImagePrivate.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsImagePrivate.put("old_file_name", new TableInfo.Column("old_file_name", "TEXT", false, 0));
        _columnsImagePrivate.put("new_file_name", new TableInfo.Column("new_file_name", "TEXT", false, 0));
        _columnsImagePrivate.put("old_path", new TableInfo.Column("old_path", "TEXT", false, 0));
        _columnsImagePrivate.put("new_path", new TableInfo.Column("new_path", "TEXT", false, 0));
        _columnsImagePrivate.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0));
        _columnsImagePrivate.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsImagePrivate.put("tab_key", new TableInfo.Column("tab_key", "TEXT", false, 0));
        _columnsImagePrivate.put("file_type", new TableInfo.Column("file_type", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImagePrivate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImagePrivate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImagePrivate = new TableInfo("image_private", _columnsImagePrivate, _foreignKeysImagePrivate, _indicesImagePrivate);
        final TableInfo _existingImagePrivate = TableInfo.read(_db, "image_private");
        // A mismatch means a migration left a different layout; opening fails, and the message
        // shows both layouts.
        if (!_infoImagePrivate.equals(_existingImagePrivate)) {
          throw new IllegalStateException("Migration didn't properly handle image_private(com.pribetix.albumexpert.db.image.PrivateImage).\n"
                  + " Expected:\n" + _infoImagePrivate + "\n"
                  + " Found:\n" + _existingImagePrivate);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "7d3f0c5a1e9b4c2d8a6e5f4b3c2d1e0f", "7d3f0c5a1e9b4c2d8a6e5f4b3c2d1e0f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so only changes to image_private are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "image_private");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `image_private`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the checkpoint happens even if the DELETE failed. VACUUM is skipped
      // while an outer transaction is still open, because SQLite refuses VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ImagePrivateDao getPrivateDao() {
    // Fast path without the lock once the DAO exists; the second null check under the lock keeps
    // it to one instance.
    if (_privateImageDao != null) {
      return _privateImageDao;
    } else {
      synchronized(this) {
        if(_privateImageDao == null) {
          _privateImageDao = new ImagePrivateDaoImpl(this);
        }
        return _privateImageDao;
      }
    }
  }
}
