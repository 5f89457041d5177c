/*
 * Shows the private album: stored PrivateImage records are loaded in the background, wrapped into
 * one ListGroupItemForRubbish and shown in a RubbishGroupFragment. Toolbar actions post EventBus
 * events rather than calling the fragment: SizeInfo for list or grid, Offset for sort order. The
 * activity is registered on EventBus from onCreate to onDestroy; BooleanHolder events set
 * needRefresh, which is posted again when leaving by the back button or back key. The clean button
 * opens ImageCleanerActivity only when RubbishScanner holds a cached result.
 */
package com.pribetix.albumexpert.ui.activity.imageprivate;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import clean.AdError;
import clean.AdInfo;
import clean.AdLoadListener;
import clean.BooleanHolder;
import clean.DownloadListener;
import clean.EmptyEvent;
import clean.InterstitialAdListener;
import clean.Logger;
import clean.Offset;
import clean.PopupUtils;
import clean.PreferenceUtils;
import clean.RubbishGroupFragment;
import clean.RubbishHolder;
import clean.RubbishScanner;
import clean.SizeInfo;
import clean.StatisticLogger;
import clean.TimeRange;
import clean.ToastUtils;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImagePrivateRepository;
import com.pribetix.albumexpert.db.image.PrivateImage;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;
import com.pribetix.albumexpert.ui.widget.SortPopup;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.hulk.mediation.openapi.e;

public class ImagePrivateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced on each load by the repository query; stays null until a load finishes and may stay
     * null if the query throws.
     */
    public static List<PrivateImage> privateImages;

    private FrameLayout backButton;
    private ImageView listStyleButton;
    private ImageView sortButton;
    private TextView cleanButton;

    private SortPopup sortPopup;

    private RubbishGroupFragment albumFragment;

    /**
     * Last value received in a BooleanHolder; forwarded to subscribers when this screen is left.
     */
    private boolean needRefresh = false;

    private e interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_private);
        setStatusBarColor(getResources().getColor(R.color.white), true);

        EventBus.getDefault().register(this);
        backButton = (FrameLayout) findViewById(R.id.back);
        listStyleButton = (ImageView) findViewById(R.id.list_style);
        sortButton = (ImageView) findViewById(R.id.sort);
        cleanButton = (TextView) findViewById(R.id.clean_btn);
        cleanButton.setEnabled(true);
        backButton.setOnClickListener(this);
        listStyleButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        loadPrivateImages();

        StatisticLogger.logShow("encrypted_album", null, "");
        PreferenceUtils.putLong(this, "key_image_private_use_time", System.currentTimeMillis());
    }

    /**
     * Logs failed requests; on load it attaches logging interstitial and download listeners to the
     * ad, then calls f only when g returns true.
     */
    AdLoadListener adListener = new AdLoadListener() {

        @Override
        public void onAdFailed(AdError error, AdInfo adInfo) {
            Logger.debug("ImagePrivateActivity", "请求插屏失败 == " + error.toString());
        }

        @Override
        public void onAdLoaded(e ad, boolean isCacheAd) {
            Logger.debug("ImagePrivateActivity", "请求插屏成功 == isCacheAd " + isCacheAd);
            ad.a(new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    Logger.debug("ImagePrivateActivity", "Inter onAdClosed");
                }

                @Override
                public void onAdImpressed() {
                    Logger.debug("ImagePrivateActivity", "Inter onAdImpressed");
                }

                @Override
                public void onAdClicked() {
                    Logger.debug("ImagePrivateActivity", "Inter onAdClicked");
                }
            });
            ad.a(new DownloadListener() {
                @Override
                public void onDownloadStart(String s) {
                }

                @Override
                public void onDownloadFinished(String s) {
                    Logger.debug("ImagePrivateActivity", "onDownloadFinished =====   " + s);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Logger.debug("ImagePrivateActivity", "onDownloadFinished =====   " + s);
                }

                @Override
                public void onInstalled(String s) {
                    Logger.debug("ImagePrivateActivity", "onInstalled =====   " + s);
                }
            });
            if (ad.g()) {
                ad.f();
            }
        }

        @Override
        public void onAdRequested(AdInfo adInfo) {
        }
    };

    @Subscribe
    public void onSimilarScan(BooleanHolder event) {
        // Any BooleanHolder posted while this activity is registered overwrites the flag, whatever
        // its sender.
        needRefresh = event.value;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reopening an existing instance does not reload the album; it only posts an empty
        // RubbishHolder.
        EventBus.getDefault().post(new RubbishHolder());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Posted before finish so subscribers receive the flag while this activity still
                // exists.
                EventBus.getDefault().post(new BooleanHolder(needRefresh));
                finish();
                break;
            case R.id.list_style:
                toggleListMode();
                StatisticLogger.logClick("recover_view", "", "picture_recover");
                break;
            case R.id.sort:
                showSortPopup();
                StatisticLogger.logClick("recover_sort", "", "picture_recover");
                break;
            case R.id.clean_btn:
                // Without a cached scan result the user only gets a toast and no screen opens.
                if (RubbishScanner.getCachedResult() == null) {
                    ToastUtils.show(this, R.string.string_main_scan, Toast.LENGTH_SHORT);
                } else {
                    StatisticLogger.logClick("add", "", "encrypted_album");

                    Intent intent = new Intent(this, ImageCleanerActivity.class);
                    // Passes source value 3 to the cleaner screen.
                    intent.putExtra("from_source", 3);
                    startActivity(intent);

                }
                break;
        }
    }

    @Subscribe
    public void onUpdateBottomEvent(TimeRange range) {
        if (range == null) return;
        Logger.info("onUpdateBottomEvent", "" + range.millis);
        // onIdleTimeout is empty here, so this only logs unless a subclass overrides it.
        onIdleTimeout(range.millis);
    }

    /**
     * listMode starts true, so the first tap sets it false, shows the grid icon and posts SizeInfo
     * with checked false; size -1 is always sent with it.
     */
    protected void toggleListMode() {
        listMode = !listMode;
        updateListIcon();
        SizeInfo sizeInfo = new SizeInfo();
        sizeInfo.checked = listMode;
        sizeInfo.size = -1;
        EventBus.getDefault().post(sizeInfo);
    }

    private void updateListIcon() {
        if (listMode) {
            listStyleButton.setImageResource(R.drawable.ic_cleaner_title_list);
        } else {
            listStyleButton.setImageResource(R.drawable.ic_cleaner_title_grid);
        }
    }

    private void showSortPopup() {

        // The popup is built once and reused; items map to sort codes out of order: first 0,
        // second 4, third 1, fourth 2.
        if (sortPopup == null) {

            View popView = LayoutInflater.from(this).inflate(R.layout.view_popup_sort_layout, null);
            sortPopup = new SortPopup(popView);
            sortPopup.setSortListener(new SortPopup.SortListener() {
                @Override
                public void onFirstItemClick() {
                    postSortEvent(0);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onSecondItemClick() {
                    postSortEvent(4);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onThirdItemClick() {
                    postSortEvent(1);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onFourthItemClick() {
                    postSortEvent(2);
                    PopupUtils.dismiss(sortPopup);
                }
            });
        }
        try {
            // Before the background load adds the fragment there is no current sort type to
            // preselect, so a tap does nothing; once shown, the popup is offset left by qb_px_82
            // and down by qb_px_12.
            if (albumFragment != null) {
                sortPopup.setSortType(albumFragment.getSortType());
                PopupUtils.showAsDropDown(sortPopup, sortButton, -(int) getResources().getDimension(R.dimen.qb_px_82), (int) getResources().getDimension(R.dimen.qb_px_12));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected boolean listMode = true;

    public boolean isListMode() {
        return listMode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (interstitialAd != null) {
            interstitialAd.a((AdLoadListener) null);
            interstitialAd.e();
        }
    }

    /**
     * The color is always set; the light-icon flags below need API 23, so older versions stop
     * after the color.
     */
    @Override
    protected void setStatusBarColor(int color, boolean lightningIcon) {
        Window window = getWindow();
        window.setStatusBarColor(color);
        // Light status bar icons need API 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();

        // Both branches replace all system UI flags instead of adding to those already set.
        if (lightningIcon) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    protected void onIdleTimeout(long duration) {

    }

    /**
     * Offset carries the sort code in y, with x fixed at -1.
     */
    private void postSortEvent(int type) {
        Offset offset = new Offset();
        offset.x = -1;
        offset.y = type;
        EventBus.getDefault().post(offset);
    }

    /**
     * Queries the repository off the UI thread with 0 as the lower bound, adds each image's
     * fileSize to the folder's totalSize and links each converted item back to the folder. For
     * images of 100 and 250 bytes, 350 is added. A failed query still returns an empty folder;
     * only a failure outside it returns null, and then no fragment is added.
     */
    private void loadPrivateImages() {
        Task.callInBackground(new Callable<ListGroupItemForRubbish>() {
            @Override
            public ListGroupItemForRubbish call() throws Exception {
                try {
                    ListGroupItemForRubbish folder = new ListGroupItemForRubbish();
                    List<RubbishItem> items = new ArrayList<>();
                    try {
                        privateImages = ImagePrivateRepository.getInstance().queryCreatedSince(0L);
                        if (privateImages != null && privateImages.size() > 0) {
                            for (PrivateImage image : privateImages) {
                                folder.totalSize += image.fileSize;
                                RubbishItem item = image.toMediaItem();
                                item.groupItem = folder;
                                items.add(item);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The folder is marked private with categoryId 1014 even when it has no items.
                    folder.children = items;
                    folder.isPrivate = true;
                    folder.categoryId = 1014;
                    return folder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).onSuccess(new Continuation<ListGroupItemForRubbish, Object>() {
            @Override
            public Object then(Task<ListGroupItemForRubbish> task) throws Exception {
                if (task.getResult() != null) {
                    // Runs on the UI thread; commitAllowingStateLoss keeps the commit from
                    // throwing if the activity saved its state while the load was running.
                    albumFragment = RubbishGroupFragment.newInstance(-1, task.getResult());
                    albumFragment.userVisible = true;
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, albumFragment).commitAllowingStateLoss();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // The back key forwards the same flag as the toolbar back button before normal back
        // handling.
        EventBus.getDefault().post(new BooleanHolder(needRefresh));
        super.onBackPressed();
    }

    @Subscribe
    public void onRecycle(EmptyEvent event) {
        // Shows the revert tip toast for every EmptyEvent posted while registered.
        ToastUtils.show(this, R.string.string_private_revert_tip, Toast.LENGTH_SHORT);
    }
}
