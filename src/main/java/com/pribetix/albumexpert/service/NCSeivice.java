/*
 * Runs as a sticky background service that reacts to each screen-on broadcast by scanning images
 * and deciding which clean-up prompts to show. The screen receiver calls startScan, which first
 * queues a storage-usage check and may post a compress tip. Otherwise it starts an asynchronous
 * RubbishScanner scan, stores the summary and a grouped label-to-group map in RubbishScanner's
 * static fields, and then runs handleImageResult. Prompt decisions read switches and limits from
 * the cloud property file nc_config.prop, plus per-prompt "time#count" preferences that cap how
 * often each prompt appears per day. popupHandler turns message codes into notifications or a
 * dialog activity.
 */
package com.pribetix.albumexpert.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import clean.CleanUtils;
import clean.CloudPropertyManager;
import clean.DateUtil;
import clean.FileSizeUtils;
import clean.ImageNotifier;
import clean.Logger;
import clean.PreferenceUtils;
import clean.ThreadHelper;
import clean.RubbishScanner;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.image.ImageRecycleRepository;
import com.pribetix.albumexpert.db.image.RecycleImage;
import com.pribetix.albumexpert.ui.activity.CommonPopupDialogActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;
import com.k.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 亮屏时扫描图片，按条件弹出磁盘不足提示或显示清理通知栏。
 *
 */
public class NCSeivice extends BaseService {

    private static final String STORAGE_KEY = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String[] storagePermissions = new String[]{STORAGE_KEY};

    /**
     * Message codes are shared by both handlers; MSG_DISKLESS means "measure storage" on
     * diskLessHandler and "open the dialog" on popupHandler.
     */
    private static final int MSG_OVERSIZE = 0;
    private static final int MSG_SIMILAR = 1;
    private static final int MSG_RECYCLE = 2;
    private static final int MSG_PRIVATE = 3;
    private static final int MSG_DISKLESS = 4;
    private static final int MSG_COMPRESS_TIP = 5;

    /**
     * onCreate registers the receiver once per service instance, so calling start repeatedly does
     * not add extra screen receivers.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, NCSeivice.class);
        startWithIntent(context, intent);
    }


    /**
     * These labels become map keys for the grouped scan result. They stay empty until onCreate
     * loads them, so grouping must only run after onCreate.
     */
    public String allLabel ="";
    public String otherLabel ="";
    public String screenshotsLabel ="";
    public String cameraLabel = "";

    /**
     * Set before scanAsync and cleared only inside onResult, so screen-on events that arrive while
     * a scan is pending do not start a second scan.
     */
    private boolean scanRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("NCSeivice", "onCreate");
        allLabel = getResources().getString(R.string.all_label);
        otherLabel = getResources().getString(R.string.owner_other);
        screenshotsLabel = getResources().getString(R.string.screenshots);
        cameraLabel = getResources().getString(R.string.camera_image);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver registered here must be unregistered in onDestroy. Screen on/off broadcasts
        // are only delivered to receivers registered at runtime.
        registerReceiver(screenReceiver, screenFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // argument is ignored, so a null redelivery intent does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        // Dropping queued messages on both handlers stops a storage check or prompt from firing
        // after the service is gone.
        diskLessHandler.removeCallbacksAndMessages(null);
        popupHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, the main
     * thread, so posts from the scan callback and from diskLessHandler end up there.
     */
    private Handler popupHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OVERSIZE:
                    ImageNotifier.showOverSizeNotification(App.app);
                    break;
                case MSG_SIMILAR:
                    ImageNotifier.showSimilarNotification(App.app);
                    break;
                case MSG_RECYCLE:
                    ImageNotifier.showRecycleOverNotification(App.app);
                    break;
                case MSG_PRIVATE:
                    ImageNotifier.showPrivateNotification(App.app);
                    break;
                case MSG_DISKLESS: {
                    Intent intent = new Intent(App.app, CommonPopupDialogActivity.class);
                    // Passes the total size of the "all" group, or 0 before any grouped result
                    // exists. buildRubbishGroups always puts an allLabel entry into the map it
                    // returns.
                    intent.putExtra("size_tag", RubbishScanner.pendingItemsByPath == null ? 0 : RubbishScanner.pendingItemsByPath.get(allLabel).totalSize);
                    intent.putExtra("extra_from_activity_stack_navigator", 1);
                    // NEW_TASK is required to start an activity from a service context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
                case MSG_COMPRESS_TIP:
                    ImageNotifier.showCompressNotification(App.app);
                    break;
            }
        }
    };

    /**
     * The disk check and compress tip run first, using the previous scan's grouped data. If the
     * tip is posted, no new scan starts on this screen-on. Without storage permission nothing
     * happens.
     */
    private void startScan() {
        if(hasStoragePermission()){
            checkDiskLess();
            if(showCompressImage()) {
                return;
            }
            Logger.info("NCSeivice", "startScan:isScan "+scanRunning);
            if(scanRunning) {
                return;
            }
            scanRunning = true;

            RubbishScanner.scanAsync(new RubbishScanner.ScanCallback() {
                @Override
                public void onResult(RubbishScanner.ScanSummary ret) {
                    scanRunning = false;
                    // The same summary is stored both through setCachedResult and in lastResult.
                    RubbishScanner.setCachedResult(ret);
                    RubbishScanner.lastResult = ret;
                    // Loads every recycle record (since time 0). This must happen before
                    // buildRubbishGroups, because buildDisplayMap reads
                    // ImageCleanerActivity.images to build the last-deleted tab.
                    ImageCleanerActivity.images = ImageRecycleRepository.getInstance().getRecordsSince(0L);
                    if(ret != null &&  ret.items != null) {
                        // Grouping only runs when the summary has an item list; otherwise the
                        // earlier maps are kept.
                        RubbishScanner.itemsByPath = buildRubbishGroups(ret);
                        RubbishScanner.pendingItemsByPath = RubbishScanner.itemsByPath;
                    }
                    Logger.info("NCSeivice", "Scanner:onScanFinish");
                    //磁盘检测
                    checkDiskLess();
                    if(showCompressImage()) {
                        return;
                    }

                    handleImageResult(ret);
                }
            });
        }
    }

    /**
     * Tries four prompts in fixed priority: oversize, private album, similar pictures, recycle
     * bin. The first that qualifies is posted, its show is recorded, and the method returns. Each
     * prompt needs its cloud switch to equal 1 (the default) and isLimitTimes to return false.
     */
    private void handleImageResult(RubbishScanner.ScanSummary ret){
        int imageOp = CloudPropertyManager.getInt(App.app,"nc_config.prop","booast_op",1);
        Logger.info("NCSeivice", "MSG_IMAGE imageOp "+imageOp);
        // The threshold is 100 MiB, i.e. 104857600, compared with ret.totalFiles.
        long imageVolume = 100*1024*1024L;
        if(imageOp == 1 && ret != null && ret.totalFiles >= imageVolume
                && !isLimitTimes("booast_times","key_image_nc_show_time")) {
            Logger.info("NCSeivice", "MSG_IMAGE SHOW");
            popupHandler.sendEmptyMessage(MSG_OVERSIZE);
            //记录显示
            recordShowTime("key_image_nc_show_time");
            return;
        }
        int privateOp = CloudPropertyManager.getInt(App.app,"nc_config.prop","encrypted_album_op",1);
        Logger.info("NCSeivice", "MSG_PRIVATE privateOp "+privateOp);
        if(ret != null && privateOp == 1
                && !isLimitTimes("encrypted_album_times", "key_image_private_nc_show_time")) {
            // -1 is the read default, so the prompt is only considered while this preference has
            // never been written.
            long useTime = PreferenceUtils.getLong(App.app, "key_image_private_use_time", -1L);
            Logger.debug("NCSeivice", "MSG_PRIVATE: useTime " + useTime);
            if (useTime == -1) {
                int cloudDays = CloudPropertyManager.getInt(App.app, "nc_config.prop", "encrypted_album_days", 2);
                // A configured day count below 1 is raised to 1 before computing the earliest
                // allowed time.
                if (cloudDays < 1) cloudDays = 1;
                long installTime = DateUtil.getFirstInstallTime(App.app);
                //安装日期cloudTime天的0点
                long over2dayTime = DateUtil.getDayStartMillis(installTime, cloudDays);
                long now = System.currentTimeMillis();
                Logger.debug("NCSeivice", "MSG_PRIVATE:installTime " + installTime
                        + ",cloudDays " + cloudDays + ",over2dayTime " + DateUtil.formatDateTime(over2dayTime) + ",now " + DateUtil.formatDateTime(now));
                if (now >= over2dayTime) {
                    Logger.info("NCSeivice", "MSG_PRIVATE SHOW");
                    popupHandler.sendEmptyMessage(MSG_PRIVATE);
                    recordShowTime("key_image_private_nc_show_time");
                    return;
                }
            }
        }
        int similarOp = CloudPropertyManager.getInt(App.app,"nc_config.prop","similar_pictures",1);
        Logger.info("NCSeivice", "MSG_SIMILAR similarOp "+similarOp);
        if(similarOp == 1 && !isLimitTimes("similar_pictures_times", "key_image_similar_nc_show_time")) {
            long useTime = PreferenceUtils.getLong(App.app, "key_similar_use_time", -1L);
            Logger.debug("NCSeivice", "MSG_SIMILAR: useTime " + useTime);
            if (useTime == -1) {
                int cloudDays = CloudPropertyManager.getInt(App.app, "nc_config.prop", "similar_pictures_days", 3);
                if (cloudDays < 1) cloudDays = 1;
                long installTime = DateUtil.getFirstInstallTime(App.app);
                //安装日期cloudTime天的0点
                long over3dayTime = DateUtil.getDayStartMillis(installTime, cloudDays);
                long now = System.currentTimeMillis();
                Logger.debug("NCSeivice", "MSG_SIMILAR:installTime " + installTime
                        + ",over3dayTime " + DateUtil.formatDateTime(over3dayTime) + ",now " + DateUtil.formatDateTime(now));
                if (now >= over3dayTime) {
                    // Needs a positive count stored under key_similar_count. A missing key reads
                    // as -1 and suppresses the prompt.
                    int imageCount = PreferenceUtils.getInt(App.app, "key_similar_count", -1);
                    Logger.debug("NCSeivice", "MSG_SIMILAR:imageCount " + imageCount);
                    if(imageCount > 0) {
                        Logger.info("NCSeivice", "MSG_SIMILAR SHOW");
                        popupHandler.sendEmptyMessage(MSG_SIMILAR);
                        recordShowTime("key_image_similar_nc_show_time");
                        return;
                    }
                }
            }
        }

        int recoverOp = CloudPropertyManager.getInt(App.app, "nc_config.prop", "picture_recover", 1);
        Logger.info("NCSeivice", "MSG_RECYCLE similarOp " + similarOp);
        if (recoverOp == 1 && !isLimitTimes("picture_recover_times", "key_image_recycle_nc_show_time")) {
            // Counts recycle records within the configured number of days (at least 1) and
            // notifies when there is any. This is the last option, so no return follows.
            int cloudDays = CloudPropertyManager.getInt(App.app, "nc_config.prop", "picture_recover_days", 3);
            if (cloudDays < 1) cloudDays = 1;

            int imageCount = ImageRecycleRepository.getInstance().countWithinDays(cloudDays);
            Logger.info("NCSeivice", "MSG_RECYCLE cloudDays " + cloudDays + ",count " + imageCount);
            if (imageCount > 0) {
                Logger.info("NCSeivice", "MSG_RECYCLE SHOW");
                popupHandler.sendEmptyMessage(MSG_RECYCLE);
                recordShowTime("key_image_recycle_nc_show_time");
            }
        }
    }

    /**
     * Returns true when a prompt must be suppressed. The stored value is
     * "lastShowMillis#showsToday". If the last show was not today, the prompt is allowed. If the
     * daily limit is reached, it is blocked. Otherwise it is blocked only within interval hours of
     * the last show. Example: limit 3, interval 2, stored "T#1" with T one hour ago today gives
     * 1<3 and 1h<2h, so true; three hours ago gives false.
     */
    private boolean isLimitTimes(String limitTimesKey, String timeVolumn) {
        int limitTime = CloudPropertyManager.getInt(App.app, "nc_config.prop", limitTimesKey, 1);
        int interval = CloudPropertyManager.getInt(App.app, "nc_config.prop", "push_time_interval", 1);
        String valueShare = PreferenceUtils.getString(App.app, timeVolumn, "");
        boolean limitFlag = false;
        Logger.info("NCSeivice", "isLimitTimes " + limitTimesKey
                + ",times " + limitTime + ",space " + interval + ",share " + valueShare);
        try {
            if (!TextUtils.isEmpty(valueShare)) {
                String[] strArr = valueShare.split("#");
                if (strArr.length > 1) {
                    long lastTime = Long.valueOf(strArr[0]);
                    int lastTimes = Integer.valueOf(strArr[1]);
                    if (DateUtil.isToday(new Date(lastTime))) {
                        if (lastTimes < limitTime) {
                            if (interval < 1) interval = 1;//小于1小时间隔也按一小时算
                            if (System.currentTimeMillis() - lastTime < interval * 60 * 60 * 1000) {
                                limitFlag = true;
                            } else {
                                limitFlag = false;
                            }
                        } else {
                            limitFlag = true;
                        }
                    } else {
                        limitFlag = false;
                    }
                }
            }
            // A configured limit below 1 disables the prompt whatever the history. This check sits
            // after the parsing, so a parse exception skips it and the method returns false.
            if (limitTime < 1) {
                limitFlag = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.info("NCSeivice", "isLimitTimes " + limitTimesKey + ":flag " + limitFlag);
        return limitFlag;
    }

    /**
     * Writes "now#n", where n is the previous count plus one if the previous show was today, else
     * 1. Example: "T#2" with T today becomes "now#3"; with T yesterday it becomes "now#1".
     */
    private void recordShowTime(String shareName){
        try {
            String valueShare = PreferenceUtils.getString(getApplicationContext(), shareName, ""); //time#times
            if (!TextUtils.isEmpty(valueShare)) {
                String[] strArr = valueShare.split("#");
                if (strArr.length > 1) {
                    long lastTime = Long.valueOf(strArr[0]);
                    int lastTimes = Integer.valueOf(strArr[1]);
                    if (DateUtil.isToday(new Date(lastTime))) {
                        PreferenceUtils.putString(getApplicationContext(), shareName, System.currentTimeMillis() + "#" + (++lastTimes));
                    } else {
                        PreferenceUtils.putString(getApplicationContext(), shareName, System.currentTimeMillis() + "#" + 1);
                    }
                }
            } else {
                PreferenceUtils.putString(getApplicationContext(), shareName, System.currentTimeMillis() + "#" + 1);
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the "all" group, then one group per item.dataPathLabel, then merges small folders
     * into "other". Next it stamps every group with the scan's priority as categoryId and returns
     * an ordered display map. Each item's groupItem ends up pointing at its folder group, or at
     * "other" if that folder is merged.
     */
    private HashMap<String, ListGroupItemForRubbish> buildRubbishGroups(RubbishScanner.ScanSummary ret) {

        if (ret == null) {
            return null;
        }

        HashMap<String, ListGroupItemForRubbish> mapFinal = new HashMap<String, ListGroupItemForRubbish>();
        addAllGroup(mapFinal, ret);
        // Walks the scan's item list while holding that list's monitor.
        synchronized (ret.items) {
            for (RubbishItem item : ret.items) {
                if (item.size == 0) {
                    continue;
                }
                ListGroupItemForRubbish folder = mapFinal.get(
                        item.dataPathLabel);
                if (folder == null) {
                    folder = new ListGroupItemForRubbish();
                }
                folder.priority = 101;
                folder.totalSize += item.size;
                if (folder.children == null)
                    folder.children = new ArrayList<RubbishItem>();
                folder.children.add(item);
                item.groupItem = folder;
                mapFinal.put(item.dataPathLabel, folder);
            }
        }
        mergeSmallGroups(mapFinal);
        for (Map.Entry<String, ListGroupItemForRubbish> group : mapFinal
                .entrySet()) {
            group.getValue().categoryId = ret.priority;
        }
        return buildDisplayMap(mapFinal);
    }

    /**
     * The all group's children is the scan's own item list, so the iterator removal deletes
     * zero-size items from ret.items itself. Its totalSize is taken from ret.totalFiles rather
     * than summed. The groupItem set here is later overwritten by the per-folder loop.
     */
    private void addAllGroup(HashMap<String, ListGroupItemForRubbish> mapFinal,
                             RubbishScanner.ScanSummary ret) {
        ListGroupItemForRubbish allGroup;
        allGroup = new ListGroupItemForRubbish();
        allGroup.priority = 101;
        allGroup.totalSize = ret.totalFiles;
        allGroup.children = ret.items;
        Iterator<RubbishItem> itr = allGroup.children.iterator();
        while (itr.hasNext()) {
            RubbishItem item = itr.next();
            item.checkState = 101;
            item.fromExternal = true;
            if (item.size == 0) {
                itr.remove();
                continue;
            }
            item.groupItem = allGroup;
        }
        allGroup.execute();
        mapFinal.put(allLabel, allGroup);
    }

    private void mergeSmallGroups(
            HashMap<String, ListGroupItemForRubbish> mapFinal) {
        // With only the all group and one folder there is nothing to merge.
        if (mapFinal.size() <= 2)
            return;
        // Candidates exclude the all, screenshots and camera groups; only other folders with fewer
        // than 4 items are collected.
        List<String> omitList = new ArrayList<String>();
        for (Map.Entry<String, ListGroupItemForRubbish> entry : mapFinal
                .entrySet()) {
            if (entry.getKey().equals(allLabel)
                    || screenshotsLabel.equals(entry.getKey())
                    || cameraLabel.equals(entry.getKey()))
                continue;
            // 小于4的分组，统统归为"其他"
            if (entry.getValue().children.size() < 4) {
                omitList.add(entry.getKey());
            }
        }

        if (omitList.size() < 2) { // 如果没有"其他"的子项，直接退出，不需要添加
            return;
        }
        ListGroupItemForRubbish others = new ListGroupItemForRubbish();
        others.priority = 101;
        others.children = new ArrayList<RubbishItem>();
        // Moves each small folder's items into "other" and repoints their groupItem, summing
        // sizes. Example: all has 10 items, A has 2, B has 3, Camera has 5; A and B are merged
        // into "other" with 5 items.
        for (String name : omitList) {
            ListGroupItemForRubbish tmp = mapFinal.get(name);
            for (RubbishItem item : tmp.children) {
                item.groupItem = others;
            }
            others.children.addAll(tmp.children);
            others.totalSize += tmp.totalSize;
        }
        mapFinal.put(otherLabel, others);

        ListGroupItemForRubbish allGroup = mapFinal.get(allLabel);
        ListGroupItemForRubbish otherGroup = mapFinal.get(otherLabel);
        // Continuing the example, 5 is not 10, so A and B are removed and the map becomes all,
        // Camera, other. If every item sat in small folders, "other" would match all and be
        // removed instead.
        if (allGroup.children.size() == otherGroup.children.size()) { // 如果所有分组，只剩下"其他"分组，那么就取消"其他"分组
            mapFinal.remove(otherLabel);
        } else { // 否则，删掉其他小于4的分组
            for (String omit : omitList) {
                mapFinal.remove(omit);
            }
        }
    }

    /**
     * LinkedHashMap keeps insertion order, which fixes the tab order. The order is all, then the
     * last-deleted tab, then the remaining folders in HashMap iteration order. Empty camera or
     * screenshots placeholders follow if those folders are absent, and "other" comes last.
     */
    private LinkedHashMap buildDisplayMap(
            HashMap<String, ListGroupItemForRubbish> mapFinal) {

        LinkedHashMap<String, ListGroupItemForRubbish> result = new LinkedHashMap<String, ListGroupItemForRubbish>();

        // Only looks up the all group so it is inserted first; the break ends the search once it
        // is found.
        for (Map.Entry<String, ListGroupItemForRubbish> entry : mapFinal
                .entrySet()) {
            if (allLabel.equals(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
                break;
            }
        }

        String label = getResources().getString(R.string.string_image_clean_last_delete_tab);
        ListGroupItemForRubbish lastDeletelist = new ListGroupItemForRubbish();
        List<RubbishItem> items = new ArrayList<RubbishItem>();
        // Turns each recycle record into an item via toMediaItem and sums fileSize into the tab's
        // totalSize. With no records, the tab is still added with an empty list.
        if (ImageCleanerActivity.images != null && ImageCleanerActivity.images.size() > 0) {
            for (RecycleImage recycleImage : ImageCleanerActivity.images) {
                lastDeletelist.totalSize += recycleImage.fileSize;
                RubbishItem item = recycleImage.toMediaItem();
                item.groupItem = lastDeletelist;
                items.add(item);
            }
        }
        lastDeletelist.children = items;
        lastDeletelist.checked = true;
        lastDeletelist.categoryId = 1014;
        result.put(label, lastDeletelist);



        List<Map.Entry<String, ListGroupItemForRubbish>> list = new ArrayList<Map.Entry<String, ListGroupItemForRubbish>>(
                mapFinal.entrySet());

        Map.Entry<String, ListGroupItemForRubbish> item;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);

            if (item == null || TextUtils.isEmpty(item.getKey())) {
                continue;
            }
            // all is already first, and "other" is skipped here so it can be appended at the very
            // end.
            if (item.getKey().equals(allLabel) || item.getKey().equals(otherLabel)){
                continue;
            }

            result.put(item.getKey(), item.getValue());
        }


        // Placeholders keep a camera and a screenshots tab present even when the scan found no
        // such folder.
        if (mapFinal.get(cameraLabel) == null) {
            //没有相机分组时补一个空分组
            ListGroupItemForRubbish group = new ListGroupItemForRubbish();
            group.children = new ArrayList<RubbishItem>();
            group.checked = false;
            group.categoryId = 1014;
            result.put(cameraLabel, group);
        }
        if (mapFinal.get(screenshotsLabel) == null) {
            //没有截屏分组时补一个空分组
            ListGroupItemForRubbish group = new ListGroupItemForRubbish();
            group.children = new ArrayList<RubbishItem>();
            group.checked = false;
            group.categoryId = 1014;
            result.put(screenshotsLabel, group);
        }


        if (mapFinal.get(otherLabel) != null) {
            result.put(otherLabel, mapFinal.get(otherLabel));
        }

        return result;
    }

    /**
     * Only screen-on starts a scan; screen-off is just logged. onReceive runs on the main thread,
     * so startScan's synchronous checks run there too.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }
            String action = intent.getAction();
            Logger.info("NCSeivice", "action: "+action);
            if(Intent.ACTION_SCREEN_ON.equals(action)){
                Logger.info("NCSeivice", "ACTION_SCREEN_ON");
                startScan();
            }else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logger.info("NCSeivice", "ACTION_SCREEN_OFF");
            }
        }
    };


    /**
     * Below Android M, storage permission is granted at install time, so it counts as held. From M
     * on, it is checked at runtime.
     */
    private boolean hasStoragePermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(PermissionChecker.hasPermissions(this, storagePermissions)){
                return true;
            }
        }else{
            return true;
        }
        return false;
    }

    /**
     * Runs on the looper from ThreadHelper. The storage query happens there, and only the popup is
     * handed to popupHandler.
     */
    private Handler diskLessHandler =  new Handler(ThreadHelper.getLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what  == MSG_DISKLESS){
                try {
                    long[] diskUsage = CleanUtils.getStorageUsage(App.app);
                    // Multiplying by 1.0f forces float division; long division would give 0 for
                    // anything below full. Example: 51.2 GB of 64 GB gives 0.8, which reaches the
                    // threshold and shows the dialog.
                    float percent = 1.0f * diskUsage[0] / diskUsage[1];
                    Logger.debug("NCSeivice", "isShowDiskLess disk percent:" + percent);
                    if (percent >= 0.8) {
                        popupHandler.sendEmptyMessage(MSG_DISKLESS);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    Logger.debug("NCSeivice", "isShowDiskLess disk error:" + e.getMessage());
                }

            }
        }
    };

    /**
     * Only acts once a grouped result exists. It stays silent once key_is_show_disk_dailog is true
     * and during the first 24 hours (86400000 ms) after first install. When allowed, it hands the
     * measurement to diskLessHandler.
     */
    private boolean checkDiskLess(){
        boolean ret = true;
        if(RubbishScanner.pendingItemsByPath != null ) {
            boolean isShow = PreferenceUtils.getBoolean(App.app, "key_is_show_disk_dailog" , false);
            if (isShow) {
                Logger.debug("NCSeivice", "isShowDiskLess already show");
                ret = false;
            } else {
                long installTime = DateUtil.getFirstInstallTime(App.app);
                long distance = System.currentTimeMillis() - installTime;
                Logger.debug("NCSeivice", "isShowDiskLess installTime:" + DateUtil.formatDateTime(installTime));
                if (distance >= 24 * 60 * 60 * 1000) {
                    ret = true;
                } else {
                    Logger.debug("NCSeivice", "isShowDiskLess installTime over 24 hour false");
                    ret = false;
                }

            }

            if (ret) {
                diskLessHandler.sendEmptyMessage(MSG_DISKLESS);
            }
        }
        return ret;
    }

    /**
     * Shows the compress tip at most once per 48 hours (172800000 ms). The stored time defaults to
     * 0, so the first check passes. It counts items in the all group over 512 KB that are not .gif
     * and whose sourceType is not 16. More than 20 posts the tip and stores the time, so 21 shows
     * it and 20 does not. A true result makes callers skip the scan or the remaining prompts.
     */
    private boolean showCompressImage(){
        boolean ret = false;
        long showTime = PreferenceUtils.getLong(App.app, "key_is_show_compress_nc" , 0L);
        long distance = System.currentTimeMillis() - showTime;
        if(distance < 2 * 24 * 60 * 60 * 1000){

            Logger.debug("NCSeivice", "showCompressImage not over 48 hour");
            return false;
        }
        if(RubbishScanner.pendingItemsByPath != null ) {
            int compressSize = 0;
            List<RubbishItem> children = RubbishScanner.pendingItemsByPath.get(NCSeivice.this.allLabel).children;
            for (RubbishItem item : children) {
                float kb = FileSizeUtils.toKb(item.size);
                if (kb > 512 && !item.path.toLowerCase().endsWith(".gif") && item.sourceType != 16) {
                    compressSize++;
                }
            }
            Logger.debug("NCSeivice", "showCompressImage compressSize:" + compressSize);
            if(compressSize > 20) {
                popupHandler.sendEmptyMessage(MSG_COMPRESS_TIP);
                ret = true;
                PreferenceUtils.putLong(App.app, "key_is_show_compress_nc" , System.currentTimeMillis());
            }
        }
        return ret;
    }


}
