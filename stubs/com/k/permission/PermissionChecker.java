/*
 * Stand-in for the maker's runtime-permission library under its other name (com.k.permission); it
 * shares the request engine of com.lib.permission and really asks Android.
 */
package com.k.permission;

/** hasPermissions(context, permissions): all granted. */
public class PermissionChecker extends com.lib.permission.PermissionManager {
}
