/*
 * Stand-in for the maker's runtime-permission library (com.lib.permission; the same library is also
 * used under the name com.k.permission). It really checks and asks Android for runtime permissions.
 */
package com.lib.permission;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Polls the granted state while the user is in the system settings; calls back once when every
 * permission is granted. The poll is bounded; a new watch replaces the running one.
 */
public class PermissionWatcher {

    private static final long INTERVAL_MS = 1000L;
    private static final int MAX_POLLS = 120;

    private static final PermissionWatcher INSTANCE = new PermissionWatcher();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable current;

    public static PermissionWatcher getInstance() {
        return INSTANCE;
    }

    public void watch(final Context context, final String[] permissions, final PermissionListener listener) {
        if (current != null) {
            handler.removeCallbacks(current);
        }
        final Context appContext = context.getApplicationContext();
        current = new Runnable() {
            private int polls;

            @Override
            public void run() {
                if (PermissionRequest.hasPermissions(appContext, permissions)) {
                    current = null;
                    listener.onAllGranted(permissions);
                } else if (++polls < MAX_POLLS) {
                    handler.postDelayed(this, INTERVAL_MS);
                } else {
                    current = null;
                }
            }
        };
        handler.postDelayed(current, INTERVAL_MS);
    }
}
