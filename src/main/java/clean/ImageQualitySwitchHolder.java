/*
 * Shows an ApkItem's installed flag on a switch and forwards every switch click to the item's
 * apkInfo object, which implements SwitchClickListener.
 */
package clean;

import android.view.View;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.ApkItem;
import com.pribetix.albumexpert.ui.widget.SwitchButton;

public class ImageQualitySwitchHolder extends BaseViewHolder implements View.OnClickListener {
    private SwitchButton switchButton;
    private ApkItem item;

    public ImageQualitySwitchHolder(View itemView) {
        super(itemView);

        this.switchButton = (SwitchButton) itemView.findViewById(R.id.id_img_quality_switch_item_SwitchButton);
        // Registered once. onClick reads the current item, so a recycled holder reports the item
        // it is bound to now.
        switchButton.setOnClickListener(this);
    }

    @Override
    public void bindObject(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof ApkItem) {
            item = (ApkItem) object;
            if (switchButton != null) {
                // The holder never writes item.installed. After a rebind, the switch shows
                // whatever the item then holds.
                switchButton.setChecked(item.installed);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first bind, or on an item without apkInfo, are dropped.
        if (item != null && item.apkInfo != null) {
            item.apkInfo.onToggle(this, item);
        }
    }

    public interface SwitchClickListener {
        void onToggle(ImageQualitySwitchHolder holder, ApkItem item);
    }

}
