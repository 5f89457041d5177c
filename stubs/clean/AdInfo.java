/*
 * Stand-in for the maker's ad SDK (org.hulk mediation), whose types the app keeps in package clean.
 * No ad network is reachable here: ads never fill.
 */
package clean;

public class AdInfo {

    private final String unitId;
    private final String placementId;
    private final String sourceType;

    public AdInfo(String unitId, String placementId, String sourceType) {
        this.unitId = unitId;
        this.placementId = placementId;
        this.sourceType = sourceType;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getAdPlacementId() {
        return placementId;
    }

    public String getSourceType() {
        return sourceType;
    }
}
