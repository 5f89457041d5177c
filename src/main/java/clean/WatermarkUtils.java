package clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * Draws a text watermark in the bottom-right corner of a picture.
 */
public class WatermarkUtils {

    /**
     * Returns a copy of src with the text drawn at textSize dp, paddingRight dp from the right edge
     * and paddingBottom dp above the bottom edge; src is recycled once the copy exists.
     */
    public static Bitmap addTextWatermark(Context context, Bitmap src, String text, int textSize, int color,
                                          int paddingRight, int paddingBottom) {
        if (src == null || TextUtils.isEmpty(text)) {
            return src;
        }
        Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = src.copy(config, true);
        if (result == null) {
            return src;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp(context, textSize));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Canvas canvas = new Canvas(result);
        canvas.drawText(text, result.getWidth() - bounds.width() - dp(context, paddingRight),
                result.getHeight() - dp(context, paddingBottom), paint);
        if (result != src) {
            src.recycle();
        }
        return result;
    }

    private static float dp(Context context, int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
