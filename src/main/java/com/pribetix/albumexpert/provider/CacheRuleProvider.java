/*
 * Content provider that exposes the cache-rule SQLite tables through URI paths, each mapped to a
 * match code from 100 to 107. onCreate registers the paths with a UriMatcher and fills a
 * code-to-table map. Every operation resolves the URI to a code, looks up the table and runs
 * against a writable database that is opened lazily. Code 105 maps to a join expression. Code 106
 * is queried joined with deep_cache_paths and is deleted together with its orphaned path rows.
 * call() removes deep_cache rows by their ct time window.
 */
package com.pribetix.albumexpert.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import clean.Logger;

import com.pribetix.albumexpert.db.rubbish.CacheDbHelper;

import java.util.HashMap;

public class CacheRuleProvider extends ContentProvider {

	/**
	 * Created on the first getDatabase call and kept for the provider's lifetime.
	 */
	CacheDbHelper rubbishDatabase = null;
	/**
	 * Static, so once injection has been done, later URI lookups in the same process skip it.
	 */
	private static boolean initialized = false;

	/**
	 * Authority is the package name plus ".CacheRuleProvider", e.g. package "a.b" gives
	 * "a.b.CacheRuleProvider". It must equal the authority onCreate registers, or no URI will
	 * match.
	 */
	public static String getAuthority(Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append(context.getPackageName());
		builder.append(".CacheRuleProvider");
		return builder.toString();
	}

	public static Uri getContentUri(Context context) {
		String auth = getAuthority(context);
		// Injection happens only while ProviderInjector.injectionEnabled is set. When it is off,
		// initialized stays false and the check repeats on each call.
		if (!initialized && ProviderInjector.injectionEnabled) {
			ProviderInjector.inject(context.getApplicationContext(), auth,
					CacheRuleProvider.class);
			initialized = true;
		}
		return Uri.parse("content://" + auth);
	}

	// 按匹配码返回对应表的Uri
	public static Uri getTableUri(Context context, int code) {
		// Codes mirror the registrations in onCreate, e.g. 105 yields base/joinedabbrev. Any other
		// code returns null.
		Uri base = getContentUri(context);
		switch (code) {
			case 100:
				return Uri.withAppendedPath(base, "pathinfo");
			case 101:
				return Uri.withAppendedPath(base, "query_abbrev");
			case 102:
				return Uri.withAppendedPath(base, "pkg");
			case 103:
				return Uri.withAppendedPath(base, "query_desc");
			case 104:
				return Uri.withAppendedPath(base, "abbrev_temp");
			case 105:
				return Uri.withAppendedPath(base, "joinedabbrev");
			case 106:
				return Uri.withAppendedPath(base, "deep_cache");
			case 107:
				return Uri.withAppendedPath(base, "deep_cache_paths");
			default:
				return null;
		}
	}

	@Override
	public boolean onCreate() {
		String auth = getAuthority(getContext());
		// Each path's code is the key into tableNames below, so the two tables must be kept in
		// step.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(auth, "pathinfo", 100);
		uriMatcher.addURI(auth, "query_abbrev", 101);
		uriMatcher.addURI(auth, "pkg", 102);
		uriMatcher.addURI(auth, "query_desc", 103);
		uriMatcher.addURI(auth, "abbrev_temp", 104);
		uriMatcher.addURI(auth, "joinedabbrev", 105);
		uriMatcher.addURI(auth, "deep_cache", 106);
		uriMatcher.addURI(auth, "deep_cache_paths", 107);

		// Cleared first so a repeated onCreate rebuilds the map instead of leaving old entries
		// behind.
		tableNames.clear();
		tableNames.put(100, "pathinfo");
		tableNames.put(101, "query_abbrev");
		tableNames.put(102, "pkg");
		tableNames.put(103, "query_desc");
		tableNames.put(104, "abbrev_temp");
		tableNames.put(105, "abbrev_temp  left join query_abbrev on abbrev_temp._abbrev=query_abbrev.abbrev");// 联表查询支持
		tableNames.put(106, "deep_cache");
		tableNames.put(107, "deep_cache_paths");
		return true;
	}

	private SQLiteDatabase database = null;

	/**
	 * Synchronized so that concurrent callers share one connection. If opening fails, the
	 * exception is swallowed, null is returned and the next call tries again, so callers must
	 * check for null.
	 */
	private synchronized SQLiteDatabase getDatabase() {
		try {
			if (this.database == null) {
				rubbishDatabase = new CacheDbHelper(getContext());
				this.database = rubbishDatabase.getWritableDatabase();
			}
		} catch (Exception e) {
		}
		return this.database;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private UriMatcher uriMatcher = null;
	private HashMap<Integer, String> tableNames = new HashMap<Integer, String>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		try {
			SQLiteDatabase db = getDatabase();
			int code = uriMatcher.match(uri);
			String tableName = tableNames.get(code);
			// An unregistered URI matches as NO_MATCH, which has no table name, so the query
			// returns null.
			if (TextUtils.isEmpty(tableName) || db == null) {
				return null;
			}
			// The projection and sort order from the caller are ignored here, and all columns of
			// both joined tables are returned.
			if (code == 106) {//联表查询
				return db.query("deep_cache left join deep_cache_paths on deep_cache._id=deep_cache_paths.tid",
						null, selection, selectionArgs, null, null, null);
			} else {
				return db.query(tableName, projection, selection,
						selectionArgs, null, null, sortOrder);
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			SQLiteDatabase db = getDatabase();
			int mtc = uriMatcher.match(uri);
			String table = tableNames.get(mtc);
			if (TextUtils.isEmpty(table) || db == null)
				return null;
			long id = -1;
			// A constraint failure is swallowed and leaves id at -1, which sends the insert into
			// the lookup of the existing row below.
			try {
				id = db.insertOrThrow(table, null, values);
			} catch (Exception e) {
			}
			if (id <= 0) { // 插入冲突时查询已有记录的id
				Cursor cursor = null;
				// Each table has its own lookup key: 101 by abbrev, 100 by pathid, 103 by desc,
				// 106 by rule, pt and rt together. For any other table a failed insert returns
				// null.
				if (mtc == 101) {
					if (values.containsKey("abbrev")) {
						String cacheAbbrev = values.getAsString("abbrev");
						if (!TextUtils.isEmpty(cacheAbbrev)) {
							cursor = db.query(
									table,
									new String[] { "_id" },
									"abbrev=?",
									new String[] { cacheAbbrev },
									null, null, null);
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									id = cursor.getLong(0);
								}
								cursor.close();
							}
						}
					}
				} else if (mtc == 100) {
					if (values.containsKey("pathid")) {
						// The value is unboxed and placed directly into the SQL as a number. If it
						// is null, the outer catch logs the error and returns null.
						long pathId = values.getAsLong("pathid");
						cursor = db.query(table,
								new String[] { "_id" }, "pathid="
										+ pathId, null, null, null,
								null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								id = cursor.getLong(0);
							}
							cursor.close();
						}
					}
				} else if (mtc == 103) {
					if (values.containsKey("desc")) {
						String desc_c = values.getAsString("desc");
						if (!TextUtils.isEmpty(desc_c)) {
							cursor = db.query(
									table,
									new String[] { "_id" },
									"desc=?", new String[] { desc_c },
									null, null, null);
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									id = cursor.getLong(0);
								}
								cursor.close();
							}
						}
					}
				} else if (mtc == 106) {
					String rule = values.getAsString("rule");
					// If pt is missing, unboxing throws, and the outer catch logs it and returns
					// null.
					int pt = values.getAsInteger("pt");
					String rt = values.getAsString("rt");
					cursor = db.query(
							table,
							new String[] { "_id" },
							"rule=? and pt=? and rt=?",
							new String[] { rule, String.valueOf(pt), rt }, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							id = cursor.getLong(0);
						}
						cursor.close();
					}
				}
				if (id <= 0) {
					return null;
				}
			}

			// The row id is appended to the request URI, e.g. .../pkg with id 7 gives .../pkg/7.
			return Uri.withAppendedPath(uri, String.valueOf(id));
		} catch (Exception e) {
			Logger.error("CacheRuleProvider", e.getMessage());
			return null;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			SQLiteDatabase db = getDatabase();
			int mtc = uriMatcher.match(uri);
			String table = tableNames.get(mtc);
			if (TextUtils.isEmpty(table) || db == null)
				return -1;
			// Deleting from deep_cache also removes deep_cache_paths rows whose tid no longer
			// exists, within one transaction. This branch returns 0 on success and -1 on failure,
			// not a row count.
			if (mtc == 106) {
				db.beginTransaction();
				try {
					db.delete(table, selection, selectionArgs);
					db.execSQL("delete from deep_cache_paths where tid " +
							" not in (select _id from deep_cache)");
					db.setTransactionSuccessful();
				}catch (Exception e){
					// Returning from the catch still runs endTransaction in finally. Because the
					// transaction was never marked successful, both deletes are rolled back.
					return -1;
				}finally {
					db.endTransaction();
				}

			} else {
				return db.delete(table, selection, selectionArgs);
			}
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		try {
			SQLiteDatabase db = getDatabase();
			int mtc = uriMatcher.match(uri);
			String table = tableNames.get(mtc);
			// There is no null check on db here; if opening failed, the resulting exception is
			// caught and -1 is returned.
			if (TextUtils.isEmpty(table)) {
				return -1;
			}
			return db.update(table, values, selection, selectionArgs);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {

		SQLiteDatabase db = getDatabase();
		int mtc = uriMatcher.match(uri);
		String table = tableNames.get(mtc);

		if (TextUtils.isEmpty(table)) {
			return -1;
		}
		// Null or empty input returns 0 before any transaction starts.
		if (values == null || values.length == 0) {
			return 0;
		}

		// All or nothing: SQLiteDatabase.insert returns -1 on failure, which raises an exception,
		// rolls back every row and leads to the -1 at the end.
		if (mtc == 100) {// path
			boolean success = false;
			db.beginTransaction();
			try {
				for (ContentValues cv : values) {
					long rowId  = db.insert(table, null, cv);
					if (rowId <= 0) {
						throw new SQLException("Failed to insert row into " + uri);
					}
				}
				db.setTransactionSuccessful();
				success = true;
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			if (success) {
				return values.length;
			}
		} else if (mtc == 104) { // abbrev
			boolean success = false;
			db.beginTransaction();
			try {
				for (ContentValues cv : values) {
					long rowId  = db.insert(table, null, cv);
					if (rowId <= 0) {
						throw new SQLException("Failed to insert row into " + uri);
					}
				}
				db.setTransactionSuccessful();
				success = true;
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			// Runs only after the temp rows are committed, and outside that transaction. The left
			// join keeps temp abbreviations not yet in query_abbrev, e.g. temp "ab","cd" with "ab"
			// already present inserts only "cd". abbrev_temp itself is not cleared here.
			if (success) {
				// 插入到sqlite缩写库中
				db.execSQL("insert into query_abbrev(abbrev) select _abbrev from abbrev_temp  left join query_abbrev on abbrev_temp._abbrev=query_abbrev.abbrev where query_abbrev.abbrev is NULL");
				return values.length;
			}
		}  else if (mtc == 107) { // deep_cache_paths 批量插入
			boolean success = false;
			db.beginTransaction();
			Logger.debug("CacheRuleProvider", "long cache task path transaction");
			try {
				for (ContentValues cv : values) {
					long rowId  = db.insert(table, null, cv);
					if (rowId <= 0) {
						throw new SQLException("Failed to insert row into " + uri);
					}
				}
				db.setTransactionSuccessful();
				success = true;
			} catch (Exception e) {
				Logger.error("CacheRuleProvider", e.getMessage());
			} finally {
				db.endTransaction();
			}
			if (success) {
				return values.length;
			}
		}
		return -1; // 其他情况不支持累计
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if ("CLEANOBSELETEPATHDATA".equals(method)) {
			Logger.debug("CacheRuleProvider", "delete all obselete cache data");

			// Long.parseLong throws on a null or non-numeric arg before any transaction starts.
			long diff = Long.parseLong(arg);// 时间差距
			long now = System.currentTimeMillis();
			long ctDiff = now + diff;
			SQLiteDatabase db = getDatabase();
            db.beginTransaction();
			try {
				// Only rows with now < ct < now + diff survive. For example, with now=1000 and
				// diff=3600000, a row with ct=5000 stays, while ct=900 or ct=3601000 is deleted.
				db.execSQL("delete from deep_cache where ct<=" + now + " or ct>=" + ctDiff);
				// Removes path rows left without a parent, the same cleanup that delete() performs
				// for code 106.
				db.execSQL("delete from deep_cache_paths where tid  not in (select _id from deep_cache)");
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error("CacheRuleProvider", e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
		// The base ContentProvider.call is reached for every method, including after the cleanup
		// above, so its result is what callers get back.
		return super.call(method, arg, extras);
	}

}
