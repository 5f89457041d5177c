/*
 * A contract for creating a RecyclerView holder from a context, a parent view and a view type.
 */
package clean;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderFactory {

    public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int type);
}
