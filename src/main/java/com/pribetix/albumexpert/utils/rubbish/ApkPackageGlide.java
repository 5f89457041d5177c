/*
 * Lets Glide show the launcher icon of an installed app. ApkPackageGlideModule registers a factory
 * for PackageModel, and Glide gets a PackageIconLoader from it. That loader makes a fetcher for
 * each request, which looks the package up by name, loads its icon, renders it through
 * IconRenderer and returns it as a PNG stream keyed by the package name. No state is kept between
 * requests.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;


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

public class ApkPackageGlide {

    private static InputStream bitmapToStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes the whole bitmap to PNG in memory; the quality argument has no effect on PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return bais;
    }

    public interface PackageModel {
        PackageDescriptor getInfo();
    }

    /**
     * Package name and context for one request; the context's package manager does the lookup.
     */
    public static class PackageDescriptor {
        public String packageName;
        public Context context;

        public PackageDescriptor(Context context, String packageName) {
            this.packageName = packageName;
            this.context = context;
        }
    }

    public static class PackageIconLoader implements StreamModelLoader<PackageModel> {

        /**
         * Width and height are not used; the returned fetcher is bound to this model.
         */
        @Override
        public DataFetcher<InputStream> getResourceFetcher(final PackageModel model, int width, int height) {
            return new DataFetcher<InputStream>() {

                // Loads the icon of the installed package as a PNG stream
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    // A missing model or info gives null.
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }

                    Context context = model.getInfo().context;
                    PackageManager packageManager = context.getPackageManager();
                    // getApplicationInfo throws NameNotFoundException for a package that is not
                    // installed; nothing catches it here, so it leaves loadData as the load's
                    // failure.
                    ApplicationInfo info = packageManager.getApplicationInfo(model.getInfo().packageName, 0);
                    Drawable drawable = info.loadIcon(packageManager);

                    if (drawable != null) {
                        Bitmap bitmap = IconRenderer.renderIcon(drawable, context);
                        // A null bitmap from IconRenderer ends in a null stream.
                        if (bitmap != null)
                            return bitmapToStream(bitmap);
                    }
                    return null;
                }

                @Override
                public void cleanup() {
                }

                @Override
                public String getId() {
                    // The package name is the cache key, so requests for the same app share a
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

    public static class ApkPackageGlideModule implements GlideModule {

        @Override
        public void applyOptions(Context context, GlideBuilder builder) {

        }

        @Override
        public void registerComponents(Context context, Glide glide) {
            // Each build returns a new PackageIconLoader; teardown has nothing to free.
            glide.register(PackageModel.class, InputStream.class, new ModelLoaderFactory<PackageModel, InputStream>() {
                @Override
                public ModelLoader<PackageModel, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
                    return new PackageIconLoader();
                }

                @Override
                public void teardown() {
                }
            });
        }
    }

}
