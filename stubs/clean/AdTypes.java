/*
 * Stand-in for the maker's ad SDK (org.hulk mediation), whose types the app keeps in package clean.
 * No ad network is reachable here: ads never fill.
 */
package clean;

/** Ad size/format constants; AdType and AdSizeType are the same constants under the names other callers use. */
public class AdTypes {

    public static final int TYPE_FULL_SCREEN = 1;
    public static final int BANNER_TYPE_600_90 = 2;
    public static final int INTERSTITIAL_TYPE_2_3 = 3;
    public static final int NATIVE_TYPE_156_100 = 4;
}
