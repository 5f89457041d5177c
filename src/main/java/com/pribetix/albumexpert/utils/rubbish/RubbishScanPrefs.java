/*
 * Writes two scan flags to preferences through the application context: an integer result state,
 * and a boolean that markJunkSizeUsed sets to true.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;

import clean.PreferenceUtils;

public class RubbishScanPrefs {

    public static void saveScanResultState(Context context, int state) {
        PreferenceUtils.putInt(context.getApplicationContext(),
                "sp_key_rubbish_scan_result_state", state);
    }

    public static void markJunkSizeUsed(Context context) {
        PreferenceUtils.putBoolean(context.getApplicationContext(),
                "sp_key_has_used_junk_size", true);
    }
}
