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
 * Grid of the sorted tab: type 1 the private album, type 2 a user album, type 4 the recycle bin,
 * each with its count. The list is the caller's own and is changed by it in place.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(SortAlbum sortAlbum, int position);
    }

    private Context context;
    private List<SortAlbum> items;
    private OnItemClickListener listener;

    public AlbumAdapter(Context context, List<SortAlbum> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sorted_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final SortAlbum album = items.get(position);
        int type = album.type == null ? 2 : album.type;
        if (type == 1) {
            holder.iconView.setImageResource(R.drawable.ic_sort_private);
            holder.nameView.setText(R.string.string_sort_private_album);
        } else if (type == 4) {
            holder.iconView.setImageResource(R.drawable.ic_sort_recycle);
            holder.nameView.setText(R.string.string_sort_recycle_bin);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_sort_album);
            holder.nameView.setText(album.name);
        }
        holder.countView.setText(context.getString(R.string.string_sort_album_count, album.count == null ? 0 : album.count));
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
        TextView countView;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
}
