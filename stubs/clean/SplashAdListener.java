/*
 * Stand-in for the maker's ad SDK (org.hulk mediation), whose types the app keeps in package clean.
 * No ad network is reachable here: ads never fill.
 */
package clean;

import org.hulk.mediation.openapi.l;

public interface SplashAdListener {

    void onAdLoaded(l loader, boolean fromCache);

    void onAdFailed(AdError error);

    void onRealRequestFailed(AdError error, AdInfo info);

    void onRealRequestStart(AdInfo info);
}
