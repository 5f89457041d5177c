package clean;

import android.content.Context;

import java.util.Locale;

/**
 * Formats a battery temperature for the charge report, e.g. format(ctx, 36, 1) gives "36.0°C".
 */
public class TemperatureFormatter {

    public static String format(Context context, int celsius, int decimals) {
        return String.format(Locale.US, "%." + Math.max(0, decimals) + "f\u00B0C", (float) celsius);
    }
}
