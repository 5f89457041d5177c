/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

/** Splash ad request options (size type, countdown in ms): no ad ever loads, so none is kept. */
public class m {

    public static class a {

        public a(int sizeType) {
        }

        public a a(long countdownMillis) {
            return this;
        }

        public m a() {
            return new m();
        }
    }
}
