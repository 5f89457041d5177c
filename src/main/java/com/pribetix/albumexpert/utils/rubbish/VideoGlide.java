/*
 * Lets Glide show a frame of a video file as its thumbnail. VideoGlideModule registers a factory
 * for VideoModel, and the VideoFrameLoader it builds makes a fetcher for each request. The fetcher
 * opens the file at VideoInfo's path with MediaMetadataRetriever and grabs a frame. It records the
 * video's length in the VideoInfo held by the model and returns the frame as a PNG stream. The
 * path is the cache key, and failures are logged and give a null stream.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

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
import java.io.InputStream;

public class VideoGlide {

    public interface VideoModel {
        VideoInfo getInfo();
    }

    /**
     * PNG keeps the frame lossless; the quality value has no effect on PNG.
     */
    private static InputStream bitmapToStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return bais;
    }

    /**
     * Shared with AudioGlide, whose AudioInfo extends this class.
     */
    public static class VideoInfo {
        public String path;
        /**
         * Filled in by the loaders as a millisecond string from the file's metadata; null until a
         * load has read it.
         */
        public String duration;

        public VideoInfo(String path) {
            this.path = path;
        }
    }

    public static class VideoFrameLoader implements StreamModelLoader<VideoModel> {

        /**
         * Width and height are not used; the frame is encoded at whatever size the retriever
         * returns.
         */
        @Override
        public DataFetcher<InputStream> getResourceFetcher(final VideoModel model, int width, int height) {
            return new DataFetcher<InputStream>() {

                // Grabs a frame as a PNG stream and stores the duration
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    // A missing model or info gives null.
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }

                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    Bitmap videoImage = null;
                    try {
                        retr.setDataSource(model.getInfo().path);
                        // With no time argument the retriever picks a representative frame itself.
                        videoImage = retr.getFrameAtTime();
                        // Set only when setDataSource and the frame grab did not throw first.
                        model.getInfo().duration =
                                retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } catch (IllegalArgumentException e){
                        // Both catches only log, so a bad path or an unsupported file leaves
                        // videoImage null and ends in a null stream.
                        Logger.error("VideoGlide", "getVideoThumbnail: ", e);
                    } catch (Exception ex) {
                        Logger.error("VideoGlide", "getVideoThumbnail: ", ex);
                    } finally {
                        try {
                            // Released whatever happened above; a failure here is logged, not
                            // thrown.
                            retr.release();
                        } catch (Exception e) {
                            Logger.error("VideoGlide", "getVideoThumbnail: ", e);
                        }
                    }
                    if (videoImage == null) {
                        return null;
                    }
                    // The encode runs after the retriever is released, so only the bitmap is still
                    // held.
                    return bitmapToStream(videoImage);
                }

                @Override
                public void cleanup() {
                }

                @Override
                public String getId() {
                    // The path is the cache key; null when the model or info is missing.
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }
                    return model.getInfo().path;
                }

                @Override
                public void cancel() {
                }
            };
        }
    }

    public static class VideoGlideModule implements GlideModule {

        @Override
        public void applyOptions(Context context, GlideBuilder builder) {

        }

        @Override
        public void registerComponents(Context context, Glide glide) {
            // Each build returns a new VideoFrameLoader; teardown has nothing to free.
            glide.register(VideoModel.class, InputStream.class, new ModelLoaderFactory<VideoModel, InputStream>() {
                @Override
                public ModelLoader<VideoModel, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
                    return new VideoFrameLoader();
                }

                @Override
                public void teardown() {

                }
            });
        }
    }
}
