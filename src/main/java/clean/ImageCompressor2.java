/*
 * Decodes an image from an ImageSource at a reduced sample size, rotates JPEGs by their EXIF
 * orientation, adds the app-name watermark and writes the result as JPEG or PNG to the output
 * file. The constructor decodes only the bounds into width and height, and calculateSampleSize
 * later uses them. compressToFile does the full work and opens the source up to three more times,
 * so every open call must return a new stream from the start.
 */
package clean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.StubItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ImageCompressor2 {
    private ImageSource source;
    private File outputFile;
    private boolean asPng;
    private int width;
    private int height;
    private StubItem albumItem;

    ImageCompressor2(ImageSource source,
                     File outputFile,
                     boolean asPng,
                     StubItem albumItem) throws IOException {
        this.outputFile = outputFile;
        this.source = source;
        this.asPng = asPng;
        this.albumItem = albumItem;

        // A bounds-only decode allocates no pixels and fills only outWidth and outHeight.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        try (InputStream in = source.open()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        width = options.outWidth;
        height = options.outHeight;
    }

    /**
     * Picks the sample size from the ratio of shorter to longer side and from the longer side. Odd
     * sides are first rounded up to even, and that change stays in the fields. Example: 4000x3000
     * gives ratio 0.75 and longer side 4000, so the result is 2.
     */
    private int calculateSampleSize() {
        if (width % 2 == 1) {
            width += 1;
        }
        if (height % 2 == 1) {
            height += 1;
        }
        int thumbnailMax = Math.max(width, height);
        int thumbnailMin = Math.min(width, height);
        float scale = ((float) thumbnailMin / (float) thumbnailMax);
        // For ratios above 0.5625, a longer side below 1664 gives 1, below 4990 gives 2, and
        // between 4990 and 10240 gives 4. A longer side of exactly 4990 falls to the last branch
        // and gives 4990/1280 = 3.
        if (scale <= 1 && scale > 0.5625) {
            if (thumbnailMax < 1664) {
                return 1;
            } else if (thumbnailMax < 4990) {
                return 2;
            } else if (thumbnailMax > 4990 && thumbnailMax < 10240) {
                return 4;
            } else {
                return thumbnailMax / 1280 == 0 ? 1 : thumbnailMax / 1280;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            // Example: 3000x1600 has ratio 0.533, so the result is 3000/1280 = 2, and never less
            // than 1.
            return thumbnailMax / 1280 == 0 ? 1 : thumbnailMax / 1280;
        } else {
            // This equals the shorter side divided by 1280, rounded up. Example: 6000x1000 has
            // ratio 0.1667, so the divisor is 7680 and ceil(0.78) = 1.
            return (int) Math.ceil(thumbnailMax / (1280.0 / scale));
        }
    }

    private Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        // Passing true turns on filtering; the width and height of the result swap for 90 and 270
        // degrees.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    File compressToFile() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateSampleSize();
        Bitmap tagImage;
        try (InputStream in = source.open()) {
            tagImage = BitmapFactory.decodeStream(in, null, options);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        //旋转
        boolean isJpeg;
        // Each check opens its own stream because ExifOrientationReader reads the stream to its
        // end.
        try (InputStream in = source.open()) {
            isJpeg = ExifOrientationReader.SINGLE.isJpeg(in);
        }
        if (isJpeg) {
            int degree;
            try (InputStream in = source.open()) {
                degree = ExifOrientationReader.SINGLE.readOrientation(in);
            }
            tagImage = rotateBitmap(tagImage, degree);
        }

        width = tagImage.getWidth();
        height = tagImage.getHeight();

        tagImage = WatermarkUtils.addTextWatermark(App.app, tagImage, ResourceStrings.getString(R.string.string_app_name), 20, Color.parseColor("#FFFFFF"), 20, 16);
        // Quality 60 applies only to JPEG, because Android ignores quality for PNG. The encoded
        // bytes are held in memory until the file is written.
        tagImage.compress(asPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, stream);
        tagImage.recycle();

        // Overwrites outputFile, and the stream is closed even if the write fails.
        FileOutputStream fos = new FileOutputStream(outputFile);
        try {
            fos.write(stream.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }

        stream.close();
        return outputFile;
    }

}
