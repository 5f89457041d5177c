/*
 * Offers two image compression paths. The instance path decodes a file synchronously through
 * BitmapCompressor, fitted to a target width and height, and returns the bitmap without writing
 * it. The Builder path collects a source path, output folder, alpha flag, filter, rename callback
 * and listener. Its launch method runs the work on a background bolts Task and posts each callback
 * to the main thread. onStart is queued before the task begins, so it reaches the main thread
 * ahead of the result.
 */
package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import bolts.Task;

public class ImageCompressor {

    private String outputDirectory;
    /**
     * These 612 by 816 defaults are the bounds passed to BitmapCompressor unless the setters
     * change them.
     */
    private float targetWidth = 612.0f;
    private float targetHeight = 816.0f;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 80;

    public ImageCompressor(Context context) {
        outputDirectory = context.getCacheDir().getPath() + File.separator + "images";
    }

    public ImageCompressor setTargetWidth(float targetWidth) {
        this.targetWidth = targetWidth;
        return this;
    }


    public ImageCompressor setTargetHeight(float targetHeight) {
        this.targetHeight = targetHeight;
        return this;
    }

    /**
     * Returns a bitmap fitted within targetWidth by targetHeight and rotated per EXIF. Nothing is
     * saved, and the caller owns the returned bitmap.
     */
    public Bitmap compress(File imageFile) throws IOException {
        return BitmapCompressor.decodeScaled(imageFile, targetWidth, targetHeight);
    }

    /**
     * Starts a compression of one file through ImageCompressor2: sampled decode, EXIF rotation,
     * watermark, JPEG (PNG with focus alpha) into the target folder.
     */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * The handler is bound to the main looper, so callbacks run on the UI thread whichever
         * thread calls launch.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String path;
        private String targetDir;
        private boolean focusAlpha;
        private PathFilter filter;
        private RenameListener renameListener;
        private CompressListener compressListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            this.path = path;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setFocusAlpha(boolean focusAlpha) {
            this.focusAlpha = focusAlpha;
            return this;
        }

        public Builder filter(PathFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder setRenameListener(RenameListener renameListener) {
            this.renameListener = renameListener;
            return this;
        }

        public Builder setCompressListener(CompressListener compressListener) {
            this.compressListener = compressListener;
            return this;
        }

        /**
         * Compresses off the main thread; onStart, then onSuccess or onError, arrive on the main
         * thread. A path the filter rejects is an error, not a success with the original.
         */
        public void launch() {
            postStart();
            // Any Throwable from compress, errors included, becomes onError, so the task itself
            // never fails.
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() {
                    try {
                        postSuccess(compress());
                    } catch (Throwable e) {
                        postError(e);
                    }
                    return null;
                }
            });
        }

        private File compress() throws IOException {
            // An empty path fails the same way as one the filter rejects. The filter is consulted
            // only when set.
            if (TextUtils.isEmpty(path) || (filter != null && !filter.accept(path))) {
                throw new IllegalArgumentException("image not accepted: " + path);
            }
            final File file = new File(path);
            // isFile is false both for missing paths and for directories, so either case ends as
            // FileNotFoundException.
            if (!file.isFile()) {
                throw new FileNotFoundException(path);
            }
            // Each open call returns a new stream from the start of the file, so every reader of
            // the source starts fresh.
            ImageSource source = new ImageSource() {
                @Override
                public InputStream open() throws IOException {
                    return new FileInputStream(file);
                }
            };
            // Without a target folder, output goes to the app cache root. The result of mkdirs is
            // not checked.
            String dir = targetDir != null ? targetDir : context.getCacheDir().getPath();
            new File(dir).mkdirs();
            // A rename callback that returns null or empty falls back to the current time in
            // milliseconds, followed by the suffix ExifOrientationReader derives from the source.
            String name = renameListener != null ? renameListener.rename(path) : null;
            if (TextUtils.isEmpty(name)) {
                name = System.currentTimeMillis() + ExifOrientationReader.SINGLE.getImageSuffix(source);
            }
            // The file returned here is what onSuccess receives.
            return new ImageCompressor2(source, new File(dir, name), focusAlpha, null).compressToFile();
        }

        private void postStart() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the runnable runs, so a listener set after launch
                    // still receives callbacks that have not yet run.
                    if (compressListener != null) {
                        compressListener.onStart();
                    }
                }
            });
        }

        private void postSuccess(final File result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (compressListener != null) {
                        compressListener.onSuccess(result);
                    }
                }
            });
        }

        private void postError(final Throwable e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (compressListener != null) {
                        compressListener.onError(e);
                    }
                }
            });
        }
    }
}
