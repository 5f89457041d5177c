/*
 * Stand-in for the maker's ad SDK (org.hulk mediation), whose types the app keeps in package clean.
 * No ad network is reachable here: ads never fill.
 */
package clean;

import org.hulk.mediation.openapi.InterstitialAd;
import org.hulk.mediation.openapi.e;

/** Interstitial load callbacks; the callers name the failure and request callbacks differently, so all names are here. */
public interface AdLoadListener {

    default void onAdLoaded(e ad, boolean fromCache) {
    }

    default void onAdLoaded(InterstitialAd ad, boolean fromCache) {
    }

    default void onAdFail(AdError error, AdInfo info) {
    }

    default void onAdFailed(AdError error, AdInfo info) {
    }

    default void onAdLoadFailed(AdError error, AdInfo info) {
    }

    default void onAdError(AdError error, AdInfo info) {
    }

    default void onAdRequest(AdInfo info) {
    }

    default void onAdRequested(AdInfo info) {
    }

    default void onAdStart(AdInfo info) {
    }

    default void onAdInfo(AdInfo info) {
    }

    default void onAdShow(AdInfo info) {
    }
}
