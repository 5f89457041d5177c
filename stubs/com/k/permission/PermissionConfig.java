/*
 * Stand-in for the maker's runtime-permission library under its other name (com.k.permission); it
 * shares the request engine of com.lib.permission and really asks Android.
 */
package com.k.permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionConfig {

    public final String title;
    public final String description;
    public final boolean cancelable;
    public final List<PermissionItem> permissions;

    private PermissionConfig(Builder b) {
        title = b.title;
        description = b.description;
        cancelable = b.cancelable;
        permissions = b.permissions;
    }

    public static class Builder {
        private String title;
        private String description;
        private boolean cancelable;
        private List<PermissionItem> permissions = new ArrayList<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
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
