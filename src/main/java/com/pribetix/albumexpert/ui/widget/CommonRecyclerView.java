package com.pribetix.albumexpert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.bean.ViewTypeItem;

import java.util.ArrayList;
import java.util.List;

import clean.Bindable;

/**
 * A RecyclerView over a list of ViewTypeItem rows. The callback creates the holders, fills the
 * rows (onListChanged) and may bind them itself; otherwise holders that are Bindable get
 * bindObject. Starts with a vertical LinearLayoutManager.
 */
public class CommonRecyclerView extends RecyclerView {

    public static abstract class Callback {

        public abstract RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType);

        /** Returns true when it bound the row itself. */
        public boolean onBindViewHolder(RecyclerView.ViewHolder holder, ViewTypeItem item, int position) {
            return false;
        }

        /** Adds the rows to show to the given list. */
        public void onListChanged(List<ViewTypeItem> items) {
        }

        /** Called after the adapter took a new list, with the number of rows. */
        public void onItemsUpdated(int payload) {
        }
    }

    private Callback callback;
    private List<ViewTypeItem> items = new ArrayList<>();
    private final Adapter adapter = new Adapter();

    public CommonRecyclerView(Context context) {
        this(context, null);
    }

    public CommonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    /** Sets the callback and loads its rows. */
    public void setCallback(Callback callback) {
        this.callback = callback;
        reloadItems();
    }

    /** Asks the callback for the rows again and shows them. */
    public void reloadItems() {
        List<ViewTypeItem> list = new ArrayList<>();
        if (callback != null) {
            callback.onListChanged(list);
        }
        refreshItems(list);
    }

    /** Shows the given rows. */
    public void refreshItems(List<ViewTypeItem> list) {
        setItemList(list);
        adapter.notifyDataSetChanged();
        if (callback != null) {
            callback.onItemsUpdated(items.size());
        }
    }

    /**
     * Replaces the rows without redrawing. The adapter keeps its own copy, so a caller that edits
     * its list on another thread changes nothing on screen until it refreshes.
     */
    public void setItemList(List<ViewTypeItem> list) {
        items = list != null ? new ArrayList<>(list) : new ArrayList<ViewTypeItem>();
    }

    public int getItemType(int position) {
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        return items.get(position).getViewType();
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return callback.onCreateViewHolder(parent.getContext(), parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewTypeItem item = items.get(position);
            if (callback != null && callback.onBindViewHolder(holder, item, position)) {
                return;
            }
            if (holder instanceof Bindable) {
                ((Bindable) holder).bindObject(item);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
