/*
 * Maps the five image-quality view types to a layout and a holder: 0 is the header, 1 the switch,
 * 2 the group, 3 the child and 4 the loading footer. createViewHolder first inflates through
 * createItemView and then passes the view to the matching holder. The header, child and loading
 * holders also receive the context.
 */
package clean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.R;

public class ImageQualityItemFactory {

    /**
     * Inflates without attaching to parent, leaving attachment to the RecyclerView. A type outside
     * 0..4 returns null.
     */
    public static View createItemView(Context context, ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(context).inflate(R.layout.layout_image_quality_item_header, parent, false);
                break;
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.layout_image_quality_item_switch, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.layout_image_quality_item_group, parent, false);
                break;
            case 3:
                v = LayoutInflater.from(context).inflate(R.layout.layout_image_quality_item_child, parent, false);
                break;
            case 4:
                v = LayoutInflater.from(context).inflate(R.layout.layout_image_quality_item_loading, parent, false);
                break;
        }
        return v;
    }

    /**
     * Its switch must list the same types as createItemView. A type outside 0..4 returns a null
     * holder.
     */
    public static RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
        View v = createItemView(context, parent, viewType);
        BaseViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new ImageQualityHeaderHolder(context,v);
                break;
            case 1:
                holder = new ImageQualitySwitchHolder(v);
                break;
            case 2:
                holder = new ImageQualityGroupHolder(v);
                break;
            case 3:
                holder = new ImageQualityChildHolder(context,v);
                break;
            case 4:
                holder = new ImageQualityLoadingHolder(context,v);
                break;
        }
        return holder;
    }
}
