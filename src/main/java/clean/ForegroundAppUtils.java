package clean;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.utils.rubbish.UsageAccessHelper;

/**
 * The foreground task's top activity as "package/class", read from the usage-stats events of the
 * last few seconds (the last activity moved to the foreground). Between such events the last one
 * seen still stands. Without usage access, or before any event, it answers "" (unknown).
 */
public class ForegroundAppUtils {

    private static final long WINDOW_MS = 5000;

    private static String lastTopActivity = "";

    public static String getTopActivity() {
        Context context = App.app;
        if (context == null || !UsageAccessHelper.hasUsageStatsAccess(context)) {
            return "";
        }
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = manager.queryEvents(now - WINDOW_MS, now);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                lastTopActivity = event.getPackageName() + "/" + event.getClassName();
            }
        }
        return lastTopActivity;
    }
}
