/*
 * Reads string properties from per-file PropertyProvider instances and parses numeric values from
 * that text. Providers are cached in a static map keyed by file name, shared by every store
 * instance. The first read of a file creates its provider, and remove evicts it so the next read
 * creates a new one.
 */
package clean;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.HashMap;

public class CloudPropertyStore {

    /**
     * The map is static, so the cache outlives any single store. Every access locks on the map
     * itself.
     */
    private static HashMap<String, PropertyProvider> clients = new HashMap<>();

    private Context context;

    public CloudPropertyStore(Context context) {
        this.context = context;
    }

    public int getInt(String fileName, String key, int defaultValue) throws RemoteException {

        // With a null default, a missing key reaches parseInt as null, which throws, is swallowed
        // and yields defaultValue. Text such as 12a ends the same way.
        String result = getString(fileName, key, null);
        int value = defaultValue;
        try {
            value = Integer.parseInt(result);
        } catch (Exception e) {
        }

        return value;
    }

    public String getString(String fileName, String key, String defaultValue) throws RemoteException {

        PropertyProvider provider = null;
        synchronized (clients) {
            provider = clients.get(fileName);
            if (provider == null) {
                // The provider is created while the lock is held, so two threads asking for the
                // same file share one provider.
                provider = new PropertyProvider(context, fileName);
                clients.put(fileName, provider);
            }
        }

        if (provider == null)
            return defaultValue;

        String result = provider.getProperty(key);

        if (result == null)
            result = defaultValue;

        return result;
    }

    public void remove(String fileName) throws RemoteException {

        // An empty or null name returns without touching the map.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        synchronized (clients) {
            clients.remove(fileName);
        }
    }

    public long getLong(String fileName, String key, long defaultValue) throws RemoteException {

        String result = getString(fileName, key, null);
        long value = defaultValue;
        try {
            value = Long.parseLong(result);
        } catch (Exception e) {
        }

        return value;
    }
}
