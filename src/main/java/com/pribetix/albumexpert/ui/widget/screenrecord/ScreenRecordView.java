package com.pribetix.albumexpert.ui.widget.screenrecord;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * The stop button floating while the screen is recorded: a red pill with the elapsed time.
 */
public class ScreenRecordView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long startTime = SystemClock.elapsedRealtime();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            setText(String.format(Locale.US, "\u25A0 %02d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 1000);
        }
    };

    public ScreenRecordView(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad * 2, pad, pad * 2, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(pad * 3);
        setBackground(background);
        tick.run();
    }

    /**
     * Stops the timer; called before the view is removed.
     */
    public void release() {
        handler.removeCallbacks(tick);
    }
}
