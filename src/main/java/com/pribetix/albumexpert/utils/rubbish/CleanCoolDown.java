/*
 * Keeps two clean timestamps in the configured PrefStore, one for normal and one for turbo
 * cleaning, and tells whether each cool-down has passed by comparing now with the stored time plus
 * a configured length. setLastCleanTime moves only the normal stamp, and setAllCleanTimes moves
 * both. RubbishEnvHolder must hold a config before any call.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;

import clean.Logger;

public class CleanCoolDown {

    public static void setLastCleanTime(Context ctx, long time) {
        RubbishEnvHolder.getConfig().getPrefStore().putLong(ctx, "rubbish_last_clean_time", time);
    }

    public static long getLastCleanTime(Context ctx, long def) {
        return RubbishEnvHolder.getConfig().getPrefStore().getLong(ctx, "rubbish_last_clean_time", def);
    }

    public static boolean isCoolDownOver(Context ctx) {
        long time = getLastCleanTime(ctx, 0);
        long cd = RubbishEnvHolder.getConfig().getCacheTtlMs();
        long now = System.currentTimeMillis();
        Logger.debug("RubbishCleanCoolDown", "rubbish clean cd time = " + cd);
        // Also true when the clock reads earlier than the stored time. Example: with a stored
        // 1,000,000 and a cd of 300,000, now 1,200,000 gives false and now 1,400,000 gives true. A
        // device that never cleaned reads 0, so any now past cd gives true.
        return now < time || now > time + cd;
    }

    /**
     * Same rule, but against the turbo clean time and the turbo cool-down; setAllCleanTimes moves
     * this window too.
     */
    public static boolean isTurboCoolDownOver(Context ctx) {
        long mt = getMoreCleanTime(ctx, 0);
        long cd = RubbishEnvHolder.getConfig().getTurboCoolDownMs();
        long curTime = System.currentTimeMillis();
        Logger.debug("RubbishCleanCoolDown", "rubbish turbo clean cd time = " + cd);
        return curTime < mt || curTime > mt + cd;
    }

    public static void setAllCleanTimes(Context ctx, long time) {
        RubbishEnvHolder.getConfig().getPrefStore().putLong(ctx, "rubbish_last_clean_time", time);
        RubbishEnvHolder.getConfig().getPrefStore().putLong(ctx, "turbo_rubbish_last_clean_time", time);
    }

    public static long getMoreCleanTime(Context ctx, long def) {
        return RubbishEnvHolder.getConfig().getPrefStore().getLong(ctx, "turbo_rubbish_last_clean_time", def);
    }
}
