/*
 * Runs the album app's home screen: it sizes a grid of feature tiles, fills each tile with a
 * count, and sends taps to the matching activity. On resume it either asks for storage and
 * phone-state permissions or calls refreshData. refreshData starts an asynchronous rubbish scan,
 * and its result is grouped into a label-keyed map by buildRubbishGroups, mergeSmallCategories and
 * orderCategories, then published in RubbishScanner static fields. refreshCounts draws that map
 * through the main-thread handler. A separate similar-image scan reports through scanCallback,
 * which posts its count to the same handler. EventBus events, a draggable float ball with an
 * overlay-permission poll, and banner and interstitial ad loading make up the rest, and
 * onDestroyView undoes the EventBus registration and clears the static scan caches.
 */
package clean;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.StubBean;
import com.pribetix.albumexpert.db.image.ImagePrivateRepository;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.RecycleImage;
import com.pribetix.albumexpert.service.AlbumChangeService;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.compress.CompressMainActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;
import com.pribetix.albumexpert.ui.activity.imageprivate.AppLockPasswordActivity;
import com.pribetix.albumexpert.ui.activity.recycle.ImageRecycleActivity;
import com.pribetix.albumexpert.ui.activity.rubbish.RubbishCleanScanActivity;
import com.pribetix.albumexpert.ui.activity.set.SettingActivity;
import com.pribetix.albumexpert.ui.activity.similar.ImageQualityActivity;
import com.pribetix.albumexpert.ui.activity.wallpaper.LockSelectWallpaperActivity;
import com.pribetix.albumexpert.ui.widget.FloatingControlView;
import com.pribetix.albumexpert.ui.widget.floatwindow.FloatBall;
import com.pribetix.albumexpert.utils.rubbish.CleanCoolDown;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.MemInfoReader;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;
import com.lib.permission.PermissionCallback;
import com.lib.permission.PermissionConfig;
import com.lib.permission.PermissionItem;
import com.lib.permission.PermissionListener;
import com.lib.permission.PermissionManager;
import com.lib.permission.PermissionWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.hulk.mediation.openapi.e;
import org.hulk.mediation.openapi.f;
import org.hulk.mediation.openapi.g;
import org.hulk.mediation.openapi.h;
import org.hulk.mediation.openapi.i;
import org.hulk.mediation.openapi.j;

/**
 * Implements View.OnClickListener so that one onClick method handles every tile bound in
 * bindClickListeners by switching on the view id; the float ball has its own touch and click
 * listeners instead.
 */
public class HomeFragment extends HostActivityFragment implements View.OnClickListener {

    /**
     * Takes no arguments bundle, so every flag and count starts from its field default.
     */
    public static HomeFragment newInstance() {
        HomeFragment homeFragment = new HomeFragment();
        return homeFragment;
    }

    private View rootView;

    private ImageView settingsButton;
    private RelativeLayout topLayout;
    private ImageView topImage;

    private ImageView recycleImage;
    private TextView recycleTipText;

    private RelativeLayout recycleLayout;
    private TextView recycleSizeText;

    private RelativeLayout privateLayout;
    private TextView privateSizeText;
    private TextView topSizeText;
    private RelativeLayout similarLayout;
    private TextView similarSizeText;
    private RelativeLayout screenLayout;
    private TextView screenSizeText;
    private RelativeLayout cameraLayout;
    private TextView cameraSizeText;
    private RelativeLayout compressLayout;
    private TextView compressSizeText;

    private RelativeLayout wallpaperLayout;
    private RelativeLayout recentLayout;
    private TextView recentSizeText;
    private TextView bottomTipText;
    private LinearLayout adLayout;
    private LinearLayout floatContainer;
    private RelativeLayout floatLayout;
    private TextView loadingText;

    /**
     * Despite its name, this holds the SimilarImageScanner singleton. scanCallback is added to it
     * in onCreateView and removed in onDestroyView, and refreshData restarts its scan.
     */
    private SimilarImageScanner rubbishScanner;
    /**
     * Both permissions are checked in onResume before any refresh, and the same array is watched
     * by PermissionWatcher after the user is sent to the settings page.
     */
    public final static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * The ball view is recreated in each initViews call, but its layout params are kept (see the
     * null check there), so a dragged position survives recreation of the view.
     */
    private FloatBall floatBall;
    /**
     * leftMargin and topMargin are the ball's position inside floatContainer; the touch listener
     * changes them directly and then calls updateViewLayout.
     */
    private LinearLayout.LayoutParams floatBallParams;

    /**
     * Holds only the latest interstitial; loadInterstitialAd handles the previous instance before
     * replacing it, and onDestroyView handles whichever one is current.
     */
    private e interstitialAd;
    /**
     * Created at most once per view, in onCreateView, and only when the remote config enables the
     * homepage ad.
     */
    private h bannerAd;

    /**
     * Raw display pixels from initViews; they size the tiles, place the ball at start and decide
     * which edge it snaps to on release.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Side the ball snapped to on its last release; it is passed to setDisplayState.
     */
    private boolean isLeftSide = false;

    /**
     * Makes refreshData do its one-time setup (notification, float window, loading text) only on
     * its first call.
     */
    private boolean firstShow = true;
    /**
     * True when the pending interstitial was requested by loadFuncAd. onAdLoaded then skips the
     * loop-count bookkeeping, which applies only to loop-driven ads from onAdLooper.
     */
    private boolean interstitialFromFunc = false;
    /**
     * Set just before a feature activity is launched. The next onResume clears it and calls
     * loadFuncAd, so each return from a feature triggers one feature-ad load; opening settings
     * does not set it.
     */
    private boolean returningFromActivity = false;
    /**
     * Between onResultsUpdated and onScanFinished this is false, and refreshData restarts the
     * similar-image scan only while it is true.
     */
    private volatile boolean scanIdle = true;
    /**
     * Cleared when refreshData launches the rubbish scan and set again at the end of its onResult,
     * so a second scan is not launched while one is in flight.
     */
    private volatile boolean canLoad = true;
    /**
     * Gates both scans in refreshData. refreshData sets it back to true at its end, so a false
     * from onSimilarSan or from an interstitial being shown suppresses only the next refresh.
     */
    private boolean shouldRefresh = true;
    /**
     * Only ever set to true here, by onResultsUpdated; until then onDuplicateFound ignores every
     * callback.
     */
    private boolean hasScanResult = false;
    /**
     * similarCount comes from the similar-image scanner, compressCount from the filter in the
     * rubbish-scan result, and privateCount from the private image repository; refreshCounts draws
     * all three.
     */
    private int similarCount = 0, privateCount = 0, compressCount = 0;
    /**
     * Number of onGranted callbacks since the last requestStoragePermissions call; it is compared
     * with the size of that call's request list.
     */
    private int permissionRequestCount;

    /**
     * Built lazily on the first showRubbishGuide call and reused after that.
     */
    private JunkGuideDialog guideHelper;
    /**
     * Created once in requestPermissions and dismissed when all permissions are granted, either
     * through onGranted or through handler message 1.
     */
    private MainPermissionDialog permissionHelper;
    /**
     * The latest guide overlay, either for storage or for the overlay permission. Each new guide
     * dismisses the old one first, and onDestroyView dismisses the current one.
     */
    protected FloatingControlView guideDialog;

    /**
     * These static labels are the keys of RubbishScanner.itemsByPath. They stay empty until
     * initViews loads them from resources, so any grouping or lookup done before that matches on
     * empty strings.
     */
    public static String allLabel = "";
    public static String otherOwnerLabel = "";
    public static String screenshotsLabel = "";
    public static String cameraLabel = "";

    private boolean adLoaded = false;

    /**
     * Number of recycle-bin records counted from time 0, so it covers every record; refreshCounts
     * shows it on the tile and caps the badge at 99.
     */
    long recycleCount = 0L;

    /**
     * First-install time; onResume turns it into the day index shown in the bottom tip.
     */
    private long installTime = 0;

    /**
     * Set by the EmptyNotice event; the refresh itself is deferred until the next
     * setUserVisibleHint call.
     */
    private boolean needRefresh = false;

    /**
     * Grows by 500 on each message-6 poll. The 120th poll reaches exactly 60000 and still checks,
     * and the 121st reaches 60500 and stops. Granting the permission also resets it, but
     * onFloatBallClicked does not, so a repeated click continues the budget already spent.
     */
    private long pollDelay = 0;
    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates the
     * fragment. The views are touched only here, while scan callbacks and the rubbish-scan result
     * communicate with it only through messages 2 and 4.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after the host activity is gone are dropped, because every
            // case touches views or starts activities.
            if (isActivityGone()) {
                return;
            }
            switch (msg.what) {
                // Sent by the PermissionWatcher set up in onDenied once every permission has been
                // granted from the settings page. It repeats the steps of a direct grant and also
                // brings MainActivity back to the top.
                case 1:
                    DialogUtils.dismissDialog(permissionHelper);
                    Intent intent = new Intent(hostActivity, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    refreshData();
                    AlbumChangeService.start(App.app);
                    break;
                // Sent by the rubbish-scan result once the static map and counts are set. It hides
                // the loading text that refreshData showed on the first refresh.
                case 2:
                    EventBus.getDefault().post(new EmptyCallback());
                    refreshCounts();
                    loadingText.setVisibility(View.GONE);
                    break;
                case 4:
                    // obtainMessage boxes the int into an Integer, and this cast unboxes it. The
                    // local variable shadows the field of the same name.
                    int similarCount = (int) msg.obj;
                    if (similarCount > 0) {
                        similarLayout.setVisibility(View.VISIBLE);
                    } else {
                        similarLayout.setVisibility(View.GONE);
                    }
                    similarSizeText.setText(getResources().getString(R.string.string_image_count, "" + similarCount));
                    break;
                case 6:
                    // Poll until the overlay permission is granted, giving up after a minute
                    pollDelay += 500;
                    if (pollDelay > 60000) {
                        pollDelay = 0;
                        handler.removeMessages(6);
                        return;
                    }
                    // Below API 23 nothing is checked and no further message is posted, so polling
                    // ends after a single step.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // When Build.BRAND matches this string, a vendor-specific overlay-mode
                        // query is used and a result of 0 counts as granted; on every other brand
                        // Settings.canDrawOverlays decides.
                        if (Build.BRAND.equals("vivo")) {
                            int vivoResult = FloatWindowPermissionDialog.queryIqooFloatWindowMode(App.app);
                            if (vivoResult == 0) {
                                pollDelay = 0;
                                openMainFromFloat();
                            } else {
                                handler.sendEmptyMessageDelayed(6, 500);
                            }
                        } else {
                            if (Settings.canDrawOverlays(App.app)) {
                                pollDelay = 0;
                                openMainFromFloat();
                            } else {
                                handler.sendEmptyMessageDelayed(6, 500);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Its callbacks only update fields and post message 4; views change only in the handler.
     */
    private SimilarImageScanner.ScanListener scanCallback = new SimilarImageScanner.ScanListener() {
        @Override
        public void onResultsUpdated(List<ImageGroup> list) {
            // Marks a scan as running so that refreshData does not restart it, and resets the
            // count until duplicates arrive.
            scanIdle = false;
            hasScanResult = true;
            similarCount = 0;
        }

        // Called for each duplicate found. It recounts the whole scanner state rather than
        // incrementing, so the count shown is always the scanner's total at that moment.
        @Override
        public void onDuplicateFound(ImageGroup imageGroup, ImageItem imageItem, int i) {
            if (isActivityGone()) {
                return;
            }
            // Skips callbacks that arrive before any results update, as well as empty or null
            // groups.
            if (!hasScanResult || imageGroup == null || imageGroup.images == null || imageGroup.images.size() <= 0) {
                return;
            }
            similarCount = SimilarImageScanner.getInstance().countSimilarImages();
            // Drops any count still queued, so that a burst of callbacks produces one draw with
            // the newest value.
            handler.removeMessages(4);
            handler.sendMessage(handler.obtainMessage(4, similarCount));
        }

        // Reopens refreshData's gate for the next scan and posts the final count the same way
        // onDuplicateFound does.
        @Override
        public void onScanFinished(List<ImageGroup> list) {
            if (isActivityGone()) {
                return;
            }
            scanIdle = true;
            similarCount = SimilarImageScanner.getInstance().countSimilarImages();
            handler.removeMessages(4);
            handler.sendMessage(handler.obtainMessage(4, similarCount));
        }
    };

    /**
     * The order matters: labels and views are set up in initViews before refreshCounts reads them,
     * and scanCallback is attached before any scan starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Paired with the unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice, so the two must stay matched per view.
        EventBus.getDefault().register(this);
        initViews(rootView);
        bindClickListeners();

        rubbishScanner = SimilarImageScanner.getInstance();
        rubbishScanner.addListener(scanCallback);
        refreshCounts();

        // homepage_ad defaults to 1, which counts as enabled. A banner is requested only when it
        // is 1 and both ids are non-empty.
        int openLoading = CloudPropertyManager.getInt(hostActivity, "ad_config.prop", "homepage_ad", 1);
        String unitId = CloudPropertyManager.getString(hostActivity, "ad_config.prop", "main_native_ad_unitid", "YOUR_MAIN_NATIVE_AD_UNIT_ID");
        String nativePId = CloudPropertyManager.getString(hostActivity, "ad_config.prop", "main_native_ad_pid", "plnf:YOUR_MAIN_NATIVE_AD_PID");
        Logger.i("HomeFragment", "op=" + openLoading + ",nativeUnitId=" + unitId + ",nativepId=" + nativePId);
        boolean canShowAd = openLoading == 1;
        if (canShowAd && !TextUtils.isEmpty(unitId) && !TextUtils.isEmpty(nativePId)) {
            // The unit id is passed as placementId and the pid as unitId, following the parameter
            // order of loadBannerAd.
            loadBannerAd(unitId, nativePId);
        }

        StatisticLogger.logShow("home_page", null, null);
        RubbishScanner.scheduleDbRefresh();
        return rootView;
    }

    /**
     * Runs on every visibility change, whether or not the fragment becomes visible. It refreshes
     * only if an EmptyNotice arrived, and it forces shouldRefresh so that both scans are eligible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (needRefresh) {
            needRefresh = false;
            shouldRefresh = true;
            refreshData();
        }
    }

    /**
     * The label strings are read first because refreshCounts and the grouping methods use them as
     * map keys.
     */
    private void initViews(View rootView) {
        allLabel = getResources().getString(R.string.all_label);
        otherOwnerLabel = getResources().getString(R.string.owner_other);
        screenshotsLabel = getResources().getString(R.string.screenshots);
        cameraLabel = getResources().getString(R.string.camera_image);
        installTime = DateUtil.getFirstInstallTime(App.app);

        settingsButton = rootView.findViewById(R.id.iv_set);
        topLayout = rootView.findViewById(R.id.rl_top);
        topImage = rootView.findViewById(R.id.iv_top);
        recycleImage = rootView.findViewById(R.id.iv_recycle);
        recycleTipText = rootView.findViewById(R.id.tv_recycle_tip);
        topSizeText = rootView.findViewById(R.id.tv_top_size);
        similarLayout = rootView.findViewById(R.id.rl_similar);
        similarSizeText = rootView.findViewById(R.id.tv_similar_size);
        screenLayout = rootView.findViewById(R.id.rl_screen);
        screenSizeText = rootView.findViewById(R.id.tv_screen_size);
        cameraLayout = rootView.findViewById(R.id.rl_camera);
        cameraSizeText = rootView.findViewById(R.id.tv_camera_size);
        recycleLayout = rootView.findViewById(R.id.rl_recycle);
        recycleSizeText = rootView.findViewById(R.id.tv_recycle_size);
        privateLayout = rootView.findViewById(R.id.rl_private);
        privateSizeText = rootView.findViewById(R.id.tv_private_size);
        compressLayout = rootView.findViewById(R.id.rl_compress);
        compressSizeText = rootView.findViewById(R.id.tv_compress_size);
        wallpaperLayout = rootView.findViewById(R.id.rl_wallpaper);
        recentLayout = rootView.findViewById(R.id.rl_recent);
        recentSizeText = rootView.findViewById(R.id.tv_recent_size);
        bottomTipText = rootView.findViewById(R.id.tv_bottom_tip);
        adLayout = rootView.findViewById(R.id.rl_ad_layout);
        floatContainer = rootView.findViewById(R.id.fl_float);
        floatLayout = rootView.findViewById(R.id.rl_float);
        loadingText = rootView.findViewById(R.id.tv_loading);

        WindowManager wm = hostActivity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The tile width is the screen minus two horizontal margins. For example, with a 1080 px
        // screen and a 54 px margin, width is 972, the top tile is 486 high and the small tiles
        // are (int)(972 * 0.25) = 243 high.
        int width = screenWidth - 2 * getResources().getDimensionPixelSize(R.dimen.qb_px_18);
        ViewGroup.LayoutParams params = topLayout.getLayoutParams();
        params.height = width / 2;
        topLayout.setLayoutParams(params);

        int smallHeight = (int) (width * 0.250f);
        params = floatLayout.getLayoutParams();
        params.height = smallHeight;
        floatLayout.setLayoutParams(params);

        params = privateLayout.getLayoutParams();
        params.height = smallHeight;
        privateLayout.setLayoutParams(params);

        params = similarLayout.getLayoutParams();
        params.height = smallHeight;
        similarLayout.setLayoutParams(params);

        params = recentLayout.getLayoutParams();
        params.height = smallHeight;
        recentLayout.setLayoutParams(params);

        params = cameraLayout.getLayoutParams();
        params.height = smallHeight;
        cameraLayout.setLayoutParams(params);

        params = screenLayout.getLayoutParams();
        params.height = smallHeight;
        screenLayout.setLayoutParams(params);

        params = compressLayout.getLayoutParams();
        params.height = smallHeight;
        compressLayout.setLayoutParams(params);

        params = wallpaperLayout.getLayoutParams();
        params.height = smallHeight;
        wallpaperLayout.setLayoutParams(params);

        params = recycleLayout.getLayoutParams();
        params.height = smallHeight;
        recycleLayout.setLayoutParams(params);

        // Draws the memory figure at once instead of waiting for an EmptyTask event; the null
        // argument is never read.
        setRubbishData(null);

        // Uses the application context, so the ball does not depend on the host activity's
        // context.
        floatBall = new FloatBall(App.app);
        floatBall.setOnTouchListener(floatTouchListener);
        floatBall.setOnClickListener(floatClickListener);
        // Only the first view creation builds the params, placing the ball at the right edge and
        // at half the screen height.
        if (floatBallParams == null) {
            // The height is the ball height minus the status-bar height, which getStatusBarHeight
            // returns as 0 if its lookup fails.
            floatBallParams = new LinearLayout.LayoutParams(floatBall.ballWidth, floatBall.ballHeight - getStatusBarHeight());
            floatBallParams.gravity = Gravity.START | Gravity.TOP;
            floatBallParams.leftMargin = screenWidth - floatBall.ballWidth;
            floatBallParams.topMargin = screenHeight / 2;
        }
        // The ball is added to the new container on each view creation, using the retained params.
        floatContainer.addView(floatBall, floatBallParams);
    }

    /**
     * EventBus subscriber, also called directly from initViews. It shows total minus available
     * memory from MemInfoReader, scaled by 1024 before formatting, or the cleaned text.
     */
    @Subscribe
    public void setRubbishData(EmptyTask task) {
        if (isActivityGone()) return;
        // Despite its name, this holds used memory: total minus available.
        long memoryCleaned = MemInfoReader.getTotalMemory() - MemInfoReader.getAvailableMemory();
        // The size is shown only when used memory is positive and the cool-down is over;
        // otherwise the cleaned text is shown.
        if (memoryCleaned > 0 && CleanCoolDown.isCoolDownOver(hostActivity)) {
            // Values under 1024 are raised to 10240 before scaling. For example, 500 becomes 10240
            // * 1024 = 10485760, while 2000000 becomes 2048000000; the two returned parts are
            // joined as number and unit.
            String[] readableMemorySize = FileSizeUtils.splitSizeParts((memoryCleaned < 1024 ? 10240L : memoryCleaned) * 1024);
            topSizeText.setText(readableMemorySize[0] + readableMemorySize[1]);
        } else {
            topSizeText.setText(getResources().getString(R.string.string_cleaned));
        }

    }

    /**
     * Only sets a flag; setUserVisibleHint does the refresh later.
     */
    @Subscribe
    public void onRefreshEvent(EmptyNotice emptyNotice) {
        needRefresh = true;
    }

    private void bindClickListeners() {
        settingsButton.setOnClickListener(this);
        recycleImage.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        recycleLayout.setOnClickListener(this);
        similarLayout.setOnClickListener(this);
        screenLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        compressLayout.setOnClickListener(this);
        wallpaperLayout.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        floatLayout.setOnClickListener(this);
    }

    /**
     * Reads the group sizes for all, camera and screenshots from RubbishScanner.itemsByPath. A
     * null map or a missing group counts as 0, and each tile with a zero count is hidden.
     */
    private void refreshCounts() {
        if (RubbishScanner.getCachedResult() == null) {
            new RubbishScanner.ScanSummary();
        }
        int allCount = 0, cameraCount = 0, screenshotsCount = 0;
        if (RubbishScanner.itemsByPath != null) {
            ListGroupItemForRubbish listGroupItem = RubbishScanner.itemsByPath.get(allLabel);
            if (listGroupItem != null && listGroupItem.children != null && listGroupItem.children.size() > 0) {
                allCount = listGroupItem.children.size();
            }
            ListGroupItemForRubbish cameraListGroupItem = RubbishScanner.itemsByPath.get(cameraLabel);
            if (cameraListGroupItem != null && cameraListGroupItem.children != null && cameraListGroupItem.children.size() > 0) {
                cameraCount = cameraListGroupItem.children.size();
            }
            ListGroupItemForRubbish screenshotsListGroupItem = RubbishScanner.itemsByPath.get(screenshotsLabel);
            if (screenshotsListGroupItem != null && screenshotsListGroupItem.children != null && screenshotsListGroupItem.children.size() > 0) {
                screenshotsCount = screenshotsListGroupItem.children.size();
            }
        }

        // The counts are gathered before this check, but views are touched only while the host is
        // alive.
        if (isActivityGone()) {
            return;
        }
        if (allCount > 0) {
            recentLayout.setVisibility(View.VISIBLE);
        } else {
            recentLayout.setVisibility(View.GONE);
        }
        recentSizeText.setText(getResources().getString(R.string.string_image_count, "" + allCount));
        if (screenshotsCount > 0) {
            screenLayout.setVisibility(View.VISIBLE);
        } else {
            screenLayout.setVisibility(View.GONE);
        }
        screenSizeText.setText(getResources().getString(R.string.string_image_count, "" + screenshotsCount));
        if (cameraCount > 0) {
            cameraLayout.setVisibility(View.VISIBLE);
        } else {
            cameraLayout.setVisibility(View.GONE);
        }
        cameraSizeText.setText(getResources().getString(R.string.string_image_count, "" + cameraCount));
        if (compressCount > 0) {
            compressLayout.setVisibility(View.VISIBLE);
        } else {
            compressLayout.setVisibility(View.GONE);
        }
        compressSizeText.setText(getResources().getString(R.string.string_image_count, "" + compressCount));
        // The recycle tile and its badge appear together. The badge caps at 99, so 150 records
        // show "99" while the tile text shows 150.
        if (recycleCount > 0) {
            recycleLayout.setVisibility(View.VISIBLE);
            recycleTipText.setVisibility(View.VISIBLE);
            recycleTipText.setText((recycleCount > 99 ? 99 : recycleCount) + "");
        } else {
            recycleLayout.setVisibility(View.GONE);
            recycleTipText.setVisibility(View.GONE);
        }
        recycleSizeText.setText(getResources().getString(R.string.string_image_count, "" + recycleCount));
        if (similarCount > 0) {
            similarLayout.setVisibility(View.VISIBLE);
        } else {
            similarLayout.setVisibility(View.GONE);
        }
        similarSizeText.setText(getResources().getString(R.string.string_image_count, "" + similarCount));
        // The similar count is saved to preferences each time it is drawn, so it can be read
        // outside this fragment.
        PreferenceUtils.putInt(App.app, "key_similar_count", similarCount);
        // The private tile is never hidden here; only its text follows privateCount.
        privateSizeText.setText(getResources().getString(R.string.string_image_count, "" + privateCount));
    }

    /**
     * On API 23 and above, a missing permission shows the consent dialog instead of refreshing,
     * and the refresh then runs from a grant callback. The ad loop restarts with a fresh start
     * time on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean shouldRequestPermission = !PermissionManager.hasPermissions(hostActivity, permissions);
            if (shouldRequestPermission) {
                requestPermissions();
            } else {
                refreshData();
            }
        } else {
            refreshData();
        }
        AdLoopManager.getInstance().setStartTime(System.currentTimeMillis());
        AdLoopManager.getInstance().start(hostActivity);
        bottomTipText.setText(getResources().getString(R.string.nc_day, "" + DateUtil.getDayIndex(installTime)));
        // A resume that follows a feature launch loads the feature interstitial once and clears
        // the flag.
        if (returningFromActivity) {
            returningFromActivity = false;
            loadFuncAd();
        }
    }

    /**
     * Clears the static scan caches along with the listeners, so another screen does not reuse
     * results from this view, and the cached-result checks in onClick fail until the next scan.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        handler.removeMessages(6);
        // Removes every pending message and callback, including queued count updates and the
        // overlay poll, so none reaches a destroyed view.
        handler.removeCallbacksAndMessages(null);
        if (rubbishScanner != null) {
            rubbishScanner.clearResults();
            rubbishScanner.removeListener(scanCallback);
        }
        RubbishScanner.setCachedResult(null);
        RubbishScanner.itemsByPath = null;
        ImageCleanerActivity.images = null;
        if (interstitialAd != null) {
            interstitialAd.a((InterstitialAdLoadListener) null);
            interstitialAd.e();
        }
        if (bannerAd != null) {
            bannerAd.a(null);
            bannerAd.c();
        }
        AdLoopManager.getInstance().stop();

        if (guideDialog != null) {
            guideDialog.dismiss();
        }
    }

    /**
     * Most feature tiles need a cached rubbish-scan result and otherwise show the "scan first"
     * toast. The similar, junk-clean, wallpaper, settings and float tiles open without one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_recycle:
            case R.id.rl_recycle:
                // The cached result is cleared at the start of each rubbish scan, so during a
                // rescan these taps show the toast.
                if(RubbishScanner.getCachedResult() != null){
                    returningFromActivity = true;
                    startActivity(new Intent(hostActivity, ImageRecycleActivity.class));
                    StatisticLogger.logClick("picture_recover","","");
                }else{
                    ToastUtils.show(hostActivity, R.string.string_main_scan, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_set:
                startActivity(new Intent(hostActivity, SettingActivity.class));
                StatisticLogger.logClick("set","","");
                break;
            // from_source is 1 for camera and 2 for screenshots; the recent tile sends no extra.
            case R.id.rl_camera:
                if(RubbishScanner.getCachedResult() != null){
                    returningFromActivity = true;
                    Intent intent = new Intent(hostActivity, ImageCleanerActivity.class);
                    intent.putExtra("from_source", 1);
                    startActivity(intent);
                    StatisticLogger.logClick("shoot_picture","","");
                }else{
                    ToastUtils.show(hostActivity, R.string.string_main_scan, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.rl_compress:
                if(RubbishScanner.getCachedResult() != null){
                    returningFromActivity = true;
                    startActivity(new Intent(hostActivity, CompressMainActivity.class));

                    StatisticLogger.logClick("picture_compression","","home_page");
                }else{
                    ToastUtils.show(hostActivity, R.string.string_main_scan, Toast.LENGTH_SHORT);
                }
                break;
            // Same steps as floatClickListener: with overlay permission, it enables the float
            // window, brings MainActivity to the top and hides the in-page ball; without it, it
            // starts the permission poll.
            case R.id.rl_float:
                if (OverlayPermissionHelper.checkOverlayPermission(hostActivity)) {
                    FloatWindowConfig.setFloatWindowEnabled(true);
                    Intent intent = new Intent(hostActivity, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    floatContainer.setVisibility(View.GONE);
                    floatLayout.setVisibility(View.GONE);
                    FloatViewManager.getInstance().show();
                } else {
                    onFloatBallClicked();
                }
                StatisticLogger.logClick("widget","","home_page");
                break;
            case R.id.rl_private:
                if(RubbishScanner.getCachedResult() != null){
                    returningFromActivity = true;
                    startActivity(new Intent(hostActivity, AppLockPasswordActivity.class));
                    StatisticLogger.logClick("encrypted_album","","home_page");
                }else{
                    ToastUtils.show(hostActivity, R.string.string_main_scan, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.rl_recent:
                if(RubbishScanner.getCachedResult() != null){
                    returningFromActivity = true;
                    startActivity(new Intent(hostActivity, ImageCleanerActivity.class));
                    StatisticLogger.logClick("picture_page","","");
                }else{
                    ToastUtils.show(hostActivity, R.string.string_main_scan, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.rl_screen:
                if(RubbishScanner.getCachedResult() != null){
                    returningFromActivity = true;
                    Intent intent = new Intent(hostActivity, ImageCleanerActivity.class);
                    intent.putExtra("from_source", 2);
                    startActivity(intent);
                    StatisticLogger.logClick("screenshot","","");
                }else{
                    ToastUtils.show(hostActivity, R.string.string_main_scan, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.rl_similar:
                returningFromActivity = true;
                ImageQualityActivity.start(hostActivity);
                StatisticLogger.logClick("similar_pictures","","");
                break;
            case R.id.rl_top:
                returningFromActivity = true;
                startActivity(new Intent(hostActivity, RubbishCleanScanActivity.class));
                StatisticLogger.logClick("junk_clean","","home_page");
                break;
            case R.id.rl_wallpaper:
                returningFromActivity = true;
                startActivity(new Intent(hostActivity, LockSelectWallpaperActivity.class));
                StatisticLogger.logClick("phone_wallpaper","","home_page");
                break;
        }
    }

    /**
     * Copies the event's value into shouldRefresh; because refreshData resets the flag at its end,
     * a false value skips only the next refresh.
     */
    @Subscribe
    public void onSimilarSan(BooleanHolder holder) {
        shouldRefresh = holder.value;
    }

    /**
     * Delivered on the main thread by the ad loop. If either stay-ad id is empty, the loop is
     * stopped so it does not keep firing with nothing to load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLooper(StubBean bean) {
        String unitId = CloudPropertyManager.getString(hostActivity, "ad_config.prop", "main_stay_ad_unitid", "YOUR_MAIN_STAY_AD_UNIT_ID");
        String pId = CloudPropertyManager.getString(hostActivity, "ad_config.prop", "main_stay_ad_pid", "plnf:YOUR_MAIN_STAY_AD_PID");
        Logger.i("HomeFragment", "unitId=" + unitId + ",pId=" + pId);
        if (TextUtils.isEmpty(unitId) || TextUtils.isEmpty(pId)) {
            AdLoopManager.getInstance().stop();
            return;
        }
        // Marks this load as loop-driven so that onAdLoaded records the show count and stops the
        // loop.
        interstitialFromFunc = false;
        loadInterstitialAd(unitId, pId);
    }

    /**
     * A recycle event always forces both scans, overriding any earlier false shouldRefresh.
     */
    @Subscribe
    public void onRecycle(EmptyEvent event) {
        shouldRefresh = true;
        refreshData();
    }

    /**
     * Two independent scans run here: the rubbish scan, gated by canLoad, and the similar-image
     * scan, gated by scanIdle. Both also require shouldRefresh, which this method always leaves
     * true.
     */
    private void refreshData() {
        if (isActivityGone()) return;
        // One-time setup on the first refresh. With overlay permission the system float window is
        // shown and the in-page ball hidden; without it the in-page ball and its tile stay
        // visible.
        if (firstShow) {
            firstShow = false;
            PermanentNotification.showPermanentNotification(App.app);
            boolean appVisible = OverlayPermissionHelper.checkOverlayPermission(hostActivity);
            if (appVisible) {
                // The float window is turned on automatically only when the
                // key_float_window_hand_switch preference is not set.
                if (!PreferenceUtils.getBoolean(App.app, "key_float_window_hand_switch", false)) {
                    FloatWindowConfig.setFloatWindowEnabled(true);
                }
                if (!App.viewManager.isShowing()) {
                    App.viewManager.show();
                }
                floatContainer.setVisibility(View.GONE);
                floatLayout.setVisibility(View.GONE);
            } else {
                floatContainer.setVisibility(View.VISIBLE);
                floatLayout.setVisibility(View.VISIBLE);
            }

            // Stays visible until handler message 2 hides it after the rubbish scan returns.
            loadingText.setVisibility(View.VISIBLE);
        }
        // A static request flag set elsewhere is consumed here and turned into a forced refresh.
        if (BaseActivity.refreshRequested) {
            BaseActivity.refreshRequested = false;
            shouldRefresh = true;
        }
        if (canLoad && shouldRefresh) {
            canLoad = false;
            // Clearing the cached result first means the tiles gated in onClick show the toast
            // until onResult stores the new summary.
            RubbishScanner.setCachedResult(null);
            RubbishScanner.scanAsync(new RubbishScanner.ScanCallback() {
                @Override
                public void onResult(RubbishScanner.ScanSummary result) {
                    if (isActivityGone()) {
                        return;
                    }
                    RubbishScanner.setCachedResult(result);
                    RubbishScanner.lastResult = result;
                    // The recycle records are loaded before the groups are built, because
                    // orderCategories turns ImageCleanerActivity.images into the recently deleted
                    // group.
                    ImageCleanerActivity.images = ImageRecycleRepository.getInstance().getRecordsSince(0L);
                    recycleCount = ImageRecycleRepository.getInstance().countSince(0L);
                    if (result != null && result.items != null) {
                        // The same map is published both as the current and as the pending
                        // grouping.
                        RubbishScanner.itemsByPath = buildRubbishGroups(result);
                        RubbishScanner.pendingItemsByPath = RubbishScanner.itemsByPath;
                        // The all group is always present here because addRubbishCategory puts it
                        // into every map built from a non-null summary.
                        compressCount = 0;
                        for (RubbishItem curItem : RubbishScanner.itemsByPath.get(allLabel).children) {
                            // An image counts as compressible when it exceeds 512 KB, is not a
                            // .gif and has a sourceType other than 16. For example, a 600 KB jpg
                            // counts, but a 600 KB gif or a 400 KB jpg does not.
                            if ((FileSizeUtils.toKb(curItem.size) > 512.0F && !curItem.path.toLowerCase().endsWith(".gif") && (curItem.sourceType != 16))) {
                                compressCount++;
                            }
                        }
                    }
                    privateCount = ImagePrivateRepository.getInstance().countCreatedSince(0L);
                    // Views are updated through the handler, and canLoad is reopened only after
                    // every shared field has been set.
                    handler.sendEmptyMessage(2);
                    canLoad = true;
                }
            });
        }
        // Clears the previous similar-image results before starting a new scan.
        if (scanIdle && shouldRefresh) {
            rubbishScanner.clearResults();
            rubbishScanner.startScan(App.app);
        }
        // Reset at the end so that a false value coming from an event or an ad lasts for one call
        // only.
        shouldRefresh = true;
    }

    /**
     * Stops the ad loop while the fragment is paused; onResume restarts it with a new start time.
     */
    @Override
    public void onPause() {
        super.onPause();
        AdLoopManager.getInstance().stop();
    }

    private void requestPermissions() {
        if (isActivityGone()) return;
        if (permissionHelper == null) {
            permissionHelper = new MainPermissionDialog(hostActivity);
        }
        // The listener is replaced on every call, so only the newest callback runs when the user
        // agrees.
        permissionHelper.setListener(new MainPermissionDialog.AgreeListener() {
            @Override
            public void onAgree() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                }
            }
        });
        DialogUtils.showDialog(permissionHelper);
    }

    /**
     * Requests only the permissions still missing, none of them marked required. The counter is
     * reset so that the grant count matches this call's list; for example, if only phone state is
     * missing, the list has one item and one grant finishes the flow.
     */
    public void requestStoragePermissions() {
        if (isActivityGone()) return;
        permissionRequestCount = 0;
        final List<PermissionItem> requests = new ArrayList<>();
        if (!PermissionManager.hasPermissions(hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PermissionItem request = new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.string_storage), 0);
            request.required = false;
            requests.add(request);
        }
        if (!PermissionManager.hasPermissions(hostActivity, new String[]{Manifest.permission.READ_PHONE_STATE})) {
            // The phone-state item reuses the storage label string.
            PermissionItem request = new PermissionItem(Manifest.permission.READ_PHONE_STATE, getString(R.string.string_storage), 0);
            request.required = false;
            requests.add(request);
        }
        PermissionConfig rationale = new PermissionConfig.Builder()
                .setTitle("")
                .setMessage("")
                .setRequestAll(true)
                .setPermissions(requests)
                .build();
        // The flow ends only when every listed permission has reported onGranted; at that point it
        // dismisses the dialog, refreshes and starts the album service.
        PermissionManager.requestPermissions(hostActivity, rationale, new PermissionCallback() {
            @Override
            public void onGranted(String s) {
                permissionRequestCount++;
                if (permissionRequestCount >= requests.size()) {
                    DialogUtils.dismissDialog(permissionHelper);
                    refreshData();
                    AlbumChangeService.start(App.app);
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onDenied(PermissionItem deniedPermission) {
                if (isActivityGone()) return;
                // The first denial only records the flag; later denials open the app settings page
                if (!PreferenceUtils.getBoolean(App.app, "SP_KEY_SHOW_STORAGE_SETTING_GUIDE", false)) {
                    PreferenceUtils.putBoolean(App.app, "SP_KEY_SHOW_STORAGE_SETTING_GUIDE", true);
                    return;
                }
                if (guideDialog != null) {
                    guideDialog.dismiss();
                }
                // After the second denial the storage guide overlay is shown, the app's system
                // details page is opened, and the permissions are watched so that handler message
                // 1 finishes the flow on return.
                guideDialog = FloatGuideHelper.showStoragePermissionGuide(hostActivity);
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + hostActivity.getPackageName()));
                startActivity(intent);
                PermissionWatcher.getInstance().watch(App.app, permissions, new PermissionListener() {
                    @Override
                    public void onAllGranted(String[] strings) {
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
            }

            @Override
            public void onPermissionResult(String s, boolean b) {

            }
        });
    }

    /**
     * Builds the label-to-group map for one scan. The all group is built first and holds every
     * non-empty item; each item is then also put in a group keyed by its dataPathLabel. For
     * example, items A and B (camera) and C (download) give all {A, B, C}, camera {A, B} and
     * download {C}.
     */
    private HashMap<String, ListGroupItemForRubbish> buildRubbishGroups(RubbishScanner.ScanSummary entry) {
        if (entry == null) {
            return null;
        }
        HashMap<String, ListGroupItemForRubbish> categoryGroups = new HashMap<>();
        addRubbishCategory(categoryGroups, entry);
        // Iterates the summary's own list while holding its lock; addRubbishCategory has already
        // removed the zero-size items from that same list.
        synchronized (entry.items) {
            for (RubbishItem curItem : entry.items) {
                if (curItem.size == 0) {
                    continue;
                }
                // Each item's groupItem now points to its label group, which overrides the
                // all-group link set in addRubbishCategory.
                ListGroupItemForRubbish dataTypeGroup = categoryGroups.get(curItem.dataPathLabel);
                if (dataTypeGroup == null) {
                    dataTypeGroup = new ListGroupItemForRubbish();
                }
                dataTypeGroup.priority = 101;
                dataTypeGroup.totalSize += curItem.size;
                if (dataTypeGroup.children == null) {
                    dataTypeGroup.children = new ArrayList<>();
                }
                dataTypeGroup.children.add(curItem);
                curItem.groupItem = dataTypeGroup;
                categoryGroups.put(curItem.dataPathLabel, dataTypeGroup);
            }
        }
        // Small label groups may be folded into one other group before every group gets the
        // summary's priority as its categoryId.
        mergeSmallCategories(categoryGroups);
        Iterator<Map.Entry<String, ListGroupItemForRubbish>> iterator = categoryGroups.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ListGroupItemForRubbish> entry1 = iterator.next();
            entry1.getValue().categoryId = entry.priority;
        }
        return orderCategories(categoryGroups);
    }

    /**
     * The all group takes the summary's item list itself rather than a copy, so removing zero-size
     * items here also removes them from entry.items.
     */
    private void addRubbishCategory(HashMap<String, ListGroupItemForRubbish> outMap, RubbishScanner.ScanSummary entry) {
        ListGroupItemForRubbish group = new ListGroupItemForRubbish();
        group.priority = 101;
        group.totalSize = entry.totalFiles;
        group.children = entry.items;
        Iterator<RubbishItem> deleteRubbishIter = group.children.iterator();
        while (deleteRubbishIter.hasNext()) {
            RubbishItem itemInfo = deleteRubbishIter.next();
            // These flags are set on every item, including the zero-size ones removed just below.
            itemInfo.checkState = 101;
            itemInfo.fromExternal = true;
            if (itemInfo.size == 0) {
                deleteRubbishIter.remove();
                continue;
            }
            itemInfo.groupItem = group;
        }
        group.execute();
        outMap.put(allLabel, group);
    }

    /**
     * Returns at once when the map holds two groups or fewer. For example, with all 10, camera 5,
     * A 2 and B 3, A and B have fewer than 4 items each and become other, with 5; because 5
     * differs from all's 10, A and B are removed, leaving all, camera and other.
     */
    private void mergeSmallCategories(HashMap<String, ListGroupItemForRubbish> categoryMap) {
        if (categoryMap.size() <= 2) {
            return;
        }
        List<String> mergeCategories = new ArrayList<>();
        for (Map.Entry<String, ListGroupItemForRubbish> entry : categoryMap.entrySet()) {
            // The all, screenshots and camera groups are never merged, whatever their size.
            if (!entry.getKey().equals(allLabel) && !(screenshotsLabel.equals(entry.getKey()) || cameraLabel.equals(entry.getKey())) && entry.getValue().children.size() < 4) {
                mergeCategories.add(entry.getKey());
            }
        }
        // A single small group is left alone; merging needs at least two.
        if (mergeCategories.size() >= 2) {
            ListGroupItemForRubbish otherCategory = new ListGroupItemForRubbish();
            otherCategory.priority = 101;
            otherCategory.children = new ArrayList<>();
            for (String categoryLable : mergeCategories) {
                ListGroupItemForRubbish smallCategory = categoryMap.get(categoryLable);
                Iterator<RubbishItem> groupIter = smallCategory.children.iterator();
                while (groupIter.hasNext()) {
                    RubbishItem groupChild = groupIter.next();
                    // Items are relinked to the other group before they are copied, so that
                    // removing the small groups leaves no item pointing to a dropped group.
                    groupChild.groupItem = otherCategory;
                }
                otherCategory.children.addAll(smallCategory.children);
                otherCategory.totalSize += smallCategory.totalSize;
            }
            categoryMap.put(otherOwnerLabel, otherCategory);
            ListGroupItemForRubbish appCategory = categoryMap.get(allLabel);
            ListGroupItemForRubbish otherFunc = categoryMap.get(otherOwnerLabel);
            // Equal sizes mean every item sits in a small group, so the other group would
            // duplicate all. In that case the other group is dropped and the small groups are
            // kept, and their items point back at their small groups.
            if (appCategory.children.size() == otherFunc.children.size()) {
                categoryMap.remove(otherOwnerLabel);
                for (String categoryLable : mergeCategories) {
                    for (RubbishItem groupChild : categoryMap.get(categoryLable).children) {
                        groupChild.groupItem = categoryMap.get(categoryLable);
                    }
                }
                return;
            }
            for (String categoryLable : mergeCategories) {
                categoryMap.remove(categoryLable);
            }
        }
    }

    /**
     * The insertion order of the result is: all, recently deleted, the other label groups in
     * HashMap order, empty camera and screenshots placeholders if those groups are missing, and
     * other last.
     */
    private LinkedHashMap orderCategories(HashMap<String, ListGroupItemForRubbish> outMap) {
        LinkedHashMap orderedMap = new LinkedHashMap();
        for (Map.Entry<String, ListGroupItemForRubbish> entry : outMap.entrySet()) {
            if (allLabel.equals(entry.getKey())) {
                orderedMap.put(entry.getKey(), entry.getValue());
                break;
            }
        }
        // Built from the recycle records loaded in onResult. Its size is the sum of their file
        // sizes, and each converted item links back to this group.
        ListGroupItemForRubbish recycleListGroupItem = new ListGroupItemForRubbish();
        List<RubbishItem> recycleInfos = new ArrayList<>();
        if (ImageCleanerActivity.images != null && ImageCleanerActivity.images.size() > 0) {
            for (RecycleImage image : ImageCleanerActivity.images) {
                recycleListGroupItem.totalSize += image.fileSize;
                RubbishItem rubbishInfo = image.toMediaItem();
                rubbishInfo.groupItem = recycleListGroupItem;
                recycleInfos.add(rubbishInfo);
            }
        }
        recycleListGroupItem.children = recycleInfos;
        recycleListGroupItem.checked = true;
        recycleListGroupItem.categoryId = 1014;
        orderedMap.put(getResources().getString(R.string.string_image_clean_last_delete_tab), recycleListGroupItem);
        // Iterates a snapshot of the entries, skipping empty keys, all and other, which are placed
        // at fixed positions.
        List<Map.Entry<String, ListGroupItemForRubbish>> entryList = new ArrayList<>(outMap.entrySet());
        for (int i = 0; i < entryList.size(); i++) {
            Map.Entry<String, ListGroupItemForRubbish> entry = entryList.get(i);
            if (entry == null || TextUtils.isEmpty(entry.getKey()) || entry.getKey().equals(allLabel) || entry.getKey().equals(otherOwnerLabel)) continue;
            orderedMap.put(entry.getKey(), entry.getValue());
        }
        // Missing camera or screenshots groups are filled with empty groups, so later lookups by
        // those labels find a group with no children and refreshCounts reads 0.
        if (outMap.get(cameraLabel) == null) {
            ListGroupItemForRubbish listGroupItem = new ListGroupItemForRubbish();
            listGroupItem.children = new ArrayList<>();
            listGroupItem.checked = false;
            listGroupItem.categoryId = 1014;
            orderedMap.put(cameraLabel, listGroupItem);
        }
        if (outMap.get(screenshotsLabel) == null) {
            ListGroupItemForRubbish listGroupItem = new ListGroupItemForRubbish();
            listGroupItem.children = new ArrayList<>();
            listGroupItem.checked = false;
            listGroupItem.categoryId = 1014;
            orderedMap.put(screenshotsLabel, listGroupItem);
        }
        if (outMap.get(otherOwnerLabel) != null) {
            orderedMap.put(otherOwnerLabel, outMap.get(otherOwnerLabel));
        }
        return orderedMap;
    }

    /**
     * Returns true only when the junk-clean guide was shown, so the caller can tell whether the
     * guide took the screen.
     */
    public boolean showGuideIfNeeded() {
        if (isActivityGone()) return false;
        if (JunkGuideDialog.shouldShow()) {
            showRubbishGuide();
            return true;
        }
        return false;
    }

    /**
     * The request is built for the 600x90 banner size type, and nativeAdListener is attached
     * before the final call on the loader, so loaded ads reach bindNativeAd.
     */
    private void loadBannerAd(String placementId, final String unitId) {
        i adRequestParam = new i.a(AdSizeType.BANNER_TYPE_600_90).a(1).b(true).b(30).a(true).d(40).a();
        bannerAd = new h(hostActivity, placementId, unitId, adRequestParam);
        bannerAd.a(nativeAdListener);
        bannerAd.a();
    }

    /**
     * Only onAdLoaded acts, passing the ad and rootView to bindNativeAd; the other callbacks only
     * log.
     */
    NativeAdLoadListener nativeAdListener = new NativeAdLoadListener() {

        @Override
        public void onAdFail(AdError adError, AdOrder adInfo) {
            Logger.d("HomeFragment", "请求原生广告失败");
            if (adInfo != null) {
                Logger.d("HomeFragment", "请求原生广告失败 adOrder = " + adInfo.getAdPlacementId());
            }
        }

        @Override
        public void onAdLoaded(g nativeAd, boolean isFromCache) {
            Logger.d("HomeFragment", "请求原生广告成功 = " + nativeAd.k());
            bindNativeAd(nativeAd, rootView);
        }

        @Override
        public void onRealRequest(AdOrder adInfo) {
            if (adInfo != null) {
                Logger.d("HomeFragment", "真正开始请求原生广告 getAdPlacementId = " + adInfo.getAdPlacementId());
            }
        }

        @Override
        public void onAdFailLast(AdError adError) {
            Logger.d("HomeFragment", "onAdFailLast =====");
        }
    };

    /**
     * Makes the ad area visible and, depending on a boolean from the ad, binds the native
     * container's title, summary, icon, image, call-to-action and choice views, or clears the
     * banner container and binds it. The click-view list passed in is empty.
     */
    private void bindNativeAd(final g nativeAd, View rootView) {
        adLayout.setVisibility(View.VISIBLE);

        final ViewGroup nativeAdContainer = (ViewGroup) rootView.findViewById(R.id.native_ad_container);
        final ViewGroup bannerContainer = (ViewGroup) rootView.findViewById(R.id.banner_container);

        final ArrayList<View> clickViews = new ArrayList<>();
        j viewBinder;
        Logger.d("HomeFragment", "广告素材类型 = " + nativeAd.e().c);
        Logger.d("HomeFragment", "获取广告源广告类型 = " + nativeAd.l());
        Logger.d("HomeFragment", "获取广告点击行为 = " + nativeAd.f().e);
        if (nativeAd.i()) {
            nativeAdContainer.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.GONE);
            viewBinder = new j.a(nativeAdContainer)
                    .a(R.id.ads_titile)
                    .b(R.id.ads_summary)
                    .d(R.id.ads_icon)
                    .f(R.id.ads_image)
                    .c(R.id.call_to_action)
                    .e(com.pribetix.albumexpert.R.id.ads_choice)
                    .a();
        } else {// banner广告
            nativeAdContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
            bannerContainer.removeAllViews();
            viewBinder = new j.a(bannerContainer)
                    .e(R.id.banner_container)
                    .a();
        }
        //将view绑定到property上去
        nativeAd.a(viewBinder, clickViews);

        // The dislike button acts only when the ad's own check passes; the listener it registers
        // only logs the reason or the cancel.
        View dislikeBtn = rootView.findViewById(R.id.img_juhe_native_dislike);
        dislikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (nativeAd.m()) {
                    nativeAd.a(new DislikeListener() {
                        @Override
                        public void onSelected(int reason, String reasonMsg) {
                            Logger.d("HomeFragment", "Dislike onSelected =" + reason + "  " + reasonMsg);

                        }

                        @Override
                        public void onCancel() {
                            Logger.d("HomeFragment", "Dislike onCancel");

                        }
                    });
                    nativeAd.n();
                }
            }
        });

        //添加广告事件监听器
        nativeAd.a(new NativeEventListener() {
            @Override
            public void onAdImpressed() {
                Logger.d("HomeFragment", "onAdImpressed");
            }

            @Override
            public void onAdClicked() {
                Logger.d("HomeFragment", "onAdClicked");
            }

            @Override
            public void onAdDismissed() {
                Logger.d("HomeFragment", "onAdDismissed");

            }
        });
        nativeAd.a(new DownloadEventListener() {
            @Override
            public void onDownloadFinished(String pkgName) {
                Logger.d("HomeFragment", "onDownloadFinished =====   " + pkgName);

            }

            @Override
            public void onDownloadFailed(String pkgName) {
                Logger.d("HomeFragment", "onDownloadFinished =====   " + pkgName);
            }

            @Override
            public void onInstalled(String pkgName) {
                Logger.d("HomeFragment", "onInstalled =====   " + pkgName);

            }

            @Override
            public void onDownloadStarted(String pkgName) {

            }
        });
    }

    /**
     * Before the field is replaced, any existing instance gets the same two calls that
     * onDestroyView makes. The new one uses the application context and interstitialListener.
     */
    private void loadInterstitialAd(final String unitId, String pId) {
        f adRequestParam = new f.a(AdSizeType.INTERSTITIAL_TYPE_2_3).a(true).a();
        if (interstitialAd != null) {
            interstitialAd.a((InterstitialAdLoadListener) null);
            interstitialAd.e();
        }
        interstitialAd = new e(App.app, unitId, pId, adRequestParam);
        interstitialAd.a(interstitialListener);
        interstitialAd.d();
    }

    /**
     * Only onAdLoaded acts; a failure is only logged, and the loop keeps running until onPause or
     * a loaded loop ad stops it.
     */
    InterstitialAdLoadListener interstitialListener = new InterstitialAdLoadListener() {

        @Override
        public void onAdFail(AdError adError, AdOrder adInfo) {
            Logger.d("HomeFragment", "请求插屏失败 == " + adError.toString());

        }

        @Override
        public void onRealRequest(AdOrder adInfo) {

        }

        @Override
        public void onAdLoaded(e inter, boolean isFromCache) {
            if (isActivityGone()) {
                return;
            }
            // For loop ads, the persisted show count goes up by one, the show time is saved and
            // the loop is stopped until the next onResume.
            if (!interstitialFromFunc) {
                int freezingCount = AdLoopManager.getShowCount(hostActivity);
                AdLoopManager.setShowCount(hostActivity, freezingCount + 1);
                AdLoopManager.saveShowTime(hostActivity);
                AdLoopManager.getInstance().setStartTime(System.currentTimeMillis());
                AdLoopManager.getInstance().stop();
            }
            Logger.d("HomeFragment", "请求插屏成功 == isCacheAd " + isFromCache);
            inter.a(new InterstitialEventListener() {

                @Override
                public void onAdImpressed() {
                    Logger.d("HomeFragment", "Inter onAdImpressed");
                }

                @Override
                public void onAdClicked() {
                    Logger.d("HomeFragment", "Inter onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    Logger.d("HomeFragment", "Inter onAdClosed");
                }
            });
            inter.a(new DownloadEventListener() {
                @Override
                public void onDownloadFinished(String pkgName) {
                    Logger.d("HomeFragment", "onDownloadFinished =====   " + pkgName);

                }

                @Override
                public void onDownloadFailed(String pkgName) {
                    Logger.d("HomeFragment", "onDownloadFinished =====   " + pkgName);
                }

                @Override
                public void onInstalled(String pkgName) {
                    Logger.d("HomeFragment", "onInstalled =====   " + pkgName);

                }

                @Override
                public void onDownloadStarted(String pkgName) {

                }
            });
            // When the loaded ad passes its check and is shown, shouldRefresh is cleared so that
            // the next refreshData call, such as the one from onResume, skips both scans once.
            if (inter.g()) {
                shouldRefresh = false;
                inter.f();
            }
        }

    };

    /**
     * features_ad defaults to 1, which counts as enabled. Both ids must be non-empty, and the flag
     * is set so that onAdLoaded skips the loop bookkeeping.
     */
    public void loadFuncAd() {
        int openSecondaryPage = CloudPropertyManager.getInt(App.app, "ad_config.prop", "features_ad", 1);
        String unitId = CloudPropertyManager.getString(App.app, "ad_config.prop", "func_ad_unitid", "YOUR_FUNC_AD_UNIT_ID");
        String pId = CloudPropertyManager.getString(App.app, "ad_config.prop", "func_ad_pid", "plnf:YOUR_FUNC_AD_PID");
        Logger.i("HomeFragment", "op=" + openSecondaryPage + ",unitId=" + unitId + ",pId=" + pId);
        boolean canShowAd = openSecondaryPage == 1;
        if (canShowAd && !TextUtils.isEmpty(unitId) && !TextUtils.isEmpty(pId)) {
            interstitialFromFunc = true;
            loadInterstitialAd(unitId, pId);
        }
    }

    /**
     * Drags the ball by screen-space deltas and snaps it to the nearer side edge on release. The
     * start point is kept separately from the last point, to tell a drag from a tap.
     */
    View.OnTouchListener floatTouchListener = new View.OnTouchListener() {
        float lastX;
        float lastY;
        float firstX;
        float firstY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    firstX = event.getRawX();
                    firstY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getRawX() - lastX;
                    float moveY = event.getRawY() - lastY;
                    // The compound assignment truncates the float delta into the int margin on
                    // each move, so fractions of a pixel are dropped.
                    floatBallParams.leftMargin += moveX;
                    floatBallParams.topMargin += moveY;
                    floatBall.setDisplayState(true, false);
                    floatContainer.updateViewLayout(floatBall, floatBallParams);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    float lastMoveX = event.getRawX();
                    float lastMoveY = event.getRawY();
                    int endX = 0;
                    // The snap uses the finger's x, not the ball's. On a 1080 px screen, a release
                    // at 500 snaps to margin 0, and a release at 600 snaps to 1080 minus the ball
                    // width.
                    if (lastMoveX < screenWidth / 2) {
                        endX = 0;
                        isLeftSide = true;
                    } else {
                        endX = screenWidth - floatBall.ballWidth;
                        isLeftSide = false;
                    }
                    // The top margin is clamped only near the top and bottom; a release in between
                    // keeps the dragged margin. With a 100 px ball, a release at y 20 sets the
                    // margin to 50.
                    if (lastMoveY <= (floatBall.ballHeight / 2)) {
                        lastMoveY = (floatBall.ballHeight / 2);
                        floatBallParams.topMargin = (int) lastMoveY;
                    } else if (lastMoveY >= (screenHeight - floatBall.ballHeight)) {
                        lastMoveY = screenHeight - floatBall.ballHeight;
                        floatBallParams.topMargin = (int) lastMoveY;
                    }
                    floatBallParams.leftMargin = endX;
                    floatBall.setDisplayState(false, isLeftSide);
                    floatContainer.updateViewLayout(floatBall, floatBallParams);
                    // Returning true consumes the up event so the click listener does not fire.
                    // That needs the finger to have moved more than 6 px from the touch-down point
                    // on either axis; otherwise the event falls through as a
                    // click.
                    if (Math.abs(event.getRawX() - firstX) > 6 || Math.abs(event.getRawY() - firstY) > 6) {
                        return true;
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Used when the in-page ball is tapped; it shares its steps with the rl_float case in onClick.
     */
    View.OnClickListener floatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean appVisible = OverlayPermissionHelper.checkOverlayPermission(hostActivity);
            if (appVisible) {
                FloatWindowConfig.setFloatWindowEnabled(true);
                Intent intent = new Intent(hostActivity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                floatContainer.setVisibility(View.GONE);
                floatLayout.setVisibility(View.GONE);
                FloatViewManager.getInstance().show();
            } else {
                onFloatBallClicked();
            }
            StatisticLogger.logClick("widget","","home_page");
        }
    };

    /**
     * Reads the hidden status_bar_height dimension id through reflection and resolves it with the
     * app's resources; any failure along the way returns 0.
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        java.lang.reflect.Field field = null;
        int x = 0, sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = App.app.getResources().getDimensionPixelSize(x);//状态栏高度。
        } catch (Exception e1) {
            sbar = 0;
        }
        return sbar;
    }

    /**
     * Any earlier guide is dismissed first, and the poll restarts immediately from message 6.
     * pollDelay is not reset here, so repeated clicks share the one-minute budget.
     */
    private void onFloatBallClicked() {
        if (guideDialog != null) {
            guideDialog.dismiss();
        }
        handler.removeMessages(6);
        handler.sendEmptyMessage(6);

        guideDialog = FloatGuideHelper.showFloatPermissionGuide(hostActivity);
    }

    private void openMainFromFloat() {
        // The permission is checked again here. If OverlayPermissionHelper still reports none, nothing
        // happens, and polling has already stopped by then.
        boolean appVisible = OverlayPermissionHelper.checkOverlayPermission(hostActivity);
        if (appVisible) {
            FloatWindowConfig.setFloatWindowEnabled(true);
            Intent intent = new Intent(hostActivity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            floatContainer.setVisibility(View.GONE);
            floatLayout.setVisibility(View.GONE);
            FloatViewManager.getInstance().show();
        }
    }

    /**
     * The dialog and its listener are created once. Confirming opens the junk-clean scan, marks
     * the return for a feature ad, and dismisses the dialog.
     */
    private void showRubbishGuide() {
        if (guideHelper == null) {
            guideHelper = new JunkGuideDialog(hostActivity);
            guideHelper.setListener(new JunkGuideDialog.GuideListener() {
                @Override
                public void onConfirm() {
                    returningFromActivity = true;
                    startActivity(new Intent(hostActivity, RubbishCleanScanActivity.class));
                    DialogUtils.dismissDialog(guideHelper);
                }
            });
        }
        DialogUtils.showDialog(guideHelper);
    }
}
