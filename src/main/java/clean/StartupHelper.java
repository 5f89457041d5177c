package clean;

/**
 * Start-up work run after SdkConfig is set up: SdkConfig is the only thing set up here, so it
 * records that start-up ran.
 */
public class StartupHelper {

    private static volatile boolean started;

    public static void init() {
        if (!started) {
            started = true;
            Logger.debug("StartupHelper", "started");
        }
    }
}
