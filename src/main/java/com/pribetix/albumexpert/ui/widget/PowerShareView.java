package com.pribetix.albumexpert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The charging bar of the charging screen: a plain bar whose width the activity sets from the
 * battery level; refresh() redraws it, release() drops its drawing state.
 */
public class PowerShareView extends View {

    private static final int BAR_COLOR = 0xFF4CD964;

    public PowerShareView(Context context) {
        super(context);
        setBackgroundColor(BAR_COLOR);
    }

    public PowerShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(BAR_COLOR);
    }

    public PowerShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(BAR_COLOR);
    }

    public void refresh() {
        invalidate();
    }

    public void release() {
        clearAnimation();
    }
}
