package com.pribetix.albumexpert.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import clean.CleanUtils;

/**
 * Guide card for a security permission: title, description and content, a "tap this" row and a
 * "switch this on" row (the type picks which one shows), a close and a skip button. The row's icon
 * pulses animPlayCount times.
 */
public class SecurityGuideView extends LinearLayout {

    public interface Callback {
        void onClose();

        void onSkip();
    }

    /** Type of the guide: 0 shows the tap row, any other the switch row. */
    public static final int TYPE_CLICK = 0;

    private final TextView titleView;
    private final TextView descView;
    private final TextView contentView;
    private final LinearLayout clickRow;
    private final ImageView clickIcon;
    private final TextView clickTitle;
    private final TextView clickDesc;
    private final LinearLayout switchRow;
    private final ImageView switchIcon;
    private final TextView switchTitle;
    private final TextView switchDesc;

    private Callback callback;
    private boolean isActivity;
    private int animPlayCount = 1;
    private int type = TYPE_CLICK;
    private ObjectAnimator pulse;

    public SecurityGuideView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        setBackground(bg);
        setClickable(true);

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        titleView = text(context, 17, Color.BLACK);
        top.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView close = text(context, 17, Color.GRAY);
        close.setText("×");
        close.setPadding(dp(8), 0, 0, 0);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
        top.addView(close);
        addView(top);

        descView = text(context, 14, Color.DKGRAY);
        addView(descView);
        contentView = text(context, 13, Color.GRAY);
        addView(contentView);

        clickRow = new LinearLayout(context);
        clickIcon = new ImageView(context);
        clickTitle = text(context, 14, Color.BLACK);
        clickDesc = text(context, 12, Color.GRAY);
        row(context, clickRow, clickIcon, clickTitle, clickDesc);
        switchRow = new LinearLayout(context);
        switchIcon = new ImageView(context);
        switchTitle = text(context, 14, Color.BLACK);
        switchDesc = text(context, 12, Color.GRAY);
        row(context, switchRow, switchIcon, switchTitle, switchDesc);

        TextView skip = text(context, 14, Color.rgb(0x2F, 0x6F, 0xE4));
        skip.setText(android.R.string.ok);
        skip.setGravity(Gravity.END);
        skip.setPadding(0, dp(12), 0, 0);
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSkip();
                }
            }
        });
        addView(skip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setType(TYPE_CLICK);
    }

    private void row(Context context, LinearLayout row, ImageView icon, TextView title, TextView desc) {
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(12), 0, 0);
        row.addView(icon, new LayoutParams(dp(32), dp(32)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(dp(8), 0, 0, 0);
        texts.addView(title);
        texts.addView(desc);
        row.addView(texts);
        addView(row);
    }

    private TextView text(Context context, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    private int dp(float dp) {
        return CleanUtils.dpToPx(getContext(), dp);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setBottomClickTitle(String title) {
        clickTitle.setText(title);
    }

    public void setBottomClickDesc(String desc) {
        clickDesc.setText(desc);
    }

    public void setBottomSwitchTitle(String title) {
        switchTitle.setText(title);
    }

    public void setBottomSwitchDesc(String desc) {
        switchDesc.setText(desc);
    }

    public void setBottomClickIconRes(int res) {
        clickIcon.setImageResource(res);
    }

    public void setBottomSwitchIconRes(int res) {
        switchIcon.setImageResource(res);
    }

    public void setType(int type) {
        this.type = type;
        clickRow.setVisibility(type == TYPE_CLICK ? VISIBLE : GONE);
        switchRow.setVisibility(type == TYPE_CLICK ? GONE : VISIBLE);
    }

    /** Shown as a page of its own (true) or over another app (false). */
    public void setIsActivity(boolean isActivity) {
        this.isActivity = isActivity;
    }

    public void setAnimPlayCount(int count) {
        this.animPlayCount = count;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void resumeAnimations() {
        if (pulse == null) {
            View target = type == TYPE_CLICK ? clickIcon : switchIcon;
            pulse = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0.3f, 1f);
            pulse.setDuration(800);
            pulse.setRepeatCount(Math.max(0, animPlayCount - 1));
            pulse.setRepeatMode(ValueAnimator.RESTART);
            pulse.start();
        } else if (pulse.isPaused()) {
            pulse.resume();
        }
    }

    public void pauseAnimations() {
        if (pulse != null && pulse.isRunning()) {
            pulse.pause();
        }
    }

    public void release() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        callback = null;
    }
}
