/*
 * Stand-in for the maker's runtime-permission library (com.lib.permission; the same library is also
 * used under the name com.k.permission). It really checks and asks Android for runtime permissions.
 */
package com.lib.permission;

public class PermissionItem {

    public final String permission;
    public boolean required = true;

    /** The stand-in shows no rationale, so the label and icon are not kept. */
    public PermissionItem(String permission, String label, int icon) {
        this.permission = permission;
    }
}
