/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

/** Native/banner request options (builder setters keep the SDK's names): no ad ever loads, so none is kept. */
public class i {

    public static class a {

        public a(int sizeType) {
        }

        /** Count. */
        public a a(int count) {
            return this;
        }

        public a a(boolean flag) {
            return this;
        }

        public a b(boolean flag) {
            return this;
        }

        /** Timeout in seconds. */
        public a b(int timeoutSeconds) {
            return this;
        }

        /** Icon size. */
        public a d(int iconSize) {
            return this;
        }

        public i a() {
            return new i();
        }
    }
}
