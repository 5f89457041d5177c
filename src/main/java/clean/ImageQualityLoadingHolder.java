/*
 * A footer row whose root layout is hidden once the bound FooterItem is expanded and shown while
 * it is not.
 */
package clean;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.FooterItem;

public class ImageQualityLoadingHolder extends BaseViewHolder {
    private RelativeLayout rootLayout;
    private Context context;

    public ImageQualityLoadingHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // The footer row: a spinner shown until the scan has finished.
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root);
    }

    @Override
    public void bindObject(Object object) {
        // Null or other object types leave the current visibility as it is.
        if (object == null) {
            return;
        }
        if (object instanceof FooterItem) {
            FooterItem footerItem = (FooterItem) object;
            if (footerItem.expanded) {
                // setVisibility is called only when the wanted state differs from the current one.
                if (rootLayout != null && rootLayout.getVisibility() != View.GONE) {
                    rootLayout.setVisibility(View.GONE);
                }
            } else {
                if (rootLayout != null && rootLayout.getVisibility() != View.VISIBLE) {
                    rootLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
