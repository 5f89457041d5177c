/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

/** Native/banner request options (builder setters keep the SDK's names). */
public class i {

    public final int sizeType;

    private i(a builder) {
        this.sizeType = builder.sizeType;
    }

    public static class a {
        private final int sizeType;
        private int count;
        private int timeoutSeconds;
        private int iconSize;
        private boolean flagA;
        private boolean flagB;

        public a(int sizeType) {
            this.sizeType = sizeType;
        }

        public a a(int count) {
            this.count = count;
            return this;
        }

        public a a(boolean flag) {
            this.flagA = flag;
            return this;
        }

        public a b(boolean flag) {
            this.flagB = flag;
            return this;
        }

        public a b(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }

        public a d(int iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        public i a() {
            return new i(this);
        }
    }
}
