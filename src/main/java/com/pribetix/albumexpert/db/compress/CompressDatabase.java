package com.pribetix.albumexpert.db.compress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pribetix.albumexpert.App;

/**
 * The compress record table: one row per file that was compressed or produced by a compression.
 */
public class CompressDatabase extends SQLiteOpenHelper {
    static final String TABLE = "compress_record";
    static final String COLUMN_TIME = "time";
    static final String COLUMN_PATH = "path";
    static final String COLUMN_KEY = "key";
    static final String COLUMN_COMPRESSED_PATH = "compressed_path";

    private static final int DB_VERSION = 1;

    private static CompressDatabase instance;

    public static synchronized CompressDatabase getInstance() {
        if (instance == null) {
            instance = new CompressDatabase(App.app);
        }
        return instance;
    }

    private CompressDatabase(Context context) {
        super(context, "compress_record.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + COLUMN_TIME + " INTEGER PRIMARY KEY, "
                + COLUMN_PATH + " TEXT, "
                + COLUMN_KEY + " TEXT, "
                + COLUMN_COMPRESSED_PATH + " TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE + "_" + COLUMN_KEY + " ON " + TABLE + "(" + COLUMN_KEY + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
