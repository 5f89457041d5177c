/*
 * Forwards events to the "trade_module" analytics logger, or drops them if Analytics returned no
 * logger.
 */
package clean;

import android.os.Bundle;

import org.alex.analytics.Analytics;

public class TradeStats {
    private static EventLogger logger = Analytics.getLogger("trade_module");

    public static void logEvent(int eventId, Bundle data) {
        if (logger != null)
            logger.logEvent(eventId, data);
    }
}
