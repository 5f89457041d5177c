/*
 * Creates the SQLite database mf_indexer at version 1 with the tables file_indexer, dup_indexer,
 * root_indexer and ScanStrategy, plus an index on file_indexer.type. All of this runs once, in
 * onCreate, inside one transaction. onUpgrade does nothing, so raising the version leaves existing
 * tables as they are.
 */
package com.pribetix.albumexpert.db.image;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 建立数据库和相关表的助手类
public class IndexerDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes the platform call onUpgrade on existing installs, and since
     * onUpgrade is empty, no schema change would be applied.
     */
    private static final int DB_VERSION = 1;

    public IndexerDatabaseHelper(Context context) {
        super(context, "mf_indexer", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables are created inside one transaction, which the setTransactionSuccessful and
        // endTransaction pair at the end commits.
        db.beginTransaction();
        StringBuilder indexerSQL = new StringBuilder();
        indexerSQL.append("CREATE TABLE IF NOT EXISTS " + "file_indexer").append("(").append("\n");
        indexerSQL.append("\t").append("_id").append(" integer primary key autoincrement,").append("\n");

        // SQLite ignores the whitespace before path, so the column is named path.
        indexerSQL.append("\t").append(" path").append(" text not null,").append("\n");
        indexerSQL.append("\t").append("rd").append(" integer not null,").append("\n");
        indexerSQL.append("\t").append("is_file").append(" integer,").append("\n");
        indexerSQL.append("\t").append("type").append(" integer,").append("\n");
        // Rows inserted without st, ut or ct get -1; rows inserted without level or size get 0.
        indexerSQL.append("\t").append("st").append(" integer default -1,").append("\n");
        indexerSQL.append("\t").append("ut").append(" integer default -1,").append("\n");
        indexerSQL.append("\t").append("level").append(" integer default 0,").append("\n");
        indexerSQL.append("\t").append("ct").append(" integer default -1,").append("\n");
        indexerSQL.append("\t").append("size").append(" integer default 0").append("\n").append("\t").append(")");
        db.execSQL(indexerSQL.toString());

        // dup_indexer repeats the column set of file_indexer exactly, so a column change made to
        // one table is not applied to the other.
        StringBuilder dupIndexerSQL = new StringBuilder();
        dupIndexerSQL.append("CREATE TABLE IF NOT EXISTS " + "dup_indexer").append("(").append("\n");
        dupIndexerSQL.append("\t").append("_id").append(" integer primary key autoincrement,").append("\n");

        dupIndexerSQL.append("\t").append(" path").append(" text not null,").append("\n");
        dupIndexerSQL.append("\t").append("rd").append(" integer not null,").append("\n");
        dupIndexerSQL.append("\t").append("is_file").append(" integer,").append("\n");
        dupIndexerSQL.append("\t").append("type").append(" integer,").append("\n");
        dupIndexerSQL.append("\t").append("st").append(" integer default -1,").append("\n");
        dupIndexerSQL.append("\t").append("ut").append(" integer default -1,").append("\n");
        dupIndexerSQL.append("\t").append("level").append(" integer default 0,").append("\n");
        dupIndexerSQL.append("\t").append("ct").append(" integer default -1,").append("\n");
        dupIndexerSQL.append("\t").append("size").append(" integer default 0").append("\n").append("\t").append(")");
        db.execSQL(dupIndexerSQL.toString());

        StringBuilder rootIndexerSQL = new StringBuilder();
        rootIndexerSQL.append("CREATE TABLE IF NOT EXISTS " + "root_indexer").append("(").append("\n");
        rootIndexerSQL.append("\t").append("_id").append(" integer primary key autoincrement,").append("\n");
        // Here rd is text rather than the integer it is in the other tables, and the uniroot
        // constraint rejects a second row with the same rd.
        rootIndexerSQL.append("\t").append("rd").append(" text not null,").append("\n");
        rootIndexerSQL.append("\t").append("CONSTRAINT uniroot UNIQUE(rd)").append("\n").append("\t").append(")");
        db.execSQL(rootIndexerSQL.toString());

        // The type index covers file_indexer only; dup_indexer has none.
        String searchIndex = "CREATE INDEX IF NOT EXISTS typeindex ON file_indexer(type)";
        db.execSQL(searchIndex);

        //策略扫描
        StringBuilder scanStrategy = new StringBuilder();
        scanStrategy.append("CREATE TABLE IF NOT EXISTS ").append("ScanStrategy").append("(").append("\n");
        scanStrategy.append("\t").append("_id").append(" integer primary key autoincrement,").append("\n");
        scanStrategy.append("\t").append("_rule").append(" text not null,").append("\n");
        scanStrategy.append("\t").append("_ruletype").append(" integer,").append("\n");
        scanStrategy.append("\t").append("_scantype").append(" integer,").append("\n");
        scanStrategy.append("\t").append("_timestamp").append(" integer default -1,").append("\n");
        // The unique pair allows the same rule text under different rule types but rejects a row
        // that repeats both.
        scanStrategy.append("\t").append("CONSTRAINT unirule UNIQUE(_ruletype,_rule)").append("\n").append("\t").append(")");
        db.execSQL(scanStrategy.toString());

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Empty, so version changes neither alter nor drop existing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
