/*
 * Shows groups of visually similar photos from a shared scanner and lets the user tick copies;
 * each ticked file is copied to a recycle folder, and the original is deleted once the copy
 * succeeds. The scanner's listener copies partial and final results into messages for dataHandler
 * on a worker looper, which snapshots them into cachedResults and asks the recycler view to
 * reload; its callback rebuilds the rows through fillItems: the header first, then each date group
 * followed by its images, then a footer. Selection lives in selectedItems and selectedPaths and is
 * rebuilt on each reload, while uiHandler on the main thread applies refreshes, progress, toasts
 * and closing. Deletions made here or reported back from the preview screen both prune the rows,
 * the scanner's data and similarResult, and finish() reports the freed bytes and counts to the
 * caller.
 */
package com.pribetix.albumexpert.ui.activity.similar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import clean.AdError;
import clean.AdInfo;
import clean.AdLoadListener;
import clean.AutoConfirmHelper;
import clean.BooleanHolder;
import clean.CleanConfirmDialog;
import clean.CleanProgressDialog;
import clean.DateUtil;
import clean.DialogUtils;
import clean.DownloadListener;
import clean.EmptyEvent;
import clean.FileSizeUtils;
import clean.FileUtils;
import clean.ImageGroup;
import clean.ImageItem;
import clean.ImageQualityChildHolder;
import clean.ImageQualityItemFactory;
import clean.ImageQualitySwitchHolder;
import clean.InterstitialAdListener;
import clean.Logger;
import clean.ThreadHelper;
import clean.ThreadPool;
import clean.StatisticLogger;
import clean.PreferenceUtils;
import clean.SimilarImageScanner;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.ApkItem;
import com.pribetix.albumexpert.bean.ContentItem;
import com.pribetix.albumexpert.bean.FooterItem;
import com.pribetix.albumexpert.bean.ItemComparator;
import com.pribetix.albumexpert.bean.SectionGroup;
import com.pribetix.albumexpert.bean.SectionItem;
import com.pribetix.albumexpert.bean.ViewTypeItem;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.RecycleImage;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.activity.recycle.ImageRecycleActivity;
import com.pribetix.albumexpert.ui.widget.CommonRecyclerView;
import com.pribetix.albumexpert.ui.widget.StableGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.hulk.mediation.openapi.e;

/**
 * Similar images advanced cleaning screen.
 */

public class ImageQualityActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ImageQualityActivity";

    private CommonRecyclerView recyclerView;
    private View progressBar;
    private TextView deleteButton;
    private StableGridLayoutManager gridLayoutManager;
    private ImageQualitySwitchHolder switchLayoutHelper;
    private CleanProgressDialog cleanProgressDialog;

    /**
     * Set once a deletion starts or a BooleanHolder event arrives; its value is posted back on
     * EventBus when the screen closes through back, the app-bar back icon or message 103.
     */
    private boolean needsRefresh = false;

    /**
     * The row list last handed to fillItems; it also serves as the lock for rebuilds, scroll flag
     * updates and deletion passes, which run on different threads.
     */
    private List<ViewTypeItem> items;
    private LinearLayout emptyView;

    private TextView rightActionView;
    private e interstitialAd;

    private CleanConfirmDialog confirmDialog;
    /**
     * Passed to the switch header on every refreshDeleteButton call.
     */
    private ApkItem switchState;

    // Accumulate statistics
    private long selectedSizeBytes;
    /**
     * Bytes removed so far, from both local deletes and paths reported by the preview screen;
     * reported in finish() and in the freed-size toast.
     */
    private long deletedSizeBytes;
    /**
     * Files removed so far; together with deletedSizeBytes it decides isCleanupDone.
     */
    private int deletedCount;
    /**
     * Total bytes still listed; summed per row in fillItems and later taken from the scanner's
     * total after each deletion.
     */
    private long leftSizeBytes;
    /**
     * Number and unit split out of leftSizeBytes by updateLeftSize and shown by headerInfo.
     */
    private float leftSizeValue = 0;
    private String leftSizeUnit = "KB";
    /**
     * Set when refreshDeleteButton runs before the scan ends, so applyPendingButton can redo the
     * button once results are final.
     */
    private boolean pendingButtonUpdate = false;
    /**
     * Flat list of every scanned path, size and date, handed to the preview screen; rebuilt from
     * the final scan and pruned after each deletion.
     */
    private ItemComparator similarResult;

    public String allLabel = "";

    /**
     * Feeds the header row live values: the checked count and the remaining size as a number and a
     * unit, so the header reflects those fields whenever the list is redrawn.
     */
    private ContentItem.Provider headerInfo = new ContentItem.Provider() {
        @Override
        public int getCount() {
            return selectedItems.size();
        }

        @Override
        public String getTitle() {
            return String.valueOf(leftSizeValue);
        }

        @Override
        public String getSubtitle() {
            return leftSizeUnit;
        }
    };
    private SimilarImageScanner scanManager;

    private ImageQualityChildHolder.ChildClickListener itemListener = new ImageQualityChildHolder.ChildClickListener() {
        @Override
        public void onImageClick(ImageQualityChildHolder holder, SectionItem section) {
            // Opens the preview at the tapped image's position in the flat result list; a path not
            // found there falls back to index 0.
            ItemComparator data = ImageQualityActivity.this.similarResult;
            if (data == null || data.entries == null || data.entries.isEmpty() || section == null) {
                return;
            }
            int N = data.entries.size();
            int curIndex = 0;
            for(int i=0;i<N;i++){
                if(data.entries.get(i).path.equals(section.title)){
                    curIndex=i;
                    break;
                }
            }
            // The preview's answer comes back through onActivityResult, which reads the deleted
            // paths from its extras.
            ImagePreviewActivity.start(ImageQualityActivity.this,curIndex,data,2,"Advanced Cleaning",1001);
        }

        @Override
        public void onCheckClick(ImageQualityChildHolder holder, SectionItem section) {
            // checkable is the checked flag. A checked row is unselected and its file length
            // subtracted, while an unchecked row is added once; the flag flips afterwards either
            // way. For example, ticking a 2 MB file raises selectedSizeBytes by 2097152.
            if (section.checkable) {
                // Cancel selection
                if (selectedItems.contains(section)) {
                    selectedItems.remove(section);
                    selectedSizeBytes -= new File(section.title).length();
                    // selectedPaths survives list rebuilds, so it must follow the same toggle or
                    // fillItems would re-check the row.
                    if (selectedPaths.contains(section.title)) {
                        selectedPaths.remove(section.title);
                    }
                }
            } else {
                // join selection
                if (!selectedItems.contains(section)) {
                    selectedItems.add(section);
                    selectedSizeBytes += new File(section.title).length();
                    selectedPaths.add(section.title);
                }
            }
            // toggle the selection state
            section.checkable = !section.checkable;
            // Redraws the rows and recomputes the delete button's text and enabled state.
            refreshList();
        }
    };
    /**
     * Checked paths kept across rebuilds; fillItems uses them to re-check the new row objects for
     * the same files.
     */
    private Set<String> selectedPaths = new HashSet<>();

    /**
     * Built without a looper argument, so it handles messages on the thread that creates the
     * activity, the main thread; background work reaches views only through it or runOnUiThread.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 101 redraws after a deletion; when only the header and footer are left (two rows
                // or fewer) it closes the screen one second later via 103.
                case 101:
                    // delete notification refresh list
                    refreshList();
                    if (items != null && items.size() > 2) {
                        recyclerView.setItemList(items);
                        recyclerView.refreshItems(items);
                    } else {
                        uiHandler.sendEmptyMessageDelayed(103, 1000);
                    }
                    break;
                case 102:
                    break;
                // Tells subscribers whether anything changed, then closes; returning skips the
                // toast.
                case 103:
                    EventBus.getDefault().post(new BooleanHolder(needsRefresh));
                    finish();
                    return;
                // Progress from deleteSelected: arg1 is the count done and obj the bytes removed
                // so far; ignored once the dialog is no longer showing.
                case 105:
                    if (cleanProgressDialog != null) {
                        if (cleanProgressDialog.isShowing()) {
                            cleanProgressDialog.setProgress(msg.arg1, true);
                            cleanProgressDialog.setSizeRemainingText(FileSizeUtils.formatSize((Long) msg.obj));
                        }
                    }
                    return;
                // obj holds the recycle bin record count; the app-bar shortcut to the bin shows
                // only when at least one record exists.
                case 106:
                    int count = (int) msg.obj;
                    if (count > 0) {
                        rightActionView.setVisibility(View.VISIBLE);
                    } else {
                        rightActionView.setVisibility(View.GONE);
                    }
                    return;
                default:
                    return;
            }
            // Messages 101 and 102 show the size freed so far
            String sizeText = String.format(Locale.US, getString(R.string.app_clean_h_c_d_d), FileSizeUtils.formatSize(deletedSizeBytes));
            if (!sizeText.startsWith("0.0")) {
                Toast.makeText(getApplicationContext(), sizeText, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Last partial result list from the scanner; onDuplicateFound resends it.
     */
    private List<ImageGroup> scanResults = new ArrayList<>();
    private boolean firstLoad = true;
    /**
     * Row objects currently checked; rebuilt by fillItems on each reload and emptied as
     * deleteSelected processes them. Its size sets the progress dialog's maximum.
     */
    private List<SectionItem> selectedItems = new ArrayList<>();
    private SimilarImageScanner.ScanListener scanListener = new SimilarImageScanner.ScanListener() {
        @Override
        public void onResultsUpdated(List<ImageGroup> results) {
            // Each update is copied into a message, so later changes made by the scanner don't
            // alter what the worker caches.
            ImageQualityActivity.this.scanResults = results;
            Message msg = buildScanMessage(ImageQualityActivity.this.scanResults, false);
            ImageQualityActivity.this.dataHandler.sendMessage(msg);
        }

        @Override
        public void onDuplicateFound(ImageGroup group, ImageItem entry, int groupIndex) {
            // Throttles rebuilds: nothing is sent while a 104 message is still queued, and once
            // something is cached the refresh waits one second, so rapid finds collapse into a few
            // reloads.
            if (!ImageQualityActivity.this.dataHandler.hasMessages(104)) {
                if (ImageQualityActivity.this.scanResults != null && ImageQualityActivity.this.scanResults.size() > 0) {
                    Message msg = buildScanMessage(scanResults, false);
                    if (cachedResults == null || cachedResults.size() == 0) {
                        ImageQualityActivity.this.dataHandler.sendMessage(msg);
                    } else {
                        ImageQualityActivity.this.dataHandler.sendMessageDelayed(msg, 1000);
                    }
                }
            }
        }

        @Override
        public void onScanFinished(List<ImageGroup> results) {
            // The flag is set before the button is replayed and the final message is built, so the
            // footer and the delete button see the finished state.
            ImageQualityActivity.this.scanFinished = true;
            ImageQualityActivity.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageQualityActivity.this.applyPendingButton();
                }
            });
            // Drops queued partial snapshots so that a late one can't replace the final result.
            ImageQualityActivity.this.dataHandler.removeMessages(104);
            Message message = buildScanMessage(results, true);
            ImageQualityActivity.this.dataHandler.sendMessage(message);
            // Runs on the scanner's callback thread; similarResult is read later by image taps and
            // by deletion pruning.
            buildSimilarResult(results);
        }
    };

    /**
     * Flattens the images of each group, in group order, into FileEntry records of path, size and
     * date taken; a path's index in this list is what onImageClick hands to the preview.
     */
    private void buildSimilarResult(List<ImageGroup> results) {
        similarResult = new ItemComparator();
        List<ItemComparator.FileEntry> entries = new ArrayList<>();
        Iterator<ImageGroup> itGroup = results.iterator();
        while (itGroup.hasNext()) {
            ImageGroup group = itGroup.next();
            List<ImageItem> items = group.images;
            for (ImageItem item:items
                    ) {
                entries.add(new ItemComparator.FileEntry(item.path,item.size,item.dateTaken));
            }
        }
        similarResult.entries = entries;
    }

    /**
     * Keeps only the entries whose path still matches a SectionItem row title. It runs under the
     * items lock after deleteSelected has removed rows, so removed files and lone leftovers drop
     * out of the preview list. Cost is entries times rows.
     */
    private void pruneResults(List<ViewTypeItem> currentItems) {
        Iterator<ItemComparator.FileEntry> itEntry = similarResult.entries.iterator();
        while (itEntry.hasNext()) {
            ItemComparator.FileEntry entry = itEntry.next();
            boolean exist = false;
            for (ViewTypeItem ob:currentItems
                 ) {
                if(ob instanceof SectionItem){
                    SectionItem item = (SectionItem) ob;
                    if(item.title.equals(entry.path)){
                        exist = true;
                    }
                }
            }
            if(!exist){
                itEntry.remove();
            }
        }
    }

    /**
     * Runs on the worker looper so copying results stays off the main thread; only message 104 is
     * handled.
     */
    private Handler dataHandler = new Handler(ThreadHelper.getWorkLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 104:
                    if (msg.obj != null) {
                        List<ImageGroup> data = (List<ImageGroup>) msg.obj;
                        cacheScanResults(data);
                    }
                    break;
            }
        }
    };
    /**
     * Snapshot of groups that fillItems reads; copy-on-write because the worker writes it while
     * the main thread reads it.
     */
    private List<ImageGroup> cachedResults = new CopyOnWriteArrayList<>();
    private boolean scanFinished = false;

    /**
     * Copies each group's time and image list into new objects, so the message owns lists the
     * scanner cannot change; the image objects themselves are shared. arg1 is 1 for the final
     * result and 0 for partial ones.
     */
    private Message buildScanMessage(List<ImageGroup> orgRelus, boolean end) {
        List<ImageGroup> relus = new ArrayList<>();
        for (ImageGroup item : orgRelus) {
            ImageGroup group = new ImageGroup();
            group.time = item.time;
            group.images = new ArrayList<>();
            group.images.addAll(item.images);
            relus.add(group);
        }
        Message msg = Message.obtain();
        msg.what = 104;
        msg.obj = relus;
        if (end) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }
        return msg;
    }

    /**
     * Replaces the cache with fresh group copies, then asks the recycler view, on the main thread,
     * to reload its items.
     */
    private void cacheScanResults(List<ImageGroup> results) {
        if (results == null) {
            return;
        }
        if (cachedResults == null) {
            cachedResults = new ArrayList<>();
        }
        cachedResults.clear();
        for (ImageGroup group : results) {
            ImageGroup cLone = new ImageGroup();
            cLone.time = group.time;
            cLone.images = new ArrayList<>();
            cLone.images.addAll(group.images);
            cachedResults.add(cLone);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageQualityActivity.this.recyclerView.reloadItems();
            }
        });
    }


    /**
     * Connects the custom recycler view to this screen: view holders come from the item factory, a
     * changed list is refilled from cachedResults, and every items update recomputes the delete
     * button.
     */
    private CommonRecyclerView.Callback recyclerCallback = new CommonRecyclerView.Callback() {

        @Override
        public void onItemsUpdated(int payload) {
            super.onItemsUpdated(payload);

            // update deletion status
            refreshDeleteButton();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(Context parent, ViewGroup viewGroup, int viewType) {
            return ImageQualityItemFactory.createViewHolder(parent, viewGroup, viewType);
        }

        @Override
        public void onListChanged(List<ViewTypeItem> items) {
            fillItems(items, cachedResults);
        }

    };

    /**
     * A caller that is not an Activity has no task to join, so the intent needs
     * FLAG_ACTIVITY_NEW_TASK or the platform rejects the launch.
     */
    public static void start(Context context) {
        if (context == null) return;

        Intent intent = new Intent(context, ImageQualityActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_quality);
        setStatusBarColor(getResources().getColor(R.color.color_main));
        // Registered before the scan starts so that EventBus events reach onRecycle and
        // onSimilarScan; undone in onDestroy.
        EventBus.getDefault().register(this);

        initViews();

        StatisticLogger.logShow("similar_pictures_page",null,"home_page");

        // Stores the time this screen was opened under a preference key.
        PreferenceUtils.putLong(this, "key_similar_use_time", System.currentTimeMillis());
    }

    private void initViews() {
        recyclerView = (CommonRecyclerView) findViewById(R.id.id_image_quality_recyclerView);
        progressBar = findViewById(R.id.id_image_quality_progressBar);
        deleteButton = (TextView) findViewById(R.id.id_image_quality_btn_delete);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty);
        switchLayoutHelper = new ImageQualitySwitchHolder(findViewById(R.id.id_image_quality_switch_layout));
        rightActionView = (TextView) findViewById(R.id.tv_app_bar_right);
        ((TextView) findViewById(R.id.tv_app_bar_title)).setText(R.string.string_similar_image);

        findViewById(R.id.iv_app_bar_back).setOnClickListener(this);
        findViewById(R.id.id_image_quality_btn_more).setOnClickListener(this);
        rightActionView.setOnClickListener(this);

        recyclerView.setCallback(recyclerCallback);
        // Three columns; image rows take one cell each, so a group shows three thumbnails per
        // line.
        gridLayoutManager = new StableGridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 0, 1, 2 and 4 take the whole row
                int type = recyclerView.getItemType(position);
                return (type == 0
                        || type == 1
                        || type == 2
                        || type == 4) ? 3 : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Marks the header row as loading while the list moves and clears the mark at
                // rest; the header is redrawn only on the switch into scrolling.
                boolean isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;

                boolean store = false;
                if (items == null) {
                    return;
                }
                synchronized (items) {
                    if (items.size() > 0) {
                        // fillItems adds the header before anything else, so index 0 holds the
                        // ContentItem.
                        ContentItem first = (ContentItem) items.get(0);
                        if (isScrolling && !first.loading) {
                            first.loading = true;
                            store = true;
                        } else if (!isScrolling) {
                            first.loading = false;
                        }
                    }
                }
                if (store && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyItemChanged(0);
                }
            }
        });

        // Resets the header and selection before the first results arrive, then registers with the
        // shared scanner and starts it; results flow back through scanListener.
        leftSizeValue = 0;
        leftSizeUnit = "KB";
        selectedItems.clear();
        selectedPaths.clear();

        scanManager = SimilarImageScanner.getInstance();
        scanManager.addListener(scanListener);
        scanManager.startScan(getApplicationContext());
        allLabel = getResources().getString(R.string.all_label);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Background query, refresh the view via Handler
        refreshRecycleCount();
    }

    /**
     * Counts recycle bin records on a background thread; a failed query counts as 0. The result is
     * posted as message 106 so the view changes on the main thread.
     */
    private void refreshRecycleCount() {
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                return queryCount();
            }

            public Integer queryCount() throws Exception {
                try {
                    return ImageRecycleRepository.getInstance().countSince(0L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        }).onSuccess(new Continuation<Integer, Object>() {

            @Override
            public Object then(Task<Integer> task) throws Exception {
                uiHandler.sendMessage(uiHandler.obtainMessage(106, task.getResult()));
                return null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The delete button gets this listener only while a selection exists, so its branch runs
        // only with checked items.
        int id = v.getId();
        if (id == R.id.iv_app_bar_back) {
            EventBus.getDefault().post(new BooleanHolder(needsRefresh));
            finish();
        } else if (id == R.id.id_image_quality_btn_more) {
            // The more button has no action
        } else if (id == R.id.id_image_quality_btn_delete) {
            // When DialogUtils reports the flag, the user confirms first; otherwise deletion
            // starts at once.
            if (DialogUtils.consumeDeleteDialogFlag()) {
                showDeleteConfirm();
            } else {
                deleteSelected();
            }
        } else if (id == R.id.tv_app_bar_right) {
            startActivity(new Intent(this, ImageRecycleActivity.class));
        }
    }


    /**
     * Build List Data Set
     */
    private void fillItems(List<ViewTypeItem> outItems, List<ImageGroup> scanResultList) {
        // Rebuilds the rows into the list the recycler view provides and keeps that list as items.
        // Order: header, then for each non-empty group its date row followed by its image rows,
        // then one footer when any group exists. Selection is recomputed from selectedPaths and
        // leftSizeBytes is re-summed from file sizes; with no results only the header is added.
        items = outItems;
        synchronized (items) {
            outItems.add(createHeader());
            leftSizeValue = 0;
            leftSizeUnit = "KB";
            selectedItems.clear();
            leftSizeBytes = 0;
            if (scanResultList != null && scanResultList.size() > 0) {
                for (int i = 0; i < scanResultList.size(); i++) {
                    ImageGroup group = scanResultList.get(i);
                    SectionGroup section = createGroupItem(group);
                    if (section != null) {
                        // Add a split head line
                        outItems.add(section);
                        for (int j = 0; j < group.images.size(); j++) {
                            ImageItem image = group.images.get(j);
                            SectionItem item = createImageItem(image, j, group.columnCount);
                            if (item != null) {
                                leftSizeBytes += FileUtils.getPathSize(item.title);
                                outItems.add(item);
                                section.sections.add(item);
                                // Rows are new objects on each rebuild, so the path set restores
                                // the ticks the old objects carried.
                                if (selectedPaths.contains(item.title)) {
                                    item.checkable = true;
                                }
                                if (item.checkable) {
                                    selectedItems.add(item);
                                }
                            }
                        }
                    }

                }
                // setting Bottom Item
                FooterItem footerItem = createFooter();
                outItems.add(footerItem);
            }

            // Called even with no results, leaving 0 in the header.
            updateLeftSize();
        }
    }

    /**
     * Splits the formatted size into a number and a two-character unit; for a text such as 12.50MB
     * the unit is MB and the value is 12.5.
     */
    private void updateLeftSize() {
        String tmpText = FileSizeUtils.formatSize(leftSizeBytes);
        leftSizeUnit = tmpText.substring(tmpText.length() - 2, tmpText.length());
        leftSizeValue = Float.parseFloat(tmpText.substring(0, tmpText.length() - 2));
    }

    /**
     * Construct a bottom view
     */
    private FooterItem createFooter() {
        FooterItem footerItem = new FooterItem();
        // The footer is built expanded only once the scan has finished.
        footerItem.expanded = scanFinished;
        return footerItem;
    }

    /**
     * Construct a header view
     */
    private ContentItem createHeader() {
        ContentItem headItem = new ContentItem();
        headItem.provider = headerInfo;
        return headItem;
    }

    /**
     * Construct a grouping view
     */
    private SectionGroup createGroupItem(ImageGroup group) {
        // Empty groups produce no row, and fillItems then skips their images as well.
        if (group == null || group.images == null || group.images.size() <= 0) {
            return null;
        }
        SectionGroup section = new SectionGroup();
        section.sections = new ArrayList<>();
        section.header = DateUtil.getRelativeDateLabel(this, group.time);

        return section;
    }

    /**
     * Construct a list item
     */
    private SectionItem createImageItem(ImageItem image, int sortOrder, int numOfColumns) {
        // Images without a path get no row; the path is the row title and the key used by
        // selection, deletion and preview lookup.
        if (image == null || TextUtils.isEmpty(image.path)) {
            return null;
        }
        SectionItem item = new SectionItem();
        item.option = itemListener;
        item.title = image.path;
        item.sortOrder = sortOrder;
        item.columnCount = numOfColumns;

        return item;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        ArrayList<String> deletePathList = data.getStringArrayListExtra("deletePathList");
        ArrayList<String> deleteSizeList = data.getStringArrayListExtra("deleteSizeList");
        if (resultCode != Activity.RESULT_CANCELED && deletePathList != null && !deletePathList.isEmpty()) {
            Map<String, String> pathMap = new HashMap<>();
            Map<String, Long> sizeMap = new HashMap<>();
            for (int i = 0; i < deletePathList.size(); i++) {
                pathMap.put(deletePathList.get(i), deletePathList.get(i));
                sizeMap.put(deletePathList.get(i), Long.valueOf(deleteSizeList.get(i)));
                // For example, two paths of sizes 1000 and 2500 add 3500 to deletedSizeBytes.
                deletedSizeBytes = deletedSizeBytes + Long.valueOf(deleteSizeList.get(i));
            }

            // The item list in the information display area
            if (items != null) {
                synchronized (items) {
                    Iterator<ViewTypeItem> itemIterator = items.iterator();
                    while (itemIterator.hasNext()) {
                        ViewTypeItem item = itemIterator.next();
                        // Group rows come before their image rows in items, so the loaded flag set
                        // here is seen when the iterator reaches the children.
                        if (item instanceof SectionGroup) { //Group Logic
                            SectionGroup group = ((SectionGroup) item);
                            // Only groups still holding two or more images drop the deleted paths.
                            if (group.sections.size() > 1) {
                                Iterator<SectionItem> sectionIterator = group.sections.iterator();
                                while (sectionIterator.hasNext()) {
                                    SectionItem section = sectionIterator.next();
                                    if (pathMap.get(section.title) != null) {
                                        sectionIterator.remove();
                                        if (section.checkable) {
                                             selectedSizeBytes -= sizeMap.get(section.title);
                                            selectedItems.remove(section);
                                        }
                                    }
                                }
                            }
                            // A lone survivor has nothing left to compare with. It is marked
                            // loaded so its row is removed below, and its path joins
                            // deletePathList so the scanner forgets it, though the file stays on
                            // disk.
                            if (group.sections.size() == 1) {
                                SectionItem tmp = group.sections.remove(0);
                                tmp.loaded = true;
                                deletePathList.add(tmp.title);
                                File tmpFile = new File(tmp.title);

                                if (tmp.checkable) {
                                    selectedSizeBytes = selectedSizeBytes - tmpFile.length();
                                }

                                if (selectedSizeBytes > 0) {
                                    deleteButton.setText(String.format(Locale.US, getString(R.string.string_app_clean_btn_delete), FileSizeUtils.formatSize(selectedSizeBytes)));
                                }
                            }
                            if (group.sections.size() == 0) {
                                itemIterator.remove();
                            }
                        } else if (item instanceof SectionItem) { //Child item logic
                            SectionItem tmpItem = (SectionItem) item;
                            // Removes rows that the preview deleted or that were marked as lone
                            // survivors above.
                            if (pathMap.get(tmpItem.title) != null || tmpItem.loaded) {
                                itemIterator.remove();
                                if (tmpItem.checkable) {
                                    selectedItems.remove(tmpItem);
                                }
                            }
                        }
                    }
                }
            }

            // Drops the same paths, survivors included, from the preview list; matches are
            // collected first because removing entries while iterating over them would throw.
            List<ItemComparator.FileEntry> toDeleteEntry = new ArrayList<>();

            if (similarResult != null && similarResult.entries != null && deletePathList != null && deletePathList.size()>0) {
                for (ItemComparator.FileEntry en : similarResult.entries) {
                    for (String path:deletePathList
                         ) {
                        if (en.path.equals(path)) {
                            toDeleteEntry.add(en);
                        }
                    }
                }
            }
            if(toDeleteEntry.size()>0){
                for (ItemComparator.FileEntry en : toDeleteEntry) {
                    similarResult.entries.remove(en);
                }
            }



            // The scanner's total after removal becomes the new remaining size shown in the
            // header.
            SimilarImageScanner.getInstance().removeByPaths(deletePathList);
            deletedCount += pathMap.size();

            leftSizeBytes = SimilarImageScanner.getInstance().getTotalSize();
            updateLeftSize();

            // update list
            if (recyclerView != null) {
                // Message 101 redraws on the main thread and closes the screen when no groups
                // remain.
                uiHandler.obtainMessage(101).sendToTarget();
            }

        }

    }

    /**
     * True when two rows or fewer remain, that is header and footer only, and at least one file
     * was removed; a null list counts as empty.
     */
    public boolean isCleanupDone() {
        return (items == null || items.size() <= 2)
                && (deletedSizeBytes > 0 || deletedCount > 0L);
    }

    @Override
    public void finish() {

        // Hands the freed bytes, deleted count and remaining bytes back to the caller; code 203
        // marks a finished cleanup and 2032 any other exit.
        Intent data = new Intent();
        int deleteCount = deletedCount;
        data.putExtra("DELETE_SIZE_LONG", deletedSizeBytes);
        data.putExtra("DELETE_COUNT_INT", deleteCount);
        data.putExtra("LEFT_SIZE_LONG", leftSizeBytes);

        if (isCleanupDone()) {
            setResult(203, data);
        } else {
            setResult(2032, data);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed closes the activity, so the event goes out first.
        EventBus.getDefault().post(new BooleanHolder(needsRefresh));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unhooks from EventBus and from the shared scanner, which outlives this screen, and drops
        // queued messages such as the delayed close or progress updates so they don't act on a
        // destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (scanManager != null) {
            scanManager.removeListener(scanListener);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (interstitialAd != null) {
            interstitialAd.a((AdLoadListener) null);
            interstitialAd.e();
        }
    }

    @Subscribe
    public void onRecycle(EmptyEvent event) {
        finish();
    }

    @Subscribe
    public void onSimilarScan(BooleanHolder holder) {
        this.needsRefresh = holder.value;
    }

    /**
     * Redraws the rows when both the view and the list exist; the button is updated either way.
     */
    private void refreshList() {
        if (recyclerView != null && items != null) {
            recyclerView.refreshItems(items);
        }
        refreshDeleteButton();
    }

    /**
     * Until the scan finishes, the button is gray and inert and the update is deferred. After
     * that, its text shows the selected size, or the plain delete label at zero, and it is blue
     * and clickable only while a selection exists.
     */
    private void refreshDeleteButton() {
        if (switchLayoutHelper != null) {
            switchLayoutHelper.bindObject(switchState);
        }
        if (deleteButton != null) {
            if (scanFinished) {
                if (selectedSizeBytes > 0) {
                    deleteButton.setText(String.format(Locale.US, getString(R.string.string_app_clean_btn_delete), FileSizeUtils.formatSize(selectedSizeBytes)));
                } else {
                    deleteButton.setText(getString(R.string.wa_clean_dialog_delete_text));
                }

                if (selectedItems.isEmpty()) {
                    deleteButton.setOnClickListener(null);
                    deleteButton.setBackgroundResource(R.drawable.shape_bg_gray_corner_2);
                } else {
                    deleteButton.setOnClickListener(this);
                    deleteButton.setBackgroundResource(R.drawable.shape_bg_blue_corner_2dp);
                }
            } else {
                deleteButton.setOnClickListener(null);
                deleteButton.setBackgroundResource(R.drawable.shape_bg_gray_corner_2);
                pendingButtonUpdate = true;
            }
        }
    }

    /**
     * Replays the deferred button update, posted to the main thread when the scan ends; the flag
     * is cleared so later calls do nothing.
     */
    private void applyPendingButton() {
        if (pendingButtonUpdate) {
            if (selectedSizeBytes > 0) {
                deleteButton.setText(String.format(Locale.US, getString(R.string.string_app_clean_btn_delete), FileSizeUtils.formatSize(selectedSizeBytes)));
            } else {
                deleteButton.setText(getString(R.string.wa_clean_dialog_delete_text));
            }
            if (selectedItems.isEmpty()) {
                deleteButton.setOnClickListener(null);
                deleteButton.setBackgroundResource(R.drawable.shape_bg_gray_corner_2);
            } else {
                deleteButton.setOnClickListener(this);
                deleteButton.setBackgroundResource(R.drawable.shape_bg_blue_corner_2dp);
            }
            pendingButtonUpdate = false;
        }
    }

    /**
     * Builds a new dialog unless one is already showing. It counts checked images in groups of two
     * or more; three or more, or a pending flag from AutoConfirmHelper, turns on the countdown and
     * clears that flag.
     */
    private void showDeleteConfirm() {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            String sizeText = String.format(Locale.US, getString(R.string.string_image_clean_tip));
            confirmDialog = new CleanConfirmDialog(ImageQualityActivity.this, getString(R.string.wa_clean_dialog_confirm_action_single),
                    sizeText, getString(R.string.wa_clean_dialog_cancel_text), getString(R.string.wa_clean_dialog_delete_text));
            confirmDialog.setIconResource(R.drawable.ic_image_quality);
            confirmDialog.setListener(new CleanConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteSelected();
                }

                @Override
                public void onCancel() {
                    DialogUtils.dismissDialog(confirmDialog);
                }

                @Override
                public void onDismiss() {
                    DialogUtils.dismissDialog(confirmDialog);
                }
            });

            List<SectionItem> tmpList = new ArrayList<>();
            for (ViewTypeItem item : items) {
                if (item instanceof SectionGroup) { //Group Logic
                    SectionGroup group = ((SectionGroup) item);
                    if (group.sections.size() > 1) {
                        for (SectionItem section : group.sections) {
                            if (section.checkable) {
                                tmpList.add(section);
                            }
                        }
                    }
                }
            }

            if (AutoConfirmHelper.isCountdownPending(getApplicationContext()) || tmpList.size() >= 3) {
                confirmDialog.setCountdownEnabled(true);
                AutoConfirmHelper.setCountdownPending(getApplicationContext(), false);
            } else {
                confirmDialog.setCountdownEnabled(false);
            }
            DialogUtils.showDialog(confirmDialog);
        }
    }

    /**
     * Runs the deletion on a pool thread under the items lock. Checked rows leave their groups, a
     * group left with one image also loses it (marked loaded), and empty groups lose their date
     * row. Each checked image row queues a progress message delayed by 50 ms per item, so the
     * third one lands at 150 ms.
     */
    private void deleteSelected() {
        needsRefresh = true;
        showProgressDialog();

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                DialogUtils.dismissDialog(confirmDialog);


                List<String> deleteList = new ArrayList<>();
                if (items != null) {
                    synchronized (items) {
                        Iterator<ViewTypeItem> iterator = items.iterator();
                        int deleteCount = 0;
                        long deleteFileSize = 0;
                        while (iterator.hasNext()) {
                            ViewTypeItem item = iterator.next();
                            if (item instanceof SectionGroup) { //Group Logic
                                SectionGroup group = ((SectionGroup) item);
                                if (group.sections.size() > 1) {
                                    Iterator<SectionItem> sectionIterator = group.sections.iterator();
                                    while (sectionIterator.hasNext()) {
                                        SectionItem section = sectionIterator.next();
                                        if (section.checkable) {
                                            sectionIterator.remove();
                                            deleteList.add(section.title);
                                        }
                                    }
                                }
                                // Lone survivors join deleteList so the scanner drops them, but
                                // they are not in selectedItems, so their files are not touched.
                                if (group.sections.size() == 1) {
                                    SectionItem tmp = group.sections.remove(0);
                                    tmp.loaded = true;
                                    deleteList.add(tmp.title);
                                }
                                if (group.sections.size() == 0) {
                                    iterator.remove();
                                }
                            } else if (item instanceof SectionItem) { //Child item logic
                                SectionItem tmpItem = (SectionItem) item;
                                if (tmpItem.checkable || tmpItem.loaded) {
                                    if (tmpItem.checkable) {
                                        deleteCount++;
                                        File tmpFile = new File(tmpItem.title);
                                        deleteFileSize += tmpFile.length();

                                        Message msg = uiHandler.obtainMessage(105, deleteCount, 0, deleteFileSize);
                                        uiHandler.sendMessageDelayed(msg, deleteCount * 50);
                                    }
                                    iterator.remove();
                                }
                            }
                        }
                        // Prunes the preview list while the rows still match what remains.
                        pruneResults(items);
                    }
                }
                SimilarImageScanner.getInstance().removeByPaths(deleteList);


                // The totals take the full selected size and count up front, before any file is
                // processed.
                deletedSizeBytes += selectedSizeBytes;
                deletedCount += selectedItems.size();

                leftSizeBytes = SimilarImageScanner.getInstance().getTotalSize();
                updateLeftSize();
                List<String> deletePathList = new ArrayList<>();
                List<SectionItem> tmpList = new ArrayList<>();
                // Iterates over a copy because items are removed from selectedItems inside the
                // loop.
                tmpList.addAll(selectedItems);

                for (int i = 0; i < tmpList.size(); i++) {
                    SectionItem item = tmpList.get(i);
                    if (item != null) {
                        try {
                            selectedItems.remove(item);
                            File deleteFile = new File(item.title);
                            selectedSizeBytes = selectedSizeBytes - deleteFile.length();
                            // copyToRecycle returns null after copying, and the original is then
                            // removed from MediaStore and from disk; any returned text keeps the
                            // file. A file that no longer exists skips the copy and goes straight
                            // to removal.
                            if (deleteFile.exists() && copyToRecycle(deleteFile) != null) {
                                continue;
                            }
                            deleteMediaStoreEntry(ImageQualityActivity.this, deleteFile);
                            deleteFile.delete();
                            deletePathList.add(item.title);

                        } catch (Exception ignored) {
                        }
                    }
                }


                List<ItemComparator.FileEntry> toDeleteEntry = new ArrayList<>();

                if (similarResult != null && similarResult.entries != null && deletePathList.size()>0) {
                    for (ItemComparator.FileEntry en : similarResult.entries) {
                        for (String path:deletePathList
                                ) {
                            if (en.path.equals(path)) {
                                toDeleteEntry.add(en);
                            }
                        }
                    }
                }
                if(toDeleteEntry.size()>0){
                    for (ItemComparator.FileEntry en : toDeleteEntry) {
                        similarResult.entries.remove(en);
                    }
                }

                if (uiHandler != null) {
                    // Refreshes the recycle shortcut, redraws, and shows the freed-size toast;
                    // when only the header and footer remain, it shows the empty view and closes
                    // after one second.
                    int count = ImageRecycleRepository.getInstance().countSince(0L);
                    uiHandler.sendMessage(uiHandler.obtainMessage(106, count));
                    uiHandler.obtainMessage(101).sendToTarget();
                    uiHandler.obtainMessage(102).sendToTarget();
                    if (isCleanupDone()) {
                        // Views may only be touched on the UI thread; this runs on the pool.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (emptyView != null) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                if (recyclerView != null) {
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        });
                        uiHandler.sendEmptyMessageDelayed(103, 1000);
                    }
                }
            }
        });
    }

    /**
     * Reuses one dialog; its maximum is the checked count, matching the count sent in message 105,
     * and its max text is the selected size.
     */
    private void showProgressDialog() {
        if (cleanProgressDialog == null) {
            cleanProgressDialog = new CleanProgressDialog(this);
            cleanProgressDialog.setListener(new CleanProgressDialog.ProgressListener() {
                @Override
                public void onProgress(long max) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onCancel() {
                    if (cleanProgressDialog != null) {
                        cleanProgressDialog.stopTracking();
                        DialogUtils.dismissDialog(cleanProgressDialog);
                    }
                }

                @Override
                public void onDismissed() {
                    DialogUtils.dismissDialog(cleanProgressDialog);
                }
            });
        }
        cleanProgressDialog.setSizeMaxText(FileSizeUtils.formatSize(selectedSizeBytes));
        cleanProgressDialog.setMax(selectedItems.size());
        DialogUtils.showDialog(cleanProgressDialog);
    }


    /**
     * Removes the MediaStore row whose _data column equals the path, so media queries stop listing
     * the file. Only .mp4 goes to the video table and .jpg, .png and .bmp to the image table,
     * matched case-insensitively; a .jpeg or .webp file leaves MediaStore unchanged.
     */
    static void deleteMediaStoreEntry(Context context, File f) {
        if (f.isFile()) {
            String name = f.getPath();
            String lowerName = name.toLowerCase(Locale.US);
            if (lowerName.endsWith(".mp4")) {
                context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[]{name});
            } else if (lowerName.endsWith(".jpg") || lowerName.endsWith(".png") || lowerName.endsWith(".bmp")) {
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[]{name});
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Copies a file into the recycle folder under a random name and records it in the recycle
     * repository. Returns null after a copy or when the source is missing (logged), a message when
     * no folder path exists, and fail on any exception; deleteSelected deletes the original only
     * on null.
     */
    static String copyToRecycle(File file) {
        try {
            String recyclePath = FileUtils.getRecycleDir(App.app); //获取回收站路径
            String copyResult = null;
            if (!TextUtils.isEmpty(recyclePath)) {
                File fd = new File(recyclePath);
                if (!fd.exists()) {
                    fd.mkdirs();
                }
                String fileName = "";
                List<RecycleImage> recycleImageList = new ArrayList<>();
                // With the dashes removed, the UUID gives 32 hex digits, used both as the record
                // uuid and as the new file name.
                String originFileName = UUID.randomUUID().toString().replace("-",
                        "");

                String orgName = file.getName();

                try {
                    if (!TextUtils.isEmpty(orgName)) {
                        // The text after the last dot becomes the extension, so IMG_1.photo.jpg
                        // gives .jpg, while a name with no dot gives a dot plus the whole name.
                        String[] nameSplit = orgName.split("\\.");
                        fileName = nameSplit[nameSplit.length - 1];
                        fileName = "." + fileName;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //新文件名字: UUID 加原文件后缀

                String newFileName = originFileName + fileName;
                String orgPath = file.getAbsolutePath();

                //复制到回收站里的路径
                String toDeletePath = recyclePath + newFileName;

                // The new name is appended to the folder path directly, so the folder path must
                // end with a separator for the copy to land inside the folder.
                File from = new File(orgPath);
                File to = new File(toDeletePath);

                //如果路径存在。
                if (from.exists()) {
                    if (!to.exists()) {
                        to.createNewFile();
                    }
                    //复制文件到回收站目录下
                    FileUtils.copyFile(from, to);
                    RecycleImage recycylerImage = new RecycleImage();
                    recycylerImage.uuid = originFileName;
                    recycylerImage.oldFileName = orgName;
                    recycylerImage.newFileName = newFileName;
                    recycylerImage.oldPath = orgPath;
                    recycylerImage.newPath = toDeletePath;

                    // Size and time are recorded after the copy, with fileType 21 and the tab key
                    // set to the all-items label.
                    recycylerImage.fileSize = from.length();
                    recycylerImage.createTime = System.currentTimeMillis();

                    recycylerImage.tabKey = App.app.getString(R.string.all_label);
                    recycylerImage.fileType = 21;
                    recycleImageList.add(recycylerImage);
                } else {

                    Logger.error(TAG, "not exists:" + orgPath);
                }
                if (recycleImageList.size() > 0) {
                    // The repository is written only when a copy was made.
                    ImageRecycleRepository.getInstance().addRecords(recycleImageList.toArray(new RecycleImage[recycleImageList.size()]));
                }

                return copyResult;
            } else {
                return "No save path assigned!";
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            return "fail";
        }
    }


    // region Monitoring of interstitial advertising

    AdLoadListener adLoadListener = new AdLoadListener() {
        // Load failures are only logged.
        @Override
        public void onAdFail(AdError error, AdInfo info) {
            Logger.debug(TAG, "\u8bf7\u6c42\u63d2\u5c4f\u5931\u8d25 == " + error.toString());
        }

        @Override
        public void onAdLoaded(e ad, boolean isCacheAd) {
            Logger.debug(TAG, "\u8bf7\u6c42\u63d2\u5c4f\u6210\u529f == isCacheAd " + isCacheAd);
            ad.a(new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    Logger.debug(TAG, "Inter onAdClosed");
                }

                @Override
                public void onAdImpressed() {
                    Logger.debug(TAG, "Inter onAdImpressed");
                }

                @Override
                public void onAdClicked() {
                    Logger.debug(TAG, "Inter onAdClicked");
                }
            });
            ad.a(new DownloadListener() {
                @Override
                public void onDownloadFinished(String packageName) {
                    Logger.debug(TAG, "onDownloadFinished =====   " + packageName);
                }

                @Override
                public void onDownloadFailed(String packageName) {
                    Logger.debug(TAG, "onDownloadFinished =====   " + packageName);
                }

                @Override
                public void onInstalled(String packageName) {
                    Logger.debug(TAG, "onInstalled =====   " + packageName);
                }

                @Override
                public void onDownloadStarted(String packageName) {
                }
            });
            if (ad.g()) {
                ad.f();
            }
        }

        @Override
        public void onAdRequest(AdInfo info) {
        }
    };

    // endregion

}
