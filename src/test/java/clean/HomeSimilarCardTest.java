package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The home screen's similar-photos card: HomeFragment starts the scan and shows the count.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSimilarCardTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SimilarImageScannerTest.FakeMediaProvider.rows.clear();
        SimilarImageScannerTest.FakeMediaProvider.denied = false;
        Robolectric.setupContentProvider(SimilarImageScannerTest.FakeMediaProvider.class, MediaStore.AUTHORITY);
        SimilarImageScanner.getInstance().clearResults();
    }

    @Test
    public void similarCardCountsThePhotosOfTheGroups() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        addPhoto(new File(dir, "a.jpg"), 0, now - 60_000);
        addPhoto(new File(dir, "b.jpg"), 6, now - 30_000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View card = main.findViewById(R.id.rl_similar);
        final TextView count = main.findViewById(R.id.tv_similar_size);
        waitFor("similar card", () -> card.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.string_image_count, "2"), count.getText().toString());
    }

    private void addPhoto(File file, int noise, long dateTaken) throws Exception {
        int[] pixels = new int[96 * 80];
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 96; x++) {
                int v = 20 + x * 2 + (y % 7 == 0 ? noise : 0);
                pixels[y * 96 + x] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(96, 80, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 96, 0, 0, 96, 80);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
