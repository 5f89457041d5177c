package clean;

/**
 * Keeps the time of the user's last touch on the main screen.
 */
public class UserActivityTracker {

    private static final UserActivityTracker INSTANCE = new UserActivityTracker();

    private volatile long lastTouchTime;

    public static UserActivityTracker getInstance() {
        return INSTANCE;
    }

    public void updateLastTouchTime(long time) {
        lastTouchTime = time;
    }
}
