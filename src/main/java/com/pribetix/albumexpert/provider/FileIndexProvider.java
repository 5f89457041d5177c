package com.pribetix.albumexpert.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Process;

import clean.Logger;
import com.pribetix.albumexpert.db.image.IndexerDatabaseHelper;

public class FileIndexProvider extends ContentProvider {
    public static String getAuthority(Context context) {
        return context.getPackageName()+".FileIndexProvider";
    }

    private SQLiteOpenHelper dbHelper;
    private Context context;
    private int ownUid;
    private UriMatcher uriMatcher;
    private SQLiteDatabase database;

    public FileIndexProvider() {
        this.dbHelper = null;
        this.context = null;
        this.ownUid = -1;
        this.uriMatcher = null;
        this.database = null;
    }

    public static Uri buildUri(Context context, String x) {
        return Uri.parse( "content://" + getAuthority(context) + "/" + x);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if(Binder.getCallingUid() != this.ownUid) {

            return 0;
        }
        else {
            SQLiteDatabase db = this.getDatabase();
            if(db == null) {
                return 0;
            }
            else {
                String tableName="file_indexer";
                switch(this.uriMatcher.match(uri)) {
                    case 102: {
                        tableName = "dup_indexer";
                        break;
                    }
                    case 103: {
                        tableName = "root_indexer";
                        break;
                    }
                    case 104: {
                        tableName = "ScanStrategy";
                        break;
                    }
                }
                try{
                    return db.delete(tableName, selection, selectionArgs);
                }
                catch(Exception e) {
                    return 0;
                }
            }
        }
    }

    public Uri insert(Uri uri, ContentValues values) {
        if(Binder.getCallingUid() != this.ownUid) {

            return null;
        }
        else {
            SQLiteDatabase db = this.getDatabase();
            if(db == null) {
                return null;
            }
            else {
                switch(this.uriMatcher.match(uri)) {
                    case 103: {
                        long id = -1L;
                        try {
                            id = db.insertOrThrow("root_indexer", null, values);
                        }
                        catch(Exception e) {
                            Logger.error("FileIndexProvider", e.getMessage());
                        }
                        try {
                            Logger.debug("FileIndexProvider", "insert into roottable result = " + id);
                            // Row already present: look up the existing id by its root path
                            if(id <= 0L && values.containsKey("rd")) {
                                String rdpath = values.getAsString("rd");
                                Cursor cursor = db.query("root_indexer", new String[]{"_id"}, "rd=?", new String[]{rdpath}, (String)null, (String)null, (String)null);
                                if(cursor != null) {
                                    if(cursor.moveToFirst()) {
                                        id = cursor.getLong(0);
                                    }
                                    cursor.close();
                                }
                            }

                            if(id <= 0L) {
                                return null;
                            } else {
                                return Uri.withAppendedPath(uri, String.valueOf(id));
                            }
                        }
                        catch(Exception e) {
                            Logger.error("FileIndexProvider", e.getMessage());
                            return null;
                        }
                    }
                    case 104:
                        try {
                            long insertedId = db.insertOrThrow("ScanStrategy", null, values);
                            return Uri.withAppendedPath(uri,String.valueOf(insertedId));
                        } catch (Exception e) {
                            Logger.error("FileIndexProvider", e.getMessage() + "");
                            return null;
                        }
                    default:
                        return null;
                }
            }
        }
    }

    public boolean onCreate() {
        this.context = this.getContext();
        this.ownUid = Process.myUid();
        String authority = getAuthority(this.getContext());
        this.uriMatcher = new UriMatcher(-1);
        this.uriMatcher.addURI(authority, "file_indexer", 101);
        this.uriMatcher.addURI(authority, "dup_indexer", 102);
        this.uriMatcher.addURI(authority, "root_indexer", 103);
        this.uriMatcher.addURI(authority, "ScanStrategy", 104);
        return true;
    }

    private synchronized SQLiteDatabase getDatabase() {
        try {
            if(this.database == null) {
                this.dbHelper = new IndexerDatabaseHelper(this.getContext());
                this.database = this.dbHelper.getWritableDatabase();
            }
        }
        catch(Exception e) {
            ;
        }

        return this.database;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String tableName="file_indexer left join root_indexer on file_indexer.rd=root_indexer._id";
        switch(this.uriMatcher.match(uri)) {
            case 102: {
                tableName = "dup_indexer";
                break;
            }
            case 103: {
                tableName = "root_indexer";
                break;
            }
            case 104:{
                tableName="ScanStrategy";
            }
        }

        try {
            SQLiteDatabase db = this.getDatabase();
            Cursor c = db.query(tableName, projection, selection, selectionArgs, (String) null, (String) null, sortOrder);
            return c;
        }
        catch(Exception e) {
            Logger.error("FileIndexProvider", "query: " + e.getMessage());
            return null;
        }
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if(Binder.getCallingUid() != this.ownUid) {
            return 0;
        }
        else {
            String tableName="file_indexer";
            switch(this.uriMatcher.match(uri)) {
                case 102: {
                    tableName = "dup_indexer";
                    break;
                }
                case 103: {
                    tableName = "root_indexer";
                    break;
                }
                case 104:{
                    tableName="ScanStrategy";
                }
            }

            try {
                SQLiteDatabase db = this.getDatabase();
                return db.update(tableName, values, selection, selectionArgs);
            }
            catch(Exception e) {
                return 0;
            }
        }
    }

    public int bulkInsert(Uri uri, ContentValues[] values) {
        if(Binder.getCallingUid() != this.ownUid) {
            return -1;
        } else {
            if(values != null && values.length != 0) {
                String tableName="file_indexer";
                switch(this.uriMatcher.match(uri)) {
                    case 102: {
                        tableName = "dup_indexer";
                        break;
                    }
                }
                SQLiteDatabase db = this.getDatabase();
                if(db == null) {
                    return -1;
                }
                db.beginTransaction();

                try {
                    for(int i = 0; i < values.length; ++i) {
                        long start = db.insertOrThrow(tableName, (String)null, values[i]);
                        if(start <= 0L) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    db.setTransactionSuccessful();
                    return values.length;
                } catch (Exception e) {
                    Logger.error("FileIndexProvider",e.getMessage());
                    return -1;
                } finally {
                    db.endTransaction();
                }
            } else {
                return 0;
            }
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if(Binder.getCallingUid() != this.ownUid) {
            return null;
        }
        SQLiteDatabase db = this.getDatabase();
        if(db == null) {
            return null;
        }
        String tableA = "file_indexer";
        String tableB = "dup_indexer";
        String joinOfInsert =     tableB + " left join " + tableA+" on "+tableB+".path="+tableA+".path and "+tableB+".rd="+tableA+".rd";
        String joinOfDelete = tableA + " left join " + tableB+" on "+tableB+".path="+tableA+".path and "+tableB+".rd="+tableA+".rd";
        String select = "select "+tableB+".path,"+tableB+".rd,"+tableB+".is_file,"+tableB+".type,"+
                tableB+".st,"+tableB+".ut,"+tableB+".ct,"+tableB+".level,"+tableB+".size";
        String selectFrom = select+" from "+joinOfInsert+ " where "+tableA+".path IS NULL";


        // Merges dup_indexer into file_indexer, then clears dup_indexer
        if("merge".equals(method)) {
            long time = Long.parseLong(arg);
            String sql_insert = "insert into " + " " + tableA +"(path,rd,is_file,type,st,ut,ct,level,size)"
                    + " "
                    + selectFrom;
            Logger.debug("FileIndexProvider", "[sql_insert]="+sql_insert);

            db.execSQL(sql_insert);
            String sql_update = "update "+tableA+" set ct="+time
                    +" where "+ tableA+"._id in (select "+tableA+"._id from "+joinOfInsert+" where "+tableA+".path IS NOT NULL)";
            db.execSQL(sql_update);
            String sql_delete = "delete from "+tableA+
                    " where "+tableA+"._id in (select "+tableA+"._id"+
                    " from "+ joinOfDelete +" where "+tableB+".path IS "+" NULL)";
            Logger.debug("FileIndexProvider", "[sql_update]"+sql_update);
            Logger.debug("FileIndexProvider", "[sql_delete]"+sql_delete);
            db.execSQL(sql_delete);
            Logger.debug("FileIndexProvider", "[delete old data ]"+"+findish");
            String s = "delete from " + tableB;
            db.execSQL(s);
        }
        return null;
    }
}
