package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import clean.sb;
import clean.sc;
import clean.sd;
import clean.sy;
import clean.up;
import clean.uy;
import clean.uz;
import clean.vn;
import clean.xm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Same icon pipeline as ApkGlide, but for a package already installed and looked up by name.
 */
public class ApkPackageGlide {

    private static InputStream bitmapToStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return bais;
    }

    public interface PackageModel {
        PackageDescriptor getInfo();
    }

    public static class PackageDescriptor {
        /**
         * An installed package name here, not a file path.
         */
        public String packageName;
        public Context context;

        public PackageDescriptor(Context context, String packageName) {
            this.packageName = packageName;
            this.context = context;
        }
    }

    public static class PackageIconLoader implements vn<PackageModel> {

        @Override
        public sy<InputStream> a(final PackageModel model, int width, int height) {
            return new sy<InputStream>() {

                // Loads the icon of the installed package as a PNG stream
                @Override
                public InputStream b(sd priority) throws Exception {
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }

                    Context context = model.getInfo().context;
                    PackageManager packageManager = context.getPackageManager();
                    // Throws NameNotFoundException for a package that is not installed; it is not
                    // caught here and leaves b(...) through its throws clause.
                    ApplicationInfo info = packageManager.getApplicationInfo(model.getInfo().packageName, 0);
                    // Icon comes from the installed package, so it follows the current device
                    // configuration.
                    Drawable drawable = info.loadIcon(packageManager);

                    if (drawable != null) {
                        // A null bitmap from the renderer ends the load with null instead of an
                        // empty stream.
                        Bitmap bitmap = IconRenderer.renderIcon(drawable, context);
                        if (bitmap != null)
                            return bitmapToStream(bitmap);
                    }
                    return null;
                }

                @Override
                public void a() {
                }

                @Override
                public String b() {
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }
                    return model.getInfo().packageName;
                }

                @Override
                public void c() {
                }
            };
        }
    }

    public static class ApkPackageGlideModule implements xm {

        @Override
        public void a(Context context, sc builder) {

        }

        @Override
        public void a(Context context, sb glide) {
            glide.a(PackageModel.class, InputStream.class, new uz<PackageModel, InputStream>() {
                @Override
                public uy<PackageModel, InputStream> a(Context context, up multiFactory) {
                    return new PackageIconLoader();
                }

                @Override
                public void a() {
                }
            });
        }
    }

}
