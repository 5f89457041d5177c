/*
 * Shows scan results from RubbishScanner as a tabbed pager of cleaner fragments, with a bottom
 * button that deletes the current tab's selection or, when opened with source 3, adds it to the
 * private album. onCreate registers with EventBus, then initViews reads the launch source, binds
 * views and either builds tabs from the cached or last scan result or schedules finishCleaning one
 * second later when there is none. The activity does not delete or sort files itself: delete, sort
 * and list-style actions are posted as ScanOptions, Offset and SizeInfo events that carry the
 * current page index. It subscribes to TimedValue, TimeRange, EmptyPayload and BooleanHolder
 * events to update tab titles, the bottom button, the tips dialog and the similar-scan flag.
 * finishCleaning writes page 0's remaining items back to RubbishScanner's cache before leaving.
 */
package com.pribetix.albumexpert.ui.activity.image;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import clean.BooleanHolder;
import clean.DeleteConfirmDialog;
import clean.DialogUtils;
import clean.EmptyPayload;
import clean.StatisticLogger;
import clean.FragmentListPagerAdapter;
import clean.AutoConfirmHelper;
import clean.Logger;
import clean.Offset;
import clean.BaseFileCleanerFragment;
import clean.PopupUtils;
import clean.ScanOptions;
import clean.FileSizeUtils;
import clean.SizeInfo;
import clean.TimeRange;
import clean.TimedValue;
import clean.RubbishScanner;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.NoScrollViewPager;
import com.pribetix.albumexpert.ui.widget.SortPopup;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Tabbed cleaner page with one BaseFileCleanerFragment per group in RubbishScanner.itemsByPath. cleanPages,
 * tabKeys, tabNames and tabTitles are parallel lists indexed by page position, so they must be
 * filled in the same order with the same entries skipped.
 */
public abstract class BaseFileCleanerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public and static, so other classes can read it; it is reloaded from resources on every
     * initViews.
     */
    public static String allLabel;
    private static String otherOwnerLabel;

    private View rootView;
    public TabLayout tabLayout;
    View decorView;
    public NoScrollViewPager viewPager;

    protected TextView cleanButton;
    protected View tabsShadow;
    public FragmentListPagerAdapter pagerAdapter;

    protected RelativeLayout tipsLayout;
    protected TextView tipsButton;
    protected TextView tipsText;

    /**
     * Read from the "from_source" extra: 1 opens on the camera tab, 2 on the screenshot tab, and 3
     * switches to private-album mode, which hides the last-delete tab, changes the button text and
     * skips the delete dialog.
     */
    public int fromSource;

    /**
     * Parallel to tabTitles, tabNames and tabKeys by position, so cleanPages.get(i) and
     * tabKeys.get(i) describe the same group.
     */
    protected List<BaseFileCleanerFragment> cleanPages = new ArrayList<>();
    protected List<String> tabTitles = new ArrayList<>();
    /**
     * Changed only by onPageSelected; delete, sort and list-style events carry it so subscribers
     * know which page they apply to.
     */
    public int currentPage = 0;
    private List<String> tabNames = new ArrayList<>();

    protected boolean listStyle = true;
    /**
     * Set to 1 in onCreate for ImageCleanerActivity before any view or tab setup runs.
     */
    public int pageType = 0;
    /**
     * Filled by buildTabs when a group key matches the camera or screenshot label; with no match
     * they stay 0, so fromSource 1 or 2 opens on page 0.
     */
    public int shootPictureTabIndex = 0;
    public int screenshotTabIndex = 0;

    private String pageTag;
    private long lastSelectedSize;
    /**
     * Counts delete-event sends and is used only in the debug log of sendDeleteEvent.
     */
    private int deleteClickCount;

    private View sortButton;
    private SortPopup sortPopup;
    private ImageView listStyleButton;
    private TextView titleView;
    private RubbishScanner.ScanSummary cleanResult;
    /**
     * Also forced true when fromSource is 3 and overwritten by incoming BooleanHolder events;
     * finishCleaning posts its value back out when the page closes.
     */
    private boolean hasSimilarScan = false;//点击「删除」或「添加私密照片」时为true

    /**
     * Bound to the thread that creates the activity. Message 100 closes the page through
     * finishCleaning (the no-data path) and 101 asks page 0 to load its data; onDestroy drops both
     * so neither fires after the activity is gone.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    finishCleaning();
                    break;
                case 101:
                    // Guards the no-tab case, in which setupTabs never ran.
                    if (!cleanPages.isEmpty()) {
                        cleanPages.get(0).loadData();
                    }
                    break;
            }
        }
    };
    /**
     * Both dialogs are kept so a second tap does not stack another dialog over one that is still
     * showing.
     */
    private DeleteConfirmDialog deleteDialog;
    private DeleteConfirmDialog tipsDialog;
    private LinearLayout titleRootView;
    private ValueAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because setupTabs and onClick branch on pageType.
        if (this instanceof ImageCleanerActivity) {
            pageType = 1;
        }
        setContentView(R.layout.activity_base_file_cleaner);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        // Read from the subclass before initViews so updateListStyleIcon shows the matching icon
        // on first draw.
        listStyle = isDefaultListStyle();
        initViews();
    }



    /**
     * Views are bound before setupViews and initListeners because the layout listeners read
     * rootView and cleanButton.
     */
    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getIntExtra("from_source", 0);
        }
        allLabel = getResources().getString(R.string.all_label);
        otherOwnerLabel = getResources().getString(R.string.owner_other);

        titleRootView = (LinearLayout) findViewById(R.id.title_root_view);
        rootView = findViewById(R.id.root_layout);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        cleanButton = (TextView) findViewById(R.id.clean_btn);
        cleanButton.setOnClickListener(this);
        sortButton = findViewById(R.id.sort);
        sortButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        listStyleButton = (ImageView) findViewById(R.id.list_style);
        listStyleButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        tipsLayout = (RelativeLayout) findViewById(R.id.layout_tips);
        tipsButton = (TextView) findViewById(R.id.tips_btn);
        tabsShadow = findViewById(R.id.tabs_shadow);
        tipsText = (TextView) findViewById(R.id.tips_text);
        // Subclass hook that runs after every view is bound but before the tabs exist.
        setupViews();
        initListeners();
        updateListStyleIcon();

        // The cached result takes precedence over RubbishScanner.lastResult.
        cleanResult = RubbishScanner.getCachedResult();
        // The cached result, when present, wins over RubbishScanner.lastResult.
        if (cleanResult == null) {
            cleanResult = RubbishScanner.lastResult;
        }
        // Without scan data the page closes itself after a short delay
        if (cleanResult == null || cleanResult.items == null) {
            handler.sendEmptyMessageDelayed(100, 1000);
        } else {
            setupTabs();
        }
        // In private-album mode the flag starts true, so finishCleaning posts true even without a
        // button press.
        if (fromSource == 3) {
            hasSimilarScan = true;
        }
    }

    /**
     * Empty by default; subclasses override it to adjust views.
     */
    protected void setupViews() {

    }

    /**
     * collectTabNames and buildTabs walk the same HashMap with no change in between, so they see
     * entries in the same order; both skip the last-delete tab when fromSource is 3, which keeps
     * titles and pages aligned by index.
     */
    private void setupTabs() {
        Logger.debug("BaseFileCleanerActivity", "handleData: start group");

        // Falls back to the pending map when the final grouped map has not been set yet.
        if (RubbishScanner.itemsByPath == null) {
            RubbishScanner.itemsByPath = RubbishScanner.pendingItemsByPath;
        }
        HashMap<String, ListGroupItemForRubbish> groupedRecommends =  RubbishScanner.itemsByPath;

        Logger.debug("BaseFileCleanerActivity", "handleData: end group");

        collectTabNames(groupedRecommends, tabTitles);
        buildTabs(groupedRecommends, cleanPages);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), cleanPages, tabTitles);

        // Keeps every page alive, so events addressed by page index find an existing fragment;
        // with a single page the limit is 0, which ViewPager raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(cleanPages.size() - 1);
        viewPager.setAdapter(pagerAdapter);//设置适配器
        viewPager.setScroll(true);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tabs are created here from the adapter's titles, so the custom views below can only be
        // attached after this call.
        tabLayout.setupWithViewPager(viewPager);

        // Page 0 is selected first, so only its title starts bold; each title is the group key
        // followed by its formatted total size in parentheses.
        for (int i = 0; i < tabTitles.size(); i++) {
            TextView tabTitleView = (TextView) tabLayout.getTabAt(i).setCustomView(R.layout.layout_tablayout_custom_text).getCustomView().findViewById(R.id.text_tablayout);
            if (i == 0) {
                tabTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            tabTitleView.setText(tabTitles.get(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.text_tablayout);
                textView.setSelected(true);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                viewPager.setCurrentItem(tab.getPosition());
                // Position 1 is tested first, so a camera or screenshot tab at position 1 logs the
                // recover event instead.
                if (tab.getPosition() == 1) {
                    StatisticLogger.logClick("picture_recover_tab", "", "");
                } else if (tab.getPosition() == shootPictureTabIndex) {
                    StatisticLogger.logClick("shoot_picture_tab", "", "");
                } else if (tab.getPosition() == screenshotTabIndex) {
                    StatisticLogger.logClick("screenshot_tab", "", "");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.text_tablayout);
                textView.setSelected(false);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                refreshPages();
                updateBottomBar();
                if (pageType == 1) {
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {//这个方法会在屏幕滚动滚动状态改变时调用，有三个状态0,1,2。
                // Once scrolling stops, the current page applies any list or grid switch it
                // deferred; pages after 0 also report their category and key to onTabChanged.
                if (state == ViewPager.SCROLL_STATE_IDLE) {//表示静止状态
                    BaseFileCleanerFragment pagerFragment = cleanPages.get(currentPage);
                    pagerFragment.applyPendingListMode();
                    if (currentPage != 0) {
                        ListGroupItemForRubbish listGroupItemForRubbish = pagerFragment.getGroup();
                        if (listGroupItemForRubbish != null) {
                            onTabChanged(listGroupItemForRubbish.categoryId, tabKeys.get(currentPage));
                        }
                    }
                }
            }
        });
        // Page 0 loads half a second after the tabs are built rather than during setup.
        handler.sendEmptyMessageDelayed(101, 500);
        titleView.setText(getPageTitle());
        // Opens on the camera or screenshot page for sources 1 and 2; every other source stays on
        // page 0.
        if (1 == fromSource) {
            viewPager.setCurrentItem(shootPictureTabIndex);
            StatisticLogger.logShow("shoot_picture_page", null, "home_page");
        } else if (2 == fromSource) {
            viewPager.setCurrentItem(screenshotTabIndex);
            StatisticLogger.logShow("screenshot_page", null, "home_page");
        } else {
            StatisticLogger.logShow("picture_page", null, "home_page");
        }
    }

    private void onTabChanged(int categoryId, String key) {
    }

    protected abstract String getPageTitle();

    public List<BaseFileCleanerFragment> getCleanPages() {
        return cleanPages;
    }

    /**
     * Implementations must add pages in the same order and with the same skips as collectTabNames,
     * and may set shootPictureTabIndex and screenshotTabIndex to page positions.
     */
    public abstract void buildTabs(HashMap<String, ListGroupItemForRubbish> groupedRecommends, List<BaseFileCleanerFragment> pages);

    /**
     * Every page resyncs, not just the selected one, so a selection made on one page is reflected
     * on the others.
     */
    private void refreshPages() {
        for (BaseFileCleanerFragment page : cleanPages) {
            page.syncSelection();
        }
    }

    private void updateBottomBar() {
        BaseFileCleanerFragment page = cleanPages.get(currentPage);
        updateCleanButton(page.getSelectedSize(), page.getSelectedCount());
    }

    /**
     * Bare group keys by page position; the current entry becomes the title of the delete event.
     */
    private List<String> tabKeys = new LinkedList<>();

    /**
     * The parameter shadows the tabNames field, so the passed list (tabTitles) gets "key(size)"
     * while this.tabNames and tabKeys get the bare key. A group keyed "Screenshots" yields
     * "Screenshots(" + formatSize(totalSize) + ")" in the passed list. Null groups are skipped
     * here.
     */
    public void collectTabNames(HashMap<String, ListGroupItemForRubbish> groupedRecommends, List<String> tabNames) {
        ListGroupItemForRubbish listGroupItemForRubbish;
        for (Map.Entry<String, ListGroupItemForRubbish> entry : groupedRecommends.entrySet()) {
            listGroupItemForRubbish = entry.getValue();

            // Private-album mode leaves out the last-delete group entirely.
            if (fromSource == 3 && getResources().getString(R.string.string_image_clean_last_delete_tab).equals(entry.getKey())) {
                continue;
            } else if (listGroupItemForRubbish == null) {
                continue;
            }
            tabKeys.add(entry.getKey());
            tabNames.add(entry.getKey() + "(" + FileSizeUtils.formatSize(listGroupItemForRubbish.totalSize) + ")");
            this.tabNames.add(entry.getKey());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clean_btn:
                // With no scan data there are no pages, and a tap does nothing.
                if (cleanPages.isEmpty()) {
                    break;
                }
                BaseFileCleanerFragment pagerFragment = cleanPages.get(currentPage);
                // The posted BooleanHolder also reaches this activity's onSimilarScan, setting
                // hasSimilarScan; the add event is sent with no confirm dialog.
                if (fromSource == 3) {//将选中的item添加进私密相册
                    EventBus.getDefault().post(new BooleanHolder(true));
                    sendDeleteEvent(pagerFragment.mode);
                    return;
                } else {
                    if (pageType == 1 && currentPage == 1) {
                        StatisticLogger.logClick("recover_delete", "", "picture_recover");
                        StatisticLogger.logClick("recover_delete", "", "picture_recover_pop");
                    } else {
                        StatisticLogger.logClick("delete", "", "");
                    }
                    // When the DialogUtils flag allows, the user must confirm first; otherwise the
                    // delete event goes out at once.
                    if (DialogUtils.consumeDeleteDialogFlag()) {
                        showDeleteDialog(pagerFragment.getSelectedCount(), pagerFragment.mode);
                    } else {
                        hasSimilarScan = true;
                        sendDeleteEvent(pagerFragment.mode);
                    }
                }
                break;
            case R.id.back:
                finishCleaning();
                break;
            case R.id.list_style:
                toggleListStyle();
                if (pageType == 1) {
                    StatisticLogger.logClick("view_mode", "", "");
                } else {
                    StatisticLogger.logClick("view_mode", "", "");
                }

                break;
            case R.id.sort:
                showSortPopup();
                if (pageType == 1) {
                    StatisticLogger.logClick("sort", "", "");
                } else {
                    StatisticLogger.logClick("sort", "", "");
                }

                break;
        }
    }

    /**
     * Returns early if the dialog is already showing. The title uses the plural form for the
     * selected count, and the description text depends on whether mode is 1.
     */
    private void showDeleteDialog(int selectedCount, int mode) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }

        String title = String.format(Locale.US, getResources().getQuantityString(R.plurals.wa_dialog_delete_x_items, selectedCount), selectedCount);
        String desc = String.format(Locale.US, getString(mode == 1 ? R.string.string_image_clean_tip : R.string.app_clean_confirm_delete_dialog_desc), getString(R.string.string_big_file_delete_des));
        deleteDialog = new DeleteConfirmDialog(this, title, desc, getString(R.string.wa_clean_dialog_cancel_text), getString(R.string.wa_clean_dialog_delete_text));
        deleteDialog.setIconResource(R.drawable.ic_dialog_video_clean);
        deleteDialog.setListener(new DeleteConfirmDialog.DeleteListener() {
            @Override
            public void onConfirm() {
                hasSimilarScan = true;
                sendDeleteEvent(mode);
                DialogUtils.dismissDialog(deleteDialog);
                if (mode == 1) {
                }
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissDialog(deleteDialog);
            }

            @Override
            public void onDismiss() {
                DialogUtils.dismissDialog(deleteDialog);
            }
        });
        // A pending countdown flag is consumed here, so only this one dialog opens with the
        // countdown enabled.
        boolean autoDelete = AutoConfirmHelper.isCountdownPending(getApplicationContext());
        if (autoDelete) {
            deleteDialog.setCountdownEnabled(true);
            AutoConfirmHelper.setCountdownPending(getApplicationContext(), false);
        } else {
            deleteDialog.setCountdownEnabled(false);
        }
        DialogUtils.showDialog(deleteDialog);
    }

    /**
     * ScanOptions reuses its fields: startIndex holds the page index, title the group key,
     * maxCount the launch source and summary the page tag; subscribers perform the actual
     * deletion.
     */
    private void sendDeleteEvent(int mode) {
        ScanOptions options = new ScanOptions();
        options.startIndex = currentPage;
        options.title = tabKeys.get(currentPage);
        options.maxCount = fromSource;
        options.summary = pageTag;
        options.enabled = false;
        deleteClickCount++;
        Logger.debug("DetailList","\u5220\u9664\u6309\u94ae\u70b9\u51fb\u6b21\u6570\uff1a"+deleteClickCount);
        EventBus.getDefault().post(options);//发送删除通知
    }

    public boolean isListStyle() {
        return listStyle;
    }

    public abstract boolean isDefaultListStyle();

    /**
     * The new style travels in SizeInfo, with checked holding the style and size holding the page
     * index.
     */
    protected void toggleListStyle() {
        //取反
        listStyle ^= true;
        updateListStyleIcon();

        SizeInfo info = new SizeInfo();
        info.checked = listStyle;
        info.size = currentPage;
        EventBus.getDefault().post(info);
    }

    private void updateListStyleIcon() {
        if (listStyle) {
            listStyleButton.setImageResource(R.drawable.ic_cleaner_title_list);
        } else {
            listStyleButton.setImageResource(R.drawable.ic_cleaner_title_grid);
        }
    }

    /**
     * The popup is built once and reused. The four items map to sort types 0, 4, 1 and 2, in that
     * order.
     */
    private void showSortPopup() {
        if (sortPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_popup_sort_layout, null);
            sortPopup = new SortPopup(contentView);
            sortPopup.setSortListener(new SortPopup.SortListener() {
                @Override
                public void onFirstItemClick() {
                    sendSortEvent(0);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onSecondItemClick() {
                    sendSortEvent(4);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onThirdItemClick() {
                    sendSortEvent(1);
                    PopupUtils.dismiss(sortPopup);
                }

                @Override
                public void onFourthItemClick() {
                    sendSortEvent(2);
                    PopupUtils.dismiss(sortPopup);
                }
            });
        }
        try {
            // The popup is preset to the current page's sort type; with no pages the lookup throws
            // IndexOutOfBoundsException, which is only logged, so nothing is shown.
            BaseFileCleanerFragment pagerFragment = cleanPages.get(currentPage);
            sortPopup.setSortType(pagerFragment.getSortType());
            // The negative x offset moves the popup left of the sort button's edge.
            int offsetX = -(int) getResources().getDimension(R.dimen.qb_px_82);
            int offsetY = (int) getResources().getDimension(R.dimen.qb_px_12);
            PopupUtils.showAsDropDown(sortPopup, sortButton, offsetX, offsetY);
        } catch (IndexOutOfBoundsException e) {
            Logger.debug("BaseFileCleanerActivity", "IndexOutOfBoundsException pop");
        }


    }

    /**
     * Offset carries the page index in x and the sort type in y.
     */
    private void sendSortEvent(int sortType) {
        Offset offset = new Offset();
        offset.x = currentPage;
        offset.y = sortType;
        EventBus.getDefault().post(offset);
    }

    @Subscribe
    public void onShowTipsDialog(EmptyPayload e) {
        Logger.debug("onShowTipsDialog", "onShowTipsDialog");
        showTipsDialog();
    }

    /**
     * Returns early if already showing; both button texts are the same and the left one is hidden,
     * so the dialog shows a single acknowledge button.
     */
    private void showTipsDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        String title = getString(R.string.kw);
        String desc = getString(R.string.delete_tips);
        tipsDialog = new DeleteConfirmDialog(this, title, desc, getString(R.string.i_know_got_it), getString(R.string.i_know_got_it));
        tipsDialog.hideLeftButton();
        tipsDialog.setIconResource(R.drawable.ic_dialog_delete_tips);
        tipsDialog.setListener(new DeleteConfirmDialog.DeleteListener() {
            @Override
            public void onConfirm() {
                DialogUtils.dismissDialog(tipsDialog);
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissDialog(tipsDialog);
            }

            @Override
            public void onDismiss() {
                DialogUtils.dismissDialog(tipsDialog);
            }
        });

        DialogUtils.showDialog(tipsDialog);
    }

    @Subscribe
    public void onRefreshTitle(TimedValue timedValue) {
        // TimedValue reuses its fields: code is the page index and timestamp is the group's new
        // total size. The index must be a valid page, or the get below throws.
        int fragment = timedValue.code;
        Logger.debug("RefreshTitleEvent", "RefreshTitleEvent-->fragment is" + fragment);
        long totalSize = timedValue.timestamp;


        BaseFileCleanerFragment pageFragment = getCleanPages().get(fragment);
        pageFragment.group.totalSize = totalSize;

        TabLayout.Tab tab = tabLayout.getTabAt(fragment);
        TextView tabTitleView = (TextView) tab.getCustomView().findViewById(R.id.text_tablayout);
        // Rebuilds the title from the bare name, so a changed size replaces the old one rather
        // than being appended to it.
        String tabName = tabNames.get(fragment) + "(" + FileSizeUtils.formatSize(totalSize) + ")";
        if (tabTitleView != null) {
            tabTitleView.setText(tabName);
        }


    }

    @Subscribe
    public void onSimilarScan(BooleanHolder booleanHolder) {//标记是否进行过相似清理
        hasSimilarScan = booleanHolder.value;
    }


    /**
     * Posts the similar-scan flag and then leaves with super.onBackPressed, which bypasses this
     * class's own override so finishCleaning is not entered again.
     */
    public void finishCleaning() {
        EventBus.getDefault().post(new BooleanHolder(hasSimilarScan));//相似扫描标记
        if (cleanPages.isEmpty()) {
            //缓存数据不存在，直接返回
            if (cleanResult != null) {
                cleanResult.totalFiles = 0;
                RubbishScanner.setCachedResult(cleanResult);
            }
            super.onBackPressed();
            return;
        }
        // Page 0's group becomes the new cached list; every remaining item is marked with check
        // state 101 and their sizes are summed into totalFiles, so items of 100 and 250 bytes give
        // 350.
        ListGroupItemForRubbish allGroup = cleanPages.get(0).getGroup();
        long totalCleaned = 0;
        if (allGroup != null && allGroup.children.size() > 0) {
            //重新赋值
            cleanResult.items = allGroup.children;
            List<RubbishItem> items = cleanResult.items;
            allGroup.checkState = 101;
            for (RubbishItem item : items) {
                totalCleaned += item.size;
                item.checkState = 101;
            }
            //计算总数
            cleanResult.totalFiles = totalCleaned;
            Logger.info("finish", "finish: " + cleanResult.totalFiles);
            Logger.info("finish", "finish: " + cleanResult.items.size());
            //缓存数据
            RubbishScanner.setCachedResult(cleanResult);
        } else {
            cleanResult.totalFiles = 0;
            RubbishScanner.setCachedResult(cleanResult);
        }
        // Result code 1 is set only when pages exist; the no-page branch leaves without it.
        setResult(1);
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finishCleaning();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While animator is running, the back key is swallowed by returning false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键拦截
            if (animator != null && animator.isRunning()) {
                return false;
            }
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            int softInputMode = params.softInputMode;
            //是否显示软键盘
            if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                return super.onKeyDown(keyCode, event);
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate; removing messages stops a pending
        // close or load from running on a destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void onUpdateBottomEvent(TimeRange event) {
        if (event != null && event.start != -1) {
            Logger.debug("onUpdateBottomEvent", "" + event.millis);
            updateCleanButton(event.millis, event.end);
        }
    }

    /**
     * A zero size disables the button and shows plain text; a non-zero size enables it and colours
     * the size or image count with a font tag that Html.fromHtml renders. Source 3 shows the image
     * count, all others the formatted size.
     */
    protected void updateCleanButton(long currentSize, int imgCount) {
        this.lastSelectedSize = currentSize;
        String realTitle;
        if (currentSize == 0) {
            cleanButton.setEnabled(false);
            if (fromSource == 3) {
                realTitle = getResources().getString(R.string.string_private_add_btn) + " " + getResources().getString(R.string.string_image_count, "" + imgCount);
            } else {
                realTitle = getResources().getString(R.string.string_delete) + " " + FileSizeUtils.formatSize(currentSize);
            }

        } else {
            cleanButton.setEnabled(true);
            if (fromSource == 3) {
                realTitle = getResources().getString(R.string.string_private_add_btn) + " <font color='#FFE900'>" + getResources().getString(R.string.string_image_count, "" + imgCount) + "</font>";
            } else {
                realTitle = getResources().getString(R.string.string_delete) + " <font color='#FFE900'>" + FileSizeUtils.formatSize(currentSize) + "</font>";
            }
        }
        cleanButton.setText(Html.fromHtml(realTitle));
    }

    ViewTreeObserver.OnGlobalLayoutListener buttonLayoutListener = null;
    ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = null;
    /**
     * Captured on the first layout where the button's y is non-zero and then used to restore the
     * button when the keyboard hides.
     */
    private float originalButtonY = 0;
    public int keyboardHeight = 0;
    int statusBarHeight;
    boolean keyboardVisible = false;//软键盘显示状态

    private void initListeners() {
        setupButtonLayoutListener();
        setupKeyboardListener();
    }

    // Moves the clean button above the soft keyboard while it is shown
    private void setupButtonLayoutListener() {
        // A gap of more than 300 px between the root view and the visible frame counts as keyboard
        // shown. The y is decor height minus keyboard height, button height and status bar height,
        // plus twice the bottom margin: 2000 - 800 - 150 - 60 + 2 * 20 = 1030.
        buttonLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (originalButtonY == 0) {
                    originalButtonY = cleanButton.getY();
                }
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > 300) {
                    // decorView is assigned by setupKeyboardListener, which initListeners calls
                    // right after this listener is registered.
                    if (decorView != null) {
                        RelativeLayout.LayoutParams cancelLayoutParams = (RelativeLayout.LayoutParams) cleanButton.getLayoutParams();
                        cleanButton.setY(decorView.getHeight() - keyboardHeight - cleanButton.getHeight() - statusBarHeight + cancelLayoutParams.bottomMargin * 2);
                    }
                } else {
                    cleanButton.setY(originalButtonY);
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(buttonLayoutListener);
    }

    /**
     * Skips setup once a keyboard height is known. A visible frame under 80% of the decor height
     * counts as keyboard shown: a frame of 1100 in a decor of 2000 gives 0.55, and with a 60 px
     * status bar the keyboard height becomes 2000 - 1100 - 60 = 840.
     */
    public void setupKeyboardListener() {
        if (keyboardHeight > 0) {
            return;
        }
        decorView = getWindow().getDecorView();
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = rect.bottom - rect.top;
                int decorViewHeight = decorView.getHeight();
                boolean visible = screenHeight / (double) decorViewHeight < 0.8;
                statusBarHeight = 0;
                // The status bar height comes from a platform-internal dimension resource looked
                // up by reflection; if the lookup fails it stays 0.
                try {
                    Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                    Object obj = dimenClass.newInstance();
                    Field field = dimenClass.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = getResources().getDimensionPixelSize(x);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Height is recorded only on the change from hidden to shown, not on every layout
                // pass while the keyboard stays up.
                if (visible && visible != keyboardVisible) {
                    keyboardHeight = decorViewHeight - screenHeight - statusBarHeight;
                    Logger.debug("keyboardHeight==1213==", keyboardHeight + "");
                }
                keyboardVisible = visible;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

}
