package clean;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short or long toast from a string resource or a text.
 */
public class ToastUtils {

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
