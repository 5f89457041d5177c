/*
 * Opens the recycle-bin SQLite database at schema version 2 with the single table image_recycle,
 * and checks after any migration that the table still has the expected layout. createOpenHelper
 * connects table creation, opening, migration checks and registered callbacks to Room's open
 * helper. createInvalidationTracker tells Room which table to watch, and getRecycleDao hands out
 * one DAO per database object. clearAllTables empties the table off the main thread and then
 * compacts the file.
 */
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

@SuppressWarnings("unchecked")
public final class ImageRecycleDatabase_Impl extends ImageRecycleDatabase {
  /**
   * volatile, so a DAO published by one thread under the lock is seen fully built by threads that
   * read it without the lock.
   */
  private volatile RecycleImageDao _recycleImageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version. When the file on disk holds a different version, the configured
    // migrations run and validateMigration checks the result.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This layout must match the column set checked in validateMigration(), or opening the database throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `image_recycle` (`uuid` TEXT NOT NULL, `old_file_name` TEXT, `new_file_name` TEXT, `old_path` TEXT, `new_path` TEXT, `file_size` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `tab_key` TEXT, `file_type` INTEGER, PRIMARY KEY(`uuid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash written here must equal the first hash passed after this delegate,
        // because the stored and expected values are compared when the database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4ac428a294459289abdd74376ea91ec2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only image_recycle is dropped.
        _db.execSQL("DROP TABLE IF EXISTS `image_recycle`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts and before the callbacks run, so
        // both see an open database.
        mDatabase = _db;
        ImageRecycleDatabase_Impl.this.internalInitInvalidationTracker(_db);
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
        final HashMap<String, TableInfo.Column> _columnsImageRecycle = new HashMap<String, TableInfo.Column>(9);
        // The Column arguments are name, type, not-null flag and primary-key position; uuid is the
        // only key column, at position 1.
        _columnsImageRecycle.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsImageRecycle.put("old_file_name", new TableInfo.Column("old_file_name", "TEXT", false, 0));
        _columnsImageRecycle.put("new_file_name", new TableInfo.Column("new_file_name", "TEXT", false, 0));
        _columnsImageRecycle.put("old_path", new TableInfo.Column("old_path", "TEXT", false, 0));
        _columnsImageRecycle.put("new_path", new TableInfo.Column("new_path", "TEXT", false, 0));
        _columnsImageRecycle.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0));
        _columnsImageRecycle.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsImageRecycle.put("tab_key", new TableInfo.Column("tab_key", "TEXT", false, 0));
        _columnsImageRecycle.put("file_type", new TableInfo.Column("file_type", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageRecycle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageRecycle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageRecycle = new TableInfo("image_recycle", _columnsImageRecycle, _foreignKeysImageRecycle, _indicesImageRecycle);
        final TableInfo _existingImageRecycle = TableInfo.read(_db, "image_recycle");
        // Any difference in columns, foreign keys or indices between the expected and found
        // layouts throws, and the message prints both.
        if (!_infoImageRecycle.equals(_existingImageRecycle)) {
          throw new IllegalStateException("Migration didn't properly handle image_recycle(com.pribetix.albumexpert.db.image.ImageRecycle).\n"
                  + " Expected:\n" + _infoImageRecycle + "\n"
                  + " Found:\n" + _existingImageRecycle);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "4ac428a294459289abdd74376ea91ec2", "94a85f3be2ae005ab87bea4629421ef0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The helper comes from the factory in the configuration, and the factory drives the open
    // callback built above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only image_recycle is tracked; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "image_recycle");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `image_recycle`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs first so the deletions are written to the main file before VACUUM
      // shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecycleImageDao getRecycleDao() {
    // The fast path skips the lock once the DAO exists. The second null test inside the lock stops
    // two threads from each creating a DAO.
    if (_recycleImageDao != null) {
      return _recycleImageDao;
    } else {
      synchronized(this) {
        if(_recycleImageDao == null) {
          _recycleImageDao = new ImageRecycleDaoImpl(this);
        }
        return _recycleImageDao;
      }
    }
  }
}
