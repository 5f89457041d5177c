/*
 * Keeps a float-ball view refreshed once per second while the service lives. onCreate posts
 * message 1; its handler refreshes App.viewManager, passes it to FloatBallUtils.update, and
 * re-posts itself 1000 ms later. onDestroy removes the pending message, which ends the loop.
 */
package com.pribetix.albumexpert.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import clean.FloatBallUtils;

import com.pribetix.albumexpert.App;

/**
 * 每秒刷新一次悬浮球。
 *
 */
public class StartFloatBallService extends BaseService {

    private static String className = StartFloatBallService.class.getName();

    public static void start(Context context){
        Intent intent = new Intent(context, StartFloatBallService.class);
        startWithIntent(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Clearing first ensures only one tick chain runs even if onCreate-driven posts overlap.
        ballHandler.removeMessages(1);
        ballHandler.obtainMessage(1).sendToTarget();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ballHandler.removeMessages(1);
    }

    /**
     * Built during service construction on the main thread, so each view refresh runs on the main
     * looper.
     */
    private Handler ballHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    App.viewManager.refresh();
                    FloatBallUtils.update(getApplicationContext(), App.viewManager);
                    // Removing before re-posting collapses any duplicate pending ticks into one.
                    ballHandler.removeMessages(1);
                    this.sendEmptyMessageDelayed(1, 1000);
                    break;
            }

        }
    };

}
