/*
 * Shows unsorted media items one at a time in a paging preview and lets the user sort each one
 * into a horizontal strip of album tiles, or send it to the recycle directory, by dragging a
 * floating thumbnail ("ball"), by tapping a tile or the delete button, or with a quick upward
 * flick. Items come from RubbishScanner's group for MainActivity.allLabel, minus anything already
 * filed in a sort album. They are loaded off the UI thread with bolts tasks and applied on the UI
 * thread. Each sort starts a background save and then a shrink-and-fly animation of the ball. The
 * busy flag blocks every other input until that animation's end listener clears it, so only one
 * item is processed at a time.
 */
package clean;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bolts.Task;

import com.bumptech.glide.Glide;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImagePrivateRepository;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.PrivateImage;
import com.pribetix.albumexpert.db.image.RecycleImage;
import com.pribetix.albumexpert.db.sort.SortAlbum;
import com.pribetix.albumexpert.db.sort.SortAlbumChild;
import com.pribetix.albumexpert.db.sort.SortAlbumManager;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.widget.NoScrollViewPager;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishCleanTask;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Registered as click listener for both the delete button and the root layout, but onClick acts
 * only on the delete button's id.
 */
public class SortFragment extends HostActivityFragment implements View.OnClickListener {

    public static SortFragment newInstance() {
        return new SortFragment();
    }

    private View rootView;
    private RelativeLayout titleBar;
    private TextView titleText;
    private TextView deleteButton;
    /**
     * Pager with one preview per entry of items; swipes are detected by the touch listener below,
     * which calls setCurrentItem, and the page listener mirrors the index into currentIndex.
     */
    private NoScrollViewPager previewPager;
    private MediaPagerAdapter pagerAdapter;
    private TextView loadingText;
    private TextView emptyText;
    private RecyclerView thumbnailList;
    private SortAdapter sortAdapter;
    private LinearLayoutManager layoutManager;
    private FrameLayout rootLayout;
    /**
     * Floating thumbnail of currentItem; it is attached to rootLayout only while a drag,
     * tap-to-sort or fly-out animation is in progress, and Android rejects adding a view that
     * already has a parent.
     */
    private ImageView floatBall;
    /**
     * Size and position of floatBall inside rootLayout; leftMargin and topMargin are its top-left
     * corner and are clamped so the ball stays fully inside rootLayout.
     */
    private FrameLayout.LayoutParams floatParams;

    /**
     * Unsorted items, newest first; passed to pagerAdapter at construction, and loadData clears
     * and refills this same list rather than reassigning it.
     */
    public List<RubbishItem> items = new ArrayList<>();
    /**
     * Tiles for the strip: the stored albums followed by one synthetic entry of type 3 that opens
     * the new-album dialog.
     */
    private List<SortAlbum> sortItems = new ArrayList<>();

    /**
     * Item on the current page and the one any drop, tap or delete acts on; it is updated on page
     * selection, after loadData and after removeItem.
     */
    private RubbishItem currentItem;

    private int currentIndex;
    /**
     * Adapter position of the strip's first attached child, refreshed when the strip's scroll
     * state changes; hit-testing adds a slot offset to it and animateBallToItem subtracts it to
     * find the child view.
     */
    private int firstVisiblePosition;

    /**
     * Width of one album tile in px; also used, doubled, as the downward pull that starts a drag
     * and as the height of the delete hot zone.
     */
    private float itemWidth;

    /**
     * Basis of the upward gesture: an upward move of more than 5/3 of this value counts as a flick
     * or starts a drag.
     */
    private float dragThreshold;

    /**
     * Gap between tiles; itemSpacing + itemWidth is the slot width used for hit-testing, and
     * itemSpacing is also the minimum horizontal travel for a page swipe.
     */
    private float itemSpacing;

    /**
     * Half-width of the central tap zone, and an offset used to place the second tap zone and to
     * aim the fly-out animations.
     */
    private float deleteZoneSize;

    /**
     * Left edge x of the second tap zone checked on release for items with sourceType 16; that
     * zone's centre is albumButtonX + deleteZoneSize / 2.
     */
    private float albumButtonX;

    /**
     * Status bar height in px; MotionEvent raw coordinates count from the top of the screen, so
     * this is added to layout-based y limits before comparing. It stays 0 if the lookup fails.
     */
    private int statusBarOffset = 0;

    /**
     * Inflates the layout, wires the strip and the pager, starts both loads and installs the
     * touch, scroll and tile-click handlers; the dimension fields are read here, before any touch
     * can arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sort, container, false);
        // Registered here and unregistered in onDestroyView, so loadData and onAlbumDelete receive
        // posted events only while the view exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        titleBar = (RelativeLayout) rootView.findViewById(R.id.ll_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_delete);
        previewPager = (NoScrollViewPager) rootView.findViewById(R.id.pvp_pager);
        loadingText = (TextView) rootView.findViewById(R.id.tv_loading);
        emptyText = (TextView) rootView.findViewById(R.id.tv_none);
        thumbnailList = (RecyclerView)rootView. findViewById(R.id.rv_view);
        rootLayout = (FrameLayout) rootView.findViewById(R.id.ll_root);
        // Created once and reused for every drag, so its image must be reloaded whenever
        // currentItem changes.
        floatBall = new ImageView(hostActivity);

        layoutManager=new LinearLayoutManager(hostActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        thumbnailList.setLayoutManager(layoutManager);
        sortAdapter=new SortAdapter(hostActivity,sortItems);
        thumbnailList.setAdapter(sortAdapter);

        pagerAdapter = new MediaPagerAdapter(((FragmentActivity) hostActivity).getSupportFragmentManager(),
                items, hostActivity);
        previewPager.setAdapter(pagerAdapter);
        previewPager.setOffscreenPageLimit(1);
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // The bounds check leaves currentItem unchanged if the reported position is past
                // the end of items.
                currentIndex = position;
                if(currentIndex < items.size()) {
                    currentItem = items.get(position);
                    // Preloads the ball with the newly shown item's image, so a drag started later
                    // already shows it.
                    Glide.with(hostActivity).load(Uri.fromFile(new File(currentItem.path))).centerCrop().into(floatBall);
                }
                onPageChanged();
            }
        });
        // A null map means the scanner has no results yet; the loading text stays until loadData
        // runs through an EventBus event.
        if(RubbishScanner.pendingItemsByPath == null) {
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadData(null);
        }

        loadSortItems();

        deleteButton.setOnClickListener(this);

        // itemWidth and dragThreshold read the same resource; itemWidth together with itemSpacing
        // defines the strip slot width used for hit-testing.
        itemWidth = getResources().getDimensionPixelSize(R.dimen.qb_px_60);
        dragThreshold = getResources().getDimensionPixelSize(R.dimen.qb_px_60);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.qb_px_20);
        deleteZoneSize = getResources().getDimensionPixelSize(R.dimen.qb_px_30);
        albumButtonX = getResources().getDimensionPixelSize(R.dimen.qb_px_24);
        statusBarOffset = getStatusBarHeight();

        floatParams = new FrameLayout.LayoutParams((int) getResources().getDimensionPixelSize(R.dimen.qb_px_100), (int) getResources().getDimensionPixelSize(R.dimen.qb_px_100));
        // Setting a click listener makes rootLayout clickable, so its own touch handling claims
        // each down and the touch listener then receives the whole down, move, up sequence.
        rootLayout.setOnTouchListener(touchListener);
        rootLayout.setOnClickListener(this);
        thumbnailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Takes the adapter position of the first attached child whenever scrolling starts
                // or stops; any exception is ignored and the old value is kept.
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    try {
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) recyclerView.getChildAt(0).getLayoutParams();
                        firstVisiblePosition = lp.getViewAdapterPosition();
                        Logger.log("floatBallParams", firstVisiblePosition + "");
                    } catch (Exception e) {

                    }
                }
            }
        });
        // Tapping a tile sorts the current item without dragging: the ball appears centred, the
        // tile is highlighted, the save starts at once, and the fly-to-tile animation starts after
        // getAnimDuration ms.
        sortAdapter.setOnItemClickListener(new SortAdapter.OnSortItemClickListener() {
            @Override
            public void onItemClick(SortAlbum sortAlbum, int position) {
                // Ignored when there is nothing to sort or while a previous sort is still
                // animating.
                if (items.size() == 0)
                    return;
                if (busy)
                    return;
                // Type 3 is the synthetic last tile appended by loadSortItems.
                if (sortAlbum.type==3){
                    showNewAlbumDialog();
                }else if(sortAlbum.type==1){
                    isDragging = true;
                    // Centres the ball: for example, a 1080 px wide root and a 300 px wide ball
                    // give leftMargin 540 - 150 = 390.
                    floatParams.leftMargin = (int) (rootLayout.getWidth() / 2 - floatParams.width / 2);
                    floatParams.topMargin = (int) (rootLayout.getHeight() / 2 - floatParams.height / 2);
                    rootLayout.addView(floatBall, floatParams);
                    busy=true;
                    sortAdapter.highlightPosition = position;
                    sortAdapter.notifyDataSetChanged();
                    saveItemInternal(currentItem);
                    // highlightPosition is read when the runnable runs, not when it is posted;
                    // busy keeps taps and drags from changing it in between.
                    floatBall.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateBallToItem(sortAdapter.highlightPosition);
                        }
                    }, getAnimDuration());
                }else if(sortAlbum.type==2){
                    // Type 2 is a user album; the item is recorded as its child by addImageToAlbum
                    // instead of being copied.
                    isDragging = true;
                    floatParams.leftMargin = (int) (rootLayout.getWidth() / 2 - floatParams.width / 2);
                    floatParams.topMargin = (int) (rootLayout.getHeight() / 2 - floatParams.height / 2);
                    rootLayout.addView(floatBall, floatParams);
                    busy=true;
                    sortAdapter.highlightPosition = position;
                    sortAdapter.notifyDataSetChanged();
                    addImageToAlbum(currentItem,sortAlbum);
                    floatBall.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateBallToItem(sortAdapter.highlightPosition);
                        }
                    }, getAnimDuration());

                }
            }
        });

        return rootView;
    }

    /**
     * Tapping delete sends the current item to the recycle directory the same way a drop on the
     * button does; clicks on rootLayout do nothing here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tv_delete){
            if(items.size() == 0)
                return;
            if(busy)
                return;
            startFloatDrag();
        }

    }
    /**
     * Fetches all albums off the UI thread and rebuilds sortItems on the UI thread.
     */
    public void loadSortItems() {
        Task.callInBackground(new Callable<List<SortAlbum>>() {
            @Override
            public List<SortAlbum> call() throws Exception {
                return loadAlbums();
            }
            public List<SortAlbum> loadAlbums(){
                try {
                    return SortAlbumManager.getInstance().getAllAlbums();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null result makes the continuation skip the rebuild, so the previous tiles
                    // stay in place.
                    return null;
                }
            }
        }).onSuccess(new bolts.Continuation<List<SortAlbum>, Object>() {
            @Override
            public Object then(Task<List<SortAlbum>> task) throws Exception {
                if(task.getResult() != null) {
                    sortItems.clear();
                    sortItems.addAll(task.getResult());
                    // Appended after the stored albums, so the new-album tile is always last.
                    SortAlbum sortAlbum=new SortAlbum();
                    sortAlbum.type=3;
                    sortItems.add(sortAlbum);
                    sortAdapter.notifyDataSetChanged();
                    thumbnailList.smoothScrollToPosition(0);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Rebuilds items from the scanner group for MainActivity.allLabel, minus every item already
     * filed in a sort album; it is an EventBus subscriber for EmptyCallback and is also called
     * with null from onCreateView and onAlbumDelete.
     */
    @org.greenrobot.eventbus.Subscribe
    public void loadData(EmptyCallback callback) {
        if(RubbishScanner.pendingItemsByPath == null)
            return;
        final ListGroupItemForRubbish group = RubbishScanner.pendingItemsByPath.get(MainActivity.allLabel);
        if(group == null)
            return;
        // Copied on the calling thread, so the background task iterates its own list rather than
        // the scanner's group.
        final List<RubbishItem> groupChildren = new ArrayList<>(group.children);
        Task.callInBackground(new Callable<List<RubbishItem>>() {
            @Override
            public List<RubbishItem> call() throws Exception {
                return loadUnsortedItems();
            }

            public List<RubbishItem> loadUnsortedItems() {
                try {
                    List<RubbishItem> list = new ArrayList<>(groupChildren);
                    // Each stored album child is turned back into a RubbishItem; contains and
                    // remove use RubbishItem equality, so an item is dropped only when it equals a
                    // converted child.
                    List<SortAlbumChild> sortAlbumChildren = SortAlbumManager.getInstance().getAllChildren();
                    for (SortAlbumChild sortAlbumChild:sortAlbumChildren){
                        RubbishItem rubbishItem = sortAlbumChild.toCleanItem();
                        if (list.contains(rubbishItem)){
                            list.remove(rubbishItem);
                        }
                    }
                    sortAlbumChildren.clear();
                    return list;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }).onSuccess(new bolts.Continuation<List<RubbishItem>, Object>() {
            @Override
            public Object then(Task<List<RubbishItem>> task) throws Exception {
                // A null list means the background load threw, and the screen is left as it was.
                List<RubbishItem> list = task.getResult();
                if(list != null) {
                    loadingText.setVisibility(View.GONE);
                    items.clear();
                    items.addAll(list);
                    list.clear();
                    // Newest first: an item with dateAdded 200 sorts before one with 100 because
                    // compare returns -1; Collections.sort is stable, so equal dates keep their
                    // order.
                    Collections.sort(items, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByDate((RubbishItem) o1, (RubbishItem) o2);
                        }

                        public int compareByDate(RubbishItem cleanItem, RubbishItem cleanItem2) {
                            if(cleanItem.dateAdded == cleanItem2.dateAdded)
                                return 0;
                            return cleanItem.dateAdded > cleanItem2.dateAdded ? -1 : 1;
                        }
                    });
                    if(items.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }

                    pagerAdapter.notifyDataSetChanged();
                    // currentIndex and currentItem are reset to the newest item, and its image is
                    // loaded into the ball.
                    if(items.size() > 0) {
                        currentIndex = 0;
                        currentItem = items.get(currentIndex);
                        Glide.with(hostActivity).load(Uri.fromFile(new File(currentItem.path))).centerCrop().into(floatBall);
                        onPageChanged();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Any EmptyMarker event reloads both lists; loadData re-applies the album-membership filter,
     * so the unsorted set follows whatever albums remain.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onAlbumDelete(EmptyMarker callback){
        loadData(null);
        loadSortItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    private void onPageChanged() {

    }

    /**
     * Drops an item from items, toggles the empty text, pushes the list to the pager and re-reads
     * currentIndex from the pager, so the item now on that page becomes current.
     */
    private void removeItem(RubbishItem item) {
        items.remove(item);
        if(items.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        pagerAdapter.setItems(items);
        pagerAdapter.notifyDataSetChanged();
        // currentItem is updated only when the pager's index lies within items.
        currentIndex = previewPager.getCurrentItem();
        if(currentIndex >= 0 && currentIndex < items.size()){
            currentItem = items.get(currentIndex);
            onPageChanged();
        }
    }
    /**
     * Removes the item from every group in the scanner's map, so lists built from those groups
     * stop showing it; it does nothing if the item or the map is null.
     */
    private void removeItemFromGroups(RubbishItem item) {
        if(item == null || RubbishScanner.pendingItemsByPath == null)
            return;
        Set<String> keys = RubbishScanner.pendingItemsByPath.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            ListGroupItemForRubbish v = RubbishScanner.pendingItemsByPath.get(iterator.next());
            // Uses RubbishItem equality; groups that don't contain the item are unchanged.
            v.children.remove(item);
        }
    }

    /**
     * True from the start of a drag or tap-to-sort until the ball is dropped or its animation
     * ends; while it is true, MOVE events move the ball instead of detecting gestures.
     */
    boolean isDragging = false;
    /**
     * Set when a sort commits and cleared only in the animation end listeners; every gesture and
     * tap entry point checks it first.
     */
    boolean busy = false;

    /**
     * Set when an upward flick passes the threshold within 400 ms of the down; if the release also
     * comes within 400 ms of the down, the item is sent to delete.
     */
    boolean longPressPending = false;

    /**
     * Gesture state machine for the preview area. Until a drag starts, lastX and lastY stay at the
     * down point, so deltas measure total travel. Once dragging, they are updated on each event,
     * so deltas are per-move steps added to the ball's margins.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        float downX = 0f;
        float downY = 0f;
        float lastX = 0f;
        float lastY = 0f;
        long downTime = 0;
        // False for gestures that began over the title bar, over the album strip or while busy;
        // such a gesture is ignored until the next down.
        boolean touchEnabled = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downTime = System.currentTimeMillis();
                    longPressPending = false;

                    int height = rootLayout.getHeight();
                    // A down inside the strip (raw y at or past root height + status bar - strip
                    // height) or inside the title bar (at or above status bar + title height) is
                    // left to those views. Making rootLayout non-clickable lets its own handling
                    // decline this down, so the rest of the gesture is not delivered here.
                    if(lastY >= height + statusBarOffset - thumbnailList.getHeight() || lastY <= statusBarOffset + titleBar.getHeight() || busy) {
                        touchEnabled = false;
                        rootLayout.setClickable(false);
                        break;
                    }
                    // Clickable again, so rootLayout claims this down and keeps receiving the
                    // gesture.
                    rootLayout.setClickable(true);
                    touchEnabled = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(items.size() == 0)
                        break;
                    float deltaX = event.getRawX() - lastX;
                    float deltaY = event.getRawY() - lastY;
                    // While a save is animating, moves are consumed and neither the ball nor the
                    // pager reacts.
                    if(busy)
                        return true;
                    if(!touchEnabled)
                        break;
                    // A downward pull of more than twice itemWidth from the down point starts a
                    // drag; for example, itemWidth 60 needs more than 120 px.
                    if(deltaY > itemWidth * 2 && !isDragging) {
                        isDragging = true;
                        // The ball is centred on the finger horizontally, with its bottom edge at
                        // the finger, then clamped to rootLayout's bounds.
                        floatParams.leftMargin = (int) (event.getRawX() - floatParams.width / 2);
                        floatParams.topMargin = (int) (event.getRawY() - floatParams.height);
                        if(floatParams.leftMargin + floatParams.width >= rootLayout.getWidth()) {
                            floatParams.leftMargin = rootLayout.getWidth() - floatParams.width;
                        } else if(floatParams.leftMargin <= 0) {
                            floatParams.leftMargin = 0;
                        }
                        if(floatParams.topMargin + floatParams.height >= rootLayout.getHeight()) {
                            floatParams.topMargin = rootLayout.getHeight() - floatParams.height;
                        } else if(floatParams.topMargin <= 0) {
                            floatParams.topMargin = 0;
                        }

                        if(floatParams.topMargin > rootLayout.getHeight() - thumbnailList.getHeight() - floatParams.height * 1.5f) {
                            // Example: leftMargin 130, ball width 100 and slot 80 give (130 +
                            // 66.7) / 80 = 2.46, truncated to 2, so with firstVisiblePosition 3
                            // tile 5 is highlighted; a position past the last tile becomes -1.
                            int extra = (int) ((floatParams.leftMargin + floatParams.width * 2.0f / 3.0f) / (itemSpacing +itemWidth));
                            int currentPosition = firstVisiblePosition + extra;
                            if(sortAdapter.highlightPosition != currentPosition) {
                                sortAdapter.highlightPosition = currentPosition;
                                if(sortAdapter.highlightPosition >= sortItems.size())
                                    sortAdapter.highlightPosition = -1;
                                sortAdapter.notifyDataSetChanged();
                            }
                        } else {
                            sortAdapter.highlightPosition = -1;
                            sortAdapter.notifyDataSetChanged();
                        }

                        // When the ball is near the top right, beside the delete button, the
                        // button is selected; the release handler reads this selected state.
                        if(floatParams.topMargin < statusBarOffset + itemWidth && floatParams.leftMargin + floatParams.width > rootLayout.getWidth() - deleteButton.getWidth() * 2) {
                            deleteButton.setSelected(true);
                        } else {
                            deleteButton.setSelected(false);
                        }

                        // The ball is attached only on this first drag frame; later moves use
                        // updateViewLayout.
                        rootLayout.addView(floatBall, floatParams);
                        animateBallGrow();
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        return true;
                    }
                    // Not dragging yet, so only the upward gesture is checked; returning false
                    // leaves the event otherwise unhandled.
                    if(!isDragging) {
                        // Upward travel of more than 5/3 of dragThreshold; for example, 100 px
                        // with a 60 px threshold.
                        if(deltaY < -(dragThreshold * 5.0f / 3.0f)) {
                            long duration = System.currentTimeMillis() - downTime;
                            // Reached within 400 ms of the down, it is a flick that is resolved on
                            // release; reached later, it starts a drag that is set up exactly like
                            // the downward case.
                            if(duration < 400) {
                                longPressPending = true;
                            } else {
                                longPressPending = false;
                                isDragging = true;
                                floatParams.leftMargin = (int) (event.getRawX() - floatParams.width / 2);
                                floatParams.topMargin = (int) (event.getRawY() - floatParams.height);
                                if(floatParams.leftMargin + floatParams.width >= rootLayout.getWidth()) {
                                    floatParams.leftMargin = rootLayout.getWidth() - floatParams.width;
                                } else if(floatParams.leftMargin <= 0) {
                                    floatParams.leftMargin = 0;
                                }
                                if(floatParams.topMargin + floatParams.height >= rootLayout.getHeight()) {
                                    floatParams.topMargin = rootLayout.getHeight() - floatParams.height;
                                } else if(floatParams.topMargin <= 0) {
                                    floatParams.topMargin = 0;
                                }

                                if(floatParams.topMargin > rootLayout.getHeight() - thumbnailList.getHeight() - floatParams.height * 1.5f) {
                                    int extra = (int) ((floatParams.leftMargin + floatParams.width * 2.0f / 3.0f) / (itemSpacing +itemWidth));
                                    int currentPosition = firstVisiblePosition + extra;
                                    if(sortAdapter.highlightPosition != currentPosition) {
                                        sortAdapter.highlightPosition = currentPosition;
                                        if(sortAdapter.highlightPosition >= sortItems.size())
                                            sortAdapter.highlightPosition = -1;
                                        sortAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    sortAdapter.highlightPosition = -1;
                                    sortAdapter.notifyDataSetChanged();
                                }

                                if(floatParams.topMargin < statusBarOffset + itemWidth && floatParams.leftMargin + floatParams.width > rootLayout.getWidth() - deleteButton.getWidth() * 2) {
                                    deleteButton.setSelected(true);
                                } else {
                                    deleteButton.setSelected(false);
                                }

                                rootLayout.addView(floatBall, floatParams);
                                animateBallGrow();
                                lastX = event.getRawX();
                                lastY = event.getRawY();
                            }
                        }
                        return false;
                    }
                    // Dragging: the ball follows the finger by the change since the previous
                    // event, then is clamped and tested again against the strip and delete zones.
                    floatParams.leftMargin += deltaX;
                    floatParams.topMargin += deltaY;
                    if(floatParams.leftMargin + floatParams.width >= rootLayout.getWidth()) {
                        floatParams.leftMargin = rootLayout.getWidth() - floatParams.width;
                    } else if(floatParams.leftMargin <= 0) {
                        floatParams.leftMargin = 0;
                    }
                    if(floatParams.topMargin + floatParams.height >= rootLayout.getHeight()) {
                        floatParams.topMargin = rootLayout.getHeight() - floatParams.height;
                    } else if(floatParams.topMargin <= 0) {
                        floatParams.topMargin = 0;
                    }

                    if(floatParams.topMargin > rootLayout.getHeight() - thumbnailList.getHeight() - floatParams.height * 1.5f) {
                        int extra = (int) ((floatParams.leftMargin + floatParams.width * 2.0f / 3.0f) / (itemSpacing +itemWidth));
                        int currentPosition = firstVisiblePosition + extra;
                        if(sortAdapter.highlightPosition != currentPosition) {
                            sortAdapter.highlightPosition = currentPosition;
                            if(sortAdapter.highlightPosition >= sortItems.size())
                                sortAdapter.highlightPosition = -1;
                            sortAdapter.notifyDataSetChanged();
                        }
                    } else {
                        sortAdapter.highlightPosition = -1;
                        sortAdapter.notifyDataSetChanged();
                    }

                    // The delete zone tested during a drag is twice itemWidth tall and three
                    // delete-button widths wide from the right edge, larger than the zone tested
                    // on the first drag frame.
                    if(floatParams.topMargin < statusBarOffset + itemWidth * 2 && floatParams.leftMargin + floatParams.width > rootLayout.getWidth() - deleteButton.getWidth() * 3) {
                        deleteButton.setSelected(true);
                    } else {
                        deleteButton.setSelected(false);
                    }

                    rootLayout.updateViewLayout(floatBall, floatParams);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if(items.size() == 0)
                        break;
                    float endX = event.getRawX();
                    float endY = event.getRawY();
                    // While busy, the release is consumed and nothing else happens.
                    if(busy)
                        return true;
                    if(!touchEnabled)
                        break;
                    // Without a drag, the release is checked in this order as a flick-to-delete, a
                    // tap on a zone (items with sourceType 16 only) or a page swipe.
                    if(!isDragging) {
                        // The flick completes only if both the upward move and this release come
                        // within 400 ms of the down.
                        if(longPressPending) {
                            long duration = System.currentTimeMillis() - downTime;
                            if(duration < 400) {
                                longPressPending = false;
                                startFloatDrag();
                                break;
                            }
                        }

                        // A tap means under 2 px of horizontal travel and under 500 ms; vertical
                        // travel is not checked.
                        if(Math.abs(endX - downX) < 2 && System.currentTimeMillis() - downTime < 500 && currentItem != null && currentItem.sourceType == 16) {
                            // Centre of the area below the title bar, in raw coordinates: root
                            // height 1800, title 150 and status bar 60 give (1800 - 150) / 2 + 150
                            // + 60 = 1035.
                            int centerY = (rootLayout.getHeight() - titleBar.getHeight()) / 2 + titleBar.getHeight() + statusBarOffset;
                            int centerX = rootLayout.getWidth() / 2;
                            Logger.log("SortFragment", "centerX:" + centerX + ",centerY:" + centerY + ",endX:" + endX + ",endY:" + endY);
                            float threshold = deleteZoneSize;
                            // A tap within deleteZoneSize of that centre on both axes calls
                            // applyCurrentPage.
                            if(Math.abs(endX - centerX) <= threshold && Math.abs(endY - centerY) <= threshold) {
                                applyCurrentPage();
                                break;
                            }
                            // The second zone sits at the left, just above the strip: centred
                            // deleteZoneSize above the strip's top, and extending deleteZoneSize /
                            // 2 to each side of albumX.
                            int albumX = (int) (albumButtonX + deleteZoneSize / 2.0f);
                            int albumY = rootLayout.getHeight() + statusBarOffset - thumbnailList.getHeight() - (int) deleteZoneSize;
                            if(Math.abs(endX - albumX) <= deleteZoneSize / 2.0f && Math.abs(endY - albumY) <= deleteZoneSize) {
                                applyCurrentPageIfReady();
                                break;
                            }
                        }

                        // Horizontal travel of more than itemSpacing turns the page: moving left
                        // goes to the next item, moving right to the previous one, and neither end
                        // is passed.
                        if(endX - downX < -itemSpacing) {
                            if(currentIndex != items.size() - 1) {
                                currentIndex++;
                                previewPager.setCurrentItem(currentIndex);
                            }
                        } else if(endX - downX > itemSpacing) {
                            if(currentIndex != 0) {
                                currentIndex--;
                                previewPager.setCurrentItem(currentIndex);
                            }
                        }
                        break;
                    }

                    // Dropped on a highlighted tile: type 3 opens the dialog and cancels the drag
                    // without sorting, while types 1 and 2 start the save and the ball flies to
                    // the tile after 200 ms.
                    if(sortAdapter.highlightPosition != -1) {
                        if (sortAdapter.highlightPosition < sortItems.size()){
                            SortAlbum sortAlbum = sortItems.get(sortAdapter.highlightPosition);
                            if (sortAlbum.type==3){
                                showNewAlbumDialog();
                                sortAdapter.highlightPosition = -1;
                                sortAdapter.notifyDataSetChanged();
                                rootLayout.removeView(floatBall);
                                isDragging = false;
                                break;
                            }else if(sortAlbum.type==1){
                                saveItemInternal(currentItem);
                            }else if(sortAlbum.type==2){
                                addImageToAlbum(currentItem,sortAlbum);
                            }
                        }
                        // busy stays set until the animation end listener clears it, so no second
                        // drop or tap can start meanwhile.
                        busy = true;
                        floatBall.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateBallToItem(sortAdapter.highlightPosition);
                            }
                        }, 200);
                    } else if (deleteButton.isSelected()) {
                        // Dropped on the selected delete button: the item is copied to the recycle
                        // directory, then the ball flies to the button.
                        saveItemExternal(currentItem);
                        busy = true;
                        floatBall.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateBallToDelete();
                            }
                        }, 200);
                    } else {
                        // Dropped anywhere else: the ball is removed and nothing is saved.
                        rootLayout.removeView(floatBall);
                        isDragging = false;
                    }

                    // Returning true when the finger moved more than 6 px on both axes keeps
                    // rootLayout from also handling the gesture as a click.
                    if(Math.abs(endX - downX) > 6 && Math.abs(endY - downY) > 6)
                        return true;
                    break;
            }
            return false;
        }
    };

    /**
     * Delay before the fly-out on tap-triggered sorts: 600 ms for items with sourceType 16,
     * otherwise 400 ms.
     */
    private long getAnimDuration() {
        if(currentItem != null && currentItem.sourceType == 16) {
            return 600;
        } else {
            return 400;
        }
    }

    /**
     * Sends currentItem to the recycle directory without a drag: the ball is shown centred, the
     * copy starts at once, and the ball flies to the delete button after getAnimDuration ms. The
     * delete button and the quick upward flick both use this.
     */
    private void startFloatDrag() {
        isDragging = true;
        floatParams.leftMargin = (int) (rootLayout.getWidth() / 2 - floatParams.width / 2);
        floatParams.topMargin = (int) (rootLayout.getHeight() / 2 - floatParams.height / 2);
        rootLayout.addView(floatBall, floatParams);
        busy = true;
        saveItemExternal(currentItem);
        floatBall.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateBallToDelete();
            }
        }, getAnimDuration());
    }

    /**
     * Shrinks the ball to nothing around its centre while moving it to the delete button, both
     * over 400 ms; the button stays selected during the flight.
     */
    private void animateBallToDelete() {
        deleteButton.setSelected(true);

        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setFillAfter(false);

        int[] loc = new int[2];
        floatBall.getLocationOnScreen(loc);
        int[] loc2 = new int[2];
        deleteButton.getLocationOnScreen(loc2);

        Log.i("floatBallParams", ",width:" + loc[0] + ",height:" + loc[1]);
        // The translation is target minus current screen position: the ball aims deleteZoneSize /
        // 2 left of and deleteZoneSize above the button's top-left corner.
        final TranslateAnimation translateAnimation =
                new TranslateAnimation(0, loc2[0] - deleteZoneSize/2 - loc[0], 0, loc2[1] - deleteZoneSize - loc[1]);
        translateAnimation.setDuration(400);
        translateAnimation.setFillAfter(false);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resets the drag state and reloads the ball with whichever item is now current,
                // since removeItem may already have changed currentItem.
                rootLayout.removeView(floatBall);
                if(currentItem != null)
                    Glide.with(hostActivity).load(Uri.fromFile(new File(currentItem.path))).centerCrop().into(floatBall);
                isDragging = false;
                busy = false;
                deleteButton.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        floatBall.startAnimation(animationSet);
    }

    /**
     * Grows the ball from zero to full size around its centre over 200 ms when a drag starts.
     */
    private void animateBallGrow() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(false);
        animationSet.addAnimation(scaleAnimation);
        floatBall.startAnimation(animationSet);
    }

    /**
     * Shrinks the ball and flies it onto the strip tile at the given adapter position over 400 ms.
     * At the end it clears the highlight, reloads the ball image, clears busy and isDragging, and
     * reloads the album list.
     */
    private void animateBallToItem(int position) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setFillAfter(false);

        int[] loc = new int[2];
        floatBall.getLocationOnScreen(loc);
        // RecyclerView children are indexed from the first attached view, so the adapter position
        // is shifted by firstVisiblePosition; for example, position 5 with firstVisiblePosition 3
        // is child 2.
        View child = thumbnailList.getChildAt(position - firstVisiblePosition);
        int[] loc2 = new int[2];
        child.getLocationOnScreen(loc2);

        Log.i("floatBallParams", "p0:" + loc2[0] + ",p1"+loc2[1]+",width:" + loc[0] + ",height:" + loc[1]);
        // Aims deleteZoneSize / 3 left of the tile's left edge, level with its top.
        final TranslateAnimation translateAnimation = new TranslateAnimation(0, loc2[0] - deleteZoneSize / 3 - loc[0], 0, loc2[1] - loc[1]);
        translateAnimation.setDuration(400);
        translateAnimation.setFillAfter(false);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootLayout.removeView(floatBall);
                sortAdapter.highlightPosition = -1;
                sortAdapter.notifyDataSetChanged();

                if(currentItem != null)
                    Glide.with(hostActivity).load(Uri.fromFile(new File(currentItem.path))).centerCrop().into(floatBall);
                busy = false;
                isDragging = false;
                loadSortItems();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        floatBall.startAnimation(animationSet);
    }

    /**
     * Reads the platform's status_bar_height dimension by reflection on
     * com.android.internal.R$dimen and resolves it to pixels with the app resources; if any step
     * throws, it returns 0.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            int size = App.app.getResources().getDimensionPixelSize(x);
            return size;
        } catch (Exception e1) {
            return 0;
        }
    }

    /**
     * Calls resetController on the current page's preview fragment; the lookup and cast sit inside
     * the try, so any failure only prints a stack trace.
     */
    private void applyCurrentPage() {
        try {
            VideoPreviewFragment currentFragment = (VideoPreviewFragment) pagerAdapter.fragments.get(currentIndex);
            currentFragment.resetController();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup, but resetController runs only while that fragment's player reports that it is
     * playing.
     */
    private void applyCurrentPageIfReady() {
        try {
            VideoPreviewFragment currentFragment = (VideoPreviewFragment) pagerAdapter.fragments.get(currentIndex);
            if(currentFragment.playerView.isPlaying())
                currentFragment.resetController();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the dialog once and reuses it; its listener creates the album off the UI thread and
     * reports back on the UI thread.
     */
    private void showNewAlbumDialog() {
        if(newAlbumDialog == null) {
            newAlbumDialog = new NewAlbumDialog(hostActivity);
            newAlbumDialog.setListener(new NewAlbumDialog.OnAlbumNameSubmitListener() {
                @Override
                public void onSubmit(final String name) {
                    Task.callInBackground(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            return createAlbum();
                        }

                        public Integer createAlbum() {
                            try {
                                List<SortAlbum> sortAlbum= SortAlbumManager.getInstance().getAlbumsByName(name);
                                // Result codes: 1 means created, 0 means an album with that name
                                // exists, and null means the lookup or the insert threw.
                                int  code = -1;
                                if (sortAlbum.size()==0){
                                    code=1;
                                    SortAlbum sortAlbum1=new SortAlbum();
                                    // A new album gets a random UUID without hyphens, type 2 (the
                                    // type that tile taps and drops route to addImageToAlbum) and
                                    // a count of 0.
                                    sortAlbum1.uuid=UUID.randomUUID().toString().replace("-","");
                                    sortAlbum1.type=2;
                                    sortAlbum1.name = name;
                                    sortAlbum1.count=0;
                                    sortAlbum1.createTime=System.currentTimeMillis();
                                    sortAlbum1.updateTime=System.currentTimeMillis();
                                    SortAlbumManager.getInstance().insertAlbums(new SortAlbum[]{sortAlbum1});
                                }else{
                                    code = 0;
                                }
                                return code;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    }).onSuccess(new bolts.Continuation<Integer, Object>() {
                        @Override
                        public Object then(Task<Integer> task) throws Exception {
                            if(task.getResult() != null) {
                                // On a duplicate name the dialog stays open with its OK button
                                // reset, so another name can be entered.
                                if (task.getResult()==0){
                                    if (newAlbumDialog != null && newAlbumDialog.isShowing()) {
                                        newAlbumDialog.resetOkButton();
                                    }
                                    ToastUtils.show(App.app, R.string.string_sort_new_album_exist, Toast.LENGTH_SHORT);
                                }else{
                                    // On success the dialog closes and the strip reloads, so the
                                    // new tile appears before the type-3 tile.
                                    DialogUtils.dismissDialog(newAlbumDialog);
                                    loadSortItems();
                                }
                            } else {
                                if (newAlbumDialog != null && newAlbumDialog.isShowing()) {
                                    newAlbumDialog.resetOkButton();
                                }
                                ToastUtils.show(App.app, R.string.string_sort_new_album_fail, Toast.LENGTH_SHORT);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            });
        }
        DialogUtils.showDialog(newAlbumDialog);
    }
    private NewAlbumDialog newAlbumDialog;
    /**
     * Records the item as a child of a user album; no file is copied or deleted. A null result
     * removes the item only from items, and a non-null result is shown as a toast.
     */
    private void addImageToAlbum(RubbishItem rubbishItem,SortAlbum sortAlbum){
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return insertChild();
            }

            public String insertChild() {
                try {
                    SortAlbumChild sortAlbumChild = new SortAlbumChild();
                    sortAlbumChild.uuid=UUID.randomUUID().toString().replace("-","");
                    // The child links to its album by albumUuid and keeps the file's name, path,
                    // size and sourceType; loadData converts it back with toCleanItem to exclude
                    // the item.
                    sortAlbumChild.albumUuid=sortAlbum.uuid;
                    sortAlbumChild.fileName=rubbishItem.displayName;
                    sortAlbumChild.filePath=rubbishItem.path;
                    sortAlbumChild.fileSize=rubbishItem.size;
                    sortAlbumChild.fileType=rubbishItem.sourceType;
                    sortAlbumChild.createTime=System.currentTimeMillis();
                    SortAlbumManager.getInstance().insertChildren(new SortAlbumChild[]{sortAlbumChild});

                    sortAlbum.count++;
                    sortAlbum.updateTime=System.currentTimeMillis();
                    SortAlbumManager.getInstance().deleteAlbums(sortAlbum);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "fail";
                }
            }
        }).onSuccess(new bolts.Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                if(task.getResult() != null) {
                    ToastUtils.show(App.app, task.getResult(), Toast.LENGTH_SHORT);
                } else {
                    removeItem(rubbishItem);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
    /**
     * Runs on a background thread: copies the file into the private directory under a random name,
     * records a PrivateImage row and posts RubbishHolder. It returns null on success or a message
     * for the toast.
     */
    private String copyItemToInternal(RubbishItem file) {
        try {
            String path = FileUtils.getPrivateDir(App.app);
            if(!TextUtils.isEmpty(path)) {
                File folder = new File(path);
                if(!folder.exists())
                    folder.mkdirs();
                List<PrivateImage> list = new ArrayList<PrivateImage>();
                // yyyyMMddhhmmss holds a random UUID without hyphens; it is both the new file
                // name's stem and the row's uuid.
                String yyyyMMddhhmmss = UUID.randomUUID().toString().replace("-", "");
                String fileName = file.displayName;
                String newFileName;
                String extension = "";
                try {
                    // The extension is the text after the last dot, so photo.final.jpg gives .jpg;
                    // an empty name keeps no extension.
                    if(!TextUtils.isEmpty(fileName)) {
                        String[] split = fileName.split("\\.");
                        extension = "." + split[split.length - 1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Items with sourceType 16 are stored without an extension.
                newFileName = yyyyMMddhhmmss + (file.sourceType != 16 ? extension : "");
                String oldPath = file.path;
                String newPath = path + newFileName;
                File oldFile = new File(oldPath);
                File newFile = new File(newPath);
                if(oldFile.exists()) {
                    if(!newFile.exists()) {
                        newFile.createNewFile();
                    }
                    FileUtils.copyFile(oldFile, newFile);
                    PrivateImage privateImage = new PrivateImage();
                    privateImage.uuid = yyyyMMddhhmmss;
                    privateImage.oldFileName = fileName;
                    privateImage.newFileName = newFileName;
                    privateImage.oldPath = oldPath;
                    privateImage.newPath = newPath;
                    privateImage.fileSize = oldFile.length();
                    privateImage.createTime = System.currentTimeMillis();
                    privateImage.tabKey = file.dataPathLabel;
                    privateImage.fileType = file.sourceType;
                    list.add(privateImage);
                } else {
                    Logger.log("SortFragment", "not exists:" + oldPath);
                }
                // A row is inserted, and RubbishHolder posted, only when a file was copied.
                if(list.size() > 0) {
                    ImagePrivateRepository.getInstance().insert(list.toArray(new PrivateImage[list.size()]));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new RubbishHolder());
                }
                return null;
            } else {
                // An empty directory path is reported back as this message, and nothing is copied.
                return "No save path assigned!";
            }
        } catch (Exception e) {
            Logger.log("SortFragment", e.getMessage());
            return "fail";
        }
    }

    /**
     * Runs copyItemToInternal in the background. On a null result, on the UI thread, it queues the
     * original for deletion, removes it from the scanner groups and from items, and posts
     * EmptyNotice.
     */
    private void saveItemInternal(final RubbishItem item) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return copyInternal();
            }

            public String copyInternal() {
                try {
                    return copyItemToInternal(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }).onSuccess(new bolts.Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // A non-null result is an error message shown as a toast, and the item stays where
                // it is.
                if(task.getResult() != null) {
                    ToastUtils.show(App.app, task.getResult(), Toast.LENGTH_SHORT);
                } else {
                    deleteItemFiles(item);
                    removeItemFromGroups(item);
                    removeItem(item);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyNotice());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Same flow as saveItemInternal, but the copy goes into the recycle directory through
     * copyItemToExternal.
     */
    private void saveItemExternal(final RubbishItem item) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return copyExternal();
            }

            public String copyExternal() {
                try {
                    return copyItemToExternal(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }).onSuccess(new bolts.Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                if(task.getResult() != null) {
                    ToastUtils.show(App.app, task.getResult(), Toast.LENGTH_SHORT);
                } else {
                    deleteItemFiles(item);
                    removeItemFromGroups(item);
                    removeItem(item);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyNotice());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Counterpart of copyItemToInternal for the recycle directory; it records a RecycleImage row
     * through ImageRecycleRepository.
     */
    private String copyItemToExternal(RubbishItem file) {
        try {
            String path = FileUtils.getRecycleDir(App.app);
            if(!TextUtils.isEmpty(path)) {
                File folder = new File(path);
                if(!folder.exists())
                    folder.mkdirs();
                List<RecycleImage> list = new ArrayList<RecycleImage>();
                String yyyyMMddhhmmss = UUID.randomUUID().toString().replace("-", "");
                String fileName = file.displayName;
                String newFileName;
                String extension = "";
                try {
                    if(!TextUtils.isEmpty(fileName)) {
                        String[] split = fileName.split("\\.");
                        extension = "." + split[split.length - 1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same naming rule as the private copy: a random stem, with the extension kept
                // except for items with sourceType 16.
                newFileName = yyyyMMddhhmmss + (file.sourceType != 16 ? extension : "");
                String oldPath = file.path;
                String newPath = path + newFileName;
                File oldFile = new File(oldPath);
                File newFile = new File(newPath);
                if(oldFile.exists()) {
                    if(!newFile.exists()) {
                        newFile.createNewFile();
                    }
                    FileUtils.copyFile(oldFile, newFile);
                    RecycleImage rec = new RecycleImage();
                    rec.uuid = yyyyMMddhhmmss;
                    rec.oldFileName = fileName;
                    rec.newFileName = newFileName;
                    rec.oldPath = oldPath;
                    rec.newPath = newPath;
                    rec.fileSize = oldFile.length();
                    rec.createTime = System.currentTimeMillis();
                    rec.tabKey = file.dataPathLabel;
                    rec.fileType = file.sourceType;
                    list.add(rec);
                } else {
                    Logger.log("SortFragment", "not exists:" + oldPath);
                }
                if(list.size() > 0) {
                    // Reached only after copyFile has returned, so a row is written only for a
                    // completed copy.
                    ImageRecycleRepository.getInstance().addRecords(list.toArray(new RecycleImage[list.size()]));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new RubbishHolder());
                }
                return null;
            } else {
                return "No save path assigned!";
            }
        } catch (Exception e) {
            Logger.log("SortFragment", e.getMessage());
            return "fail";
        }
    }

    /**
     * Queues the original file on RubbishCleanTask and starts the clear, which deletes it with its
     * media store row so other apps stop listing it.
     */
    private void deleteItemFiles(RubbishItem item) {
        List<RubbishItem> list = new ArrayList<RubbishItem>();
        list.add(item);
        // addJobs takes a list, so the single item is wrapped in a one-element list; the job is
        // queued before startClear runs.
        RubbishCleanTask.addJobs(App.app, list);
        RubbishCleanTask.startClear(App.app);
    }
}
