package com.pribetix.albumexpert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings switch: kyleduo's SwitchButton (com.kyleduo.switchbutton:library).
 */
public class CommonSwitchButton extends com.kyleduo.switchbutton.SwitchButton {

    public CommonSwitchButton(Context context) {
        super(context);
    }

    public CommonSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
