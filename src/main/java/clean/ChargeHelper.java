/*
 * Builds the summary shown after a charge from the latest finished charge record, and reads the
 * cloud and preference settings that decide whether charge popups are enabled and how long a
 * charge must last. ChargeMonitor calls all three methods.
 */
package clean;

import android.content.Context;

import com.pribetix.albumexpert.bean.PowerChargeInfo;

/**
 * 充电界面和充电结束界面种修改相关信息
 */
public class ChargeHelper {
    /**
     * Returns null when no finished record is stored. The times in the record are elapsed-realtime
     * milliseconds as written by ChargeMonitor, so the differences below are durations in
     * milliseconds.
     */
    public static PowerChargeInfo getChargeInfo(Context context) {
        //获取最近一次充电结束的记录
        ChargeMonitor.ChargeRecord record = ChargeMonitor.ChargeRecord.getRecord(context, ChargeMonitor.ChargeRecord.LATEST_FINISHED);

        if (record == null) {
            return null;
        }

        long chargeEndTime = record.chargeEndTime;
        long batteryFullTime = record.batteryFullTime;
        long chargeStartTime = record.chargeStartTime;
        int levelAfterCharge = record.levelAfterCharge;
        int levelBeforeCharge = record.levelBeforeCharge;
        int batteryHealth = record.batteryHealth;

        /*** start-聚合充电记录 需要获取的数据 */
        PowerChargeInfo info = new PowerChargeInfo();
        info.chargeState = 1;
        info.chargeDuration = chargeEndTime - chargeStartTime;   //充电时长
        info.chargedLevel = levelAfterCharge - levelBeforeCharge;  //充电量
        info.endLevel = levelAfterCharge;     //充电结束的电量
        info.startTime = chargeStartTime;      //充电开始时间
        info.endTime = chargeEndTime;        //充电结束时间
        info.health = batteryHealth;   //电池健康，对应系统的健康
        // fullChargeKeepTime is how long the device stayed plugged in after first reaching full.
        // Over two hours (7,200,000 ms) sets chargeState to 0: for example, full at minute 60 and
        // unplugged at minute 190 gives 130 minutes.
        if (info.endLevel >= 100 && record.batteryFullTime > 0) {
            info.fullChargeKeepTime = record.chargeEndTime - record.batteryFullTime; //持续充电时间
            if (info.fullChargeKeepTime > 120 * 60 * 1000) {
                info.chargeState = 0;  //充电状态
            }
        }
        /*** end-聚合充电记录 需要获取的数据 */

        info.speedLevel = 101;

        // When no speed was recorded, the charge lasted over a minute, never reached full and
        // ended below 100, the speed is estimated as level gained per minute: 30 points over 40
        // minutes gives 0.75. This is written only to the loaded copy and is not saved.
        if (Math.abs(record.speed) <= 0.0001f && info.chargeDuration > 60 * 1000 && record.batteryFullTime <= 0 && record.levelAfterCharge < 100) {
            float t = info.chargeDuration / (float) (60 * 1000);
            record.speed = info.chargedLevel / t;
        }

        // speedLevel becomes 100 for a positive speed below 0.5 per minute or for a negative
        // speed, where the level dropped. A speed of exactly 0 keeps 101.
        if ((record.speed < 0.5f && record.speed > 0.0001f) || record.speed < 0) {
            info.speedLevel = 100;
        }

        return info;
    }

    /**
     * The forced cloud flag (default 0) overrides everything. Otherwise the stored user choice
     * applies. -1 means never set and defers to the cloud switch (default 1).
     */
    public static boolean isChargeSwitchOn(Context context) {
        Context appContext = context.getApplicationContext();
        int forceOpen = CloudPropertyFacade.getInt(appContext, "charge_helper_dialog_config.prop", "battery_ass_switch_force", 0);
        if (forceOpen == 1) {
            return true;
        }

        int pt = PreferenceUtils.getInt(appContext, "key_discharge_open", -1);
        if (pt == -1) {  //如果没有,
            return (CloudPropertyFacade.getInt(appContext, "charge_helper_dialog_config.prop", "battery_ass_switch", 1) == 1);
        } else {
            return (pt == 1);
        }
    }

    /*获取充电保持时间*/
    public static long getChargeKeepTime(Context context) {
        // The default is 120,000 ms (two minutes). A finished charge shorter than this never gets
        // the summary screen.
        return CloudPropertyFacade.getLong(context, "charge_helper_dialog_config.prop", "charge_keep_time", 120 * 1000L);
    }
}
