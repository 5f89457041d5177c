/*
 * Adapter for the item_select_img rows of chosen images. Each row loads the item's path into
 * iv_photo, centre-cropped, and shows the formatted size in tv_file_size; null items leave the row
 * unfilled.
 */
package clean;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pribetix.albumexpert.R;

public class SelectImageAdapter extends SimpleItemAdapter<com.pribetix.albumexpert.utils.rubbish.RubbishItem, SimpleItemHolder> {
    public SelectImageAdapter() {
        super(R.layout.item_select_img);
    }
    @Override
    protected void bindItem(SimpleItemHolder holder, com.pribetix.albumexpert.utils.rubbish.RubbishItem model) {
        if (model == null) {
            return;
        }
        Glide.with(context).load(model.path).centerCrop()
                .into((ImageView)holder.findView(R.id.iv_photo));
        holder.setText(R.id.tv_file_size, FileSizeUtils.formatSize(model.size));
    }
}
