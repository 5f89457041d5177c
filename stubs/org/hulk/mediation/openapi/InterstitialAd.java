/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

import clean.AdLoadListener;
import clean.DownloadListener;
import clean.InterstitialAdListener;

/** The interstitial ad under its readable names (the SDK's e). Never filled. */
public class InterstitialAd {

    public void setLoadListener(AdLoadListener listener) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void setDownloadListener(DownloadListener listener) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
