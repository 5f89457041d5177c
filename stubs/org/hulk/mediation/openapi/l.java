/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

import android.app.Activity;
import android.view.ViewGroup;

import clean.AdInfo;
import clean.DownloadListener;
import clean.SplashAdInteractionListener;
import clean.SplashAdListener;

/** Splash ad loader. b() loads: with no fill it reports onAdFailed on the main thread. */
public class l {

    private final String unitId;
    private final String placementId;
    private SplashAdListener listener;
    private boolean destroyed;

    public l(Activity activity, String unitId, String placementId, ViewGroup container, m options) {
        this.unitId = unitId;
        this.placementId = placementId;
    }

    public void a(SplashAdListener listener) {
        this.listener = listener;
    }

    public void a(DownloadListener listener) {
    }

    public void a(SplashAdInteractionListener listener) {
    }

    /** Load. */
    public void b() {
        final SplashAdListener target = listener;
        if (target == null) {
            return;
        }
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdInfo info = new AdInfo(unitId, placementId, null);
                target.onRealRequestStart(info);
                target.onRealRequestFailed(NoFill.error(), info);
                target.onAdFailed(NoFill.error());
            }
        });
    }

    /** Show: nothing is ever loaded. */
    public void a() {
    }

    /** Destroy. */
    public void c() {
        destroyed = true;
        listener = null;
    }
}
