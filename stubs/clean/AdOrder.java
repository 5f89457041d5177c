/*
 * Stand-in for the maker's ad SDK (org.hulk mediation), whose types the app keeps in package clean.
 * No ad network is reachable here: ads never fill.
 */
package clean;

public class AdOrder {

    private final String placementId;

    public AdOrder(String placementId) {
        this.placementId = placementId;
    }

    public String getAdPlacementId() {
        return placementId;
    }
}
