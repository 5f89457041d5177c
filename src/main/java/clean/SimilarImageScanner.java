/*
 * Keeps one shared set of similar-image groups and reuses it instead of rescanning when it can.
 * startScanWithThreshold works on a bolts background thread. If needRescan accepts the cache,
 * single-image groups are pruned and the cached groups are replayed to listeners. Otherwise
 * SimilarImageFinder.scan streams groups back through a callback that stores them, updates
 * totalSize and forwards each event. The scanning flag drops overlapping calls and is cleared when
 * the replay or the fresh scan finishes. Listeners use their own monitor, while removeByPaths
 * edits groups under a separate lock.
 */
package clean;

import android.content.Context;

import bolts.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class SimilarImageScanner {

    private static SimilarImageScanner instance;

    public static SimilarImageScanner getInstance(){
        if(instance == null)
            instance = new SimilarImageScanner();
        return instance;
    }

    /**
     * Sum of item sizes in the current results, set by onImageFound, onScanFinished and
     * removeByPaths. A cached replay leaves it unchanged.
     */
    private long totalSize = 0;

    /**
     * 扫描结果不变的有效期间 10分钟
     */
    private long cacheExpiryMillis = 10 * 60 * 1000;

    /**
     * 上一次扫描完成的时间
     */
    private long lastScanTime = 0;

    /**
     * 上一次的阈值
     */
    private double lastThreshold = 0.0;

    /**
     * 扫描结果
     */
    private List<ImageGroup> scanResults;

    public void clearResults(){
        if(scanResults != null)
            scanResults.clear();
        // 更新扫描时间，下次不能立即重新扫描
        lastScanTime = System.currentTimeMillis();
    }

    private List<ScanListener> listeners = new ArrayList<>();

    /**
     * 开始扫描
     */
    public void startScan(Context context){
        startScanWithThreshold(context, 0);
    }

    /**
     * Any of three conditions forces a new scan: a threshold that differs from the last one, no
     * results, or a scan older than cacheExpiryMillis. For example, with threshold 0, five groups
     * and a scan finished 9 minutes ago it returns false; at 11 minutes it returns true.
     * lastThreshold starts at 0.0, so the first startScan rescans only because results are empty.
     */
    private boolean needRescan(double threshold){
        if(threshold != lastThreshold){
            // 阈值变化则重新扫描
            return true;
        }

        // 检查是否需要重新扫描
        if(scanResults == null || scanResults.size() <= 0){
            // 扫描结果为空，需要重新扫描
            return true;
        }
        // 检查上次扫描时间是否在有效期内
        long currentTimeMillis = System.currentTimeMillis();
        // 已超过有效期
        if(currentTimeMillis - lastScanTime > cacheExpiryMillis){
            Logger.info("SimilarImageScanner", "last scan time expired, need  re scan...");
            return true;
        }
        return false;
    }

    /**
     * 开始扫描
     * @param threshold 相似度阈值，0.0为默认值
     */
    public void startScanWithThreshold(final Context context, final double threshold){
        Logger.info("SimilarImageScanner", "start similar image scan...");
        // A call made during a scan is dropped, not queued; its caller hears results only through
        // listeners.
        if(this.scanning){
            Logger.info("SimilarImageScanner", "similar image scanning and continue scan...");
            return;
        }
        this.scanning = true;
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                // Pruning happens only on this path, so groups that removeByPaths left with one
                // image disappear on the next reuse.
                if(!needRescan(threshold)){
                    // 已获取到扫描结果并在有效期内，不需要重新扫描
                    // 检查是否有小组
                    removeSmallGroups();
                    if(listeners != null){
                        // Iterates a snapshot, so a listener may add or remove listeners inside
                        // its callback.
                        for (ScanListener listener : copyListeners()) {
                            listener.onResultsUpdated(scanResults);
                        }
                    }

                    // Cleared before onScanFinished, so a listener may start another scan from
                    // within that callback.
                    scanning = false;

                    // 已完成扫描
                    if(listeners != null ){
                        for (ScanListener listener: copyListeners() ) {
                            listener.onScanFinished(scanResults);
                        }
                    }
                }else{
                    lastThreshold = threshold;
                    // 进行扫描
                    SimilarImageFinder.scan(context, new SimilarScanCallback() {
                        @Override
                        public void onGroupsChanged(List<ImageGroup> groups) {
                            // Replaces the whole list with the finder's own, so later
                            // removeByPaths and pruning edit that list.
                            scanResults = groups;
                            // 重新扫描
                            synchronized (listeners){
                                if(listeners != null){
                                    for (ScanListener listener : listeners) {
                                        listener.onResultsUpdated(scanResults );
                                    }
                                }
                            }
                        }

                        @Override
                        public void onImageFound(ImageGroup group, ImageItem itemInfo, int progress) {
                            // Recomputed from the stored results each time, so the total reflects
                            // the groups from the last onGroupsChanged, not the group passed in.
                            totalSize = totalSizeOf(scanResults);
                            synchronized (listeners){
                                if(listeners != null){
                                    for (ScanListener listener : listeners) {
                                        listener.onDuplicateFound(group, itemInfo, progress);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onScanFinished(List<ImageGroup> groups) {
                            totalSize = totalSizeOf(groups);
                            // 已完成扫描
                            synchronized (listeners){
                                if(listeners != null ){
                                    // Copies the list, as copyListeners does, while still holding
                                    // the monitor.
                                    List<ScanListener> l = new ArrayList<>();
                                    l.addAll(listeners);
                                    for (ScanListener listener: l) {
                                        listener.onScanFinished(groups);
                                    }
                                }
                            }
                            // Set only after listeners are told, so the 10-minute cache window
                            // counts from the end of the scan.
                            lastScanTime = System.currentTimeMillis();
                            scanning = false;
                        }
                    }, threshold);
                }

                return null;
            }
        });
    }

    /**
     * 删除分组中图片为1的小组
     */
    private void removeSmallGroups(){
        if(scanResults != null && scanResults.size() > 0){
            Iterator<ImageGroup> itr = scanResults.iterator();
            while(itr.hasNext()){
                ImageGroup g = itr.next();
                // 每组必须有2张以上图片
                if(g.images == null ||  g.images.size() <= 1){
                    itr.remove();
                }
            }
        }
    }

    /**
     * Takes the snapshot under the listeners monitor, so callers iterate it without holding the
     * lock.
     */
    private List<ScanListener> copyListeners(){
        synchronized (listeners){
            return new ArrayList<>(listeners);
        }
    }

    public interface ScanListener{
        /**
         * 扫描结果变化
         */
        void onResultsUpdated(List<ImageGroup> results);

        /**
         * 有重复图片被找到
         */
        void onDuplicateFound(ImageGroup group, ImageItem item, int progress);

        /**
         * 扫描完成
         */
        void onScanFinished(List<ImageGroup> results);
    }

    /**
     * 添加扫描监听器，并更新当前扫描结果
     * @param listener 扫描监听器
     */
    public void addListener(ScanListener listener){
        // Duplicates are ignored. A listener added during a scan gets the partial results at once;
        // one added after a scan hears nothing until the next startScan.
        if(listener == null)
            return;
        synchronized (listeners){
            if(!listeners.contains(listener)){
                listeners.add(listener);
                // 更新记过
                if(scanResults != null && scanning)
                    listener.onResultsUpdated(scanResults);
            }
        }

    }

    /**
     * 删除指定扫描监听器
     * @param listener 监听器
     */
    public void removeListener(ScanListener listener){
        if(listener != null){
            if(listeners != null){
                synchronized (listeners){
                    if(listeners.contains(listener)){
                        listeners.remove(listener);
                    }
                }
            }
        }
    }

    /**
     * Counts every image in every group, e.g. groups of 3 and 2 give 5. Single-image groups count
     * too until they are pruned.
     */
    public int countSimilarImages(){
        int countImage = 0;
        if(scanResults != null && !scanResults.isEmpty()) {
            for (ImageGroup group : scanResults) {
                if (group.images != null && !group.images.isEmpty()) {
                    countImage += group.images.size();
                }
            }
        }
        return countImage;
    }

    /**
     * Returns 0 for null or empty input; two groups holding items of size 100 and 250 give 350.
     */
    private static long totalSizeOf(List<ImageGroup> groups){
        long totalSize = 0;
        if(groups != null && !groups.isEmpty()){
            for (ImageGroup group : groups) {
                if(group.images != null && !group.images.isEmpty()){
                    for (ImageItem item : group.images) {
                        totalSize += item.size;
                    }
                }
            }
        }
        return totalSize;
    }

    /**
     * 是否正在扫描中
     */
    private boolean scanning = false;

    /**
     * Guards only removeByPaths; the scan callbacks assign scanResults without taking it.
     */
    private Object lock = new Object();
    /**
     * Removes every image whose path is listed and rebuilds totalSize from the images left. Groups
     * are kept even when they drop to one or zero images. Each lookup is a contains on the list,
     * so the cost grows with paths times images.
     */
    public void removeByPaths(List<String> paths){
        synchronized (lock){
            if(scanResults == null || scanResults.size() == 0)
                return;
            if(paths == null || paths.size() == 0)
                return;

            int groupSize = scanResults.size();
            ImageGroup group = null;
            long totalSize = 0;
            for(int i=0; i < groupSize; i++){
                group = scanResults.get(i);
                Iterator<ImageItem> itemInfoItr = group.images.iterator();
                ImageItem itemInfo;
                while(itemInfoItr.hasNext()){
                    itemInfo = itemInfoItr.next();
                    if(paths.contains(itemInfo.path)){
                        itemInfoItr.remove();
                    }else{
                        totalSize += itemInfo.size;
                    }
                }
            }
            this.totalSize = totalSize;
        }
    }

    public long getTotalSize() {
        return totalSize;
    }
}
