package com.pribetix.albumexpert;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import clean.FloatViewManager;
import clean.PowerStateReceiver;
import clean.SdkConfig;

import com.pribetix.albumexpert.service.NCSeivice;
import com.pribetix.albumexpert.service.StartFloatBallService;
import com.pribetix.albumexpert.service.ToolService;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.utils.rubbish.RubbishEnvHolder;
import com.pribetix.albumexpert.utils.rubbish.RubbishEnvImpl;

/**
 * The application: the shared context (app), the float window manager (viewManager) and the
 * start-up that no screen does.
 */
public class App extends Application {

    public static App app;

    public static FloatViewManager viewManager;

    /** Activities between onStart and onStop; BaseActivity.appForeground mirrors "more than none". */
    private int startedActivities;

    @Override
    public void onCreate() {
        app = this;
        super.onCreate();
        viewManager = FloatViewManager.getInstance();

        SdkConfig.initFromPackage(this);
        RubbishEnvHolder.setConfig(new RubbishEnvImpl(this));

        // Power connect/disconnect are implicit broadcasts: only a receiver registered at run time
        // gets them from Android 8 on.
        IntentFilter powerFilter = new IntentFilter();
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(new PowerStateReceiver(), powerFilter);

        registerActivityLifecycleCallbacks(new ForegroundTracker());

        NCSeivice.start(this);
        StartFloatBallService.start(this);
        // ToolService enters the foreground with a blank notification and stops at once; from
        // Android 8 on a notification without a channel is rejected and the app is killed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ToolService.start(this);
        }
    }

    private class ForegroundTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            BaseActivity.appForeground = startedActivities > 0;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities = Math.max(0, startedActivities - 1);
            BaseActivity.appForeground = startedActivities > 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
