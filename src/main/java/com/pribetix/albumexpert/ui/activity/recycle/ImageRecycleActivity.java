/*
 * Lists images held in the recycle store and lets the user switch the layout, sort the list and
 * delete items, talking to the list through EventBus events. onCreate registers on the bus and
 * starts loadRecycleData. That method reads the records on a background thread, groups them into
 * one ListGroupItemForRubbish and adds a RubbishGroupFragment for it on the UI thread. Toolbar
 * actions post SizeInfo (layout), Offset (sort order) and ScanOptions (delete) events. Incoming
 * TimeRange events refresh the delete button, and BooleanHolder events overwrite fromSimilarScan.
 * On either exit path the current fromSimilarScan value is posted as a BooleanHolder before the
 * screen closes.
 */
package com.pribetix.albumexpert.ui.activity.recycle;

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

import bolts.Continuation;
import bolts.Task;

import clean.AdError;
import clean.AdInfo;
import clean.AdLoadListener;
import clean.AutoConfirmHelper;
import clean.DeleteConfirmDialog;
import clean.DialogUtils;
import clean.DownloadListener;
import clean.StatisticLogger;
import clean.InterstitialAdListener;
import clean.Logger;
import clean.PopupUtils;
import clean.RubbishGroupFragment;
import clean.BooleanHolder;
import clean.FileSizeUtils;
import clean.Offset;
import clean.RubbishHolder;
import clean.ScanOptions;
import clean.SizeInfo;
import clean.TimeRange;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.RecycleImage;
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

public class ImageRecycleActivity extends BaseActivity implements View.OnClickListener{

    private FrameLayout backButton;
    private ImageView listStyleButton;
    private ImageView sortButton;
    private TextView cleanButton;
    private SortPopup sortPopup;

    private DeleteConfirmDialog deleteDialog;
    /**
     * Counts delete requests and is used only in a log line.
     */
    private int deleteClickCount;

    /**
     * Null until the background load completes, so each handler that uses it checks for null
     * first.
     */
    private RubbishGroupFragment recycleFragment;
    /**
     * Static and written from the background loading thread; it holds the list most recently read
     * by any instance.
     */
    public static List<RecycleImage> recycleList;
    private e interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_recyle);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        // Registered here and unregistered in onDestroy, so the subscriber methods below receive
        // events only while this activity exists.
        EventBus.getDefault().register(this);
        backButton = (FrameLayout) findViewById(R.id.back);
        listStyleButton = (ImageView) findViewById(R.id.list_style);
        sortButton = (ImageView) findViewById(R.id.sort);
        cleanButton = (TextView) findViewById(R.id.clean_btn);
        backButton.setOnClickListener(this);
        listStyleButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        fromActivity = getIntent().getStringExtra("extra_from_activity_stack_navigator");
        // Only the "from_nc" origin presets fromSimilarScan to true; any other or missing value
        // leaves it false.
        if ("from_nc".equals(fromActivity)){
            fromSimilarScan = true;
        }
        loadRecycleData();
        StatisticLogger.logShow("picture_recover_page", null, "home_page");
    }

    /**
     * true means list layout; toggleListMode flips it and tells the list through a SizeInfo event.
     */
    protected boolean listMode = true;

    private String fromActivity = "";
    private boolean fromSimilarScan = false;

    /**
     * Overwrites the flag with the event's value. This activity's own BooleanHolder posts on
     * back arrive here too, carrying the current value.
     */
    @Subscribe
    public void onSimilarScan(BooleanHolder event) {
        fromSimilarScan = event.value;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each intent delivered to the running instance posts an empty RubbishHolder to bus
        // subscribers.
        EventBus.getDefault().post(new RubbishHolder());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Posts the current flag before finishing, like onBackPressed, so both exit paths
                // report it.
                EventBus.getDefault().post(new BooleanHolder(fromSimilarScan));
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
                if (recycleFragment != null) {
                    // When the flag is consumed, the user confirms in a dialog first; otherwise
                    // the delete request is sent at once and fromSimilarScan is set, as the
                    // dialog's confirm would do.
                    if(DialogUtils.consumeDeleteDialogFlag()){
                        showDeleteDialog(recycleFragment.getSelectedCount(), recycleFragment.mode);
                    }else{
                        fromSimilarScan = true;
                        requestDelete();
                    }
                }
                // Logged even when the list has not loaded yet and nothing happens.
                StatisticLogger.logClick("recover_delete", "", "picture_recover");
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onUpdateBottomEvent(TimeRange event) {
        if (event == null) {
            return;
        }
        // The event's millis field is used as the selected size for the delete button.
        Logger.info("onUpdateBottomEvent", "" + event.millis);
        updateDeleteButton(event.millis);
    }

    protected void updateDeleteButton(long size) {
        String formatMemory;
        // Zero disables the button and shows the plain size; any other value enables it and wraps
        // the size in a yellow font tag, which Html.fromHtml renders in color.
        if (size == 0) {
            cleanButton.setEnabled(false);
            formatMemory = this.getResources().getString(R.string.string_delete) + " " + FileSizeUtils.formatSize(size);
        } else {
            cleanButton.setEnabled(true);
            formatMemory = this.getResources().getString(R.string.string_delete) + " <font color='#FFE900'>" + FileSizeUtils.formatSize(size) + "</font>";
        }
        cleanButton.setText(Html.fromHtml(formatMemory));
    }

    protected void toggleListMode() {
        listMode = !listMode;

        updateListStyleIcon();

        SizeInfo event = new SizeInfo();
        event.checked = listMode;
        // The new mode travels in checked, with size fixed at -1.
        event.size = -1;
        EventBus.getDefault().post(event);
    }

    private void updateListStyleIcon() {
        if (listMode) {
            listStyleButton.setImageResource(R.drawable.ic_cleaner_title_list);
        } else {
            listStyleButton.setImageResource(R.drawable.ic_cleaner_title_grid);
        }
    }

    private void showSortPopup() {
        // The popup and its listener are built once and reused on later taps.
        if (sortPopup == null) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.view_popup_sort_layout, null);
            sortPopup = new SortPopup(popupView);
            sortPopup.setSortListener(new SortPopup.SortListener() {
                @Override
                public void onFirstItemClick() {
                    // The popup positions map to sort codes 0, 4, 1 and 2 in that order, sent as
                    // Offset.y.
                    selectSortOrder(0);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onSecondItemClick() {
                    selectSortOrder(4);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onThirdItemClick() {
                    selectSortOrder(1);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onFourthItemClick() {
                    selectSortOrder(2);
                    PopupUtils.dismiss(sortPopup);
                }
            });
        }
        try {
            if (recycleFragment != null) {
                // Each time it opens, the popup is synced to the list's current sort type; without
                // a loaded list it is not shown.
                sortPopup.setSortType(recycleFragment.getSortType());
                // The negative x offset shifts the popup left of the sort button, and the y offset
                // lowers it slightly.
                PopupUtils.showAsDropDown(sortPopup, sortButton, -(int) getResources().getDimension(R.dimen.qb_px_82), (int) getResources().getDimension(R.dimen.qb_px_12));
            }
        } catch (Exception e) {
            // Any exception while showing is printed and the tap has no effect.
            e.printStackTrace();
        }
    }

    public boolean isListMode() {
        return listMode;
    }

    @Override
    protected void setStatusBarColor(int color, boolean darkStyle) {
        Window window = getWindow();
        // The color is set before the version check; the icon style flags below need API 23.
        window.setStatusBarColor(color);

        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        View decor = window.getDecorView();
        // darkStyle requests the light-status-bar flag, which draws dark icons on the white bar
        // set in onCreate.
        if (darkStyle) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void selectSortOrder(int order) {
        Offset event = new Offset();
        // x is -1 and y carries the sort code chosen in the popup.
        event.x = -1;
        event.y = order;
        EventBus.getDefault().post(event);
    }
    private void loadRecycleData(){
        Task.callInBackground(new Callable<ListGroupItemForRubbish>() {
            @Override
            public ListGroupItemForRubbish call() throws Exception {
                try {
                    ListGroupItemForRubbish group = new ListGroupItemForRubbish();
                    List<RubbishItem> delayScanItems = new ArrayList<>();
                    try{
                        // Reads with 0L as the lower bound; the result is also kept in the static
                        // recycleList.
                        recycleList = ImageRecycleRepository.getInstance().getRecordsSince(0L);
                        if(recycleList != null && recycleList.size() > 0){
                            for(RecycleImage recycleImage : recycleList){
                                // totalSize sums fileSize over all records; for example, records
                                // of 1 MB, 2 MB and 0.5 MB give 3.5 MB and three children.
                                group.totalSize += recycleImage.fileSize;
                                RubbishItem imageItem = recycleImage.toMediaItem();
                                // Each item points back to the group it belongs to.
                                imageItem.groupItem = group;
                                delayScanItems.add(imageItem);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    group.children = delayScanItems;
                    group.checked = true;
                    // The group starts checked, with category id 1014.
                    group.categoryId = 1014;
                    return group;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // null is returned only if building the group itself throws; the continuation then
                // adds no fragment.
                return null;
            }
        }).onSuccess(new Continuation<ListGroupItemForRubbish, Object>() {
            @Override
            public Object then(Task<ListGroupItemForRubbish> task) throws Exception {
                if(task.getResult() != null){
                    // Runs on the UI thread executor, so the fragment transaction happens on the
                    // main thread.
                    recycleFragment = RubbishGroupFragment.newInstance(-1, task.getResult());
                    recycleFragment.userVisible = true;
                    // commitAllowingStateLoss lets the add go through even if the activity saved
                    // its state while the load was running.
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, recycleFragment).commitAllowingStateLoss();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }


    private void showDeleteDialog(int number, int mode) {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        if (deleteDialog == null || !deleteDialog.isShowing()) {
            // The plural form is chosen from number, and the number is formatted with Locale.US.
            String titleString = String.format(Locale.US, getResources().getQuantityString(R.plurals.wa_dialog_delete_x_items, number), number);
            // mode 1 selects the image tip text; any other mode uses the generic confirmation
            // text.
            String descString = String.format(Locale.US, getString(mode == 1 ? R.string.string_image_clean_tip : R.string.app_clean_confirm_delete_dialog_desc), getString(R.string.string_big_file_delete_des));

            deleteDialog = new DeleteConfirmDialog(this, titleString, descString,
                    getString(R.string.wa_clean_dialog_cancel_text),
                    getString(R.string.wa_clean_dialog_delete_text));
            deleteDialog.setIconResource(R.drawable.ic_dialog_video_clean);
            deleteDialog.setListener(new DeleteConfirmDialog.DeleteListener() {
                @Override
                public void onConfirm() {
                    fromSimilarScan = true;
                    requestDelete();
                    DialogUtils.dismissDialog(deleteDialog);
                }

                @Override
                public void onCancel() {
                    DialogUtils.dismissDialog(deleteDialog);
                }

                @Override
                public void onDismiss() {
                    // When the countdown ends the dialog is only dismissed; no delete event is
                    // posted.
                    DialogUtils.dismissDialog(deleteDialog);
                }
            });

            // The pending countdown is consumed here: the flag is cleared right after enabling it,
            // so only this dialog gets the countdown.
            if (AutoConfirmHelper.isCountdownPending(getApplicationContext())) {
                deleteDialog.setCountdownEnabled(true);
                AutoConfirmHelper.setCountdownPending(getApplicationContext(), false);
            } else {
                deleteDialog.setCountdownEnabled(false);
            }

            DialogUtils.showDialog(deleteDialog);
        }
    }

    /**
     * Posts a ScanOptions event with enabled false, empty title and summary and startIndex -1; bus
     * subscribers act on it.
     */
    private void requestDelete() {
        ScanOptions event = new ScanOptions();
        deleteClickCount++;
        event.enabled = false;
        Logger.info("DetailList", "删除按钮点击次数：" + deleteClickCount);
        event.title = "";
        event.startIndex = -1;
        event.summary = "";
        EventBus.getDefault().post(event);
    }

    @Override
    public void onBackPressed() {
        // Posting before super.onBackPressed matches the order of the back button path.
        EventBus.getDefault().post(new BooleanHolder(fromSimilarScan));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding and calling this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        if(interstitialAd != null){
            interstitialAd.a((AdLoadListener) null);
            interstitialAd.e();
        }
    }

    /**
     * Interstitial load callbacks. On load, the ad is passed an InterstitialAdListener and a
     * DownloadListener whose methods only write debug logs, and onDownloadStart does nothing.
     */
    AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(e ad, boolean cache) {

            Logger.debug("ImageRecycleActivity","请求插屏成功 == isCacheAd " + cache);
            ad.a(new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    Logger.debug("ImageRecycleActivity", "Inter onAdClosed");
                }

                @Override
                public void onAdImpressed() {
                    Logger.debug("ImageRecycleActivity", "Inter onAdImpressed");
                }

                @Override
                public void onAdClicked() {
                    Logger.debug("ImageRecycleActivity", "Inter onAdClicked");
                }
            });

            ad.a(new DownloadListener() {
                @Override
                public void onDownloadStart(String packageName) {

                }

                @Override
                public void onDownloadFinished(String packageName) {
                    Logger.debug("ImageRecycleActivity","onDownloadFinished =====   " + packageName);
                }

                @Override
                public void onDownloadComplete(String packageName) {
                    Logger.debug("ImageRecycleActivity","onDownloadFinished =====   " + packageName);
                }

                @Override
                public void onInstalled(String packageName) {
                    Logger.debug("ImageRecycleActivity","onInstalled =====   " + packageName);
                }
            });
            if(ad.g()){
                ad.f();
            }

        }

        @Override
        public void onAdError(AdError adError, AdInfo adInfo) {
            // Load failures are only logged.
            Logger.debug("ImageRecycleActivity","请求插屏失败 == " + adError.toString());
        }

        @Override
        public void onAdInfo(AdInfo adInfo) {

        }
    };

}
