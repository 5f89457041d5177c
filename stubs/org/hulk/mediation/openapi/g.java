/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

import android.view.View;

import java.util.List;

import clean.AdEventListener;
import clean.DislikeListener;
import clean.DownloadListener;

/** A loaded native ad. Never produced here (no fill); its members exist for the binding code. */
public class g {

    /** Material type of the ad. */
    public static class b {
        public int c;
    }

    /** Click behaviour of the ad. */
    public enum a {
        BROWSER(1), DOWNLOAD(2);

        public final int e;

        a(int e) {
            this.e = e;
        }
    }

    private final b material = new b();

    /** Is a native (titled) ad rather than a banner. */
    public boolean i() {
        return false;
    }

    /** Title. */
    public String j() {
        return null;
    }

    /** Ad id. */
    public String a() {
        return null;
    }

    /** Text. */
    public String k() {
        return null;
    }

    /** Call-to-action text. */
    public String l() {
        return null;
    }

    public b e() {
        return material;
    }

    public a f() {
        return a.BROWSER;
    }

    public void a(j binder, List<View> clickViews) {
    }

    public void a(j binder) {
    }

    /** Supports dislike. */
    public boolean m() {
        return false;
    }

    /** Shows the dislike dialog. */
    public void n() {
    }

    public void a(DislikeListener listener) {
    }

    public void a(AdEventListener listener) {
    }

    public void a(DownloadListener listener) {
    }
}
