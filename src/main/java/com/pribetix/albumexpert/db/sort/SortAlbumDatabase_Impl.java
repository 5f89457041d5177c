/*
 * Implements SortAlbumDatabase with Room and two tables, sort_album and sort_album_child, each
 * keyed by a text uuid. Children refer to an album only through the album_uuid text column; there
 * is no foreign key. createOpenHelper installs a version 1 delegate that creates, drops, validates
 * and opens the schema, then passes it to the configured SQLite helper factory.
 * createInvalidationTracker watches both tables, and clearAllTables empties them in one
 * transaction and then compacts the file. sortAlbumDao creates one DAO bound to this database the
 * first time it is asked for, and shares it across threads through the volatile daoInstance field.
 */
package com.pribetix.albumexpert.db.sort;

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

public final class SortAlbumDatabase_Impl extends SortAlbumDatabase {
    /**
     * volatile, so a thread that skips the lock in sortAlbumDao sees a fully set reference.
     */
    private volatile SortAlbumDao daoInstance;

    public SortAlbumDatabase_Impl() {
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1. The trailing hash strings let RoomOpenHelper detect when the schema
        // identity stored in the file differs from the one this code expects.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Album row: uuid is the primary key. name, count and type may be null, while
                // create_time and update_time are NOT NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `sort_album` (`uuid` TEXT NOT NULL, `name` TEXT, `count` INTEGER, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `type` INTEGER, PRIMARY KEY(`uuid`))");
                // Child row: uuid is its own primary key, and album_uuid is a plain nullable
                // column. Because there is no foreign key, deleting an album does not remove its
                // children.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `sort_album_child` (`uuid` TEXT NOT NULL, `album_uuid` TEXT, `file_path` TEXT, `file_name` TEXT, `create_time` INTEGER NOT NULL, `file_size` INTEGER NOT NULL, `file_type` INTEGER, PRIMARY KEY(`uuid`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash that RoomOpenHelper checks on later opens.
                // INSERT OR REPLACE keeps a single row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2b5b5e5cd6227371af897e36a413d80c\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops both entity tables. The order does not matter, because no foreign key
                // links them.
                _db.execSQL("DROP TABLE IF EXISTS `sort_album`");
                _db.execSQL("DROP TABLE IF EXISTS `sort_album_child`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when none were registered. The size is read once, so a
                // callback added during the loop is not called.
                if(SortAlbumDatabase_Impl.this.mCallbacks != null) {
                    int _size = SortAlbumDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        (SortAlbumDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before the invalidation tracker is initialised and before
                // the callbacks run, because both work on this open database.
                SortAlbumDatabase_Impl.this.mDatabase = _db;
                SortAlbumDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if(SortAlbumDatabase_Impl.this.mCallbacks != null) {
                    int _size = SortAlbumDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        (SortAlbumDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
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
                // Expected shape of sort_album, matching createAllTables: six columns, with uuid
                // at primary key position 1 and the others at 0. There are no foreign keys or
                // indices.
                HashMap<String, TableInfo.Column> _columnsSortAlbum = new HashMap<>(6);
                _columnsSortAlbum.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
                _columnsSortAlbum.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsSortAlbum.put("count", new TableInfo.Column("count", "INTEGER", false, 0));
                _columnsSortAlbum.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
                _columnsSortAlbum.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
                _columnsSortAlbum.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysSortAlbum = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSortAlbum = new HashSet<>(0);
                TableInfo _infoSortAlbum = new TableInfo("sort_album", _columnsSortAlbum, _foreignKeysSortAlbum, _indicesSortAlbum);
                TableInfo _existingSortAlbum = TableInfo.read(_db, "sort_album");
                // sort_album is checked first. A mismatch throws before sort_album_child is read,
                // so only the first table with a wrong shape is reported.
                if(!_infoSortAlbum.equals(_existingSortAlbum)) {
                    throw new IllegalStateException("Migration didn\'t properly handle sort_album(com.pribetix.albumexpert.db.sort.SortAlbum).\n Expected:\n" + _infoSortAlbum + "\n Found:\n" + _existingSortAlbum);
                } else {
                    // Expected shape of sort_album_child: seven columns with uuid as the only key.
                    // create_time and file_size are non-null, and the rest may be null.
                    HashMap<String, TableInfo.Column> _columnsSortAlbumChild = new HashMap<>(7);
                    _columnsSortAlbumChild.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
                    _columnsSortAlbumChild.put("album_uuid", new TableInfo.Column("album_uuid", "TEXT", false, 0));
                    _columnsSortAlbumChild.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0));
                    _columnsSortAlbumChild.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0));
                    _columnsSortAlbumChild.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
                    _columnsSortAlbumChild.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0));
                    _columnsSortAlbumChild.put("file_type", new TableInfo.Column("file_type", "INTEGER", false, 0));
                    HashSet<TableInfo.ForeignKey> _foreignKeysSortAlbumChild = new HashSet<>(0);
                    HashSet<TableInfo.Index> _indicesSortAlbumChild = new HashSet<>(0);
                    TableInfo _infoSortAlbumChild = new TableInfo("sort_album_child", _columnsSortAlbumChild, _foreignKeysSortAlbumChild, _indicesSortAlbumChild);
                    TableInfo _existingSortAlbumChild = TableInfo.read(_db, "sort_album_child");
                    // Any difference in columns, nullability or key positions from the table on
                    // disk stops the open. The exception message shows both shapes.
                    if(!_infoSortAlbumChild.equals(_existingSortAlbumChild)) {
                        throw new IllegalStateException("Migration didn\'t properly handle sort_album_child(com.pribetix.albumexpert.db.sort.SortAlbumChild).\n Expected:\n" + _infoSortAlbumChild + "\n Found:\n" + _existingSortAlbumChild);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {

            }
        }, "2b5b5e5cd6227371af897e36a413d80c", "9037ad987589adf4434aff8e2c0fac6e");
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
        // Both tables are registered, so a write to either one notifies observers of queries on
        // that table.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"sort_album", "sort_album_child"});
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because deleting and vacuuming do disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

        try {
            // Both deletes run in one transaction. If the second delete fails, the transaction is
            // not marked successful, so endTransaction rolls it back and sort_album keeps its rows
            // too.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `sort_album`");
            _db.execSQL("DELETE FROM `sort_album_child`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even after a failure. The checkpoint copies the write-ahead log into the main
            // file, and VACUUM then shrinks the file. VACUUM is skipped while an outer transaction
            // is still open, because SQLite does not allow VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if(!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    @Override
    public SortAlbumDao sortAlbumDao() {
        // Once the DAO exists, it is returned without locking. Otherwise the check is repeated
        // inside the lock, so two threads cannot each create their own SortDaoImpl.
        if(this.daoInstance != null) {
            return this.daoInstance;
        } else {
            synchronized(this) {
                if(this.daoInstance == null) {
                    this.daoInstance = new SortDaoImpl(this);
                }
                return this.daoInstance;
            }
        }
    }
}
