/*
 * Stand-in for the maker's ad SDK (org.hulk mediation), whose types the app keeps in package clean.
 * No ad network is reachable here: ads never fill.
 */
package clean;

public interface NativeEventListener extends AdEventListener {

    default void onAdClicked() {
    }

    default void onAdDismissed() {
    }

    default void onAdImpressed() {
    }
}
