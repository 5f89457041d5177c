/*
 * Shows a full-screen charging screen that tracks battery progress while the device charges. The
 * static start method passes the starting level and start time as extras. onCreate reads them,
 * picks a rotating background, sizes the progress view once its width is measured and starts a
 * one-second elapsed-time ticker. EventBus delivers ProgressInfo updates on the main thread, which
 * recompute charge speed, progress width, level text and the blinking title, while a
 * ChargingStoppedEvent closes the screen. The back button and back key go home through
 * TransitionSplashActivity or just finish, depending on a cloud property, and the close action
 * always goes home.
 */
package com.pribetix.albumexpert.ui.activity.charge;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import clean.BatteryStatus;
import clean.ChargeMonitor;
import clean.ChargingStoppedEvent;
import clean.CleanUtils;
import clean.CloudPropertyManager;
import clean.ProgressInfo;
import clean.StatisticLogger;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.PowerChargeInfo;
import com.pribetix.albumexpert.bean.ViewTypeItem;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.set.SettingActivity;
import com.pribetix.albumexpert.ui.widget.PowerShareView;
import com.pribetix.albumexpert.ui.widget.PressHighlighter;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PowerConnectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Battery percentage when charging began, read from the "data_level" extra and 0 when absent;
     * it is the baseline for the speed calculation and for the first progress width.
     */
    private int initialLevel = 0;
    /**
     * Subtracted from SystemClock.elapsedRealtime() in batteryChangeEvent, so callers must supply
     * it on that same clock.
     */
    private long startTime = 0;

    /**
     * Static, so it is shared by every instance for the life of the process; each start call
     * increments it and onCreate uses it to rotate the background.
     */
    private static int instanceCount = 0;
    /**
     * 17 backgrounds, picked by instanceCount modulo the array length.
     */
    int backgroundDrawables[] = new int[]{R.drawable.charge_one, R.drawable.charge_two, R.drawable.charge_three,
            R.drawable.charge_four, R.drawable.charge_five, R.drawable.charge_six, R.drawable.charge_seven,
            R.drawable.charge_eight, R.drawable.charge_nine, R.drawable.charge_eleven,
            R.drawable.charge_twelve, R.drawable.charge_thirteen, R.drawable.charge_fourteen, R.drawable.charge_fifteen,
            R.drawable.charge_sixteen, R.drawable.charge_eighteen, R.drawable.charge_nineteen};

    /**
     * Extras are only attached when initialLevel is above 0, so a launch with level 0 leaves both
     * initialLevel and startTime at 0 in the new screen.
     */
    public static void start(Context context, int initialLevel, long startTime) {
        if (context == null) {
            return;
        }
        instanceCount++;
        Intent intent = new Intent(context, PowerConnectActivity.class);
        if (initialLevel > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("data_level", initialLevel);
            bundle.putLong("start_time", startTime);
            intent.putExtras(bundle);
        }
        // CLEAR_TOP removes activities above an existing instance of this screen in the task;
        // NEW_TASK is added below because Android requires it when starting an activity from a
        // non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private Context appContext = null;
    private LocalBroadcastManager broadcastManager;

    private LinearLayout parentLayout;
    private TextView chargeTimeView = null, chargedLevelView = null, warningTitleView = null, batteryLevelView = null;
    private PowerShareView shareView;
    private TextView dischargeText;
    private ImageView backButton;
    private ObjectAnimator alphaAnimator;

    private long elapsedMillis = 0L;
    /**
     * Message 101 is a self-reposting one-second tick. elapsedMillis advances by a fixed 1000 per
     * tick rather than reading a clock, so the shown time counts from this screen's creation, not
     * from startTime. The chain runs until onDestroy removes the pending message.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                elapsedMillis = elapsedMillis + 1000L;
                // formatDuration is given whole seconds, e.g. after 90 ticks it receives 90.
                chargeTimeView.setText(PowerChargeActivity.formatDuration(appContext, elapsedMillis / 1000));
                timerHandler.sendEmptyMessageDelayed(101, 1000L);
            }
        }
    };

    private long elapsedTime = 0;
    private int chargeStatus = 0;
    private int batteryLevel = 0;
    /**
     * Percent gained per minute, set in batteryChangeEvent and shown with one decimal; it stays 0
     * until the first event arrives.
     */
    private float chargeSpeed;
    /**
     * Full width of the share view measured at first layout; batteryChangeEvent substitutes 144dp
     * when it is still under 100px.
     */
    private int chargeViewWidth;
    private int backgroundIndex;
    /**
     * Cloud property with default 1. A value of 1 sends every exit to MainActivity through the
     * splash; any other value just finishes and hides the discharge text.
     */
    private int backToHome;

    /**
     * View-type holders: idle is type 0, charging is 1, charged is 2.
     */
    public static class ChargeItems {
        static class ChargingItem implements ViewTypeItem {
            /**
             * Defaults to 101 and is only overwritten with batteryScale when updateInfo receives a
             * non-null chargeInfo.
             */
            public int level = 101;

            @Override
            public int getViewType() {
                return 1;
            }
        }

        static class IdleItem implements ViewTypeItem {
            /**
             * Filled from a fresh BatteryStatus snapshot on every updateInfo: status into
             * levelValue and the full flag into isActive.
             */
            public int levelValue = -1;
            public boolean isActive = false;

            @Override
            public int getViewType() {
                return 0;
            }
        }

        static class ChargedItem implements ViewTypeItem {
            @Override
            public int getViewType() {
                return 2;
            }
        }
    }

    private ChargeItems.ChargingItem chargingItem = null;
    private ChargeItems.IdleItem idleItem = null;
    private ChargeItems.ChargedItem chargedItem = null;
    private PowerChargeInfo chargeInfo;

    /**
     * handleIntent runs before any layout because it may call finish when "check_to_stop" is set.
     * The isFinishing check then returns before inflating views, registering on EventBus or
     * starting the ticker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticLogger.logShow("type_interstitial_ad", "HomeActivity", "Charging Assistant2");

        appContext = getApplicationContext();
        handleIntent(getIntent());

        if (isFinishing()) {
            return;
        }

        // Clears any pending ticks so that only the single chain posted at the end of onCreate
        // runs.
        if (null != timerHandler) {
            timerHandler.removeCallbacksAndMessages(null);
        }

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_power_connect_layout);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        EventBus.getDefault().register(this);

        initItems();

        // Records this popup's time and increments the stored show count.
        ChargeMonitor.setLastPopupTime(this, System.currentTimeMillis());
        ChargeMonitor.setPopupShowTimes(this, ChargeMonitor.getPopupShowTimes(this) + 1);

        chargeTimeView = findViewById(R.id.layout_id_charge_time);
        chargedLevelView = findViewById(R.id.layout_id_charged_level);
        warningTitleView = findViewById(R.id.layout_id_warnning_title);
        batteryLevelView = findViewById(R.id.layout_id_battery_level);
        shareView = findViewById(R.id.charge_lottie);
        dischargeText = findViewById(R.id.discharge_text);
        parentLayout = findViewById(R.id.activity_discharge_parent);

        // Rotate the background image with every launch
        if (instanceCount > 0) {
            // Example: the first start call makes instanceCount 1, which gives index 1. The 18th
            // call gives 18 % 17 = 1 again. A launch that bypasses start, with the count still 0,
            // keeps index 0.
            backgroundIndex = instanceCount % backgroundDrawables.length;
        }

        Drawable drawable = getResources().getDrawable(backgroundDrawables[backgroundIndex]);
        parentLayout.setBackground(drawable);

        // The listener is attached before backToHome is read, but the value is checked at click
        // time, so the cloud value set just below applies.
        dischargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backToHome == 1) {
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.putExtra("extra_type_enter_anim", 0);
                    intent.putExtra("extra_from_activity_stack_navigator", 1012);
                    intent.putExtra("extra_can_show_guide_on_home", false);
                    TransitionSplashActivity.launch(PowerConnectActivity.this, intent);
                    StatisticLogger.logShow("homepage", null, "charge");
                    finish();
                }
            }
        });

        backToHome = CloudPropertyManager.getInt(getApplicationContext(), "power_info_text.prop", "back_charge_home", 1);
        if (backToHome != 1) {
            dischargeText.setVisibility(View.GONE);
        }

        // The view's width is 0 until layout, so sizing waits for the first global layout. The
        // listener removes itself, so it runs once. Example: a measured width of 300px at
        // initialLevel 40 gives a width of 120px.
        shareView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    shareView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    shareView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                chargeViewWidth = shareView.getWidth();
                // At 100 or above, the full measured width from the layout is kept.
                if (initialLevel < 100) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) shareView.getLayoutParams();
                    layoutParams.width = (int) (chargeViewWidth * initialLevel / 100f);
                    shareView.setLayoutParams(layoutParams);
                    shareView.refresh();
                }
            }
        });

        // The first title depends only on the start level; batteryChangeEvent replaces it on each
        // update.
        if (initialLevel >= 100) {
            warningTitleView.setText("已充满");
            batteryLevelView.setText(String.format(Locale.US, "%1$s%%", String.valueOf(100)));
            stopBlink(warningTitleView);
        } else {
            warningTitleView.setText(getString(R.string.battery_time_running));
            startBlink(warningTitleView);
        }

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        View v = findViewById(R.id.layout_discharge_setting);
        v.setOnClickListener(this);
        PressHighlighter.applyTouchFeedback(v);

        v = findViewById(R.id.layout_discharge_close);
        v.setOnClickListener(this);
        PressHighlighter.applyTouchFeedback(v);

        // The first tick fires one second after creation.
        if (timerHandler != null) {
            timerHandler.sendEmptyMessageDelayed(101, 1000L);
        }
    }

    private void initItems() {
        chargingItem = new ChargeItems.ChargingItem();
        idleItem = new ChargeItems.IdleItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the texts from chargeInfo, if present, and from a current battery snapshot
        // each time the screen returns to the foreground.
        updateInfo(chargeInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isFinishing()) {
            return;
        }
        // handleIntent is not called here, so extras on the new intent are not read; only the
        // display is refreshed.
        updateInfo(chargeInfo);
    }

    /**
     * finish() does not end this method, so the level and start time are still read when
     * "check_to_stop" is true.
     */
    private void handleIntent(Intent intent) {
        intent.getBooleanExtra("FROM_SETTING", false);
        if (intent != null) {
            boolean mIsCharging = intent.getBooleanExtra("check_to_stop", false);
            if (mIsCharging) {
                finish();
            }
        }
        if (intent != null) {
            try {
                initialLevel = intent.getIntExtra("data_level", 0);
                startTime = intent.getLongExtra("start_time", 0L);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Copies chargeInfo fields only when it is non-null. The speed text uses the last computed
     * chargeSpeed, and the level shown comes from the battery snapshot, not from chargeInfo.
     */
    private void updateInfo(PowerChargeInfo chargeInfo) {

        if (chargeInfo != null) {
            elapsedTime = chargeInfo.chargeTime;
            chargeStatus = chargeInfo.chargeLevel;
            chargingItem.level = chargeInfo.batteryScale;
        }
        // The power_every_min string receives the speed already formatted to one decimal, e.g.
        // "0.5", and is rendered as HTML.
        chargedLevelView.setText(Html.fromHtml(String.format(Locale.US, getString(R.string.power_every_min), String.format("%.1f", chargeSpeed))));

        BatteryStatus.Snapshot snapshot = BatteryStatus.getBatteryStatus(appContext);
        idleItem.levelValue = snapshot.status;
        idleItem.isActive = snapshot.isFull;
        batteryLevel = snapshot.level;

        updateBatteryLevel(chargeInfo);
    }

    /**
     * Shows the batteryLevel field as a percentage, e.g. 57 becomes "57%".
     */
    private void updateBatteryLevel(PowerChargeInfo planInfo) {
        batteryLevelView.setText(String.format(Locale.US, "%1$s%%", String.valueOf(batteryLevel)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                StatisticLogger.logClick("charging_assistant_on_page", "close", "");
                if (backToHome == 1) {
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.putExtra("extra_type_enter_anim", 0);
                    intent.putExtra("extra_from_activity_stack_navigator", 1012);
                    intent.putExtra("extra_can_show_guide_on_home", false);
                    TransitionSplashActivity.launch(this, intent);
                    StatisticLogger.logShow("homepage", null, "charge");
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.layout_discharge_setting:
                SettingActivity.start(this, "Charge Assistant");
                StatisticLogger.logClick("Charging Assistant", "Settings", "Activity");
                break;
            case R.id.layout_discharge_close:
                StatisticLogger.logClick("charging_assistant_on_page", "ok", "");
                // Close always goes home with navigator code 1013 and the home guide allowed,
                // whereas the back paths use 1012 and disable the guide.
                exitToHome(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back-button branch, so the back key and the back icon behave the same.
        if (backToHome == 1) {
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.putExtra("extra_type_enter_anim", 0);
            intent.putExtra("extra_from_activity_stack_navigator", 1012);
            intent.putExtra("extra_can_show_guide_on_home", false);
            TransitionSplashActivity.launch(this, intent);
            StatisticLogger.logShow("homepage", null, "charge");
            finish();
        } else {
            finish();
        }
    }

    /**
     * With flag false the screen only finishes without opening home.
     */
    private void exitToHome(boolean flag) {
        if (flag) {
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.putExtra("extra_type_enter_anim", 0);
            intent.putExtra("extra_from_activity_stack_navigator", 1013);
            intent.putExtra("extra_can_show_guide_on_home", true);
            TransitionSplashActivity.launch(this, intent);
            StatisticLogger.logShow("homepage", null, "charge");
        }
        finish();
    }

    /**
     * Runs on the main thread because it touches views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void batteryChangeEvent(ProgressInfo progressInfo) {
        if (progressInfo == null) {
            return;
        }

        long currentTimeStamp = SystemClock.elapsedRealtime();
        elapsedTime = currentTimeStamp - startTime;
        // When startTime is 0 or negative, the difference is at least the current clock value, so
        // elapsedTime resets to 0 and the speed stays 0.
        if (elapsedTime >= currentTimeStamp) {
            elapsedTime = 0L;
        }
        chargeSpeed = 0.0f;
        batteryLevel = progressInfo.index;

        // Percent gained per minute since charging started
        int val = (progressInfo.index - initialLevel);
        // Speed is computed only after more than one minute, which keeps a tiny divisor from
        // inflating the rate. Example: initialLevel 40, index 55 and 30 minutes elapsed give 15 /
        // 30 = 0.5 percent per minute. A finished charge or a negative result is shown as 0.
        if (elapsedTime > 60 * 1000) {
            chargeSpeed = (val / ((elapsedTime / (60f * 1000))));
            if (progressInfo.finished || chargeSpeed < 0) {
                chargeSpeed = 0.0f;
            }
        }

        // Covers events that arrive before the layout listener has measured the view.
        if (chargeViewWidth < 100) {
            chargeViewWidth = CleanUtils.dpToPx(this, 144.0F);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) shareView.getLayoutParams();
        // A finished charge fills the whole view and shows 100 whatever index reports.
        if (progressInfo.finished) {
            batteryLevel = 100;
            warningTitleView.setText("已充满");
            stopBlink(warningTitleView);
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            warningTitleView.setText(getString(R.string.battery_time_running));
            startBlink(warningTitleView);
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            // Width scales with the level, e.g. 300px at index 55 gives 165px.
            layoutParams.width = (int) (chargeViewWidth * progressInfo.index / 100f);
        }
        shareView.setLayoutParams(layoutParams);

        chargedLevelView.setText(Html.fromHtml(String.format(Locale.US, getString(R.string.power_every_min), String.format("%.1f", chargeSpeed))));
        batteryLevelView.setText(String.format(Locale.US, "%1$s%%", String.valueOf(batteryLevel)));
    }

    /**
     * The animator is created once, bound to the first view passed in; later calls restart that
     * same animator. It fades alpha from 0.3 to 1 over one second and repeats indefinitely, since
     * -1 is ValueAnimator.INFINITE.
     */
    private void startBlink(View view) {

        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1.0f);
        }

        if (view != null) {
            alphaAnimator.setDuration(1000);
            alphaAnimator.setRepeatCount(-1);
            alphaAnimator.start();
        }
    }

    /**
     * Nulling the animator after cancelling makes the next startBlink build a fresh one.
     */
    private void stopBlink(View view) {
        if (view != null && alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
    }


    /**
     * Unregisters from EventBus, stops the self-reposting tick, ends the blink animation and
     * releases the share view, so nothing keeps updating a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        stopBlink(warningTitleView);
        if (shareView != null) {
            shareView.release();
        }
    }

    /**
     * Closes the screen as soon as charging stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishPage(ChargingStoppedEvent event) {
        finish();
    }
}
