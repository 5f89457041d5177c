package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The float window's capture state and the screenshot taker: mirrors the screen into an
 * ImageReader through the projection, saves the first frame as a PNG in dir, adds it to
 * MediaStore and reports both on the main thread.
 */
public class ScreenRecordState {

    /** A screenshot started from the float window is pending; the ball stays hidden meanwhile. */
    public static boolean active;
    /** A screen recording runs; the ball stays hidden meanwhile. */
    public static boolean isRecording;

    public interface OnSavedListener {
        void onSaved(String imgPath, String screenCapture);
    }

    /** Lets the consent dialog fade before the frame is taken. */
    private static final long CAPTURE_DELAY = 500;

    private final Context context;
    private final MediaProjection projection;
    private final String dir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    private int width;
    private int height;
    private OnSavedListener listener;
    private boolean done;

    public ScreenRecordState(Context context, MediaProjection projection, String dir) {
        this.context = context;
        this.projection = projection;
        this.dir = dir;
    }

    public void start(OnSavedListener listener) {
        this.listener = listener;
        active = true;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // A projection ended by the system before the frame came frees the display.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (!done) {
                    done = true;
                    active = false;
                    release();
                }
            }
        }, mainHandler);
        virtualDisplay = projection.createVirtualDisplay("ScreenShot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        capture();
                    }
                }, mainHandler);
                capture();
            }
        }, CAPTURE_DELAY);
    }

    private void capture() {
        if (done) {
            return;
        }
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            // No frame yet: onImageAvailable calls again.
            return;
        }
        done = true;
        Bitmap bitmap;
        try {
            bitmap = toBitmap(image);
        } catch (RuntimeException e) {
            Logger.info("ScreenRecordState", "capture: " + e);
            active = false;
            return;
        } finally {
            image.close();
            release();
        }
        final Bitmap shot = bitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String imgPath = save(shot);
                final String screenCapture = imgPath == null ? null : addToMediaStore(shot, imgPath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        active = false;
                        if (imgPath != null && screenCapture != null && listener != null) {
                            listener.onSaved(imgPath, screenCapture);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Rows of the plane may be padded past width * 4 bytes; the padding is cut off.
     */
    private Bitmap toBitmap(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int pixelStride = plane.getPixelStride();
        int rowPadding = plane.getRowStride() - pixelStride * width;
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        if (bitmap.getWidth() == width) {
            return bitmap;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        bitmap.recycle();
        return cropped;
    }

    private String save(Bitmap bitmap) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, "Screenshot_" + System.currentTimeMillis() + ".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.info("ScreenRecordState", "save: " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The gallery's copy; its content URI is what the preview shows and shares.
     */
    private String addToMediaStore(Bitmap bitmap, String imgPath) {
        try {
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    new File(imgPath).getName(), null);
        } catch (Exception e) {
            Logger.info("ScreenRecordState", "addToMediaStore: " + e);
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        projection.stop();
    }
}
