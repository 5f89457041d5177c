/*
 * Shows the junk files found by a previous scan as a list, lets the user check or uncheck entries,
 * and then starts the clean. onCreate takes the group list from the RubbishScanner singleton and
 * reads the totals from the Intent, and the list is attached later by a SETUP_LIST_DELAYED message
 * whose timing follows the shared-element enter transition. Checkbox listeners post size deltas
 * through uiHandler, which keeps selectedSize and the clean button in step. startClean hands the
 * selected items to RubbishCleanTask, replaces the list with one group, and slides the visible
 * rows off screen one after another. The last row's slide opens RubbishCleaningScanActivity, and
 * back presses go through a stay dialog before the screen closes.
 */
package com.pribetix.albumexpert.ui.activity.rubbish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.transition.TransitionSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clean.AdError;
import clean.DownloadListener;
import clean.AdLoadListener;
import clean.InterstitialAdListener;
import clean.AdInfo;
import clean.BooleanHolder;
import clean.RubbishListFactory;
import clean.RubbishChildHolder;
import clean.RubbishGroupHolder;
import clean.RubbishStayDialog;
import clean.FileSizeUtils;
import clean.Logger;
import clean.PreferenceUtils;
import clean.StatisticLogger;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.ExpandableGroupBase;
import com.pribetix.albumexpert.bean.Step;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.StickyHeaderRecyclerView;
import com.pribetix.albumexpert.ui.widget.rubbish.IncreaseLinearlayout;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;
import com.pribetix.albumexpert.utils.rubbish.RubbishScanner;
import com.pribetix.albumexpert.utils.rubbish.CleanCoolDown;
import com.pribetix.albumexpert.utils.rubbish.RubbishCleanTask;
import com.pribetix.albumexpert.utils.rubbish.RubbishEnvHolder;
import com.pribetix.albumexpert.utils.rubbish.RubbishDelegate;
import com.pribetix.albumexpert.utils.rubbish.UsageAccessHelper;
import com.pribetix.albumexpert.utils.rubbish.DateTimeUtils;
import com.pribetix.albumexpert.utils.rubbish.SdkVersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.hulk.mediation.openapi.e;

/**
 * Two sizes are kept apart: totalSize is fixed from the Intent and shown in the header and the
 * exit dialog, while selectedSize follows the user's checkbox changes and drives the clean button.
 */
public class RubbishCleanListActivity extends BaseActivity implements View.OnClickListener {
    private TextView cleanButton = null;
    private View backButton = null;
    private long totalSize = 0;
    /**
     * Starts from the INTENT_SELECETED_SIZE extra and is then changed only on the main thread
     * through UPDATE_SIZE_TEXT; a value of zero or less disables cleaning.
     */
    private long selectedSize = 0;
    private TextView titleView;
    /**
     * Holds the number and unit parts of the last split of selectedSize; startCleaningScan joins
     * both parts into the size text extra it sends on.
     */
    private String[] sizeText;
    public static List<RubbishScanner.CleanCategory> rubbishItems = new ArrayList<RubbishScanner.CleanCategory>();

    private FrameLayout circleArea;
    private IncreaseLinearlayout increaseLayout;

    /**
     * Public static copy of isDeepClean that each onCreate rewrites, so it reflects the most
     * recently created list screen.
     */
    public static boolean deepClean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubbish_list);
        // The scanner's result is taken and then cleared on the scanner; when there is no result
        // the screen finishes before any view is looked up, so initViews never runs with a null
        // groupItems.
        groupItems = RubbishScanner.getInstance(getApplicationContext()).getRubbishItems();

        if (groupItems == null) {

            finish();
            return;
        }
        RubbishScanner.getInstance(getApplicationContext()).clearRubbishItems();

        // A group with depth 3 and no children assigned is appended after the scanned groups,
        // before the list loads, so onLoadItems passes it to the list as the last group.
        ListGroupItemForRubbish additional = new ListGroupItemForRubbish();
        additional.depth = 3;
        groupItems.add(additional);

        // Each missing extra falls back to 0 or false, so a launch without extras shows a zero
        // header and a disabled clean button.
        if (getIntent() != null) {
            totalSize = getIntent().getLongExtra("INTENT_TOTAL_SIZE", 0);
            selectedSize = getIntent().getLongExtra("INTENT_SELECETED_SIZE", 0);
            canCleanCache = getIntent().getBooleanExtra("INTENT_CAN_CLEAN_CACHE", false);
            isDeepClean = getIntent().getBooleanExtra("key_extra_is_deep_clean", false);
        }
        if (isDeepClean) {
            deepClean = true;
        } else {
            deepClean = false;
        }
        // initViews must run first because updateCleanButton returns early while cleanButton is
        // still null.
        initViews();

        updateCleanButton();
        RubbishEnvHolder.getConfig().initContext(getApplicationContext());
        StatisticLogger.logShow("junk_clean_list", "", "");
    }

    private void initViews() {
        setStatusBarColor(getResources().getColor(R.color.white), true);
        cleanButton = findViewById(R.id.clean_btn);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.junk_files);
        backButton = findViewById(R.id.iv_back);
        circleArea = findViewById(R.id.rubbish_list_circle_area);
        increaseLayout = findViewById(R.id.layout_rubbish_list_increaselayout);

        cleanButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rubbishList = findViewById(R.id.rubbish_list_rlv);

        // The header counter shows totalSize split into number and unit, both drawn at size 42.
        increaseLayout.setTitleSize(42.0F);
        increaseLayout.setUnitSize(42.0F);

        String[] totalSizeText = FileSizeUtils.splitSizeParts(totalSize);
        increaseLayout.setTitle(totalSizeText[0]);
        increaseLayout.setUnit(totalSizeText[1]);

        if (isDeepClean) {
            titleView.setText(R.string.string_clean_system_cache);
        }

        // Naming the root view "CONTENT" lets the launching screen pair it with a shared element
        // in the enter transition.
        String name = "CONTENT";
        ViewCompat.setTransitionName(findViewById(R.id.root), name);

        // With the delegate available, a 300 ms fallback setup is posted, cancelled when the
        // shared element transition starts, and posted again when it ends; setupList's guard makes
        // sure only the first delivered message attaches the list.
        if (RubbishDelegate.isAvailable()) {
            postCallbackDelayed(300);
            TransitionSet transition = new TransitionSet();
            getWindow().setEnterTransition(transition);

            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementStart(List<String> sharedElementNames,
                                                 List<View> sharedElements,
                                                 List<View> sharedElementSnapshots) {
                    cancelCallback();
                }

                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    postCallbackDelayed(RubbishDelegate.getWindowFlags(getWindow(), true));
                }
            });
        } else {
            postCallbackDelayed(RubbishDelegate.getWindowFlags(getWindow(), false));
        }

    }

    /**
     * Delay is in milliseconds; queuing more than one SETUP_LIST_DELAYED does no harm because
     * setupList runs its body only once.
     */
    private void postCallbackDelayed(long time) {
        uiHandler.sendEmptyMessageDelayed(SETUP_LIST_DELAYED, time);
    }

    /**
     * Removes every pending SETUP_LIST_DELAYED, so the list is not attached while shared elements
     * are still moving.
     */
    private void cancelCallback() {
        if (uiHandler.hasMessages(SETUP_LIST_DELAYED)) {
            uiHandler.removeMessages(SETUP_LIST_DELAYED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Message codes handled by uiHandler: size delta, start of row removal, removal of one row,
     * and deferred list setup.
     */
    private static final int UPDATE_SIZE_TEXT = 101;
    private static final int REMOVE_ITEM = 102;
    private static final int REMOVE_ITEM_DELAYED = 103;
    private static final int SETUP_LIST_DELAYED = 104;

    private StickyHeaderRecyclerView rubbishList = null;

    private List<ListGroupItemForRubbish> groupItems = null;

    public static boolean showPermissionDialog = false;

    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that created
     * the activity, and every change to selectedSize and the list is serialized there.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // obj carries a signed byte delta as a decimal string, e.g. "-2048" lowers
                // selectedSize by 2048 before the button is redrawn; a null obj is ignored.
                case UPDATE_SIZE_TEXT:
                    if (msg.obj == null) {
                        return;
                    }
                    String sizeText = (String) msg.obj;
                    selectedSize += Long.parseLong(sizeText);
                    // 更新当前选中的文件大小
                    updateCleanButton();
                    break;
                // Stagger count comes from the visible range, e.g. first 2 and last 6 give cnt 5,
                // so REMOVE_ITEM_DELAYED is queued for indices 0 to 4 at 0, 100, 200, 300 and 400
                // ms; a manager that is not linear schedules nothing.
                case REMOVE_ITEM:
                    RecyclerView.LayoutManager manager = rubbishList.getRecyclerView().getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        LinearLayoutManager lm = (LinearLayoutManager) manager;
                        int cnt = lm.findLastVisibleItemPosition() - lm.findFirstVisibleItemPosition() + 1;
                        for (int i = 0; i < cnt; ++i) {
                            Message m = uiHandler.obtainMessage();
                            m.what = REMOVE_ITEM_DELAYED;
                            m.arg1 = i;
                            m.arg2 = cnt;
                            uiHandler.sendMessageDelayed(m, i * 100);
                        }
                    }
                    break;
                case REMOVE_ITEM_DELAYED:
                    if (rubbishList != null) {
                        int index = msg.arg1;
                        int count = msg.arg2;
                        // arg1 indexes the RecyclerView's attached child views, not adapter
                        // positions, and arg2 is the batch size, so only index count - 1 gets the
                        // end action.
                        View v = rubbishList.getRecyclerView().getChildAt(index);
                        if (v != null) {
                            Runnable onAnimationEnd = null;
                            if (index == count - 1) {
                                onAnimationEnd = new Runnable() {
                                    @Override
                                    public void run() {
                                        startCleaningScan();
                                    }
                                };
                            }

                            RecyclerView.ViewHolder holder = rubbishList.getRecyclerView().getChildViewHolder(v);
                            // Each row slides left by the full width of its root view over 300 ms;
                            // rows other than the last have a null end action, and the last one
                            // opens the cleaning screen when its slide ends.
                            ViewCompat.animate(holder.itemView)
                                    .translationX(-(holder.itemView.getRootView().getWidth()))
                                    .setDuration(300)
                                    .withEndAction(onAnimationEnd)
                                    .start();
                        }
                    }
                    break;
                case SETUP_LIST_DELAYED:
                    setupList();
                    break;
            }
        }
    };

    private boolean callbackAttached = false;

    /**
     * Runs at most once per activity: the flag is set before the null check, so a missing list
     * view is not retried by later messages.
     */
    private void setupList() {
        if (callbackAttached) {
            return;
        }
        callbackAttached = true;

        if (rubbishList == null) {
            return;
        }

        // The layout animation is installed on the first view holder creation only, and
        // onLoadItems copies whatever groupItems holds at load time into the list supplied by the
        // widget.
        StickyHeaderRecyclerView.Callback callback = new StickyHeaderRecyclerView.Callback() {
            boolean animationApplied = false;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
                if (!animationApplied) {
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                            getApplicationContext(), R.anim.list_anim_left_in
                    );
                    rubbishList.setLayoutAnimationController(controller);
                    animationApplied = true;
                }
                // Both listeners are passed to every view holder, so row and checkbox clicks come
                // back to itemListener and childListener below.
                return RubbishListFactory.createViewHolder(context, parent, viewType, itemListener, childListener);
            }

            @Override
            public void onLoadItems(List<ExpandableGroupBase> groups) {
                if (groupItems != null) {
                    groups.addAll(groupItems);
                }
            }
        };

        rubbishList.setCallback(callback);
        rubbishList.loadData();
    }

    /**
     * The delta is sent as a string and applied later on the handler, so the button text changes
     * after the current click handler has returned.
     */
    private void postSizeUpdate(long size) {
        if (uiHandler != null) {
            uiHandler.obtainMessage(UPDATE_SIZE_TEXT, String.valueOf(size)).sendToTarget();
        }
    }

    private void refreshList() {
        if (rubbishList != null) {
            rubbishList.notifyDataChanged();
        }
    }

    /**
     * Group rows: a row click flips visible and redraws; a checkbox click applies the size change
     * returned by sumSize(-1).
     */
    RubbishGroupHolder.RubbishGroupListener itemListener = new RubbishGroupHolder.RubbishGroupListener() {
        @Override
        public void onItemClick(ListGroupItemForRubbish target) {
            target.visible = !target.visible;
            rubbishList.notifyDataChanged();
        }

        @Override
        public void onCheckClick(ListGroupItemForRubbish target) {
            long sizeDiff = target.sumSize(-1);
            postSizeUpdate(sizeDiff);
            // Categories 1003 and 1005 are excluded; any other category whose new state is 101
            // counts toward the cancel counter.
            if (target.categoryId != 1003 && target.categoryId != 1005 && target.getCheckState() == 101) {
                countCancelItem();
            }
            refreshList();
        }
    };

    /**
     * Child rows: a row click flips pending, and items with children also clear the owning group's
     * childrenFlattened flag before the list is redrawn.
     */
    RubbishChildHolder.RubbishChildListener childListener = new RubbishChildHolder.RubbishChildListener() {
        @Override
        public void onItemClick(RubbishItem target) {
            target.pending = !target.pending;
            if (target.children == null || target.children.isEmpty()) {
                return;
            }
            // The next Step of a child that has children is cast to the group type; a null result
            // means nothing is redrawn.
            ListGroupItemForRubbish group = (ListGroupItemForRubbish) target.next();
            if (group != null) {
                group.childrenFlattened = false;
                refreshList();
            }
        }

        @Override
        public void onCheckClick(RubbishItem target) {
            // setCheckState(-1) returns the size change to post; afterwards execute runs on each
            // Step reached by following next() from the target, so the checked state is updated
            // along the chain above the item.
            long sizeDiff = target.setCheckState(-1);
            postSizeUpdate(sizeDiff);


            RubbishItem parent = target;
            for (Step item = parent.next(); item != null; item = item.next()) {
                item.execute();
            }
            if (target.categoryId != 1003 && target.categoryId != 1005 && target.getCheckState() == 101) {
                countCancelItem();
            }
            refreshList();
        }
    };


    /**
     * Set by the first startClean that passes its checks; later clean requests and back presses
     * are ignored after that.
     */
    private boolean cleanStarted = false;

    /**
     * Mirrors the clean button's enabled state; updateCleanButton sets it false whenever
     * selectedSize is zero or less.
     */
    private boolean canClean = true;
    private boolean hasSysCacheSelected = false;
    private long sysCacheSize;
    private boolean canCleanCache = false;
    private boolean isDeepClean = false;

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == cleanButton) {
            startClean();
            StatisticLogger.logClick("junk_clean", "", "junk_clean_list");

        }
    }

    /**
     * Only one clean runs per screen, and it needs a positive selection.
     */
    private void startClean() {
        if (cleanStarted) {
            return;
        }
        if (!canClean) {
            return;
        }

        cleanStarted = true;
        long nowTime = System.currentTimeMillis();
        // Whole days between the stored permission time and now; the stored time falls back to 0
        // when it was never saved.
        int permissionDays = DateTimeUtils.daysBetween(getShowPermissionTime(this), nowTime, false);
        PreferenceUtils.putBoolean(this, "SP_FIRST_SHOW_RUBBISH_PERMISSION_CLEAN", false);
        boolean sdkSupport = !SdkVersionUtils.needsFallback(getApplicationContext());

        // The dialog is flagged when usage access is missing, the API level is 26 or higher and
        // at least 7 days have passed. Otherwise it is flagged when the SDK is supported and
        // permissionJunkSize is at least 100 * 1024 * 1024 = 104,857,600 bytes.
        if (!UsageAccessHelper.hasUsageAccess(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && permissionDays >= 7) {
            showPermissionDialog = true;
        } else {
            if (sdkSupport && RubbishCleanScanActivity.permissionJunkSize >= 100 * 1024 * 1024) {
                showPermissionDialog = true;
            } else {
                showPermissionDialog = false;
            }
        }


        // Both lists end up with the same selected children; cleanItems is the one handed to the
        // new list group and to RubbishCleanTask.
        List<RubbishItem> realCleanItem = new ArrayList<RubbishItem>();
        List<RubbishItem> cleanItems = new ArrayList<RubbishItem>();

        boolean allDelete = true;
        List<ListGroupItemForRubbish> left = new ArrayList<>();
        // Groups with null or empty children are skipped entirely, so they add nothing to the
        // clean list, to the deletable check, or to the filtered copies kept in left.
        for (ListGroupItemForRubbish parentItem : groupItems) {
            if (parentItem.children == null || parentItem.children.isEmpty()) {
                continue;
            }
            for (RubbishItem childItem : parentItem.children) {
                // 109 is the system cache category
                if (109 == childItem.category) {
                    // sysCacheSize is recorded even for an unselected system cache entry, so the
                    // next screen gets the size whether or not it was checked.
                    sysCacheSize = childItem.size;
                }
                if (childItem.isSelected()) {

                    if (109 == childItem.category) {
                        hasSysCacheSelected = true;
                        sysCacheSize = childItem.size;

                        // On API 23 and above in deep mode, the size cache gets dataPath to size
                        // pairs; the break is tested before each put, so at most 31 entries (cnt 0
                        // to 30) are stored, and a repeated dataPath keeps its later size.
                        if (isDeepClean && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            HashMap<String, Long> fsCache = new HashMap<>();
                            int cnt = 0;
                            if (childItem.children != null) {
                                for (RubbishItem fs : childItem.children) {
                                    if (cnt > 30) {
                                        break;
                                    }
                                    fsCache.put(fs.dataPath, fs.size);
                                    ++cnt;
                                }
                                RubbishCleanTask.setSizeCache(fsCache);
                            }
                        }
                    }
                    realCleanItem.add(childItem);
                }
                // One child that cannot be deleted is enough to make the outcome count as a
                // partial clean below.
                if (!childItem.isDeletable(this)) {
                    allDelete = false;
                }
            }
            ListGroupItemForRubbish dup = parentItem.copyFiltered(this);
            left.add(dup);
        }
        cleanItems.addAll(realCleanItem);
        // The list is replaced by one group with depth 4 holding only the selected items, the
        // sticky header is turned off, and 500 ms later REMOVE_ITEM begins sliding the visible
        // rows away.
        ListGroupItemForRubbish listGroupItem = new ListGroupItemForRubbish();
        listGroupItem.depth = 4;
        listGroupItem.children = cleanItems;
        groupItems.clear();
        groupItems.add(listGroupItem);

        rubbishList.setUseStickyHeader(false);
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(REMOVE_ITEM, 500);
        }


        // A partial clean is recorded and the filtered copies are saved only when some child was
        // not deletable and at least one group was copied; otherwise the clean is recorded as
        // finished along with the deep flag.
        if (!allDelete && !left.isEmpty()) {
            RubbishScanner.recordPartialClean();
            RubbishScanner.saveUncleanedItems(left);
        } else {
            RubbishScanner.recordCleanFinished(this, this.isDeepClean);
        }
        // The last clean time is stored only when at least one item was selected.
        if (cleanItems.size() > 0) {
            CleanCoolDown.setLastCleanTime(this, System.currentTimeMillis());
        }
        // Jobs are added before the clear starts, so the task runs with this batch queued.
        RubbishCleanTask.addJobs(getApplicationContext(), cleanItems);
        RubbishCleanTask.startClear(getApplicationContext());

        // Sums the sizes of category 1001 items among the saved uncleaned groups and stores the
        // total under sp_key_rubbish_size; it stays 0 when there is no list. A copy of the list is
        // iterated and exceptions from addAll are swallowed.
        List<ListGroupItemForRubbish> list = RubbishScanner.getUncleanedItems();

        long cacheRubish = 0;
        if (list != null) {
            List<RubbishItem> removeList = new ArrayList<RubbishItem>();
            List<ListGroupItemForRubbish> clone = new ArrayList<>();
            clone.addAll(list);
            for (ListGroupItemForRubbish group : clone) {
                if (group.children != null) {
                    try {
                        removeList.addAll(group.children);
                    } catch (Exception e) {
                    }
                }
            }
            for (RubbishItem item : removeList) {
                if (item.categoryId == 1001) {
                    cacheRubish += item.size;
                }
            }
        }
        PreferenceUtils.putLong(getApplicationContext(), "sp_key_rubbish_size", cacheRubish);
    }

    /**
     * The button text puts the number and unit joined by a space into string_clean_rubbish; the
     * zero case passes it through Html.fromHtml, while the positive case sets the plain string.
     */
    private void updateCleanButton() {
        if (cleanButton == null) {
            return;
        }
        sizeText = FileSizeUtils.splitSizeParts(selectedSize);
        String cleanText = String.format(Locale.US, "%1$s %2$s", sizeText[0], sizeText[1]);
        if (selectedSize <= 0) {
            canClean = false;
            cleanButton.setEnabled(false);
            String text = getString(R.string.string_clean_rubbish);
            text = String.format(Locale.US, text, cleanText);
            cleanButton.setText(Html.fromHtml(text));
        } else {
            canClean = true;
            cleanButton.setEnabled(true);
            String text = getString(R.string.string_clean_rubbish);
            text = String.format(Locale.US, text, cleanText);
            cleanButton.setText(text);
        }

    }


    private boolean fromSelection = false;

    /**
     * Opens the cleaning progress screen with the sizes and flags collected by startClean, then
     * finishes this screen.
     */
    private void startCleaningScan() {
        Intent intent = new Intent(this, RubbishCleaningScanActivity.class);

        if (fromSelection) {

            selectedSize -= RubbishCleanScanActivity.permissionJunkSize;
            sizeText = FileSizeUtils.splitSizeParts(selectedSize);
            if (selectedSize <= 0) {
                Bundle b = new Bundle();
                b.putLong("junk_size", 0);
                b.putBoolean("BUNDLE_CAN_CLEAR_SYS_CACHE", false);
                b.putBoolean("use_anim", true);
                RubbishEnvHolder.getConfig().showResultPageWithFlag(this, getString(R.string.string_optimized), "", isDeepClean, b);
                finish();
                return;
            }
        }

        // The receiving screen gets the selected size both as display text and as a raw long, plus
        // the system cache size, whether that cache was selected, and the deep clean flags.
        intent.putExtra("rubbish_clean_text_size", sizeText[0] + sizeText[1]);
        intent.putExtra("junk_size", selectedSize);
        intent.putExtra("BUNDLE_SYS_CACHE_SIZE", sysCacheSize);
        intent.putExtra("BUNDLE_SYS_CACHE_SELECTED", hasSysCacheSelected);
        intent.putExtra("BUNDLE_CAN_CLEAR_SYS_CACHE", canCleanCache);
        intent.putExtra("key_extra_is_deep_clean", isDeepClean);


        if (isDeepClean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
        }
        // circleArea and cleanButton are shared as "SLOGONCLEAN1" and "RESULT"; finish runs right
        // after the launch call, so this screen is gone once the transition completes.
        RubbishDelegate.launchActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                Pair.create((View) circleArea, "SLOGONCLEAN1"),
                Pair.create((View) cleanButton, "RESULT")).toBundle());
        finish();
    }


    private boolean cancelTipShown = false;

    /**
     * Counts at most once per screen instance, and the stored counter goes no higher than 3:
     * stored values 0, 1 and 2 become 1, 2 and 3, while at 3 nothing is written and the flag stays
     * false.
     */
    private void countCancelItem() {
        if (cancelTipShown) {
            return;
        }
        int count = PreferenceUtils.getInt(getApplicationContext(), "KEY_RUBBISH_LIST_CANCEL_ITEM_TIMES", 0);


        if (count < 3) {
            cancelTipShown = true;
            PreferenceUtils.putInt(getApplicationContext(), "KEY_RUBBISH_LIST_CANCEL_ITEM_TIMES", count + 1);
        }
    }

    private boolean backConfirmShown = false;

    /**
     * Back is ignored once cleaning has started. The first press opens the stay dialog, and any
     * press after the dialog has been shown finishes the screen and posts BooleanHolder(false) on
     * the EventBus.
     */
    @Override
    public void onBackPressed() {

        if (cleanStarted) {
            return;
        }
        if (backConfirmShown) {

            StatisticLogger.logClick("JunkFilesPage", "Back", "Activity");

            finish();
            EventBus.getDefault().post(new BooleanHolder(false));
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (adLoader != null) {
            adLoader.a((AdLoadListener) null);
            adLoader.e();
        }
    }

    private e adLoader;


    AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdFail(AdError adError, AdInfo adInfo) {
            Logger.d("RubbishCleanListActivity", "请求插屏失败 == " + adError.toString());
        }

        @Override
        public void onAdRequest(AdInfo adInfo) {

        }

        @Override
        public void onAdLoaded(e ad, boolean isCacheAd) {


            Logger.d("RubbishCleanListActivity", "请求插屏成功 == " + "isCacheAd " + isCacheAd);
            ad.a(new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    Logger.d("RubbishCleanListActivity", "Inter onAdClosed");
                }

                @Override
                public void onAdImpressed() {
                    Logger.d("RubbishCleanListActivity", "Inter onAdImpressed");
                }

                @Override
                public void onAdClicked() {
                    Logger.d("RubbishCleanListActivity", "Inter onAdClicked");
                }
            });
            ad.a(new DownloadListener() {
                @Override
                public void onDownloadStarted(String pkgName) {

                }

                @Override
                public void onDownloadFinished(String pkgName) {
                    Logger.d("RubbishCleanListActivity", "onDownloadFinished =====   " + pkgName);
                }

                @Override
                public void onDownloadFailed(String pkgName) {
                    Logger.d("RubbishCleanListActivity", "onDownloadFinished =====   " + pkgName);
                }

                @Override
                public void onInstalled(String pkgName) {
                    Logger.d("RubbishCleanListActivity", "onInstalled =====   " + pkgName);
                }
            });
            if (ad.g()) {
                ad.f();
            }
        }
    };

    /**
     * Set once the back key is pressed while the exit dialog is showing.
     */
    private boolean keyPressed = false;
    private RubbishStayDialog exitDialog;

    /**
     * The dialog is built once and reused. Its cancel path calls onBackPressed after
     * backConfirmShown is already true, so cancelling closes the screen, while continue runs
     * startClean, which does nothing when the selection is zero.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new RubbishStayDialog(this);
            exitDialog.setListener(new RubbishStayDialog.StayDialogListener() {
                @Override
                public void onContinue() {
                    exitDialog.dismiss();
                    startClean();
                }

                @Override
                public void onCancel() {
                    onBackPressed();
                    exitDialog.dismiss();
                }

                @Override
                public void onClose() {
                    exitDialog.dismiss();
                }
            });
            // The key listener returns false, so the dialog still handles the back key itself; it
            // only sets keyPressed on the first back key.
            exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && !keyPressed) {
                        keyPressed = true;
                    }
                    return false;
                }
            });
        }
        backConfirmShown = true;
        // The message with totalSize is set only when totalSize is positive; otherwise the dialog
        // keeps whatever message it had before.
        if (totalSize > 0) {
            long sizeCanClean = totalSize;
            String[] sizeText = FileSizeUtils.splitSizeParts(sizeCanClean);
            exitDialog.setMessage(String.format(Locale.US, getString(R.string.string_rubbish_scan_stay_tip), sizeText[0] + sizeText[1]));
        }
        if (!isFinishing()) {
            exitDialog.show();
        }

    }

    /**
     * Returns the stored permission time, or 0 when none was saved; startClean measures the day
     * count from this value.
     */
    public static long getShowPermissionTime(Context context) {
        long time = PreferenceUtils.getLong(context, "SP_RUBBISH_SHOW_PERMISSION_TIME", 0l);
        return time;
    }
}
