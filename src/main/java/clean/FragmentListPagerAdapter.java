/*
 * Serves a fixed list of fragments and a parallel list of titles to a ViewPager through
 * FragmentStatePagerAdapter. Both lists are kept as given, not copied. The same position indexes
 * both lists, so the titles list must be at least as long as the fragments list.
 */
package clean;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * <Pre>
 *
 *     pager adapter
 *
 * </Pre>
 */
public class FragmentListPagerAdapter extends FragmentStatePagerAdapter{

    private List<BaseFileCleanerFragment> fragments;
    private List<String> titles;
    public FragmentListPagerAdapter(FragmentManager fm, List<BaseFileCleanerFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
