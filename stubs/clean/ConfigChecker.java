/*
 * Stand-in for the maker's ad SDK check that its server-side ad configuration has arrived. No ad
 * server is reachable here, so the configuration never arrives.
 */
package clean;

import android.content.Context;

public class ConfigChecker {

    public static boolean check(Context context) {
        return false;
    }
}
