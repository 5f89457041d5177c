/*
 * Gives a view a pressed-state tint. applyTouchFeedback installs one shared touch listener, which
 * on a down event puts a translucent color filter over the view's background and clears it on up
 * or cancel.
 */
package com.pribetix.albumexpert.ui.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * 给 View 的背景添加按下态高亮效果
 */
public class PressHighlighter {
    private static int reserved = 0;
    /** 按下态时的高亮颜色 */
    private static int highlightColor = 0x1A000000;

    public static void applyTouchFeedback(View view) {
        if (view != null) {
            // Every view gets the same static listener instance, and any touch listener the view
            // already had is replaced.
            view.setOnTouchListener(touchListener);
        }
    }

    private static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Drawable background = v.getBackground();
                    if (background != null) {
                        background.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    background = v.getBackground();
                    if (background != null) {
                        background.clearColorFilter();
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own onTouchEvent and
            // click handling still run.
            return false;
        }
    };
}
