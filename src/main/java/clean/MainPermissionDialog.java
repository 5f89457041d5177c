/*
 * A bottom-anchored consent dialog that explains which permissions the app still lacks and asks
 * the user to accept the privacy policy and the user agreement. During construction it builds the
 * tip text from whichever of the phone-state and storage permissions are missing, sizes the window
 * to the display width and blocks the back key. Until agreement has been saved, the confirm button
 * requires both checkboxes to be selected; it then calls the AgreeListener and stores the
 * agreement flag in preferences. Once that flag is set, later constructions hide the checkbox row.
 * The two text links open the policy pages in a browser.
 */
package clean;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribetix.albumexpert.R;
import com.k.permission.PermissionUtils;

import java.util.Locale;

public class MainPermissionDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener {

    public interface AgreeListener {

        void onAgree();
    }

    private LinearLayout agreeLayout;
    private AgreeListener listener;

    private ImageView privacyCheckBox;
    private ImageView userAgreeCheckBox;

    private Context context;

    public MainPermissionDialog(Context context) {
        super(context, R.style.main_permission_dialog);
        this.setContentView(R.layout.layout_main_permission_dialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        agreeLayout = (LinearLayout) findViewById(R.id.ll_agree);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_useragree).setOnClickListener(this);
        privacyCheckBox = (ImageView) findViewById(R.id.iv_privacy);
        userAgreeCheckBox = (ImageView) findViewById(R.id.iv_useragree);

        privacyCheckBox.setOnClickListener(this);
        userAgreeCheckBox.setOnClickListener(this);

        // Both boxes start selected, so the button refuses only after the user unticks one.
        privacyCheckBox.setSelected(true);
        userAgreeCheckBox.setSelected(true);

        String storageStr = "";
        String phoneStr = "";
        // Each missing permission contributes its label; a granted one leaves an empty string in
        // the message.
        if (!PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE})) {
            phoneStr = context.getString(R.string.permission_read_phone_info);
        }

        if (!PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            storageStr = context.getString(R.string.permission_storage);
        }

        String andStr = "";
        // The connector is added only when both labels are present: with only storage missing, the
        // arguments are the storage label, an empty connector and an empty phone label.
        if (!TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(storageStr)) {
            andStr = context.getString(R.string.permission_and);
        }

        // The arguments are the app name, storage label, connector and phone label, in that order,
        // so the format resource must take four values in that order.
        String string = String.format(Locale.US, context.getString(R.string.string_main_dialog_tip), context.getString(R.string.string_app_name),storageStr,andStr,phoneStr);
        ((TextView)findViewById(R.id.tip)).setText(string);
        findViewById(R.id.btn).setOnClickListener(this);

        Window window = this.getWindow();
        // With no window the method stops here, so the outside-touch setting, back-key blocking
        // and hiding of the agreement row are all skipped.
        if (window == null) {
            return;
        }

        setCanceledOnTouchOutside(false);
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams p = window.getAttributes();
        // Uses the display's full width, and the BOTTOM gravity above anchors the dialog to the
        // screen's lower edge.
        p.width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(p);

        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key on both press and release stops back from dismissing the
                // dialog; other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        if (isAgreed()) {
            agreeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    public void setListener(AgreeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
			case R.id.btn:
				// With no listener set, pressing the button does nothing and no agreement is
				// stored.
				if (listener != null) {
                    // Once agreement has been saved the checkbox checks are skipped, in line with
                    // the hidden row.
                    if (!isAgreed()) {
                        if (!privacyCheckBox.isSelected()) {
                            ToastUtils.show(SdkConfig.getApplication(), R.string.please_privacy, Toast.LENGTH_SHORT);
                            return;
                        }

                        if (!userAgreeCheckBox.isSelected()) {
                            ToastUtils.show(SdkConfig.getApplication(), R.string.please_agreement, Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    // The agreement preference is written only after the listener's onAgree
                    // returns.
                    listener.onAgree();
                    PreferenceUtils.putBoolean(context, "key_has_agreement_splash", true);
                }
				break;
			case R.id.iv_privacy:
				// Each tap inverts the box's selected state.
				if (privacyCheckBox.isSelected()) {
                    privacyCheckBox.setSelected(false);
                } else {
                    privacyCheckBox.setSelected(true);
                }
				break;
			case R.id.iv_useragree:
				if (userAgreeCheckBox.isSelected()) {
                    userAgreeCheckBox.setSelected(false);
                } else {
                    userAgreeCheckBox.setSelected(true);
                }
				break;
			case R.id.tv_privacy:
				// Both text links open a fixed policy page through BrowserLauncher.
				BrowserLauncher.open(context,
	                    "http://www.policy.example/policy/com_super_photo_gallery/privacy.html");
				break;
			case R.id.tv_useragree:
				BrowserLauncher.open(context,
	                    "http://www.policy.example/policy/com_super_photo_gallery/user_privacy.html");
				break;
			default:
				break;
		}
    }
    
    /**
     * Reads the same preference key that a successful button press writes, defaulting to false.
     */
    private boolean isAgreed() {
        return PreferenceUtils.getBoolean(context, "key_has_agreement_splash",
        		false);
    }
}
