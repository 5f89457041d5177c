/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

import android.content.Context;

import clean.AdInfo;
import clean.AdLoadListener;
import clean.AdOrder;
import clean.DownloadListener;
import clean.InterstitialAdListener;
import clean.InterstitialAdLoadListener;

/** Interstitial ad. d() loads: with no fill the load listener hears a failure; g() (loaded) stays false. */
public class e {

    private final String unitId;
    private final String placementId;
    private AdLoadListener loadListener;
    private boolean destroyed;

    public e(Context context, String unitId, String placementId, f options) {
        this.unitId = unitId;
        this.placementId = placementId;
    }

    public void a(AdLoadListener listener) {
        this.loadListener = listener;
    }

    public void a(InterstitialAdListener listener) {
    }

    public void a(DownloadListener listener) {
    }

    /** Load. */
    public void d() {
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                AdLoadListener target = loadListener;
                if (destroyed || target == null) {
                    return;
                }
                reportNoFill(target, new AdInfo(unitId, placementId, null));
            }
        });
    }

    /** The SDK reports through whichever of its callback names the caller implements. */
    static void reportNoFill(AdLoadListener target, AdInfo info) {
        if (target instanceof InterstitialAdLoadListener) {
            AdOrder order = new AdOrder(info.getAdPlacementId());
            ((InterstitialAdLoadListener) target).onRealRequest(order);
            ((InterstitialAdLoadListener) target).onAdFail(NoFill.error(), order);
            return;
        }
        target.onAdRequest(info);
        target.onAdRequested(info);
        target.onAdStart(info);
        target.onAdInfo(info);
        target.onAdFail(NoFill.error(), info);
        target.onAdFailed(NoFill.error(), info);
        target.onAdLoadFailed(NoFill.error(), info);
        target.onAdError(NoFill.error(), info);
    }

    /** Destroy. */
    public void e() {
        destroyed = true;
        loadListener = null;
    }

    /** Show: nothing to show. */
    public void f() {
    }

    /** Is loaded. */
    public boolean g() {
        return false;
    }
}
