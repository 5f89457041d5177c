/*
 * Shows one group of media items in a sticky-header list or grid, keeps running selection totals,
 * and deletes, recycles or hides the selected items. A subclass supplies the group through
 * loadItems, which onCreateView calls before it reads mode from the group's flags. initViews then
 * finds the views, and loadData picks the layout manager and wires the recycler callback. Other
 * screens drive the fragment through EventBus events filtered by fragmentId: sort, check, list
 * mode, search, delete and sync. Deletes and selection recounts run as Bolts background tasks that
 * refill group.children and group.getChildren() in place, then update views and post totals on the
 * UI thread.
 */
package clean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.CountedItem;
import com.pribetix.albumexpert.bean.ExpandableGroupBase;
import com.pribetix.albumexpert.bean.ViewTypeItem;
import com.pribetix.albumexpert.db.image.ImagePrivateRepository;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.PrivateImage;
import com.pribetix.albumexpert.db.image.RecycleImage;
import com.pribetix.albumexpert.ui.activity.image.BaseFileCleanerActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;
import com.pribetix.albumexpert.ui.activity.imageprivate.ImagePrivateActivity;
import com.pribetix.albumexpert.ui.activity.recycle.ImageRecycleActivity;
import com.pribetix.albumexpert.ui.activity.sort.SortAlbumDetailActivity;
import com.pribetix.albumexpert.ui.widget.StableLinearLayoutManager;
import com.pribetix.albumexpert.ui.widget.StickyHeaderRecyclerView;
import com.pribetix.albumexpert.ui.widget.StickyItemDecoration;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishCleanTask;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses provide the group, span count, view holders and the display of loaded groups; this
 * class owns the selection counters, layout switching and delete paths. An instance stays
 * registered on EventBus from onCreateView to onDestroy, since most changes reach it as events.
 */
public abstract class BaseFileCleanerFragment extends LazyLoadFragment{
    /**
     * Set in onAttach from the attaching context. loadData casts it to several activity types, so
     * the host must be one of them.
     */
    protected Activity activity;
    /**
     * When this is false and fragmentId is 0, selectItem and deselectItem update this fragment's
     * own group; otherwise they use the group reached through item.next().
     */
    protected boolean isSingleGroup;
    /**
     * Both delete paths test and set it inside a block synchronized on the fragment. It is
     * volatile so the plain resets at each exit of the background task are seen by the next test.
     */
    protected volatile boolean isDeleting;
    // 1: RubbishGroupFragment, 2: recycle bin, 3: private album
    public int mode = 0;

    protected RelativeLayout rootLayout;

    protected StickyHeaderRecyclerView recyclerView;
    protected StickyItemDecoration itemDecoration;
    protected GridLayoutManager gridLayoutManager;
    /**
     * Routing key for events: sort, check, list-mode, search, delete and sync events carry an id
     * compared with it, and the totals and clean state this fragment posts carry it too.
     */
    protected int fragmentId;

    /**
     * Number of items removed by the last delete; in mode 1 it is shown in the recycle
     * notification.
     */
    public int deletedCount = 0;
    /**
     * children and getChildren() are two lists that every change here keeps in the same order by
     * clearing and refilling both.
     */
    public ListGroupItemForRubbish group;
    /**
     * Set from sort events. sortItems maps 0 to newest first, 1 to largest first, 2 to by name and
     * 4 to oldest first, and leaves the order alone for any other value.
     */
    protected int sortType;
    /**
     * Index of an item pinned in place: sortItems keeps it at this position, applyListMode removes
     * it, and deleteSelected clamps it to the last index. Only values above 0 take effect, so
     * index 0 is never pinned.
     */
    private int selectedIndex;
    /**
     * Set by every list-mode event, including events for another fragment; applyPendingListMode
     * consumes it.
     */
    private boolean pendingListChange;
    /**
     * Set by onPause and cleared by onResume; sort and list-mode events are dropped while it is
     * true.
     */
    public boolean isPaused = false;
    private String lastDeleteTag;
    private String lastDeleteExtra;
    protected LinearLayout emptyView;
    private LinearLayout progressView;

    /**
     * Becomes true at the end of loadData; applyPendingListMode only switches layout after that.
     */
    private boolean isInitialized;

    private TextView emptyText;
    private ImageView emptyImage,addImage;
    private LinearLayout tipLayout;
    private ImageView tipCloseButton;
    /**
     * Written by the background recount when it meets an item flagged deleted, and cleared on the
     * UI thread once the flagged items have been dropped.
     */
    private boolean needsRefresh;
    /**
     * Set when a deleteSelected run starts with at least 100 selected items; showResult clears it
     * and posts EmptyPayload in place of the toast.
     */
    protected boolean needsRescan;
    /**
     * Hook run inside initViews after the recycler view is found and before the mode-specific
     * views are set; empty by default.
     */
    protected void onInitViews(){}

    /**
     * Runs once the views exist. It chooses the layout manager from the host activity and sets
     * each item's expanded flag to match. It then routes the recycler callback to the abstract
     * createViewHolder and showItems, hides the progress view and reloads.
     */
    @Override
    public void loadData(){
        boolean isGrid;
        // BaseFileCleanerActivity hosts are asked first. Any other host throws on that cast and is
        // then asked by mode: mode 2 expects ImageRecycleActivity, mode 3 ImagePrivateActivity,
        // and any other mode SortAlbumDetailActivity.
        try{
            isGrid = ((BaseFileCleanerActivity) activity).isListStyle();
        } catch (Exception e){
            if(mode == 2){
                isGrid = ((ImageRecycleActivity) activity).isListMode();
            } else if(mode == 3){
                isGrid = ((ImagePrivateActivity) activity).isListMode();
            } else {
                isGrid = ((SortAlbumDetailActivity) activity).isListStyleEnabled();
            }
        }

        // Each load builds a new decoration with the current span count; grid mode adds it and
        // list mode removes it.
        itemDecoration = new StickyItemDecoration(activity, getSpanCount());

        if(isGrid){
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.getRecyclerView().addItemDecoration(itemDecoration);
        } else {
            recyclerView.setLayoutManager(new StableLinearLayoutManager(activity));
            recyclerView.getRecyclerView().removeItemDecoration(itemDecoration);
        }

        List<RubbishItem> items = getItems();

        // Each item's expanded (grid) flag must match the layout manager chosen above, or its view
        // holder draws the wrong layout.
        if(items != null && !items.isEmpty()){
            for(RubbishItem item : items){
                item.expanded = isGrid;
            }
        }

        // The sticky-header view asks this callback for view holders and hands loaded groups back;
        // both calls go to the subclass.
        recyclerView.setCallback(new StickyHeaderRecyclerView.Callback() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int type) {
                return BaseFileCleanerFragment.this.createViewHolder(context, parent, type);
            }

            @Override
            public void onLoadItems(List<ExpandableGroupBase> data) {
                showItems(data);
            }
        });

        progressView.setVisibility(View.GONE);

        // reloadList does nothing while recyclerView is null; here it is set, because initViews
        // already ran in onCreateView.
        reloadList();

        isInitialized = true;
    }

    /**
     * Keeps the host activity for later casts and UI calls. RubbishGroupFragment instances start
     * in mode 1, and onCreateView may still change the mode from the group's flags.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (Activity) context;

        if(this instanceof RubbishGroupFragment){
            mode = 1;
        }
    }

    /**
     * The order matters: loadItems must set group before mode is read from its flags, and
     * initViews reads mode to set up the tip and empty-state views. A group with checked set takes
     * mode 2 even if isPrivate is also set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_file_cleaner, null);

        //注册消息事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadItems();
        
        if(group != null){
            if(group.checked)
                mode = 2;
            else if(group.isPrivate)
                mode = 3;
        }
        initViews(root);
        return root;
    }

    /**
     * Finds the views and builds the grid manager with a span lookup. The postCleanState call
     * publishes the current counters at once, which are zero on a fresh fragment.
     */
    protected void initViews(View root) {
        rootLayout = root.findViewById(R.id.fragment_base_root);
        progressView = root.findViewById(R.id.base_empty_progress);

        tipLayout = root.findViewById(R.id.ll_tip);
        tipCloseButton = root.findViewById(R.id.iv_tip_close);

        emptyText = root.findViewById(R.id.fragment_base_empty_tv);

        int spanCount = getSpanCount();

        gridLayoutManager = new GridLayoutManager(activity, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads recyclerView, which is assigned further down; it only runs
                // during layout, after this method has returned. With a span count of 4, a group
                // header or a counted item of type 3000 fills all 4 cells, while every other item
                // takes 1, so four items share a row.
                ViewTypeItem type = recyclerView.getRecyclerView().getItem(position);

                // group headers and counted items of type 3000 take the full row
                if( (type != null && type instanceof ExpandableGroupBase) || (type != null && type instanceof CountedItem && type.getViewType() == 3000)){
                    return getSpanCount();
                }
                return 1;
            }
        });

        emptyView = root.findViewById(R.id.fragment_base_empty_view);
        emptyImage = root.findViewById(R.id.iv_empty);
        addImage = root.findViewById(R.id.iv_add);

        recyclerView = root.findViewById(R.id.fragment_base_rv);

        recyclerView.setUseStickyHeader(true);

        onInitViews();

        postCleanState();

        // In mode 2 the tip stays visible until its close button is pressed once, which stores the
        // preference flag so later views keep the tip hidden. Mode 3 swaps the empty image for the
        // add button.
        if(mode == 2){
            boolean hasRead = PreferenceUtils.getBoolean(activity, "key_image_recycle_tip", false);

            if(!hasRead){
                tipLayout.setVisibility(View.VISIBLE);
            }
            emptyText.setText(R.string.string_image_recycle_empty_tip);
        } else if(mode == 3){
            emptyImage.setVisibility(View.GONE);
            addImage.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.string_image_private_none);
        }

        tipCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
                PreferenceUtils.putBoolean(activity, "key_image_recycle_tip", true);
            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding needs a finished scan; with no cached scan result only a toast appears.
                // Otherwise the cleaner screen opens with from_source 3 and the click is logged.
                if (RubbishScanner.getCachedResult() != null) {
                    Intent intent = new Intent(activity, ImageCleanerActivity.class);
                    intent.putExtra("from_source", 3);
                    activity.startActivity(intent);
                    StatisticLogger.logClick("add", "", "encrypted_album");
                } else {
                    ToastUtils.show(activity, R.string.string_main_scan, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 重新排序支持降序、升序功能
     */
    protected void sortItems(){
        // Copies the children, takes the pinned item at selectedIndex out, sorts the rest and puts
        // the pinned item back at the same index. Example: with five items and selectedIndex 2,
        // the other four are sorted and the pinned one goes back third. A stale selectedIndex of 7
        // is first clamped to 4. A missing or empty child list returns at once.
        if (group == null) return;

        if (group.children == null|| group.children.size() == 0) return;

        List<RubbishItem> items = group.children;

        List<RubbishItem> sortItems = new ArrayList<>();

        sortItems.addAll(items);

        RubbishItem position = null;
        if(selectedIndex > 0){
            if(selectedIndex>=sortItems.size()){
                selectedIndex = sortItems.size()-1;
            }
            position = sortItems.get(selectedIndex);
            sortItems.remove(selectedIndex);
        }

        switch (sortType){
            case 0:
                // Newest first: a larger dateAdded sorts earlier, and equal values keep their
                // order because Collections.sort is stable.
                Collections.sort(sortItems, new Comparator<RubbishItem>() {
                    @Override
                    public int compare(RubbishItem o1, RubbishItem o2) {
                        if(o1.dateAdded == o2.dateAdded)
                            return 0;
                        return o1.dateAdded > o2.dateAdded ? -1 : 1;
                    }
                });
                break;
            case 1:
                // Largest size first, with equal sizes keeping their order.
                Collections.sort(sortItems, new Comparator<RubbishItem>() {
                    @Override
                    public int compare(RubbishItem o1, RubbishItem o2) {
                        if(o1.size == o2.size)
                            return 0;
                        return o1.size > o2.size ? -1 : 1;
                    }
                });
                break;
            case 2:
                // Ascending by displayName; a null name on either side compares as equal.
                Collections.sort(sortItems, new Comparator<RubbishItem>() {
                    @Override
                    public int compare(RubbishItem o1, RubbishItem o2) {
                        if(o1.displayName == null || o2.displayName == null)
                            return 0;
                        return o1.displayName.compareTo(o2.displayName);
                    }
                });
                break;
            case 4:
                // Oldest first, the reverse of case 0.
                Collections.sort(sortItems, new Comparator<RubbishItem>() {
                    @Override
                    public int compare(RubbishItem o1, RubbishItem o2) {
                        if(o1.dateAdded == o2.dateAdded)
                            return 0;
                        return o1.dateAdded < o2.dateAdded ? -1 : 1;
                    }
                });
                break;
            default:
                break;
        }

        // After the removal the copy is one item shorter, so inserting at selectedIndex stays in
        // range even after the clamp to the old last index.
        if(position != null){
            sortItems.add(selectedIndex, position);
        }
        // Both lists are refilled in place rather than replaced, so every holder of group.children or
        // the children list sees the new order. The two lists must stay in the same order.
        items.clear();
        items.addAll(sortItems);
        group.getChildren().clear();
        group.getChildren().addAll(sortItems);
    }

    /**
     * Publishes the selection as a TimeRange: start carries fragmentId, millis the selected byte
     * total and end the selected count. It is called after each check change, after each delete
     * and when the views are built.
     */
    protected void postCleanState(){
        TimeRange event = new TimeRange();
        event.start = fragmentId;
        event.millis = selectedSize;
        event.end = selectedCount;
        EventBus.getDefault().post(event);
    }

    public long getSelectedSize() {
        return selectedSize;
    }

    /**
     * Redraws through refreshItems, while reloadList calls notifyDataChanged; both do nothing
     * before the recycler view exists.
     */
    protected void refreshList(){
        if(recyclerView != null){
            recyclerView.refreshItems();
        }
    }

    public void syncSelection(){
        // The totals are recounted from group.children off the UI thread. Items marked deleted add
        // nothing to the counts and flag a refresh. The group becomes 102 when every item is
        // checked, 103 when some are, and 101 when none are.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The counters are written from the background thread. selectedSize is volatile;
                // totalSize and selectedCount are not.
                selectedSize = 0;
                selectedCount = 0;
                totalSize = 0;

                if(group != null){
                    int count = 0;

                    for(int i = 0 ; i < group.children.size(); i ++){
                        RubbishItem item = group.children.get(i);

                        if(item.flag){
                            needsRefresh = true;
                            continue;
                        }

                        if(item.checkState == 102){
                            count++;
                            selectedCount++;
                            selectedSize += item.size;
                        }

                        totalSize += item.size;
                    }

                    if (count == group.children.size()){
                        group.checkState = 102;
                    } else if (count > 0){
                        group.checkState = 103;
                    } else {
                        group.checkState = 101;
                    }
                }
                return null;
            }
        }).onSuccess(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                // Cleanup runs only if the recount saw a flagged item. Both child lists then drop
                // every flagged item in place, the list reloads, and the new total is posted as a
                // TimedValue tagged with fragmentId.
                if(needsRefresh){
                    needsRefresh = false;
                    List<RubbishItem> sortItems = new ArrayList<>();
                    for(RubbishItem item : group.children){
                        if(!item.flag){
                            sortItems.add(item);
                        }
                    }
                    group.children.clear();
                    group.children.addAll(sortItems);
                    group.getChildren().clear();
                    group.getChildren().addAll(sortItems);
                    reloadList();

                    TimedValue event = new TimedValue();
                    event.code = fragmentId;
                    event.timestamp = totalSize;

                    EventBus.getDefault().post(event);
                }
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 重新排序
     */
    @Subscribe
    public void onSortEvent(Offset event){
        // A paused fragment ignores sorting entirely.
        if(isPaused){
            return;
        }

        // An x of -1 reaches every active fragment; any other value reaches only the fragment
        // whose fragmentId matches. The new sortType is stored and the list is reloaded.
        if (event.x != -1 && event.x != fragmentId) {
            return;
        }
        Logger.log("Sort", "Sort-->fragment is" + fragmentId);
        sortType = event.y;
        reloadList();
    }

    /**
     * Only the fragment whose fragmentId equals the event level reacts. expanded true selects the
     * item and false deselects it; the new totals are then posted and the list is redrawn.
     */
    @Subscribe
    public void onCheckItem(RubbishEntry event){
        if(event.level != fragmentId)
            return;

        if(event.expanded){
            selectItem(event.item);
        } else {
            deselectItem(event.item);
        }

        postCleanState();

        refreshList();
    }

    /**
     * Column count, used for the grid manager, the decoration and the full-row span size.
     */
    public abstract int getSpanCount();

    /**
     * Delivered on the main thread. Modes 2 and 3 reload the whole list from their repository in
     * the background, mode 1 appends the single item carried by the event, and other modes ignore
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(RubbishHolder event){
        if(mode == 2){
            Task.callInBackground(new Callable<List<RubbishItem>>() {
                @Override
                public List<RubbishItem> call() throws Exception {
                    try{
                        List<RubbishItem> items = new ArrayList<>();
                        // The group total is rebuilt while records are turned into items. Each
                        // item gets the current isListMode as its expanded flag and a reference
                        // back to this group. Any exception returns null, which leaves the shown
                        // list unchanged.
                        List<RecycleImage> list = ImageRecycleRepository.getInstance().getRecordsSince(0L);
                        group.totalSize = 0;
                        if(list!=null && list.size()>0){
                            for(RecycleImage image : list){
                                group.totalSize +=image.fileSize;
                                RubbishItem item = image.toMediaItem();
                                item.expanded = isListMode;
                                item.groupItem = group;
                                items.add(item);
                            }
                        }
                        return items;
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }
            }).onSuccess(new Continuation<List<RubbishItem>, Object>() {
                @Override
                public Object then(Task<List<RubbishItem>> task) throws Exception {
                    // Replaces children in place, shows the list or the empty view through the
                    // handler, resets the group to unchecked and reloads. The total is posted with
                    // code 1 rather than fragmentId.
                    if(task.getResult() != null){
                        group.children.clear();
                        group.children.addAll(task.getResult());

                        if(group.children.size() > 0){
                            handler.sendEmptyMessage(102);
                        } else {
                            handler.sendEmptyMessage(101);
                        }
                        group.checkState = 101;
                        reloadList();

                        TimedValue event = new TimedValue();
                        event.timestamp = group.totalSize;
                        event.code = 1;
                        EventBus.getDefault().post(event);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else if(mode == 3){
            Task.callInBackground(new Callable<List<RubbishItem>>() {
                @Override
                public List<RubbishItem> call() throws Exception {
                    try{
                        List<RubbishItem> items = new ArrayList<>();
                        // Same steps as the recycle branch, reading the private repository; this
                        // branch posts no total event.
                        List<PrivateImage> list = ImagePrivateRepository.getInstance().queryCreatedSince(0L);
                        group.totalSize = 0;
                        if(list!=null && list.size()>0){
                            for(PrivateImage image : list){
                                group.totalSize +=image.fileSize;
                                RubbishItem item = image.toMediaItem();
                                item.expanded = isListMode;
                                item.groupItem = group;
                                items.add(item);
                            }
                        }
                        return items;
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }
            }).onSuccess(new Continuation<List<RubbishItem>, Object>() {
                @Override
                public Object then(Task<List<RubbishItem>> task) throws Exception {
                    if(task.getResult() != null){
                        group.children.clear();
                        group.children.addAll(task.getResult());

                        if(group.children.size() > 0){
                            handler.sendEmptyMessage(102);
                        } else {
                            handler.sendEmptyMessage(101);
                        }
                        group.checkState = 101;
                        reloadList();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else if(mode == 1){
            // An item is taken only when this group shows all labels or the item's dataPathLabel
            // equals the group label. Right after the add the list holds at least one item, so the
            // handler shows the list.
            if(event.item == null){
                return;
            }

            if(!BaseFileCleanerActivity.allLabel.equals(group.label) && !event.item.dataPathLabel.equals(group.label)){
                return;
            }
            event.item.groupItem = group;
            event.item.expanded = isListMode;
            group.children.add(event.item);
            group.totalSize += event.item.size;

            if(group.children.size()>0){
                handler.sendEmptyMessage(102);
            } else {
                handler.sendEmptyMessage(101);
            }

            reloadList();

            TimedValue event2 = new TimedValue();
            event2.timestamp = group.totalSize;
            event2.code = fragmentId;

            EventBus.getDefault().post(event2);
        }

    }

    @Subscribe
    public void onDeleteEvent(ScanOptions event){
        // Only the fragment whose fragmentId equals startIndex acts. When visible is true, the
        // given ids are deleted. Otherwise every item whose isAllSelected is true is deleted, with
        // maxCount passed as the type, where 3 moves the items to the private folder.
        if(event.startIndex != fragmentId){
            return;
        }

        Logger.log("Delete", "Delete-->fragment is" + fragmentId);

        lastDeleteTag = event.title;
        lastDeleteExtra = event.summary;

        if(event.visible){
            Set<Integer> items = event.selectedIds;
            if(items!=null && items.size()>0){
                deleteItems(items);
            }
        } else {
            deleteSelected(event.enabled, event.maxCount);
        }
    }

    // 102: show the list, 101: show the empty view
    protected Handler handler = new Handler() {
        // A Handler built with no looper uses the looper of the thread that constructs the
        // fragment; the cases only touch views, so messages have to be handled on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 102:
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    break;
                case 101:
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Deletes the items whose hashCode is in itemIds and whose isAllSelected is true. The
     * background step trims both child lists, recounts the totals, and then removes files and
     * records or queues clean jobs. The UI step posts the new state. Matched ids are removed from
     * the set that was passed in.
     */
    public void deleteItems(final Set<Integer> itemIds){

        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Only one delete runs at a time: a caller that finds isDeleting set returns null
                // without touching the lists, and its UI step then shows no toast.
                synchronized (BaseFileCleanerFragment.this){
                    if(isDeleting){
                        return null;
                    }

                    isDeleting = true;
                }

                int dirtySize = 0;
                List<RubbishItem> deletedItems = new ArrayList<>();
                List<RubbishItem> items = new ArrayList<>();
                List<Object> plainGroups = new ArrayList<>();
                totalSize = 0;
                selectedSize = 0;
                selectedCount = 0;
                if(group.children != null && !group.children.isEmpty()){
                    for(RubbishItem item : group.children){
                        int hashcode = item.hashCode();

                        // A matching id whose item is not fully selected is kept. Example: with
                        // ids {A, B} where B's isAllSelected is false, only A is removed, and B
                        // stays in totalSize.
                        if(itemIds.contains(hashcode) && item.isAllSelected()){
                            dirtySize += item.size;
                            item.flag = true;
                            deletedItems.add(item);
                            itemIds.remove(hashcode);
                        } else {
                            totalSize += item.size;
                            if(item.isAllSelected()){
                                selectedSize += item.size;
                                selectedCount++;
                            }
                            items.add(item);
                        }
                    }

                    plainGroups.add(group.copyFiltered(activity));
                }

                // The same list objects are cleared and refilled rather than replaced, so anything
                // holding them sees the trimmed list.
                List<RubbishItem> oldItems = group.children;

                if (oldItems != null) {
                    oldItems.clear();
                    oldItems.addAll(items);
                }

                List expandables = group.getChildren();
                if (expandables != null) {
                    expandables.clear();
                    expandables.addAll(items);
                }

                // The message carries the formatted byte total of the removed items; for example,
                // three items of 1 MB each give the size string for 3 MB.
                String deleteText = String.format(Locale.US, getString(R.string.app_clean_h_c_d_d), FileSizeUtils.formatSize(dirtySize));
                deletedCount = deletedItems.size();
                // Modes 2 and 3 delete for good. A failed file delete is logged, and the loop
                // still drops the record. An exception outside the per-file try returns "fail"
                // after the lists were already trimmed.
                if(mode == 2){
                    try{
                        for(RubbishItem item : deletedItems){
                            try{
                                FileUtils.deleteFile(item.path);
                            } catch (Exception e){
                                e.printStackTrace();
                                Logger.log("BaseFileCleanerFragment", e.getMessage());
                            }
                            ImageRecycleRepository.getInstance().deleteByUuid(item.recordTag);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        Logger.log("BaseFileCleanerFragment", e.getMessage());
                        isDeleting = false;
                        return "fail";
                    }

                    group.checkState = 101;
                    isDeleting = false;

                    // Posted only after every record of this delete is gone.
                    EventBus.getDefault().post(new BooleanHolder(true));

                    return getString(R.string.string_image_recycle_delete_tip);
                } else if(mode == 3){
                    try{
                        for(RubbishItem item : deletedItems){
                            try{
                                FileUtils.deleteFile(item.path);
                            } catch (Exception e){
                                e.printStackTrace();
                                Logger.log("BaseFileCleanerFragment", e.getMessage());
                            }
                            ImagePrivateRepository.getInstance().deleteByUuid(item.recordTag);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        Logger.log("BaseFileCleanerFragment", e.getMessage());
                        isDeleting = false;
                        return "fail";
                    }

                    group.checkState = 101;
                    isDeleting = false;

                    EventBus.getDefault().post(new BooleanHolder(true));

                    return getString(R.string.string_image_recycle_delete_tip);
                }

                // Other modes hand the removed items to RubbishCleanTask and start it; the text
                // returned is the size message.
                RubbishCleanTask.addJobs(activity,deletedItems);
                RubbishCleanTask.startClear(activity);

                group.checkState = 101;
                isDeleting = false;

                return deleteText;
            }
        }).onSuccess(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // Failure strings go to showResult, which shows them or posts the rescan event,
                // and the rest of the UI step is skipped.
                if("No save path assigned!".equals(task.getResult())||"fail".equals(task.getResult())){
                    showResult(task.getResult());
                    return null;
                }

                recyclerView.notifyDataChanged();

                postCleanState();

                // IndexHolder makes every other registered fragment recount its selection through
                // onSyncEvent; this fragment skips its own event.
                IndexHolder syncEvent = new IndexHolder();
                syncEvent.index = fragmentId;

                EventBus.getDefault().post(syncEvent);

                TimedValue event = new TimedValue();
                event.code = fragmentId;
                event.timestamp = totalSize;
                EventBus.getDefault().post(event);

                if(task.getResult()!=null){
                    Toast.makeText(activity, task.getResult(),Toast.LENGTH_SHORT).show();
                }

                // An emptied group swaps the list for the empty view.
                if(group.children != null && group.children.isEmpty()){
                    recyclerView.setVisibility(View.GONE);
                    handler.sendEmptyMessage(101);
                }

                // Only mode 1 shows the recycle notification, with the number of items removed.
                if(mode == 1){
                    ImageNotifier.showRecycleNotification(activity,deletedCount);
                }

                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

    public ListGroupItemForRubbish getGroup(){
        return group;
    }

    @Subscribe
    public void onChangeSearchEvent(SearchChangeEvent event){
        if(event.fragmentId != fragmentId){
            return;
        }

        // Searching forces the linear layout and sets every item's expanded flag to false, unless
        // the linear manager is already in place. Ending a search brings back the grid only when
        // restoreGrid is set.
        if(event.searching){
            if (recyclerView.getRecyclerView().getLayoutManager() instanceof StableLinearLayoutManager) {
                return;
            }

            recyclerView.setLayoutManager(new StableLinearLayoutManager(activity));
            recyclerView.getRecyclerView().removeItemDecoration(itemDecoration);
            for(RubbishItem item : group.children){
                item.expanded = false;
            }
        } else {
            if (!event.restoreGrid) {
                return;
            }

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.getRecyclerView().addItemDecoration(itemDecoration);
            for(RubbishItem item : group.children){
                item.expanded = true;
            }
        }
        refreshList();
    }

    /**
     * Grid flag from the last SizeInfo event, true by default; refreshData also gives it as
     * expanded to the items it builds.
     */
    private boolean isListMode = true;

    @Subscribe
    public void onChangeListEvent(SizeInfo event){
        // The flag is stored and marked pending for every fragment that is not paused, but only
        // the one whose fragmentId equals event.size switches at once. The others apply the flag
        // later through applyPendingListMode.
        if(isPaused){
            return;
        }

        isListMode = event.checked;
        pendingListChange = true;

        if (event.size != fragmentId) {
            return;
        }

        applyListMode(event.checked);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Sets the manager and decoration the same way loadData does and sets each item's expanded
     * flag to match.
     */
    private void applyListMode(boolean isGrid) {
        // The decoration may still be null when this runs before loadData.
        if (itemDecoration == null) {
            itemDecoration = new StickyItemDecoration(activity, getSpanCount());
        }

        if (isGrid) {
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.getRecyclerView().addItemDecoration(itemDecoration);
        } else {
            recyclerView.setLayoutManager(new StableLinearLayoutManager(activity));
            recyclerView.getRecyclerView().removeItemDecoration(itemDecoration);
        }

        List<RubbishItem> items = getItems();
        if(items != null && !items.isEmpty()){
            for(RubbishItem item : items){
                item.expanded = isGrid;
            }

            // A pinned item above index 0 is removed from both child lists, the pin goes back to
            // 0, the group's visible flag is cleared and the decoration is given the new index.
            if(selectedIndex > 0){
                group.children.remove(selectedIndex);
                group.getChildren().remove(selectedIndex);
                selectedIndex = 0;
                group.visible = false;
                itemDecoration.setSelectedIndex(selectedIndex);
            }
        }

        refreshList();
    }

    public void applyPendingListMode() {
        if (pendingListChange) {
            pendingListChange = false;
            // isListMode holds the grid flag of the last SizeInfo event. The switch therefore
            // runs only when the current manager is the other kind. Before the first load, the
            // pending change is consumed without being applied.
            if ((isListMode && (recyclerView.getRecyclerView().getLayoutManager() instanceof StableLinearLayoutManager))
                    || (!isListMode && (recyclerView.getRecyclerView().getLayoutManager() instanceof GridLayoutManager))) {

                if (isInitialized) {
                    applyListMode(isListMode);
                }
                return;
            }
        }
        // When nothing is pending, or the manager already matches the flag, only a redraw happens.
        refreshList();
    }


    /**
     * Deletes every item whose isAllSelected is true. type 3 copies them to the private folder and
     * then closes the activity; mode 1 copies them to the recycle folder; modes 2 and 3 delete
     * files and records for good. After a successful copy, and in any other mode, the items are
     * also queued on RubbishCleanTask.
     */
    private void deleteSelected(final boolean addToRecycle, final int type) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {

                synchronized (BaseFileCleanerFragment.this){
                    if(isDeleting){
                        return null;
                    }

                    isDeleting = true;
                }

                int dirtySize = 0;
                List<RubbishItem> deletedItems = new ArrayList<>();
                List<RubbishItem> items = new ArrayList<>();
                List<Object> plainGroups = new ArrayList<>();
                // Unlike deleteItems, this path does not reset selectedSize and selectedCount
                // here, so selectedCount still holds the selection from before the delete when the
                // rescan threshold is checked.
                totalSize = 0;

                if(group.children != null && !group.children.isEmpty()){
                    for(RubbishItem item : group.children){

                        if(item.isAllSelected()){
                            dirtySize += item.size;
                            item.flag = true;
                            deletedItems.add(item);
                        } else {
                            totalSize += item.size;
                            items.add(item);
                        }

                    }

                    plainGroups.add(group.copyFiltered(activity));
                }

                List<RubbishItem> oldItems = group.children;

                if (oldItems != null) {
                    oldItems.clear();
                    oldItems.addAll(items);
                }

                List expandables = group.getChildren();
                if (expandables != null) {
                    expandables.clear();
                    expandables.addAll(items);
                }

                String deleteText = String.format(Locale.US, getString(R.string.app_clean_h_c_d_d), FileSizeUtils.formatSize(dirtySize));
                deletedCount = deletedItems.size();
                // type is checked before mode, so a private copy is used in any mode. A non-null
                // result from the copy helpers is a failure string and ends the task with
                // isDeleting reset.
                if(type == 3){
                    String result = moveFilesToPrivate(deletedItems, "No save path assigned!", "fail");
                    if(result!=null){
                        isDeleting = false;
                        return result;
                    }
                } else if(mode == 1){
                    String result = moveFilesToRecycle(deletedItems, "No save path assigned!", "fail");
                    if(result!=null){
                        isDeleting = false;
                        return result;
                    }
                } else if(mode == 2){
                    try{
                        for(RubbishItem item : deletedItems){
                            try{
                                FileUtils.deleteFile(item.path);
                            } catch (Exception e){
                                e.printStackTrace();
                                Logger.log("BaseFileCleanerFragment", e.getMessage());
                            }
                            ImageRecycleRepository.getInstance().deleteByUuid(item.recordTag);

                            selectedSize = 0;
                            selectedCount = 0;
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        Logger.log("BaseFileCleanerFragment", e.getMessage());
                        isDeleting = false;
                        return "fail";
                    }
                    selectedSize = 0;
                    selectedCount = 0;
                    group.checkState = 101;
                    isDeleting = false;

                    return getString(R.string.string_image_recycle_delete_tip);
                } else if(mode == 3){
                    try{
                        for(RubbishItem item : deletedItems){
                            try{
                                FileUtils.deleteFile(item.path);
                            } catch (Exception e){
                                e.printStackTrace();
                                Logger.log("BaseFileCleanerFragment", e.getMessage());
                            }
                            ImagePrivateRepository.getInstance().deleteByUuid(item.recordTag);

                            selectedSize = 0;
                            selectedCount = 0;
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        Logger.log("BaseFileCleanerFragment", e.getMessage());
                        isDeleting = false;
                        return "fail";
                    }
                    selectedSize = 0;
                    selectedCount = 0;
                    group.checkState = 101;
                    isDeleting = false;

                    return getString(R.string.string_image_recycle_delete_tip);
                }

                RubbishCleanTask.addJobs(activity,deletedItems);
                RubbishCleanTask.startClear(activity);

                // many removed items: ask for a rescan instead of showing a toast
                if(selectedCount >= 100){
                    // Example: deleting 150 selected items sets needsRescan, so showResult posts
                    // EmptyPayload; deleting 99 only shows the size text.
                    needsRescan = true;
                }
                selectedSize = 0;
                selectedCount = 0;
                group.checkState = 101;
                isDeleting = false;

                return deleteText;
            }
        }).onSuccess(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                if("No save path assigned!".equals(task.getResult())||"fail".equals(task.getResult())){
                    showResult(task.getResult());
                    return null;
                }

                // A successful private copy closes the host activity and skips the rest of the UI
                // update.
                if(type == 3){
                    activity.finish();
                    return null;
                }

                recyclerView.notifyDataChanged();

                postCleanState();

                IndexHolder syncEvent = new IndexHolder();
                syncEvent.index = fragmentId;

                EventBus.getDefault().post(syncEvent);


                TimedValue event = new TimedValue();
                event.code = fragmentId;
                event.timestamp = totalSize;
                EventBus.getDefault().post(event);

                showResult(task.getResult());

                // Keeps the pin inside the shorter list; an empty list gives -1, which the checks
                // for values above 0 treat as no pin.
                if(selectedIndex >= group.children.size()){
                    selectedIndex = group.children.size()-1;
                }

                if(group.children != null && group.children.isEmpty()){
                    recyclerView.setVisibility(View.GONE);
                    handler.sendEmptyMessage(101);
                }

                if(mode == 1){
                    ImageNotifier.showRecycleNotification(activity,deletedCount);
                }

                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Copies each item's file into the private folder under a fresh UUID name with the hyphens
     * removed, and records each copy. Returns result1 when no folder path is available, result2 on
     * any exception, and null otherwise.
     */
    private String moveFilesToPrivate(List<RubbishItem> items,String result1,String result2){
        try{
            String folderPath = FileUtils.getPrivateDir(App.app);
            if(!TextUtils.isEmpty(folderPath)){
                File folder = new File(folderPath);
                if(!folder.exists()){
                    folder.mkdirs();
                }

                List<PrivateImage> privateImages = new ArrayList<>();

                for(RubbishItem item : items){
                    String id = UUID.randomUUID().toString().replace("-", "");
                    String oldName = item.displayName;

                    String ext = "";
                    try{
                        if(!TextUtils.isEmpty(oldName)){
                            // The extension is the text after the last dot: "cat.jpg" gives
                            // ".jpg", and a name with no dot yields the whole name, so "cat" gives
                            // ".cat". Items with sourceType 16 get no extension.
                            String[] parts = oldName.split("\\.");
                            ext = "."+parts[parts.length-1];
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(item.sourceType == (int) 16){
                        ext = "";
                    }

                    String newName = id+ext;
                    String oldPath = item.path;
                    // The new name is appended straight to folderPath, so that path has to end
                    // with a separator.
                    String newPath = folderPath+newName;

                    File file = new File(oldPath);
                    File tmpFile = new File(newPath);

                    // Missing source files are only logged and get no record. The repository
                    // insert and the RubbishHolder event happen only when at least one file was
                    // copied.
                    if(file.exists()){
                        if(!tmpFile.exists()){
                            tmpFile.createNewFile();
                        }

                        // The source is copied, not moved. An exception here ends the loop and
                        // returns result2 before any record from this call is inserted.
                        FileUtils.copyFile(file,tmpFile);

                        PrivateImage privateImage = new PrivateImage();
                        privateImage.uuid = id;
                        privateImage.oldFileName = oldName;
                        privateImage.newFileName = newName;
                        privateImage.oldPath = oldPath;
                        privateImage.newPath = newPath;
                        privateImage.fileSize = file.length();
                        privateImage.createTime = System.currentTimeMillis();
                        privateImage.tabKey = item.dataPathLabel;
                        privateImage.fileType = item.sourceType;
                        privateImages.add(privateImage);
                    } else {
                        Logger.log("BaseFileCleanerFragment", "not exists:"+oldPath);
                    }
                }

                if(privateImages.size()>0){
                    // All records of one call are inserted together, and the RubbishHolder event
                    // lets a fragment in mode 3 reload its list.
                    ImagePrivateRepository.getInstance().insert(privateImages.toArray(new PrivateImage[privateImages.size()]));
                    EventBus.getDefault().post(new RubbishHolder());
                }
            } else {
                return result1;
            }
            return null;
        } catch (Exception e){
            Logger.log("BaseFileCleanerFragment", e.getMessage());
            return result2;
        }
    }

    /**
     * Same steps and return values as moveFilesToPrivate, using the recycle folder and repository.
     */
    private String moveFilesToRecycle(List<RubbishItem> items,String result1,String result2){
        try{
            String folderPath = FileUtils.getRecycleDir(App.app);
            if(!TextUtils.isEmpty(folderPath)){
                File folder = new File(folderPath);
                if(!folder.exists()){
                    folder.mkdirs();
                }

                List<RecycleImage> recycleImages = new ArrayList<>();

                for(RubbishItem item : items){
                    String id = UUID.randomUUID().toString().replace("-", "");
                    String oldName = item.displayName;

                    String ext = "";
                    try{
                        if(!TextUtils.isEmpty(oldName)){
                            String[] parts = oldName.split("\\.");
                            ext = "."+parts[parts.length-1];
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(item.sourceType == (int) 16){
                        ext = "";
                    }

                    String newName = id+ext;
                    String oldPath = item.path;
                    String newPath = folderPath+newName;

                    File file = new File(oldPath);
                    File tmpFile = new File(newPath);

                    if(file.exists()){
                        if(!tmpFile.exists()){
                            tmpFile.createNewFile();
                        }

                        FileUtils.copyFile(file,tmpFile);

                        RecycleImage recycleImage = new RecycleImage();
                        recycleImage.uuid = id;
                        recycleImage.oldFileName = oldName;
                        recycleImage.newFileName = newName;
                        recycleImage.oldPath = oldPath;
                        recycleImage.newPath = newPath;
                        recycleImage.fileSize = file.length();
                        recycleImage.createTime = System.currentTimeMillis();
                        recycleImage.tabKey = item.dataPathLabel;
                        recycleImage.fileType = item.sourceType;
                        recycleImages.add(recycleImage);
                    } else {
                        Logger.log("BaseFileCleanerFragment", "not exists:"+oldPath);
                    }
                }

                // The RubbishHolder event makes a registered fragment in mode 2 reload its list from
                // the recycle repository.
                if(recycleImages.size()>0){
                    ImageRecycleRepository.getInstance().addRecords(recycleImages.toArray(new RecycleImage[recycleImages.size()]));
                    EventBus.getDefault().post(new RubbishHolder());
                }
            } else {
                return result1;
            }
            return null;
        } catch (Exception e){
            Logger.log("BaseFileCleanerFragment", e.getMessage());
            return result2;
        }
    }

    /**
     * A pending rescan takes precedence over any message; a null result shows nothing.
     */
    private void showResult(String result) {
        if(needsRescan){
            needsRescan = false;
            EventBus.getDefault().post(new EmptyPayload());
        } else if(result!=null){
            Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
        }
    }

    // check states: 101 unchecked, 102 checked (all), 103 partly checked
    protected void toggleItem(RubbishItem item){
        // Only an unchecked item becomes selected; a checked or partly checked item is deselected.
        if(item.checkState == 101){
            selectItem(item);
        } else {
            deselectItem(item);
        }
    }

    /**
     * Raises the counters and marks the item 102, then sets the group to 102 if every child is now
     * 102 and to 103 otherwise. The counters rise unconditionally, so callers pass an item that is
     * not yet checked.
     */
    protected void selectItem(RubbishItem item){
        selectedCount++;
        item.checkState = 102;
        selectedSize += item.size;

        ListGroupItemForRubbish group;
        // This fragment's own group is used when fragmentId is 0 and isSingleGroup is false; in
        // every other case item.next() must return a ListGroupItemForRubbish.
        if(fragmentId == 0 && !isSingleGroup){
            group = this.group;
        } else {
            group = (ListGroupItemForRubbish) item.next();
        }

        List list = group.getChildren();
        int checkedCount = 0;
        for(RubbishItem child : (List<RubbishItem>) list){
            if (child.checkState == 102){
                checkedCount++;
            }
        }

        if (checkedCount == list.size()){
            group.checkState = 102;
        } else {
            group.checkState = 103;
        }
    }

    /**
     * Marks the item 101, counts the children that are not 101 to set the group to 101 or 103,
     * then lowers the counters. The counters drop unconditionally, so callers pass an item that is
     * checked.
     */
    protected void deselectItem(RubbishItem item){
        item.checkState = 101;

        ListGroupItemForRubbish group;
        if(fragmentId == 0 && !isSingleGroup){
            group = this.group;
        } else {
            group = (ListGroupItemForRubbish) item.next();
        }

        List list = group.getChildren();
        int checkedCount = list.size();

        for(RubbishItem child : (List<RubbishItem>) list){
            if (child.checkState == 101){
                checkedCount--;
            }
        }

        if (checkedCount == 0){
            group.checkState = 101;
        } else {
            group.checkState = 103;
        }

        selectedSize -= item.size;
        selectedCount--;
    }

    /**
     * An unchecked group checks every child but counts only children that were 101; for example,
     * five unchecked children add five to the count along with their sizes. Any other group state
     * unchecks every child and subtracts only those that were 102, so a 103 group with two of five
     * checked subtracts two.
     */
    protected void toggleGroupSelection(ListGroupItemForRubbish group){
        List expandables = group.getChildren();

        if(group.checkState == 101){

            group.checkState = 102;

            for(RubbishItem child : (List<RubbishItem>) expandables){
                if(child.checkState == 101){
                    selectedCount++;
                    selectedSize += child.size;
                }

                child.checkState = 102;
            }
        } else {
            group.checkState = 101;

            for(RubbishItem child : (List<RubbishItem>) expandables){
                if(child.checkState == 102){
                    selectedSize -= child.size;
                    selectedCount--;
                }

                child.checkState = 101;
            }
        }
    }

    /**
     * Recounts after another fragment finishes a delete; the sender ignores its own event.
     */
    @Subscribe
    public void onSyncEvent(IndexHolder event){
        if(event.index == fragmentId){
            return;
        }

        Logger.log("onSyncEvent", "onSyncEvent-->fragment is" + fragmentId);

        syncSelection();
    }

    private void reloadList(){
        if(recyclerView != null){
            recyclerView.notifyDataChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler messages are dropped so none reach the views after destroy, and the
        // fragment leaves the bus.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must set group; onCreateView calls it before deriving mode from the group.
     */
    public abstract void loadItems();

    public abstract RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int type);

    /**
     * Receives the groups loaded through the recycler view's callback.
     */
    public abstract void showItems(List<ExpandableGroupBase> data);

    /**
     * Returns the live children list, not a copy, so the loops that set expanded change the items
     * being shown.
     */
    public List<RubbishItem> getItems(){
        if(group != null && group.children != null){
            return group.children;
        }
        return null;
    }

    /**
     * Bytes of selected items, written on background threads during recounts and deletes and on
     * the UI thread by the selection methods; hence volatile.
     */
    protected volatile long selectedSize;
    /**
     * Bytes of items still in the list, posted as the TimedValue timestamp after reloads and
     * deletes.
     */
    private long totalSize = 0;
    protected int selectedCount;

    public int getSortType() {
        return sortType;
    }

    public int getSelectedCount() {
        return selectedCount;
    }
}
