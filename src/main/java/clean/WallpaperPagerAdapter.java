/*
 * Shows remote wallpapers as pages, each with the current time, the current date and the wallpaper
 * image loaded by Glide. Views removed from the pager are pooled and handed out again on the next
 * instantiate. Because of this reuse, every page build must overwrite all the text and images it
 * shows.
 */
package clean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.wallpaper.HttpWallpaperInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WallpaperPagerAdapter extends PagerAdapter {

    private List<HttpWallpaperInfo> wallpapers;

    /**
     * Holds views that destroyItem detached from the container, so instantiateItem can add them
     * again.
     */
    private LinkedList<View> recycledViews;

    public WallpaperPagerAdapter() {
        wallpapers = new ArrayList<>();
        recycledViews = new LinkedList<>();
    }

    @Override
    public int getCount() {
        return wallpapers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (recycledViews.size() > 0) {
            view = recycledViews.removeFirst();
        } else {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_phone_wallpaper, container, false);
        }

        // Time and date are fixed when the page is built and don't update while it stays on
        // screen.
        Date dt = new Date();
        TextView tvSystemTime = view.findViewById(R.id.tv_system_time);
        // Locale.US keeps the digits in ASCII whatever the device language; 9:05 shows as 09 : 05.
        tvSystemTime.setText(new SimpleDateFormat("HH : mm", Locale.US).format(dt));

        TextView tvDate = view.findViewById(R.id.tv_date);
        tvDate.setText(createDateFormat(container.getContext()).format(dt));
        HttpWallpaperInfo info = wallpapers.get(position);
        ImageView ivPhoneWallpaper = view.findViewById(R.id.iv_phone_wallpaper);
        Glide.with(container.getContext()).load(info.getUrl()).crossFade().placeholder(R.drawable.ic_wallpaper_loading).into(ivPhoneWallpaper);

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    /**
     * The pattern comes from the clock_date_format string. It is localized with the configuration
     * locale when there is one and set to the device's default time zone.
     */
    private SimpleDateFormat createDateFormat(Context context) {
        SimpleDateFormat simpleDateFormat = null;
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            simpleDateFormat = new SimpleDateFormat(context.getResources().getString(com.pribetix.albumexpert.R.string.clock_date_format));
        } else {
            simpleDateFormat = new SimpleDateFormat(context.getResources().getString(com.pribetix.albumexpert.R.string.clock_date_format), locale);
        }
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat;
    }

    /**
     * Returns the live list, not a copy; after changing it, call notifyDataSetChanged so getCount
     * and new pages see the change.
     */
    public List<HttpWallpaperInfo> getWallpapers() {
        return wallpapers;
    }
}
