package com.pribetix.albumexpert.ui.widget.screenrecord;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.pribetix.albumexpert.R;

/**
 * The watermark (the app's name) drawn in the corner of a recording.
 */
public class ScreenRecordWater extends TextView {

    public ScreenRecordWater(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setTextColor(0xAAFFFFFF);
        setShadowLayer(2, 1, 1, Color.BLACK);
        setText(R.string.string_app_name);
    }
}
