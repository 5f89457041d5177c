/*
 * Implements RubbishEnvHolder.PrefStore by passing each long read and write straight to
 * PreferenceUtils with the caller's context and default.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;

import clean.PreferenceUtils;

public class PrefStoreImpl implements RubbishEnvHolder.PrefStore {
    @Override
    public void putLong(Context ctx, String key, long value) {
        PreferenceUtils.putLong(ctx, key, value);
    }

    @Override
    public long getLong(Context ctx, String key, long def) {
        return PreferenceUtils.getLong(ctx, key, def);
    }
}
