package clean;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Builder-style settings for decoding an image scaled to fit a target box, 612x816 by default.
 */
public class ImageCompressor {

    private String outputDirectory;
    private float targetWidth = 612.0f;
    private float targetHeight = 816.0f;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 80;

    public ImageCompressor(Context context) {
        // A path under the cache directory; the directory is not created here.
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
     * Returns a new bitmap and leaves the file unchanged.
     */
    public Bitmap compress(File imageFile) throws IOException {
        return BitmapCompressor.decodeScaled(imageFile, targetWidth, targetHeight);
    }
}
