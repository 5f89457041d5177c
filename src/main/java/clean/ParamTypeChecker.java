package clean;

import java.util.List;

/**
 * Value types the stats parameter suffixes stand for (_s, integer, decimal, boolean, string list).
 */
public class ParamTypeChecker {

    /** A String; null counts as a null String. */
    public static boolean isString(Object value) {
        return value == null || value instanceof String;
    }

    public static boolean isIntegral(Object value) {
        return value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte;
    }

    public static boolean isDecimal(Object value) {
        return value instanceof Float || value instanceof Double;
    }

    public static boolean isBoolean(Object value) {
        return value instanceof Boolean;
    }

    public static boolean isStringList(Object value) {
        if (!(value instanceof List)) {
            return false;
        }
        for (Object item : (List<?>) value) {
            if (item != null && !(item instanceof String)) {
                return false;
            }
        }
        return true;
    }
}
