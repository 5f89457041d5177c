/*
 * Asks for a new album name in a centered dialog 292 dp wide. A text watcher rolls back any edit
 * that isValidName rejects, so the field only holds names that pass it. OK trims the text and
 * refuses empty input with a toast; otherwise it disables itself and passes the name to the
 * listener until resetOkButton or the next show re-enables it.
 */
package clean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.App;

import java.util.regex.Pattern;

public class NewAlbumDialog extends Dialog implements View.OnClickListener {

    private EditText inputView;
    protected Activity activity;
    private TextView cancelView;
    private TextView okView;
    /**
     * Receives the trimmed name; while it is null, OK does nothing for non-empty input.
     */
    private NewAlbumDialog.OnAlbumNameSubmitListener listener;

    public interface OnAlbumNameSubmitListener {
        void onSubmit(String input);
    }

    public NewAlbumDialog(Context context) {
        super(context, R.style.dialog);
        initViews(context);
        setupWindow(context);
    }

    private void initViews(Context context) {
        this.activity = (Activity) context;
        setContentView(com.pribetix.albumexpert.R.layout.layout_dialog_new_album);
        inputView = (EditText) findViewById(com.pribetix.albumexpert.R.id.et_text);
        cancelView = (TextView) findViewById(com.pribetix.albumexpert.R.id.tv_cancel);
        okView = (TextView) findViewById(com.pribetix.albumexpert.R.id.tv_ok);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {

            // Text as it was just before the current edit, captured in beforeTextChanged so that
            // afterTextChanged can restore it.
            String previous = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previous = s.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String result = editable.toString();
                if (!isValidName(result)) {
                    // The length is taken before setText, because setText runs this watcher again
                    // and beforeTextChanged then overwrites previous with the rejected text; the
                    // cursor goes to the end of the restored text.
                    int position = previous.length();
                    inputView.setText(previous);
                    inputView.setSelection(position);
                }
            }
        });

    }

    private void setupWindow(Context context) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = dpToPx(context, 292);
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.pribetix.albumexpert.R.id.tv_ok) {

            String input = inputView.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                ToastUtils.show(App.app, com.pribetix.albumexpert.R.string.string_sort_new_album_none, android.widget.Toast.LENGTH_SHORT);
            } else {
                if (listener != null) {
                    // OK is disabled before the callback so repeated taps cannot submit twice
                    // while the listener works; resetOkButton re-enables it.
                    okView.setEnabled(false);
                    okView.setClickable(false);
                    listener.onSubmit(input);
                }
            }
        } else if (id == com.pribetix.albumexpert.R.id.tv_cancel) {
            dismiss();
        }
    }

    public void resetOkButton() {
        okView.setEnabled(true);
        okView.setClickable(true);
    }

    @Override
    public void show() {
        // Clearing the field passes the watcher, since an empty string is valid, and OK is
        // re-enabled for a fresh submission.
        inputView.setText("");
        okView.setEnabled(true);
        okView.setClickable(true);
        // The keyboard request runs 200 ms later on the UI thread, after super.show has put the
        // window up, so the field can take focus.
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(inputView);
            }
        }, 200);
        super.show();
    }

    @Override
    public void dismiss() {
        // Any Throwable from dismissing is caught and ignored, so dismiss never throws to callers.
        try {
            super.dismiss();
        } catch (Throwable e) {
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.625, 292 dp gives 766.5 + 0.5 = 767.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public void setListener(NewAlbumDialog.OnAlbumNameSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * 非中文、数字、英文、_都不让输入，且 gb2312 编码后不超过 16 字节
     */
    private boolean isValidName(String albumName) {
        // If gb2312 is unavailable, the name is accepted without checks. Otherwise characters are
        // checked first, then length: 8 Chinese characters take 16 bytes and pass, 9 take 18 and
        // fail, and 16 ASCII letters pass. Each rejection shows its own toast.
        byte[] bytes;
        try {
            bytes = albumName.getBytes("gb2312");
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        try {
            boolean r = false;
            if (!matchesAllowedChars(albumName)) {
                ToastUtils.show(App.app, com.pribetix.albumexpert.R.string.string_sort_new_album_valid, android.widget.Toast.LENGTH_SHORT);
            } else if (bytes.length > 16) {
                ToastUtils.show(App.app, com.pribetix.albumexpert.R.string.string_sort_new_album_more, android.widget.Toast.LENGTH_SHORT);
            } else {
                r = true;
            }
            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean matchesAllowedChars(String albumName) {
        // The whole string must consist of CJK characters in the u4e00 to u9fa5 range or of word
        // characters (ASCII letters, digits, underscore); the empty string matches, so clearing
        // the field is allowed.
        return Pattern.compile("[\\u4e00-\\u9fa5\\w]*").matcher(albumName).matches();
    }

    public void showKeyboard(View focusingPassBox) {
        InputMethodManager imm = (InputMethodManager) focusingPassBox.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            focusingPassBox.requestFocus();
            imm.showSoftInput(focusingPassBox, 0);
        }
    }
}
