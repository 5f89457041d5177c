/*
 * Reads the widget desktop flag as an int from the floatwindow property file, returning 0 when the
 * value is missing or unreadable.
 */
package clean;

import android.content.Context;

public class WidgetPrefs {

    public static int getWidgetDesktopFlag(Context context) {

        int data = CloudPropertyManager.getInt(context, "floatwindow.prop", "widget_deskop", 0);
        return data;
    }
}
