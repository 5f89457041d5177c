package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.media.MediaMetadataRetriever;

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
import java.io.InputStream;

public class AudioGlide  {

    public interface AudioModel {
        AudioInfo getInfo();
    }

    /**
     * Extends VideoInfo so audio gets the same path and duration fields.
     */
    public static class AudioInfo extends VideoGlide.VideoInfo {

        public AudioInfo(String path) {
            super(path);
        }
    }

    public static class AudioCoverLoader implements vn<AudioModel> {

        @Override
        public sy<InputStream> a(final AudioModel model, int width, int height) {
            return new sy<InputStream>() {

                @Override
                public String b() {
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }
                    return model.getInfo().path;
                }

                // Reads the embedded cover picture and stores the duration
                @Override
                public InputStream b(sd priority) throws Exception {
                    if ((model == null) || (model.getInfo() == null)) {
                        return null;
                    }

                    // Duration is written as a side effect before the picture check, so it is set
                    // even when the file has no cover; it stays unset if setDataSource throws.
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    try {
                        retr.setDataSource(model.getInfo().path);
                        // The embedded picture bytes go out as stored, not re-encoded, so the
                        // stream format is whatever the file holds.
                        byte[] bytes = retr.getEmbeddedPicture();
                        model.getInfo().duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (bytes != null) {
                            ByteArrayInputStream bs = new ByteArrayInputStream(bytes);
                            return bs;
                        } else {
                            return null;
                        }
                    } catch (RuntimeException e) {
                        return null;
                    } finally {
                        // release always runs, and its own RuntimeException is swallowed so it
                        // cannot replace the returned value.
                        try {
                            retr.release();
                        } catch (RuntimeException e) {
                        }
                    }
                }

                @Override
                public void a() {
                }

                @Override
                public void c() {
                }
            };
        }
    }

    public static class AudioGlideModule implements xm {

        @Override
        public void a(Context context, sc builder) {

        }

        @Override
        public void a(Context context, sb glide) {
            glide.a(AudioModel.class, InputStream.class, new uz<AudioModel, InputStream>() {
                @Override
                public uy<AudioModel, InputStream> a(Context context, up multiFactory) {
                    return new AudioCoverLoader();
                }

                @Override
                public void a() {
                }
            });
        }
    }

}
