/*
 * Stand-in for the maker's runtime-permission library under its other name (com.k.permission); it
 * shares the request engine of com.lib.permission and really asks Android.
 */
package com.k.permission;

public class PermissionItem {

    public final String permission;
    public final String label;
    public final int icon;
    public boolean required = true;

    public PermissionItem(String permission, String label, int icon) {
        this.permission = permission;
        this.label = label;
        this.icon = icon;
    }
}
