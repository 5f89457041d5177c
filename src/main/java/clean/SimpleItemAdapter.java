package clean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One-layout list adapter: every row inflates layoutRes and is bound through bindItem; a tap on a
 * row goes to the item click listener with its position.
 */
public abstract class SimpleItemAdapter<T, H extends SimpleItemHolder> extends BaseRecyclerAdapter2<T> {

    public interface OnItemClickListener {
        void onItemClick(SimpleItemAdapter adapter, View view, int position);
    }

    private final int layoutRes;
    protected Context context;
    private OnItemClickListener onItemClickListener;

    public SimpleItemAdapter(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    protected abstract void bindItem(H holder, T item);

    public List<T> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return layoutRes;
    }

    @Override
    public ViewCacheHolder inflateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        final SimpleItemHolder holder = new SimpleItemHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position >= 0) {
                    onItemClickListener.onItemClick(SimpleItemAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindItem(ViewCacheHolder holder, int position) {
        bindItem((H) holder, items.get(position));
    }
}
