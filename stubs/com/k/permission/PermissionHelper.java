/*
 * Stand-in for the maker's runtime-permission library under its other name (com.k.permission); it
 * shares the request engine of com.lib.permission and really asks Android.
 */
package com.k.permission;

import android.app.Activity;

import com.lib.permission.PermissionManager;
import com.lib.permission.PermissionRequest;

import java.util.List;

public class PermissionHelper extends PermissionManager {

    /** Asks for the config's permissions: onGranted / onDenied / onPermanentlyDenied per permission, then onFinished. */
    public static void request(Activity activity, PermissionConfig config, final PermissionCallback callback) {
        final List<PermissionItem> items = config.permissions;
        PermissionRequest.request(activity, namesOf(items), new PermissionRequest.Result() {
            @Override
            public void onResult(String[] perms, boolean[] granted, boolean[] permanentlyDenied) {
                for (int k = 0; k < perms.length; k++) {
                    if (granted[k]) {
                        callback.onGranted(perms[k]);
                    } else if (permanentlyDenied[k]) {
                        callback.onPermanentlyDenied(items.get(k));
                    } else {
                        callback.onDenied(perms[k], false);
                    }
                }
                callback.onFinished();
            }
        });
    }
}
