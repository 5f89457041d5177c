/*
 * Supplies the rubbish code's environment for this app. Settings calls go to the
 * RubbishConfigReader singleton built from the stored context, and preference storage goes to one
 * lazily created PrefStoreImpl. showResultPageWithFlag opens ResultCommonTransitionActivity. The
 * lifecycle hooks, the event hooks and showResultPage do nothing. Deep cleaning is always allowed,
 * and getLevel always returns 0.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import clean.FileOpener;
import clean.FileUtils;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.rubbish.ResultCommonTransitionActivity;

import java.io.InputStream;
import java.util.List;

public class RubbishEnvImpl implements RubbishEnvHolder.RubbishEnv {
    private Context context;
    PrefStoreImpl prefStore = null;
    RubbishEnvHolder.RubbishCallback marker = null;
    private boolean deepCleanEnabled = false;
    private int resultLevel = 0;
    private int cleanType = -1;

    public RubbishEnvImpl(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void initContext(Context ctx) {
    }

    @Override
    public void onAppStarted(Context ctx, long totalSize) {
    }

    @Override
    public void onEvent(Object o) {
    }

    @Override
    public void onEventWithFlag(Object o, boolean flags) {
    }

    @Override
    public long getCacheTtlMs() {
        return RubbishConfigReader.getInstance(context).getCacheTtlMs();
    }

    @Override
    public long getTurboCoolDownMs() {
        return RubbishConfigReader.getInstance(context).getTurboCoolDownMs();
    }

    @Override
    public List<String> getScanRules() {
        return RubbishConfigReader.getInstance(context).getScanRules();
    }

    @Override
    public long getCacheExpireMs() {
        return RubbishConfigReader.getInstance(context).getCacheExpireMs();
    }

    @Override
    public boolean isDeepCleanAllowed() {
        // Because this is always true, RubbishCleanTask keeps turbo on from API 23 upward.
        return true;
    }

    @Override
    public RubbishEnvHolder.PrefStore getPrefStore() {
        // Created on first use and reused on every later call.
        if (prefStore == null) {
            prefStore = new PrefStoreImpl();
        }
        return prefStore;
    }

    @Override
    public String encryptText(String input) {
        try {
            // Opens the named file through FileOpener and returns its whole text. Any exception
            // gives null.
            InputStream in = FileOpener.open(context, input);
            return FileUtils.readStreamToString(in);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public String getPathApiUrl() {
        return RubbishConfigReader.getInstance(context).getPathApiUrl();
    }

    @Override
    public String getReduceUrl() {
        return RubbishConfigReader.getInstance(context).getReduceUrl();
    }

    @Override
    public boolean isReduceEnabled() {
        return RubbishConfigReader.getInstance(context).isReduceEnabled();
    }

    @Override
    public String getAppVersion() {
        // Example: version 1.2 and build 34 give 1.2.34.
        return context.getString(R.string.app_version) + "." +
                context.getString(R.string.app_build);
    }


    @Override
    public void showResultPage(Activity act, String title, String desp, Bundle extras) {

    }

    @Override
    public void showResultPageWithFlag(Activity act, String title, String desp, boolean enterTurbo, Bundle extras) {

        // Type 0 adds no intent flags. The caller's title lands in startResultActivity's desp
        // parameter and therefore under the bottom-title key, while desp goes under the
        // bottom-content key.
        startResultActivity(act, title, desp, extras, enterTurbo,0);
    }

    public void startResultActivity(final Activity activity, final String desp, final String title, final Bundle extras, final boolean isTurbo, final int type) {
        Intent intent = new Intent(activity, ResultCommonTransitionActivity.class);

        // The deep-clean flag and both texts travel only inside extras and are written into the
        // caller's own Bundle. With null extras the intent carries only RESULT_TYPE.
        if(extras!= null){
            extras.putBoolean("key_extra_is_deep_clean", isTurbo);
            extras.putString("commontransition_bottomtitle_text", desp);
            extras.putString("commontransition_bottomcontent_text",title);
            intent.putExtras(extras);
        }

        // A non-zero type is added as Intent flag bits.
        if (type != 0) {
            intent.addFlags(type);
        }
        intent.putExtra("RESULT_TYPE", 303);
        activity.startActivity(intent);
    }
    @Override
    public int getLevel(long gabages) {
        return 0;
    }
}
