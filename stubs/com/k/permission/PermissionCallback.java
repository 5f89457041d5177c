/*
 * Stand-in for the maker's runtime-permission library under its other name (com.k.permission); it
 * shares the request engine of com.lib.permission and really asks Android.
 */
package com.k.permission;

public interface PermissionCallback {

    /** Once per granted permission. */
    void onGranted(String permission);

    /** Once per denied permission that may be asked again. */
    void onDenied(String permission, boolean permanentlyDenied);

    /** Once per denied permission that Android will no longer ask for. */
    void onPermanentlyDenied(PermissionItem item);

    /** After all results of a request. */
    void onFinished();
}
