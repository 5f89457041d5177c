/*
 * Tracks a charging session from plug-in to unplug and decides when to show the plug-in and
 * post-charge screens. onPowerConnected saves an ongoing record and starts a BatteryReceiver,
 * which updates that record on full-battery broadcasts and posts ProgressInfo events.
 * onPowerDisconnected stops the receiver, moves the ongoing record to the finished slot, and
 * launches the summary screen when duration, switch and popup state allow. ChargeRecord holds one
 * session, and ChargeRecordStore keeps three slots (ongoing, latest finished, latest showed) as
 * JSON strings in preferences, so a session spans separate calls.
 */
package clean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.pribetix.albumexpert.bean.PowerChargeInfo;
import com.pribetix.albumexpert.ui.activity.charge.PowerChargeActivity;
import com.pribetix.albumexpert.ui.activity.charge.PowerConnectActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeMonitor {
    /**
     * getInstance creates it on the first call, without locking.
     */
    private static ChargeMonitor instance = null;
    /**
     * Set by each onPowerConnected call; onPowerDisconnected passes this stored context, not its
     * argument, to PopupState.
     */
    private Context context = null;
    /**
     * At most one receiver is kept: a connect replaces it, and a disconnect unregisters and clears
     * it.
     */
    private BatteryReceiver receiver = null;

    public static ChargeMonitor getInstance() {
        if (instance == null) {
            instance = new ChargeMonitor();
        }
        return instance;
    }

    /**
     * Does nothing when an ongoing record already exists, so a repeated connect event neither
     * restarts the session nor resets its start time and level.
     */
    public void onPowerConnected(Context context) {
        this.context = context;
        ChargeRecord onGoingRec = ChargeRecord.getRecord(context, ChargeRecord.ONGOING);
        if (onGoingRec == null) {
            if (this.receiver != null) {
                this.receiver.unregister();
            }
            // The old receiver is unregistered first so two receivers never run for the same
            // session.
            this.receiver = new BatteryReceiver(this.context);
            this.receiver.register();
            ChargeRecord.onChargeBegin(context);
            if (shouldShowPopup(context)) {
                if (PopupPermission.isAllowed(this.context.getApplicationContext())) {
                    try {
                        // Reloads the record just saved to pass its start level and start time to
                        // the plug-in screen. Any exception from loading or starting is swallowed.
                        ChargeRecord onGoingRec2 = ChargeRecord.store.loadOngoing(context);
                        PowerConnectActivity.start(context, onGoingRec2.levelBeforeCharge, onGoingRec2.chargeStartTime);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public void onPowerDisconnected(Context context) {
        if (this.receiver != null) {
            this.receiver.unregister();
            this.receiver = null;
        }
        // The finished record must be written before getChargeInfo, which reads only the
        // latest-finished slot.
        ChargeRecord.onChargeFinish(context);
        PowerChargeInfo cinfo = ChargeHelper.getChargeInfo(context);
        // sb receives the reason text from meetsChargeConditions when a check fails.
        StringBuilder sb = new StringBuilder();
        // A null cinfo fails this check and nothing is launched. A non-null cinfo needs a long
        // enough duration and the switch on.
        if (cinfo != null && meetsChargeConditions(context, cinfo.chargeDuration, sb)) {
            if (ChargeHelper.isChargeSwitchOn(context)) {
                if (PopupState.getInstance(this.context).isBlocked()) {
                    return;
                }
                if (PopupState.getInstance(this.context).isSuppressed()) {
                    return;
                }
                // The showed slot is copied from the finished slot before the permission check, so
                // it is updated even when permission prevents the launch.
                ChargeRecord.onChargeShowed(context);
                if (PopupPermission.isAllowed(context.getApplicationContext())) {
                    try {
                        PowerChargeActivity.launch(context, cinfo);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Runs the same checks as meetsChargeConditions without collecting a reason.
     */
    private static boolean isChargeDurationEnough(Context context, long ms) {
        return meetsChargeConditions(context, ms, (StringBuilder) null);
    }

    /**
     * Returns true only when the duration reaches getChargeKeepTime and the switch is on. With the
     * default keep time of 120,000 ms, a 90,000 ms charge fails and appends "ChargeTime:
     * 90000/120000".
     */
    private static boolean meetsChargeConditions(Context context, long ms, StringBuilder msg) {
        if (ms < ChargeHelper.getChargeKeepTime(context)) {
            if (msg != null) {
                msg.append("ChargeTime: " + ms + "/" + ChargeHelper.getChargeKeepTime(context));
            }
            return false;
        } else if (!ChargeHelper.isChargeSwitchOn(context)) {
            if (msg != null) {
                msg.append("ChargeSwitch: " + ChargeHelper.isChargeSwitchOn(context));
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rate limit for the plug-in screen. When the last show was today, it refuses once today's
     * count reaches power_times (default 1) or when fewer than power_interval minutes (default 10)
     * have passed since the last show. When the last show was on an earlier day, it resets the
     * count to 0 and allows. Example: count 0, last show 4 minutes ago, interval 10 gives false.
     */
    public boolean shouldShowPopup(Context context) {
        if (!ChargeHelper.isChargeSwitchOn(context)) {
            return false;
        }
        long lastShowTime = getLastPopupTime(context.getApplicationContext());
        // A stored time of 0 (never shown) counts as today, so the count check still applies. The
        // interval check then passes, because the current time minus 0 is far above any interval.
        boolean isToday = lastShowTime > 0 ? DateUtils.isToday(lastShowTime) : true;
        if (isToday) {
            int powerTimes = CloudPropertyFacade.getInt(context.getApplicationContext(), "out_app_pop_dialog.prop", "power_times", 1);
            // The cloud value is in minutes and is converted to milliseconds: 10 becomes 600,000.
            long powerInterval = CloudPropertyFacade.getInt(context.getApplicationContext(), "out_app_pop_dialog.prop", "power_interval", 10) * 60 * 1000;
            if (getPopupShowTimes(context.getApplicationContext()) >= powerTimes) {
                return false;
            } else if (System.currentTimeMillis() - lastShowTime < powerInterval) {
                return false;
            }
        } else {
            setPopupShowTimes(context.getApplicationContext(), 0);
        }
        return true;
    }

    public static void setPopupShowTimes(Context context, int times) {
        PreferenceUtils.putInt(context, "key_power_connect_show_times", times);
    }

    /**
     * Defaults to 0 when nothing is stored.
     */
    public static int getPopupShowTimes(Context context) {
        return PreferenceUtils.getInt(context, "key_power_connect_show_times", 0);
    }

    public static void setLastPopupTime(Context context, long ms) {
        PreferenceUtils.putLong(context, "key_power_connect_last_show_time", ms);
    }

    /**
     * 0 means never shown, which shouldShowPopup treats as today.
     */
    public static long getLastPopupTime(Context context) {
        return PreferenceUtils.getLong(context, "key_power_connect_last_show_time", (long) 0);
    }

    /**
     * Listens for battery changes and screen-on while a session runs. The registered flag makes
     * repeated register or unregister calls do nothing, and a failed call leaves the flag
     * unchanged.
     */
    static class BatteryReceiver extends BroadcastReceiver {
        private Context context = null;
        private boolean registered = false;

        public BatteryReceiver(Context context) {
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    // Uses the same percent formula as BatteryStatus: level 80 of scale 100 gives
                    // 80.
                    int level = (int) (((float) intent.getIntExtra("level", -1) / ((float) intent.getIntExtra("scale", -1))) * 100.0f);
                    boolean isFull = level == 100;
                    int status = intent.getIntExtra("status", -1);
                    // Status 5 is BatteryManager's full status, so a full report counts even when
                    // the percentage is below 100.
                    if (status > 0 && status == 5) {
                        isFull = true;
                    }
                    ChargeRecord onGoingRec = null;
                    // The ongoing record is loaded only when full. The health, temperature and
                    // speed updates below depend on that record, so they run only on full
                    // broadcasts. Changes to the record are saved back to the store below.
                    if (isFull) {
                        onGoingRec = ChargeRecord.getRecord(context, ChargeRecord.ONGOING);
                        // batteryFullTime is set only on the first full broadcast of a session, so
                        // it keeps the moment the battery first became full. ChargeHelper measures
                        // the time plugged in after full from it.
                        if (!(onGoingRec == null || onGoingRec.batteryFullTime > 0)) {
                            onGoingRec.batteryFullTime = SystemClock.elapsedRealtime();
                        }
                    }
                    int health = intent.getIntExtra("health", -1);
                    // Only health 3 or 5 (BatteryManager overheat and over-voltage) overwrite the
                    // stored health; other readings leave what is already stored.
                    if ((health == 3 || health == 5) && onGoingRec != null) {
                        onGoingRec.batteryHealth = health;
                    }
                    if (onGoingRec != null) {
                        onGoingRec.temperature = intent.getIntExtra("temperature", -1);
                        // Speed is level gained per minute since plug-in, computed only below 97%
                        // and after the first minute: from 40% to 70% over 20 minutes gives 1.5.
                        if (level < 97) {
                            int levelDelta = level - onGoingRec.levelBeforeCharge;
                            long ms = SystemClock.elapsedRealtime() - onGoingRec.chargeStartTime;
                            if (ms > 60000) {
                                onGoingRec.speed = ((float) levelDelta) / (((float) ms) / 60000.0f);
                            }
                        }
                        // Each load creates a fresh object, so the changes above persist only
                        // through this save.
                        ChargeRecord.store.saveOngoing(context, onGoingRec);
                    }
                    // When not full, index is the current percent and total is the gain since
                    // plug-in. The gain is the whole level when no ongoing record exists. For
                    // example, start 40 and now 65 gives index 65 and total 25. When full, only
                    // finished is set. The event goes to the default EventBus for any subscriber.
                    ProgressInfo progressInfo = new ProgressInfo();
                    if (!isFull) {
                        progressInfo.index = level;
                        ChargeRecord r = ChargeRecord.store.loadOngoing(context);
                        progressInfo.total = level - (r != null ? r.levelBeforeCharge : 0);
                    } else {
                        progressInfo.finished = true;
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(progressInfo);
                } else if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                    ChargeRecord onGoingRec = ChargeRecord.getRecord(context, ChargeRecord.ONGOING);
                    if (onGoingRec != null) {
                        // 结果未被使用
                        isChargeDurationEnough(context, SystemClock.elapsedRealtime() - onGoingRec.chargeStartTime);
                    }
                }
            }
        }

        /**
         * Listens for battery-changed and screen-on on the stored context. Because battery-changed
         * is sticky, the current battery intent is delivered right after registration. The flag
         * turns true only if registering does not throw.
         */
        public void register() {
            if (!this.registered) {
                try {
                    IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                    filter.addAction("android.intent.action.SCREEN_ON");
                    this.context.registerReceiver(this, filter);
                    this.registered = true;
                } catch (Exception e) {
                }
            }
        }

        /**
         * If unregistering throws, the exception is swallowed and the flag stays true.
         */
        public void unregister() {
            if (this.registered) {
                try {
                    this.context.unregisterReceiver(this);
                    this.registered = false;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Holds one charging session. Times come from SystemClock.elapsedRealtime, so they can be
     * compared only within one boot.
     */
    public static class ChargeRecord {
        /**
         * These are the only slot names getRecord accepts; any other name returns null.
         */
        public static final String LATEST_FINISHED = "lastest_finished";
        public static final String LATEST_SHOWED = "lastest_showed";
        public static final String ONGOING = "ongoing";
        /**
         * A counter shared by the whole process. Every new ChargeRecord takes the next id,
         * including records created while loading, where fromJson then overwrites the id with the
         * stored one.
         */
        public static long transactionCounter = 1;
        static ChargeRecordStore store = new ChargeRecordStore();
        public long batteryFullTime = 0;
        public int batteryHealth = 2;
        public long chargeEndTime = 0;
        public long chargeStartTime = 0;
        public int chargeType = -1;
        public boolean discharged = false;
        public int levelAfterCharge = 0;
        public int levelBeforeCharge = 0;
        public int sequence = 0;
        public float speed = 0.0f;
        public int temperature = -1;
        public long transactionId = 0;

        public ChargeRecord() {
            this.transactionId = nextTransactionId();
        }

        /**
         * The keys here must match those read in fromJson. sequence is not written, so it reads
         * back as 0 after every load.
         */
        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("transaction_id", this.transactionId);
                object.put("discharged", this.discharged);
                object.put("charge_start_time", this.chargeStartTime);
                object.put("charge_end_time", this.chargeEndTime);
                object.put("battery_full_time", this.batteryFullTime);
                object.put("battery_level_before_charge", this.levelBeforeCharge);
                object.put("battery_level_after_charge", this.levelAfterCharge);
                object.put("battery_health", this.batteryHealth);
                object.put("charge_type", this.chargeType);
                object.put("temperature", this.temperature);
                object.put("speed", (double) this.speed);
            } catch (JSONException e) {
            }
            return object;
        }

        /**
         * A missing key falls back to the same default the field starts with, for example 2 for
         * health, so records written without a key still load.
         */
        public void fromJson(JSONObject obj) {
            this.transactionId = obj.optLong("transaction_id", 0);
            this.discharged = obj.optBoolean("discharged", false);
            this.chargeStartTime = obj.optLong("charge_start_time", 0);
            this.chargeEndTime = obj.optLong("charge_end_time", 0);
            this.batteryFullTime = obj.optLong("battery_full_time", 0);
            this.levelBeforeCharge = obj.optInt("battery_level_before_charge", 0);
            this.levelAfterCharge = obj.optInt("battery_level_after_charge", 0);
            this.batteryHealth = obj.optInt("battery_health", 2);
            this.chargeType = obj.optInt("charge_type", -1);
            this.temperature = obj.optInt("temperature", -1);
            this.speed = (float) obj.optDouble("speed", 0.0d);
        }

        /**
         * Returns the current counter value and then increments it: the first call gives 1 and the
         * next gives 2.
         */
        private static synchronized long nextTransactionId() {
            long id;
            synchronized (ChargeRecord.class) {
                id = transactionCounter;
                transactionCounter = 1 + id;
            }
            return id;
        }

        /**
         * Battery state is read from SdkConfig's application rather than the given context. Any
         * ongoing record is overwritten with a fresh one starting now. chargeType gets the
         * Snapshot default of -1, because getBatteryStatus does not fill it.
         */
        public static void onChargeBegin(Context context) {
            BatteryStatus.Snapshot bsnapshot = BatteryStatus.getBatteryStatus(SdkConfig.getApplication());
            // onChargeFinish, onChargeShowed and getRecord lock the same store object, so these
            // slot updates do not interleave.
            synchronized (store) {
                ChargeRecord onGoingRec = new ChargeRecord();
                onGoingRec.chargeStartTime = SystemClock.elapsedRealtime();
                onGoingRec.chargeType = bsnapshot.chargeType;
                onGoingRec.levelBeforeCharge = bsnapshot.level;
                store.saveOngoing(context, onGoingRec);
                Log.i("BatteryChargeRecManger", "onChargeBegin: feed ongoing ");
            }
        }

        /**
         * Returns false and writes nothing when there is no ongoing record. Otherwise it stamps
         * the end time and end level, takes the snapshot's health only while the stored health is
         * still the default 2, saves the record as finished, and then clears the ongoing slot.
         */
        public static boolean onChargeFinish(Context context) {
            synchronized (store) {
                ChargeRecord onGoingRec = store.loadOngoing(context);
                if (onGoingRec == null) {
                    Log.i("BatteryChargeRecManger", "onChargeFinish: retrun false onGoing is null");
                    return false;
                }
                BatteryStatus.Snapshot bsnapshot = BatteryStatus.getBatteryStatus(SdkConfig.getApplication());
                onGoingRec.chargeEndTime = SystemClock.elapsedRealtime();
                onGoingRec.discharged = true;
                onGoingRec.levelAfterCharge = bsnapshot.level;
                if (onGoingRec.batteryHealth == 2) {
                    onGoingRec.batteryHealth = bsnapshot.health;
                }
                // Saving before clearing keeps the record in at least one slot at every step.
                store.saveFinished(context, onGoingRec);
                store.clearOngoing(context);
                return true;
            }
        }

        /**
         * Copies the latest finished record into the showed slot; does nothing when no finished
         * record exists.
         */
        public static void onChargeShowed(Context context) {
            synchronized (store) {
                ChargeRecord rec = store.loadFinished(context);
                if (rec != null) {
                    store.saveShowed(context, rec);
                } else {
                    return;
                }
            }
        }

        /**
         * Maps a slot name to its load method by matching the string's hash and then checking
         * exact equality. An unknown name returns null, and a null slot throws from hashCode.
         */
        public static ChargeRecord getRecord(Context context, String slot) {
            synchronized (store) {
                int c = -1;
                switch (slot.hashCode()) {
                    case -1318566021:
                        if (slot.equals("ongoing")) {
                            c = 0;
                            break;
                        }
                        break;
                    case 251640907:
                        if (slot.equals("lastest_showed")) {
                            c = 2;
                            break;
                        }
                        break;
                    case 973414561:
                        if (slot.equals("lastest_finished")) {
                            c = 1;
                            break;
                        }
                        break;
                }
                switch (c) {
                    case 0:
                        return store.loadOngoing(context);
                    case 1:
                        return store.loadFinished(context);
                    case 2:
                        return store.loadShowed(context);
                    default:
                        return null;
                }
            }
        }
    }

    /**
     * Each slot is one preference string holding a record's JSON. An empty string marks an empty
     * slot, which is what clearOngoing writes.
     */
    private static class ChargeRecordStore {
        public void saveOngoing(Context context, ChargeRecord rec) {
            if (rec != null) {
                JSONObject obj = rec.toJson();
                if (obj != null) {
                    PreferenceUtils.putString(context, "key_battery_charge_rec_ongoing", obj.toString());
                }
            }
        }

        public void clearOngoing(Context context) {
            PreferenceUtils.putString(context, "key_battery_charge_rec_ongoing", "");
        }

        public void saveFinished(Context context, ChargeRecord rec) {
            if (rec != null) {
                JSONObject obj = rec.toJson();
                if (obj != null) {
                    PreferenceUtils.putString(context, "key_battery_charge_rec_finished", obj.toString());
                }
            }
        }

        public void saveShowed(Context context, ChargeRecord rec) {
            if (rec != null) {
                JSONObject obj = rec.toJson();
                if (obj != null) {
                    PreferenceUtils.putString(context, "key_battery_charge_rec_showed", obj.toString());
                }
            }
        }

        /**
         * Returns null for an empty slot or unparsable JSON. Each call builds a new record, so
         * callers must save it back for changes to persist.
         */
        public ChargeRecord loadOngoing(Context context) {
            String data = PreferenceUtils.getString(context, "key_battery_charge_rec_ongoing", "");
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(data);
                ChargeRecord rec = new ChargeRecord();
                rec.fromJson(obj);
                return rec;
            } catch (JSONException e) {
                return null;
            }
        }

        public ChargeRecord loadFinished(Context context) {
            String data = PreferenceUtils.getString(context, "key_battery_charge_rec_finished", "");
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(data);
                ChargeRecord rec = new ChargeRecord();
                rec.fromJson(obj);
                return rec;
            } catch (JSONException e) {
                return null;
            }
        }

        public ChargeRecord loadShowed(Context context) {
            String data = PreferenceUtils.getString(context, "key_battery_charge_rec_showed", "");
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(data);
                ChargeRecord rec = new ChargeRecord();
                rec.fromJson(obj);
                return rec;
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
