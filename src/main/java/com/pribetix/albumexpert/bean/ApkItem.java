package com.pribetix.albumexpert.bean;

import clean.ImageQualitySwitchHolder;

/**
 * The switch row of the similar-photos screen: its state and who takes its clicks.
 */
public class ApkItem {

    public boolean installed;
    public ImageQualitySwitchHolder.SwitchClickListener apkInfo;
}
