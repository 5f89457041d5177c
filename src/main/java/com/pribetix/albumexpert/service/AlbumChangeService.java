/*
 * Watches the device's external image and video stores for a newly added item. When an item passes
 * a set of throttles, it posts a message that shows a notification and opens a popup activity. On
 * API levels above 28, a background HandlerThread polls for the newest image, falling back to the
 * newest video, every 1.5 seconds. On lower levels, a ContentObserver on both store URIs queries
 * whichever kind the changed URI names. Both paths feed handleChangedPath, which shares
 * lastChangeTime and the static changeEnabled flag and hands off to PopupHandler. Nothing is set
 * up unless storage permission is held when the service is created.
 */
package com.pribetix.albumexpert.service;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import clean.ImageNotifier;
import clean.Logger;
import clean.PreferenceUtils;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.activity.CommonPopupDialogActivity;
import com.k.permission.PermissionUtils;

/**
 * 相册图片变化时弹出提示
 */
public class AlbumChangeService extends BaseService{
    /**
     * Checked once in onCreate; without it neither polling nor observing starts and the service
     * stays idle.
     */
    public static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Static one-shot switch: when cleared elsewhere, the next change that passes the 4-second
     * check is swallowed and the flag is set back to true.
     */
    public static boolean changeEnabled = true;
    /**
     * Set only when permission is held; registration and both query paths read it, and onDestroy
     * clears it after the loop and observer are torn down.
     */
    private ContentResolver resolver;
    private ChangeObserver observer;

    private HandlerThread loopThread;
    private Handler loopHandler;

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the service; it also serves as the observer's callback handler.
     */
    private PopupHandler popupHandler = new PopupHandler();

    public static void start(Context c){
        Intent intent = new Intent(c, AlbumChangeService.class);
        startWithIntent(c, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("AlbumChangeService","onCreate");
        // Permission is evaluated only here; granting it later has no effect until the service is
        // created again.
        if (hasStoragePermission()) {
            resolver = getContentResolver();
            // Polling replaces the observer above API 28, so onCreate sets up only one of the two
            // mechanisms.
            if(isSdkAbove28()){
                startLoop();
            }else {
                registerObserver();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing the listener means a late onChange finds no listener to call.
        if(observer != null){
            resolver.unregisterContentObserver(observer);
            observer.setListener(null);
            observer = null;
        }
        stopLoop();
        // Drops a popup still queued; 100 is PopupHandler.MSG_POPUP_DIALOG.
        popupHandler.removeMessages(100);
        resolver = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Wall-clock time of the last popup request; it changes only when a popup is actually posted,
     * so skipped changes do not extend the 4-second quiet window.
     */
    private long lastChangeTime = 0;
    public static final int MSG_DETECT_LOOP = 101;

    /**
     * The thread and handler are created once; a repeat call only enqueues another immediate poll.
     */
    private void startLoop(){
        if(loopThread == null){
            loopThread = new HandlerThread("album-loop-thread");
            loopThread.start();
            loopHandler = new Handler(loopThread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    // Query errors are logged rather than thrown, so the rescheduling below still
                    // runs and a bad cursor does not end polling.
                    try {
                        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        String path = queryLatestImage(imageUri,App.app,resolver);
                        // Videos are queried only when no image was added in the last 4 seconds.
                        if(TextUtils.isEmpty(path)){
                            path = queryLatestVideo(videoUri,App.app,resolver);
                        }
                        handleChangedPath(path);
                    }catch (Throwable e){
                        e.printStackTrace();
                        Logger.error("AlbumChangeService","taskHandler:error:"+e.getMessage());
                    }
                    // Reposting after each poll repeats it 1500 ms after the previous one
                    // finishes, until stopLoop removes the message.
                    sendEmptyMessageDelayed(MSG_DETECT_LOOP, 1500);
                }
            };
        }

        loopHandler.sendEmptyMessage(MSG_DETECT_LOOP);
    }

    private void stopLoop(){
        if(loopThread != null){
            // Pending polls are removed before quitting, and the handler is nulled so a later
            // startLoop builds a fresh thread.
            loopHandler.removeMessages(MSG_DETECT_LOOP);
            loopThread.quit();

            loopThread = null;
            loopHandler = null;
        }
    }

    private void registerObserver(){
        if (observer == null) {
            // Callbacks are delivered on popupHandler's thread, so the listener's queries run
            // there too.
            observer = new ChangeObserver(popupHandler);
            observer.setListener(new ChangeListener() {
                @Override
                public void onUriChanged(final Uri uri) {
                            try {
                                String path = null;
                                // The changed URI decides which table is queried; a URI naming
                                // neither leaves path null, which handleChangedPath ignores.
                                if(uri.toString().contains("image")){
                                    path = queryLatestImage(uri, App.app,resolver);
                                }else if(uri.toString().contains("video")){
                                    path = queryLatestVideo(uri, App.app,resolver);
                                }
                                handleChangedPath(path);
                            }catch (Throwable e){
                                e.printStackTrace();
                                Logger.error("AlbumChangeService","onChange error:"+e.getMessage());
                            }
                }
            });
            this.registerObservers();
        }
    }

    /**
     * Filters run in order: empty path, a popup within the last 4 seconds, the one-shot
     * changeEnabled suppression, app not in the foreground, then the 24-hour limit. Only a change
     * passing all of them records the time and posts the popup.
     */
    private void handleChangedPath(String path){
        Logger.debug("AlbumChangeService", "图库有改变："+"path = "+path);
        if(!TextUtils.isEmpty(path)){
            long curMills = System.currentTimeMillis();
            long span = curMills - lastChangeTime;
            // Example: a popup at t=10000 ms and a change at t=12500 ms gives span 2500, which is
            // dropped; a span of 0 or less, as after the clock is set back, is not treated as too
            // fast.
            if(span < 4000 && span > 0){
                Logger.debug("AlbumChangeService", "图库有改变："+"is too fast ");
                return;
            }
            if(!changeEnabled){
                changeEnabled = true;
                Logger.debug("AlbumChangeService", "图库有改变："+"isEnabe false ");
                return;
            }

            // Returns when the app is not in the foreground, so popups are requested only while it
            // is.
            if(!BaseActivity.appForeground){
                Logger.debug("AlbumChangeService", "图库有改变："+"is app foreground ");
                return;
            }

            if(!isOver24Hour()){
                return;
            }

            lastChangeTime = System.currentTimeMillis();
            popupHandler.sendEmptyMessage(PopupHandler.MSG_POPUP_DIALOG);
        }
    }

    private void registerObservers(){
        if(observer == null){
            return;
        }
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        resolver.registerContentObserver(imageUri, false, observer);
        resolver.registerContentObserver(videoUri, false, observer);
    }

    public interface ChangeListener{
        void onUriChanged(Uri uri);
    }

    /**
     * Forwards each change URI to its listener; after setListener(null) callbacks do nothing.
     */
    public class ChangeObserver extends ContentObserver{

        private ChangeListener listener;
        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Logger.debug("AlbumChangeService", "图库有改变："+"Uri = "+uri);
            if(listener != null){
                listener.onUriChanged(uri);
            }
        }

        public void setListener(ChangeListener listener) {
            this.listener = listener;
        }
    }

    private boolean hasStoragePermission() {
        // Before API 23 permissions are granted at install time, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionUtils.hasPermissions(this, storagePermissions);
        }
        return true;
    }

    /**
     * Each popup message both posts the new-image notification and starts
     * CommonPopupDialogActivity.
     */
    private class PopupHandler extends Handler{
        private static final int MSG_POPUP_DIALOG = 100;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_POPUP_DIALOG:{
                    ImageNotifier.showNewImageNotification(App.app);

                    Intent intent = new Intent(App.app, CommonPopupDialogActivity.class);
                    intent.putExtra("extra_from_activity_stack_navigator",0);
                    // NEW_TASK is required because the activity is started from a Service context
                    // rather than an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * 查找最新添加的照片
     * @param uri 系统相册数据库
     * @param context 上下文
     * @return 图片路径
     */
    public static String queryLatestImage(Uri uri,Context context,ContentResolver resolver){
        // A video URI yields null, which callers treat as no new image.
        if(!uri.toString().contains("image")) return null;
        // Sorting by DATE_ADDED ascending puts the newest row last, where moveToLast reads it;
        // every row of the table is fetched on each call.
        Cursor cursor = resolver.query(uri,new String[]{MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA,MediaStore.Images.ImageColumns.DATE_ADDED},null,null,MediaStore.Images.ImageColumns.DATE_ADDED + " ASC");
        if(cursor == null) return null;
        if(!cursor.moveToLast()){//最后的为最新添加的
            cursor.close();
            return null;
        }

        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        if (id == null) {
            cursor.close();
            return null;
        } else {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

            long addTimeSec = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            // DATE_ADDED is in seconds. Example: added at 100 s with now at 103,200 ms gives an
            // age of 3,200 ms, which passes; an age over 4000 ms returns null.
            long addTime = System.currentTimeMillis() - (addTimeSec * 1000);
            Logger.debug("AlbumChangeService","图库有改变："+"createTime = "+addTime);
            // A DATE_ADDED in the future gives a negative age and still passes.
            if(addTime > 4000){
                cursor.close();
                return null;
            }
            cursor.close();
            return path;
        }
    }

    /**
     * 查找最新添加的视频
     * @param uri 系统视频数据库
     * @param context 上下文
     * @return 视频路径
     */
    public static String queryLatestVideo(Uri uri,Context context,ContentResolver resolver){
        // Same steps as queryLatestImage for video columns, but without the URI check, so any URI
        // passed here is queried as a video table.
        Cursor cursor = resolver.query(uri,new String[]{MediaStore.Video.VideoColumns._ID,MediaStore.Video.VideoColumns.DATA,MediaStore.Video.VideoColumns.DATE_ADDED},null,null,MediaStore.Video.VideoColumns.DATE_ADDED + " ASC");
        if(cursor == null) return null;
        if(!cursor.moveToLast()){//最后的为最新添加的
            cursor.close();
            return null;
        }

        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
        if (id == null) {
            cursor.close();
            return null;
        } else {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));

            long addTimeSec = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
            long addTime = System.currentTimeMillis() - (addTimeSec * 1000);
            Logger.debug("AlbumChangeService","图库有改变："+"createTime = "+addTime);
            if(addTime > 4000){
                cursor.close();
                return null;
            }
            cursor.close();
            return path;
        }
    }

    /**
     * Age of the timestamp stored under key_is_show_new_dailog, which this service only reads. A
     * missing key reads 0 and gives true. Example: a stored 1,000 ms with now at 86,401,000 ms
     * gives 86,400,000, which is 24 hours, so true. A negative age also counts as over.
     */
    private boolean isOver24Hour() {
        long showTime = PreferenceUtils.getLong(App.app, "key_is_show_new_dailog", 0L);
        long changeTime = System.currentTimeMillis()-showTime;
        boolean result = (changeTime >= 24* 60 * 60 * 1000 || changeTime < 0 );
        Logger.debug("AlbumChangeService","isOver24Hour:"+result);
        return result;

    }
    /**
     * Strictly above 28, so API 28 itself uses the observer.
     */
    private boolean isSdkAbove28(){
        return (Build.VERSION.SDK_INT > 28);
    }

}
