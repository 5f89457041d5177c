/*
 * Decodes an image file into a bitmap that fits within a maximum width and height, keeping the
 * source aspect ratio, then rotates it to match its EXIF orientation. decodeScaled first reads
 * only the bounds and picks target dimensions. calculateInSampleSize then gives a power-of-two
 * subsampling factor, which keeps the real decode small. The subsampled bitmap is drawn onto a
 * canvas of the exact target size. Out-of-memory errors during decoding or allocation surface as
 * IOException.
 */
package clean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

class BitmapCompressor {
    static Bitmap decodeScaled(File file, float maxWidth, float maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap scaledBitmap = null;

        // With inJustDecodeBounds set, this call only fills outWidth and outHeight. The returned
        // bitmap is replaced by the real decode below.
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float ratioScale = actualWidth / (float) actualHeight;
        float ratioTarget = maxWidth / maxHeight;
        // Example with a 612 by 816 limit: a 3000 by 2000 photo has ratio 1.5, above 0.75, so the
        // width is capped at 612 and the height becomes 612 / 3000 * 2000 = 408. Images already
        // inside both limits keep their size.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (ratioScale < ratioTarget) {
                actualWidth = (int) (maxHeight / actualHeight * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (ratioScale > ratioTarget) {
                actualHeight = (int) (maxWidth / actualWidth * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        // The sample size is computed from the bounds-only outWidth and outHeight, which still
        // describe the full image at this point.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError exception) {
            throw new IOException("Not enough memory to decode the image", exception);
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            throw new IOException("Not enough memory to create the scaled image", exception);
        }

        // After the real decode, outWidth and outHeight hold the subsampled size. These ratios
        // therefore cover only the scaling left over after sampling.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre, while the source is drawn centred on the middle point, makes
        // the scaled image fill the target canvas.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // The subsampled source is recycled once drawn, since only scaledBitmap is returned.
        bmp.recycle();

        ExifInterface exif;
        try {
            exif = new ExifInterface(file.getAbsolutePath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            // EXIF orientation codes 6, 3 and 8 map to 90, 180 and 270 degree rotations. Any other
            // code leaves the matrix as identity, and the bitmap is still copied.
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }

    /**
     * Doubles the factor while halving both sides still stays at or above the request. Example:
     * 3000 by 2000 against 612 by 408 starts at 2 with halves 1500 and 1000. 750 and 500 pass, so
     * the factor becomes 4. 375 fails, so the result is 4, which decodes at 750 by 500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            inSampleSize = 2;
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
