/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

/** Splash ad request options: size type and countdown (ms). */
public class m {

    public final int sizeType;
    public final long countdownMillis;

    private m(a builder) {
        this.sizeType = builder.sizeType;
        this.countdownMillis = builder.countdownMillis;
    }

    public static class a {
        private final int sizeType;
        private long countdownMillis;

        public a(int sizeType) {
            this.sizeType = sizeType;
        }

        public a a(long countdownMillis) {
            this.countdownMillis = countdownMillis;
            return this;
        }

        public m a() {
            return new m(this);
        }
    }
}
