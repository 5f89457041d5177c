/*
 * Stand-in for the maker's cloud-config SDK entry (org.odin). It only records that it was set up;
 * no cloud is reached here.
 */
package org.odin;

import android.app.Application;

public class c {

    private static volatile boolean initialized;

    /** Has been set up. */
    public static boolean a() {
        return initialized;
    }

    /** Set up with the app's configuration class. */
    public static void a(Application application, Class<? extends a> configClass) {
        initialized = true;
    }
}
