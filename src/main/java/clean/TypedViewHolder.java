/*
 * A RecyclerView holder base whose bindModel takes an Indexed item and does nothing unless a
 * subclass overrides it.
 */
package clean;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class TypedViewHolder extends RecyclerView.ViewHolder {

    public TypedViewHolder(View view) {
        super(view);
    }

    public void bindModel(com.pribetix.albumexpert.bean.Indexed item){

    }
}
