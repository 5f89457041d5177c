/*
 * Shows a swipeable full-screen preview of the items in the shared static list allItems. From the
 * preview the user can select, share, delete, move into a private folder, or restore the current
 * item. onCreate reads the intent, wires the views, copies allItems into previewItems and gives
 * that list to a MediaPagerAdapter; from then on currentIndex follows the pager and every button
 * acts on that index. File work runs in Bolts background tasks whose continuations run on the UI
 * thread, update both lists and the image repositories, and tell other screens about changes
 * through EventBus posts. The top and bottom bars fade in on taps and can hide themselves after
 * five seconds.
 */
package com.pribetix.albumexpert.ui.activity.image;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import bolts.Continuation;
import bolts.Task;

import clean.AutoConfirmHelper;
import clean.BooleanHolder;
import clean.CleanUtils;
import clean.DateUtil;
import clean.DeleteConfirmDialog;
import clean.DialogUtils;
import clean.EmptyEvent;
import clean.FileSizeUtils;
import clean.FileUtils;
import clean.ImageCompressor;
import clean.Logger;
import clean.MediaPagerAdapter;
import clean.PathUtils;
import clean.RubbishEntry;
import clean.RubbishHolder;
import clean.ResourceStrings;
import clean.ScanOptions;
import clean.ShareIntentBuilder;
import clean.StatisticLogger;
import clean.TimeRange;
import clean.ToastUtils;
import clean.WatermarkUtils;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.Indexed;
import com.pribetix.albumexpert.db.image.ImagePrivateRepository;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.PrivateImage;
import com.pribetix.albumexpert.db.image.RecycleImage;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.NoScrollViewPager;
import com.pribetix.albumexpert.utils.rubbish.RubbishCleanTask;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * The delete_type and from_source extras decide which bottom buttons are shown (findViews) and
 * which route a delete takes (deleteCurrent).
 */
public class FilePreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These lists are static so the screen that opens this activity can share them. allItems must
     * be filled before launch, or initData returns early and no pages are built. The pager shows
     * previewItems, while updateInfo and the info button read allItems at the same index, so every
     * removal takes the item out of both lists to keep the indexes aligned.
     */
    public static List<RubbishItem> previewItems = new ArrayList<>();
    public static List<RubbishItem> allItems = new ArrayList<>();
    private static final String TAG = "FilePreviewActivity";
    private NoScrollViewPager viewPager = null;
    private TextView pathView = null;
    private TextView revertButton = null;
    private TextView selectButton = null;
    private TextView deleteButton = null;
    private TextView shareButton = null;
    private TextView privateButton = null;
    private TextView sizeView = null;
    private TextView titleDesView = null;
    private TextView addPrivateButton = null;
    private TextView createTimeView = null;
    private TextView posView = null;
    private ImageView infoButton = null;
    private ImageView backButton = null;
    /**
     * Index of the page on screen. It starts from the child_position extra, is clamped in
     * setupPagerAdapter and is updated in onPageSelected.
     */
    private int currentIndex;
    private RelativeLayout rootLayout = null;
    private RelativeLayout topBar = null;
    private LinearLayout bottomBar = null;
    private MediaPagerAdapter pagerAdapter = null;
    private int groupPosition = 0;
    private int childPosition = 0;
    /**
     * The default is -1 when the extra is missing. The value 3 hides the delete and add-to-private
     * buttons, and finish() passes the value on as ScanOptions.maxCount.
     */
    private int fromSource = -1;
    /**
     * The value 1 sends deletes to the recycle folder, 2 deletes recycle records and shows the
     * revert button, 3 shows the private-restore button, and any other value removes the item
     * directly.
     */
    private int deleteType;
    public boolean pendingRefresh;
    /**
     * When true, showing the controls queues hideControlsTask five seconds later. onResume and
     * onPageSelected reset it to false.
     */
    public boolean autoHide;
    /**
     * While true, setControlsVisible treats every call as a request to show.
     */
    private boolean forceVisible = false;
    private DeleteConfirmDialog dialog;
    /**
     * Comes from the VIEWPAGER_POS extra. It is sent back with RubbishEntry.level, TimeRange.start
     * and ScanOptions.startIndex so the receiver knows which list the item came from.
     */
    private int viewPagerPos;
    public List<RubbishItem> pageItems = new ArrayList<>();
    /**
     * Holds the hashCode of each item removed through removeItem. finish() posts them as
     * ScanOptions.selectedIds.
     */
    public Set<Integer> deletedKeys = new HashSet<>();
    private boolean hasBottomOffset = false;
    private boolean isSpecialType = false;
    private boolean extraFlag = false;
    private ObjectAnimator topAnimator;
    private ObjectAnimator bottomAnimator;
    private boolean pageScrolling = false;
    /**
     * Handler() without arguments binds to the looper of the thread that builds the activity. Here
     * that is the main thread, so hideControlsTask runs on the UI thread. onDestroy removes
     * everything still queued on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Every path in this list is deleted in onDestroy.
     */
    private List<String> tempFiles = new ArrayList<>();
    int touchDownX = 0;
    long touchDownTime = 0;
    int rawDownX = 0;
    int rawDownY = 0;
    int lastTouchX = 0;
    int lastTouchY = 0;
    /**
     * Set to true just before the adapter is installed and cleared by the first onPageScrolled
     * callback.
     */
    boolean pageInitializing = false;
    /**
     * Tracks whether the bars are currently shown, so the fade-in only runs on a hidden-to-shown
     * change.
     */
    private boolean controlsVisible = false;
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };
    private DeleteConfirmDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or the framework throws. readIntent must
        // come before findViews because the button visibility depends on fromSource and
        // deleteType, and findViews must come before initData because updateSelectButton uses
        // selectButton.
        setupWindow();
        setContentView(R.layout.activity_preview_pager);
        setStatusBarColor(getResources().getColor(R.color.black));
        readIntent();
        findViews();
        initData();
    }

    private void setupWindow() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // On API 21 and up, drops the translucent bar flags and lays content out behind the
            // status and navigation bars. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint
            // the navigation bar black itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(getResources().getColor(R.color.black));
        }
    }

    private void findViews() {
        viewPager = (NoScrollViewPager) findViewById(R.id.file_preview_recycler);
        rootLayout = (RelativeLayout) findViewById(R.id.relativelayout_view);
        backButton = (ImageView) findViewById(R.id.back);
        topBar = (RelativeLayout) findViewById(R.id.top);
        infoButton = (ImageView) findViewById(R.id.file_info_img);
        pathView = (TextView) findViewById(R.id.file_path);
        posView = (TextView) findViewById(R.id.file_current_pos);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_button);
        selectButton = (TextView) findViewById(R.id.select_file);
        revertButton = (TextView) findViewById(R.id.revert_file);
        privateButton = (TextView) findViewById(R.id.private_file);
        deleteButton = (TextView) findViewById(R.id.del_file);
        sizeView = (TextView) findViewById(R.id.file_size_tv);
        titleDesView = (TextView) findViewById(R.id.file_title_des);
        createTimeView = (TextView) findViewById(R.id.file_create_time);
        shareButton = (TextView) findViewById(R.id.select_share);
        addPrivateButton = (TextView) findViewById(R.id.add_private_file);
        infoButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        revertButton.setOnClickListener(this);
        privateButton.setOnClickListener(this);
        addPrivateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        if (fromSource == 3) {
            deleteButton.setVisibility(View.INVISIBLE);
            addPrivateButton.setVisibility(View.INVISIBLE);
        }
        // deleteType 2 offers revert in place of select, and 3 offers private-restore. The
        // add-to-private button stays hidden in both cases; other values keep only select.
        if (deleteType == 2) {
            revertButton.setVisibility(View.VISIBLE);
            privateButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
            addPrivateButton.setVisibility(View.INVISIBLE);
        } else if (deleteType == 3) {
            revertButton.setVisibility(View.GONE);
            privateButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.GONE);
            addPrivateButton.setVisibility(View.INVISIBLE);
        } else {
            revertButton.setVisibility(View.GONE);
            privateButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        groupPosition = intent.getIntExtra("group_position", 0);
        childPosition = intent.getIntExtra("child_position", 0);
        fromSource = intent.getIntExtra("from_source", -1);
        deleteType = intent.getIntExtra("delete_type", 0);
    }

    private void initData() {
        // With an empty shared list there is nothing to page through, so no adapter is set and
        // currentIndex keeps its default.
        if (allItems.isEmpty()) return;
        viewPagerPos = getIntent().getIntExtra("VIEWPAGER_POS", 0);
        currentIndex = getIntent().getIntExtra("child_position", 0);
        previewItems.clear();
        previewItems.addAll(allItems);
        // The bounds check keeps an out-of-range child_position from throwing here;
        // setupPagerAdapter clamps it later. A checkState of 102 is the value that drives the
        // selected look of the select button.
        boolean checked = currentIndex < allItems.size() && allItems.get(currentIndex).checkState == 102;
        updateSelectButton(checked);
        setupPagerAdapter();
    }

    private void updateSelectButton(boolean selected) {
        if (selected) {
            Drawable d = getResources().getDrawable(R.drawable.rubbish_list_checked);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so bounds are set
            // to the drawable's own minimum size first.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            selectButton.setCompoundDrawables(d, null, null, null);
            selectButton.setText(getString(R.string.selected));
        } else {
            Drawable d = getResources().getDrawable(R.drawable.preview_bottom_select_pic_selector);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            selectButton.setCompoundDrawables(d, null, null, null);
            selectButton.setText(getString(R.string.choose_pic));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts with the bars shown and no auto-hide pending.
        autoHide = false;
        pendingRefresh = false;
        setControlsVisible(true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.info(TAG, "Go MainActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both fade animators are cancelled here so they do not keep running while the activity is
        // in the background.
        DialogUtils.dismissDialog(dialog);
        if (topAnimator != null && topAnimator.isRunning()) {
            topAnimator.cancel();
        }
        if (bottomAnimator != null && bottomAnimator.isRunning()) {
            bottomAnimator.cancel();
        }
    }

    /**
     * Flips the current item's checkState between 102 and 101 and updates the button to match. It
     * then posts a RubbishEntry carrying the item, the list position viewPagerPos, and the new
     * selected state in expanded, so the list screen can mirror the change. For example, an item
     * at 101 becomes 102 and the entry is posted with expanded true.
     */
    public void toggleSelection() {
        RubbishItem item = allItems.get(currentIndex);
        boolean selected = item.checkState == 102;
        updateSelectButton(!selected);
        if (item.checkState == 102) {
            item.checkState = 101;
        } else {
            item.checkState = 102;
        }
        RubbishEntry entry = new RubbishEntry();
        entry.item = item;
        entry.level = viewPagerPos;
        entry.expanded = !selected;
        DialogUtils.dismissDialog(dialog);
        EventBus.getDefault().post(entry);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int action = event.getAction();
        // ACTION_DOWN records where the gesture starts, in view and raw screen coordinates.
        // ACTION_UP compares the release point against that start.
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
            touchDownX = (int) event.getX();
            rawDownX = (int) event.getRawX();
            rawDownY = (int) event.getRawY();
        } else if (action == MotionEvent.ACTION_UP) {
            int upX = (int) event.getX();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;
            // Radius of the centre tap zone. For example, on a 1080x1920 screen with a 300 px
            // radius, a tap counts as central when raw x is 240 to 840 and raw y is 660 to 1260.
            int radius = CleanUtils.dpToPx(this, 100.0f);
            int bottomMargin = hasBottomOffset ? 60 : 0;
            // The branches are checked in order. A press that starts inside a visible bar always
            // shows the controls. For the sort-index-5 type, a release within 45 px horizontally
            // of the press counts as a tap and toggles the bars, while a longer horizontal move is
            // treated as a swipe and changes nothing.
            if ((hasBottomOffset || isSpecialType)
                    && (isTouchInView(rawDownX, rawDownY, topBar, 0)
                    || isTouchInView(rawDownX, rawDownY, bottomBar, bottomMargin))) {
                setControlsVisible(true);
            } else if (isSpecialType && Math.abs(upX - touchDownX) < 45) {
                setControlsVisible(!controlsVisible);
            } else if (hasBottomOffset && autoHide) {
                // A tap near the screen centre keeps the controls shown; elsewhere it toggles them
                if (rawDownX <= screenWidth / 2 + radius && rawDownX >= screenWidth / 2 - radius
                        && rawDownY <= screenHeight / 2 + radius && rawDownY >= screenHeight / 2 - radius) {
                    setControlsVisible(true);
                } else {
                    setControlsVisible(!controlsVisible);
                }
            } else if (hasBottomOffset) {
                setControlsVisible(true);
            }
        }
        lastTouchY = touchY;
        lastTouchX = touchX;
        // The event always goes on to the normal dispatch, so the pager and buttons still receive
        // it whatever happened to the bars above.
        return super.dispatchTouchEvent(event);
    }

    /**
     * The hit test widens the view by 5 px on each side, 10 px above and below, and an extra
     * marginDp converted to pixels above the top. It compares the given coordinates with getLeft
     * and getTop, which are relative to the view's parent. For example, a bar from y 1700 to 1900
     * with a 180 px margin accepts y between 1510 and 1910. Views that are not VISIBLE never
     * match.
     */
    private boolean isTouchInView(int touchX, int touchY, View view, int marginDp) {
        int marginPx = CleanUtils.dpToPx(this, marginDp);
        return view.getVisibility() == View.VISIBLE
                && (touchX > view.getLeft() - 5 && touchX < view.getRight() + 5)
                && (touchY > view.getTop() - marginPx - 10 && touchY < view.getBottom() + 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy: ");
        // Removes any pending auto-hide so it cannot touch views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        DialogUtils.dismissDialog(deleteDialog);
        for (String path : tempFiles) {
            FileUtils.deleteFile(path);
        }
    }

    private void setupPagerAdapter() {
        pageInitializing = true;
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), previewItems, this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive, so neighbours are ready when the
        // user swipes.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float offset, int offsetPixels) {
                pageInitializing = false;
            }

            public void onPageSelected(int position) {
                // Path and date details belong to one item, so they are hidden when another page
                // is selected.
                if (pathView.getVisibility() == View.VISIBLE) {
                    pathView.setVisibility(View.GONE);
                    createTimeView.setVisibility(View.GONE);
                }
                currentIndex = position;
                Indexed item = previewItems.get(position);
                if (item != null && (item instanceof RubbishItem)) {
                    RubbishItem rubbish = (RubbishItem) item;
                    boolean selected = rubbish.checkState == 102;
                    updateSelectButton(selected);
                    int sortIndex = rubbish.getSortIndex();
                    // Only sortIndex 5 sets isSpecialType, which turns on the tap-to-toggle rule
                    // in dispatchTouchEvent.
                    if (sortIndex == 5) {
                        isSpecialType = true;
                    } else {
                        isSpecialType = false;
                    }
                    updateTypeInfo(sortIndex, PathUtils.getLabel(rubbish.path));
                }
                updateInfo();
                autoHide = false;
                setControlsVisible(true);
            }
        });
        // A child_position past the end is pulled back to the last page. For example, index 7 with
        // 5 items becomes 4. initData has already made sure the list is not empty.
        if (currentIndex >= previewItems.size()) {
            currentIndex = previewItems.size() - 1;
        }
        // The start page's type flags are set here directly before the pager is moved to it. The
        // bottom offset and force-visible flags are reset for each new adapter.
        Indexed item = previewItems.get(currentIndex);
        if (item != null && (item instanceof RubbishItem)) {
            RubbishItem rubbish = (RubbishItem) item;
            int sortIndex = rubbish.getSortIndex();
            hasBottomOffset = false;
            forceVisible = false;
            isSpecialType = (sortIndex == 5);
            updateTypeInfo(sortIndex, PathUtils.getLabel(rubbish.path));
        }
        viewPager.setCurrentItem(currentIndex);
        updateInfo();
    }

    /**
     * Fills the position counter as "current/total", counting from 1. For example, index 2 in 10
     * items shows "3/10". The title is only replaced when the name is non-empty, and the size line
     * only when the size is positive. Otherwise the text from the previous page stays.
     */
    private void updateInfo() {
        if (allItems == null) return;
        posView.setText((currentIndex + 1) + "/" + allItems.size());
        Indexed item = allItems.get(currentIndex);
        if (item instanceof RubbishItem) {
            RubbishItem rubbish = (RubbishItem) item;
            String title = rubbish.displayName;
            if (!TextUtils.isEmpty(title)) {
                titleDesView.setText(title);
            }
            long fileSize = rubbish.size;
            if (fileSize > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(FileSizeUtils.formatSize(fileSize));
                sb.append(" ");
                // The size line is the formatted size, a space, then the path detail from
                // PathUtils followed by a slash.
                sb.append(TextUtils.concat(PathUtils.getDetail(rubbish.path), "/"));
                sizeView.setText(sb);
            }
            int sortIndex = item.getSortIndex();
            boolean selected = rubbish.checkState == 102;
            updateSelectButton(selected);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            // When the helper returns true, the user must confirm in a dialog first. Otherwise the
            // item is deleted at once.
            if (DialogUtils.consumeDeleteDialogFlag()) {
                showDeleteDialog(1);
            } else {
                deleteCurrent();
            }
            StatisticLogger.logClick("picture_delete", "", "");
        } else if (v == addPrivateButton) {
            // Marks the item as 102 before copying. On success addToPrivate removes it from the
            // preview through removeItem.
            EventBus.getDefault().post(new BooleanHolder(true));
            Indexed item = previewItems.get(currentIndex);
            if (item instanceof RubbishItem) {
                RubbishItem rubbish = (RubbishItem) item;
                rubbish.checkState = 102;
                addToPrivate(item, rubbish);
            }
            StatisticLogger.logClick("add", "", "picture_page");
        } else if (v == selectButton) {
            toggleSelection();
            StatisticLogger.logClick("picture_select", "", "");
        } else if (v == revertButton) {
            recoverFromRecycle();
            StatisticLogger.logClick("recover_reset", "", "");
        } else if (v == privateButton) {
            restoreFromPrivate();
            StatisticLogger.logClick("restore", "", "encryption_image");
        } else if (infoButton == v) {
            cancelHideControls();
            Indexed item = allItems.get(currentIndex);
            if (item instanceof RubbishItem) {
                RubbishItem rubbish = (RubbishItem) item;
                // The info button toggles the path and modified-time lines for the current item.
                // If the top bar is hidden, they are forced back to gone so they never show
                // without the bar.
                if (View.GONE == pathView.getVisibility()) {
                    pathView.setVisibility(View.VISIBLE);
                    createTimeView.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder();
                    sb.append(getResources().getString(R.string.string_path));
                    sb.append(" :");
                    sb.append(rubbish.path);
                    pathView.setText(sb);
                    createTimeView.setText(String.format(Locale.US, getResources().getString(R.string.modified),
                            DateUtil.formatDate(rubbish.dateAdded)));
                } else if (pathView.getVisibility() == View.VISIBLE) {
                    pathView.setVisibility(View.GONE);
                    createTimeView.setVisibility(View.GONE);
                }
                if (View.INVISIBLE == topBar.getVisibility()) {
                    pathView.setVisibility(View.GONE);
                    createTimeView.setVisibility(View.GONE);
                }
            }
        } else if (v == backButton) {
            finish();
        } else if (v.getId() == R.id.select_share) {
            // These are two separate checks, so deleteType 2 logs both recover_share and
            // picture_share, type 3 logs only share, and all other types log picture_share.
            if (deleteType == 2) {
                StatisticLogger.logClick("recover_share", "", "");
            }
            if (deleteType == 3) {
                StatisticLogger.logClick("share", "", "encryption_image");
            } else {
                StatisticLogger.logClick("picture_share", "", "");
            }
            Indexed item = previewItems.get(currentIndex);
            if (item instanceof RubbishItem) {
                RubbishItem rubbish = (RubbishItem) item;
                String path = rubbish.path;
                startActivity(ShareIntentBuilder.getInstance().createShareIntent(this, new File(path)));
            }
        }
    }

    private void recoverFromRecycle() {
        Indexed item = previewItems.get(currentIndex);
        if (item instanceof RubbishItem) {
            RubbishItem rubbish = (RubbishItem) item;
            // The button is disabled before the background task starts, so a second tap cannot
            // start a second restore of the same record.
            revertButton.setClickable(false);
            revertButton.setEnabled(false);
            Task.callInBackground(new Callable() {
                @Override
                public Object call() throws Exception {
                    return recoverItem();
                }

                public RubbishItem recoverItem() {
                    try {
                        // Looks up the recycle record by the item's recordTag, which is the UUID
                        // written by copyToRecycle, and uses only the first match. If there is no
                        // record, or the recycle copy file is missing, the method returns null and
                        // the UI shows a toast.
                        List<RecycleImage> tasks = ImageRecycleRepository.getInstance().getByUuid(rubbish.recordTag);
                        if (tasks == null || tasks.size() <= 0) {
                            return null;
                        }
                        RecycleImage recycle = tasks.get(0);
                        File oldFile = new File(recycle.oldPath);
                        File newFile = new File(recycle.newPath);
                        if (!newFile.exists()) {
                            return null;
                        }
                        // The original folder may have been removed since the file was recycled,
                        // so it is recreated before anything is written into it.
                        if (!oldFile.getParentFile().exists()) {
                            oldFile.getParentFile().mkdirs();
                        }
                        // For type 16 an existing file at the target path is deleted first and
                        // then overwritten by the restored copy.
                        if (recycle.fileType.intValue() == 16 && oldFile.exists()) {
                            oldFile.delete();
                        }
                        String oldFileName = recycle.oldFileName;
                        String dstPath = recycle.oldPath;
                        if (recycle.fileType.intValue() == 16) {
                            FileUtils.copyFile(newFile, oldFile);
                        } else {
                            // Other types are re-encoded as JPEG with the app name watermark
                            String newFileName = recycle.getNewFileName().replace("FileMagic_", "");
                            dstPath = oldFile.getParentFile().getAbsolutePath() + "/" + newFileName;
                            oldFileName = newFileName;
                            oldFile = new File(dstPath);
                            if (!oldFile.exists()) {
                                oldFile.createNewFile();
                            }
                            Bitmap bmp = null;
                            FileOutputStream fos = null;
                            try {
                                // The source is decoded through ImageCompressor with a target size
                                // of 1080x1920. It is then written at JPEG quality 100, and the
                                // finally block closes the stream and recycles the bitmap on both
                                // success and failure.
                                bmp = new ImageCompressor(FilePreviewActivity.this)
                                        .setTargetWidth(1080.0f)
                                        .setTargetHeight(1920.0f)
                                        .compress(newFile);
                                bmp = WatermarkUtils.addTextWatermark(FilePreviewActivity.this, bmp,
                                        ResourceStrings.getString(R.string.string_app_name),
                                        20, Color.parseColor("#FFFFFF"), 20, 16);
                                fos = new FileOutputStream(dstPath);
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (bmp != null) {
                                    bmp.recycle();
                                }
                            }
                        }
                        // The recycle copy and its database record are removed only after the
                        // restored file has been written. Any earlier failure leaves both in
                        // place.
                        newFile.delete();
                        ImageRecycleRepository.getInstance().deleteRecords(new RecycleImage[]{recycle});
                        RubbishItem item = recycle.toMediaItem();
                        item.path = dstPath;
                        item.displayName = oldFileName;
                        item.dataPathLabel = recycle.tabKey;
                        item.size = oldFile.length();
                        item.dateAdded = System.currentTimeMillis();
                        item.checkState = 101;
                        // A media-scanner broadcast for the new path lets the system media index
                        // pick up the restored file.
                        FilePreviewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dstPath)));
                        return item;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }).onSuccess(new Continuation<RubbishItem, Object>() {
                @Override
                public Object then(Task<RubbishItem> task) throws Exception {
                    // On success the restored item is posted as a RubbishHolder, followed by a
                    // TimeRange for this list position and an EmptyEvent. closeActivity then
                    // leaves through super.finish, so no ScanOptions is posted.
                    if (task.getResult() != null) {
                        RubbishHolder holder = new RubbishHolder();
                        holder.item = task.getResult();
                        EventBus.getDefault().post(holder);
                        TimeRange range = new TimeRange();
                        range.start = viewPagerPos;
                        range.millis = 0L;
                        EventBus.getDefault().post(range);
                        EmptyEvent eventEmpty = new EmptyEvent();
                        EventBus.getDefault().post(eventEmpty);
                        closeActivity();
                    } else {
                        Toast.makeText(FilePreviewActivity.this, "fail", Toast.LENGTH_SHORT).show();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void restoreFromPrivate() {
        Indexed item = previewItems.get(currentIndex);
        if (item instanceof RubbishItem) {
            RubbishItem rubbish = (RubbishItem) item;
            privateButton.setClickable(false);
            privateButton.setEnabled(false);
            Task.callInBackground(new Callable() {
                @Override
                public Object call() throws Exception {
                    return restoreItem();
                }

                public RubbishItem restoreItem() {
                    try {
                        // Same flow as recoverFromRecycle, but for the private repository. The
                        // hidden copy is always copied back byte for byte over the original path,
                        // replacing any file already there.
                        List<PrivateImage> tasks = ImagePrivateRepository.getInstance().queryByUuid(rubbish.recordTag);
                        if (tasks == null || tasks.size() <= 0) {
                            return null;
                        }
                        PrivateImage recycle = tasks.get(0);
                        File oldFile = new File(recycle.oldPath);
                        File newFile = new File(recycle.newPath);
                        if (!newFile.exists()) {
                            return null;
                        }
                        if (!oldFile.getParentFile().exists()) {
                            oldFile.getParentFile().mkdirs();
                        }
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                        FileUtils.copyFile(newFile, oldFile);
                        newFile.delete();
                        ImagePrivateRepository.getInstance().delete(new PrivateImage[]{recycle});
                        RubbishItem item = recycle.toMediaItem();
                        item.path = recycle.oldPath;
                        item.displayName = recycle.oldFileName;
                        item.dataPathLabel = recycle.tabKey;
                        // The size comes from the value stored in the record, not from the
                        // restored file on disk.
                        item.size = recycle.fileSize;
                        item.dateAdded = System.currentTimeMillis();
                        item.checkState = 101;
                        FilePreviewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + recycle.oldPath)));
                        return item;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }).onSuccess(new Continuation<RubbishItem, Object>() {
                @Override
                public Object then(Task<RubbishItem> task) throws Exception {
                    if (task.getResult() != null) {
                        RubbishHolder holder = new RubbishHolder();
                        holder.item = task.getResult();
                        EventBus.getDefault().post(holder);
                        EmptyEvent eventEmpty = new EmptyEvent();
                        EventBus.getDefault().post(eventEmpty);
                        closeActivity();
                    } else {
                        Toast.makeText(FilePreviewActivity.this, "fail", Toast.LENGTH_SHORT).show();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * The single item is queued with RubbishCleanTask before startClear runs, so the clear that
     * starts includes it.
     */
    private void reportCleanResult(RubbishItem item) {
        List<RubbishItem> list = new ArrayList<>();
        list.add(item);
        RubbishCleanTask.addJobs(this, list);
        RubbishCleanTask.startClear(this);
    }

    /**
     * The requested state is overridden to true while forceVisible is set. Hidden bars are set
     * INVISIBLE, not GONE, so the layout does not shift, and the path and time lines are always
     * cleared. A visible state with autoHide queues a hide five seconds later; any other state
     * removes a pending hide.
     */
    public void setControlsVisible(boolean visible) {
        if (forceVisible) {
            visible = true;
        }
        if (visible) {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            if (!controlsVisible) {
                // The bars fade from transparent to 0.7 alpha over 300 ms, and only when they were
                // hidden before this call.
                topAnimator = ObjectAnimator.ofFloat(topBar, "alpha", 0.0f, 0.7f);
                topAnimator.setDuration(300L);
                topAnimator.start();
                bottomAnimator = ObjectAnimator.ofFloat(bottomBar, "alpha", 0.0f, 0.7f);
                bottomAnimator.setDuration(300L);
                bottomAnimator.start();
            }
        } else {
            topBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            pathView.setVisibility(View.GONE);
            createTimeView.setVisibility(View.GONE);
        }
        controlsVisible = visible;
        if (!visible) {
            cancelHideControls();
            pathView.setVisibility(View.GONE);
            createTimeView.setVisibility(View.GONE);
        } else if (autoHide) {
            scheduleHideControls();
        } else {
            cancelHideControls();
        }
    }

    private void cancelHideControls() {
        handler.removeCallbacks(hideControlsTask);
    }

    private void scheduleHideControls() {
        handler.postDelayed(hideControlsTask, 5000L);
    }

    /**
     * No new dialog is built while one is already showing. The title comes from a plurals resource
     * filled with count, and the description uses the image-clean text only for deleteType 1. For
     * example, count 1 gives the singular form of the title.
     */
    private void showDeleteDialog(int count) {
        if (deleteDialog == null || !deleteDialog.isShowing()) {
            String title = String.format(Locale.US,
                    getResources().getQuantityString(R.plurals.wa_dialog_delete_x_items, count), count);
            String type = String.format(Locale.US,
                    getString(deleteType == 1 ? R.string.string_image_clean_tip : R.string.app_clean_confirm_delete_dialog_desc),
                    getString(R.string.string_big_file_delete_des));
            deleteDialog = new DeleteConfirmDialog(this, title, type,
                    getString(R.string.wa_clean_dialog_cancel_text),
                    getString(R.string.wa_clean_dialog_delete_text));
            Indexed item = previewItems.get(currentIndex);
            if (item instanceof RubbishItem) {
                RubbishItem rubbish = (RubbishItem) item;
                deleteDialog.setIconResource(R.drawable.ic_dialog_video_clean);
            }
            deleteDialog.setListener(new DeleteConfirmDialog.DeleteListener() {
                @Override
                public void onConfirm() {
                    deleteCurrent();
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
            // A pending countdown flag is used by one dialog and then cleared, so only the next
            // dialog shown after it was set gets the countdown.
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
     * Nothing happens if the index is past the end, for example after the list has shrunk.
     * Otherwise a BooleanHolder(true) is posted, the item is marked 102, and the route is chosen
     * by deleteType.
     */
    private void deleteCurrent() {
        if (currentIndex >= previewItems.size()) return;
        EventBus.getDefault().post(new BooleanHolder(true));
        Indexed item = previewItems.get(currentIndex);
        if (item instanceof RubbishItem) {
            RubbishItem rubbish = (RubbishItem) item;
            rubbish.checkState = 102;
            if (deleteType == 1) {
                moveToRecycle(item, rubbish);
            } else if (deleteType == 2) {
                deleteRecord(item, rubbish);
            } else {
                removeItem(item, rubbish);
            }
        }
    }

    /**
     * Used for deleteType 2. It deletes the file at the item's path and then the recycle record
     * with the item's recordTag as UUID. A null result means success; the string "fail" is shown
     * as a toast.
     */
    private void deleteRecord(final Indexed item, final RubbishItem rubbish) {
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                return deleteTask();
            }

            public String deleteTask() {
                try {
                    File file = new File(rubbish.path);
                    if (file.exists()) {
                        file.delete();
                    }
                    ImageRecycleRepository.getInstance().deleteByUuid(rubbish.recordTag);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "fail";
            }
        }).onSuccess(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                if (task.getResult() != null) {
                    Toast.makeText(FilePreviewActivity.this, task.getResult(), Toast.LENGTH_SHORT).show();
                } else {
                    // Unlike removeItem, this path does not queue a clean job or record a deleted
                    // key. When the list becomes empty it leaves through closeActivity, so no
                    // ScanOptions is posted.
                    previewItems.remove(item);
                    allItems.remove(item);
                    pagerAdapter.setItems(previewItems);
                    pagerAdapter.notifyDataSetChanged();
                    RubbishHolder holder = new RubbishHolder();
                    EventBus.getDefault().post(holder);
                    DialogUtils.dismissDialog(deleteDialog);
                    if (previewItems != null && previewItems.size() <= 0) {
                        closeActivity();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The copy runs off the UI thread. A non-null result is an error message shown as a toast, and
     * a null result goes on to removeItem, which also queues the original for RubbishCleanTask.
     */
    private void addToPrivate(final Indexed item, final RubbishItem rubbish) {
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                return copyTask();
            }

            public String copyTask() {
                try {
                    return copyToPrivate(rubbish);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).onSuccess(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                if (task.getResult() != null) {
                    Toast.makeText(FilePreviewActivity.this, task.getResult(), Toast.LENGTH_SHORT).show();
                } else {
                    removeItem(item, rubbish);
                    ToastUtils.show(App.app, R.string.string_private_add_success, Toast.LENGTH_SHORT);
                    StatisticLogger.logShow("toast", "", "encrypted_album");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Same pattern as addToPrivate, but the item is copied into the recycle folder before
     * removeItem queues the original for cleaning.
     */
    private void moveToRecycle(final Indexed item, final RubbishItem rubbish) {
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                return moveTask();
            }

            public String moveTask() {
                try {
                    return copyToRecycle(rubbish);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).onSuccess(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                if (task.getResult() != null) {
                    Toast.makeText(FilePreviewActivity.this, task.getResult(), Toast.LENGTH_SHORT).show();
                } else {
                    removeItem(item, rubbish);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Both shared lists drop the item before the adapter is refreshed, so the pager and updateInfo
     * see the same count. When the last item goes, finish() runs and posts the collected deleted
     * keys; otherwise the info bar is redrawn for currentIndex.
     */
    private void removeItem(Indexed item, RubbishItem rubbish) {
        reportCleanResult(rubbish);
        previewItems.remove(item);
        allItems.remove(item);
        pagerAdapter.setItems(previewItems);
        pagerAdapter.notifyDataSetChanged();
        deletedKeys.add(rubbish.hashCode());
        DialogUtils.dismissDialog(deleteDialog);
        if (previewItems != null && previewItems.size() <= 0) {
            finish();
        } else {
            updateInfo();
        }
    }

    @Override
    public void finish() {
        // Screens that keep a list only hear about removals from this ScanOptions post. It carries
        // the removed items' hash codes, the current index, the list position and the source
        // value.
        if (deletedKeys != null && deletedKeys.size() > 0) {
            ScanOptions options = new ScanOptions();
            options.visible = true;
            options.selectedIds.addAll(deletedKeys);
            options.endIndex = currentIndex;
            options.startIndex = viewPagerPos;
            options.maxCount = fromSource;
            EventBus.getDefault().post(options);
        }
        super.finish();
    }

    /**
     * Closes the activity without the ScanOptions post made in finish(). The restore and
     * record-delete flows use it after they have posted their own events.
     */
    public void closeActivity() {
        super.finish();
    }

    /**
     * Returns null on success or when the source file no longer exists. It returns an error string
     * when no recycle folder is configured or an exception is thrown. The copy keeps the original,
     * and the record stores both paths so recoverFromRecycle can reverse the move.
     */
    private String copyToRecycle(RubbishItem rubbish) {
        try {
            String recyclePath = FileUtils.getRecycleDir(App.app);
            if (TextUtils.isEmpty(recyclePath)) {
                return "No save path assigned!";
            }
            File dir = new File(recyclePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            List<RecycleImage> list = new ArrayList<>();
            // A UUID without dashes is 32 hex characters; it names the recycle copy and is the key
            // that recoverFromRecycle later looks up through rubbish.recordTag.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String oldName = rubbish.displayName;
            // The suffix is the last dot-separated part of the display name. For example,
            // "photo.jpg" gives ".jpg", while a name with no dot gives a dot followed by the whole
            // name.
            String suffix = "";
            try {
                if (!TextUtils.isEmpty(oldName)) {
                    String[] parts = oldName.split("\\.");
                    suffix = "." + parts[parts.length - 1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Items with sourceType 16 are stored under the bare UUID with no suffix. All other
            // items keep their suffix after the UUID.
            String newName = (rubbish.sourceType == 16) ? uuid : (uuid + suffix);
            String oldPath = rubbish.path;
            // The name is appended with no separator, so recyclePath has to end with a path
            // separator for the copy to land inside that folder.
            String newPath = recyclePath + newName;
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if (oldFile.exists()) {
                if (!newFile.exists()) {
                    newFile.createNewFile();
                }
                FileUtils.copyFile(oldFile, newFile);
                RecycleImage ri = new RecycleImage();
                ri.uuid = uuid;
                ri.oldFileName = oldName;
                ri.newFileName = newName;
                ri.oldPath = oldPath;
                ri.newPath = newPath;
                ri.fileSize = oldFile.length();
                ri.createTime = System.currentTimeMillis();
                ri.tabKey = rubbish.dataPathLabel;
                ri.fileType = rubbish.sourceType;
                list.add(ri);
            } else {
                Logger.info(TAG, "not exists:" + oldPath);
            }
            // Only an actual copy adds a record and posts a RubbishHolder. A missing source file
            // is logged and still returns null, which the caller treats as success.
            if (list.size() > 0) {
                ImageRecycleRepository.getInstance().addRecords((RecycleImage[]) list.toArray(new RecycleImage[list.size()]));
                EventBus.getDefault().post(new RubbishHolder());
            }
            return null;
        } catch (Exception e) {
            Logger.info(TAG, e.getMessage());
            return "fail";
        }
    }

    /**
     * Mirrors copyToRecycle, but uses the private folder and the private-image repository. The
     * UUID stored here is what restoreFromPrivate later looks up through the item's recordTag.
     */
    private String copyToPrivate(RubbishItem rubbish) {
        try {
            String privatePath = FileUtils.getPrivateDir(App.app);
            if (TextUtils.isEmpty(privatePath)) {
                return "No save path assigned!";
            }
            File dir = new File(privatePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            List<PrivateImage> list = new ArrayList<>();
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String oldName = rubbish.displayName;
            String suffix = "";
            try {
                if (!TextUtils.isEmpty(oldName)) {
                    String[] parts = oldName.split("\\.");
                    suffix = "." + parts[parts.length - 1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String newName = (rubbish.sourceType == 16) ? uuid : (uuid + suffix);
            String oldPath = rubbish.path;
            // As with the recycle copy, privatePath must end with a separator, because the new
            // name is joined to it directly.
            String newPath = privatePath + newName;
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if (oldFile.exists()) {
                if (!newFile.exists()) {
                    newFile.createNewFile();
                }
                FileUtils.copyFile(oldFile, newFile);
                PrivateImage pi = new PrivateImage();
                pi.uuid = uuid;
                pi.oldFileName = oldName;
                pi.newFileName = newName;
                pi.oldPath = oldPath;
                pi.newPath = newPath;
                pi.fileSize = oldFile.length();
                pi.createTime = System.currentTimeMillis();
                pi.tabKey = rubbish.dataPathLabel;
                pi.fileType = rubbish.sourceType;
                list.add(pi);
            } else {
                Logger.info(TAG, "not exists:" + oldPath);
            }
            if (list.size() > 0) {
                ImagePrivateRepository.getInstance().insert((PrivateImage[]) list.toArray(new PrivateImage[list.size()]));
                EventBus.getDefault().post(new RubbishHolder());
            }
            return null;
        } catch (Exception e) {
            Logger.info(TAG, e.getMessage());
            return "fail";
        }
    }

    private void updateTypeInfo(int sortIndex, String dateLabel) {
    }
}
