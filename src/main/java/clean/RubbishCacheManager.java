/*
 * Keeps a filtered copy of the scanner's grouped results in a LiveData, sorted by size, so screens
 * can reuse it, and patches that copy when a file is replaced by a compressed one. The constructor
 * builds the copy once from RubbishScanner.pendingItemsByPath. updateRubbishItem then edits both
 * RubbishScanner.lastResult and the cached groups and posts the same map again. getInstance
 * creates the instance lazily, and release drops it, after which the next getInstance rebuilds
 * from the scanner's current data. allLabel and otherLabel are static fields that are set from
 * resources whenever an instance is built.
 */
package clean;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存过滤后的垃圾数据，方便重用
 */
public class RubbishCacheManager {
    private static RubbishCacheManager instance;
    public static String allLabel;
    public static String otherLabel;
    /**
     * The value is set only through postValue, so it stays null until the main thread runs that
     * post, and it stays null for good if the scanner had no groups.
     */
    private MutableLiveData<HashMap<String,ListGroupItemForRubbish>> rubbishLiveData = new MutableLiveData<>();
    /**
     * Set by every updateRubbishItem call that gets past its first check, and never reset while
     * the instance lives.
     */
    private boolean changed;

    private RubbishCacheManager() {
        allLabel = App.app.getResources().getString(R.string.all_label);
        otherLabel = App.app.getResources().getString(R.string.owner_other);
        // Without a grouped scan result, nothing is posted and the LiveData value stays null.
        HashMap<String,ListGroupItemForRubbish> result = RubbishScanner.pendingItemsByPath;
        if (result == null){
            return;
        }

        // LinkedHashMap keeps the groups in the order in which the scanner map is iterated.
        HashMap<String,ListGroupItemForRubbish> caches = new LinkedHashMap<>();
        for (Map.Entry<String,ListGroupItemForRubbish> entry : result.entrySet()){
            // The group keyed by the last-delete tab label is left out of the cache.
            if (App.app.getResources().getString(R.string.string_image_clean_last_delete_tab).equals(entry.getKey())){
                continue;
            }
            ListGroupItemForRubbish groupItem = new ListGroupItemForRubbish();
            groupItem.totalSize = 0;
            groupItem.children = new ArrayList<>();
            ListGroupItemForRubbish item = result.get(entry.getKey());
            List<RubbishItem> list = item.children;
            for (RubbishItem rubbishItem : list){
                // Keeps items over 512 KB as measured by FileSizeUtils.toKb, except GIFs (the
                // extension is matched without regard to case) and items whose sourceType is 16.
                // totalSize adds up only the kept items.
                if (FileSizeUtils.toKb(rubbishItem.size) > 512
                        && !rubbishItem.path.toLowerCase().endsWith(".gif")
                        && rubbishItem.sourceType != 16){
                    groupItem.children.add(rubbishItem);
                    groupItem.totalSize += rubbishItem.size;
                }
            }
            // Sorts largest first, and because Collections.sort is stable, equal sizes keep their
            // scan order.
            Collections.sort(groupItem.children, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareBySize((RubbishItem) o1,(RubbishItem) o2);
                }
                public int compareBySize(RubbishItem lhs, RubbishItem rhs) {
                    if (lhs.size == rhs.size) {
                        return 0;
                    }
                    return lhs.size > rhs.size ? -1  : 1;
                }
            });

            // Groups that the filter leaves empty are dropped.
            if (groupItem.children.size() > 0){
                caches.put(entry.getKey(),groupItem);
            }
        }
        rubbishLiveData.postValue(caches);
    }

    /**
     * Created on the first call from the scanner state at that moment; later scans are not picked
     * up until release.
     */
    public static RubbishCacheManager getInstance() {
        if(instance == null) {
            synchronized (RubbishCacheManager.class) {
                if(instance == null) {
                    instance = new RubbishCacheManager();
                }
            }
        }
        return instance;
    }

    public MutableLiveData<HashMap<String, ListGroupItemForRubbish>> getRubbishLiveData() {
        return rubbishLiveData;
    }

    /**
     * Records that path produced incr with the given size. If path no longer exists, its item is
     * resized and repointed to incr in place. Otherwise a new item for incr is added to the scan result in the same
     * group. totalFiles is adjusted either way.
     */
    public void updateRubbishItem(String path,String incr,long size){
        // Without incr or a built cache, there is nothing to patch.
        if (TextUtils.isEmpty(incr) || rubbishLiveData.getValue() == null){
            return;
        }

        changed = true;
        RubbishItem contain = null, file = null;
        File originFile;
        RubbishScanner.ScanSummary oldResult = RubbishScanner.lastResult;
        // Only the first item in lastResult with this path is handled.
        for (RubbishItem item : oldResult.items){
            if (item != null && path.equals(item.path)){
                originFile = new File(path);
                if (!originFile.exists()){
                    // Example: an item of size 800 resized to 300 lowers totalFiles by 500. When
                    // the original still exists, the new file's size is added instead.
                    oldResult.totalFiles = oldResult.totalFiles - item.size + size;
                    contain = item;
                    item.size = size;
                    // The original is gone; the item now stands for the compressed file.
                    item.path = incr;
                    item.displayName = incr.substring(incr.lastIndexOf("/") + 1);
                }else {
                    oldResult.totalFiles = oldResult.totalFiles + size;
                    file = new RubbishItem();
                    file.displayName = incr.substring(incr.lastIndexOf("/") + 1);
                    file.path = incr;
                    file.size = size;
                    file.dateAdded = System.currentTimeMillis();
                    file.fromExternal = true;
                    file.groupItem = item.groupItem;
                    // The break right after this add stops the for-each loop before it can advance
                    // over the list it just changed.
                    oldResult.items.add(file);
                }
                break;
            }
        }

        // Goes on only when an existing item was resized, or when a new item of 512 KB or more
        // was added.
        if (contain == null && (file == null || FileSizeUtils.toKb(size) < 512)){
            return;
        }

        Collection<ListGroupItemForRubbish> values = rubbishLiveData.getValue().values();
        for (ListGroupItemForRubbish groupItemForRubbish : values){
            if (groupItemForRubbish == null){
                continue;
            }
            for (RubbishItem item : groupItemForRubbish.children){
                // A resized item already carries incr as its path, so it is matched by identity. A
                // new item is added to whichever group holds the original path.
                if (item == contain || item.path.equals(path)){
                    // A resized item that fell below 512 KB leaves the cache, in line with the
                    // constructor's filter.
                    if (contain != null && FileSizeUtils.toKb(contain.size) < 512){
                        groupItemForRubbish.children.remove(item);
                    }
                    if (file != null){
                        groupItemForRubbish.children.add(file);
                    }
                    Collections.sort(groupItemForRubbish.children, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareBySize((RubbishItem) o1,(RubbishItem) o2);
                        }
                        public int compareBySize(RubbishItem lhs, RubbishItem rhs) {
                            if (lhs.size == rhs.size) {
                                return 0;
                            }
                            return lhs.size > rhs.size ? -1  : 1;
                        }
                    });
                    // Only the first match in each group is changed, and the break also stops
                    // iteration over a list that was just modified.
                    break;
                }
            }
        }
        // Posting the same map again tells observers about the changes made in place.
        rubbishLiveData.postValue(rubbishLiveData.getValue());
    }

    public void clear(){
        // Afterwards getRubbishLiveData returns null; release calls this before it drops the
        // instance.
        rubbishLiveData = null;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * A later getInstance builds a new cache with a new LiveData, so observers have to subscribe
     * again.
     */
    public static void release(){
        if (instance != null){
            instance.clear();
            instance = null;
        }
    }
}
