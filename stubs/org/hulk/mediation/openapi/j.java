/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

import android.view.ViewGroup;

/**
 * View binder for a native ad: the container and the ids of its title (a), text (b), action (c),
 * icon (d), choice (e) and image (f) views. No ad ever loads, so none is kept.
 */
public class j {

    public static class a {

        public a(ViewGroup container) {
        }

        public a a(int id) {
            return this;
        }

        public a b(int id) {
            return this;
        }

        public a c(int id) {
            return this;
        }

        public a d(int id) {
            return this;
        }

        public a e(int id) {
            return this;
        }

        public a f(int id) {
            return this;
        }

        public j a() {
            return new j();
        }
    }
}
