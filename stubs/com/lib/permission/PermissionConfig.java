/*
 * Stand-in for the maker's runtime-permission library (com.lib.permission; the same library is also
 * used under the name com.k.permission). It really checks and asks Android for runtime permissions.
 */
package com.lib.permission;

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

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setRequestAll(boolean requestAll) {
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
