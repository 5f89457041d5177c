/*
 * Room database implementation that opens a SQLite file holding the single wallpaper_info table at
 * schema version 1. createOpenHelper plugs a RoomOpenHelper delegate into the configured
 * open-helper factory. On first creation the delegate builds the tables and records the schema
 * identity hash. After migrations it checks the table's shape, and on open it keeps the connection
 * and starts invalidation tracking before passing the event on to registered callbacks.
 * clearAllTables empties wallpaper_info and then compacts the file.
 */
package com.pribetix.albumexpert.db.wallpaper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class WallpaperDatabase_Impl extends WallpaperDatabase {

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The two strings passed after the delegate are the identity and legacy
    // hashes that RoomOpenHelper compares with room_master_table when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wallpaper_info` (`dbId` INTEGER NOT NULL, `id` INTEGER NOT NULL, `url` TEXT, PRIMARY KEY(`dbId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 of room_master_table keeps the schema hash, so a later open can tell whether the
        // file's schema matches this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f3488f05946cc5b0994c206eb9575c7f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `wallpaper_info`");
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
        // The connection must be stored before the invalidation tracker starts, because the
        // tracker and later queries work through it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Full-text sync triggers are removed before any migration runs, so they cannot fire
        // against tables that are being rebuilt.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsWallpaperInfo = new HashMap<String, TableInfo.Column>(3);
        // The last argument is the primary-key position: dbId is key column 1, and 0 marks a
        // column outside the key.
        _columnsWallpaperInfo.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
        _columnsWallpaperInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsWallpaperInfo.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWallpaperInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWallpaperInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWallpaperInfo = new TableInfo("wallpaper_info", _columnsWallpaperInfo, _foreignKeysWallpaperInfo, _indicesWallpaperInfo);
        final TableInfo _existingWallpaperInfo = TableInfo.read(_db, "wallpaper_info");
        // A migration that leaves columns, types, nullability or key order different from the
        // expected table aborts the open with both descriptions in the message.
        if (! _infoWallpaperInfo.equals(_existingWallpaperInfo)) {
          throw new IllegalStateException("Migration didn't properly handle wallpaper_info(com.pribetix.albumexpert.db.wallpaper.WallpaperInfo).\n"
                  + " Expected:\n" + _infoWallpaperInfo + "\n"
                  + " Found:\n" + _existingWallpaperInfo);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "f3488f05946cc5b0994c206eb9575c7f", "71593ac883079f9083f28c380af49729");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so the tracker observes only wallpaper_info.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "wallpaper_info");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete, checkpoint and VACUUM below block
    // on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `wallpaper_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, so the deleted pages are written back from
      // the WAL before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call is nested in a
      // caller's open transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
