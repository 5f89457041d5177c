package com.pribetix.albumexpert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings switch: kyleduo's SwitchButton (com.kyleduo.switchbutton:library).
 */
public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
