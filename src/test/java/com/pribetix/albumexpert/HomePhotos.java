package com.pribetix.albumexpert;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import clean.BaseFileCleanerFragment;
import clean.LegacyMediaProvider;
import clean.RubbishScanner;

import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;
import com.pribetix.albumexpert.ui.widget.StickyHeaderRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What a user's phone holds before the app starts (photos in files and in the media store), the
 * user's taps on the permission dialog, and the waiting for the app's background work.
 */
public class HomePhotos {

    private static final long MINUTE = 60_000L;

    /** Camera: two alike photos and one over 512 KB; one screenshot. The app was installed just now. */
    public static void put(Application app) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        photo("DCIM/Camera/IMG_0001.jpg", 96, 2, 0, 24 * MINUTE);
        photo("DCIM/Camera/IMG_0002.jpg", 96, 2, 9, 24 * MINUTE);
        photo("DCIM/Camera/IMG_0003.jpg", 800, 0, 0, 24 * MINUTE);
        photo("Pictures/Screenshots/Screen_01.jpg", 90, -2, 0, 34 * MINUTE);
    }

    /** A w x 3w/4 JPEG under external storage: a grey ramp (stripes every 7th row), or noise when slope is 0. */
    public static File jpeg(String path, int w, int slope, int stripes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Random random = new Random(path.hashCode());
        int[] px = new int[w * w * 3 / 4];
        for (int i = 0; i < px.length; i++) {
            int v = 128 + slope * (i % w - w / 2) + (i / w % 7 == 0 ? stripes : 0);
            px[i] = 0xff000000 | (slope == 0 ? random.nextInt() : v * 0x10101);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(px, w, px.length / w, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** That JPEG, taken age ms ago, added to the media store (a LegacyMediaProvider). */
    public static File photo(String path, int w, int slope, int stripes, long age) throws Exception {
        File file = jpeg(path, w, slope, stripes);
        long taken = System.currentTimeMillis() - age;
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        row.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, taken / 1000);
        row.put(MediaStore.MediaColumns.DATE_ADDED, taken / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        return file;
    }

    /** Taps the dialog's agree, then "Allow" on what Android asks for; returns what it asked. */
    public static String[] agreeAndAllow(Activity activity) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        return asked.requestedPermissions;
    }

    /** The user allowed storage and phone state at an earlier start; storage is mounted. */
    public static void allow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Home as that user opens it. */
    public static ActivityController<MainActivity> home() {
        allow();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The view of that type that the app has put over other apps, or null. */
    public static <T extends View> T overlay(Class<T> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** Runs the main looper (background work posts back to it) until the condition holds, 60 s at most. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return false;
    }

    /** As idleUntil, failing when the condition never holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        if (!idleUntil(condition)) {
            throw new AssertionError("timed out");
        }
    }

    /** The view measured and laid out as on a 1080 x 1920 screen. */
    public static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The list of a cleaner page (photo cleaner, recycle bin, private album), laid out. */
    public static RecyclerView laidOut(BaseFileCleanerFragment page) {
        return laidOut(((StickyHeaderRecyclerView) page.getView().findViewById(R.id.fragment_base_rv)).getRecyclerView());
    }

    /** The activity's cleaner page once its view is made, else null. */
    public static BaseFileCleanerFragment listOf(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFileCleanerFragment && f.getView() != null) {
                return (BaseFileCleanerFragment) f;
            }
        }
        return null;
    }

    /** The screens a test opens, closed after it: screens left open stay registered on the app's EventBus. */
    public static class Screens extends ExternalResource {
        private final List<ActivityController<?>> opened = new ArrayList<>();

        public <T extends Activity> T add(ActivityController<T> controller) {
            opened.add(controller);
            return controller.get();
        }

        /** The activity of this type that from asked Android to start, built with that intent. */
        public <T extends Activity> T follow(Activity from, Class<T> type) {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    return add(Robolectric.buildActivity(type, intent).setup());
                }
            }
            throw new AssertionError(type.getSimpleName() + " not started");
        }

        /** The photo cleaner that Home's recent-photos card opens once the home scan is done, its All page listing rows. */
        public ImageCleanerActivity recentPhotos(MainActivity main, int rows) throws Exception {
            waitFor(() -> RubbishScanner.getCachedResult() != null && RubbishScanner.itemsByPath != null);
            main.findViewById(R.id.rl_recent).performClick();
            ImageCleanerActivity cleaner = follow(main, ImageCleanerActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> laidOut(cleaner.getCleanPages().get(0)).getAdapter().getItemCount() == rows);
            return cleaner;
        }

        @Override
        protected void after() {
            for (int i = opened.size() - 1; i >= 0; i--) {
                opened.get(i).pause().stop().destroy();
            }
        }
    }
}
