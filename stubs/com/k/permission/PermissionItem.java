/*
 * Stand-in for the maker's runtime-permission library under its other name (com.k.permission); it
 * shares the request engine and the permission item of com.lib.permission and really asks Android.
 */
package com.k.permission;

public class PermissionItem extends com.lib.permission.PermissionItem {

    public PermissionItem(String permission, String label, int icon) {
        super(permission, label, icon);
    }
}
