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
import java.lang.reflect.Method;

/**
 * Model, loader and module that turn an apk file path into a PNG icon stream.
 */
public class ApkGlide {

    // 图片转换为流
    private static InputStream bitmapToStream(Bitmap bitmap) {
        // Compresses the whole bitmap as lossless PNG into memory; the quality value 100 has no
        // effect for PNG, and the returned stream needs no closing.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return bais;
    }

    public interface ApkModel {
        ApkInfo getInfo();
    }

    public static class ApkInfo {
        /**
         * Holds a path to an apk file, not an installed package name, since it is passed to
         * getPackageArchiveInfo and addAssetPath.
         */
        public String packageName;
        public Context context;

        public ApkInfo(Context context, String packageName) {
            this.packageName = packageName;
            this.context = context;
        }
    }

    public static class ApkIconLoader implements vn<ApkModel> {

        @Override
        public sy<InputStream> a(final ApkModel model, int width, int height) {
            return new sy<InputStream>() {

                // Loads the icon of the apk file as a PNG stream
                @Override
                public InputStream b(sd priority) throws Exception {
                    // A missing model or info gives null rather than throwing.
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }

                    Context context = model.getInfo().context;
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo info = null;
                    // The archive is parsed from disk; an empty, missing or unparseable path gives
                    // null and ends the load here.
                    PackageInfo pkgInfo = getApkPackageInfo(context.getPackageManager(), model.getInfo().packageName);
                    if (pkgInfo == null) {
                        return null;
                    }
                    info = pkgInfo.applicationInfo;
                    Drawable drawable = null;
                    // With no label resource the icon comes from loadIcon; otherwise it is read by
                    // id from a Resources built over the apk itself.
                    if (info.labelRes == 0) {
                        drawable = info.loadIcon(packageManager);
                    } else {
                        Resources resources = getApkResources(context, model.getInfo().packageName);
                        if (resources != null) {
                            // Any failure resolving the icon id leaves drawable null, so the load
                            // returns null instead of throwing.
                            try {
                                drawable = resources.getDrawable(info.icon);
                            } catch (Throwable throwable) {
                            }
                        }
                    }

                    if (drawable != null) {
                        Bitmap bitmap = IconRenderer.renderIcon(drawable, context);
                        if (bitmap != null) {
                            return bitmapToStream(bitmap);
                        }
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

    public static class ApkGlideModule implements xm {

        @Override
        public void a(Context context, sc builder) {

        }

        @Override
        public void a(Context context, sb glide) {
            glide.a(ApkModel.class, InputStream.class, new uz<ApkModel, InputStream>() {
                @Override
                public uy<ApkModel, InputStream> a(Context context, up multiFactory) {
                    return new ApkIconLoader();
                }

                @Override
                public void a() {
                }
            });
        }
    }

    /**
     * Returns null for an empty path and for any exception or error while parsing; flags 0 ask for
     * no optional sections.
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

    /**
     * Builds Resources over the apk's own assets through the reflective addAssetPath call, with
     * this context's display metrics and configuration, so drawables resolve for the current
     * screen. Any failure in reflection gives null.
     */
    public static Resources getApkResources(Context context, String apkPath) {
        Resources res = null;
        try {
            Class mAssetManagerClazz = Class.forName("android.content.res.AssetManager");
            Object assetManager = mAssetManagerClazz.newInstance();
            Method ma = mAssetManagerClazz.getMethod("addAssetPath", String.class);
            ma.invoke(assetManager, apkPath);
            Resources tmpRes = context.getResources();
            res = new Resources((AssetManager) assetManager, tmpRes.getDisplayMetrics(), tmpRes.getConfiguration());
        } catch (Throwable throwable) {
            res = null;
        }
        return res;
    }

}
