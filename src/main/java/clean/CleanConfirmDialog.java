/*
 * A two-button confirmation dialog whose confirm button can be locked behind a short countdown.
 * The constructor inflates the layout, looks up the views and fills the four texts. setListener
 * then wires both buttons, dismissal and showing back to this object, which forwards clicks to a
 * ConfirmListener. When countdown is enabled, each show rebuilds a three-second timer that keeps
 * the right button disabled and updates the timer text until it finishes. setCountdownEnabled and
 * setListener must both be called before show, because the show callback is only registered in
 * setListener.
 */
package clean;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribetix.albumexpert.R;

import java.util.Locale;

public class CleanConfirmDialog extends Dialog
        implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {

    public interface ConfirmListener {

        void onConfirm();

        void onCancel();

        void onDismiss();
    }

    private ImageView icon;

    private TextView contentText;
    private TextView descText;
    private TextView leftButtonText;
    private LinearLayout rightButtonLayout;
    private TextView rightButtonText;
    private TextView timerText;

    private boolean countdownEnabled;

    private CountDownTimer timer;
    private long tickMillis;
    private long timeoutMillis;

    private ConfirmListener listener;

    private Context context;

    /**
     * Does nothing if the layout has no icon view; otherwise the icon is also made visible, so
     * calling this is enough to reveal it.
     */
    public void setIconResource(int resId) {
        if (icon != null) {
            icon.setImageResource(resId);
            icon.setVisibility(View.VISIBLE);
        }
    }


    public CleanConfirmDialog(Context context, String content, String desc, String left,
            String right) {
        super(context, com.pribetix.albumexpert.R.style.dialog);

        this.setContentView(R.layout.app_clean_confirm_dialog);
        this.context = context;

        // initViews must run before the setters below, because they dereference the views it looks
        // up.
        initViews();

        setContentText(content);
        setDescText(desc);
        setLeftButtonText(left);
        setRightButtonText(right);
    }

    private void initViews() {
        icon = (ImageView) findViewById(R.id.iv_icon);

        contentText = (TextView) findViewById(R.id.app_clean_confirm_dialog_content_text);
        descText = (TextView) findViewById(R.id.app_clean_confirm_dialog_desc);
        leftButtonText = (TextView) findViewById(R.id.app_clean_confirm_dialog_left_btn_text);

        rightButtonLayout =
                (LinearLayout) findViewById(R.id.app_clean_confirm_dialog_right_btn_layout);
        rightButtonText = (TextView) findViewById(R.id.app_clean_confirm_dialog_right_btn_text);
        timerText = (TextView) findViewById(R.id.app_clean_confirm_dialog_right_timer);
    }

    public void setContentText(String text) {
        contentText.setText(text);
    }

    public void setDescText(String text) {
        descText.setText(text);
    }

    public void setLeftButtonText(String text) {
        leftButtonText.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButtonText.setText(text);
    }

    /**
     * Called from onShow, after setListener has attached click listeners; attaching a click
     * listener makes a view clickable, so this disable must come afterwards or the button could be
     * tapped during the countdown. Each call replaces the previous timer.
     */
    public void prepareCountdown() {
        this.timeoutMillis = 3 * 1000;
        this.tickMillis = 100;

        rightButtonLayout.setBackgroundResource(R.drawable.app_clean_dialog_btn_delete_disabled);
        rightButtonLayout.setClickable(false);

        final String timerFormat = context.getString(R.string.wa_clean_dialog_timer_text);
        timer = new CountDownTimer(timeoutMillis, tickMillis) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so one is added to show whole seconds left: 2950
                // ms gives 2 + 1 = 3, and 950 ms gives 0 + 1 = 1, so the text never reads zero.
                int sec = (int) (millisUntilFinished / 1000);
                String texts = String.format(Locale.US, timerFormat, (sec + 1));
                timerText.setText(texts);
            }

            @Override
            public void onFinish() {
                // Restores the enabled background and clickability, so the confirm button can
                // reach onClick only after the full timeout.
                timerText.setVisibility(View.GONE);
                rightButtonLayout.setBackgroundResource(R.drawable.selector_app_clean_dialog_btn_delete);
                rightButtonLayout.setClickable(true);
            }
        };
    }

    public void startCountdown() {
        // Does nothing until prepareCountdown has created the timer.
        if (timerText != null && timer != null) {
            timerText.setVisibility(View.VISIBLE);
            timer.start();
        }
    }

    /**
     * All four registrations happen here, so without this call the buttons do nothing and onShow
     * never starts the countdown.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
        leftButtonText.setOnClickListener(this);
        rightButtonLayout.setOnClickListener(this);
        this.setOnDismissListener(this);
        this.setOnShowListener(this);
    }

    public boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public void setCountdownEnabled(boolean countdownEnabled) {
        this.countdownEnabled = countdownEnabled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Buttons are told apart by view id; neither branch dismisses the dialog itself.
        if (id == R.id.app_clean_confirm_dialog_right_btn_layout) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == R.id.app_clean_confirm_dialog_left_btn_text) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The timer is rebuilt on every show, so showing the dialog again restarts the full
        // countdown.
        if (this.isCountdownEnabled()) {
            prepareCountdown();
            startCountdown();
        }
    }
}
