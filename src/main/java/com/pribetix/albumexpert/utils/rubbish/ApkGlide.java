/*
 * Lets Glide show the icon stored inside a package file. ApkGlideModule registers a factory for
 * ApkModel, and Glide asks that factory for an ApkIconLoader. The loader makes a fetcher for each
 * request, which reads the ApkInfo and looks up package details with getApkPackageInfo. The
 * fetcher takes the icon drawable either from the system or from resources opened with
 * getApkResources, renders it through IconRenderer and returns it as a PNG stream. The package
 * name is the fetcher's id and serves as Glide's cache key, and no state is kept between requests.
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


import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class ApkGlide {

    // 图片转换为流
    private static InputStream bitmapToStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the image is held in memory twice,
        // once in the buffer and once in the byte array copy.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return bais;
    }

    /**
     * Glide model type: anything that can supply an ApkInfo can be loaded once ApkGlideModule is
     * registered.
     */
    public interface ApkModel {
        ApkInfo getInfo();
    }

    /**
     * Context plus package name for one request; the context supplies the package manager and the
     * screen metrics used while loading.
     */
    public static class ApkInfo {
        public String packageName;
        public Context context;

        public ApkInfo(Context context, String packageName) {
            this.packageName = packageName;
            this.context = context;
        }
    }

    public static class ApkIconLoader implements StreamModelLoader<ApkModel> {

        /**
         * Width and height are not used; each call returns a new fetcher bound to the given model.
         */
        @Override
        public DataFetcher<InputStream> getResourceFetcher(final ApkModel model, int width, int height) {
            return new DataFetcher<InputStream>() {

                // Loads the icon of the apk file as a PNG stream
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    // A missing model or info yields null rather than an exception.
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }

                    Context context = model.getInfo().context;
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo info = null;
                    // The model's packageName is handed to getApkPackageInfo as the archive path,
                    // so it must name a file for this lookup to find anything.
                    PackageInfo pkgInfo = getApkPackageInfo(context.getPackageManager(), model.getInfo().packageName);
                    if (pkgInfo == null) {
                        return null;
                    }
                    info = pkgInfo.applicationInfo;
                    Drawable drawable = null;
                    // With a zero label resource id the icon comes from ApplicationInfo.loadIcon;
                    // otherwise the icon id is resolved against resources built from the same
                    // path.
                    if (info.labelRes == 0) {
                        drawable = info.loadIcon(packageManager);
                    } else {
                        Resources resources = getApkResources(context, model.getInfo().packageName);
                        if (resources != null) {
                            // Any Throwable from getDrawable is swallowed and leaves drawable
                            // null; the asset manager is closed right after, so these resources
                            // must not be read again.
                            try {
                                drawable = resources.getDrawable(info.icon);
                            } catch (Throwable throwable) {
                            } finally {
                                resources.getAssets().close();
                            }
                        }
                    }

                    if (drawable != null) {
                        // A null drawable or a null rendered bitmap ends in a null stream.
                        Bitmap bitmap = IconRenderer.renderIcon(drawable, context);
                        if (bitmap != null) {
                            return bitmapToStream(bitmap);
                        }
                    }
                    return null;
                }

                @Override
                public void cleanup() {
                }

                @Override
                public String getId() {
                    // The package name is the cache key, so requests with the same name share one
                    // cached result.
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }
                    return model.getInfo().packageName;
                }

                @Override
                public void cancel() {
                }
            };
        }
    }

    public static class ApkGlideModule implements GlideModule {

        @Override
        public void applyOptions(Context context, GlideBuilder builder) {

        }

        @Override
        public void registerComponents(Context context, Glide glide) {
            // Each build call returns a new ApkIconLoader; teardown has nothing to release.
            glide.register(ApkModel.class, InputStream.class, new ModelLoaderFactory<ApkModel, InputStream>() {
                @Override
                public ModelLoader<ApkModel, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
                    return new ApkIconLoader();
                }

                @Override
                public void teardown() {
                }
            });
        }
    }

    /**
     * Returns null for an empty path or when the lookup throws, since every Throwable is
     * swallowed; flags of 0 ask for no extra package details.
     */
    public static PackageInfo getApkPackageInfo(PackageManager pm, String apkPath) {
        try {
            if (TextUtils.isEmpty(apkPath)) return null;
            try {
                PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
                return info;
            } catch (Exception e) {
            }
        } catch (Throwable throwable) {
        }
        return null;
    }

    public static Resources getApkResources(Context context, String apkPath) {
        Resources res = null;
        try {
            // The manager is created and pointed at apkPath through reflection; any failure on the
            // way yields null.
            Class mAssetManagerClazz = Class.forName("android.content.res.AssetManager");
            Object assetManager = mAssetManagerClazz.newInstance();
            Method ma = mAssetManagerClazz.getMethod("addAssetPath", String.class);
            ma.invoke(assetManager, apkPath);
            // Reusing the app's display metrics and configuration makes density- and
            // locale-specific resources in the package resolve as they would for this app.
            Resources tmpRes = context.getResources();
            res = new Resources((AssetManager) assetManager, tmpRes.getDisplayMetrics(), tmpRes.getConfiguration());
        } catch (Throwable throwable) {
            res = null;
        }
        return res;
    }

}
