package com.pribetix.albumexpert.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribetix.albumexpert.R;

import java.util.ArrayList;
import java.util.List;

import clean.CleanUtils;

/**
 * Full-screen lock input: a title bar (back, title, switch between pattern and PIN, more), an
 * optional lock image, a tip line, then either a 3x3 pattern pad or a PIN pad of four digits.
 * A pattern is reported as the point count and the visited cells as digits 1-9 in order; a PIN
 * as its four digits.
 */
public class LockView extends LinearLayout {

    public static final int TYPE_PATTERN = 0;
    public static final int TYPE_PIN = 1;
    public static final int PIN_LENGTH = 4;

    public interface LockViewCallback {
        void onBackClick();

        void onLockTypeChanged();

        void onInputStart();

        void onPasswordComplete(String result);

        void onPatternComplete(int resultCode, String result);

        void onMoreClick(View v);

        void onHomeClick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LockViewCallback callback;
    private int lockType = TYPE_PATTERN;
    private boolean inputEnabled = true;
    private boolean vibrate;
    private int contentTextResId;

    private final TextView titleView;
    private final TextView changeTypeButton;
    private final TextView moreButton;
    private final ImageView lockImage;
    private final TextView tipView;
    private final PatternView patternView;
    private final LinearLayout pinLayout;
    private final TextView pinDotsView;
    private final View bottomView;
    private final StringBuilder pin = new StringBuilder();

    public LockView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.color_main));
        int pad = dp(16);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        ImageView back = new ImageView(context);
        back.setImageResource(R.drawable.ic_lock_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBackClick();
                }
            }
        });
        bar.addView(back, new LayoutParams(dp(24), dp(24)));
        titleView = newText(context, 18);
        titleView.setPadding(pad, 0, pad, 0);
        bar.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        changeTypeButton = newText(context, 14);
        changeTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLockType(lockType == TYPE_PATTERN ? TYPE_PIN : TYPE_PATTERN);
                if (callback != null) {
                    callback.onLockTypeChanged();
                }
            }
        });
        bar.addView(changeTypeButton);
        moreButton = newText(context, 18);
        moreButton.setText("\u22ee");
        moreButton.setPadding(pad, 0, 0, 0);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onMoreClick(v);
                }
            }
        });
        bar.addView(moreButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        lockImage = new ImageView(context);
        lockImage.setImageResource(R.drawable.ic_lock_image);
        LayoutParams imageParams = new LayoutParams(dp(64), dp(64));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageParams.topMargin = dp(24);
        addView(lockImage, imageParams);

        tipView = newText(context, 16);
        tipView.setGravity(Gravity.CENTER);
        tipView.setPadding(pad, dp(24), pad, dp(24));
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout inputArea = new FrameLayout(context);
        patternView = new PatternView(context);
        FrameLayout.LayoutParams patternParams = new FrameLayout.LayoutParams(dp(280), dp(280));
        patternParams.gravity = Gravity.CENTER_HORIZONTAL;
        inputArea.addView(patternView, patternParams);

        pinLayout = new LinearLayout(context);
        pinLayout.setOrientation(VERTICAL);
        pinLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        pinDotsView = newText(context, 28);
        pinDotsView.setGravity(Gravity.CENTER);
        pinLayout.addView(pinDotsView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
        GridLayout keypad = new GridLayout(context);
        keypad.setColumnCount(3);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232b"};
        for (final String key : keys) {
            TextView keyView = newText(context, 24);
            keyView.setText(key);
            keyView.setGravity(Gravity.CENTER);
            if (!key.isEmpty()) {
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPinKey(key);
                    }
                });
            }
            GridLayout.LayoutParams keyParams = new GridLayout.LayoutParams();
            keyParams.width = dp(80);
            keyParams.height = dp(64);
            keypad.addView(keyView, keyParams);
        }
        pinLayout.addView(keypad);
        inputArea.addView(pinLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(inputArea, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        bottomView = newText(context, 14);
        ((TextView) bottomView).setText(R.string.applock_forget_password);
        ((TextView) bottomView).setGravity(Gravity.CENTER);
        bottomView.setPadding(pad, pad, pad, pad);
        bottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onHomeClick();
                }
            }
        });
        addView(bottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setLockType(TYPE_PATTERN);
    }

    private TextView newText(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return tv;
    }

    private int dp(int value) {
        return CleanUtils.dpToPx(getContext(), value);
    }

    public void setLockViewCallback(LockViewCallback callback) {
        this.callback = callback;
    }

    public int getLockType() {
        return lockType;
    }

    /** 0 shows the pattern pad, 1 the PIN pad; the input is cleared. */
    public void setLockType(int lockType) {
        this.lockType = lockType == TYPE_PIN ? TYPE_PIN : TYPE_PATTERN;
        patternView.setVisibility(this.lockType == TYPE_PATTERN ? VISIBLE : GONE);
        pinLayout.setVisibility(this.lockType == TYPE_PIN ? VISIBLE : GONE);
        changeTypeButton.setText(this.lockType == TYPE_PATTERN ? R.string.lockview_use_pin : R.string.lockview_use_pattern);
        clearInput();
    }

    public void setChangeTypeButtonVisible(boolean visible) {
        changeTypeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setActionBarTitleText(String title) {
        titleView.setText(title);
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    /** Whether the lines of a pattern are drawn while it is entered. */
    public void setPatternVisibility(boolean visible) {
        patternView.linesVisible = visible;
        patternView.invalidate();
    }

    public void setVibrateMode(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setLockImageViewVisible(boolean visible) {
        lockImage.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The tip shown while nothing else is to be said. */
    public void setContentTextResId(int resId) {
        this.contentTextResId = resId;
        showContentText();
    }

    public void setMoreBtnVisible(boolean visible) {
        moreButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBottomViewVisibility(int visibility) {
        bottomView.setVisibility(visibility);
    }

    /** Shows a tip after delay ms, in the error colour when error is true. */
    public void showTip(final int resId, long delay, final boolean error) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.setText(resId);
                tipView.setTextColor(error ? getResources().getColor(R.color.lockview_error) : Color.WHITE);
            }
        }, delay);
    }

    /** Marks the current input as wrong until it is cleared. */
    public void showInputError() {
        patternView.error = true;
        patternView.invalidate();
        pinDotsView.setTextColor(getResources().getColor(R.color.lockview_error));
        if (vibrate) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    public void clearInput() {
        patternView.reset();
        pin.setLength(0);
        pinDotsView.setTextColor(Color.WHITE);
        updatePinDots();
    }

    private void showContentText() {
        if (contentTextResId != 0) {
            tipView.setText(contentTextResId);
            tipView.setTextColor(Color.WHITE);
        }
    }

    private void onPinKey(String key) {
        if (!inputEnabled) {
            return;
        }
        if ("\u232b".equals(key)) {
            if (pin.length() > 0) {
                pin.setLength(pin.length() - 1);
            }
            updatePinDots();
            return;
        }
        if (pin.length() >= PIN_LENGTH) {
            return;
        }
        if (pin.length() == 0) {
            pinDotsView.setTextColor(Color.WHITE);
            if (callback != null) {
                callback.onInputStart();
            }
        }
        if (vibrate) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        pin.append(key);
        updatePinDots();
        if (pin.length() == PIN_LENGTH && callback != null) {
            callback.onPasswordComplete(pin.toString());
        }
    }

    private void updatePinDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots.append(i < pin.length() ? "\u25cf" : "\u25cb");
            if (i < PIN_LENGTH - 1) {
                dots.append(' ');
            }
        }
        pinDotsView.setText(dots.toString());
    }

    /** The 3x3 pad; cells are numbered 1-9 row by row. */
    private class PatternView extends View {

        final List<Integer> cells = new ArrayList<>();
        final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean linesVisible = true;
        boolean error;
        float touchX = -1;
        float touchY = -1;

        PatternView(Context context) {
            super(context);
            linePaint.setStrokeWidth(dp(4));
            linePaint.setStyle(Paint.Style.STROKE);
            dotPaint.setTypeface(Typeface.DEFAULT);
        }

        void reset() {
            cells.clear();
            error = false;
            touchX = -1;
            invalidate();
        }

        private float cellCenterX(int cell) {
            return getWidth() * (((cell - 1) % 3) * 2 + 1) / 6f;
        }

        private float cellCenterY(int cell) {
            return getHeight() * (((cell - 1) / 3) * 2 + 1) / 6f;
        }

        /** The cell whose circle holds the point, or 0. */
        private int cellAt(float x, float y) {
            float radius = Math.min(getWidth(), getHeight()) / 9f;
            for (int cell = 1; cell <= 9; cell++) {
                float dx = x - cellCenterX(cell);
                float dy = y - cellCenterY(cell);
                if (dx * dx + dy * dy <= radius * radius) {
                    return cell;
                }
            }
            return 0;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!inputEnabled) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    reset();
                    if (callback != null) {
                        callback.onInputStart();
                    }
                    addCell(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    addCell(event.getX(), event.getY());
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    addCell(event.getX(), event.getY());
                    touchX = -1;
                    invalidate();
                    if (!cells.isEmpty() && callback != null) {
                        StringBuilder result = new StringBuilder();
                        for (int cell : cells) {
                            result.append(cell);
                        }
                        callback.onPatternComplete(cells.size(), result.toString());
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    reset();
                    return true;
            }
            return super.onTouchEvent(event);
        }

        private void addCell(float x, float y) {
            int cell = cellAt(x, y);
            if (cell != 0 && !cells.contains(cell)) {
                cells.add(cell);
                if (vibrate) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int color = error ? getResources().getColor(R.color.lockview_error) : Color.WHITE;
            dotPaint.setColor(color);
            linePaint.setColor(color);
            float radius = Math.min(getWidth(), getHeight()) / 24f;
            for (int cell = 1; cell <= 9; cell++) {
                float r = cells.contains(cell) ? radius * 1.6f : radius;
                canvas.drawCircle(cellCenterX(cell), cellCenterY(cell), r, dotPaint);
            }
            if (!linesVisible || cells.isEmpty()) {
                return;
            }
            for (int i = 1; i < cells.size(); i++) {
                canvas.drawLine(cellCenterX(cells.get(i - 1)), cellCenterY(cells.get(i - 1)),
                        cellCenterX(cells.get(i)), cellCenterY(cells.get(i)), linePaint);
            }
            if (touchX >= 0) {
                int last = cells.get(cells.size() - 1);
                canvas.drawLine(cellCenterX(last), cellCenterY(last), touchX, touchY, linePaint);
            }
        }
    }
}
