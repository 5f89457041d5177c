/*
 * Binds one square cell of the image-quality grid: a thumbnail, a "best" label, a checkbox and its
 * backdrop, each sized from the screen width. bindObject accepts only a SectionItem. It stores the
 * item, loads the file named by item.title through Glide, sets the label from item.sticky and the
 * checkbox from item.checkable, and then pads the cell. Clicks on the image or the checkbox go to
 * the item's option object, a ChildClickListener, together with this holder. If option is null at
 * click time, the click does nothing.
 */
package clean;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.SectionItem;
import com.pribetix.albumexpert.ui.widget.CommonCheckBox;

import java.io.File;

public class ImageQualityChildHolder extends BaseViewHolder implements View.OnClickListener {
    private ImageView imageView;
    private TextView bestText;
    private CommonCheckBox checkBox;
    private View checkBackground;
    /**
     * Last bound item, null until the first SectionItem arrives. The click handlers and the bind
     * helpers all check it for null.
     */
    private SectionItem item;
    private Context context;
    /**
     * One fortieth of the screen width, computed once. applyPadding puts half of it on every side.
     * A 1080 px screen gives 27, so each side gets 13 with integer division.
     */
    private int padding;

    public ImageQualityChildHolder(Context context, View itemView) {
        super(itemView);
        this.imageView = (ImageView) itemView.findViewById(R.id.id_quality_child_item_img);
        this.bestText = (TextView) itemView.findViewById(R.id.id_quality_child_item_best_text);
        this.checkBox = (CommonCheckBox) itemView.findViewById(R.id.id_quality_child_item_checkbox);
        this.checkBackground = itemView.findViewById(R.id.id_quality_child_item_checkbg);
        this.context = context;
        // Listeners are registered once here. onClick reads the current item field, so rebinding
        // changes the click target without registering again.
        imageView.setOnClickListener(this);
        checkBox.setOnClickListener(this);

        padding = context.getResources().getDisplayMetrics().widthPixels / 40;

        // The cell is a square a third of the screen wide, so a 1080 px screen gives 360×360.
        int width = context.getResources().getDisplayMetrics().widthPixels / 3;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // A freshly inflated view may carry no layout params. In that case new AbsListView params
        // are created; otherwise the existing params are resized in place.
        if (params == null) {
            params = new AbsListView.LayoutParams(width, width);
        } else {
            params.width = width;
            params.height = width;
        }
        itemView.setLayoutParams(params);
    }

    @Override
    public void bindObject(Object object) {
        // Null and non-SectionItem objects return early and leave the previous binding on screen.
        if (object == null ) {
            return;
        }
        if (object instanceof SectionItem) {
            item = (SectionItem) object;
            loadImage();
            bindBest();
            bindCheck();
            applyPadding();
        }
    }

    private void loadImage() {
        if (imageView == null || item == null) {
            return;
        }
        // The tag holds the path last handed to Glide for this view. When the same path is bound
        // again, no new load is started for a cell that already shows that file.
        Object tag = imageView.getTag(R.id.id_image_item_uri);
        if(tag!=null && tag.equals(item.title)){
            //this image is already shown: do nothing
        }else{
            // Glide is tied to the Activity when the holder's context is one, and to the view's
            // own context otherwise. The file is decoded at 256×256, and the placeholder shows
            // until it arrives.
            if (context instanceof Activity) {
                Glide.with((Activity)context).load(new File(item.title)).override(256, 256).placeholder(R.drawable.icon_app_clean_image).into(imageView);
            } else {
                Glide.with(imageView.getContext()).load(new File(item.title)).override(256, 256).placeholder(R.drawable.icon_app_clean_image).into(imageView);
            }
            // The tag is recorded right after the load starts, so the next bind of the same path
            // is skipped.
            imageView.setTag(R.id.id_image_item_uri, item.title);
        }
    }

    private void bindBest() {
        if (bestText != null && item != null) {
            bestText.setVisibility(item.sticky ? View.VISIBLE : View.GONE);
        }
    }

    private void bindCheck() {
        if (checkBox != null && item != null) {
            checkBox.setChecked(item.checkable);
            // The backdrop follows the same checkable flag as the checkbox, so both appear and
            // disappear together.
            checkBackground.setVisibility(item.checkable ? View.VISIBLE : View.GONE);
        }
    }

    private void applyPadding() {
        if (itemView == null || item == null) {
            return;
        }
        itemView.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by the clicked view's id. Any other id is ignored.
        switch (v.getId()) {
            case R.id.id_quality_child_item_img:
                if (item != null && item.option != null) {
                    item.option.onImageClick(this, item);
                }
                break;
            case R.id.id_quality_child_item_checkbox:
                if (item != null && item.option != null) {
                    item.option.onCheckClick(this, item);
                }
                break;
        }

    }

    /**
     * Implemented by the object stored in SectionItem.option. Both calls receive the holder and
     * the item it was bound to.
     */
    public interface ChildClickListener {
        void onImageClick(ImageQualityChildHolder holder, SectionItem item);

        void onCheckClick(ImageQualityChildHolder holder, SectionItem item);
    }
}
