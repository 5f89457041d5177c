/*
 * Lets Glide show the first page of a PDF file as a thumbnail. PdfGlideModule registers a factory
 * for PdfModel, and the PdfPageLoader it builds makes a fetcher for each request. The fetcher
 * checks the file at PdfInfo's path, opens it read-only and renders page 0 with PdfRenderer into a
 * bitmap of the page's own size. It returns that bitmap as a PNG stream. The path is the cache
 * key, and each failure ends in a null stream, mostly with a debug log line.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import clean.Logger;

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
import java.io.File;
import java.io.InputStream;

public class PdfGlide {

    /**
     * Encodes losslessly to PNG in memory; the quality value plays no part.
     */
    private static InputStream bitmapToStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return bais;
    }

    public interface PdfModel {
        PdfInfo getInfo();
    }

    /**
     * Path and context for one request; the fetcher reads only the path.
     */
    public static class PdfInfo {

        public String path;
        public Context context;

        public PdfInfo(Context context, String path) {
            this.path = path;
            this.context = context;
        }
    }

    public static class PdfPageLoader implements StreamModelLoader<PdfModel> {

        /**
         * Width and height are not used; the page's own dimensions decide the bitmap size.
         */
        @Override
        public DataFetcher<InputStream> getResourceFetcher(final PdfModel model, int width, int height) {
            return new DataFetcher<InputStream>() {

                // The path is the cache key; null when the model or info is missing.
                @Override
                public String getId() {
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }
                    return model.getInfo().path;
                }

                // Renders the first page of the pdf as a PNG stream
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    if ((model == null) || (model.getInfo() == null)) {
                        Logger.debug("PdfGlide", ": model.getItem().path");
                        return null;
                    } else {
                        Logger.debug("PdfGlide", ": " + model.getInfo().path);
                    }

                    File f = new File(model.getInfo().path);
                    // 文件不存在
                    if (f.exists() == false) {
                        Logger.debug("PdfGlide", ": " + model.getInfo().path + "文件有问题");
                        return null;
                    } else {
                        // Files under 1024 bytes are skipped before any renderer is opened.
                        if (f.length() < 1024) {
                            return null;
                        }
                    }


                    ParcelFileDescriptor fd = null;
                    PdfRenderer pdfiumCore = null;
                    PdfRenderer.Page page = null;
                    try {
                        // PdfRenderer needs a seekable descriptor, which a file opened this way
                        // provides.
                        fd = ParcelFileDescriptor.open(new File(model.getInfo().path), ParcelFileDescriptor.MODE_READ_ONLY);
                        Bitmap b = null;
                        if (fd != null) {
                            pdfiumCore = new PdfRenderer(fd);
                            // Only page 0 is opened; a renderer allows one open page at a time.
                            page = pdfiumCore.openPage(0);
                            // Page size is in points, so the bitmap has one pixel per point; e.g.
                            // a 612×792 page needs 612 × 792 × 4 = 1,939,104 bytes in ARGB_8888.
                            b = Bitmap.createBitmap(page.getWidth(), page.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            // A null clip and a null transform render the whole page scaled to the
                            // full bitmap.
                            page.render(b, null, null,
                                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            // Each resource is closed in reverse order of opening and then nulled,
                            // so the finally block does not close it twice.
                            if (page != null) {
                                page.close();
                                page = null;
                            }
                            pdfiumCore.close();
                            pdfiumCore = null;
                            fd.close();
                            fd = null;
                        }

                        if(b == null) {
                            Logger.debug("PdfGlide", "bitmap: null");
                        }else {
                            Logger.debug("PdfGlide", "bitmap: not null");
                        }
                        // The PNG encode runs after all renderer resources are closed, so only the
                        // bitmap is still held.
                        return b == null ? null : bitmapToStream(b);
                    } catch (Exception e) {
                        Logger.debug("PdfGlide", "Exception: " + e.toString());
                        // Any failure, such as an unreadable file, ends in null.
                        return null;
                    } finally {
                        try {
                            // Closes only what an exception left open; errors while closing are
                            // ignored.
                            if (page != null) {
                                page.close();
                            }
                            if (pdfiumCore != null) {
                                pdfiumCore.close();
                            }
                            if (fd != null) {
                                fd.close();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void cleanup() {
                }

                @Override
                public void cancel() {
                }
            };
        }
    }

    public static class PdfGlideModule implements GlideModule {

        public PdfGlideModule() {
        }

        @Override
        public void applyOptions(Context context, GlideBuilder builder) {

        }

        @Override
        public void registerComponents(Context context, Glide glide) {
            Logger.debug("PdfGlide", ": registerComponents");
            // Each build returns a new PdfPageLoader; teardown has nothing to free.
            glide.register(PdfModel.class, InputStream.class, new ModelLoaderFactory<PdfModel, InputStream>() {
                @Override
                public ModelLoader<PdfModel, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
                    Logger.debug("PdfGlide", ": build");
                    return new PdfPageLoader();
                }

                @Override
                public void teardown() {
                }
            });
        }
    }
}
