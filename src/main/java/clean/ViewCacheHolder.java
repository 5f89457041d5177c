/*
 * Holds a list row and keeps findViewById results per view id in a SparseArray, so repeated
 * lookups for the same id search the view tree only once.
 */
package clean;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewCacheHolder extends RecyclerView.ViewHolder{

    private SparseArray<View> viewCache = new SparseArray<>();

    public ViewCacheHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewCached(int viewId){
        View view = viewCache.get(viewId);
        // An id with no matching view stores null, so the tree is searched again on every call for
        // it.
        if (view == null){
            view = itemView.findViewById(viewId);
            viewCache.put(viewId,view);
        }
        // The cast is unchecked, so asking for the wrong T throws ClassCastException where the
        // caller uses the result.
        return (T) view;
    }
}
