/*
 * A holder base for child rows of an expandable group list. It keeps a Context, makes bindObject a
 * final no-op, and binds instead from the group, the child and both positions.
 */
package clean;

import android.content.Context;
import android.view.View;

public abstract class ContentViewHolder extends BaseViewHolder {

    protected Context context;

    public ContentViewHolder(Context context, View view) {
        super(view);
        this.context = context;
    }

    @Override
    public final void bindObject(Object model) {
        //Do nothing
    }

    public abstract void bindItem(com.pribetix.albumexpert.bean.ExpandableGroupBase parent, com.pribetix.albumexpert.bean.CountedItem child,
                         int groupPosition, int childPosition);

}
