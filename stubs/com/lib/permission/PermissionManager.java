/*
 * Stand-in for the maker's runtime-permission library (com.lib.permission; the same library is also
 * used under the name com.k.permission). It really checks and asks Android for runtime permissions.
 */
package com.lib.permission;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class PermissionManager {

    public static boolean hasPermissions(Context context, String[] permissions) {
        return PermissionRequest.hasPermissions(context, permissions);
    }

    /** Asks for the config's permissions: onGranted / onDenied per permission, then onFinished. */
    public static void requestPermissions(Activity activity, PermissionConfig config, final PermissionCallback callback) {
        final List<PermissionItem> items = config.permissions;
        PermissionRequest.request(activity, namesOf(items), new PermissionRequest.Result() {
            @Override
            public void onResult(String[] perms, boolean[] granted, boolean[] permanentlyDenied) {
                for (int k = 0; k < perms.length; k++) {
                    callback.onPermissionResult(perms[k], granted[k]);
                    if (granted[k]) {
                        callback.onGranted(perms[k]);
                    } else {
                        callback.onDenied(items.get(k));
                    }
                }
                callback.onFinished();
            }
        });
    }

    protected static String[] namesOf(List<? extends PermissionItem> items) {
        String[] permissions = new String[items.size()];
        for (int k = 0; k < permissions.length; k++) {
            permissions[k] = items.get(k).permission;
        }
        return permissions;
    }
}
