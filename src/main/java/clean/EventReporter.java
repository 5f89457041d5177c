/*
 * Validates an analytics event and its parameters, then decides from the device region whether the
 * event may be reported. reportEvent rejects non-positive or even IDs and bundles with more than
 * 60 keys, reporting each problem through ParamReporter. It then checks each parameter through
 * ParamValidator and stops at the first one that fails. Only when all checks pass does the region
 * rule decide. validateUrls separately checks that an ad's product and advertiser URLs are not the
 * same non-empty value.
 */
package clean;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EventReporter {
    private static SparseArray<String> labelCache = new SparseArray<>();

    public static boolean reportEvent(int event, Bundle bundle) {
        // For example, 0, -3 and 8 are rejected, while 7 passes on to the bundle checks.
        if (event <= 0 || event % 2 == 0) {
            ParamReporter.reportError(eventIdToString(event), "undistributed", "undefined_event", "Event ID must >0 and odd", "event");
            return false;
        }
        if (bundle != null) {
            Set<String> keys = new HashSet<>(bundle.keySet());
            // A bundle of exactly 60 keys is accepted, while 61 is rejected.
            if (keys.size() > 60) {
                ParamReporter.reportError(eventIdToString(event), "undistributed", "count_key", "Greater than 60.", "event");
                return false;
            }
            // This is computed once per event and passed to every parameter check.
            boolean isSpecial = isSpecialEvent(event);
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                boolean b = reportParam(event, key, bundle.get(key), bundle, isSpecial);
                if (!b) {
                    return false;
                }
            }
        }
        return isEventAllowed(event);
    }

    private static boolean reportParam(int event, String key, Object value, Bundle bundle, boolean isSpecial) {
        return ParamValidator.checkEventParam(eventIdToString(event), event, key, value, bundle, isSpecial);
    }

    public static boolean reportGlobalParam(String key, Object value, Bundle bundle, Bundle config) {
        // Global parameters are checked under the label "-1" rather than a real event ID.
        return ParamValidator.checkStatusParam(eventIdToString(-1), key, value, bundle, config);
    }

    private static String eventIdToString(int event) {
        return String.valueOf(event);
    }

    public static boolean validateUrls(AdUrlInfo adUrlInfo) {
        // Returns true when either URL is empty and false after the comparison. It throws only
        // when both URLs are present, neither is the text null in any case, and the two are equal.
        if (hasEmptyUrl(adUrlInfo)) {
            return true;
        }
        String productUrl = adUrlInfo.getProductUrl();
        String advUrl = adUrlInfo.getAdvUrl();
        boolean noProductUrl = TextUtils.isEmpty(productUrl) || productUrl.equalsIgnoreCase("null");
        boolean noAdvUrl = TextUtils.isEmpty(advUrl) || advUrl.equalsIgnoreCase("null");
        if (!noProductUrl && !noAdvUrl && productUrl.equals(advUrl)) {
            throw new IllegalArgumentException("ProductUrl cannot be equal AdvUrl");
        }
        return false;
    }

    /**
     * Unlike the check in validateUrls, the text null counts as present here.
     */
    private static boolean hasEmptyUrl(AdUrlInfo adUrlInfo) {
        String productUrl = adUrlInfo.getProductUrl();
        String advUrl = adUrlInfo.getAdvUrl();
        if (TextUtils.isEmpty(productUrl)) {
            return true;
        } else if (TextUtils.isEmpty(advUrl)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isEventAllowed(int event) {
        // Level 0 and unknown levels allow every event, and level 2 blocks all events. Level 1
        // allows only the IDs listed below.
        int country_level = RegionChecker.getRegionLevel(DeviceInfo.getCountry());
        switch (country_level) {
            case 0:
                return true;
            case 1:
                // only the listed events are reported at this level
                if (event == 67240565 || event == 67247733 || event == 67262581 || event == 67252085 || event == 67283317 || event == 67301493 ||
                        event == 67293045 || event == 67279221 || event == 67292789 || event == 67289461 || event == 67276405 ||
                        event == 67297397 || event == 67285621 || event == 67288693 || event == 84040821 || event == 84019829) {
                    return true;
                }
                break;
            case 2:
                return false;
            default:
                return true;
        }
        return false;
    }

    private static boolean isSpecialEvent(int event) {
        return event == 84047221;
    }
}
