package clean;

import android.view.View;
import android.widget.TextView;

/**
 * Holder of SimpleItemAdapter: cached view lookups plus a text setter.
 */
public class SimpleItemHolder extends ViewCacheHolder {

    public SimpleItemHolder(View itemView) {
        super(itemView);
    }

    public View findView(int viewId) {
        return findViewCached(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        View view = findViewCached(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
