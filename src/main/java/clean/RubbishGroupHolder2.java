/*
 * Binds the header row of an expandable rubbish list group: a title with a file count and a check
 * box icon for the group's check state. Taps on the check box and on the row go to a
 * GroupClickListener, together with this holder and the bound group; the holder changes no state
 * itself. displayMode is fixed at construction, and mode 3 hides the check box.
 */
package clean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.ExpandableGroupBase;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;

import java.util.Locale;

public class RubbishGroupHolder2 extends ListViewHolder implements View.OnClickListener {

    private ListGroupItemForRubbish groupItem;

    private  int displayMode;

    private TextView nameView;
    private TextView contentView;
    private RelativeLayout rootLayout;
    private ImageView checkImage;

    private Context context2;
    private GroupClickListener itemListener;

    /**
     * If containerView is null, no views are looked up and no click listeners are attached.
     */
    public RubbishGroupHolder2(Context context, View containerView,GroupClickListener listener, int mode) {
        super(context,containerView);
        this.context2 = context;
        this.itemListener = listener;
        this.displayMode = mode;
        if(containerView != null){

            nameView = (TextView) containerView.findViewById(R.id.item_layout_base_group_tv_name);
            contentView = (TextView) containerView.findViewById(R.id.item_layout_base_group_tv_content);
            checkImage = (ImageView) containerView.findViewById(R.id.item_layout_base_group_iv_check);
            checkImage.setOnClickListener(this);
            rootLayout  = (RelativeLayout) containerView.findViewById(R.id.item_layout_base_group_rl);
            rootLayout.setOnClickListener(this);

        }
    }

    @Override
    public void bindItem(ExpandableGroupBase parent, int position) {
        // Anything other than a ListGroupItemForRubbish leaves groupItem and the views as the
        // previous bind left them.
        if(parent != null && parent instanceof ListGroupItemForRubbish){
            groupItem = (ListGroupItemForRubbish) parent;

            updateTitle(groupItem);

            // mode 3: no check box
            if(groupItem.getChildren().size() == 0 || displayMode == 3){
                checkImage.setVisibility(View.GONE);
            }else {
                checkImage.setVisibility(View.VISIBLE);
            }

            // 101 is unchecked, 102 checked and 103 partly checked. Any other value keeps the
            // image from the previous bind of this recycled view.
            switch (groupItem.checkState){
                case 101:
                    checkImage.setImageResource(R.drawable.checkbox_unchecked);
                    break;
                case 102:
                    checkImage.setImageResource(R.drawable.checkbox_checked);
                    break;
                case 103:
                    checkImage.setImageResource(R.drawable.checkbox_partialchecked);
                    break;
                default:
                    break;
            }
        }
    }


    private void updateTitle(ListGroupItemForRubbish groupItem) {
        // Only category 1014 gets a counted title. For other categories nameView keeps whatever it
        // already shows.
        if(nameView != null && groupItem != null && groupItem.categoryId == 1014){
            if(groupItem.getChildren().size() > 1) {
                // While loading, one child is left out of the count, so 5 children show 4. The
                // plural string is chosen from the raw size, so 2 children while loading use the
                // plural format with the count 1. Locale.US fixes how the format string is
                // applied.
                nameView.setText(String.format(Locale.US,context2.getString(R.string.picture_files_title), groupItem.loading ? groupItem.getChildren().size() - 1 + "" : groupItem.getChildren().size() + ""));
            } else{
                nameView.setText(String.format(Locale.US,context2.getString(R.string.picture_file_title), groupItem.loading ? groupItem.getChildren().size() - 1 + "" : groupItem.getChildren().size() + ""));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two ids are different, so one click reaches at most one of the two listener calls.
        if(v.getId() == R.id.item_layout_base_group_iv_check){
            if(groupItem != null && itemListener != null){
                itemListener.onCheckClick(this,groupItem);
            }
        }
        if(v.getId() == R.id.item_layout_base_group_rl){
            if(groupItem != null && itemListener != null){
                itemListener.onGroupClick(this,groupItem);
            }
        }
    }


    /**
     * Receives the tapped holder together with its bound group, for the row tap and the check box
     * tap.
     */
    public interface GroupClickListener {


        void onGroupClick(RubbishGroupHolder2 holder, ListGroupItemForRubbish group);

        void onCheckClick(RubbishGroupHolder2 holder, ListGroupItemForRubbish group);
    }
}
