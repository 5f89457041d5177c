/*
 * Grid cell for one image in a grouped list. bindItem accepts only RubbishItem children; it loads
 * the thumbnail with Glide, writes either the remaining days or the formatted size, and shows
 * checkState through the check icon and an overlay. Taps on the check icon or its container call
 * onCheckClick, and taps elsewhere on the cell call onImageClick. Drag-selection gestures arrive
 * through onGestureSelect. Every callback acts on the item bound most recently, because the holder
 * keeps only that one item.
 */
package clean;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.widget.GestureSelectListener;
import com.makeramen.roundedimageview.RoundedImageView;

public class ImageGridViewHolder extends ContentViewHolder implements View.OnClickListener, GestureSelectListener {
    private com.pribetix.albumexpert.utils.rubbish.RubbishItem imageItem;

    private ImageListViewHolder.ImageActionListener listener;

    private View itemLayout;

    private RoundedImageView avatarView;

    private RelativeLayout rootLayout;

    private TextView sizeText;

    private ImageView checkIcon;

    private FrameLayout checkContainer;

    private int mode;


    /**
     * Lookups and click wiring happen once per holder; this one listener serves three views, which
     * onClick tells apart by id.
     */
    public ImageGridViewHolder(Context context, View itemView, ImageListViewHolder.ImageActionListener listener, int mode) {
        super(context, itemView);
        this.listener = listener;
        this.mode = mode;
        if (itemView != null) {
            itemLayout = itemView.findViewById(R.id.item_layout_image_grid_pri);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout_image_grid_root);
            avatarView = (RoundedImageView) itemView.findViewById(R.id.item_layout_image_grid_ivavatar);
            sizeText = (TextView) itemView.findViewById(R.id.item_layout_image_grid_tv_size);
            checkContainer = (FrameLayout) itemView.findViewById(R.id.item_layout_image_grid_checkfl);
            checkIcon = (ImageView) itemView.findViewById(R.id.item_layout_image_grid_iv_check);
            checkContainer.setOnClickListener(this);
            checkIcon.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
        }
    }

    /**
     * Returns the thumbnail view, or null when it was not found or itemView was null.
     */
    public ImageView getAvatarView() {
        if (avatarView != null) {
            return avatarView;
        }
        return null;
    }

    private void bindSize() {
        if (sizeText != null && imageItem != null) {
            String strTime = "";
            // Mode 2 shows the days remaining from dateAdded in the my_page_day_label format;
            // every other mode shows imageItem.size formatted by FileSizeUtils.
            if(mode == 2){
                strTime = context
                        .getResources()
                        .getString(R.string.my_page_day_label,
                                DateUtil.getRemainingDays(imageItem.dateAdded
                                ) + "");
            }else{
                strTime = FileSizeUtils.formatSize(imageItem.size);
            }
            sizeText.setText(strTime);
        }
    }

    @Override
    public void bindItem(com.pribetix.albumexpert.bean.ExpandableGroupBase parent, com.pribetix.albumexpert.bean.CountedItem child, int groupPosition, int childPosition) {
        // Children of any other type are ignored, so a reused cell keeps the previous item's
        // content.
        if (parent != null && child != null && child instanceof com.pribetix.albumexpert.utils.rubbish.RubbishItem) {
            this.imageItem = (com.pribetix.albumexpert.utils.rubbish.RubbishItem) child;
            loadImage();
            bindSize();
            updateCheckState();
        }
    }

    private void updateCheckState() {
        // The overlay is hidden first and shown again only for state 102, so a recycled cell does
        // not keep an overlay left from another item.
        itemLayout.setVisibility(View.GONE);
        if (mode == 3) {
            checkIcon.setVisibility(View.INVISIBLE);
        }
        // Codes 101, 102 and 103 select the unchecked, checked and partial icons; any other value
        // leaves the previous icon in place.
        switch (imageItem.checkState) {
            case 102:
                itemLayout.setVisibility(View.VISIBLE);
                checkIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            case 101:
                checkIcon.setImageResource(R.drawable.checkbox_grid_uncheck);
                break;
            case 103:
                checkIcon.setImageResource(R.drawable.checkbox_partialchecked);
                break;

        }
    }
    private void loadImage() {
        if (context != null && imageItem != null && avatarView != null) {
            // The placeholder shows while the image loads and the error drawable shows if loading
            // fails; dontAnimate turns off Glide's transition so the image appears at once.
            Glide.with(context)
                    .load(imageItem.path)
                    .placeholder(R.drawable.pic_place_image_grid)
                    .error(R.drawable.pic_grid_imageclean_error)
                    .centerCrop()
                    .dontAnimate()
                    .into(avatarView);
        }
    }
    

    @Override
    public void onClick(View v) {
        // A tap on the icon and a tap on its surrounding container both report the same check
        // click.
        if (v.getId() == R.id.item_layout_image_grid_iv_check) {
            if (this.imageItem != null && listener != null) {
                listener.onCheckClick(imageItem);
            }
        }
        if (v.getId() == R.id.item_layout_image_grid_checkfl) {
            if (this.imageItem != null && listener != null) {
                listener.onCheckClick(imageItem);
            }
        }
        if (v.getId() == R.id.item_layout_image_grid_root) {
            if (this.imageItem != null && listener != null) {
                listener.onImageClick(imageItem);
            }
        }
    }

    @Override
    public boolean onGestureSelect(int gestureState) {
        switch (gestureState) {
            case 0:
                if(this.imageItem.checkState != 102) {
                    if (this.imageItem != null && listener != null) {
                        listener.onCheckClick(imageItem);
                    }
                }else {
                    return false;
                }
                return true;
            case 1:
                return false;
            case 2:
                if(this.imageItem.checkState == 101) {
                    return false;
                }
                if (this.imageItem != null && listener != null) {
                    listener.onCheckClick(imageItem);
                }
                return true;
        }
        return false;
    }


}
