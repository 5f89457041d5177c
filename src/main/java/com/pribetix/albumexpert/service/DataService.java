/*
 * Saves a pending cloud scan result on IntentService's worker thread when it receives
 * action_save_querydata. Each pass takes the static CompoundedQueryManager.savedCloudResult,
 * clears it, and saves it through CloudCacheSync only if it is not already marked dirty. The
 * saving and pendingSave flags turn a request that arrives mid-save into another pass rather than
 * a parallel one. Creation and destruction also signal RubbishEnvHolder's config.
 */
package com.pribetix.albumexpert.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import clean.Logger;

import com.pribetix.albumexpert.utils.rubbish.CloudCacheSync;
import com.pribetix.albumexpert.utils.rubbish.CompoundedQueryManager;
import com.pribetix.albumexpert.utils.rubbish.RubbishEnvHolder;
import com.pribetix.albumexpert.utils.rubbish.RubbishScanState;

public class DataService extends IntentService {
    private boolean saving = false;
    private boolean pendingSave = false;

    public DataService() {
        super("DataService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RubbishEnvHolder.getConfig().onEventWithFlag(this,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RubbishEnvHolder.getConfig().onEvent((Object) this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents are ignored.
        if(intent == null) return;
        if ("action_save_querydata".equals(intent.getAction())) {
            // Used only for logging; -1 when the extra is absent.
            int from = intent.getIntExtra("from", -1);
            long start = SystemClock.elapsedRealtime();
            Logger.warn("DataService", "datasaveservice from = " + from);
            if(saving){
                pendingSave = true;
                return;
            }
            saving = true;
            int count = 0;
            // Repeats while pendingSave was set during a pass; the flag is reset at the start of
            // each pass, so only later requests trigger another.
            do{
                ++ count;
                Logger.warn("DataService", "save data for " + count + " times");
                if(pendingSave)
                    pendingSave = false;
                Context appContext = this.getApplicationContext();
                // Called only for its side effect; the instance is unused and the result is read
                // from the static field.
                CompoundedQueryManager.getInstance(appContext);
                RubbishScanState result = CompoundedQueryManager.savedCloudResult;
                CompoundedQueryManager.savedCloudResult = null;

                // dirty is set before saving, so the same object is never saved twice; a save that
                // throws is dropped silently and the result stays marked dirty.
                if (result != null && !result.dirty) {
                    result.dirty = true;
                    try{
                        /*保存查询结果*/
                        CloudCacheSync.saveResult(appContext, result);
                    } catch (Exception ignore) {}
                }
            }while (pendingSave);
            saving = false;
            Logger.warn("DataService", "datasaveservice save finish = " + (SystemClock.elapsedRealtime() - start));
        }
    }
}
