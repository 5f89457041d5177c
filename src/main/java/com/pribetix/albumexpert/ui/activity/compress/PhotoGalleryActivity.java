/*
 * Shows a three-column grid of images grouped by directory, taken from the map held in
 * RubbishCacheManager's LiveData, and lets the user switch directory and open an image for
 * compression. loadData fills the grid from the map's current value and then subscribes
 * dirObserver, so later map changes refill the grid. onDirSelected refills it for a directory
 * picked in the popup. selectedDir and dirNames are shared by these three paths and decide which
 * map entry the grid shows. Tapping an image checks the file, then looks up its compression record
 * on a background thread before opening PhotoCompressActivity or showing a toast.
 */
package com.pribetix.albumexpert.ui.activity.compress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import clean.AdError;
import clean.AdInfo;
import clean.ByteTransformer;
import clean.DownloadListener;
import clean.FileChecker;
import clean.InterstitialAdListener;
import clean.AdLoadListener;
import clean.Logger;
import clean.RubbishCacheManager;
import clean.SelectImageAdapter;
import clean.SimpleItemAdapter;
import clean.ThreadHelper;
import clean.ToastUtils;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.compress.CompressRecord;
import com.pribetix.albumexpert.db.compress.CompressRecordManager;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.DirPopupWindow;
import com.pribetix.albumexpert.ui.widget.StableGridLayoutManager;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.hulk.mediation.openapi.e;

public class PhotoGalleryActivity extends BaseActivity implements View.OnClickListener, SimpleItemAdapter.OnItemClickListener, DirPopupWindow.OnDirSelectedListener {

    /**
     * Grid adapter. Its item list is cleared and refilled in place on every directory change, and
     * notifyDataSetChanged then redraws the whole grid.
     */
    private SelectImageAdapter imageAdapter;

    /**
     * Directory keys of the map, in the map's iteration order; this list backs the directory
     * popup. It stays null until a non-null map has been seen.
     */
    private List<String> dirNames;

    private DirPopupWindow dirPopup;

    /**
     * Key into the rubbish map for the directory shown. Once set, it is kept across map updates,
     * so the observer changes only the listing and not the choice.
     */
    private String selectedDir;

    private e interstitialAd;

    /**
     * start this activity
     */
    public static void start(Context context) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        final Intent intent = new Intent(context, PhotoGalleryActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phtoto_gallery);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        // The views must exist before loadData runs, because loadData writes into imageAdapter and
        // the directory label.
        initViews();
        loadData();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_photo_more).setOnClickListener(this);

        RecyclerView rvImage = (RecyclerView) findViewById(R.id.rv_image);
        rvImage.setLayoutManager(new StableGridLayoutManager(this, 3));
        imageAdapter = new SelectImageAdapter();
        imageAdapter.setOnItemClickListener(this);
        rvImage.setAdapter(imageAdapter);
    }

    /**
     * load data from cache
     */
    private void loadData() {
        // Reads the value already in the LiveData so the grid is filled at once, before any
        // observer callback.
        final HashMap<String, ListGroupItemForRubbish> rubbishData = RubbishCacheManager.getInstance().getRubbishLiveData().getValue();
        if (rubbishData != null) {
            dirNames = new ArrayList<>(rubbishData.keySet());
            // HashMap keys are not sorted, so the first directory shown is whichever key the map
            // iterates first.
            selectedDir = dirNames.get(0);
            ((TextView) findViewById(R.id.tv_select_dir)).setText(selectedDir);
            final ListGroupItemForRubbish itemForRubbish = Objects.requireNonNull(rubbishData.get(selectedDir));
            imageAdapter.getItems().addAll(itemForRubbish.children);
            imageAdapter.notifyDataSetChanged();
        }
        // LiveData also delivers its current value to a new observer once the activity is started.
        // dirObserver clears the list before adding, so that second delivery does not duplicate
        // images.
        RubbishCacheManager.getInstance().getRubbishLiveData().observe(this, dirObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_photo_more:
                // There is nothing to choose while no directory list has been built.
                if (CollectionUtils.isEmpty(dirNames)) {
                    return;
                }
                // The popup is built once and holds the list that dirNames refers to at the first
                // click; later reassignments of dirNames do not reach it.
                if (dirPopup == null) {
                    dirPopup = new DirPopupWindow(this, dirNames, this);
                }
                // The label is looked up inside the clicked row and serves as the popup's anchor.
                final TextView tvSelectDir = v.findViewById(R.id.tv_select_dir);
                dirPopup.show(tvSelectDir);
                break;
        }
    }

    @Override
    public void onDirSelected(String dirName) {
        selectedDir = dirName;
        final TextView tvSelectedDir = findViewById(R.id.tv_select_dir);
        tvSelectedDir.setText(selectedDir);
        // Clearing and refilling keeps the adapter's own list object, which is the list the
        // adapter reads from.
        imageAdapter.getItems().clear();
        final HashMap<String, ListGroupItemForRubbish> rubbishData = RubbishCacheManager.getInstance().getRubbishLiveData().getValue();
        // The picked name must be a key of the map's current value; a null map or a missing key
        // throws NullPointerException here.
        final ListGroupItemForRubbish item = Objects.requireNonNull(Objects.requireNonNull(rubbishData).get(dirName));
        imageAdapter.getItems().addAll(item.children);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Each change clears the grid and refills it with the selected directory's images. A null map
     * is ignored. While no directory is selected, the first one of a non-empty map is selected. A
     * map without selectedDir makes requireNonNull throw.
     */
    private Observer<HashMap<String, ListGroupItemForRubbish>> dirObserver = new Observer<HashMap<String, ListGroupItemForRubbish>>() {
        @Override
        public void onChanged(HashMap<String, ListGroupItemForRubbish> stringListGroupItemForRubbishHashMap) {
            updateList(stringListGroupItemForRubbishHashMap);
        }

        public void updateList(HashMap<String, ListGroupItemForRubbish> dataMap) {
            if (dataMap == null) {
                return;
            }
            if (selectedDir == null) {
                if (dataMap.isEmpty()) {
                    return;
                }
                dirNames = new ArrayList<>(dataMap.keySet());
                selectedDir = dirNames.get(0);
                ((TextView) findViewById(R.id.tv_select_dir)).setText(selectedDir);
            }
            imageAdapter.getItems().clear();
            final List<RubbishItem> rubbishItems = Objects.requireNonNull(dataMap.get(selectedDir)).children;
            imageAdapter.getItems().addAll(rubbishItems);
            imageAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dirPopup != null) {
            dirPopup.dismiss();
            dirPopup = null;
        }
        if (interstitialAd != null) {
            interstitialAd.a((AdLoadListener) null);
            interstitialAd.e();
        }
    }

    /**
     * Load callbacks only write to the log. On success, the loaded ad is also given interstitial
     * and download listeners, and each of their events is logged.
     */
    AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(e ad, boolean fromCache) {
            Logger.i("PhotoGalleryActivity", "请求插屏成功 == isCacheAd " + fromCache);
            ad.a(new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    Logger.i("PhotoGalleryActivity", "Inter onAdClosed");
                }

                @Override
                public void onAdImpressed() {
                    Logger.i("PhotoGalleryActivity", "Inter onAdImpressed");
                }

                @Override
                public void onAdClicked() {
                    Logger.i("PhotoGalleryActivity", "Inter onAdClicked");
                }
            });

            ad.a(new DownloadListener() {
                @Override
                public void onDownloadStarted(String adId) {

                }

                @Override
                public void onDownloadFinished(String adId) {
                    Logger.i("PhotoGalleryActivity", "onDownloadFinished =====   " + adId);
                }

                @Override
                public void onDownloadFailed(String adId) {
                    Logger.i("PhotoGalleryActivity", "onDownloadFinished =====   " + adId);
                }

                @Override
                public void onInstalled(String adId) {
                    Logger.i("PhotoGalleryActivity", "onInstalled =====   " + adId);
                }
            });
            if (ad.g()) {
                ad.f();
            }
        }

        @Override
        public void onAdShow(AdInfo adInfo) {

        }

        @Override
        public void onAdFailed(AdError adError, AdInfo adInfo) {
            Logger.i("PhotoGalleryActivity", "请求插屏失败 == " + adError.toString());
        }
    };

    @Override
    public void onItemClick(SimpleItemAdapter adapter, View view, int position) {
        if (adapter instanceof SelectImageAdapter) {
            // position indexes the adapter's current list, so it refers to an item of the
            // directory shown when the tap happened.
            final String path = ((RubbishItem) ((SelectImageAdapter) adapter).getItems().get(position)).path;
            // check exists
            if (!FileChecker.exists(path)) {
                // A missing file stops here with a toast, before any database work.
                ToastUtils.show(App.app, "图片不存在，或已损坏", Toast.LENGTH_SHORT);
                return;
            }
            // check is or not compressed
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Records are keyed by ByteTransformer.encode(path), not the raw path, so
                    // writers must use the same key.
                    final CompressRecord record = CompressRecordManager.getInstance().queryByKey(ByteTransformer.encode(path));
                    // No record means the image was never compressed, so the else branch opens the
                    // compression screen directly. With a record, an empty compressed path gives
                    // one tip, and a compressed path whose file still exists gives another. A
                    // compressed path whose file is gone leaves tips null, so the compression
                    // screen opens again.
                    if (record != null) {
                        String tips = null;
                        if (TextUtils.isEmpty(record.getCompressedPath())) {
                            tips = "此文件已压缩完毕";
                        } else {
                            if (FileChecker.exists(record.getCompressedPath())) {
                                tips = "此文件已不能再次压缩";
                            }
                        }
                        if (TextUtils.isEmpty(tips)) {
                            // This call runs on the background thread, with the activity as the
                            // context.
                            PhotoCompressActivity.start(PhotoGalleryActivity.this, path);
                        } else {
                            final String toast = tips;
                            // The query runs on a Task background thread, so the toast is posted
                            // to the main handler; the delay of 0 only queues it.
                            ThreadHelper.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(App.app, toast, Toast.LENGTH_SHORT);
                                }
                            }, 0);
                        }
                    } else {
                        PhotoCompressActivity.start(PhotoGalleryActivity.this, path);
                    }
                    return null;
                }
            });
        }
    }
}
