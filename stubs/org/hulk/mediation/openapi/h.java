/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

import android.content.Context;

import clean.AdInfo;
import clean.AdOrder;
import clean.NativeAdListener;
import clean.NativeAdLoadListener;

/** Native/banner ad loader. a() loads: with no fill the listener hears a failure, never onAdLoaded. */
public class h {

    private final String unitId;
    private final String placementId;
    private NativeAdListener listener;
    private boolean destroyed;

    public h(Context context, String unitId, String placementId, i options) {
        this.unitId = unitId;
        this.placementId = placementId;
    }

    public void a(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Load. */
    public void a() {
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                NativeAdListener target = listener;
                if (destroyed || target == null) {
                    return;
                }
                AdInfo info = new AdInfo(unitId, placementId, null);
                if (target instanceof NativeAdLoadListener) {
                    NativeAdLoadListener t = (NativeAdLoadListener) target;
                    AdOrder order = new AdOrder(placementId);
                    t.onRealRequest(order);
                    t.onAdFail(NoFill.error(), order);
                    t.onAdFailLast(NoFill.error());
                } else {
                    target.onAdRequested(info);
                    target.onAdFailed(NoFill.error(), info);
                }
            }
        });
    }

    /** Destroy. */
    public void c() {
        destroyed = true;
        listener = null;
    }
}
