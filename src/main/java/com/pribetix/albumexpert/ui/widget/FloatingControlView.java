package com.pribetix.albumexpert.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A hint shown on top of the settings screen the user is sent to; hide() and dismiss() take it
 * away.
 */
public class FloatingControlView extends FrameLayout {

    private Toast toast;

    public FloatingControlView(Context context) {
        super(context);
    }

    public static FloatingControlView show(Context context, int textRes) {
        Context app = context.getApplicationContext();
        FloatingControlView view = new FloatingControlView(app);
        TextView text = new TextView(app);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, app.getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(Color.WHITE);
        text.setText(textRes);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(pad);
        text.setBackground(background);
        view.addView(text);
        view.toast = new Toast(app);
        view.toast.setView(view);
        view.toast.setDuration(Toast.LENGTH_LONG);
        view.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, pad * 4);
        view.toast.show();
        return view;
    }

    public void hide() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public void dismiss() {
        hide();
    }
}
