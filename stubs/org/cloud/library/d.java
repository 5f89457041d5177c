/*
 * Stand-in for the maker's cloud attribute library (org.cloud.library). No cloud is reached here:
 * every read answers the caller's default.
 */
package org.cloud.library;

import java.util.Map;

public class d {

    /** Module attributes updated. */
    public interface a {
        void a(String moduleName, Map<String, String> attributes);
    }

    /** Cloud file updated. */
    public interface b {
        void a(String fileName);
    }

    public static long a(String key, long defaultValue) {
        return defaultValue;
    }

    public static int a(String key, int defaultValue) {
        return defaultValue;
    }

    public static String a(String key, String defaultValue) {
        return defaultValue;
    }
}
