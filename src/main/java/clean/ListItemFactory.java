/*
 * Maps view type 2 to a group row and types 2000 to 2003 to image and video rows in grid and list
 * layouts. createViewHolder inflates the view first and hands it, with the listeners and jumpType,
 * to the matching holder.
 */
package clean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.R;

/**
 * Inflates media list item views and creates their view holders by view type.
 */
public class ListItemFactory {

    /**
     * 2000 is the image grid, 2001 the video grid, 2002 the image list and 2003 the video list.
     * Any other type returns null.
     */
    public static View createItemView(Context context, ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.layout_list_item_base_group, parent, false);
                break;
            case 2000:
                v = LayoutInflater.from(context).inflate(R.layout.layout_list_item_image_grid, parent, false);
                break;
            case 2002:
                v = LayoutInflater.from(context).inflate(R.layout.layout_list_item_image_list, parent, false);
                break;
            case 2003:
                v = LayoutInflater.from(context).inflate(R.layout.layout_list_item_video_list, parent, false);
                break;
            case 2001:
                v = LayoutInflater.from(context).inflate(R.layout.layout_list_item_video_grid, parent, false);
                break;
        }
        return v;
    }

    /**
     * The same view type must appear in both switches, or the holder gets a null view. A type with
     * no case returns a null holder.
     */
    public static RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType,
                                                           RubbishGroupHolder2.GroupClickListener refreshListener, ImageListViewHolder.ImageActionListener imageActionListener, int jumpType) {
        View v = createItemView(context, parent, viewType);
        BaseViewHolder holder = null;
        switch (viewType) {
            case 2:
                // Only the group holder receives refreshListener.
                holder = new RubbishGroupHolder2(context, v, refreshListener, jumpType);
                break;
            case 2000:
                // All four media holders share one imageActionListener and receive the same
                // jumpType.
                holder = new ImageGridViewHolder(context, v, imageActionListener, jumpType);
                break;
            case 2002:
                holder = new ImageListViewHolder(context, v, imageActionListener, jumpType);
                break;
            case 2003:
                holder = new VideoListHolder(context, v, imageActionListener, jumpType);
                break;
            case 2001:
                holder = new VideoGridHolder(context, v, imageActionListener, jumpType);
                break;
        }
        return holder;
    }

}
