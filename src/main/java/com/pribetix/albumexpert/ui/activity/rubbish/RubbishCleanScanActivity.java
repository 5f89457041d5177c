package com.pribetix.albumexpert.ui.activity.rubbish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import clean.FileSizeUtils;
import clean.Logger;
import clean.PreferenceUtils;
import clean.StatisticLogger;
import clean.StorageVolumes;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.rubbish.IncreaseLinearlayout;
import com.pribetix.albumexpert.utils.rubbish.CleanCoolDown;
import com.pribetix.albumexpert.utils.rubbish.CompoundedQueryManager;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.PackageManagerUtils;
import com.pribetix.albumexpert.utils.rubbish.RubbishDelegate;
import com.pribetix.albumexpert.utils.rubbish.RubbishEnvHolder;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;
import com.pribetix.albumexpert.utils.rubbish.RubbishScanner;
import com.pribetix.albumexpert.utils.rubbish.UsageAccessHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Junk scan: loads the cache rules, runs the junk scanner over every storage volume while showing
 * the scanned path and the growing size, then hands the titled groups to
 * RubbishCleanListActivity, or shows the result page when there is nothing to clean.
 */
public class RubbishCleanScanActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RubbishCleanScanActivity";

    /**
     * Bytes found that only a permission lets the app clean: the system cache while usage access
     * is not granted. RubbishCleanListActivity compares it with 100 MB to offer usage access.
     */
    public static long permissionJunkSize = 0;

    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISHED = 2;

    private View rootView;
    private View backButton;
    private TextView titleView;
    private TextView pathView;
    private IncreaseLinearlayout sizeLayout;

    private boolean isDeepClean = false;
    private boolean scanDone = false;
    private volatile String lastPath;
    private volatile long scannedSize = 0;
    private final SparseArray<RubbishScanner.CleanCategory> categories = new SparseArray<>();
    private RubbishScanner.ScanListener scanListener;

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    updateProgress();
                    break;
                case MSG_FINISHED:
                    onScanFinished();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubbish_clean_scan);
        if (getIntent() != null) {
            isDeepClean = getIntent().getBooleanExtra("key_extra_is_deep_clean", false);
        }
        initViews();
        // The junk clean counts as used once its scan is opened; the junk guide stops showing.
        PreferenceUtils.putBoolean(getApplicationContext(), "key_is_use_junk_clean", true);
        StatisticLogger.logShow("junk_scan", "", "");

        // Cleaned a moment ago with nothing left over: there is nothing to scan for.
        if (!CleanCoolDown.isCoolDownOver(this) && RubbishScanner.getUncleanedItems() == null) {
            showOptimized();
            return;
        }
        startScan();
    }

    private void initViews() {
        setStatusBarColor(getResources().getColor(R.color.color_main));
        rootView = findViewById(R.id.root);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        pathView = findViewById(R.id.tv_scan_path);
        sizeLayout = findViewById(R.id.layout_rubbish_scan_increaselayout);
        titleView.setText(isDeepClean ? R.string.string_clean_system_cache : R.string.junk_files);
        backButton.setOnClickListener(this);
        sizeLayout.setTitleSize(42.0F);
        sizeLayout.setUnitSize(16.0F);
        updateProgress();
    }

    private void startScan() {
        final Context appContext = getApplicationContext();
        scanListener = new RubbishScanner.ScanListener(appContext) {
            @Override
            public void onCategoryFinished(RubbishScanner.CleanCategory list) {
                if (list == null) {
                    return;
                }
                synchronized (categories) {
                    categories.put(list.categoryType, list);
                }
            }

            @Override
            public void onAllFinished() {
                uiHandler.sendEmptyMessage(MSG_FINISHED);
            }

            @Override
            public void onProgress(String text, int category, long size) {
                if (!TextUtils.isEmpty(text)) {
                    lastPath = text;
                }
                scannedSize += size;
                if (!uiHandler.hasMessages(MSG_PROGRESS)) {
                    uiHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 100);
                }
            }
        };
        final RubbishScanner scanner = RubbishScanner.getInstance(appContext);
        scanner.addListener(scanListener);
        new Thread("junk-scan-start") {
            @Override
            public void run() {
                List<String> pkgs = PackageManagerUtils.getInstalledPackageNames(appContext);
                if (pkgs == null) {
                    pkgs = new ArrayList<>();
                }
                CompoundedQueryManager.getInstance(appContext).startQueries(pkgs);
                // With usage access granted, a saved list without system cache is scanned again.
                scanner.startScan(pkgs, StorageVolumes.getAllVolumes(appContext),
                        UsageAccessHelper.hasUsageAccess(appContext));
            }
        }.start();
    }

    private void updateProgress() {
        String[] parts = FileSizeUtils.splitSizeParts(scannedSize);
        sizeLayout.setTitle(parts[0]);
        sizeLayout.setUnit(parts[1]);
        if (lastPath != null) {
            pathView.setText(lastPath);
        }
    }

    /**
     * Runs once, on the main thread, after the scanner reports every type done.
     */
    private void onScanFinished() {
        if (scanDone || isFinishing()) {
            return;
        }
        scanDone = true;
        RubbishScanner scanner = RubbishScanner.getInstance(getApplicationContext());
        scanner.removeListener(scanListener);

        long totalSize = 0;
        long selectedSize = 0;
        long sysCacheSize = 0;
        List<ListGroupItemForRubbish> groups = new ArrayList<>();
        // The list's groups in order: the first seven categories with their titles.
        for (int i = 0; i < ListGroupItemForRubbish.titleResIds.length; i++) {
            RubbishScanner.CleanCategory cat;
            synchronized (categories) {
                cat = categories.get(ListGroupItemForRubbish.categoryIds[i]);
            }
            if (cat == null || cat.items == null || cat.items.isEmpty()) {
                continue;
            }
            ListGroupItemForRubbish group = new ListGroupItemForRubbish();
            group.categoryId = ListGroupItemForRubbish.categoryIds[i];
            group.title = getString(ListGroupItemForRubbish.titleResIds[i]);
            group.children = cat.items;
            // CleanCategory keeps the size in totalCount.
            group.totalSize = cat.totalCount;
            for (RubbishItem item : group.children) {
                item.groupItem = group;
                if (item.category == 109) {
                    sysCacheSize += item.size;
                }
            }
            group.execute();
            // The list adds or takes away each row whose check changes, so it starts from the rows
            // that start checked, not from the category's selected total.
            group.selectedSize = checkedSize(group.children);
            groups.add(group);
            totalSize += group.totalSize;
            selectedSize += group.selectedSize;
        }
        permissionJunkSize = UsageAccessHelper.hasUsageAccess(this) ? 0 : sysCacheSize;
        Logger.d(TAG, "scan finished, total=" + totalSize + ", selected=" + selectedSize);

        if (totalSize <= 0) {
            showOptimized();
            return;
        }
        scanner.setRubbishItems(groups);
        Intent intent = new Intent(this, RubbishCleanListActivity.class);
        intent.putExtra("INTENT_TOTAL_SIZE", totalSize);
        intent.putExtra("INTENT_SELECETED_SIZE", selectedSize);
        intent.putExtra("INTENT_CAN_CLEAN_CACHE", sysCacheSize > 0);
        intent.putExtra("key_extra_is_deep_clean", isDeepClean);
        RubbishDelegate.launchActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                Pair.create(rootView, "CONTENT")).toBundle());
        finish();
    }

    /**
     * Bytes of the leaves at 102, summed through their parents.
     */
    private static long checkedSize(List<RubbishItem> items) {
        long size = 0;
        for (RubbishItem item : items) {
            if (item.children != null && !item.children.isEmpty()) {
                size += checkedSize(item.children);
            } else if (item.checkState == 102) {
                size += item.size;
            }
        }
        return size;
    }

    private void showOptimized() {
        Bundle b = new Bundle();
        b.putLong("junk_size", 0);
        b.putBoolean("BUNDLE_CAN_CLEAR_SYS_CACHE", false);
        b.putBoolean("use_anim", true);
        RubbishEnvHolder.getConfig().showResultPageWithFlag(this, getString(R.string.string_optimized), "", isDeepClean, b);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
        if (scanListener != null && !scanDone) {
            RubbishScanner.getInstance(getApplicationContext()).removeListener(scanListener);
        }
    }
}
