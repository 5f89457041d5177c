/*
 * Pages through image files in a ViewPager. Glide loads each file path into a zoomable PhotoView,
 * whose taps go to the supplied listener. Each page view is added to the container when
 * instantiated and removed when destroyed, and the view itself serves as the page key in
 * isViewFromObject.
 */
package clean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.pribetix.albumexpert.bean.ItemComparator;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Builds a new PhotoView for every page; views are never reused.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<ItemComparator.FileEntry> images;
    private PhotoViewAttacher.OnViewTapListener tapListener;

    public ImagePagerAdapter(Context context, List<ItemComparator.FileEntry> images, PhotoViewAttacher.OnViewTapListener tapListener) {
        this.context = context;
        this.images = images;
        this.tapListener = tapListener;
    }

    @Override
    public int getCount() {
        // The list is held by reference; after changing it, call notifyDataSetChanged before the
        // pager sees the new count.
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView zoomImageView = new PhotoView(container.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        zoomImageView.setLayoutParams(layoutParams);
        zoomImageView.setOnViewTapListener(tapListener);
        // A position outside the list still yields an empty PhotoView, so the pager gets a page
        // object either way.
        if (images != null && images.size() > 0 && position >= 0 && position < images.size()) {
            Glide.with(context).load(new File(images.get(position).path)).into(zoomImageView);
        }
        container.addView(zoomImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return zoomImageView;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every live page, so a changed
     * image list is redrawn even at unchanged positions.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
