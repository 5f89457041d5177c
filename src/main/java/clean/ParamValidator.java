/*
 * Validates parameters before they are kept in a Bundle and rewrites typed keys. A key ending in
 * _s, _l, _d or _b, or _sa for status parameters, is removed, and its value is stored under the
 * key without the suffix, using the matching Bundle type. checkEventParam and checkStatusParam
 * first check the key, then apply the suffix rewrite, then cap string length. Problems are
 * reported through ParamReporter and usually return false. An over-long value is instead replaced
 * by "overlong_value_" plus its length and still returns true. Keys starting with AA_ skip the
 * suffix rules.
 */
package clean;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ParamValidator {
    private static String EMPTY = "";

    private static boolean isPrimitiveValue(Object value) {
        if (value instanceof Number) {
            return true;
        }
        if (value instanceof String) {
            return true;
        }
        if (value instanceof Boolean) {
            return true;
        }
        return false;
    }

    /**
     * Gives the key under which the suffix step stored a string: _s is dropped unless the key
     * starts with AA_. Example: "title_s" becomes "title", and "AA_title_s" is unchanged.
     */
    private static String storedStringKey(String key) {
        if (!key.startsWith("AA_") && key.endsWith("_s")) {
            return key.substring(0, key.length() - 2);
        }
        return key;
    }

    /**
     * The key checks run before anything touches params, so a rejected key leaves params
     * unchanged.
     */
    public static boolean checkEventParam(String eventName, int ownerHashCode, String key, Object value, Bundle params, boolean allowLongValue) {
        if (!checkParamKey(eventName, key, value, "event")) {
            return false;
        }

        return validateEventParam(eventName, ownerHashCode, key, value, params, allowLongValue);
    }

    /**
     * mergedParams is read only for _sa keys, where the string list comes from it instead of from
     * value.
     */
    public static boolean checkStatusParam(String eventName, String key, Object value, Bundle params, Bundle mergedParams) {
        if (!checkParamKey(eventName, key, value, "status")) {
            return false;
        }

        return validateStatusParam(eventName, key, value, params, mergedParams);
    }

    /**
     * An empty key is reported, but a key over 60 characters throws ParamKeyException instead. A
     * key passes only if it starts with a letter or $ and contains no whitespace. Example:
     * "price_d" passes, while "1price_d" and "my price_d" are reported as illegal_key.
     */
    private static boolean checkParamKey(String eventName, String key, Object value, String type) {
        if (TextUtils.isEmpty(key)) {
            ParamReporter.reportInvalidParam(eventName, key, "empty_key", "Empty parameter key.", type);
            return false;
        }

        int keyLength = key.length();
        if (keyLength > 60) {
            throw new ParamKeyException(eventName + " parameter key \"" + key + "\" length can not greater than 60,  current is " + keyLength);
        }

        if (!key.matches("[^a-zA-Z$]+.*") && !key.matches(".*\\s.*")) {
            return true;
        } else {
            ParamReporter.reportInvalidParam(eventName, key, "illegal_key", "Illegal parameter key.", type);
            return false;
        }
    }

    /**
     * Used for _sa lists. A null item is reported and left out. An item over 1024 characters is
     * reported, overwritten in the list itself with "overlong_value_" plus its length, and kept.
     * Example: a 1500-character item becomes "overlong_value_1500".
     */
    private static boolean checkArrayItem(String eventName, String key, int index, String item, List<String> array) {
        if (item == null) {
            ParamReporter.reportInvalidParam(eventName, key, "empty_value", "Array value is NULL.", "status");
            return false;
        }

        int itemValueLength;
        itemValueLength = item.length();
        if (itemValueLength > 1024) {
            ParamReporter.reportInvalidParam(eventName, key, "overlong_value", "Greater than 1024.", "status");
            array.set(index, "overlong_value_" + itemValueLength);
        }

        return true;
    }

    private static boolean validateEventParam(String eventName, int ownerHashCode, String key, Object value, Bundle params, boolean allowLongValue) {
        // Only null, Number, String and Boolean values pass; any other value returns false without
        // a report.
        if (value != null && !isPrimitiveValue(value)) {
            return false;
        }

        if (!applyEventSuffix(eventName, ownerHashCode, key, value, params)) {
            return false;
        }

        if (value instanceof String) {
            int valueLength = ((String) value).length();
            // The limit is 10240 characters with allowLongValue and 1024 without. Example: a
            // 2000-character value without allowLongValue is reported, and "overlong_value_2000"
            // is put under the stored (stripped) key.
            if (allowLongValue) {
                if (valueLength > 10240) {
                    ParamReporter.reportInvalidParam(eventName, key, "overlong_value", "Greater than 10240.", "event");
                    params.putString(storedStringKey(key), "overlong_value_" + valueLength);
                }
            } else if (valueLength > 1024) {
                ParamReporter.reportInvalidParam(eventName, key, "overlong_value", "Greater than 1024.", "event");
                params.putString(storedStringKey(key), "overlong_value_" + valueLength);
            }
        }

        return true;
    }

    private static boolean validateStatusParam(String eventName, String key, Object value, Bundle params, Bundle mergedParams) {
        // Unlike the event path, there is no value-type check here, and the length limit is always
        // 1024 characters.
        if (!applyStatusSuffix(eventName, key, value, params, mergedParams)) {
            return false;
        }

        if (value instanceof String) {
            int valueLength = ((String) value).length();
            if (valueLength > 1024) {
                ParamReporter.reportInvalidParam(eventName, key, "overlong_value", "Greater than 1024.", "status");
                params.putString(storedStringKey(key), "overlong_value_" + valueLength);
            }
        }

        return true;
    }

    /**
     * Moves the value from key to the key without its two-character suffix, using the Bundle put
     * method for the value's type, while AA_ keys stay where they are. For _s, a null value is
     * stored as a null string, and a non-null value that is not a string is reported. An unknown
     * suffix is reported as suffix_key. Example: ("count_l", 5) leaves an int "count" = 5 and no
     * "count_l".
     */
    private static boolean applyEventSuffix(String eventName, int evenTaskHashCode, String key, Object value, Bundle params) {
        if (key.startsWith("AA_")) {
            return true;
        }

        if (key.endsWith("_s")) {
            if (ParamTypeChecker.isString(value)) {
                params.remove(key);
                params.putString(key.substring(0, key.length() - 2), (String) value);
                return true;
            } else {
                if (value != null) {
                    ParamReporter.reportInvalidParam(eventName, key, "suffix_key", "Invalid parameter type. Expect String.", "event");
                    return false;
                }

                params.remove(key);
                params.putString(key.substring(0, key.length() - 2), null);
                return true;
            }
        }

        // Integer is stored with putInt and Long with putLong, so the stored type follows the
        // boxed value.
        if (key.endsWith("_l")) {
            if (ParamTypeChecker.isIntegral(value)) {
                params.remove(key);
                if (value instanceof Integer) {
                    params.putInt(key.substring(0, key.length() - 2), (Integer) value);
                } else if (value instanceof Long) {
                    params.putLong(key.substring(0, key.length() - 2), (Long) value);
                }
                return true;
            } else {
                ParamReporter.reportInvalidParam(eventName, key, "suffix_key", "Invalid parameter type. Expect Integer.", "event");
                return false;
            }
        }

        // Double and Float each keep their own Bundle type.
        if (key.endsWith("_d")) {
            if (ParamTypeChecker.isDecimal(value)) {
                params.remove(key);
                if (value instanceof Double) {
                    params.putDouble(key.substring(0, key.length() - 2), (Double) value);
                } else if (value instanceof Float) {
                    params.putFloat(key.substring(0, key.length() - 2), (Float) value);
                }
                return true;
            } else {
                ParamReporter.reportInvalidParam(eventName, key, "suffix_key", "Invalid parameter type. Expect Decimal.", "event");
                return false;
            }
        }

        if (key.endsWith("_b")) {
            if (ParamTypeChecker.isBoolean(value)) {
                params.remove(key);
                params.putBoolean(key.substring(0, key.length() - 2), (Boolean) value);
                return true;
            } else {
                ParamReporter.reportInvalidParam(eventName, key, "suffix_key", "Invalid parameter type. Expect Boolean.", "event");
                return false;
            }
        }

        ParamReporter.reportInvalidParam(eventName, key, "suffix_key", "Invalid parameter key. Not Expect Key Type.", "event");
        return false;
    }

    /**
     * Follows the same rules as applyEventSuffix with status reports, and adds the _sa suffix for
     * string lists.
     */
    private static boolean applyStatusSuffix(String eventName, String key, Object value, Bundle params, Bundle mergedParams) {
        if (key.startsWith("AA_")) {
            return true;
        }

        if (key.endsWith("_s")) {
            if (ParamTypeChecker.isString(value)) {
                params.remove(key);
                params.putString(key.substring(0, key.length() - 2), (String) value);
                return true;
            } else {
                if (value != null) {
                    ParamReporter.reportInvalidParam(eventName, key, "suffix_key", "Invalid parameter type. Expect String.", "status");
                    return false;
                }
                params.remove(key);
                params.putString(key.substring(0, key.length() - 2), null);
                return true;
            }
        }

        if (key.endsWith("_l")) {
            if (ParamTypeChecker.isIntegral(value)) {
                params.remove(key);
                if (value instanceof Integer) {
                    params.putInt(key.substring(0, key.length() - 2), (Integer) value);
                } else if (value instanceof Long) {
                    params.putLong(key.substring(0, key.length() - 2), (Long) value);
                }
                return true;
            } else {
                ParamReporter.reportInvalidParam(eventName, key, "suffix_key", "Invalid parameter type. Expect Integer.", "status");
                return false;
            }
        }

        if (key.endsWith("_d")) {
            if (ParamTypeChecker.isDecimal(value)) {
                params.remove(key);
                if (value instanceof Double) {
                    params.putDouble(key.substring(0, key.length() - 2), (Double) value);
                } else if (value instanceof Float) {
                    params.putFloat(key.substring(0, key.length() - 2), (Float) value);
                }
                return true;
            } else {
                ParamReporter.reportInvalidParam(eventName, key, "suffix_key", "Invalid parameter type. Expect Decimal.", "status");
                return false;
            }
        }

        if (key.endsWith("_b")) {
            if (ParamTypeChecker.isBoolean(value)) {
                params.remove(key);
                params.putBoolean(key.substring(0, key.length() - 2), (Boolean) value);
                return true;
            } else {
                ParamReporter.reportInvalidParam(eventName, key, "suffix_key", "Invalid parameter type. Expect Boolean.", "status");
                return false;
            }
        }

        // The three-character _sa suffix is stripped. The list is read from mergedParams under the
        // original key, and value only decides whether the result is kept. The list is stored as a
        // JSON array string after checkArrayItem has removed null items and shortened long ones.
        // Example: ["a", null] becomes ["a"] under the stripped key. A missing list or a null
        // value stores null, and a non-null value that is not a string list is reported.
        if (key.endsWith("_sa")) {
            ArrayList<String> array = mergedParams.getStringArrayList(key);
            JSONArray result = new JSONArray();
            if (array != null) {
                for (int i = 0, size = array.size(); i < size; i++) {
                    String item = array.get(i);
                    if (checkArrayItem(eventName, key, i, item, array)) {
                        // The item is read again because checkArrayItem may have replaced it with
                        // an overlong_value_ marker.
                        result.put(array.get(i));
                    }
                }
                if (ParamTypeChecker.isStringList(value)) {
                    params.remove(key);
                    params.putString(key.substring(0, key.length() - 3), result.toString());
                    return true;
                } else {
                    if (value != null) {
                        ParamReporter.reportInvalidParam(eventName, key, "suffix_key", "Invalid parameter type. Expect ArrayList<String>.", "status");
                        return false;
                    }
                    params.remove(key);
                    params.putString(key.substring(0, key.length() - 3), null);
                    return true;
                }
            } else {
                params.remove(key);
                params.putString(key.substring(0, key.length() - 3), null);
                return true;
            }
        }

        ParamReporter.reportInvalidParam(eventName, key, "suffix_key", "Invalid parameter key. Not Expect Key Type.", "status");
        return false;
    }

}
