/*
 * Describes two bundled rule databases, each defined by an asset file, a version asset and a
 * target directory under the app's files dir. It decides when the installed copy must be refreshed
 * from the assets.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class CacheRuleConfig {
	public static RuleFiles cacheRule = new RuleFiles();

	static {
		cacheRule.dbFileName = "cache_rule.db";
		cacheRule.datFileName = "cache_rule.dat";
		cacheRule.dirName = "rubbish";
		cacheRule.versionFileName = "cache_rule.v";
	}

	public static RuleFiles fmRelRule = new RuleFiles();

	static {
		fmRelRule.dbFileName = "fm_rel.db";
		fmRelRule.datFileName = "fm_rel.dat";
		fmRelRule.dirName = "rubbish";
		fmRelRule.versionFileName = "fm_rel.v";
	}

	/**
	 * Holds the file names for one rule set. The db and version files live in files/rubbish, while
	 * the dat and version sources are read from assets.
	 */
	public static class RuleFiles {
		String dbFileName = null;
		String versionFileName = null;
		String datFileName = null;
		String dirName = null;

		/**
		 * Returns -1 when no version file is configured or when the asset text is not an integer.
		 */
		public int readVersion(Context ctx) {
			if (TextUtils.isEmpty(versionFileName)) {
				return -1;
			}
			String verStr = AssetFileUtils.readAssetText(ctx, versionFileName);
			try {
				int v = Integer.parseInt(verStr);
				return v;
			} catch (Exception e) {
				return -1;
			}
		}

		public File getVersionFile(Context ctx) {
			return new File(getDir(ctx), versionFileName);
		}

		public File getDbFile(Context ctx) {
			return new File(getDir(ctx), dbFileName);
		}

		private File getDir(Context ctx) {
			return new File(ctx.getFilesDir(), dirName);
		}

		/**
		 * Reads the copy written by a previous install; a missing or unparsable file gives -1.
		 */
		public int readInstalledVersion(Context ctx) {
			File v = getVersionFile(ctx);
			if (!v.exists()) {
				return -1;
			}
			String verStr = AssetFileUtils.readFileText(ctx, v.getAbsolutePath());
			try {
				int vInt = Integer.parseInt(verStr);
				return vInt;
			} catch (Exception e) {
				return -1;
			}
		}

		/**
		 * The existing db is kept only when it exists and its installed version is at least the
		 * asset version. Asset 5 with installed 4 triggers a reinstall. Asset -1 with a missing
		 * version file (-1) and an existing db keeps the db.
		 */
		public String prepareDatFile(Context ctx) {
			int assetVersion = readVersion(ctx);
			int installedVersion = readInstalledVersion(ctx);
			File dbFile = getDbFile(ctx);
			
			if (installedVersion >= assetVersion && dbFile.exists()) {
				return dbFile.getAbsolutePath();
			}

			File dir = dbFile.getParentFile();
			if (dbFile.exists()) {
				dbFile.delete();
			}

			if (!dir.exists()) {
				dir.mkdirs();
			}

			// The version file is replaced only after the install reports success. A failed
			// install leaves the db deleted, so the next call retries. Returns null on failure.
			boolean ok = ApkInstaller.installApk(ctx, datFileName, dir.getAbsolutePath(), true);
			if (ok) {
				File versionFile = getVersionFile(ctx);
				versionFile.delete();
				AssetFileUtils.copyAsset(ctx, versionFileName, versionFile.getAbsolutePath());
				return dbFile.getAbsolutePath();
			}
			return null;
		}
	}
}
