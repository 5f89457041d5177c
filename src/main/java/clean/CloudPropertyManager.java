/*
 * Gives static, failure-tolerant access to cloud property files through one lazily created
 * CloudPropertyStore. Each getter fetches the shared store, asks it for the typed value and logs
 * the outcome. It falls back to the caller's default when the store is missing or throws, so
 * callers never see an exception from the lookup. remove drops a file's cached provider so that
 * the next read builds a fresh one.
 */
package clean;

import android.content.Context;

public class CloudPropertyManager {

    /**
     * This is a process-wide singleton created from the first Context passed in. Contexts passed
     * in later are ignored.
     */
    private static CloudPropertyStore instance;

    public static CloudPropertyStore getStore(Context context) {

        // The whole check-and-create runs under the class lock, so concurrent first calls build
        // only one store.
        synchronized (CloudPropertyManager.class) {
            if (instance == null) {
                instance = new CloudPropertyStore(context);
            }
            return instance;
        }
    }

    public static int getInt(Context context, String fileName, String key, int defaultValue) {

        CloudPropertyStore store = getStore(context);

        if (store == null) {
            Logger.warn("CloudPropertyManager", "load cloud property file: " + fileName + ", key: " + key + ", value: " + defaultValue);
            return defaultValue;
        }

        // The value is preset to the default, so a thrown lookup leaves the default in place.
        int value = defaultValue;

        try {
            // The store itself returns defaultValue for a missing key or unparsable text. Reaching
            // the catch therefore means the provider threw.
            value = store.getInt(fileName, key, defaultValue);

            Logger.debug("CloudPropertyManager", "load cloud property file: " + fileName + ", key: " + key + ", value: " + value);
        } catch (Exception e) {
            Logger.error("CloudPropertyManager", e.getMessage());
            // The error log records the default actually returned, not the value that failed.
            Logger.error("CloudPropertyManager", "load cloud property file: " + fileName + ", key: " + key + ", value: " + defaultValue);
            value = defaultValue;
        }

        return value;

    }

    public static String getString(Context context, String fileName, String key, String defaultValue) {

        CloudPropertyStore store = getStore(context);

        if (store == null) {
            Logger.warn("CloudPropertyManager", "load cloud property file: " + fileName + ", key: " + key + ", value: " + defaultValue);
            return defaultValue;
        }

        String value = defaultValue;

        try {
            // A missing key comes back as defaultValue unchanged, which is null if the caller
            // passed null.
            value = store.getString(fileName, key, defaultValue);

            Logger.debug("CloudPropertyManager", "load cloud property file: " + fileName + ", key: " + key + ", value: " + value);
        } catch (Exception e) {
            Logger.error("CloudPropertyManager", e.getMessage());
            Logger.error("CloudPropertyManager", "load cloud property file: " + fileName + ", key: " + key + ", value: " + defaultValue);
            value = defaultValue;
        }

        return value;

    }

    public static long getLong(Context context, String fileName, String key, long defaultValue) {

        CloudPropertyStore store = getStore(context);

        if (store == null) {
            Logger.warn("CloudPropertyManager", "load cloud property file: " + fileName + ", key: " + key + ", value: " + defaultValue);
            return defaultValue;
        }

        long value = defaultValue;

        try {
            // This follows the same fallback chain as getInt but parses a long, so values beyond
            // the int range survive.
            value = store.getLong(fileName, key, defaultValue);

            Logger.debug("CloudPropertyManager", "load cloud property file: " + fileName + ", key: " + key + ", value: " + value);
        } catch (Exception e) {
            Logger.error("CloudPropertyManager", e.getMessage());
            Logger.error("CloudPropertyManager", "load cloud property file: " + fileName + ", key: " + key + ", value: " + defaultValue);
            value = defaultValue;
        }

        return value;

    }

    /**
     * Errors are only logged. An empty file name leaves the cache untouched.
     */
    public static void remove(Context context, String fileName) {

        CloudPropertyStore store = getStore(context);

        if (store == null)
            return;

        try {
            store.remove(fileName);
        } catch (Exception e) {
            Logger.error("CloudPropertyManager", e.getMessage());
        }
    }
}
