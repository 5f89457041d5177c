/*
 * Holds the single process-wide RubbishEnv through which the rubbish code reads settings, storage
 * and hooks, and declares the interfaces involved. setConfig must run before CleanCoolDown,
 * RubbishCleanTask.addJobs or RubbishPathApi.fetchPaths. Those call getConfig() and use the result
 * without a null check.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class RubbishEnvHolder {

    private static RubbishEnv config;

    public static void setConfig(RubbishEnv cfg) {
        // A later call replaces the environment for every later getConfig caller.
        config = cfg;
    }

    public static RubbishEnv getConfig() {
        return config;
    }

    public interface RubbishEnv {

        public void initContext(Context ctx);

        public void onAppStarted(Context ctx, long totalSize);

        public void onEvent(Object o);

        public void onEventWithFlag(Object o, boolean extra);

        public long getCacheTtlMs();

        public long getTurboCoolDownMs();

        public List<String> getScanRules();

        public long getCacheExpireMs();

        public boolean isReduceEnabled();

        public PrefStore getPrefStore();

        public String encryptText(String input);

        public String getPathApiUrl();

        public String getReduceUrl();

        public String getAppVersion();

        public boolean isDeepCleanAllowed();

        public void showResultPage(Activity act, String title, String desp, Bundle extras);

        public void showResultPageWithFlag(Activity act, String title, String desp, boolean extra, Bundle extras);

        public int getLevel(long ts);

        public void onActivityCreated(Activity activity, Bundle savedInstanceState);

    }

    /**
     * Long key-value storage, where CleanCoolDown keeps its two timestamps.
     */
    public interface PrefStore {
        public void putLong(Context ctx, String key, long value);

        public long getLong(Context ctx, String key, long def);
    }

    public interface RubbishCallback {
    }
}
