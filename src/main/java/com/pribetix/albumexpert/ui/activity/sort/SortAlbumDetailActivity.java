/*
 * Shows the child items of one sorted album, chosen by the album_uuid intent extra, and lets the
 * user re-sort them, switch between list and grid layout, delete selected items or delete the
 * whole album. On create, a background task reads the album's children and wraps them into one
 * group with a summed size. On the UI thread it then adds a RubbishGroupFragment built from that
 * group. Layout, sort and delete requests leave as EventBus posts of SizeInfo, Offset and
 * ScanOptions, and the selected size comes back as a TimeRange event. The hasDeleted flag is
 * reported with a BooleanHolder post whenever the screen is left through the back view or a back
 * press.
 */
package com.pribetix.albumexpert.ui.activity.sort;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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
import clean.DownloadListener;
import clean.AdLoadListener;
import clean.InterstitialAdListener;
import clean.AdInfo;
import clean.SizeInfo;
import clean.EmptyMarker;
import clean.ScanOptions;
import clean.RubbishHolder;
import clean.BooleanHolder;
import clean.Offset;
import clean.TimeRange;
import clean.DeleteConfirmDialog;
import clean.RubbishGroupFragment;
import clean.DialogUtils;
import clean.FileSizeUtils;
import clean.Logger;
import clean.PopupUtils;
import clean.AutoConfirmHelper;
import clean.ToastUtils;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.sort.SortAlbumChild;
import com.pribetix.albumexpert.db.sort.SortAlbumManager;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.SortPopup;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.hulk.mediation.openapi.e;

/**
 * All five clickable header and footer views share this activity's onClick, wired up in onCreate.
 */
public class SortAlbumDetailActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout backView;
    private ImageView listStyleView;
    private ImageView sortView;
    private TextView cleanButton;
    private TextView titleView;
    private TextView deleteView;
    private SortPopup sortPopup;
    private RubbishGroupFragment rubbishFragment;
    /**
     * Starts in list mode, so the first toggle switches to grid and shows the grid icon.
     */
    protected boolean isListStyle = true;
    /**
     * Static, so the list from the latest load stays reachable after this activity is destroyed,
     * until the next load replaces it.
     */
    public static List<SortAlbumChild> sortedAlbumItems;
    /**
     * Counts delete requests posted by postDeleteEvent; it is read only by the debug log there.
     */
    private int deleteClickCount;
    private DeleteConfirmDialog cleanDialog;
    private e interstitialAd;
    /**
     * Set when a delete request is posted or when any BooleanHolder event arrives, and reported
     * back when the screen is left.
     */
    private boolean hasDeleted = false;
    private String fromActivityStack = "";
    /**
     * Key for both loading and deleting; getStringExtra returns null when the extra is missing,
     * replacing this default.
     */
    private String albumUuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_album_detail);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        // Registration must come before any event can reach the TimeRange and BooleanHolder
        // subscribers; onDestroy undoes it.
        EventBus.getDefault().register(this);
        backView = findViewById(R.id.back);
        listStyleView = findViewById(R.id.list_style);
        sortView = findViewById(R.id.sort);
        cleanButton = findViewById(R.id.clean_btn);
        titleView = findViewById(R.id.title);
        deleteView = findViewById(R.id.tv_delete);
        backView.setOnClickListener(this);
        listStyleView.setOnClickListener(this);
        sortView.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        fromActivityStack = getIntent().getStringExtra("extra_from_activity_stack_navigator");
        albumUuid = getIntent().getStringExtra("album_uuid");
        // Concatenating an empty string turns a missing extra into the text "null" instead of
        // passing null to setText.
        titleView.setText(getIntent().getStringExtra("album_name") + "");
        // Must run after albumUuid is read, because the background query uses that field.
        loadAlbumItems();
    }


    /**
     * The activity posts BooleanHolder itself when leaving, so it also receives its own value,
     * which leaves the flag unchanged.
     */
    @Subscribe
    public void onSimilarScan(BooleanHolder holder) {
        hasDeleted = holder.value;
    }


    /**
     * The new intent's extras are not read, so albumUuid and the title keep the values from
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EventBus.getDefault().post(new RubbishHolder());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_btn:
                // Does nothing until loadAlbumItems has added the fragment, since selection count
                // and mode come from it.
                if (rubbishFragment != null) {
                    // When the flag call returns true the user confirms in a dialog first;
                    // otherwise the delete request is posted at once.
                    if (DialogUtils.consumeDeleteDialogFlag()) {
                        showDeleteDialog(rubbishFragment.getSelectedCount(), rubbishFragment.mode);
                    } else {
                        hasDeleted = true;
                        postDeleteEvent();
                    }
                }
                break;
            case R.id.list_style:
                toggleListStyle();
                break;
            case R.id.sort:
                showSortPopup();
                break;
            case R.id.back:
                // finish() does not go through onBackPressed, so the flag is posted here as well.
                EventBus.getDefault().post(new BooleanHolder(hasDeleted));
                this.finish();
                break;
            case R.id.tv_delete:
                deleteAlbum();
                break;
        }
    }

    /**
     * 从数据库删除相册
     */
    private void deleteAlbum() {
        // Disabling the view blocks a second tap from starting another delete while this one runs;
        // it is re-enabled only on failure.
        deleteView.setEnabled(false);
        deleteView.setClickable(false);
        Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Children are deleted before the album row; any exception turns the result into
                // null, which the continuation treats as failure.
                try {
                    // 先删除相册对应的子项
                    SortAlbumManager.getInstance().deleteChildrenByAlbum(albumUuid);
                    // 最后删除相册
                    SortAlbumManager.getInstance().deleteAlbum(albumUuid);
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).onSuccess(new Continuation<Integer, Object>() {
            @Override
            public Object then(Task<Integer> task) throws Exception {
                // A non-null result means both deletes finished; EmptyMarker is posted and
                // onBackPressed then also posts the BooleanHolder and closes the screen.
                if (task.getResult() != null) {
                    EventBus.getDefault().post(new EmptyMarker());
                    onBackPressed(); // 关闭相册详情页面
                } else {
                    deleteView.setEnabled(true);
                    deleteView.setClickable(true);
                    ToastUtils.show(App.app, R.string.string_sorted_delete_fail, Toast.LENGTH_SHORT);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Subscribe
    public void onUpdateBottomEvent(TimeRange timeRange) {
        // A null event is ignored, so the button keeps its previous text and state.
        if (timeRange == null) {
            return;
        }
        Logger.debug("onUpdateBottomEvent", timeRange.millis + "");
        // The millis field is used here as the selected size shown on the delete button.
        updateSelectedSize(timeRange.millis);
    }


    /**
     * Zero disables the button and shows the formatted size as plain text; any other size enables
     * it and wraps the size in a colored font tag that Html.fromHtml renders.
     */
    protected void updateSelectedSize(long size) {
        String btnText;
        if (size == 0L) {
            cleanButton.setEnabled(false);
            btnText = getResources().getString(R.string.string_delete) + " " + FileSizeUtils.formatSize(size);
        } else {
            cleanButton.setEnabled(true);
            btnText = getResources().getString(R.string.string_delete) + " <font color='#FFE900'>" + FileSizeUtils.formatSize(size) + "</font>";
        }
        cleanButton.setText(Html.fromHtml(btnText));
    }

    protected void toggleListStyle() {
        // Example: starting from true, the first call sets false, shows the grid icon and posts
        // SizeInfo with checked false and size -1.
        isListStyle = !isListStyle;
        updateListStyleIcon();
        SizeInfo sizeInfo = new SizeInfo();
        sizeInfo.checked = isListStyle;
        sizeInfo.size = -1;
        EventBus.getDefault().post(sizeInfo);
    }

    private void updateListStyleIcon() {
        if (isListStyle) {
            listStyleView.setImageResource(R.drawable.ic_cleaner_title_list);
        } else {
            listStyleView.setImageResource(R.drawable.ic_cleaner_title_grid);
        }
    }

    private void showSortPopup() {
        // The popup is inflated once and reused; items map first to 0, second to 4, third to 1 and
        // fourth to 2, and each click also dismisses it.
        if (sortPopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_popup_sort_layout, null);
            sortPopup = new SortPopup(view);
            sortPopup.setSortListener(new SortPopup.SortListener() {
                @Override
                public void onFirstItemClick() {
                    postSortType(0);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onSecondItemClick() {
                    postSortType(4);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onThirdItemClick() {
                    postSortType(1);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onFourthItemClick() {
                    postSortType(2);
                    PopupUtils.dismiss(sortPopup);
                }
            });
        }
        try {
            // The popup opens only once the fragment exists, preselecting the fragment's current
            // sort type, and drops down from the sort icon shifted left by one dimension and down
            // by another.
            if (rubbishFragment != null) {
                sortPopup.setSortType(rubbishFragment.getSortType());
                PopupUtils.showAsDropDown(
                        sortPopup,
                        sortView,
                        -(int) getResources().getDimension(R.dimen.qb_px_82),
                        (int) getResources().getDimension(R.dimen.qb_px_12)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isListStyleEnabled() {
        return isListStyle;
    }


    @Override
    protected void setStatusBarColor(int color, boolean isMeral) {
        Window window = getWindow();
        window.setStatusBarColor(color);

        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = window.getDecorView();
            if (isMeral) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }


    private void postSortType(int sortType) {
        // Example: choosing the third popup item posts an Offset with x -1 and y 1.
        Offset offset = new Offset();
        offset.x = -1;
        offset.y = sortType;
        EventBus.getDefault().post(offset);
    }

    private void loadAlbumItems() {
        // Example: two children of sizes 100 and 250 give a group with totalSize 350, two
        // children, and each child's groupItem pointing at that group.
        Task.callInBackground(new Callable<ListGroupItemForRubbish>() {
            @Override
            public ListGroupItemForRubbish call() throws Exception {
                try {
                    ListGroupItemForRubbish group = new ListGroupItemForRubbish();
                    List<RubbishItem> rubbishItems = new ArrayList<>();
                    // A failing query is caught here, so an empty group is still returned and the
                    // fragment is still added with no children.
                    try {
                        // Assigned on the background thread before the fragment is created on the
                        // UI thread.
                        sortedAlbumItems = SortAlbumManager.getInstance().getChildrenByAlbum(albumUuid);
                        if (sortedAlbumItems != null && sortedAlbumItems.size() > 0) {
                            for (SortAlbumChild item : sortedAlbumItems) {
                                group.totalSize += item.fileSize;
                                RubbishItem rubbishItem = item.toCleanItem();
                                rubbishItem.groupItem = group;
                                rubbishItems.add(rubbishItem);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    group.children = rubbishItems;
                    group.categoryId = 1014;
                    return group;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null is returned only if building the group itself throws; the continuation then
                // adds no fragment, and the clean and sort views stay inactive.
                return null;
            }
        }).onSuccess(new Continuation<ListGroupItemForRubbish, Object>() {
            @Override
            public Object then(Task<ListGroupItemForRubbish> task) throws Exception {
                if (task.getResult() != null) {
                    // commitAllowingStateLoss lets the add go through even if the activity's state
                    // was saved while the load was running.
                    rubbishFragment = RubbishGroupFragment.newInstance(-1, task.getResult());
                    rubbishFragment.userVisible = true;
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, rubbishFragment).commitAllowingStateLoss();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    private void showDeleteDialog(int selectedCount, int mode) {
        // While a dialog is already showing the call does nothing; otherwise a new dialog is
        // built, so a count or mode that has changed since the last one is shown.
        if (cleanDialog == null || !cleanDialog.isShowing()) {
            // The plural resource picks its wording from selectedCount, and Locale.US fixes how
            // the count is formatted.
            String title = String.format(
                    Locale.US,
                    getResources().getQuantityString(R.plurals.wa_dialog_delete_x_items, selectedCount),
                    selectedCount
            );

            // Mode 1 selects the image-specific tip; every other mode uses the general
            // confirmation text, both filled with the same description string.
            String content = String.format(
                    Locale.US,
                    getString(mode == 1 ? R.string.string_image_clean_tip : R.string.app_clean_confirm_delete_dialog_desc),
                    getString(R.string.string_big_file_delete_des)
            );

            cleanDialog = new DeleteConfirmDialog(this,
                    title,
                    content,
                    getString(R.string.wa_clean_dialog_cancel_text),
                    getString(R.string.wa_clean_dialog_delete_text));
            cleanDialog.setIconResource(R.drawable.ic_dialog_video_clean);
            cleanDialog.setListener(new DeleteConfirmDialog.DeleteListener() {
                @Override
                public void onConfirm() {
                    // Confirming follows the same path as the no-dialog branch in onClick: mark
                    // hasDeleted, then post the delete request.
                    hasDeleted = true;
                    postDeleteEvent();
                    DialogUtils.dismissDialog(cleanDialog);
                }

                @Override
                public void onCancel() {
                    DialogUtils.dismissDialog(cleanDialog);
                }

                @Override
                public void onDismiss() {
                    DialogUtils.dismissDialog(cleanDialog);
                }
            });
            // A countdown is enabled only while the helper has it pending, and each time it is
            // enabled the pending flag is cleared.
            if (AutoConfirmHelper.isCountdownPending(getApplicationContext())) {
                cleanDialog.setCountdownEnabled(true);
                AutoConfirmHelper.setCountdownPending(getApplicationContext(), false);
            } else {
                cleanDialog.setCountdownEnabled(false);
            }
            DialogUtils.showDialog(cleanDialog);
        }
    }


    /**
     * Each delete request posts a fresh ScanOptions with enabled false, empty title and summary,
     * and startIndex -1, and increments the click counter.
     */
    private void postDeleteEvent() {
        ScanOptions scanOptions = new ScanOptions();
        deleteClickCount++;
        scanOptions.enabled = false;
        Logger.debug("DetailList", "删除按钮点击次数：" + deleteClickCount);
        scanOptions.title = "";
        scanOptions.startIndex = -1;
        scanOptions.summary = "";
        EventBus.getDefault().post(scanOptions);
    }


    @Override
    public void onBackPressed() {
        // The flag is posted before super.onBackPressed finishes the activity; deleteAlbum's
        // success path also relies on this to report the result.
        EventBus.getDefault().post(new BooleanHolder(hasDeleted));
        super.onBackPressed();
    }

    AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(e ad, boolean isCache) {
            Logger.info("SortAlbumDetailActivity", "请求插屏成功 == isCacheAd " + isCache);
            ad.a(new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    Logger.info("SortAlbumDetailActivity", "Inter onAdClosed");
                }

                @Override
                public void onAdImpressed() {
                    Logger.info("SortAlbumDetailActivity", "Inter onAdImpressed");
                }

                @Override
                public void onAdClicked() {
                    Logger.info("SortAlbumDetailActivity", "Inter onAdClicked");
                }
            });
            ad.a(new DownloadListener() {
                @Override
                public void onDownloadStarted(String pkgName) {

                }

                @Override
                public void onDownloadFinished(String pkgName) {
                    Logger.info("SortAlbumDetailActivity", "onDownloadFinished =====   " + pkgName);
                }

                @Override
                public void onDownloadFailed(String pkg) {
                    Logger.info("SortAlbumDetailActivity", "onDownloadFinished =====   " + pkg);
                }

                @Override
                public void onInstalled(String pkg) {
                    Logger.info("SortAlbumDetailActivity", "onInstalled =====   " + pkg);
                }
            });
            if (ad.g()) {
                ad.f();
            }
        }

        @Override
        public void onAdLoadFailed(AdError error, AdInfo errorData) {
            Logger.info("SortAlbumDetailActivity", "请求插屏失败 == " + error.toString());
        }

        @Override
        public void onAdStart(AdInfo errorData) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        if (interstitialAd != null) {
            interstitialAd.a((AdLoadListener) null);
            interstitialAd.e();
        }
    }
}
