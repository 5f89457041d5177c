/*
 * Stand-in for the maker's cloud property client (its .prop files come from the maker's servers,
 * which cannot be reached here). It reads a local copy, assets/<file>, when the app ships one;
 * otherwise every key is absent and the callers keep their defaults.
 */
package clean;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class PropertyProvider {

    private final Properties properties;

    public PropertyProvider(Context context, String fileName) {
        properties = load(context, fileName);
    }

    private static Properties load(Context context, String fileName) {
        if (context == null || fileName == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(fileName);
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            Properties p = new Properties();
            p.load(reader);
            return p;
        } catch (IOException e) {
            return null;
        }
    }

    /** The value of the key, or null when the file or the key is absent. */
    public String getProperty(String key) {
        return properties == null ? null : properties.getProperty(key);
    }
}
