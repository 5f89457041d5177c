/*
 * A guide dialog for junk cleaning that is offered at most once per day and never after the
 * feature has been used. show stores the current time in preferences. The static shouldShow reads
 * that time back, together with the usage flag, to decide whether the caller should show the
 * dialog again. The OK button reports onConfirm to the GuideListener without dismissing, while the
 * cancel button only dismisses.
 */
package clean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.App;

import java.util.Date;

public class JunkGuideDialog extends Dialog implements View.OnClickListener {


    protected Activity activity;
    private TextView cancelButton;
    private TextView okButton;

    public JunkGuideDialog(Context context) {
        super(context, com.pribetix.albumexpert.R.style.dialog);
        initViews(context);
        setupWindow(context);
    }

    private void initViews(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;

        this.setContentView(R.layout.layout_dialog_junk_guide);

        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        okButton = (TextView) findViewById(R.id.tv_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Touches outside the dialog do not dismiss it, so only a button or the back key closes
        // it.
        setCanceledOnTouchOutside(false);
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    private void setupWindow(Context context) {
        WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
        attrs.gravity = Gravity.CENTER;
        // Fixes the width at 292 dp, converted to pixels for the screen's density.
        attrs.width = dpToPx(context, 292);
        this.getWindow().setAttributes(attrs);
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    private GuideListener listener;

    @Override
    public void show() {
        // The time is saved before showing, so shouldShow returns false for the rest of the same
        // day.
        PreferenceUtils.putLong(App.app, JunkGuideDialog.KEY, System.currentTimeMillis());
        super.show();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
        }
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 is 15.0 +
        // 0.5, giving 15, and 3 dp at 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dp * scale + 0.5f);
    }

    public interface GuideListener {
        void onConfirm();
    }

    private static final String TAG = "JunkGuideDialog";
    private static final String KEY = "key_guide_junk_clean_show";

    public static boolean shouldShow() {

        if (PreferenceUtils.getBoolean(App.app, "key_is_use_junk_clean", false)) {
            Logger.log(TAG, "isCanShow used");
            return false;
        }

        // With no saved time the default 0 is the epoch, which is not today, so a first call
        // returns true.
        long time = PreferenceUtils.getLong(App.app, JunkGuideDialog.KEY, 0L);
        try {
            if (DateUtil.isToday(new Date(time))) {
                Logger.log(TAG, "isCanShow today is show");
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.log(TAG, "isCanShow error:" + e.getMessage());
            // If the date check throws, the guide is allowed rather than suppressed.
            return true;
        }
        return true;
    }
}
