/*
 * Runs a result page. onCreate reads the launch intent, inflates a shared layout and wires the
 * header views, the result list and the back button. It schedules enter-transition timing through
 * a main-thread Handler and then asks the subclass to load its content. Cloud settings decide
 * whether an interstitial ad and a native ad are requested. A loaded native ad is kept in adItem;
 * the handler swaps the placeholder image for the arc and the list, and the list is reloaded so
 * its change callback appends the ad. Every exit routes through onBackPressed, which marks
 * closedByUser and posts a BooleanHolder(false) event.
 */
package com.pribetix.albumexpert.ui.activity.rubbish;

import android.animation.ObjectAnimator;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import clean.AdError;
import clean.AdInfo;
import clean.AdLoadListener;
import clean.BooleanHolder;
import clean.DownloadListener;
import clean.InterstitialAdListener;
import clean.Logger;
import clean.NativeAdFactory;
import clean.StatisticLogger;
import clean.CloudPropertyManager;
import clean.AdType;
import clean.NativeAdListener;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.AdItem;
import com.pribetix.albumexpert.bean.ViewTypeItem;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.CommonRecyclerView;
import com.pribetix.albumexpert.utils.rubbish.RubbishDelegate;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.hulk.mediation.openapi.e;
import org.hulk.mediation.openapi.f;
import org.hulk.mediation.openapi.g;
import org.hulk.mediation.openapi.h;
import org.hulk.mediation.openapi.i;

/**
 * A concrete page supplies handleIntent, called from readIntent during onCreate; getAdStyle,
 * called each time the list builds a view holder; and loadContent, called once near the end of
 * onCreate's view setup.
 */
public abstract class CommonResultBaseActivity extends BaseActivity implements View.OnClickListener {
    protected ImageView backButton;

    protected LinearLayout resultTextLayout;
    protected TextView titleView;
    protected TextView contentView;
    protected TextView middleView;
    protected ImageView goIcon;

    protected ImageView arcView;
    protected ImageView noShowView;

    private Animation backAnimation;
    ObjectAnimator arcAnimator;
    ObjectAnimator resultAnimator;

    /**
     * These flags are static, so they are shared by every instance and readable from other
     * classes. onBackPressed sets closedByUser to true and nothing in this class clears it.
     * resultShown is set true in onCreate and cleared whenever the list reports a change.
     */
    public static boolean closedByUser;
    public static boolean resultShown;

    private static boolean transitionDone;

    public String pageSource;

    private FrameLayout bannerContainer;  // 横幅广告容器
    private CommonRecyclerView resultRecyclerView;
    private boolean backToHome = false;
    private boolean adRequested = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * these cases run on the main thread and may touch views. 101 closes the page. 104 shows the
     * placeholder and hides the arc and list. 105 reverses that. Codes not matched by the switch
     * do nothing here.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    onBackPressed();
                    break;
                case 104:
                    noShowView.setVisibility(View.VISIBLE);
                    arcView.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the list's layout space, so the page does
                    // not reflow when 105 makes it visible again.
                    resultRecyclerView.setVisibility(View.INVISIBLE);
                    break;
                case 105:
                    noShowView.setVisibility(View.GONE);
                    arcView.setVisibility(View.VISIBLE);
                    resultRecyclerView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    private Context appContext = null;
    private int currentType = -1;
    private boolean contentReady = false;

    protected abstract void handleIntent(Intent intent);

    protected abstract int getAdStyle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent, and so the subclass's handleIntent, runs before setContentView, while every
        // view field is still null.
        readIntent();

        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(102);
        }
        setContentView(R.layout.activity_common_result_new);
        appContext = getApplicationContext();
        // 设置状态栏颜色
        setStatusBarColor(getResources().getColor(R.color.color_main));

        backButton = (ImageView) findViewById(R.id.layout_common_result_back);

        resultTextLayout = (LinearLayout) findViewById(R.id.layout_common_result_text_ll);
        // Shared-element enter transitions pair views by transition name, so "RESULT" here and
        // "CONTENT" below are the names a launching screen's shared elements are matched against.
        ViewCompat.setTransitionName(resultTextLayout, "RESULT");
        titleView = (TextView) findViewById(R.id.layout_common_result_text_title);
        contentView = (TextView) findViewById(R.id.layout_common_result_text_content);
        middleView = (TextView) findViewById(R.id.layout_common_result_text_middle);
        goIcon = (ImageView) findViewById(R.id.layout_common_result_text_icongo);

        resultRecyclerView = (CommonRecyclerView) findViewById(R.id.layout_common_result_rl);

        arcView = (ImageView) findViewById(R.id.result_arc);
        noShowView = (ImageView) findViewById(R.id.result_no_show);

        // 初始化横幅广告容器
        bannerContainer = (FrameLayout) findViewById(R.id.banner_container);
        ViewCompat.setTransitionName(resultRecyclerView, "CONTENT");

        // On this path a 300 ms message 103 is queued as a fallback. If the shared-element start
        // callback fires, it removes that message. The end callback then re-queues 103 after the
        // delay returned by RubbishDelegate.getWindowFlags(window, true). Without a shared
        // element, the fallback stays queued.
        if (RubbishDelegate.isAvailable()) {
            uiHandler.sendEmptyMessageDelayed(103, 300);
            final TransitionSet transition = new TransitionSet();
            getWindow().setEnterTransition(transition);

            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    if (uiHandler.hasMessages(103)) {
                        uiHandler.removeMessages(103);
                    }
                }

                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    uiHandler.sendEmptyMessageDelayed(103, RubbishDelegate.getWindowFlags(getWindow(), true));
                }
            });
        } else {
            // Without the transition, 103 is queued once, after the delay getWindowFlags returns
            // for false.
            uiHandler.sendEmptyMessageDelayed(103, RubbishDelegate.getWindowFlags(getWindow(), false));
        }

        loadContent();
        resultRecyclerView.setCallback(recyclerCallback);
        backButton.setOnClickListener(this);
        // Marks the result as shown; the list callback clears this again on the first list change.
        resultShown = true;

        // An interstitial is requested only when features_ad reads exactly 1 and both id strings
        // are non-empty. TextUtils.isEmpty treats null and "" alike. The 1 and the two id strings
        // passed here are the fallback values handed to CloudPropertyManager.
        int interEnable = CloudPropertyManager.getInt(this, "ad_config.prop", "features_ad", 1);
        String interUnitId = CloudPropertyManager.getString(this, "ad_config.prop", "func_ad_unitid", "FUNC_AD_UNIT_ID");
        String interPid = CloudPropertyManager.getString(this, "ad_config.prop", "func_ad_pid", "FUNC_AD_PID");
        Logger.d("CommonResultNewActivity", "op=" + interEnable + ",unitId=" + interUnitId + ",pId=" + interPid);
        if (interEnable == 1) {
            if (!TextUtils.isEmpty(interUnitId) && !TextUtils.isEmpty(interPid)) {
                loadInterstitialAd(interUnitId, interPid);
            }
        }

        // 立即显示 noShowView
        uiHandler.sendEmptyMessage(104);

        // 加载原生广告
        int adResultPage = CloudPropertyManager.getInt(this, "ad_config.prop", "ad_result_page", 1);
        String adResultUnitId = CloudPropertyManager.getString(this, "ad_config.prop", "ad_result_unitid", "RESULT_AD_UNIT_ID");
        String adResultPid = CloudPropertyManager.getString(this, "ad_config.prop", "ad_result_pid", "RESULT_AD_PID");
        Logger.d("CommonResultNewActivity", "nativeOp=" + adResultPage + ",nativeUnitId=" + adResultUnitId + ",nativepId=" + adResultPid);
        // The native ad follows the same gate as the interstitial, using ad_result_page and its
        // own unit and placement ids.
        if (adResultPage == 1) {
            if (!TextUtils.isEmpty(adResultUnitId) && !TextUtils.isEmpty(adResultPid)) {
                loadNativeAd(adResultUnitId, adResultPid);
            }
        }

        StatisticLogger.logShow("result_page", "", "junk_clean");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (closeOnRestart) {
            onBackPressed();
            closeOnRestart = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The back button (through goBack) and handler message 101 both land here. Each exit
        // therefore sets closedByUser, posts the event and logs the close click after the
        // superclass has started finishing the activity.
        super.onBackPressed();
        CommonResultBaseActivity.closedByUser = true;
        EventBus.getDefault().post(new BooleanHolder(false));

        StatisticLogger.logClick("close", "", "junk_clean_result_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * When the extra is absent, backToHome takes its default of true. With a null intent it keeps
     * its field value of false. handleIntent is still called with that null, so implementations
     * must accept null.
     */
    protected void readIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            backToHome = intent.getBooleanExtra("backToHome", true);
        }

        handleIntent(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_common_result_back) {
            goBack();
        }
    }

    public void goBack() {
        onBackPressed();
    }

    /**
     * Builds the list's view holders and hooks list changes. layoutAnimPlayed lives in this single
     * callback instance, so the bottom-to-up layout animation is installed on the list only the
     * first time a holder is created.
     */
    private CommonRecyclerView.Callback recyclerCallback = new CommonRecyclerView.Callback() {


        private boolean layoutAnimPlayed = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup viewGroup, int viewType) {
            if (!layoutAnimPlayed) {
                LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.layoutanim_bottom_to_up);

                resultRecyclerView.setLayoutAnimation(layoutAnimationController);
                layoutAnimPlayed = true;
            }

            // Each holder comes from NativeAdFactory, combining the view type with pageSource, the
            // static ResultCommonTransitionActivity.lastResultType and the subclass's ad style.
            return NativeAdFactory.createViewHolder(context,
                    viewGroup,
                    viewType,
                    pageSource,
                    ResultCommonTransitionActivity.lastResultType,
                    getAdStyle());
        }

        // Runs whenever the list's items change and may append to the list it is handed. adItem is
        // null until the native ad loads, so before that the list is left unchanged. Afterwards,
        // the ad goes at the end, after the subclass's items.
        @Override
        public void onListChanged(List<ViewTypeItem> items) {
            resultShown = false;

            if (adItem != null) {
                items.add(adItem);
            }
        }
    };

    public abstract void loadContent();


    private boolean closeOnRestart = false;

    /**
     * removeCallbacksAndMessages(null) drops every pending message, including delayed 101, 103 and
     * 104, so none of them reaches views of a destroyed page. Each ad object has its listener
     * replaced with null before e() or c() is called on it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backAnimation != null) {
            backAnimation.cancel();
        }

        uiHandler.removeCallbacksAndMessages(null);
        if (arcAnimator != null && arcAnimator.isRunning()) {
            arcAnimator.cancel();
        }
        if (resultAnimator != null && resultAnimator.isRunning()) {
            resultAnimator.cancel();
        }

        if (interstitialAd != null) {
            interstitialAd.a((AdLoadListener) null);
            interstitialAd.e();
        }

        if (nativeAd != null) {
            nativeAd.a(null);
            nativeAd.c();
        }
    }

    private boolean adShown = false;
    private long startTime = 0L;
    private long lastTime = 0L;
    private boolean pendingFlag = false;


    // JUNHE 相关成员变量
    private e interstitialAd;
    private h nativeAd;
    /**
     * Assigned only from the native ad's onAdLoaded callback and read by the list's onListChanged.
     */
    private ViewTypeItem adItem;

    // 加载插屏广告
    private void loadInterstitialAd(String unitId, String pid) {
        // The size value is built from AdType.INTERSTITIAL_TYPE_2_3. interstitialListener is
        // attached before d() is invoked, so it is in place for any callback d() triggers.
        f adSize = new f.a(AdType.INTERSTITIAL_TYPE_2_3).a(true).a();
        interstitialAd = new e(getApplicationContext(), unitId, pid, adSize);
        interstitialAd.a(interstitialListener);
        interstitialAd.d();
    }

    // 加载原生广告
    private void loadNativeAd(String unitId, String pid) {
        // The size value is built from AdType.NATIVE_TYPE_156_100. The listener below is attached
        // before a() is invoked.
        i nativeAdSize = new i.a(AdType.NATIVE_TYPE_156_100).a(1).d(32).a();
        nativeAd = new h(getApplicationContext().getApplicationContext(), unitId, pid, nativeAdSize);

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onAdFailed(AdError adError, AdInfo adInfo) {
                Logger.i("CommonResultNewActivity", "junhe请求原生广告失败");
            }

            @Override
            public void onAdLoaded(g nativeAd, boolean b) {
                Logger.i("CommonResultNewActivity", "junhe请求原生广告成功");
                if (nativeAd != null) {
                    AdItem adItem = new AdItem();
                    adItem.nativeAd = nativeAd;
                    CommonResultBaseActivity.this.adItem = adItem;
                    if (nativeAd == null) {
                        uiHandler.sendEmptyMessage(104);
                    } else {
                        uiHandler.sendEmptyMessage(105);
                        resultRecyclerView.reloadItems();
                    }

                }

            }

            @Override
            public void onAdRequested(AdInfo adInfo) {
                Logger.i("CommonResultNewActivity", "开始请求广告");
            }
        };
        nativeAd.a(nativeAdListener);

        nativeAd.a();
    }

    /**
     * On load, this listener attaches an interstitial listener and a download listener that only
     * log. It then calls f() only when g() returns true; otherwise it leaves the loaded object
     * untouched. The parameter interstitialAd shadows the field.
     */
    AdLoadListener interstitialListener = new AdLoadListener() {
        @Override
        public void onAdRequested(AdInfo adInfo) {

        }

        @Override
        public void onAdFailed(AdError adError, AdInfo adInfo) {
            Logger.i("CommonResultNewActivity", "请求插屏失败 == " + adError.toString());
        }

        @Override
        public void onAdLoaded(e interstitialAd, boolean b) {
            Logger.i("CommonResultNewActivity", "请求插屏成功 == isCacheAd " + b);
            interstitialAd.a(new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    Logger.i("CommonResultNewActivity", "Inter onAdClosed");
                }

                @Override
                public void onAdImpressed() {
                    Logger.i("CommonResultNewActivity", "Inter onAdImpressed");
                }

                @Override
                public void onAdClicked() {
                    Logger.i("CommonResultNewActivity", "Inter onAdClicked");
                }

            });
            interstitialAd.a(new DownloadListener() {

                @Override
                public void onDownloadStarted(String s) {

                }

                @Override
                public void onDownloadFinished(String s) {
                    Logger.i("CommonResultNewActivity", "onDownloadFinished =====   " + s);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Logger.i("CommonResultNewActivity", "onDownloadFinished =====   " + s);
                }

                @Override
                public void onInstalled(String s) {
                    Logger.i("CommonResultNewActivity", "onInstalled =====   " + s);
                }
            });
            if(!interstitialAd.g()){
                return;
            }
            interstitialAd.f();
        }
    };

}
