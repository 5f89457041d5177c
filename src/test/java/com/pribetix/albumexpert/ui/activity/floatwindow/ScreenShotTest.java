package com.pribetix.albumexpert.ui.activity.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
import android.widget.ImageView;

import com.pribetix.albumexpert.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.time.Duration;

import clean.FakeMediaProjection;
import clean.LegacyMediaProvider;
import clean.ScreenRecordState;

/**
 * A screenshot from the permanent notification: the float ball keeps away while storage is granted
 * on the spot and consent is asked; consent gives a projection, the frame that reaches the
 * mirrored display is saved and added to the gallery, shown in the preview, whose delete removes
 * both copies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenShotTest.FrameImageReader.class, ScreenShotTest.FrameSurfaceImage.class})
public class ScreenShotTest {

    @Test
    public void screenshotIsSavedPreviewedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenRecordState.active = false;
        LegacyMediaProvider media = Robolectric.setupContentProvider(LegacyMediaProvider.class, "media");

        ScreenShotActivity shot = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
        ShadowActivity shadowShot = shadowOf(shot);
        assertTrue("no ball in the shot", ScreenRecordState.active);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowShot.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(storage);
        shot.onRequestPermissionsResult(1, storage, new int[] {0});
        ShadowActivity.IntentForResult consent = shadowShot.getNextStartedActivityForResult();
        assertNotNull("asks for screen capture consent", consent);
        shadowOf(app).clearNextStartedActivities();

        Bundle extras = new Bundle();
        extras.putBinder(FakeMediaProjection.EXTRA, new FakeMediaProjection());
        shadowShot.receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The mirrored screen delivers one frame.
        Surface surface = FrameImageReader.lastSurface;
        assertNotNull("a display mirrors into an ImageReader", surface);
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.RED);
        surface.unlockCanvasAndPost(canvas);

        Intent preview = null;
        for (int i = 0; i < 250 && preview == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowShot.getNextStartedActivity();
            if (preview == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("the preview opens", preview);
        assertEquals(ScreenPreViewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(shot.isFinishing());
        assertFalse("the float ball may show again", ScreenRecordState.active);

        String imgPath = preview.getStringExtra("key_img_path");
        File image = new File(imgPath);
        assertTrue("saved: " + imgPath, image.isFile() && image.length() > 0);
        assertEquals(app.getPackageName() + "/myScreen", image.getParentFile().getParentFile().getName()
                + "/" + image.getParentFile().getName());
        assertTrue(preview.getStringExtra("key_screen_capture").startsWith("content://media/"));
        File galleryCopy = new File(media.rows.get(0).getAsString("_data"));
        assertTrue("added to the gallery", galleryCopy.isFile());

        ScreenPreViewActivity previewActivity = Robolectric.buildActivity(ScreenPreViewActivity.class, preview)
                .setup().get();
        ImageView shown = previewActivity.findViewById(R.id.iv_screenshot);
        for (int i = 0; i < 150 && shown.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("shows the screenshot", shown.getDrawable());
        previewActivity.findViewById(R.id.tv_delete).performClick();
        assertFalse("deleted", image.exists());
        assertFalse("deleted from the gallery", galleryCopy.exists());
        assertTrue(previewActivity.isFinishing());
    }

    /** Keeps the surface the reader hands to the virtual display. */
    @Implements(ImageReader.class)
    public static class FrameImageReader extends ShadowImageReader {
        static Surface lastSurface;

        @Implementation
        @Override
        protected Surface nativeGetSurface() {
            lastSurface = super.nativeGetSurface();
            return lastSurface;
        }
    }

    /** Gives a posted frame one RGBA plane (the pixels Robolectric does not keep). */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class FrameSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        Object image;

        @Implementation
        protected Image.Plane[] getPlanes() throws Exception {
            ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            int width = reader.getWidth();
            int height = reader.getHeight();
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
            while (buffer.hasRemaining()) {
                buffer.put((byte) 0xFF).put((byte) 0).put((byte) 0).put((byte) 0xFF);
            }
            buffer.rewind();
            Class<?> imageClass = Class.forName("android.media.ImageReader$SurfaceImage");
            Constructor<?> planeConstructor = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane")
                    .getDeclaredConstructor(imageClass, int.class, int.class, ByteBuffer.class);
            planeConstructor.setAccessible(true);
            return new Image.Plane[] {(Image.Plane) planeConstructor.newInstance(image, width * 4, 4, buffer)};
        }
    }
}
