/*
 * A static block fills a HashMap of settings when the class loads. getSettings returns that same
 * map instance, with no copy, so every caller shares it and any change a caller makes is seen by
 * all others. getVersion always returns 1.
 */
package clean;

import java.util.HashMap;
import java.util.Map;

public class SettingsTable {
    private static final Map<String, String> settings = new HashMap<>();

    static {
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
        settings.put( "", "");
    }

    public static Map<String, String> getSettings() {
        return settings;
    }

    public static int getVersion() {
        return 1;
    }
}
