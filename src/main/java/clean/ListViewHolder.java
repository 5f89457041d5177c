/*
 * A holder base for group header rows. It keeps a Context, makes bindObject a final no-op, and
 * binds instead from the group and its position.
 */
package clean;

import android.content.Context;
import android.view.View;

public abstract class ListViewHolder extends BaseViewHolder {

    protected Context context;

    public ListViewHolder(Context context, View view) {
        super(view);
        this.context = context;
    }

    @Override
    public final void bindObject(Object model) {
        //Do nothing
    }

    public abstract void bindItem(com.pribetix.albumexpert.bean.ExpandableGroupBase parent, int groupPosition);
}
