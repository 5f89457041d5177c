/*
 * Lets Glide show the cover art embedded in an audio file. AudioGlideModule registers a factory
 * for AudioModel, and the AudioCoverLoader it builds makes a fetcher for each request. The fetcher
 * opens the file at AudioInfo's path with MediaMetadataRetriever and returns the embedded picture
 * bytes unchanged. As a side effect it writes the track length into the AudioInfo held by the
 * model. The path is the cache key.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.media.MediaMetadataRetriever;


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
import java.io.InputStream;

public class AudioGlide  {

    public interface AudioModel {
        AudioInfo getInfo();
    }

    /**
     * Reuses VideoInfo's path and duration fields, so audio and video models carry the same data.
     */
    public static class AudioInfo extends VideoGlide.VideoInfo {

        public AudioInfo(String path) {
            super(path);
        }
    }

    public static class AudioCoverLoader implements StreamModelLoader<AudioModel> {

        /**
         * Width and height are not used; the cover is returned at its stored size.
         */
        @Override
        public DataFetcher<InputStream> getResourceFetcher(final AudioModel model, int width, int height) {
            return new DataFetcher<InputStream>() {

                // The file path is the cache key; null when the model or info is missing.
                @Override
                public String getId() {
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }
                    return model.getInfo().path;
                }

                // Reads the embedded cover picture and stores the duration
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }

                    // A new retriever for each call; the finally block releases it whatever the
                    // outcome.
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    try {
                        retr.setDataSource(model.getInfo().path);
                        byte[] bytes = retr.getEmbeddedPicture();
                        // Duration, a millisecond string, is written before the picture check, so
                        // it is set even for files without cover art; if setDataSource throws, the
                        // field keeps its old value.
                        model.getInfo().duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (bytes != null) {
                            // The embedded bytes are passed on as stored, not re-encoded, for
                            // Glide to decode.
                            ByteArrayInputStream bs = new ByteArrayInputStream(bytes);
                            return bs;
                        } else {
                            return null;
                        }
                    } catch (RuntimeException e) {
                        // Unreadable or unsupported files surface as RuntimeException and end in
                        // null.
                        return null;
                    } finally {
                        try {
                            // Release errors are swallowed so they cannot replace the returned
                            // value.
                            retr.release();
                        } catch (RuntimeException e) {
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

    public static class AudioGlideModule implements GlideModule {

        @Override
        public void applyOptions(Context context, GlideBuilder builder) {

        }

        @Override
        public void registerComponents(Context context, Glide glide) {
            // Each build returns a new AudioCoverLoader; teardown has nothing to free.
            glide.register(AudioModel.class, InputStream.class, new ModelLoaderFactory<AudioModel, InputStream>() {
                @Override
                public ModelLoader<AudioModel, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
                    return new AudioCoverLoader();
                }

                @Override
                public void teardown() {
                }
            });
        }
    }

}
