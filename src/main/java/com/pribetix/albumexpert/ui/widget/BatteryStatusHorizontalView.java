package com.pribetix.albumexpert.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal battery gauge for the charge report: the filled part follows the battery level, its
 * colour the battery problem (100 overcharge, 102 charger unstable, 103 normal, 104 low, 105
 * medium).
 */
public class BatteryStatusHorizontalView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int batteryProblem = 103;
    private int batteryLevel = 0;

    public BatteryStatusHorizontalView(Context context) {
        super(context);
    }

    public BatteryStatusHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryStatusHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBatteryProblem(int problem) {
        batteryProblem = problem;
        invalidate();
    }

    public void setBatteryLevel(int level) {
        batteryLevel = Math.max(0, Math.min(100, level));
        invalidate();
    }

    private int levelColor() {
        switch (batteryProblem) {
            case 100:
            case 104:
                return 0xFFFF3B30;
            case 102:
            case 105:
                return 0xFFFF9500;
            default:
                return 0xFF4CD964;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        paint.setColor(0x33FFFFFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(levelColor());
        rect.set(0, 0, w * batteryLevel / 100f, h);
        canvas.drawRoundRect(rect, r, r, paint);
    }
}
