/*
 * Pager adapter that builds one preview fragment per RubbishItem: an image preview for sort index
 * 1 and a video preview for sort index 5. Each fragment it creates is tracked by position in the
 * public fragments array and removed from it when the pager destroys that page. getItemPosition
 * always returns POSITION_NONE, so every notifyDataSetChanged makes the pager rebuild its pages,
 * and calling setItems and then notifying shows the new list.
 */
package clean;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Live fragments keyed by page position: getItem fills it and destroyItem prunes it. It is
     * public so callers can look up the fragment at a position.
     */
    public  SparseArray<Fragment>          fragments = new SparseArray<>();
    private List<com.pribetix.albumexpert.utils.rubbish.RubbishItem> items;
    private Context                        context;
    private final WeakReference<SparseArray<Fragment>> fragmentsRef;

    public MediaPagerAdapter(FragmentManager fm, List<com.pribetix.albumexpert.utils.rubbish.RubbishItem> items, Context context) {
        super(fm);
        this.items = items;
        this.context = context;
        fragmentsRef = new WeakReference<>(fragments);
    }

    /**
     * Replaces the list without notifying; the pager sees the change only after
     * notifyDataSetChanged.
     */
    public void setItems(List<com.pribetix.albumexpert.utils.rubbish.RubbishItem> items) {
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        com.pribetix.albumexpert.utils.rubbish.RubbishItem bean = items.get(position);
        // The item's sort index picks the fragment type, and the fragment gets the bean before it
        // is returned.
        switch (bean.getSortIndex()) {
            case 1:
                ImagePreviewFragment fragment = new ImagePreviewFragment();
                fragment.setBean(bean);
                fragments.put(position, fragment);
                return fragment;
            case 5:
                VideoPreviewFragment videoFragment = new VideoPreviewFragment();
                videoFragment.setBean(bean);
                fragments.put(position, videoFragment);
                return videoFragment;
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A Throwable from the superclass is printed and then rethrown to the caller.
        try {
            return super.instantiateItem(container, position);
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone forces the pager to recreate its pages on each data change,
        // instead of reusing fragments that may now show the wrong item.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The entry is removed only when one exists for that position, which keeps the array
        // matched to the pages the pager still holds.
        if(fragments != null && fragments.size() > 0 && fragments.get(position) != null)
            fragments.remove(position);
    }
}
