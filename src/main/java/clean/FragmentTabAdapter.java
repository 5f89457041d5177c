/*
 * Serves a fixed fragment list and an optional title array to a ViewPager through
 * FragmentStatePagerAdapter. The page count comes from the fragment list alone.
 */
package clean;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * <Pre>
 *
 *     fragment适配器
 *
 *
 * </Pre>
 */
public class FragmentTabAdapter extends FragmentStatePagerAdapter {
    
    private List<Fragment> fragments = null;
    
    private String[] titles;
    
    public FragmentTabAdapter(
        FragmentManager fm,
        List<Fragment> fragments,
        String[] titles
    ) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }
    
    /**
     * 获取fragment的数目
     */
    @Override
    public int getCount() {
        return fragments.size();
    }
    
    /**
     * 获取指定位置的fragment，越界时返回第一个
     */
    @Override
    public Fragment getItem(int position) {
        if (position < fragments.size()) {
            return fragments.get(position);
        }
        else {
            return fragments.get(0);
        }
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty array gives no titles. Otherwise titles[position] is read directly, so
        // the array must cover every page.
        if (titles != null && titles.length > 0)
            return titles[position];
        else
            return null;
    }
    
    /**
     * Returning null leaves the adapter's page state out of the ViewPager's saved state.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
    
}
