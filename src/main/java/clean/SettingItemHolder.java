/*
 * Binds a plain settings row: a label from a fixed index-to-string map and a tap sent to the
 * item's own source listener. The item carries its listener, so this holder needs no outside
 * callback.
 */
package clean;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.Indexed;
import com.pribetix.albumexpert.bean.IndexedSource;

public class SettingItemHolder extends TypedViewHolder implements View.OnClickListener{


    private Context context;
    private IndexedSource settingItem;
    private TextView nameView;

    public SettingItemHolder(Context context, View v) {
        super(v);
        this.context = context;
        nameView = (TextView) v.findViewById(R.id.name);
        v.findViewById(R.id.root).setOnClickListener(this);
    }

    @Override
    public void bindModel(Indexed item) {
        super.bindModel(item);
        if (item == null && !(item instanceof IndexedSource)) return;
        this.settingItem = (IndexedSource) item;
        if (nameView != null){
            // The index must be 100 to 104. Any other index gives the resource id 0, and getString
            // throws Resources.NotFoundException for it.
            String name = context.getResources().getString(getStringResId(settingItem.index));
            nameView.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first bind, or on an item without a source, are ignored.
        if (settingItem == null || settingItem.source == null) return;
        settingItem.source.onSettingItemClick(settingItem);
    }

    private int getStringResId(int index){
        switch (index){
            case 100:
                return R.string.string_about_us;
            case 101:
                return R.string.string_privacy_policy;
            case 102:
                return R.string.string_user_agreement;
            case 103:
                return R.string.string_update;
            case 104:
                return R.string.float_window;
        }
        return 0;
    }

    public interface OnSettingItemClickListener{
        /**
         * Receives the IndexedSource of the row that was tapped.
         */
        void onSettingItemClick(IndexedSource item);
    }
}
