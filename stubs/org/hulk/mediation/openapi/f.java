/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

/** Interstitial request options: no ad ever loads, so none is kept. */
public class f {

    public static class a {

        public a(int sizeType) {
        }

        /** Muted. */
        public a a(boolean flag) {
            return this;
        }

        public f a() {
            return new f();
        }
    }
}
