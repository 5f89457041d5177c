/*
 * Stand-in for the maker's ad SDK (org.hulk mediation), whose types the app keeps in package clean.
 * No ad network is reachable here: ads never fill.
 */
package clean;

import org.hulk.mediation.openapi.g;

public interface NativeAdListener {

    default void onAdLoaded(g nativeAd, boolean fromCache) {
    }

    default void onAdFailed(AdError error, AdInfo info) {
    }

    default void onAdRequested(AdInfo info) {
    }
}
