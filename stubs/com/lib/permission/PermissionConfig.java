/*
 * Stand-in for the maker's runtime-permission library (com.lib.permission; the same library is also
 * used under the name com.k.permission). It really checks and asks Android for runtime permissions.
 */
package com.lib.permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionConfig {

    public final String title;
    public final String message;
    public final boolean requestAll;
    public final List<PermissionItem> permissions;

    private PermissionConfig(Builder b) {
        title = b.title;
        message = b.message;
        requestAll = b.requestAll;
        permissions = b.permissions;
    }

    public static class Builder {
        private String title;
        private String message;
        private boolean requestAll;
        private List<PermissionItem> permissions = new ArrayList<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRequestAll(boolean requestAll) {
            this.requestAll = requestAll;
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
