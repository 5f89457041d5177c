/*
 * Backs AppCacheDB with Room and one table, app_cache, which has one row per package text and an
 * integer size. createOpenHelper builds a version 1 delegate that creates, drops, validates and
 * opens the schema, then passes it to the configured SQLite helper factory.
 * createInvalidationTracker registers app_cache so that observers are told about writes.
 * clearAllTables empties the table in a transaction and then compacts the file. The delegate's
 * onOpen stores the live database in the shared mDatabase field and starts invalidation tracking
 * before user callbacks run, so those callbacks get a database that is ready to use.
 */
package com.pribetix.albumexpert.db.rubbish;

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

public final class AppCacheDB_Impl extends AppCacheDB {
    public AppCacheDB_Impl() {
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1. The two hash strings passed at the end let RoomOpenHelper compare the
        // schema identity stored in the file with the one this code expects when the file is
        // opened.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // pkg is the primary key, so there is at most one row per package name. Both
                // columns are NOT NULL, which matches the shape checked in validateMigration.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app_cache` (`pkg` TEXT NOT NULL, `size` INTEGER NOT NULL, PRIMARY KEY(`pkg`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash that RoomOpenHelper reads back on later opens.
                // INSERT OR REPLACE keeps a single row even if createAllTables runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5826e3c6c3ca21888d8cc45d95529478\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only app_cache, the one entity table this database declares.
                _db.execSQL("DROP TABLE IF EXISTS `app_cache`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered. The size is read once
                // before the loop, so a callback added during the loop is not called.
                if(AppCacheDB_Impl.this.mCallbacks != null) {
                    int _size = AppCacheDB_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        (AppCacheDB_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before the invalidation tracker is initialised and before
                // the callbacks run, because both work on this open database.
                AppCacheDB_Impl.this.mDatabase = _db;
                AppCacheDB_Impl.this.internalInitInvalidationTracker(_db);
                if(AppCacheDB_Impl.this.mCallbacks != null) {
                    int _size = AppCacheDB_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        (AppCacheDB_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers before a migration changes the schema.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected shape of app_cache: pkg is TEXT NOT NULL at primary key position 1, and
                // size is INTEGER NOT NULL at position 0, meaning it is not part of the key. There
                // are no foreign keys or indices.
                HashMap<String, TableInfo.Column> _columnsCache = new HashMap<>(2);
                _columnsCache.put("pkg", new TableInfo.Column("pkg", "TEXT", true, 1));
                _columnsCache.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysCache = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesCache = new HashSet<>(0);
                TableInfo _infoCache = new TableInfo("app_cache", _columnsCache, _foreignKeysCache, _indicesCache);
                TableInfo _existingCache = TableInfo.read(_db, "app_cache");
                // Any difference from the table read from disk in columns, nullability, key
                // positions, foreign keys or indices stops the open. The exception message shows
                // both shapes.
                if(!_infoCache.equals(_existingCache)) {
                    throw new IllegalStateException("Migration didn't properly handle app_cache(com.pribetix.albumexpert.db.rubbish.AppCacheEntity).\n Expected:\n" + _infoCache + "\n Found:\n" + _existingCache);
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {

            }
        }, "5826e3c6c3ca21888d8cc45d95529478", "f76f0e68eb36e64aaab068537c7c458e");
        // The Room helper is set as the SQLite callback, so create, open and migrate events for
        // the configured file name reach the delegate above.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only app_cache is observed. The two empty maps mean there are no FTS shadow tables or
        // views to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"app_cache"});
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because deleting and vacuuming do disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `app_cache`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even when the delete failed. The checkpoint copies the write-ahead log into the
            // main file, and VACUUM then shrinks the file. VACUUM is skipped while an outer
            // transaction is still open, because SQLite does not allow VACUUM inside a
            // transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if(!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }
}
