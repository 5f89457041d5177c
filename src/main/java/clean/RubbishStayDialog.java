/*
 * Shows a message dialog with close, cancel and continue buttons. Each button only forwards to the
 * matching StayDialogListener method and the dialog never dismisses itself, so the listener
 * decides what happens next.
 */
package clean;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pribetix.albumexpert.R;

public class RubbishStayDialog extends Dialog implements View.OnClickListener {

	private TextView messageView;
	private TextView continueView;
	private StayDialogListener listener;
	protected android.content.Context context;

	public RubbishStayDialog(Context context) {
		super(context, R.style.dialog);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		setContentView(com.pribetix.albumexpert.R.layout.layout_dialog_rubbish_scan_stay);
		initButtons();
	}

	private void initButtons() {
		findViewById(com.pribetix.albumexpert.R.id.dialog_close).setOnClickListener(this);
		findViewById(com.pribetix.albumexpert.R.id.dialog_btn_cancel).setOnClickListener(this);
		continueView = (TextView) findViewById(com.pribetix.albumexpert.R.id.dialog_btn_continue);
		continueView.setOnClickListener(this);
		continueView.setBackgroundResource(com.pribetix.albumexpert.R.drawable.selector_blue_btn);
		messageView = (TextView) findViewById(R.id.dialog_message);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.pribetix.albumexpert.R.id.dialog_close) {
			// With no listener set, every button tap is ignored.
			if (listener != null) listener.onClose();

		} else if (id == com.pribetix.albumexpert.R.id.dialog_btn_cancel) {
			if (listener != null) listener.onCancel();

		} else if (id == com.pribetix.albumexpert.R.id.dialog_btn_continue) {
			if (listener != null) listener.onContinue();
		}
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void setListener(StayDialogListener listener) {
		this.listener = listener;
	}

	public void setMessage(String msg) {
		// messageView is looked up in the constructor, so the message can be set before or after
		// show; it is skipped when the layout has no dialog_message view.
		if (null != messageView)
			messageView.setText(msg);
	}

	public interface StayDialogListener {
		/**
		 * 继续
		 */
		void onContinue();

		/**
		 * 取消
		 */
		void onCancel();

		/**
		 * 关闭对话框
		 */
		void onClose();

	}
}
