package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The similar-photo scan as HomeFragment and ImageQualityActivity start it: photos in MediaStore,
 * SimilarImageScanner, SimilarImageFinder underneath.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimilarImageScannerTest {

    /** MediaStore as far as the scan reads it: rows inserted by the test, returned by query. */
    public static class FakeMediaProvider extends ContentProvider {
        public static final List<ContentValues> rows = new ArrayList<>();
        public static boolean denied;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (denied) {
                throw new SecurityException("no storage permission");
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FakeMediaProvider.rows.clear();
        FakeMediaProvider.denied = false;
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        SimilarImageScanner.getInstance().clearResults();
    }

    @Test
    public void twoNearIdenticalPhotosAndOneDifferentGiveOneGroupOfTwo() throws Exception {
        String a = addPhoto("a.jpg", gradient(false, 0), now - 60_000);
        String c = addPhoto("c.jpg", gradient(true, 0), now - 45_000);
        String b = addPhoto("b.jpg", gradient(false, 6), now - 30_000);

        Recorder recorder = scan();

        assertEquals(1, recorder.finished.size());
        ImageGroup group = recorder.finished.get(0);
        HashSet<String> paths = new HashSet<>();
        for (ImageItem item : group.images) {
            paths.add(item.path);
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(a, b)), paths);
        assertEquals(2, SimilarImageScanner.getInstance().countSimilarImages());
        assertEquals(new File(a).length() + new File(b).length(), SimilarImageScanner.getInstance().getTotalSize());
        assertEquals(2, recorder.found);
        assertTrue(recorder.updated);
    }

    @Test
    public void alikePhotosTakenHoursApartAreNotGrouped() throws Exception {
        addPhoto("a.jpg", gradient(false, 0), now - 5 * 3600_000L);
        addPhoto("b.jpg", gradient(false, 6), now);

        assertTrue(scan().finished.isEmpty());
    }

    @Test
    public void aFailedQueryStillEndsTheScanAndAllowsTheNextOne() throws Exception {
        FakeMediaProvider.denied = true;
        assertTrue(scan().finished.isEmpty());

        FakeMediaProvider.denied = false;
        addPhoto("a.jpg", gradient(false, 0), now - 60_000);
        addPhoto("b.jpg", gradient(false, 6), now - 30_000);
        assertEquals(1, scan().finished.size());
    }

    private Recorder scan() throws InterruptedException {
        Recorder recorder = new Recorder();
        SimilarImageScanner scanner = SimilarImageScanner.getInstance();
        scanner.addListener(recorder);
        scanner.startScan(app);
        assertTrue("scan did not finish", recorder.done.await(30, TimeUnit.SECONDS));
        scanner.removeListener(recorder);
        return recorder;
    }

    /** 96x80 picture whose brightness rises (or falls) from left to right; noise shifts pixels. */
    private static int[] gradient(boolean falling, int noise) {
        int[] pixels = new int[96 * 80];
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 96; x++) {
                int v = 20 + x * 2 + (y % 7 == 0 ? noise : 0);
                if (falling) {
                    v = 235 - x * 2;
                }
                pixels[y * 96 + x] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        return pixels;
    }

    private String addPhoto(String name, int[] pixels, long dateTaken) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(96, 80, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 96, 0, 0, 96, 80);
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    private static class Recorder implements SimilarImageScanner.ScanListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile List<ImageGroup> finished;
        volatile boolean updated;
        volatile int found;

        @Override
        public void onResultsUpdated(List<ImageGroup> results) {
            updated = true;
        }

        @Override
        public void onDuplicateFound(ImageGroup group, ImageItem item, int progress) {
            found++;
        }

        @Override
        public void onScanFinished(List<ImageGroup> results) {
            finished = new ArrayList<>(results);
            done.countDown();
        }
    }
}
