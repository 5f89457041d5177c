/*
 * Binds a ListGroupItemForRubbish as a collapsible group header with a total size, a three-state
 * check image, an expand arrow, a title and a turbo icon. A row click calls onItemClick, and a
 * click on the size and checkbox container calls onCheckClick, both with the last bound item. Any
 * other group type leaves the previous binding in place.
 */
package clean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetix.albumexpert.bean.ExpandableGroupBase;
import com.pribetix.albumexpert.ui.activity.rubbish.RubbishCleanListActivity;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;
import com.pribetix.albumexpert.R;

public class RubbishGroupHolder extends ListViewHolder {

    private TextView titleText;
    private ImageView arrowIcon;
    private ImageView turboIcon;
    private TextView sizeText;
    private ImageView checkBoxImage;
    private View sizeView;
    private View checkBoxView;
    private ListGroupItemForRubbish item;
    private RubbishGroupListener listener;
    private View containerView;

    public RubbishGroupHolder(Context context, View itemView, RubbishGroupListener listener) {
        super(context, itemView);
        if (itemView != null) {
            this.listener = listener;
            titleText = (TextView) itemView.findViewById(R.id.title);
            arrowIcon = (ImageView) itemView.findViewById(com.pribetix.albumexpert.R.id.arrow);
            turboIcon = (ImageView) itemView.findViewById(com.pribetix.albumexpert.R.id.turbo_icon);
            sizeText = (TextView) itemView.findViewById(com.pribetix.albumexpert.R.id.size);
            checkBoxImage = (ImageView) itemView.findViewById(com.pribetix.albumexpert.R.id.checkBox_image);
            sizeView = itemView.findViewById(com.pribetix.albumexpert.R.id.size);
            checkBoxView = itemView.findViewById(com.pribetix.albumexpert.R.id.checkBox_image);
            containerView = itemView.findViewById(com.pribetix.albumexpert.R.id.size_and_checkbox_container);
            // Registered once and reads the item field at click time. A click before the first
            // bind passes null.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }

    @Override
    public void bindItem(ExpandableGroupBase groupItem, int type) {
        if (groupItem != null && groupItem instanceof ListGroupItemForRubbish) {
            item = (ListGroupItemForRubbish) groupItem;

            sizeText.setText(FileSizeUtils.formatSize(item.totalSize));

            // Uses the same three check states and images as the child rows. Other values keep the
            // previous image.
            switch (item.checkState) {
                case 101:
                    checkBoxImage.setImageResource(com.pribetix.albumexpert.R.drawable.rubbish_list_uncheck);
                    break;
                case 102:
                    checkBoxImage.setImageResource(com.pribetix.albumexpert.R.drawable.rubbish_list_checked);
                    break;
                case 103:
                    checkBoxImage.setImageResource(com.pribetix.albumexpert.R.drawable.rubbish_list_part_check);
                    break;
            }

            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCheckClick(item);
                    }
                }
            });
            // The up arrow marks an expanded group and the down arrow a collapsed one.
            if (item.isExpanded()) {
                arrowIcon.setImageResource(com.pribetix.albumexpert.R.drawable.ic_list_arrow_up);
            } else {
                arrowIcon.setImageResource(com.pribetix.albumexpert.R.drawable.ic_list_arrow_down);
            }

            titleText.setText(item.title);

            // Reads the static deepClean flag only at bind time, so a change to it shows only
            // after the group is rebound.
            if (RubbishCleanListActivity.deepClean && item.categoryId == 1001) {
                    turboIcon.setVisibility(View.VISIBLE);
            } else {
                turboIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both calls receive the group item bound at the time of the click.
     */
    public interface RubbishGroupListener {
        void onItemClick(ListGroupItemForRubbish item);

        void onCheckClick(ListGroupItemForRubbish item);
    }
}
