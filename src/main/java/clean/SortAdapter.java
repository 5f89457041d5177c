package clean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.sort.SortAlbum;

import java.util.List;

/**
 * The album strip of the sort tab: type 1 is the private album, type 2 a user album, type 3 the
 * trailing "new album" entry. The list is the caller's own and is changed by it in place.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {

    public interface OnSortItemClickListener {
        void onItemClick(SortAlbum sortAlbum, int position);
    }

    private Context context;
    private List<SortAlbum> items;
    private OnSortItemClickListener listener;

    /**
     * The album the dragged photo hovers over, drawn highlighted; -1 when none.
     */
    public int highlightPosition = -1;

    public SortAdapter(Context context, List<SortAlbum> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnSortItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sort_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final SortAlbum album = items.get(position);
        int type = album.type == null ? 2 : album.type;
        if (type == 1) {
            holder.iconView.setImageResource(R.drawable.ic_sort_private);
            holder.nameView.setText(R.string.string_sort_private_album);
        } else if (type == 3) {
            holder.iconView.setImageResource(R.drawable.ic_sort_new);
            holder.nameView.setText(R.string.string_sort_new_album);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_sort_album);
            int count = album.count == null ? 0 : album.count;
            holder.nameView.setText(album.name + "(" + count + ")");
        }
        holder.iconView.setBackgroundResource(position == highlightPosition ? R.drawable.sort_tile_highlight : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(album, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
