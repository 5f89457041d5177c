/*
 * Wraps a SQLite file, opened from a given path, for raw queries. If opening throws, the error is
 * logged and database stays null. After that, query returns null and close does nothing.
 */
package com.pribetix.albumexpert.db.rubbish;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import clean.Logger;

public class ReadOnlyDatabase {
    Context context;
    SQLiteDatabase database;

    public ReadOnlyDatabase(Context context, String DbPath) {
        this.database=null;
        this.context=context;
        try {
            this.database=SQLiteDatabase.openDatabase(DbPath,null,268435473,null);
        } catch (Exception e) {
            Logger.logError("ReadOnlyDb",e.getMessage());
        }
    }

    /**
     * Returns null when the database never opened or when the query throws. Callers must check the
     * result before reading it and must close the returned cursor.
     */
    public Cursor query(String sql, String[] params) {
        Cursor cs=null;
        if (this.database==null) {
            return null;
        }
        try {
            cs=this.database.rawQuery(sql,params);
            return cs;
        } catch (Exception e) {
            Logger.logException("ReadOnlyDb","",e);
            return cs;
        }
    }

    public void close() {
        try {
            if (this.database!=null) {
                this.database.close();
            }
        } catch (Exception e) { }
    }
}
