/*
 * Creates settings list holders by view type: 0 is a plain row, 1 the permanent notification
 * switch and 2 the charging switch. Layouts come from getLayoutId, and both switch types share
 * item_setting_switch.
 */
package clean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.R;

public class SettingViewHolderFactory implements ViewHolderFactory {

    @Override
    public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
        // Inflation runs before the type switch, so an unknown viewType reaches inflate with the
        // layout id 0 that getLayoutId returns for it.
        View containerView = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        switch (viewType){
            case 0:
                return new SettingItemHolder(context, containerView);
            case 2:
                return new ChargingSwitchHolder(context,containerView);
            case 1:
                return new ResidentNoticeHolder(context,containerView);
        }
        return null;
    }

    /**
     * Types 1 and 2 share one layout. Any type other than 0, 1 or 2 maps to 0.
     */
    public int getLayoutId(int itemViewType) {
        switch (itemViewType){
            case 0:
                return R.layout.item_setting_default;
            case 1:
            case 2:
                return R.layout.item_setting_switch;
        }
        return 0;
    }
}
