/*
 * Shows a settings row that turns a permanent notification on or off. bindModel labels the row and
 * reads the enabled flag from PermNotificationSwitch. A tap on the row flips checked, updates both
 * the stored flag and the notification itself, then updates the switch. The switch is not
 * clickable, so only the row listener changes the state.
 */
package clean;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.Indexed;
import com.pribetix.albumexpert.ui.widget.SwitchButton;

public class ResidentNoticeHolder extends TypedViewHolder implements View.OnClickListener  {

    private Context context;
    private TextView nameView;
    private TextView descView;
    private SwitchButton switchButton;
    protected boolean checked;

    public ResidentNoticeHolder(Context context, View v) {
        super(v);
        this.context = context;
        nameView = v.findViewById(R.id.name);
        descView = v.findViewById(R.id.desc);
        switchButton = v.findViewById(R.id.switch_btn);
        switchButton.setClickable(false);
        v.findViewById(R.id.root).setOnClickListener(this);
    }

    @Override
    public void bindModel(Indexed item) {
        super.bindModel(item);
        if (item == null && !(item instanceof ViewTypeItem)) return;
        if (nameView != null){
            String name = context.getResources().getString(R.string.resident_notice_switch);
            nameView.setText(name);
        }
        // The flag is read again on every bind, so a recycled holder shows the stored flag and not
        // the state it had before.
        checked = isResidentNoticeEnabled();
        applyChecked(checked);
    }

    private boolean isResidentNoticeEnabled() {
        return PermNotificationSwitch.isPermNotificationEnabled(context);
    }

    protected void applyChecked(boolean checked){
        this.checked = checked;
        if (switchButton != null){
            switchButton.setCheckedImmediately(checked);
        }
    }

    @Override
    public void onClick(View v) {
        // Turning off closes the notification first and then clears the flag. Turning on sets the
        // flag first and then shows the notification, so the flag is already true when
        // showPermanentNotification runs.
        if (checked){
            checked = !checked;
            PermanentNotification.closeNotification(context);
            PermNotificationSwitch.setPermNotificationEnabled(context,false);
        }else {
            checked = !checked;
            PermNotificationSwitch.setPermNotificationEnabled(context, true);
            PermanentNotification.showPermanentNotification(context);
        }
        updateSwitchChecked(checked);
    }

    protected void updateSwitchChecked(boolean checked){
        this.checked = checked;
        if (switchButton != null){
            switchButton.setChecked(checked);
        }
    }
}
