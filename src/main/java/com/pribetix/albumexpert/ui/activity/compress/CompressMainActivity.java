/*
 * Shows the images of the shared rubbish cache's all-label group in a three-column grid, and keeps
 * the grid current by drawing the cache's LiveData value once and then observing it. Tapping an
 * image first checks that the file exists. A background task then looks up a compress record keyed
 * by the encoded path, and either opens the compression screen or shows a toast. Finishing the
 * screen posts the cache's changed flag over EventBus and releases the cache.
 */
package com.pribetix.albumexpert.ui.activity.compress;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import clean.AdError;
import clean.AdInfo;
import clean.AdLoadListener;
import clean.BooleanHolder;
import clean.ByteTransformer;
import clean.CleanUtils;
import clean.DownloadListener;
import clean.FileChecker;
import clean.InterstitialAdListener;
import clean.Logger;
import clean.RubbishCacheManager;
import clean.SelectImageAdapter;
import clean.SimpleItemAdapter;
import clean.StatisticLogger;
import clean.ThreadHelper;
import clean.ToastUtils;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.compress.CompressRecord;
import com.pribetix.albumexpert.db.compress.CompressRecordManager;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.StableGridLayoutManager;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.hulk.mediation.openapi.InterstitialAd;

/**
 * <pre>
 *      desc   : 图片压缩主界面
 * </pre>
 */
public class CompressMainActivity extends BaseActivity implements View.OnClickListener, SimpleItemAdapter.OnItemClickListener {

    /**
     * Created in setupViews and filled in place by updateView, so setupViews must run before
     * observeData or updateView would hit a null adapter.
     */
    private SelectImageAdapter adapter;

    private InterstitialAd interstitialAd;

    /**
     * Forwards each LiveData change to updateView; it is registered with this activity as
     * lifecycle owner in observeData.
     */
    private Observer<HashMap<String, ListGroupItemForRubbish>> groupObserver = new Observer<HashMap<String, ListGroupItemForRubbish>>() {
        @Override
        public void onChanged(HashMap<String, ListGroupItemForRubbish> data) {
            updateView(data);
        }
    };

    /**
     * On a successful load it attaches interstitial and download listeners that only log, then
     * shows the ad if it reports itself loaded.
     */
    AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdLoadFailed(AdError error, AdInfo adInfo) {
            Logger.debug("CompressMainActivity", "请求插屏失败 == " + error.toString());
        }

        @Override
        public void onAdLoaded(InterstitialAd ad, boolean isCacheAd) {
            Logger.debug("CompressMainActivity", "请求插屏成功 == isCacheAd " + isCacheAd);
            ad.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    Logger.debug("CompressMainActivity", "Inter onAdClosed");
                }

                @Override
                public void onAdImpressed() {
                    Logger.debug("CompressMainActivity", "Inter onAdImpressed");
                }

                @Override
                public void onAdClicked() {
                    Logger.debug("CompressMainActivity", "Inter onAdClicked");
                }
            });
            ad.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadFinished(String apkName) {
                    Logger.debug("CompressMainActivity", "onDownloadFinished =====   " + apkName);
                }

                @Override
                public void onDownloadComplete(String mediationUnitId) {
                    Logger.debug("CompressMainActivity", "onDownloadFinished =====   " + mediationUnitId);
                }

                @Override
                public void onInstalled(String apkName) {
                    Logger.debug("CompressMainActivity", "onInstalled =====   " + apkName);
                }

                @Override
                public void onDownloadStart(String mediationUnitId) {
                }
            });
            if (ad.isAdLoaded()) {
                ad.show();
            }
        }

        @Override
        public void onAdInfo(AdInfo adInfo) {
        }
    };

    /**
     * setupViews must come before observeData, because observeData calls updateView at once and
     * that uses the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_main);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        setupViews();
        observeData();
        StatisticLogger.logShow("picture_compression", "", "");
    }

    private void setupViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_photo_gallery).setOnClickListener(this);

        RecyclerView rv_image = findViewById(R.id.rv_image);
        StableGridLayoutManager layoutManager = new StableGridLayoutManager(this, 3);
        rv_image.setLayoutManager(layoutManager);
        adapter = new SelectImageAdapter();
        adapter.setOnItemClickListener(this);
        rv_image.setAdapter(adapter);
    }

    private void observeData() {
        // Drawing the current value right away shows either the grid or the searching/empty state
        // before the first change arrives; a null value shows the searching text.
        updateView(RubbishCacheManager.getInstance().getRubbishLiveData().getValue());
        RubbishCacheManager.getInstance().getRubbishLiveData().observe(this, groupObserver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_photo_gallery) {
            PhotoGalleryActivity.start(this);
        }
    }

    @Override
    public void onItemClick(SimpleItemAdapter baseQuickAdapter, View view, int position) {

        // The position indexes the adapter's own item list, which updateView replaces with the
        // all-label group's children.
        final String path = adapter.getItems().get(position).path;
        if (!FileChecker.exists(path)) {
            ToastUtils.show(this, "图片不存在，或已损坏", 0);
            return;
        }

        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                CompressRecord record;
                // The key is ByteTransformer.encode of the path, the same encoding
                // PhotoCompressActivity uses when it inserts records.
                record = CompressRecordManager.getInstance().queryByKey(ByteTransformer.encode(path));
                // No record opens the compressor. A record with an empty compressed path is a
                // compressed output and gets "already compressed". A record whose compressed file
                // still exists is a kept original and gets "cannot compress again". A record whose
                // compressed file is gone opens the compressor.
                if (record != null) {
                    String message = null;
                    if (TextUtils.isEmpty(record.getCompressedPath())) {
                        message = "此文件已压缩完毕";
                    } else if (FileChecker.exists(record.getCompressedPath())) {
                        message = "此文件已不能再次压缩";
                    }
                    if (TextUtils.isEmpty(message)) {
                        PhotoCompressActivity.start(CompressMainActivity.this, path);
                    } else {
                        final String finalMessage = message;
                        // The toast has to run on the main thread, so a zero-delay post moves it
                        // from the background task to the main looper.
                        ThreadHelper.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(App.app, finalMessage, 0);
                            }
                        }, 0);
                    }
                } else {
                    PhotoCompressActivity.start(CompressMainActivity.this, path);
                }
                return null;
            }
        });
    }

    @Override
    public void finish() {
        // Posts BooleanHolder with the value of RubbishCacheManager.isChanged(). It then releases
        // the cache singleton before the activity finishes.
        if (RubbishCacheManager.getInstance().isChanged()) {
            EventBus.getDefault().post(new BooleanHolder(true));
        } else {
            EventBus.getDefault().post(new BooleanHolder(false));
        }
        RubbishCacheManager.release();
        super.finish();
    }

    /**
     * Takes the empty branch when the data is null, when it has no all-label group, or when that
     * group has no children. Only a null map shows the searching text; the other two cases show
     * the empty-images text.
     */
    private void updateView(HashMap<String, ListGroupItemForRubbish> data) {
        TextView emptyView = findViewById(R.id.compress_empty_view);
        if (data == null || data.get(RubbishCacheManager.allLabel) == null
                || CollectionUtils.isEmpty(Objects.requireNonNull(data.get(RubbishCacheManager.allLabel)).children)) {
            int emptyText = R.string.Searching;
            if (data != null) {
                emptyText = R.string.empty_img;
            }
            // The empty view is built lazily, only the first time it is needed, and added to the
            // root layout.
            if (emptyView == null) {
                emptyView = new TextView(this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                emptyView.setLayoutParams(layoutParams);
                emptyView.setTextColor(Color.parseColor("#de000000"));
                emptyView.setTextSize(16);
                // Giving it this id lets the next findViewById at the top of updateView find it,
                // so a second view is not created and added.
                emptyView.setId(R.id.compress_empty_view);
                emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.pic_empty_files, 0, 0);
                emptyView.setCompoundDrawablePadding(CleanUtils.dpToPx(this, 47));
                emptyView.setGravity(Gravity.CENTER);
                RelativeLayout root = findViewById(R.id.ll_root);
                root.addView(emptyView);
            }
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(emptyText);
            // Clearing the items stops thumbnails from an earlier non-empty state from staying on
            // screen.
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();

            findViewById(R.id.cl_photo_group_layout).setVisibility(View.GONE);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            findViewById(R.id.cl_photo_group_layout).setVisibility(View.VISIBLE);
            adapter.getItems().clear();
            // Replaces the list in place with the all-label children, so later taps in onItemClick
            // index this same list.
            adapter.getItems().addAll(Objects.requireNonNull(data.get(RubbishCacheManager.allLabel)).children);
            adapter.notifyDataSetChanged();
            // A second refresh is posted with zero delay, so it runs after the current main-thread
            // message has finished.
            ThreadHelper.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //插屏处理
        if (null != interstitialAd) {
            interstitialAd.setLoadListener((AdLoadListener) null);
            interstitialAd.destroy();
        }
    }
}
