/*
 * A holder with nothing to bind, used for the top and bottom decoration rows of the rubbish list.
 * bindItem ignores its arguments.
 */
package clean;

import android.content.Context;
import android.view.View;

import com.pribetix.albumexpert.bean.ExpandableGroupBase;

public class RubbishEmptyHolder extends ListViewHolder {

    public RubbishEmptyHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bindItem(ExpandableGroupBase groupItem, int type) {

    }
}
