/*
 * Opens or creates the mf_cache.db SQLite file at version 1. When the file is first created, it
 * builds the whole schema in one transaction: path records linked to a package id, tables of
 * unique abbrev and desc text, a package table, deep_cache rules and their paths. onUpgrade has an
 * empty body, so raising the version leaves the existing tables as they are.
 */
package com.pribetix.albumexpert.db.rubbish;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {
	
	public CacheDbHelper(Context context) {
		super(context, "mf_cache.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the file has no schema yet. Because every
		// statement uses IF NOT EXISTS, running it again does no harm.
		createTables(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	private void createTables(SQLiteDatabase db) {
		db.beginTransaction();
		// Each numeric flag in pathinfo defaults to 0 when an insert leaves it out. pkgid ties a
		// row to a package and is indexed below.
		db.execSQL("CREATE TABLE IF NOT EXISTS pathinfo(\n" +
				"\t_id     integer primary key autoincrement,\n" +
				"\tpathtype\tinteger\tdefault(0),\n" +
				"\tpathid\tinteger default(0),\n" +
				"\tpath\ttext,\n" +
				"\tcleantype\tinteger default(0),\n" +
				"\tcleanlevel\tinteger default (0),\n" +
				"\tpkgid\tinteger,\n" +
				"\tcleanadv\tinteger default (0),\n" +
				"\tcleanpro\tinteger default (0),\n" +
				"\tlangdesc\ttext\n" +
				"\t)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS query_abbrev(\n" +
				"\t_id\tinteger primary key autoincrement,\n" +
				"\tabbrev\ttext,\n" +
				"\tCONSTRAINT uniabbrev UNIQUE(abbrev)\n" +
				"\t)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS abbrev_temp(\n" +
				"\t_abbrev\ttext,\n" +
				"\tCONSTRAINT uniabbrev UNIQUE(_abbrev)\n" +
				"\t)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS query_desc(\n" +
				"\t_id\tinteger primary key autoincrement,\n" +
				"\t `desc`\ttext,\n" +
				"\tCONSTRAINT unidesc UNIQUE(`desc`)\n" +
				"\t)");
		
		// pkg_id is unique, so inserting a second row with the same id breaks the constraint
		// instead of adding a duplicate.
		db.execSQL("CREATE TABLE IF NOT EXISTS pkg(\n" +
				"\t_id\tinteger primary key autoincrement,\n" +
				"\tpkg_id\tinteger,\n" +
				"\tut\tinteger,\n" +
				"\tstat integer,\n" +
				"\tCONSTRAINT unipkgid UNIQUE(pkg_id)\n" +
				"\t)");
		
		// Each combination of rule, rt and pt may appear only once. rule and rt must be non-null.
		db.execSQL("CREATE TABLE IF NOT EXISTS deep_cache(\n" +
				"\trule text not null,\n" +
				"\t_id\tinteger primary key autoincrement,\n" +
				"\trt text not null,\n" +
				"\tpt integer,\n" +
				"\tct integer,size integer,CONSTRAINT unirule UNIQUE(rule,rt,pt)\n" +
				"\t)");
		
		// deep_cache_paths has no key and no constraint, so the same tid and path pair can be
		// stored more than once.
		db.execSQL("CREATE TABLE IF NOT EXISTS deep_cache_paths(\n" +
				"\ttid integer,\n" +
				"\tpath text\n" +
				"\t)");
		
		// This index on pathinfo.pkgid speeds up finding all path rows for one package.
		db.execSQL("CREATE INDEX IF NOT EXISTS pkgidindex ON pathinfo(pkgid)");
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
