package com.pribetix.albumexpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command: with a few photos on the phone (HomePhotos), starts the launcher activity in
 * Robolectric, agrees to the permission dialog, waits for Home's counts and prints the screen
 * (ids, texts); on x86_64 it also draws the screen to home.png in the build folder.
 */
public class RunApp {
    public static void main(String[] args) {
        if (nativeGraphics()) {
            // Robolectric's native graphics exist for x86_64 only; elsewhere the text is printed alone.
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(Launch.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    static boolean nativeGraphics() {
        return System.getProperty("os.arch").matches("amd64|x86_64");
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            HomePhotos.put(app);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = start(launcher);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Activity main = start(shadowOf(splash).getNextStartedActivity());
            HomePhotos.agreeAndAllow(main);
            // Home's counts: the media scan ends "loading", the similar scan shows its card.
            HomePhotos.idleUntil(() -> main.findViewById(R.id.tv_loading).getVisibility() == View.GONE
                    && main.findViewById(R.id.rl_similar).isShown());
            View root = main.getWindow().getDecorView();
            System.out.println("launcher " + splash.getLocalClassName() + " -> " + main.getLocalClassName());
            dump(root, "");
            if (nativeGraphics()) {
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                File png = new File(System.getProperty("buildDir", "target"), "home.png");
                try (OutputStream out = new FileOutputStream(png)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("picture: " + png);
            }
        }

        private static Activity start(Intent intent) throws Exception {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        }

        /** The views on screen with their ids and texts. */
        private static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
            String id = v.getId() > 0xffffff ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
