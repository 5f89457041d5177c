/*
 * A generic RecyclerView adapter base that holds a list of items and inflates every row from a
 * layout id that the subclass supplies for each view type. Each row view is wrapped in a
 * ViewCacheHolder. Both RecyclerView bind callbacks end in onBindItem, except that a non-empty
 * payload list goes to onBindPayloads, which does nothing by default. addAll and clear change the
 * list and then notify RecyclerView so the rows are redrawn.
 */
package clean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter2<T> extends RecyclerView.Adapter {
    /**
     * Backing list read by getItemCount and by subclasses in onBindItem; writes made straight to
     * it are not announced to RecyclerView, unlike addAll and clear.
     */
    protected List<T> items = new ArrayList<>();
    private LayoutInflater inflater = ResourceStrings.getInflater();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only hands out ViewCacheHolder instances from
        // inflateViewHolder.
        bindItem((ViewCacheHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindWithPayloads((ViewCacheHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public abstract int getLayoutId(int viewType);

    public ViewCacheHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the layout's own layout params are applied.
        View view = inflater.inflate(getLayoutId(viewType), parent, false);
        ViewCacheHolder holder = new ViewCacheHolder(view);
        return holder;
    }

    public void bindItem(ViewCacheHolder holder, int position) {
        onBindItem(holder, position);
    }

    public abstract void onBindItem(ViewCacheHolder holder, int position);

    public void bindWithPayloads(ViewCacheHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind was requested, so it takes the same path as
        // the two-argument callback.
        if (payloads.isEmpty()) {
            onBindItem(holder, position);
        } else {
            onBindPayloads(holder, position, payloads);
        }
    }

    /**
     * The default ignores partial updates, so a payload notification leaves the row unchanged
     * unless a subclass overrides this.
     */
    public void onBindPayloads(ViewCacheHolder holder, int position,
                               List<Object> payloads) {


    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addAll(Collection<T> models) {
        // The size before the add is the first new position: with 3 items, adding 2 notifies a
        // range starting at 3 with count 2.
        final int previousDataSize = items.size();
        // ArrayList.addAll returns false for an empty collection, so nothing is notified then.
        if (items.addAll(models)) {
            notifyItemRangeInserted(previousDataSize, models.size());
        }
    }

    public void clear() {
        items.clear();
        // A full refresh is used because every previous position has gone.
        notifyDataSetChanged();
    }
}
