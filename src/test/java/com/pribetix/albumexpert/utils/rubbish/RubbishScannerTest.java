package com.pribetix.albumexpert.utils.rubbish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.MediaStore;

import clean.LegacyMediaProvider;
import clean.StorageVolumes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

/**
 * The junk scan, started as the scan screen starts it, sorts a storage tree into the list groups:
 * the cache dir that the shipped cache_rule names for an installed app (1001), empty folders and
 * ad dirs (1002), big files (1006) and the leftover dir of an app that is not installed, named by the
 * shipped fm_rel (1007).
 */
@RunWith(RobolectricTestRunner.class)
public class RubbishScannerTest {
    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As App.onCreate does.
        RubbishEnvHolder.setConfig(new RubbishEnvImpl(app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        root = root.getCanonicalFile();
        // Results of an earlier scan in this process are not replayed.
        RubbishScanner.clearCache();
        RubbishScanner.clearUncleanedItems();
    }

    @After
    public void waitForScanThreads() throws Exception {
        RubbishScanner scanner = RubbishScanner.getInstance(app);
        for (Thread t : new Thread[]{scanner.cacheScanThread, scanner.sdScanThread, scanner.memoryScanThread}) {
            if (t != null) {
                t.join(60000);
            }
        }
    }

    /** Also used by the junk list's flow test. */
    public static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Writes size zero bytes to f, making its folders. */
    public static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private File file(String relPath, int size) throws Exception {
        return write(new File(root, relPath), size);
    }

    /** Runs the scan the way RubbishCleanScanActivity does and collects the groups it reports. */
    private Map<Integer, RubbishScanner.CleanCategory> scan(final int... groups) throws Exception {
        final Map<Integer, RubbishScanner.CleanCategory> found = new HashMap<>();
        final CountDownLatch latch = new CountDownLatch(groups.length);
        Context appContext = app;
        RubbishScanner.ScanListener listener = new RubbishScanner.ScanListener(appContext) {
            @Override
            public void onCategoryFinished(RubbishScanner.CleanCategory list) {
                synchronized (found) {
                    for (int g : groups) {
                        if (g == list.categoryType && !found.containsKey(g)) {
                            found.put(g, list);
                            latch.countDown();
                        }
                    }
                }
            }

            @Override
            public void onAllFinished() {
            }

            @Override
            public void onProgress(String text, int category, long size) {
            }
        };
        RubbishScanner scanner = RubbishScanner.getInstance(appContext);
        scanner.addListener(listener);
        try {
            List<String> pkgs = PackageManagerUtils.getInstalledPackageNames(appContext);
            if (pkgs == null) {
                pkgs = new ArrayList<>();
            }
            CompoundedQueryManager.getInstance(appContext).startQueries(pkgs);
            scanner.startScan(pkgs, StorageVolumes.getAllVolumes(appContext),
                    UsageAccessHelper.hasUsageAccess(appContext));
            assertTrue("groups not all reported: " + found.keySet(), latch.await(90, TimeUnit.SECONDS));
        } finally {
            scanner.removeListener(listener);
        }
        return found;
    }

    private static RubbishItem find(RubbishScanner.CleanCategory category, String displayName) {
        for (RubbishItem item : category.items) {
            if (displayName.equals(item.displayName) || displayName.equals(item.dataPath)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void scanSortsStorageTreeIntoGroups() throws Exception {
        install(app, "com.opera.browser");
        file("Opera/cache/page1.tmp", 3000);
        file("Opera/cache/page2.tmp", 5000);
        File empty = new File(root, "EmptyFolder");
        empty.mkdirs();
        file("baidu/searchbox/history.dat", 4000);
        file("vungle_cache/ad1.dat", 3000);
        File big = new File(root, "Movies/trip.bin");
        big.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(11L * 1024 * 1024);
        }

        Map<Integer, RubbishScanner.CleanCategory> groups = scan(1001, 1002, 1006, 1007);

        // App cache: the Opera/cache rule of com.opera.browser, both files.
        RubbishItem cache = find(groups.get(1001), "com.opera.browser");
        assertNotNull("no cache item in " + groups.get(1001).items, cache);
        assertEquals(8000, cache.size);

        // Empty folders: one entry listing the folder.
        RubbishItem folders = find(groups.get(1002), app.getString(com.pribetix.albumexpert.R.string.empty_folder));
        assertNotNull(folders);
        assertTrue(folders.dirSet.contains(empty.getAbsolutePath() + "/"));
        assertEquals(1024, folders.size);
        // Ad dirs (fm_rel rows of content type 101) join the same group.
        RubbishItem ads = find(groups.get(1002), "Ad cache");
        assertNotNull("no ad item in " + groups.get(1002).items, ads);
        assertEquals(3000, ads.size);

        // Big files: the 11 MB file.
        RubbishItem bigItem = find(groups.get(1006), "trip.bin");
        assertNotNull(bigItem);
        assertEquals(big.getAbsolutePath(), bigItem.path);
        assertEquals(11L * 1024 * 1024, bigItem.size);

        // Leftovers: the baidu dir of com.baidu.searchbox, which is not installed.
        RubbishItem leftover = find(groups.get(1007), "Baidu Search leftovers");
        assertNotNull("no leftover in " + groups.get(1007).items, leftover);
        assertTrue(leftover.dirSet.contains(new File(root, "baidu").getAbsolutePath()));
        assertEquals(4000, leftover.size);
    }

    @Test
    public void rulesOfInstalledOrMissingAppsDoNotMatch() throws Exception {
        // The leftover rule of an installed app and the cache rule of an app that is not
        // installed stay silent; the leftover of an app that is gone is still found.
        install(app, "com.baidu.searchbox");
        file("baidu/searchbox/history.dat", 4000);
        file("BaiduMap/cache/tiles.dat", 6000);
        file("netease/cloudmusic/song.tmp", 2000);

        Map<Integer, RubbishScanner.CleanCategory> groups = scan(1001, 1007);

        assertNull(find(groups.get(1007), "Baidu Search leftovers"));
        assertNull(find(groups.get(1001), "com.baidu.BaiduMap"));
        RubbishItem gone = find(groups.get(1007), "NetEase Music leftovers");
        assertNotNull(gone);
        assertEquals(2000, gone.size);
        assertEquals(2000, groups.get(1007).totalCount);
    }

    @Test
    public void logFilesOfAppDataAreNotListed() throws Exception {
        // The media store's .log files are temp files, except those in apps' own data.
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        File appLog = file("Android/data/com.example.notes/files/sync.log", 2000);
        File log = file("Download/install.log", 3000);
        for (File f : new File[]{appLog, log}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            row.put(MediaStore.MediaColumns.SIZE, f.length());
            app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        }

        RubbishItem temp = find(scan(1002).get(1002), app.getString(com.pribetix.albumexpert.R.string.temp_files));

        assertNotNull(temp);
        assertTrue(temp.pathSet.toString(), temp.pathSet.contains(log.getAbsolutePath()));
        assertFalse(temp.pathSet.toString(), temp.pathSet.contains(appLog.getAbsolutePath()));
    }

    /** The cache and leftover scans unpack their rule files into one folder at the same time. */
    @Test
    public void ruleFilesUnpackedAtOnceBothLand() throws Exception {
        File dir = new File(app.getFilesDir(), "rubbish");
        for (int round = 0; round < 400; round++) {
            File[] old = dir.listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
            dir.delete();
            final String[] paths = new String[2];
            final CyclicBarrier start = new CyclicBarrier(2);
            Thread[] scans = new Thread[2];
            for (int i = 0; i < 2; i++) {
                final int which = i;
                final CacheRuleConfig.RuleFiles rules = i == 0 ? CacheRuleConfig.cacheRule : CacheRuleConfig.fmRelRule;
                scans[i] = new Thread(() -> {
                    try {
                        start.await();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    paths[which] = rules.prepareDatFile(app);
                });
                scans[i].start();
            }
            for (Thread scan : scans) {
                scan.join();
            }
            for (String path : paths) {
                assertTrue("round " + round + ": " + path, path != null && new File(path).isFile());
            }
        }
    }
}
