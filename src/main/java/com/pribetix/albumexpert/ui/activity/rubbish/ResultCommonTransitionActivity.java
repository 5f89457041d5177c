/*
 * Shows a short "done" screen before a cleaning result page. onCreate reads texts, a text size and
 * an optional vertical position from the intent extras, and initViews positions a Lottie check
 * animation just above a text block once layout is known. Playing that animation leads, on its
 * end, to openResultAndFinish, which opens the result page and closes this screen. The back button
 * and the back key take the same exit without waiting for the animation. The handler and
 * playCompleteAnimation share the transitionDone flag so that the handler starts the animation at
 * most once.
 */
package com.pribetix.albumexpert.ui.activity.rubbish;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import clean.EmptyTask;

import com.airbnb.lottie.LottieAnimationView;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 结果过渡界面：播放完成动画后跳转到结果界面并关闭自身
 */

public class ResultCommonTransitionActivity extends BaseActivity implements
        View.OnClickListener {
    private static final int MSG_AD_SHOWN = 100;
    private static final int MSG_AD_IMMEDIATE_SHOWN = 102;
    private static final int MSG_AD_DELAY_IMMEDIATE_SHOWN = 103;
    /**
     * Set in every onCreate, so it holds the result type of the most recently created instance.
     */
    public static int lastResultType;
    private ImageView backButton;
    private LottieAnimationView completeCheckAnim;
    /**
     * Stays -1 when the extra is missing, and openResultAndFinish then opens nothing before
     * finishing.
     */
    private int resultType = -1;
    private int adInteractionType = -1;
    private TextView titleView;
    private LinearLayout topLayout;
    private boolean backClicked;
    private boolean useAnim = false;
    private int bottomContentTextSize = 0;
    private float textEndY;
    // 是否已开始过渡动画
    private boolean transitionDone;
    /**
     * MSG_AD_SHOWN starts the animation and drops the other two pending messages.
     * MSG_AD_IMMEDIATE_SHOWN only forwards to MSG_AD_SHOWN. MSG_AD_DELAY_IMMEDIATE_SHOWN is the
     * delayed fallback queued by onCreate.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_AD_SHOWN:
                    removeMessages(MSG_AD_IMMEDIATE_SHOWN);
                    removeMessages(MSG_AD_DELAY_IMMEDIATE_SHOWN);
                    // Guards against a second start when the animation was already begun by
                    // another path.
                    if (transitionDone) {
                        return;
                    }
                    playCompleteAnimation();
                    break;
                case MSG_AD_IMMEDIATE_SHOWN:
                    sendEmptyMessage(MSG_AD_SHOWN);
                    break;
                case MSG_AD_DELAY_IMMEDIATE_SHOWN:
                    // The fallback only starts the animation if nothing is still waited for, no
                    // start is already queued and the activity is not closing.
                    if (!isWaitingForAd()) {
                        // 过渡动画还没有开始，则进行过渡动画
                        if (!hasMessages(MSG_AD_SHOWN) && !transitionDone && !isFinishing()) {
                            handler.sendEmptyMessage(MSG_AD_SHOWN);
                        }
                    }
                    break;
            }
        }
    };
    private String title;
    private boolean finishOnResume;
    private boolean pendingFlag = false;
    private TextView titleTextView;
    private TextView contentTextView;
    private LinearLayout textContainer;
    private String bottomTitle;
    private String bottomContent;
    private Intent resultIntent = null;
    private boolean receiverRegistered;
    private View pivotView = null;

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (isFinishing()) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The result type and animation flag are read before super.onCreate, so they are already
        // set when the base class runs.
        resultType = getIntent().getIntExtra("RESULT_TYPE", -1); // 获取结果界面的类型
        adInteractionType = getIntent().getIntExtra("AD_INTERACTION_TYPE", -1);
        lastResultType = resultType;

        useAnim = getIntent().getBooleanExtra("use_anim", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_transition_new);
        super.setStatusBarColor(getResources().getColor(R.color.color_main));
        // getExtras() is dereferenced directly here, so the launching intent must carry an extras
        // bundle.
        bottomTitle = getIntent().getExtras().getString("commontransition_bottomtitle_text");
        bottomContent = getIntent().getExtras().getString("commontransition_bottomcontent_text");
        // A missing size reads as 0, which keeps the layout's own text size in initViews.
        bottomContentTextSize = getIntent().getExtras().getInt("commontransition_bottomcontent_textsize");
        // A missing value reads as 0, which makes initViews place the text at the pivot view
        // instead.
        textEndY = getIntent().getExtras().getFloat("commontransition_textend_y");
        title = getIntent().getExtras().getString("commontransition_title_text");
        registerActionReceiver();

        // isWaitingForAd returns false, so the else branch is not reached and the animation starts
        // right after initViews.
        boolean needLoadInterstitial = isWaitingForAd();
        initViews();

        if (!needLoadInterstitial) {
            playCompleteAnimation();
        } else {
            // 10s后若过渡动画仍未开始则进行过渡动画
            handler.sendEmptyMessageDelayed(MSG_AD_DELAY_IMMEDIATE_SHOWN, 10000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishOnResume) {
            openResultAndFinish(true);
        }
    }

    private void initViews() {
        super.setStatusBarColor(getResources().getColor(R.color.color_main));
        topLayout = (LinearLayout) findViewById(R.id.top);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        textContainer = (LinearLayout) findViewById(R.id.layout_commontransition_text_ll);
        titleTextView = (TextView) findViewById(R.id.layout_commontransition_text_title);
        // Shares the text block with the next screen under the transition name "RESULT".
        ViewCompat.setTransitionName(textContainer, "RESULT");
        // Size and white color are applied together, and only when a size was passed.
        if (bottomContentTextSize != 0) {
            titleTextView.setTextSize(bottomContentTextSize);
            titleTextView.setTextColor(getResources().getColor(R.color.white));
        }
        contentTextView = (TextView) findViewById(R.id.layout_commontransition_text_content);
        backButton.setOnClickListener(this);
        setBottomText();
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.junk_files);
        } else {
            titleView.setText(title);
        }
        titleView.setTextColor(getResources().getColor(R.color.white));
        pivotView = findViewById(R.id.layout_rubbish_pivot);
        backButton.setImageResource(R.drawable.icon_title_white_back);
        completeCheckAnim = (LottieAnimationView) findViewById(R.id.complete_check_anim);

        topLayout.setBackgroundColor(getResources().getColor(R.color.color_main));

        // Positions are set after the first layout pass, when view heights and the pivot's y are
        // known. The listener removes itself on API 16 and later so it runs once.
        textContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    textContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Centres the text block on the pivot. For example, a pivot y of 800 and a block
                // height of 200 give 700. The halving is integer division, so a height of 201 also
                // gives 100.
                int textYPosition = (int) (pivotView.getY() - textContainer.getHeight() / 2);
                Log.i("mLinearText", textContainer.getHeight() / 2 + "");
                Log.i("mPivotView", pivotView.getY() + "");
                Log.i("textYPosition", textYPosition + "");
                if (textEndY != 0) {
                    // The check animation's bottom edge sits qb_px_23 above the text's top,
                    // whichever y is used.
                    completeCheckAnim.setY(textEndY - getResources().getDimension(R.dimen.qb_px_23) - completeCheckAnim.getHeight());
                    textContainer.setY(textEndY);
                } else {
                    completeCheckAnim.setY(textYPosition - getResources().getDimension(R.dimen.qb_px_23) - completeCheckAnim.getHeight());
                    textContainer.setY(textYPosition);
                }
            }
        });

        completeCheckAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The result page is opened and this screen finished before the EmptyTask event is
                // posted on the default EventBus.
                openResultAndFinish(true);
                EventBus.getDefault().post(new EmptyTask());
            }
        });
    }

    private void openResultAndFinish(boolean finish) {
        // Only type 303 has a result page here. All original extras are copied forward, and
        // AD_FROM_SOURCE is added or overwritten.
        if (resultType == 303) {
            Intent intent = new Intent(ResultCommonTransitionActivity.this, RubbishCleanedResultActivity.class);
            if (getIntent() != null && getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            intent.putExtra("AD_FROM_SOURCE", "JunkFilesResultPage");
            startActivity(intent);
        }
        // Every shown caller passes true, so the screen always closes.
        if (finish) {
            finish();
        }
    }


    private void setBottomText() {
        // An empty bottom title hides its view. An empty content string leaves the layout's own
        // text in place.
        if (!TextUtils.isEmpty(bottomTitle)) {
            titleTextView.setText(bottomTitle);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bottomContent)) {
            contentTextView.setText(bottomContent);
        }
    }

    /**
     * 播放过渡动画
     */
    private void playCompleteAnimation() {
        // The flag is set before playback starts, so a queued MSG_AD_SHOWN that arrives later
        // returns without restarting.
        transitionDone = true;
        completeCheckAnim.playAnimation();
    }

    private void registerActionReceiver() {
        // Prevents a double registration. If registering throws, the error is swallowed and the
        // flag stays false.
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_powersave_window_removed");
        filter.addAction("action_boost_window_removed");
        try {
            registerReceiver(actionReceiver, filter);
            receiverRegistered = true;
        } catch (Exception e) {
        }
    }

    private void unregisterActionReceiver() {
        if (!receiverRegistered) {
            return;
        }
        // The flag is cleared before unregistering, so a failing unregister is not retried.
        receiverRegistered = false;
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterActionReceiver();
        // Drops any queued fallback or start message so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        completeCheckAnim.cancelAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            backClicked = true;
            onBackPressed();
        }
    }

    /**
     * Back skips the rest of the animation and goes straight to the result page.
     */
    @Override
    public void onBackPressed() {
        openResultAndFinish(true);
    }


    /**
     * Returns a constant false, so no caller ever waits for an ad.
     */
    private boolean isWaitingForAd() {
        return false;
    }
}
