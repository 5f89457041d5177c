/*
 * Forwards int and long cloud property lookups unchanged to CloudPropertyManager, which returns
 * the caller's default on any failure.
 */
package clean;

import android.content.Context;

public class CloudPropertyFacade {

    private static CloudPropertyStore store;

    public static int getInt(Context context, String fileName, String key, int defaultValue) {
        return CloudPropertyManager.getInt(context, fileName, key, defaultValue);
    }

    public static long getLong(Context context, String fileName, String key, long defaultValue) {
        return CloudPropertyManager.getLong(context, fileName, key, defaultValue);
    }
}
