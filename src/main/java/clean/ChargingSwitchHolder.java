/*
 * Shows a settings row whose switch reflects and toggles a charging-related on/off value.
 * bindModel sets the label, works out the current state from a cloud property and a local
 * preference, and sets the switch through setCheckedImmediately. A tap on the row flips the shared
 * checked field, stores it as 1 or 0 under key_discharge_open, and updates the switch through
 * setChecked.
 */
package clean;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.Indexed;
import com.pribetix.albumexpert.ui.widget.SwitchButton;

public class ChargingSwitchHolder extends TypedViewHolder implements View.OnClickListener   {

    private Context context;
    private ViewTypeItem settingItem;
    private TextView nameView;
    private TextView descView;
    private SwitchButton switchButton;
    protected boolean checked;

    public ChargingSwitchHolder(Context context, View v) {
        super(v);
        this.context = context;
        nameView = v.findViewById(R.id.name);
        descView = v.findViewById(R.id.desc);
        switchButton = v.findViewById(R.id.switch_btn);
        // The switch ignores its own taps, so the row listener (onClick) is the only way to change
        // the state, and it also stores the new value.
        switchButton.setClickable(false);
        v.findViewById(R.id.root).setOnClickListener(this);
    }

    @Override
    public void bindModel(Indexed item) {
        super.bindModel(item);
        if (item == null && !(item instanceof ViewTypeItem)) return;
        this.settingItem = (ViewTypeItem) item;
        if (nameView != null){
            String name = context.getResources().getString(R.string.charging_assistant);
            nameView.setText(name);
        }
        // The state is read again on every bind, so a recycled holder shows the stored value and
        // not the state of the row it showed before.
        checked = readChargingAssistantEnabled();
        applyChecked(checked);
    }

    protected void applyChecked(boolean checked){
        this.checked = checked;
        if (switchButton != null){
            switchButton.setCheckedImmediately(checked);
        }
    }

    /**
     * Checks in priority order. A force flag of 1 always means on. Otherwise a stored preference
     * of 0 or 1 decides. If the preference was never written (-1), battery_ass_switch decides, and
     * it counts as on when absent. Example: force 0, preference -1, battery_ass_switch missing
     * gives true.
     */
    private boolean readChargingAssistantEnabled() {

        if (CloudPropertyFacade.getInt(context.getApplicationContext(), "charge_helper_dialog_config.prop", "battery_ass_switch_force", 0) == 1){
            return true;
        }

        int support = PreferenceUtils.getInt(context.getApplicationContext(), "key_discharge_open", -1);
        if (support == -1){
            return  CloudPropertyFacade.getInt(context.getApplicationContext(), "charge_helper_dialog_config.prop", "battery_ass_switch", 1) == 1;
        }
        return support == 1;
    }

    @Override
    public void onClick(View v) {
        // Flips the last bound or clicked value without reading storage again. It then writes the
        // new value, so the next bind reads the same value unless the force flag is 1.
        checked = !checked;
        if (checked){
            PreferenceUtils.putInt(context.getApplicationContext(), "key_discharge_open", 1);
        }else {
            PreferenceUtils.putInt(context.getApplicationContext(), "key_discharge_open", 0);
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
