/*
 * Binds a RubbishItem as a first-level child row: size, title, optional summary, a check image and
 * an icon. Icons are resolved in this order: the item's own drawable first; if that is absent, the
 * default icon is shown and then, for category 101, an APK thumbnail is loaded when notInstalled
 * is set and a file thumbnail by path otherwise. Other categories always load the APK thumbnail.
 * Row clicks and clicks on the size and checkbox area go to the RubbishChildListener with the
 * bound item.
 */
package clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.CountedItem;
import com.pribetix.albumexpert.bean.ExpandableGroupBase;
import com.pribetix.albumexpert.utils.rubbish.ApkIconFetcher;
import com.pribetix.albumexpert.utils.rubbish.RubbishIconUtils;
import com.pribetix.albumexpert.utils.rubbish.RubbishItem;
import com.pribetix.albumexpert.utils.rubbish.ThumbnailLoader;

public class RubbishChildHolder extends ContentViewHolder {

    private View childView;
    private ImageView icon;
    private TextView titleText;
    private TextView sizeText;
    private TextView summaryText;
    private ImageView checkBoxImage;

    private RubbishItem childItem;

    private RubbishChildListener listener;
    private View sizeAndCheckboxContainer;

    public RubbishChildHolder(Context context, View itemView, RubbishChildListener listener) {
        super(context, itemView);
        if (itemView != null) {
            this.listener = listener;
            this.childView = itemView.findViewById(R.id.child_item);
            this.icon = (ImageView) itemView.findViewById(com.pribetix.albumexpert.R.id.icon);
            this.titleText = (TextView) itemView.findViewById(com.pribetix.albumexpert.R.id.title);
            this.sizeText = (TextView) itemView.findViewById(R.id.size);
            this.summaryText = (TextView) itemView.findViewById(R.id.summary);
            checkBoxImage = (ImageView) itemView.findViewById(R.id.checkBox_image);
            this.sizeAndCheckboxContainer = itemView.findViewById(R.id.size_and_checkbox_container);
        }
    }

    @Override
    public void bindItem(ExpandableGroupBase groupItem, CountedItem countedItem, int childIndex, int type) {

        // The caller must pass a RubbishItem; any other CountedItem throws ClassCastException
        // here.
        childItem = (RubbishItem) countedItem;
        sizeText.setText(FileSizeUtils.formatSize(childItem.size));
        setTitle();

        // 101, 102 and 103 pick the unchecked, checked and partly checked images. Any other value
        // keeps the image from the previous bind of this recycled view.
        switch (childItem.checkState) {
            case 101:
                checkBoxImage.setImageResource(R.drawable.rubbish_list_uncheck);
                break;
            case 102:
                checkBoxImage.setImageResource(R.drawable.rubbish_list_checked);
                break;
            case 103:
                checkBoxImage.setImageResource(R.drawable.rubbish_list_part_check);
                break;
        }

        // A new listener is made on each bind. It reads the childItem field at click time.
        sizeAndCheckboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCheckClick(childItem);
                }
            }
        });

        // A null or empty extraInfo hides the summary, so no gap is left.
        if (TextUtils.isEmpty(childItem.extraInfo)) {
            summaryText.setVisibility(View.GONE);
        } else {
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(childItem.extraInfo);
        }

        Drawable drawable = childItem.getIcon(context);
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        } else {
            // The default icon is set first, so a recycled row does not keep the previous item's
            // icon while a thumbnail loads.
            icon.setImageResource(R.drawable.default_apk_icon);
            if (childItem.category == 101) {
                if (childItem.notInstalled) {
                    loadIcon();
                } else {

                    if (childItem.getIcon(context) != null) {
                        icon.setImageDrawable(childItem.getIcon(context));
                    } else {

                        // The path thumbnail is loaded only when RubbishIconUtils.isAvailable
                        // allows it and the item has a non-empty path.
                        if (context != null && RubbishIconUtils.isAvailable(context) && icon != null && !TextUtils.isEmpty
                                (childItem.path)) {
                            ThumbnailLoader.loadThumbnail(context, icon, childItem.path, null);
                        }

                    }

                }
            } else {
                // Categories other than 101 always go through the APK thumbnail path.
                loadIcon();
            }
        }



        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(childItem);
                }
            }
        });
    }

    private void setTitle() {
        if (childItem != null && titleText != null) {
            // Title fallback order is displayName, then the label ApkIconFetcher returns for
            // dataPath, then dataPath itself. An item with no name and no label shows its raw
            // path.
            if (TextUtils.isEmpty(childItem.displayName) && TextUtils.isEmpty(ApkIconFetcher.getLabel(childItem
                    .dataPath))) {
                titleText.setText(childItem.dataPath);
            } else {
                if (TextUtils.isEmpty(childItem.displayName)) {
                    titleText.setText(ApkIconFetcher.getLabel(childItem.dataPath));
                } else {
                    titleText.setText(childItem.displayName);
                }
            }
        }
    }

    private void loadIcon() {
        // Does nothing unless icons are available and dataPath is non-empty.
        if (childItem != null && context != null && RubbishIconUtils.isAvailable(context) && icon != null && !TextUtils.isEmpty
                (childItem.dataPath)) {
            ApkIconFetcher.getLabel(childItem.dataPath);
            ThumbnailLoader.loadApkThumbnail(context, icon, childItem.dataPath);
            // Replaces the title set by setTitle with the item's context-based display name.
            titleText.setText(childItem.getDisplayName(context));
        }
    }

    /**
     * Both calls receive the item bound at the time of the click.
     */
    public interface RubbishChildListener {
        void onItemClick(RubbishItem item);

        void onCheckClick(RubbishItem item);
    }
}
