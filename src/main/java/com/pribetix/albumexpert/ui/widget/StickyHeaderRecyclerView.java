package com.pribetix.albumexpert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.bean.CountedItem;
import com.pribetix.albumexpert.bean.ExpandableGroupBase;
import com.pribetix.albumexpert.bean.ViewTypeItem;

import java.util.ArrayList;
import java.util.List;

import clean.Bindable;
import clean.ContentViewHolder;
import clean.ListViewHolder;

/**
 * An expandable list: each group row is followed by its children while the group is expanded.
 * The callback creates the holders and fills the groups; group rows bind through
 * ListViewHolder.bindItem, child rows through ContentViewHolder.bindItem. With the sticky header
 * on, the row of the group at the top stays pinned while its children scroll below it.
 */
public class StickyHeaderRecyclerView extends FrameLayout {

    public interface Callback {
        RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType);

        /** Adds the groups to show to the given list. */
        void onLoadItems(List<ExpandableGroupBase> groups);
    }

    /** One row of the flattened list. */
    private static class Row {
        final ViewTypeItem item;
        final int groupPosition;
        final int childPosition;

        Row(ViewTypeItem item, int groupPosition, int childPosition) {
            this.item = item;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }
    }

    /** The inner list; getItem gives the row item at an adapter position. */
    public class ItemRecyclerView extends RecyclerView {

        public ItemRecyclerView(Context context) {
            super(context);
        }

        public ViewTypeItem getItem(int position) {
            if (position < 0 || position >= rows.size()) {
                return null;
            }
            return rows.get(position).item;
        }
    }

    private final ItemRecyclerView recyclerView;
    private final FrameLayout headerContainer;
    private final List<ExpandableGroupBase> groups = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private Callback callback;
    private boolean useStickyHeader;
    private RecyclerView.ViewHolder headerHolder;
    private int headerViewType = Integer.MIN_VALUE;

    public StickyHeaderRecyclerView(Context context) {
        this(context, null);
    }

    public StickyHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new ItemRecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerContainer = new FrameLayout(context);
        headerContainer.setVisibility(View.GONE);
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                updateStickyHeader();
            }
        });
    }

    public ItemRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /** The layout animation of the inner list's rows. */
    public void setLayoutAnimationController(android.view.animation.LayoutAnimationController controller) {
        recyclerView.setLayoutAnimation(controller);
    }

    public void setUseStickyHeader(boolean useStickyHeader) {
        this.useStickyHeader = useStickyHeader;
        updateStickyHeader();
    }

    /** Asks the callback for the groups again and rebuilds the rows. */
    public void loadData() {
        groups.clear();
        if (callback != null) {
            callback.onLoadItems(groups);
        }
        refreshItems();
    }

    public void notifyDataChanged() {
        loadData();
    }

    /** Rebuilds the rows from the current groups, for changed children or expanded states. */
    public void refreshItems() {
        rows.clear();
        for (int g = 0; g < groups.size(); g++) {
            ExpandableGroupBase group = groups.get(g);
            rows.add(new Row(group, g, -1));
            if (group.isExpanded() && group.getChildren() != null) {
                List children = group.getChildren();
                for (int c = 0; c < children.size(); c++) {
                    rows.add(new Row((ViewTypeItem) children.get(c), g, c));
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateStickyHeader();
    }

    private void bindRow(RecyclerView.ViewHolder holder, Row row) {
        ExpandableGroupBase group = groups.get(row.groupPosition);
        if (holder instanceof ListViewHolder) {
            ((ListViewHolder) holder).bindItem(group, row.groupPosition);
        } else if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).bindItem(group, (CountedItem) row.item, row.groupPosition, row.childPosition);
        } else if (holder instanceof Bindable) {
            ((Bindable) holder).bindObject(row.item);
        }
    }

    /**
     * Pins the row of the first visible row's group once that group's own row has scrolled (even
     * partly) out of sight; hides it otherwise.
     */
    private void updateStickyHeader() {
        if (!useStickyHeader || callback == null || rows.isEmpty()
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            headerContainer.setVisibility(View.GONE);
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || first >= rows.size()) {
            headerContainer.setVisibility(View.GONE);
            return;
        }
        Row row = rows.get(first);
        View firstView = manager.findViewByPosition(first);
        if (row.childPosition < 0 && (firstView == null || firstView.getTop() >= 0)) {
            headerContainer.setVisibility(View.GONE);
            return;
        }
        ExpandableGroupBase group = groups.get(row.groupPosition);
        int viewType = group.getViewType();
        if (headerHolder == null || headerViewType != viewType) {
            headerContainer.removeAllViews();
            headerHolder = callback.onCreateViewHolder(getContext(), headerContainer, viewType);
            headerViewType = viewType;
            if (headerHolder == null) {
                headerContainer.setVisibility(View.GONE);
                return;
            }
            headerContainer.addView(headerHolder.itemView);
        }
        bindRow(headerHolder, new Row(group, row.groupPosition, -1));
        headerContainer.setVisibility(View.VISIBLE);
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).item.getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return callback.onCreateViewHolder(parent.getContext(), parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow(holder, rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
