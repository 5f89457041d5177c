/*
 * Stand-in for the maker's runtime-permission library under its other name (com.k.permission); it
 * shares the request engine of com.lib.permission and really asks Android.
 */
package com.k.permission;

import java.util.ArrayList;
import java.util.List;

/** The stand-in shows no rationale dialog: of the builder's values it keeps the permissions only. */
public class PermissionConfig {

    public final List<PermissionItem> permissions;

    private PermissionConfig(Builder b) {
        permissions = b.permissions;
    }

    public static class Builder {
        private List<PermissionItem> permissions = new ArrayList<>();

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            return this;
        }

        public Builder setPermissions(List<PermissionItem> permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionConfig build() {
            return new PermissionConfig(this);
        }
    }
}
