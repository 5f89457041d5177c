/*
 * Stand-in for the event logger type of the maker's analytics SDK (org.alex.analytics).
 */
package clean;

import android.os.Bundle;

public interface EventLogger {

    void logEvent(int eventId, Bundle params);
}
