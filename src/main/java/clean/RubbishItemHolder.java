/*
 * Binds one child row of the rubbish list: title, formatted size, icon and, for expandable items,
 * a check box. The item's own icon is used when it has one. Otherwise a default APK icon is set
 * and, depending on category and install state, a thumbnail is loaded from the item's path or
 * dataPath. Check box taps go to a RubbishChildHolder.RubbishChildListener with the bound item.
 */
package clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetix.albumexpert.bean.CountedItem;
import com.pribetix.albumexpert.bean.ExpandableGroupBase;
import com.pribetix.albumexpert.utils.rubbish.ApkIconFetcher;
import com.pribetix.albumexpert.utils.rubbish.RubbishIconUtils;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;
import com.pribetix.albumexpert.utils.rubbish.ThumbnailLoader;
import com.pribetix.albumexpert.R;

public class RubbishItemHolder extends ContentViewHolder {

    private ImageView iconView;
    private TextView titleView;
    private TextView sizeView;
    private TextView subTitleView;


    private ImageView checkBoxImage;
    private View checkBoxContainer;
    private RubbishChildHolder.RubbishChildListener itemListener;

    private RubbishItem currentItem;


    public RubbishItemHolder(Context context, View containerView, RubbishChildHolder.RubbishChildListener listener) {
        super(context, containerView);
        if (containerView != null) {
            itemListener = listener;
            iconView = (ImageView) containerView.findViewById(R.id.icon);
            titleView = (TextView) containerView.findViewById(R.id.title);
            sizeView = (TextView) containerView.findViewById(com.pribetix.albumexpert.R.id.size);
            subTitleView = (TextView) containerView.findViewById(com.pribetix.albumexpert.R.id.sub_title);

            checkBoxImage = (ImageView) containerView.findViewById(com.pribetix.albumexpert.R.id.checkBox_image);
            checkBoxContainer = containerView.findViewById(com.pribetix.albumexpert.R.id.size_and_checkbox_container);

        }
    }

    @Override
    public void bindItem(ExpandableGroupBase parent, CountedItem item, int itemType, int groupPosition) {

        // The caller must pass a RubbishItem; any other CountedItem fails this cast.
        currentItem = (RubbishItem) item;

        sizeView.setText(FileSizeUtils.formatSize(currentItem.size));

        updateTitle();


        Drawable drawable = currentItem.getIcon(context);
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        } else {
            // The default icon is set before any thumbnail load, so a recycled row does not keep
            // showing its previous icon.
            iconView.setImageResource(com.pribetix.albumexpert.R.drawable.default_apk_icon);
            // category 101: apk files
            if (currentItem.category == 101) {
                // An APK that is not installed gets its icon from dataPath through
                // loadDefaultIcon. An installed one tries getIcon again and then falls back to a
                // thumbnail from path.
                if (currentItem.notInstalled) {
                    loadDefaultIcon();
                } else {
                    if (currentItem.getIcon(context) != null) {
                        iconView.setImageDrawable(currentItem.getIcon(context));
                    } else if (context != null && RubbishIconUtils.isAvailable(context) && iconView != null && !TextUtils.isEmpty(currentItem.path)) {
                        ThumbnailLoader.loadThumbnail(context, iconView, currentItem.path, null);
                    }
                }
            } else {
                loadDefaultIcon();
            }

        }


        // Only expandable items get a check box. Other items keep the box's space (INVISIBLE, not
        // GONE) and lose the click listener, so a recycled row reports no check click for them.
        if (currentItem.expandable) {
            switch (currentItem.checkState) {
                case 101:
                    checkBoxImage.setImageResource(com.pribetix.albumexpert.R.drawable.rubbish_list_uncheck);
                    break;
                case 102:
                    checkBoxImage.setImageResource(com.pribetix.albumexpert.R.drawable.checkbox_checked);
                    break;
                case 103:
                    checkBoxImage.setImageResource(com.pribetix.albumexpert.R.drawable.rubbish_list_part_check);
                    break;
                default:
                    break;
            }
            checkBoxImage.setVisibility(View.VISIBLE);
            // The listener reads the currentItem field when it is clicked, so it reports whatever
            // item is bound at that moment.
            checkBoxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onCheckClick(currentItem);
                }
            });

        } else {
            checkBoxImage.setVisibility(View.INVISIBLE);
            checkBoxContainer.setOnClickListener(null);
        }


    }


    private void updateTitle() {
        if (currentItem == null || titleView == null)
            return;
        // Title rule: use displayName if it is set. Otherwise, if ApkIconFetcher has a label for
        // dataPath, use getDisplayName(context). Otherwise show dataPath as is. Example: empty
        // displayName and no label shows dataPath.
        if (!TextUtils.isEmpty(currentItem.displayName) || !TextUtils.isEmpty(ApkIconFetcher.getLabel(currentItem.dataPath))) {
            if (TextUtils.isEmpty(currentItem.displayName)) {
                titleView.setText(currentItem.getDisplayName(context));
            } else {
                titleView.setText(currentItem.displayName);
            }
        } else {
            titleView.setText(currentItem.dataPath);
        }
    }


    /**
     * Loads only when RubbishIconUtils reports availability and dataPath is not empty. When it
     * loads, it also replaces the title set by updateTitle with getDisplayName.
     */
    private void loadDefaultIcon() {
        if (currentItem == null)
            return;
        if (context != null && RubbishIconUtils.isAvailable(context) && iconView != null && !TextUtils.isEmpty(currentItem.dataPath)) {
            ThumbnailLoader.loadApkThumbnail(context, iconView, currentItem.dataPath);
            titleView.setText(currentItem.getDisplayName(context));
        }

    }
}
