/*
 * Maps rubbish list view types to a layout and a holder. Type 2 is the group, 0 the first-level
 * child, 1 the second-level RubbishItemHolder, and 4 and 3 the top and bottom rows, both
 * RubbishEmptyHolder. The group holder receives groupListener, and both child holders share
 * childListener.
 */
package clean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.R;

/**
 * Inflates rubbish list item views and creates their view holders by view type.
 */
public class RubbishListFactory {

    /**
     * Inflates without attaching to parent, leaving attachment to the RecyclerView. Unknown types
     * yield a null view.
     */
    public static View createItemView(Context context, ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.rubbish_list_group_item, parent, false);
                break;
            case 0:
                v = LayoutInflater.from(context).inflate(R.layout.rubbish_list_first_child_item, parent, false);
                break;
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.rubbish_list_second_child_item, parent, false);
                break;
            case 4: {
                v = LayoutInflater.from(context).inflate(R.layout.rubbish_list_group_top, parent, false);
                break;
            }
            case 3:
                v = LayoutInflater.from(context).inflate(R.layout.rubbish_list_group_bottom, parent, false);
                break;
            default:
                v = null;
        }
        return v;
    }

    public static RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType,
                                                           RubbishGroupHolder.RubbishGroupListener groupListener,
                                                           RubbishChildHolder.RubbishChildListener
                                                                   childListener) {
        View v = createItemView(context, parent, viewType);
        RecyclerView.ViewHolder holder;
        // Its cases must match createItemView. Types 3 and 4 share one holder class but use
        // different layouts.
        switch (viewType) {
            case 2:
                holder = new RubbishGroupHolder(context, v, groupListener);
                break;
            case 0:
                holder = new RubbishChildHolder(context, v, childListener);
                break;
            case 1:
                holder = new RubbishItemHolder(context, v, childListener);
                break;
            case 4:
                holder = new RubbishEmptyHolder(context, v);
                break;
            case 3:
                holder = new RubbishEmptyHolder(context, v);
                break;
            // Unknown view types return a null holder.
            default:
                holder = null;
        }
        return holder;
    }

}
