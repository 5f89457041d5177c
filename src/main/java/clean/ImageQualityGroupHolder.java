/*
 * Shows a SectionGroup's header text as a section title. Null or other object types leave the
 * previous title unchanged.
 */
package clean;

import android.view.View;
import android.widget.TextView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.SectionGroup;

public class ImageQualityGroupHolder extends BaseViewHolder {
    private TextView titleView;
    /**
     * Kept after binding but not read anywhere else in this holder.
     */
    private SectionGroup item;

    public ImageQualityGroupHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.tv_group_title);
    }

    @Override
    public void bindObject(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof SectionGroup) {
            item = (SectionGroup) object;
            titleView.setText(item.header);
        }
    }

}
