/*
 * A RecyclerView holder base that leaves the Bindable bindObject method to each subclass.
 */
package clean;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements Bindable {

    public BaseViewHolder(View itemView) {
        super(itemView);


    }

}
