package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.MediaStore;

import com.pribetix.albumexpert.HomePhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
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

    private LegacyMediaProvider media;

    @Before
    public void setUp() {
        media = Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        SimilarImageScanner.getInstance().clearResults();
    }

    @Test
    public void twoNearIdenticalPhotosAndOneDifferentGiveOneGroupOfTwo() throws Exception {
        String a = photo("a.jpg", 2, 0, 60_000);
        String c = photo("c.jpg", -2, 0, 45_000);
        String b = photo("b.jpg", 2, 6, 30_000);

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
        photo("a.jpg", 2, 0, 5 * 3600_000L);
        photo("b.jpg", 2, 6, 0);

        assertTrue(scan().finished.isEmpty());
    }

    @Test
    public void aFailedQueryStillEndsTheScanAndAllowsTheNextOne() throws Exception {
        media.denied = true;
        assertTrue(scan().finished.isEmpty());

        media.denied = false;
        photo("a.jpg", 2, 0, 60_000);
        photo("b.jpg", 2, 6, 30_000);
        assertEquals(1, scan().finished.size());
    }

    private Recorder scan() throws InterruptedException {
        Recorder recorder = new Recorder();
        SimilarImageScanner scanner = SimilarImageScanner.getInstance();
        scanner.addListener(recorder);
        scanner.startScan(RuntimeEnvironment.getApplication());
        // The scanner clears its busy flag only after onScanFinished, so a call made right after
        // the last scan's callback can be dropped; it is made again until a scan reports.
        for (int i = 0; i < 30 && !recorder.done.await(1, TimeUnit.SECONDS); i++) {
            scanner.startScan(RuntimeEnvironment.getApplication());
        }
        assertTrue("scan did not finish", recorder.done.getCount() == 0);
        scanner.removeListener(recorder);
        return recorder;
    }

    /** A 96x72 grey ramp, rising or falling with the slope; stripes shift every 7th row. */
    private static String photo(String name, int slope, int stripes, long age) throws Exception {
        return HomePhotos.photo("DCIM/Camera/" + name, 96, slope, stripes, age).getAbsolutePath();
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
