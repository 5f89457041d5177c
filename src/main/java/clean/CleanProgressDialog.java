/*
 * A progress dialog whose bar can be moved either directly or through an AnimatedProgress tracker
 * that reports intermediate values. The tracker's callbacks push each value into the bar and the
 * ProgressListener, and report completion when the final value equals the bar's max. Maxima below
 * 100 are multiplied by 100, and every progress value is scaled the same way, so small ranges get
 * 100 bar steps per unit. Showing the dialog resets the bar and the remaining-size text to zero
 * and starts the tracker animation.
 */
package clean;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribetix.albumexpert.R;

public class CleanProgressDialog extends Dialog
        implements DialogInterface.OnDismissListener, View.OnClickListener {

    public interface ProgressListener {

        void onProgress(long progress);

        void onComplete();

        void onCancel();

        void onDismissed();
    }

    private Context context;

    private TextView sizeMaxText;
    private TextView sizeRemainingText;

    private TextView cancelButton;
    private ProgressBar progressBar;

    private ProgressListener listener;
    private boolean scaled;

    private AnimatedProgress progressTracker;

    public CleanProgressDialog(Context context) {
        super(context, com.pribetix.albumexpert.R.style.dialog);
        this.setContentView(R.layout.app_clean_progress_dialog);

        this.context = context;

        initTracker();
        bindViews();
    }

    private void initTracker() {
        progressTracker = new AnimatedProgress();
        progressTracker.setDuration(300);
        progressTracker.setListener(new AnimatedProgress.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long progress) {
                if (progressBar != null && listener != null) {
                    progressBar.setProgress((int) progress);
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onEnd(long progress) {
                // Compares against the bar's scaled max, which matches because setProgress scales
                // the target the same way: with setMax(5) the bar max is 500, and a target of 5
                // becomes 500.
                if (progress == getMax()) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }
        });
    }

    private void bindViews() {
        sizeMaxText = (TextView) findViewById(R.id.app_clean_progress_dialog_size_max);
        sizeRemainingText = (TextView) findViewById(R.id.app_clean_progress_dialog_size_remaining);
        cancelButton = (TextView) findViewById(R.id.app_clean_progress_dialog_btn);
        progressBar = (ProgressBar) findViewById(R.id.app_clean_progress_dialog_progress_bar);
    }

    /**
     * Without this call the cancel button has no click listener and dismissal is not reported.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
        cancelButton.setOnClickListener(this);
        this.setOnDismissListener(this);
    }

    public void setSizeMaxText(String text) {
        if (text != null && sizeMaxText != null) {
            sizeMaxText.setText(text);
        }
    }

    public void setSizeRemainingText(String text) {
        if (text != null && sizeRemainingText != null) {
            sizeRemainingText.setText(text);
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            // scaled is kept so later setProgress calls use the same factor: setMax(5) gives a bar
            // max of 500, while setMax(100) leaves it at 100.
            this.scaled = max < 100;
            progressBar.setMax(scaled ? 100 * max : max);
        }
    }

    public int getMax() {
        return progressBar.getMax();
    }

    /**
     * Call setMax first, since scaled stays false until then and values would go through unscaled.
     */
    public void setProgress(int progress, boolean isAnimate) {
        if (isAnimate) {
            if (progressTracker != null) {
                progressTracker.setTargetValue(scaled ? 100 * progress : progress);
            }
        } else {
            // The non-animated path writes the value scaled like the max.
            if (progressBar != null) {
                progressBar.setProgress(scaled ? 100 * progress : progress);
            }
        }
    }

    public void stopTracking() {
        if (progressTracker != null) {
            progressTracker.cancel();
        }
    }

    /**
     * Uses the non-animated path so the bar jumps straight to zero without going through the
     * tracker.
     */
    private void resetProgress() {
        setProgress(0, false);
        setSizeRemainingText("0");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.app_clean_progress_dialog_btn) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * The reset runs after super.show, so any progress or remaining text set before show is
     * overwritten with zero.
     */
    @Override
    public void show() {
        super.show();
        resetProgress();
        if (progressTracker != null) {
            progressTracker.startAnimation();
        }
    }
}
