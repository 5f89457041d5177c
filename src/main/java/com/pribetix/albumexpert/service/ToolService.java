/*
 * Enters the foreground with notification id 8888 and an empty Notification as soon as it is
 * created, then immediately calls stopSelf. onDestroy leaves the foreground state and removes that
 * notification.
 */
package com.pribetix.albumexpert.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import clean.Logger;

public class ToolService extends Service {

    public static void start(Context context){
        Intent intent = new Intent(context, ToolService.class);
        BaseService.startWithIntent(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("ToolService", "onCreate");
        promoteToForeground(this);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("ToolService", "onDestroy");
        stopForeground(true);//关闭通知栏
    }

    /**
     * Public and static, so any service instance passed in is promoted with the same id 8888.
     */
    public static void promoteToForeground(Service service) {
        service.startForeground(8888, new Notification());
    }
}
