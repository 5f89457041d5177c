/*
 * A delete confirmation dialog with a close icon, two buttons and an optional two-second lock on
 * the confirm button. The constructor inflates the layout and fills the texts. setListener wires
 * the buttons, dismissal and showing back to this object. onClick forwards the right button to
 * onConfirm, while both the left button and the close icon map to onCancel. When countdown is
 * enabled, each show builds a fresh timer that keeps the confirm button disabled and counts down
 * in the timer text. Countdown and listener must be set before show, as only setListener registers
 * the show callback.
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

public class DeleteConfirmDialog extends Dialog
        implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {

    public interface DeleteListener {

        void onConfirm();

        void onCancel();

        void onDismiss();
    }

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

    private DeleteListener listener;

    private Context context;
    private ImageView icon;

    public void setIconResource(int resId) {
        if (icon != null) {
            icon.setImageResource(resId);
            icon.setVisibility(View.VISIBLE);
        }
    }

    public DeleteConfirmDialog(Context context, String content, String desc,String left, String right) {
        super(context, com.pribetix.albumexpert.R.style.dialog);

        this.setContentView(R.layout.layout_delete_confirm_dialog);
        this.context = context;

        initViews();

        setContentText(content);
        setDescText(desc);
        setLeftButtonText(left);
        setRightButtonText(right);
    }

    private void initViews() {
        // The close icon's click listener is set here rather than in setListener, but its click
        // still reaches a listener only once one has been set.
        findViewById(R.id.iv_close).setOnClickListener(this);
        icon = (ImageView) findViewById(R.id.iv_icon);

        contentText = (TextView) findViewById(R.id.app_clean_confirm_dialog_content_text);
        descText = (TextView) findViewById(R.id.app_clean_confirm_dialog_desc);
        leftButtonText = (TextView) findViewById(R.id.app_clean_confirm_dialog_left_btn_text);

        rightButtonLayout =
                (LinearLayout) findViewById(R.id.app_clean_confirm_dialog_right_btn_layout);
        rightButtonText = (TextView) findViewById(R.id.app_clean_confirm_dialog_right_btn_text);
        timerText = (TextView) findViewById(R.id.app_clean_confirm_dialog_right_timer);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    public void hideLeftButton(){
        if (leftButtonText != null){
            leftButtonText.setVisibility(View.INVISIBLE);
        }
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
     * Runs after setListener has attached click listeners, which makes the view clickable;
     * disabling it here afterwards keeps the button locked during the count. Each call replaces
     * the previous timer.
     */
    public void prepareCountdown() {
        this.timeoutMillis = 2 * 1000;
        this.tickMillis = 100;

        rightButtonLayout.setBackgroundResource(R.drawable.dialog_btn_delete_disabled);
        rightButtonLayout.setClickable(false);

        final String timerFormat = context.getString(R.string.wa_clean_dialog_timer_text);
        timer = new CountDownTimer(timeoutMillis, tickMillis) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds down and adds one: 1950 ms gives 1 + 1 = 2, and 900 ms gives 0 + 1 = 1,
                // so the text never reads zero.
                int sec = (int) (millisUntilFinished / 1000);
                String texts = String.format(Locale.US, timerFormat, (sec + 1));
                timerText.setText(texts);
            }

            @Override
            public void onFinish() {
                timerText.setVisibility(View.GONE);
                // Only here does the confirm button become clickable again, after the whole two
                // seconds.
                rightButtonLayout.setBackgroundResource(R.drawable.selector_default_solid_btn);
                rightButtonLayout.setClickable(true);
            }
        };
    }

    /**
     * Needs prepareCountdown to have created the timer; otherwise it does nothing.
     */
    public void startCountdown() {
        if (timerText != null && timer != null) {
            timerText.setVisibility(View.VISIBLE);
            timer.start();
        }
    }

    /**
     * Without this call, every control except the close icon does nothing, dismissal is not
     * reported and the countdown never starts.
     */
    public void setListener(DeleteListener listener) {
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

        // No branch dismisses the dialog; the close icon reports onCancel just like the left
        // button.
        if (id == R.id.app_clean_confirm_dialog_right_btn_layout) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == R.id.app_clean_confirm_dialog_left_btn_text) {
            if (listener != null) {
                listener.onCancel();
            }
        }else if (id == R.id.iv_close) {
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
        // Rebuilding the timer on each show restarts the full two-second lock every time the
        // dialog reappears.
        if (this.isCountdownEnabled()) {
            prepareCountdown();
            startCountdown();
        }
    }
}
