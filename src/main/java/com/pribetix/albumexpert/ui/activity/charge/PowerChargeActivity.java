/*
 * Shows a charging report: the charge duration, the level gained, the battery percent with a
 * warning banner, and a list whose rows are built by ChargeItemFactory. A PowerChargeInfo arrives
 * as the data_return parcelable, which readIntent parks in incomingInfo. onResume and onNewIntent
 * then promote it to currentInfo before updateUi merges it with live battery data from the sticky
 * ACTION_BATTERY_CHANGED intent. The activity listens on the default EventBus between onCreate and
 * onDestroy, and any ChargingStartedEvent closes it. The exit paths either finish outright or
 * first open MainActivity through TransitionSplashActivity, depending on the cloud property
 * back_charge_home.
 */
package com.pribetix.albumexpert.ui.activity.charge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clean.BatteryStatus;
import clean.ChargingStartedEvent;
import clean.CloudPropertyManager;
import clean.StatisticLogger;
import clean.TemperatureFormatter;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.PowerChargeInfo;
import com.pribetix.albumexpert.bean.ViewTypeItem;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.set.SettingActivity;
import com.pribetix.albumexpert.ui.widget.BatteryStatusHorizontalView;
import com.pribetix.albumexpert.ui.widget.CommonRecyclerView;
import com.pribetix.albumexpert.ui.widget.PressHighlighter;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PowerChargeActivity extends BaseActivity implements View.OnClickListener {

    private PowerChargeInfo incomingInfo = null;
    private Context appContext = null;

    private CommonRecyclerView statList = null;
    private LayoutInflater inflater = null;
    private PowerChargeInfo currentInfo;

    /**
     * Counts calls to launch() for the whole process, including calls with a null context;
     * onCreate uses it to rotate the background image.
     */
    private static int launchCount = 0;

    /**
     * Opens the charge screen; adds FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
     */
    public static void launch(Context context, PowerChargeInfo info) {
        launchCount++;
        if (null != context) {
            Intent launchIntent = new Intent(context, PowerChargeActivity.class);
            if (null != info) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data_return", info);
                launchIntent.putExtras(bundle);
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!(context instanceof Activity)) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(launchIntent);
        }
    }

    /**
     * Holders come from ChargeItemFactory; binding casts every holder to ItemViewHolder, which
     * createViewHolder produces only for view types 0 and 1.
     */
    private CommonRecyclerView.Callback listCallback = new CommonRecyclerView.Callback() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
            return ChargeItemFactory.createViewHolder(context, viewType, inflater, parent);
        }

        @Override
        public boolean onBindViewHolder(RecyclerView.ViewHolder holder, ViewTypeItem item, int position) {
            ChargeItemFactory.ItemViewHolder itemVH = (ChargeItemFactory.ItemViewHolder) holder;
            itemVH.bind(item);
            return true;
        }

        @Override
        public void onListChanged(List<ViewTypeItem> items) {
            onItemsChanged(items);
        }
    };

    private TextView chargeTimeText = null;
    private TextView chargedLevelText = null;
    private ImageView warningTipIcon = null;
    private TextView warningTitleText = null;
    private TextView warningSummaryText = null;
    private BatteryStatusHorizontalView batteryStatusView = null;
    private TextView batteryLevelText = null;

    /**
     * Duration in milliseconds, taken from the last non-null info; it is divided by 1000 before
     * formatting.
     */
    private long chargeDurationMs = 0;
    private int chargeLevel = 0;
    /**
     * Battery percent from the current BatteryStatus snapshot; it drives both the low-battery
     * warning thresholds and the level text.
     */
    private int currentPercent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticLogger.logShow("Start Showing Discharge", "Activity", "disCharge");

        appContext = getApplicationContext();
        // Registered before the early return below, so onDestroy's unregister still has a matching
        // register even when the activity finishes during creation.
        EventBus.getDefault().register(this);

        final Intent intent = getIntent();
        readIntent(intent);

        // readIntent calls finish() when check_to_stop is true; returning here skips inflating the
        // layout and wiring views for a screen that is already closing.
        if (isFinishing()) {
            StatisticLogger.logShowWithCategory(
                    "Charging Assistant Diagnosis", "Activity", "disCharge", "Activity Finishing");
            return;
        }

        // Must run before any updateUi call, because updateUi writes into speedItem and
        // temperatureItem.
        initItems();

        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_discharge);
        // Set before setCallback and reloadItems, because the list callback passes this inflater
        // to ChargeItemFactory when it creates holders.
        inflater = LayoutInflater.from(appContext);

        statList = (CommonRecyclerView) findViewById(R.id.layout_battery_stat_list);
        LinearLayoutManager layoutManager = (LinearLayoutManager) statList.getLayoutManager();
        // Stacking from the end lays the rows out against the bottom of the list.
        layoutManager.setStackFromEnd(true);
        statList.setCallback(listCallback);
        statList.reloadItems();


        chargeTimeText = (TextView) findViewById(R.id.layout_id_charge_time);
        chargedLevelText = (TextView) findViewById(R.id.layout_id_charged_level);
        warningTipIcon = (ImageView) findViewById(R.id.layout_id_warnning_tip);
        warningTitleText = (TextView) findViewById(R.id.layout_id_warnning_title);
        warningSummaryText = (TextView) findViewById(R.id.layout_id_warnning_summary);
        batteryStatusView = (BatteryStatusHorizontalView) findViewById(R.id.layout_id_battery_status);
        batteryLevelText = (TextView) findViewById(R.id.layout_id_battery_level);

        parentLayout = (LinearLayout) findViewById(R.id.activity_discharge_parent);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        dischargeText = (TextView) findViewById(R.id.discharge_text);
        dischargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // backChargeHome is assigned below, after this listener is attached, but clicks
                // can only arrive once onCreate has finished, so the listener sees the cloud
                // value.
                if (backChargeHome == 1) {
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.putExtra("extra_type_enter_anim", 0);
                    intent.putExtra("extra_from_activity_stack_navigator", 1012);
                    intent.putExtra("extra_can_show_guide_on_home", false);
                    TransitionSplashActivity.launch(PowerChargeActivity.this, intent);
                    StatisticLogger.logShow("homepage", null, "charge");
                    finish();
                }
            }
        });
        // Defaults to 1 when the property is absent; any other value hides the discharge text and
        // makes the back actions simply finish.
        backChargeHome = CloudPropertyManager.getInt(getApplicationContext(),
                "power_info_text.prop", "back_charge_home", 1);
        if (backChargeHome != 1) {
            dischargeText.setVisibility(View.GONE);
        }

        View btnDischargeSetting = findViewById(R.id.layout_discharge_setting);
        btnDischargeSetting.setOnClickListener(this);
        PressHighlighter.applyTouchFeedback(btnDischargeSetting);

        View btnDisclosure = findViewById(R.id.layout_discharge_close);
        btnDisclosure.setOnClickListener(this);
        PressHighlighter.applyTouchFeedback(btnDisclosure);

        // Picks one of the 17 drawables by launch count: launchCount 20 gives 20 % 17 = 3, which
        // is charge_four. A screen started without launch() keeps index 0.
        int length = backgroundDrawables.length;
        if (launchCount > 0) {
            backgroundIndex = launchCount % length;
        }
        parentLayout.setBackground(getResources().getDrawable(backgroundDrawables[backgroundIndex]));
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "Charging Assistant Show");
        bundle.putString("container_s", "Activity");
        bundle.putString("from_source_s", "Charging Assistant");
        bundle.putString("text_s", incomingInfo == null ? "-1" : incomingInfo.chargedLevel + "");
        bundle.putLong("duration_l", incomingInfo == null ? 0 : incomingInfo.chargeDuration);
        bundle.putString("flag_s", incomingInfo == null ? "" : incomingInfo.flag + "");
    }

    int[] backgroundDrawables = {R.drawable.charge_one, R.drawable.charge_two,
            R.drawable.charge_three, R.drawable.charge_four, R.drawable.charge_five,
            R.drawable.charge_six, R.drawable.charge_seven, R.drawable.charge_eight,
            R.drawable.charge_nine, R.drawable.charge_eleven,
            R.drawable.charge_twelve, R.drawable.charge_thirteen, R.drawable.charge_fourteen,
            R.drawable.charge_fifteen, R.drawable.charge_sixteen, R.drawable.charge_eighteen, R.drawable.charge_nineteen};

    private ChargeItemFactory.SpeedItem speedItem = null;
    private ChargeItemFactory.TemperatureItem temperatureItem = null;
    private ChargeItemFactory.PlaceholderItem placeholderItem = null;

    /**
     * placeholderItem is not created here, so only the temperature and speed items carry state for
     * updateUi.
     */
    private void initItems() {
        speedItem = new ChargeItemFactory.SpeedItem();
        temperatureItem = new ChargeItemFactory.TemperatureItem();
    }

    /**
     * Data delivered by an earlier intent is applied on every resume, and the list is reloaded so
     * its rows can pick up the updated item fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        promoteIncomingInfo();
        updateUi(currentInfo);

        if (statList != null) {
            statList.reloadItems();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent can carry check_to_stop, in which case the activity is already finishing
        // and the refresh is skipped.
        readIntent(intent);

        if (isFinishing()) {
            return;
        }

        promoteIncomingInfo();
        updateUi(currentInfo);
    }

    /**
     * incomingInfo is overwritten only when the intent carries a data_return parcelable; an intent
     * without one keeps any info not yet promoted. A failed read or cast is swallowed, which also
     * leaves the previous value.
     */
    private void readIntent(Intent intent) {
        intent.getBooleanExtra("FROM_SETTING", false);
        if (intent != null) {
            boolean checkToStop = intent.getBooleanExtra("check_to_stop", false);
            if (checkToStop) {
                finish();
            }
        }
        if (null != intent) {
            try {
                Parcelable parcelable = intent.getParcelableExtra("data_return");
                if (null != parcelable) {
                    incomingInfo = (PowerChargeInfo) parcelable;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hands incomingInfo over once and clears it, so a later resume with no new intent reuses
     * currentInfo rather than stale pending data.
     */
    private void promoteIncomingInfo() {
        if (null != incomingInfo) {
            currentInfo = incomingInfo;
            incomingInfo = null;
        }
    }

    /**
     * With a null cInfo the duration, level and speed keep their previous values (0, 0 and 101 at
     * first), while temperature and percent are always refreshed. For example, a chargeDuration of
     * 5,430,000 ms becomes 5430 s for formatDuration.
     */
    private void updateUi(PowerChargeInfo cInfo) {
        if (cInfo != null) {
            chargeDurationMs = cInfo.chargeDuration;
            chargeLevel = cInfo.chargedLevel;
            speedItem.speedLevel = cInfo.speedLevel;
        }

        chargeTimeText.setText(formatDuration(appContext, this.chargeDurationMs / 1000));
        // A negative charged level leaves the text as it was instead of showing a negative
        // percentage.
        if (chargeLevel >= 0) {
            chargedLevelText.setText(String.format(Locale.US, "%1$s%%",
                    String.valueOf(this.chargeLevel)));
        }

        BatteryStatus.Snapshot status = BatteryStatus.getBatteryStatus(appContext);
        // Passing a null receiver only returns the sticky battery intent without registering
        // anything. EXTRA_TEMPERATURE is in tenths of a degree Celsius, and -1 marks a missing
        // reading.
        Intent battery = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        temperatureItem.temperature = battery == null ? -1
                : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        temperatureItem.overheated = battery != null && battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)
                == BatteryManager.BATTERY_HEALTH_OVERHEAT;
        currentPercent = status.level;
        updateBatteryStatus(cInfo);
    }

    /**
     * Chooses the banner in priority order. chargeState 0 gives the overcharge warning (problem
     * 100). Otherwise plugType 5 gives the unstable-charger warning (102), while plugType 2 adds
     * nothing. Only without those does the percent count: below 20 gives a low-battery warning
     * (104), and below 50 gives problem 105 with no warning. For example, chargeState 1, plugType
     * 1 and 35% end at 105 with the good-status title.
     */
    private void updateBatteryStatus(PowerChargeInfo cInfo) {
        // Reset first so that a problem code set by an earlier call does not persist when the
        // conditions have changed.
        batteryStatusView.setBatteryProblem(103);
        boolean isAbnormal = false;
        if (null != cInfo) {
            int type = cInfo.chargeState;
            if (type == 0) {
                isAbnormal = true;
                warningTipIcon.setVisibility(View.VISIBLE);
                warningTitleText.setText(getString(R.string.overcharge));
                warningSummaryText.setVisibility(View.VISIBLE);
                warningSummaryText.setText("电池充满电后请及时拔除电源");
                batteryStatusView.setBatteryProblem(100);
            } else {
                if (cInfo.plugType == 2) {
                    // no warning for this plug type
                } else if (cInfo.plugType == 5) {
                    isAbnormal = true;
                    warningTipIcon.setVisibility(View.VISIBLE);
                    warningTitleText.setText("充电器不稳定");
                    warningSummaryText.setVisibility(View.VISIBLE);
                    warningSummaryText.setText(getString(R.string.plz_use_org_charger));
                    batteryStatusView.setBatteryProblem(102);
                }
            }
        }

        if (!isAbnormal) {
            if (this.currentPercent < 20) {
                isAbnormal = true;
                warningTipIcon.setVisibility(View.VISIBLE);
                warningTitleText.setText("电量过低");
                warningSummaryText.setVisibility(View.INVISIBLE);
                batteryStatusView.setBatteryProblem(104);
            } else if (this.currentPercent < 50) {
                batteryStatusView.setBatteryProblem(105);
            }
        }

        // Any earlier warning icon or summary is hidden here, so views left visible by a previous
        // update are restored to the normal state.
        if (!isAbnormal) {
            warningTipIcon.setVisibility(View.GONE);
            warningTitleText.setText("充电状态良好");
            warningSummaryText.setVisibility(View.INVISIBLE);
        }

        batteryStatusView.setBatteryLevel(currentPercent);
        batteryLevelText.setText(String.format(Locale.US, "%1$s%%", String.valueOf(currentPercent)));
    }

    private ImageView backButton;
    private TextView dischargeText;
    private LinearLayout parentLayout;
    private int backgroundIndex;
    private int backChargeHome;

    /**
     * The back button behaves like onBackPressed but also logs a close click; settings opens on
     * top without finishing; the close button always goes home with navigator 1013, whatever
     * backChargeHome is.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                StatisticLogger.logClick("charging_assistant_off_page", "close", "");
                if (backChargeHome == 1) {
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
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.layout_discharge_close:
                StatisticLogger.logClick("charging_assistant_off_page", "ok", "");
                closeAndGoHome(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (backChargeHome == 1) {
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
     * goHome is unboxed, so a null argument would throw. The activity finishes whether or not
     * MainActivity was started.
     */
    private void closeAndGoHome(Boolean goHome) {
        if (goHome) {
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.putExtra("extra_type_enter_anim", 0);
            intent.putExtra("extra_from_activity_stack_navigator", 1013);
            intent.putExtra("extra_can_show_guide_on_home", false);
            TransitionSplashActivity.launch(this, intent);
            StatisticLogger.logShow("homepage", null, "charge");
        }
        finish();
    }

    private void onItemsChanged(List<ViewTypeItem> items) {
    }

    /**
     * View type 0 is temperature, 1 is speed and 2 is placeholder. Both inflateItemView and
     * createViewHolder return null for any type other than 0 or 1.
     */
    public static class ChargeItemFactory {
        static View inflateItemView(Context context, int viewType,
                                    LayoutInflater inflater, ViewGroup parent) {
            View view = null;
            if (viewType == 0 || viewType == 1) {
                view = inflater.inflate(R.layout.layout_discharge_item, parent, false);
            }
            return view;
        }

        static abstract class ItemViewHolder extends RecyclerView.ViewHolder {
            public abstract void bind(ViewTypeItem item);

            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        static RecyclerView.ViewHolder createViewHolder(Context context,
                                                        int viewType, LayoutInflater inflater, ViewGroup parent) {
            View view = inflateItemView(context, viewType, inflater, parent);
            if (null != view) {
                switch (viewType) {
                    case 0:
                        return new TemperatureViewHolder(view);
                    case 1:
                        return new SpeedViewHolder(view);
                    case 2:
                    default:
                        break;
                }
            }

            return null;
        }

        static class SpeedItem implements ViewTypeItem {

            /**
             * Overwritten from PowerChargeInfo.speedLevel in updateUi whenever the info is
             * non-null.
             */
            public int speedLevel = 101;

            @Override
            public int getViewType() {
                return 1;
            }
        }

        static class SpeedViewHolder extends ItemViewHolder {
            private ImageView statusIcon = null;
            private TextView titleText = null;
            private TextView summaryText = null;
            private ImageView tipIcon = null;
            private Context context = null;

            @Override
            public void bind(ViewTypeItem item) {
                ChargeItemFactory.SpeedItem sItem = (ChargeItemFactory.SpeedItem) item;
                int level = sItem.speedLevel;

                titleText.setText(R.string.charge_speed);
            }

            public SpeedViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                statusIcon = (ImageView) itemView.findViewById(R.id.status);
                titleText = (TextView) itemView.findViewById(R.id.title);
                summaryText = (TextView) itemView.findViewById(R.id.summary);
                tipIcon = (ImageView) itemView.findViewById(R.id.tip);
            }
        }

        static class PlaceholderItem implements ViewTypeItem {

            @Override
            public int getViewType() {
                return 2;
            }
        }


        static class TemperatureItem implements ViewTypeItem {
            /**
             * In tenths of a degree Celsius as read from the battery intent; -1 when no reading
             * was available.
             */
            public int temperature = -1;
            public boolean overheated = false;

            @Override
            public int getViewType() {
                return 0;
            }
        }

        static class TemperatureViewHolder extends ItemViewHolder {
            private ImageView statusIcon = null;
            private TextView titleText = null;
            private TextView summaryText = null;
            private ImageView tipIcon = null;
            private Context context = null;

            @Override
            public void bind(ViewTypeItem item) {
                TemperatureItem tItem = (TemperatureItem) item;
                boolean isTempOverheated = tItem.overheated;

                int temperature = tItem.temperature;
                if (temperature > 0) {
                    String tempStr = TemperatureFormatter.format(
                            context, temperature / 10, 1);
                    summaryText.setText(tempStr);

                    if (!isTempOverheated) {
                        statusIcon.setImageResource(R.drawable.drawable_discharge_temp_normal);
                        tipIcon.setImageResource(R.drawable.drawable_discharge_tips_safe);
                    } else {
                        statusIcon.setImageResource(R.drawable.drawable_discharge_temp_high);
                        tipIcon.setImageResource(R.drawable.drawable_discharge_tips_danger);
                    }
                } else {
                    summaryText.setText(context.getString(R.string.normal));
                }
                titleText.setText("电池温度");
            }


            public TemperatureViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                statusIcon = (ImageView) itemView.findViewById(R.id.status);
                titleText = (TextView) itemView.findViewById(R.id.title);
                summaryText = (TextView) itemView.findViewById(R.id.summary);
                tipIcon = (ImageView) itemView.findViewById(R.id.tip);
            }
        }

    }


    /**
     * Takes seconds. Any exception or an empty result from the system format falls back to
     * DateUtils.formatElapsedTime, which gives MM:SS or H:MM:SS.
     */
    public static String formatDuration(Context context, long duration) {
        String str = null;
        try {
            str = formatElapsed(context, null, duration);
        } catch (Exception e) {
        }
        String result = TextUtils.isEmpty(str) ? DateUtils.formatElapsedTime(duration) : str;
        return result;
    }

    /**
     * Splits the seconds into parts: 5430 s gives 1 h, then 1830 s leaves 30 min and 30 s, and
     * these are fed to the platform's short h:mm:ss format. A non-null inRecycle is cleared and
     * reused. It returns null when the system string cannot be found, which triggers the caller's
     * fallback.
     */
    private static String formatElapsed(Context context, StringBuilder inRecycle, long elapsedSeconds) {
        long hours = 0;
        long minutes = 0;
        long seconds = elapsedSeconds;

        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        StringBuilder sb = inRecycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }
        Formatter f = new Formatter(sb, Locale.getDefault());
        String format = getSystemString(context, "elapsed_time_short_format_h_mm_ss");
        if (TextUtils.isEmpty(format)) {
            return null;
        }
        return f.format(format, hours, minutes, seconds).toString();
    }


    /**
     * Looks up a string resource by name in the android package. getIdentifier returns 0 for an
     * unknown name, and getString(0) throws, which is caught and yields null. A null context
     * returns null without any lookup.
     */
    public static String getSystemString(Context context, String key) {
        String res = null;
        if (context != null) {
            try {
                Resources sysRes = Resources.getSystem();
                int resourceId = sysRes.getIdentifier(key, "string", "android");

                res = sysRes.getString(resourceId);

            } catch (Exception e) {
            }
        }
        return res;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; any ChargingStartedEvent posted to the default bus closes this
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishPage(ChargingStartedEvent event) {
        this.finish();
    }
}
