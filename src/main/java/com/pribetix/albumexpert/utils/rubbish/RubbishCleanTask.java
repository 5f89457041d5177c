/*
 * Runs cleaning in the background from a static queue of item batches. addJobs appends a batch.
 * startClear starts one background pass that drains the batches in order: it clears each item's
 * cache, hands its delete tasks to FileDeleter and releases the item. Once the queue is empty, the
 * pass notifies waiting listeners. FileDeleter only queues work on a shared executor, so the
 * finish notice can arrive before the files are gone. isTurboAvailable and refreshTurboFlag gate
 * turbo mode on API level and on the environment's deep-clean setting.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.os.Build;

import bolts.Task;

import clean.ExecutorPool;
import clean.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class RubbishCleanTask {
    /**
     * Batches waiting for startClear. The list is guarded by its own monitor because addJobs and
     * the background pass reach it from different threads.
     */
    private static List<List<RubbishItem>> pendingJobs = new ArrayList<>();
    private static List<ClearListener> listeners = new ArrayList<>();
    /**
     * Set true by startClear and reset only after the background pass has notified listeners.
     * addListener reads it under the listeners lock.
     */
    private static boolean isClearing = false;
    private static boolean clearResult = false;
    private static HashMap<String, Long> sizeCache = new HashMap<>();
    private static int progress = 0;
    private static long lastSize = 0;
    private static long cacheSize = 0;
    private static boolean turboEnabled = true;

    public interface ClearListener {
        void onClearFinished(boolean succeed);
    }

    public static void addJobs(Context context, List<RubbishItem> jobs) {
        if (jobs == null) {
            return;
        }
        synchronized (pendingJobs) {
            pendingJobs.add(jobs);
            long total = 0;
            for (RubbishItem item : jobs) {
                total += item.size;
            }
            // Reports the batch's summed item sizes to the environment. With RubbishEnvImpl this
            // hook does nothing.
            RubbishEnvHolder.getConfig().onAppStarted(context, total);
        }
    }

    public static void startClear(final Context context) {
        // A second call while a pass runs returns at once. Its batches are still drained if they
        // were queued before the running loop finds the queue empty.
        if (isClearing) {
            Logger.info("clean.RubbishCleanTask", "startClear: cleaning return");
            return;
        }
        isClearing = true;
        clearResult = false;
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                while (true) {
                    List<RubbishItem> jobs;
                    synchronized (pendingJobs) {
                        // Taking and testing the head under one lock lets addJobs run at the same
                        // time. An empty queue ends the loop.
                        jobs = (pendingJobs.isEmpty()) ? null : pendingJobs.remove(0);
                        if (jobs == null) {
                            break;
                        }
                    }
                    if (jobs != null) {
                        Logger.info("clean.RubbishCleanTask", "startClear: add jobs, jobs size="
                                + pendingJobs.size() + ", _gabages size=" + jobs.size());
                        for (RubbishItem garbage : jobs) {
                            Logger.info("clean.RubbishCleanTask", "startClear: path:" + garbage.path);
                            garbage.clearCache(context);
                            List<RubbishItem.FileDeleteTask> tasks = garbage.getDeleteTasks(context);
                            if (tasks != null && !tasks.isEmpty()) {
                                // Returns without waiting for the queued deletes to finish.
                                FileDeleter.deleteFiles(context, tasks);
                            }
                            garbage.release();
                        }
                    }
                }

                // clearResult is set, listeners are notified and isClearing is reset in one block,
                // under the same lock addListener uses. So a listener is either queued before the
                // notice or called directly afterwards, and is never missed.
                synchronized (listeners) {
                    clearResult = true;
                    for (ClearListener listener : listeners) {
                        listener.onClearFinished(clearResult);
                    }
                    listeners.clear();

                    Logger.info("clean.RubbishCleanTask", "run: waitAllJobFinished start");
                    Logger.info("clean.RubbishCleanTask", "run: waitAllJobFinished end, mIsClearing = false");
                    isClearing = false;
                }
                return null;
            }
        });
    }

    /**
     * The listener hears the end of the running drain once; with no drain running it hears at
     * once.
     */
    public static void addListener(ClearListener listener) {
        synchronized (listeners) {
            if (isClearing) {
                listeners.add(listener);
                return;
            }
        }
        listener.onClearFinished(clearResult);
    }

    public static class FileDeleter {
        final static int threadCount = Runtime.getRuntime().availableProcessors() + 1;
        static Executor executor = null;

        public static void deleteFiles(final Context context, List<RubbishItem.FileDeleteTask> tasks) {
            synchronized (FileDeleter.class) {
                if (executor == null) {
                    executor = ExecutorPool.executor;
                }
            }
            for (final RubbishItem.FileDeleteTask task : tasks) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("clean.RubbishCleanTask", "FileDeleteThread: dirsToDelete:" + task.dirSet);
                        Logger.info("clean.RubbishCleanTask", "FileDeleteThread: filesToDelete:" + task.pathSet);
                        task.execute(context);
                    }
                });
            }
        }
    }

    public static void setSizeCache(Map<String, Long> cache) {
        synchronized (sizeCache) {
            // Replaces the whole cache. A null map leaves it empty.
            sizeCache.clear();
            if (cache != null) {
                sizeCache.putAll(cache);
            }
        }
    }

    public static boolean isTurboAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return turboEnabled;
    }

    public static void refreshTurboFlag(Context context) {
        // Once the flag is false this returns early, so it never turns the flag back on. Below API
        // 23 it does nothing.
        if (!isTurboAvailable()) {
            return;
        }
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Written from a background thread, so callers of isTurboAvailable see the new
                // value only after this task has run.
                turboEnabled = RubbishEnvHolder.getConfig().isDeepCleanAllowed();
                return null;
            }
        });
    }
}
