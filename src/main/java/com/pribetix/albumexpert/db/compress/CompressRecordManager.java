package com.pribetix.albumexpert.db.compress;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import clean.Logger;

/**
 * Reads and writes compress records; called from background threads.
 */
public class CompressRecordManager {
    private static final String TAG = "CompressRecordManager";

    private static CompressRecordManager instance;

    public static synchronized CompressRecordManager getInstance() {
        if (instance == null) {
            instance = new CompressRecordManager();
        }
        return instance;
    }

    private CompressRecordManager() {
    }

    /**
     * The newest record with this key, or null when there is none.
     */
    public CompressRecord queryByKey(String key) {
        if (key == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = CompressDatabase.getInstance().getReadableDatabase();
            cursor = db.query(CompressDatabase.TABLE,
                    new String[]{CompressDatabase.COLUMN_TIME, CompressDatabase.COLUMN_PATH,
                            CompressDatabase.COLUMN_KEY, CompressDatabase.COLUMN_COMPRESSED_PATH},
                    CompressDatabase.COLUMN_KEY + " = ?", new String[]{key},
                    null, null, CompressDatabase.COLUMN_TIME + " DESC", "1");
            if (cursor.moveToFirst()) {
                return new CompressRecord(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3));
            }
        } catch (Exception e) {
            Logger.error(TAG, "query failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public void insert(CompressRecord record) {
        try {
            write(CompressDatabase.getInstance().getWritableDatabase(), record);
        } catch (Exception e) {
            Logger.error(TAG, "insert failed: " + e.getMessage());
        }
    }

    /**
     * Writes both records in one transaction.
     */
    public void insertPair(CompressRecord first, CompressRecord second) {
        SQLiteDatabase db = null;
        try {
            db = CompressDatabase.getInstance().getWritableDatabase();
            db.beginTransaction();
            write(db, first);
            write(db, second);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "insert failed: " + e.getMessage());
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    private static void write(SQLiteDatabase db, CompressRecord record) {
        ContentValues values = new ContentValues();
        values.put(CompressDatabase.COLUMN_TIME, record.getTime());
        values.put(CompressDatabase.COLUMN_PATH, record.getPath());
        values.put(CompressDatabase.COLUMN_KEY, record.getKey());
        values.put(CompressDatabase.COLUMN_COMPRESSED_PATH, record.getCompressedPath());
        db.insertWithOnConflict(CompressDatabase.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
