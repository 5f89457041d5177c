package com.pribetix.albumexpert.ui.activity.rubbish;

import static com.pribetix.albumexpert.utils.rubbish.RubbishScannerTest.install;
import static com.pribetix.albumexpert.utils.rubbish.RubbishScannerTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import clean.JunkGuideDialog;
import clean.ThreadHelper;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.ViewTypeItem;
import com.pribetix.albumexpert.ui.widget.StickyHeaderRecyclerView;
import com.pribetix.albumexpert.utils.rubbish.CleanCoolDown;
import com.pribetix.albumexpert.utils.rubbish.CompoundedQueryManager;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;
import com.pribetix.albumexpert.utils.rubbish.RubbishScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

/**
 * The junk clean as Home starts it: scan a storage tree, see the checked size, untick all, select
 * the empty folders and the ad cache in the list, clean them, and see the freed size on the
 * result page.
 */
@RunWith(RobolectricTestRunner.class)
public class RubbishCleanTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The engine's singletons keep the looper thread and context of the test that made them.
        ReflectionHelpers.setStaticField(ThreadHelper.class, "looperThread", null);
        ReflectionHelpers.setStaticField(RubbishScanner.class, "instance", null);
        ReflectionHelpers.setStaticField(CompoundedQueryManager.class, "instance", null);
        RubbishScanner.clearCache();
        RubbishScanner.clearUncleanedItems();
    }

    @Test
    public void scanSelectCleanShowsFreedSize() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File empty1 = new File(root, "OldStuff/empty1");
        File empty2 = new File(root, "Backup/leftover/empty2");
        File photo = new File(root, "DCIM/Camera/keep.jpg");
        assertTrue(empty1.mkdirs() && empty2.mkdirs() && photo.getParentFile().mkdirs());
        write(photo, 4096);
        // Checked at the start: only the cache file of an installed app with a cache rule. The
        // leftovers of an app that is gone and the ad cache start unchecked.
        install(app, "com.UCMobile.intl");
        write(new File(root, "Android/data/com.UCMobile.intl/cache/v1.tmp"), 2600);
        write(new File(root, "baidu/searchbox/history.dat"), 4700);
        File ad = new File(root, "vungle_cache/ad1.dat");
        write(ad, 3900);

        Activity scan = Robolectric.buildActivity(RubbishCleanScanActivity.class).setup().get();
        Intent listIntent = waitForStart(scan, RubbishCleanListActivity.class, 90_000);
        assertFalse("the junk guide stops once the junk clean is used", JunkGuideDialog.shouldShow());
        assertEquals("the list starts from the checked rows", 2600, listIntent.getLongExtra("INTENT_SELECETED_SIZE", -1));

        RubbishCleanListActivity list = Robolectric.buildActivity(RubbishCleanListActivity.class, listIntent).setup().get();
        idle(500);
        StickyHeaderRecyclerView rv = list.findViewById(R.id.rubbish_list_rlv);
        View cleanButton = list.findViewById(R.id.clean_btn);
        assertTrue(cleanButton.isEnabled());
        // With every group unticked, Clean is off and starts nothing.
        checkOnly(rv, 0);
        assertFalse(cleanButton.isEnabled());
        cleanButton.performClick();
        idle(500);
        assertNull(shadowOf(list).getNextStartedActivity());

        // Only the group holding the empty folders and the ad cache is selected.
        ListGroupItemForRubbish folders = checkOnly(rv, 1002);
        assertNotNull("the empty folders are found", folders);
        assertEquals(102, folders.getCheckState());
        long expected = 0;
        for (RubbishItem item : folders.children) {
            expected += item.size;
        }
        assertEquals(2048 + 3900, expected);

        assertTrue(cleanButton.isEnabled());
        cleanButton.performClick();
        Intent cleaningIntent = waitForStart(list, RubbishCleaningScanActivity.class, 20_000);
        assertEquals(expected, cleaningIntent.getLongExtra("junk_size", -1));

        for (int i = 0; i < 200 && (empty1.exists() || empty2.exists() || ad.exists()); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertFalse(empty1.exists());
        assertFalse(empty2.exists());
        assertFalse(ad.exists());
        assertTrue("unselected files stay", photo.exists() && new File(root, "baidu/searchbox/history.dat").exists());

        Activity cleaning = Robolectric.buildActivity(RubbishCleaningScanActivity.class, cleaningIntent).setup().get();
        idle(2500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(100);
        }
        Intent transitionIntent = waitForStart(cleaning, ResultCommonTransitionActivity.class, 10_000);
        Activity transition = Robolectric.buildActivity(ResultCommonTransitionActivity.class, transitionIntent).setup().get();
        Intent resultIntent = waitForStart(transition, RubbishCleanedResultActivity.class, 20_000);

        Activity result = Robolectric.buildActivity(RubbishCleanedResultActivity.class, resultIntent).setup().get();
        String[] parts = clean.FileSizeUtils.splitSizeParts(expected);
        String freed = String.format(Locale.US, app.getString(R.string.string_junk_cleaned_size), parts[0] + parts[1]);
        assertEquals(freed, ((TextView) result.findViewById(R.id.layout_common_result_text_title)).getText().toString());
    }

    @Test
    public void cleanedMomentsAgoShowsOptimizedWithoutScan() {
        CleanCoolDown.setLastCleanTime(app, System.currentTimeMillis());

        Activity scan = Robolectric.buildActivity(RubbishCleanScanActivity.class).setup().get();

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ResultCommonTransitionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.string_optimized), next.getStringExtra("commontransition_bottomtitle_text"));
        assertEquals(0, next.getLongExtra("junk_size", -1));
        assertTrue(scan.isFinishing());
    }

    /**
     * Taps group check boxes until only the group of the given category is fully checked; returns
     * that group.
     */
    private static ListGroupItemForRubbish checkOnly(StickyHeaderRecyclerView rv, int category) {
        ListGroupItemForRubbish kept = null;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < rv.getRecyclerView().getAdapter().getItemCount(); i++) {
                ViewTypeItem item = rv.getRecyclerView().getItem(i);
                if (!(item instanceof ListGroupItemForRubbish) || ((ListGroupItemForRubbish) item).children == null) {
                    continue;
                }
                ListGroupItemForRubbish group = (ListGroupItemForRubbish) item;
                if (group.categoryId == category) {
                    kept = group;
                }
                int wanted = group.categoryId == category ? 102 : 101;
                if (group.getCheckState() != wanted) {
                    rv.getRecyclerView().scrollToPosition(i);
                    idle(100);
                    RecyclerView.ViewHolder holder = rv.getRecyclerView().findViewHolderForAdapterPosition(i);
                    assertNotNull(holder);
                    holder.itemView.findViewById(R.id.size_and_checkbox_container).performClick();
                    idle(100);
                }
            }
        }
        return kept;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles the main looper while the background scan or clean runs, until an activity starts.
     */
    private static Intent waitForStart(Activity from, Class<?> target, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (System.nanoTime() < end) {
            idle(100);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                assertEquals(target.getName(), next.getComponent().getClassName());
                return next;
            }
            Thread.sleep(20);
        }
        fail("no " + target.getSimpleName() + " started");
        return null;
    }
}
