/*
 * Holds one static event logger, obtained from Analytics under "security" at class load. logEvent
 * forwards to it and ignores the Context.
 */
package clean;

import android.content.Context;
import android.os.Bundle;

import org.alex.analytics.Analytics;

public class SecurityStats {
    private static EventLogger securityLogger = Analytics.getLogger("security");

    public static EventLogger getLogger() {
        return securityLogger;
    }

    public static void logEvent(Context context, int eventId, Bundle data) {
        securityLogger.logEvent(eventId, data);
    }
}
