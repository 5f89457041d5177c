/*
 * Deletes files on a background executor and reports each deletion back on the main thread.
 * cleanItems makes a fresh cancel flag and records the clean time in preferences. For every entry
 * it then measures the size, removes the MediaStore row, deletes the file and posts message 100. A
 * run ends with 102, or with 101 and then 102 if cancel() flagged it. The Handler built in the
 * constructor turns these messages into CleanCallback calls, so callbacks always run on the main
 * looper.
 */
package clean;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.pribetix.albumexpert.bean.FileBean.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppCleaner {

    /**
     * Created lazily without locking; the Context of the first caller is kept for every later
     * call.
     */
    private static AppCleaner instance;

    private Context context;
    /**
     * Points at the flag of the most recent cleanItems call, so cancel() reaches only that run and
     * older runs keep going.
     */
    private volatile AtomicBoolean runCancelled;
    private Handler handler;

    public static AppCleaner getInstance(Context context) {
        if (instance == null)
            instance = new AppCleaner(context);
        return instance;
    }

    public AppCleaner(Context context) {
        this.context = context;
        // Bound to the main looper, so CleanCallback methods run on the UI thread whichever thread
        // posted. msg.obj is an Object[] with the callback in slot 0, and for message 100 the
        // entry and size in slots 1 and 2.
        handler = new Handler(Looper.getMainLooper()) {

            public void handleMessage(Message msg) {
                // Each message carries the callback of the run that sent it; messages without
                // one are dropped.
                Object[] data = (Object[]) msg.obj;
                CleanCallback callback = (CleanCallback) data[0];
                if (callback == null)
                    return;
                switch (msg.what) {
                    case 100:
                        FileEntry entry = (FileEntry) data[1];
                        callback.onItemCleaned(entry, (Long) data[2]);
                        break;
                    // There is no break here, so a cancelled run gets onCancelled and then
                    // onCompleted.
                    case 101:
                        callback.onCancelled();
                    case 102:// cancel 也需要调用这个
                        callback.onCompleted();
                        break;
                }
            }
        };
    }

    public void cleanItem(final String packageName, final int type,
                          final FileEntry item, final CleanCallback callback) {
        // Wraps the single entry so single and batch cleans share one code path and the same
        // callback sequence.
        List itemList = new ArrayList(1);
        itemList.add(item);
        cleanItems(packageName, type, itemList, callback);
    }

    /**
     * Each call gets its own cancel flag; messages still coming from an earlier run reach that
     * run's callback.
     */
    public void cleanItems(final String packageName, final int type,
                           final List<FileEntry> items, final CleanCallback callback) {
        final AtomicBoolean cancelFlag = new AtomicBoolean(false);
        this.runCancelled = cancelFlag;

        bolts.Task.BACKGROUND_EXECUTOR.execute(new Runnable() {

            public void run() {
                // With a callback, an empty list reports completion at once and never writes the
                // clean-time preference.
                if ((items == null || items.size() == 0) && callback != null) {
                    handler.obtainMessage(102, new Object[]{callback}).sendToTarget();
                    return;
                }

                // Catches a cancel() that arrived before the executor started this task.
                if (cancelFlag.get()) {
                    if (callback != null)
                        handler.obtainMessage(101, new Object[]{callback}).sendToTarget();
                    return;
                }

                // Stores the time in whole minutes, e.g. 7,200,000 ms becomes 120. The key gets a
                // suffix from getAppSuffix, so the two package kinds keep separate times.
                PreferenceUtils.putLong(context, (new StringBuilder()).append("sp_key_app_clean_last_clean_time").append(getAppSuffix(packageName)).toString(), System.currentTimeMillis() / 1000 / 60);

                for (FileEntry entry : items) {
                    // Checked before each entry, so a cancel takes effect after the entry in
                    // progress. Files already deleted stay deleted, and the callback then gets
                    // onCancelled followed by onCompleted.
                    if (cancelFlag.get()) {
                        if (callback != null)
                            handler.obtainMessage(101, new Object[]{callback}).sendToTarget();
                        return;
                    }

                    File file = new File(entry.path);
                    // Measured before deletion, while the path still exists; the size is logged
                    // and handed to the callback. The MediaStore row goes first, while the file
                    // still exists for deleteMediaFile's check.
                    long deletingSize = FileUtils.getPathSize(entry.path);
                    deleteMediaFile(context, file);
                    FileUtils.deleteFile(file);
                    entry.selected = true;
                    Logger.info("AC.AppCleanDelTask", "clearJunkData deletingSize is " + deletingSize);
                    if (callback != null) {
                        handler.obtainMessage(100, new Object[]{callback, entry, deletingSize}).sendToTarget();
                    }
                }
                if (callback != null) {
                    handler.obtainMessage(102, new Object[]{callback}).sendToTarget();
                }
            }

        });
    }

    public void cancel() {
        AtomicBoolean flag = runCancelled;
        if (flag != null)
            flag.set(true);
    }

    /**
     * Only the one package compared here maps to an empty suffix; every other name, null included,
     * gets the fixed suffix.
     */
    private static String getAppSuffix(String packageName) {
        String suffix = "_facebook";
        if ("com.whatsapp".equals(packageName)) {
            suffix = "";
        }
        return suffix;
    }

    /**
     * Non-files are skipped, and the extension match is case-sensitive, so ".JPG" or other types
     * leave the media tables untouched. Matching rows are deleted by their _data path.
     */
    private void deleteMediaFile(Context context, File mediaFile) {
        if (!mediaFile.isFile())
            return;
        String filePath = mediaFile.getPath();
        if (filePath.endsWith(".mp4"))
        {
            Uri uri =MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(uri, "_data=?", new String[]{filePath});
        }
        else if (filePath.endsWith(".jpg") || filePath.endsWith(".png")
                || filePath.endsWith(".bmp"))
        {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(uri, "_data=?", new String[]{filePath});
        }
    }

    /**
     * onItemCleaned gets the size measured before deletion. onCompleted ends every run that had a
     * callback, cancelled runs included.
     */
    public interface CleanCallback {
        void onItemCleaned(FileEntry entry, long size);
        void onCompleted();
        void onCancelled();
    }

}
