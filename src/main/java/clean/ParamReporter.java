package clean;

/**
 * Reports events and parameters the stats checks reject; they are written to the log.
 */
public class ParamReporter {

    public static void reportError(String eventName, String key, String code, String message, String type) {
        Logger.error("ParamReporter", type + " " + eventName + " [" + key + "] " + code + ": " + message);
    }

    public static void reportInvalidParam(String eventName, String key, String code, String message, String type) {
        Logger.warn("ParamReporter", type + " " + eventName + " [" + key + "] " + code + ": " + message);
    }
}
