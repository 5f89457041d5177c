package clean;

/**
 * Stats level of a country: 0 reports every event, 1 only the listed ones, 2 none. The app ships
 * no list of restricted countries, so every country is level 0.
 */
public class RegionChecker {

    public static int getRegionLevel(String country) {
        return 0;
    }
}
