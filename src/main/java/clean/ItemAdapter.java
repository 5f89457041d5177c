/*
 * Shows a list of Indexed items in a RecyclerView, using each item's sort index as its view type.
 * Holder creation is handed to a ViewHolderFactory, and binding passes each non-null item to its
 * holder's bindModel.
 */
package clean;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.bean.Indexed;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {

    protected Context context;

    protected List<Indexed> items;

    private ViewHolderFactory viewHolderFactory;

    public ItemAdapter(Context context, List<Indexed> items, ViewHolderFactory viewHolderFactory) {
        this.context = context;
        this.viewHolderFactory = viewHolderFactory;
        // Items are copied into a private list; setItems replaces them without notifying the
        // RecyclerView.
        this.items = new ArrayList<>();
        setItems(items);
    }

    public void setItems(List<Indexed> items) {
        this.items.clear();
        this.items.addAll(items);
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewHolderFactory != null)
            return viewHolderFactory.createViewHolder(context, parent, viewType);
        return null;
    }

    /**
     * An item with sort index 4 makes 4 the viewType passed to the factory, so the factory must
     * handle every sort index in the list.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() >= position - 1) {
            Indexed item = items.get(position);
            return item.getSortIndex();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null)
            return;
        if (items != null && items.size() >= position - 1) {
            Indexed item = items.get(position);
            // Holders must implement TypedViewHolder<Indexed>, or the cast throws
            // ClassCastException.
            if (item != null)
                ((TypedViewHolder) holder).bindModel(item);
        }
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

}
