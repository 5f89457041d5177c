/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

/** Interstitial request options. */
public class f {

    public final int sizeType;
    public final boolean muted;

    private f(a builder) {
        this.sizeType = builder.sizeType;
        this.muted = builder.flag;
    }

    public static class a {
        private final int sizeType;
        private boolean flag;

        public a(int sizeType) {
            this.sizeType = sizeType;
        }

        public a a(boolean flag) {
            this.flag = flag;
            return this;
        }

        public f a() {
            return new f(this);
        }
    }
}
