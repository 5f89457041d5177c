/*
 * Backs a RecyclerView with its own copy of a ViewTypeItem list, binding each row through the
 * Bindable interface. View holder creation is locked to the subclass hook, and lookups by position
 * go through bounds-checked helpers that return null instead of throwing.
 */
package clean;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.bean.ViewTypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Each ViewTypeItem's getViewType is used as its view type; subclasses build holders in
 * createViewHolder.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {

    protected Context context;

    protected List<ViewTypeItem> items;

    public BaseRecyclerAdapter(Context context, List<ViewTypeItem> items) {
        this.context = context;
        // The adapter keeps its own list, so later changes to the caller's list don't reach it.
        // Passing a null list throws NullPointerException from addAll.
        this.items = new ArrayList<>();
        setItems(items);
    }

    /**
     * Replaces the contents without notifying the RecyclerView. Once the adapter is attached, call
     * notifyDataSetChanged afterwards or use replaceItems.
     */
    public void setItems(List<ViewTypeItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(context, parent, viewType);
    }

    public abstract RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null)
            return;
        ViewTypeItem item = getItem(position);
        // Every holder must implement Bindable<ViewTypeItem>, or the cast throws
        // ClassCastException.
        if (item != null)
            ((Bindable) holder).bindObject(item);
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Returns null rather than throwing for a position outside 0..size-1, so callers must handle
     * null.
     */
    public ViewTypeItem getItem(int dataPosition) {
        ViewTypeItem bean = null;
        if ((this.items == null) || (dataPosition < 0) || (dataPosition >= this.items.size())) {
            return null;
        }
        try {
            bean = this.items.get(dataPosition);
        } catch (Exception localException) {
        }
        return bean;
    }

    public void replaceItems(List<ViewTypeItem> beans) {
        items.clear();
        items.addAll(beans);
        notifyDataSetChanged();
    }

    /**
     * For items [A with type 1, B with type 2], position 1 gives 2, which reaches createViewHolder
     * as viewType. An unusable position falls back to the superclass value.
     */
    @Override
    public int getItemViewType(int position) {
        ViewTypeItem user = null;
        if (this.items != null && position >= 0 && position < this.items.size()) {
            try {
                user = this.items.get(position);
            } catch (Exception e) {

            }
        }

        if (user != null) {
            Log.i("BaseRecyclerAdapter", "position" + user.getViewType());
            return user.getViewType();
        } else {
            return super.getItemViewType(position);
        }
    }

}
