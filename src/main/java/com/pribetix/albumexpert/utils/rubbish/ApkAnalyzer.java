/*
 * Reads package metadata from an APK file on disk and copies it into a CleanItem whose key holds
 * the APK path. The copied fields are package name, version name, label and optionally the icon.
 * The label and icon come from PackageManager when the manifest label is a plain string. When the
 * label is a resource id, they are read through a Resources object built over the archive itself.
 * The result is then compared against any installed package of the same name.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import clean.Logger;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.CleanItem;

import java.lang.reflect.Method;

public class ApkAnalyzer {
	/**
	 * Synchronized on the class, so only one archive is parsed at a time. Returns null for an
	 * empty path, for any exception from PackageManager, and when the path does not parse as a
	 * package.
	 */
	public synchronized static PackageInfo parseApk(Context context, PackageManager pm, String fileName) {
		try {
			if (TextUtils.isEmpty(fileName)) {
				return null;
			}
			try {
				// The path is logged before parsing and the last log entry is removed only after
				// getPackageArchiveInfo returns. If parsing throws, the entry stays.
				ApkLogger.appendApkLog(context, fileName);
				PackageInfo info = pm.getPackageArchiveInfo(fileName, 0);
				ApkLogger.removeLastApkLog(context);
				return info;
			} catch (Exception e) {
				return null;
			}
		} catch (Throwable e) {
			Logger.error("ApkAnalyzer", "parseApk: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Shared fallback icon, loaded once and handed to every item whose own icon could not be
	 * loaded.
	 */
	private static Drawable defaultIcon;
	public static void fillAppInfo(Context ctx, CleanItem review, boolean loadIcon) {
		if (review == null) {
			return;
		}
		PackageManager pm = ctx.getPackageManager();
		// review.key must be the APK file path; it is reused below to load the archive's
		// resources.
		PackageInfo info = parseApk(ctx, pm, review.key);
		if (info == null) {
			return;
		}
		int versionCode = -1;
		try {
			review.packageName = info.packageName;
			review.subtitle = info.versionName;
			versionCode = info.versionCode;

			// A labelRes of 0 means the label is not a resource, so PackageManager can resolve it
			// without opening the archive's resources.
			if (info.applicationInfo.labelRes == 0) {
				review.summary =  String.valueOf(pm.getApplicationLabel(info.applicationInfo));
				if(loadIcon) review.icon = info.applicationInfo.loadIcon(pm);
			} else {
				// A non-zero labelRes is an id inside the APK, so it must be looked up in
				// resources built from that APK rather than in this app's resources.
				Resources res = loadApkResources(ctx, review.key);
				if (res != null) {
					try {
						review.summary = res.getString(info.applicationInfo.labelRes);
						if (loadIcon) {
							try {
								review.icon = res.getDrawable(info.applicationInfo.icon);
							} catch (Throwable e) {
							}
						}
					} finally {
						// Closing the AssetManager in finally releases the archive even when
						// getString or getDrawable fails.
						res.getAssets().close();
					}
				}
			}
		} catch (Exception e) {
		}
		
		if(review.icon == null && loadIcon){
			if(defaultIcon == null){
				defaultIcon = ctx.getResources().getDrawable(R.drawable.default_apk_icon);
			}
			review.icon = defaultIcon;
		}
		if (TextUtils.isEmpty(review.packageName)) {
			return;
		}
		// checked marks that a package of the same name is installed. expanded marks that the
		// installed versionCode is lower than the archive's: installed 10 against archive 12 gives
		// true. extra receives the installed APK's path.
		try {
			PackageInfo packageInfo = pm.getPackageInfo(review.packageName, 0);
			review.checked = packageInfo != null;
			if (packageInfo != null) {
				review.expanded = packageInfo.versionCode < versionCode;
			}
			review.extra = packageInfo.applicationInfo.sourceDir;
		} catch (Exception e) {

		}
	}

	public static Resources loadApkResources(Context ctx, String apkPath) {
		try {
			// AssetManager.addAssetPath is not public API, so it is reached by reflection to mount
			// the APK file as a resource source.
			Class<?> assetManagerClz = Class.forName("android.content.res.AssetManager");
			Object assetManager = assetManagerClz.newInstance();
			Method addAssetPath = assetManagerClz.getMethod("addAssetPath", String.class);
			addAssetPath.invoke(assetManager, apkPath);

			Resources orig = ctx.getResources();
			// Reusing the current display metrics and configuration makes density and locale
			// qualifiers resolve as they would for this app.
			Resources res = new Resources((AssetManager) assetManager, orig.getDisplayMetrics(), orig.getConfiguration());
			return res;
		} catch (Throwable e) {
			Logger.error("ApkAnalyzer","Class.forName(\"android.content.res.AssetManager\") error" + e.getMessage());
			return null;
		}
	}
}
