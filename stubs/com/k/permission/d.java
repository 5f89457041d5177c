/*
 * Stand-in for the maker's runtime-permission library under its other name (com.k.permission); it
 * shares the request engine of com.lib.permission and really asks Android.
 */
package com.k.permission;

import android.content.Context;

import com.lib.permission.PermissionRequest;

/** Obfuscated entry: a(context, permissions) = all granted. */
public class d {

    public static boolean a(Context context, String[] permissions) {
        return PermissionRequest.hasPermissions(context, permissions);
    }
}
