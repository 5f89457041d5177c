/*
 * Supplies Glide with a PNG stream of an app icon, either for an installed package or for an APK
 * file that is not installed. The RubbishKey decides which: installed keys are resolved by package
 * name, other keys treat their label as the APK path. While fetching, the resolved app label is
 * stored in a static map under the key's getKey value, which getLabel reads back afterwards. A
 * label is therefore available only once an icon fetch for that key has run. The drawable is
 * rasterised by IconRenderer and compressed to PNG in memory.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ApkIconFetcher implements DataFetcher<InputStream> {
    private Context context;
    private PackageManager packageManager;
    private RubbishKey target;

    public ApkIconFetcher(Context context, RubbishKey target) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.target = target;
    }

    @Override
    public InputStream loadData(Priority pipeline) throws Exception {
        return openIconStream(pipeline);
    }

    /**
     * Returns null when the archive cannot be parsed or no drawable or bitmap is produced.
     * Exceptions from getApplicationInfo for an installed key propagate to Glide.
     */
    public InputStream openIconStream(Priority pipeline) throws Exception {
        Drawable d = null;
        if (target.isInstalled()) {
            String pkgName = target.getPackageName();
            ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
            d = info.loadIcon(packageManager);

            // Every access to labelCache is guarded by the map itself, because fetches run on
            // Glide worker threads and HashMap is not thread-safe.
            synchronized (labelCache) {
                CharSequence label = info.loadLabel(packageManager);
                labelCache.put(target.getKey(), String.valueOf(label));
            }
        } else {
            // For keys that are not installed, the label field carries the APK file path, not a
            // display label.
            String path = target.getLabel();
            PackageInfo packageInfo = getArchiveInfo(context.getPackageManager(), path);
            if (packageInfo == null) {
                return null;
            }
            // A labelRes of 0 means the manifest label is a literal string, so PackageManager can
            // supply both label and icon without loading the archive's resources.
            if (packageInfo.applicationInfo.labelRes == 0) {
                d = packageInfo.applicationInfo.loadIcon(packageManager);
                synchronized (labelCache) {
                    String label = String.valueOf(packageManager.getApplicationLabel(packageInfo.applicationInfo));
                    labelCache.put(target.getKey(), label);
                }
            } else {
                Resources res = loadApkResources(context, target.getLabel());
                if (res != null) {
                    try {
                        synchronized (labelCache) {
                            // If getString throws here, the catch below swallows it and
                            // getDrawable is never reached. The icon stays null, so the method
                            // returns null.
                            String label = res.getString(packageInfo.applicationInfo.labelRes);
                            labelCache.put(target.getKey(), label);
                        }
                        d = res.getDrawable(packageInfo.applicationInfo.icon);
                    } catch (Throwable e) {

                    } finally {
                        // Closing the assets in finally releases the archive file even when a
                        // resource lookup fails.
                        res.getAssets().close();
                    }
                }
            }
        }
        if (d != null) {
            Bitmap bitmap = IconRenderer.renderIcon(d, context);
            if (bitmap != null) {
                return toPngStream(bitmap);
            }
        }
        return null;
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect on the output. The whole image
     * is held in memory as a byte array.
     */
    private InputStream toPngStream(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        ByteArrayInputStream bais = new ByteArrayInputStream(out.toByteArray());
        return bais;
    }

    /**
     * Glide uses this id to tell fetches apart in its cache, so keys with the same package name
     * share one id.
     */
    @Override
    public String getId() {
        return target.getPackageName();
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    /**
     * Maps RubbishKey.getKey values to the last label resolved for them. Entries are only ever
     * added or replaced.
     */
    private static HashMap<String, String> labelCache = new HashMap<>();

    /**
     * Returns null for an empty path and for any Throwable from the parse. Unlike
     * ApkAnalyzer.parseApk, it neither logs nor synchronizes.
     */
    public static PackageInfo getArchiveInfo(PackageManager pm, String fileName) {
        try {
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            try {
                PackageInfo info = pm.getPackageArchiveInfo(fileName, 0);
                return info;
            } catch (Exception e) {
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Same reflective addAssetPath approach as ApkAnalyzer, but any failure is silent and yields
     * null.
     */
    public static Resources loadApkResources(Context ctx, String apkPath) {
        Resources res = null;
        try {
            Class<?> assetManagerClz = Class.forName("android.content.res.AssetManager");
            Object assetManager = assetManagerClz.newInstance();
            Method addAssetPath = assetManagerClz.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, apkPath);

            Resources orig = ctx.getResources();
            res = new Resources((AssetManager) assetManager, orig.getDisplayMetrics(), orig.getConfiguration());
        } catch (Throwable e) {
        }
        return res;
    }

    public static String getLabel(String key) {
        synchronized (labelCache) {
            return labelCache.get(key);
        }
    }
}
