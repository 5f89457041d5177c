package clean;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen unit conversions.
 */
public class ScreenUtils {

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
