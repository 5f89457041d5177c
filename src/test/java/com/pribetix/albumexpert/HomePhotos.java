package com.pribetix.albumexpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** What a user's phone holds before the app starts (photos in files and in the media store), and the user's taps on the permission dialog. */
public class HomePhotos {

    /** The media store: the rows inserted, in pages ("... offset n" ends the order). */
    public static class Media extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            String[] w = String.valueOf(order).split(" ");
            int from = w.length > 1 && w[w.length - 2].equals("offset") ? Integer.parseInt(w[w.length - 1]) : 0;
            for (ContentValues row : rows.subList(Math.min(from, rows.size()), rows.size())) {
                Object[] values = new Object[columns.length];
                for (int k = 0; k < values.length; k++) values[k] = row.get(columns[k]);
                c.addRow(values);
            }
            return c;
        }
        public Uri insert(Uri u, ContentValues v) { rows.add(v); v.put("_id", rows.size()); return ContentUris.withAppendedId(u, rows.size()); }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String w, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
    }

    /** Camera: two alike photos and one over 512 KB; one screenshot. The app was installed just now. */
    public static void put(Application app) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        Media.rows.clear();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        photo(app, "DCIM/Camera/IMG_0001.jpg", 96, 2, 0);
        photo(app, "DCIM/Camera/IMG_0002.jpg", 96, 2, 9);
        photo(app, "DCIM/Camera/IMG_0003.jpg", 800, 0, 0);
        photo(app, "Pictures/Screenshots/Screen_01.jpg", 90, -2, 0);
    }

    /** A w x 3w/4 JPEG: a grey ramp (stripes every 7th row), or noise when slope is 0. */
    private static void photo(Application app, String path, int w, int slope, int stripes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Random random = new Random(7);
        int[] px = new int[w * w * 3 / 4];
        for (int i = 0; i < px.length; i++) {
            int v = 128 + slope * (i % w - w / 2) + (i / w % 7 == 0 ? stripes : 0);
            px[i] = 0xff000000 | (slope == 0 ? random.nextInt() : v * 0x10101);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(px, w, px.length / w, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        long taken = System.currentTimeMillis() - 60_000L * path.length();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        row.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, taken / 1000);
        row.put(MediaStore.MediaColumns.DATE_ADDED, taken / 1000);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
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

    /** Runs the main looper (the scans post back to it) until the condition holds, 60 s at most. */
    public static void idleUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
