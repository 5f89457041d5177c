package com.pribetix.albumexpert.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One charge session for the charge screens; ChargeHelper fills it from the finished record and
 * PowerChargeActivity receives it as the "data_return" extra. Durations and times are in ms.
 */
public class PowerChargeInfo implements Parcelable {

    /** 1 normal, 0 kept on the charger more than 2 hours after full. */
    public int chargeState;
    public long chargeDuration;
    public int chargedLevel;
    public int endLevel;
    public long startTime;
    public long endTime;
    public int health;
    public long fullChargeKeepTime;
    /** 100 slow, 101 normal. */
    public int speedLevel;
    public int plugType;
    public int flag;
    public long chargeTime;
    public int chargeLevel;
    public int batteryScale;

    public PowerChargeInfo() {
    }

    protected PowerChargeInfo(Parcel in) {
        chargeState = in.readInt();
        chargeDuration = in.readLong();
        chargedLevel = in.readInt();
        endLevel = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        health = in.readInt();
        fullChargeKeepTime = in.readLong();
        speedLevel = in.readInt();
        plugType = in.readInt();
        flag = in.readInt();
        chargeTime = in.readLong();
        chargeLevel = in.readInt();
        batteryScale = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chargeState);
        dest.writeLong(chargeDuration);
        dest.writeInt(chargedLevel);
        dest.writeInt(endLevel);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(health);
        dest.writeLong(fullChargeKeepTime);
        dest.writeInt(speedLevel);
        dest.writeInt(plugType);
        dest.writeInt(flag);
        dest.writeLong(chargeTime);
        dest.writeInt(chargeLevel);
        dest.writeInt(batteryScale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PowerChargeInfo> CREATOR = new Creator<PowerChargeInfo>() {
        @Override
        public PowerChargeInfo createFromParcel(Parcel in) {
            return new PowerChargeInfo(in);
        }

        @Override
        public PowerChargeInfo[] newArray(int size) {
            return new PowerChargeInfo[size];
        }
    };
}
