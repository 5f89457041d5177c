package com.pribetix.albumexpert.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import clean.ResidualDatabaseHelper;

public class ResidualProvider extends ContentProvider {

    private static boolean initialized;

    public static final int URI_PATH_QUERY = 200;
    public static final int URI_REGEX_PATH_QUERY = 201;
    public static final int URI_SUFFIX_QUERY = 202;
    public static final int URI_LANG_NAME = 203;
    public static final int URI_LANG_ALERT = 204;
    public static final int URI_PATH_QUERY_TMP = 205;

    private ResidualDatabaseHelper dbHelper = null;

    private UriMatcher uriMatcher = null;
    private SQLiteDatabase database = null;

    public static String getAuthority(Context context) {
        String authority =  context.getPackageName() + ".ResidualProvider";
        return authority;
    }

    public static Uri getBaseUri(Context context) {
        String authority = getAuthority(context);
        if(!initialized && ProviderInjector.injectionEnabled) {
            ProviderInjector.inject(context.getApplicationContext(),authority, ResidualProvider.class);
            initialized = true;
        }
        return Uri.parse("content://" + authority);
    }

    public static Uri getUriForCode(Context context, int uriCode) {
        Uri baseUri = getBaseUri(context);
        Uri turi = null;
        switch(uriCode) {
            case URI_PATH_QUERY:
                turi = Uri.withAppendedPath(baseUri, "pathquery");
                break;
            case URI_REGEX_PATH_QUERY:
                turi = Uri.withAppendedPath(baseUri, "regpathquery");
                break;
            case URI_SUFFIX_QUERY:
                turi = Uri.withAppendedPath(baseUri, "suffixquery");
                break;
            case URI_LANG_NAME:
                turi = Uri.withAppendedPath(baseUri, "langname");
                break;
            case URI_LANG_ALERT:
                turi = Uri.withAppendedPath(baseUri, "langalert");
                break;
            case URI_PATH_QUERY_TMP:
                turi = Uri.withAppendedPath(baseUri, "path_query_tmp");
                break;
            default:
                turi = null;
        }
        return turi;
    }

    private String getTableName(Uri uri) {
        String tableName = null;
        switch(this.uriMatcher.match(uri)) {
            case URI_PATH_QUERY:
                tableName = "pathquery";
                break;
            case URI_REGEX_PATH_QUERY:
                tableName = "regpathquery";
                break;
            case URI_SUFFIX_QUERY:
                tableName = "suffixquery";
                break;
            case URI_LANG_NAME:
                tableName = "langname";
                break;
            case URI_LANG_ALERT:
                tableName = "langalert";
                break;
            case URI_PATH_QUERY_TMP:
                tableName = "path_query_tmp";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return tableName;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        String authority = getAuthority(this.getContext());
        this.uriMatcher = new UriMatcher(-1);
        this.uriMatcher.addURI(authority, "pathquery", URI_PATH_QUERY);
        this.uriMatcher.addURI(authority, "regpathquery", URI_REGEX_PATH_QUERY);
        this.uriMatcher.addURI(authority, "suffixquery", URI_SUFFIX_QUERY);
        this.uriMatcher.addURI(authority, "langname", URI_LANG_NAME);
        this.uriMatcher.addURI(authority, "langalert", URI_LANG_ALERT);
        this.uriMatcher.addURI(authority, "path_query_tmp", URI_PATH_QUERY_TMP);
        return true;
    }

    private synchronized SQLiteDatabase getDatabase() {
        try {
            if (database == null) {
                dbHelper = new ResidualDatabaseHelper(this.getContext());
                database = dbHelper.getWritableDatabase();
            }
        }
        catch(Exception e) {
            ;
        }

        return this.database;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = this.getDatabase();
        try {
            String tableName = getTableName(uri);
            Cursor cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            return cursor;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        String tableName = getTableName(uri);
        long id = 0;
        db.beginTransaction();
        try {
            id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        return ContentUris.withAppendedId(uri,id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return 0;
        }
        int uriCode = uriMatcher.match(uri);
        String tableName = getTableName(uri);
        if(TextUtils.isEmpty(tableName)) {
            return -1;
        }
        if(values == null || values.length == 0) {
            return 0;
        }
        if(uriCode != URI_PATH_QUERY && uriCode != URI_LANG_NAME && uriCode != URI_PATH_QUERY_TMP) {
            return -1;
        }
        db.beginTransaction();
        try {
            for(ContentValues value : values) {
                long start = db.insertWithOnConflict(tableName, null, value, SQLiteDatabase.CONFLICT_REPLACE);
                if(start <= 0L) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            return values.length;
        }
        catch(Exception e) {
            return -1;
        }
        finally {
            db.endTransaction();
        }
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.getDatabase();
        if(db == null) {
            return 0;
        }
        String tableName = getTableName(uri);
        db.beginTransaction();
        try {
            int result = db.delete(tableName, selection, selectionArgs);
            db.setTransactionSuccessful();
            return result;
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.getDatabase();
        if(db == null) {
            return 0;
        }
        String tableName = getTableName(uri);
        db.beginTransaction();
        int result;
        try {
            result = db.update(tableName, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

}
