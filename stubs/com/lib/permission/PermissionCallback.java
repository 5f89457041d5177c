/*
 * Stand-in for the maker's runtime-permission library (com.lib.permission; the same library is also
 * used under the name com.k.permission). It really checks and asks Android for runtime permissions.
 */
package com.lib.permission;

public interface PermissionCallback {

    /** Once per granted permission. */
    void onGranted(String permission);

    /** After all results of a request. */
    void onFinished();

    /** Once per denied permission. */
    void onDenied(PermissionItem item);

    void onPermissionResult(String permission, boolean granted);
}
