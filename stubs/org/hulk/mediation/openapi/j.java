/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

import android.view.ViewGroup;

/** View binder for a native ad: the container and the ids of its title, text, icon, image, action and choice views. */
public class j {

    public final ViewGroup container;
    public final int titleId;
    public final int textId;
    public final int actionId;
    public final int iconId;
    public final int choiceId;
    public final int imageId;

    private j(a b) {
        container = b.container;
        titleId = b.titleId;
        textId = b.textId;
        actionId = b.actionId;
        iconId = b.iconId;
        choiceId = b.choiceId;
        imageId = b.imageId;
    }

    public static class a {
        private final ViewGroup container;
        private int titleId;
        private int textId;
        private int actionId;
        private int iconId;
        private int choiceId;
        private int imageId;

        public a(ViewGroup container) {
            this.container = container;
        }

        public a a(int id) {
            titleId = id;
            return this;
        }

        public a b(int id) {
            textId = id;
            return this;
        }

        public a c(int id) {
            actionId = id;
            return this;
        }

        public a d(int id) {
            iconId = id;
            return this;
        }

        public a e(int id) {
            choiceId = id;
            return this;
        }

        public a f(int id) {
            imageId = id;
            return this;
        }

        public j a() {
            return new j(this);
        }
    }
}
