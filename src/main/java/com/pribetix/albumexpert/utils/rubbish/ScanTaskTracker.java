/*
 * Tracks running scans in a static map keyed by any caller-supplied object, holding the source
 * name and start time. On cancellation it removes the entry and logs the elapsed time as
 * statistics. Every new start first evicts entries older than 10 minutes. Times come from
 * elapsedRealtime, which is unaffected by wall-clock changes.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.os.SystemClock;

import clean.Logger;
import clean.StatisticLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScanTaskTracker {
    private static HashMap<Object, TaskInfo> pendingScans = new HashMap<Object, TaskInfo>();

    private static class TaskInfo {
        String source = "phone";
        long startTime = -1;
        boolean cancelled = false;
    }

    public static void startTask(Context context, String source, Object obj) {
        final long t = SystemClock.elapsedRealtime();
        Logger.d("SFRB", "onScanStart = "+ t);
        synchronized(pendingScans) {
            // clean up the tasks that remain over 10 minutes
            for (Iterator<Map.Entry<Object, TaskInfo>> itr = pendingScans.entrySet().iterator(); itr.hasNext();) {
                Map.Entry<Object, TaskInfo> entry = itr.next();
                TaskInfo oldInfo = entry.getValue();
                // The eviction pass and the insert below take the lock separately. Starting the
                // same object twice replaces its entry and resets its start time.
                if (oldInfo != null && isExpired(oldInfo.startTime, t, 10 * 60 * 1000)) {
                    itr.remove();
                }
            }
        }
        TaskInfo newInfo = new TaskInfo();
        newInfo.source = source;
        newInfo.startTime = t;
        newInfo.cancelled = false;

        synchronized(pendingScans) {
            pendingScans.put(obj, newInfo);
        }
    }

    /**
     * An object that is unknown or already evicted is ignored, so the cancel is not logged. The
     * entry is removed before logging, so a second cancel for the same object logs nothing.
     */
    public static void cancelTask(Context context, String source, Object obj) {
        final long t = SystemClock.elapsedRealtime();
        Logger.d("SFRB", "onCancel = "+ t);
        long time;
        synchronized(pendingScans) {
            TaskInfo info = pendingScans.get(obj);
            if (info == null) {
                return;
            }
            pendingScans.remove(obj);
            if (info.cancelled) {
                return;
            }
            time = t - info.startTime;
            Logger.d("SFRB", "cancel "+info.source+" take = " + time);
            info.cancelled = true;
            StatisticLogger.logTaskResult(context, info.source, "cancel", time, false, false, false, false, false, false);
        }
    }

    public static void reportTask(Context context, String status, long size, boolean withTrashFiles, String type, long elapsed) {
        // Only the exact status "complete" counts as success; any other value, including null, is
        // reported as failed.
        boolean succeeded = "complete".equals(status);
        String result = succeeded ? "succeeded" : "failed";
        StatisticLogger.logCacheCleanResult(context, result, size, withTrashFiles, type, elapsed);
    }

    /**
     * A start time later than now also counts as expired. With a start of 1000 and a 600000 ms
     * timeout, any now above 601000 is expired.
     */
    private static boolean isExpired(long pastTime, long nowTime, long timeoutMs) {
        return pastTime > nowTime || nowTime > pastTime + timeoutMs;
    }
}
