package com.pribetix.albumexpert.ui.activity.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import clean.ToastUtils;
import clean.WallpaperGroupConfig;
import clean.WallpaperPagerAdapter;
import clean.WallpaperPagingViewModel;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.db.wallpaper.HttpWallpaperInfo;
import com.pribetix.albumexpert.ui.activity.BaseActivity;

import java.util.List;

/**
 * Lock-screen wallpaper picker: pages through the wallpaper groups of the server one page at a
 * time (WallpaperPagingViewModel), shows each wallpaper on a phone mock-up (WallpaperPagerAdapter)
 * and sets the current one as the lock-screen wallpaper.
 */
public class LockSelectWallpaperActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private WallpaperPagerAdapter adapter;
    private WallpaperPagingViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_select_wallpaper);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_set_wallpaper).setOnClickListener(this);

        viewPager = findViewById(R.id.vp_wallpaper);
        adapter = new WallpaperPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadAround(position);
            }
        });

        viewModel = new ViewModelProvider(this).get(WallpaperPagingViewModel.class);
        viewModel.getPagingResult().observe(this, new Observer<Pair<WallpaperGroupConfig.PageDirection, List<HttpWallpaperInfo>>>() {
            @Override
            public void onChanged(Pair<WallpaperGroupConfig.PageDirection, List<HttpWallpaperInfo>> result) {
                onPage(result);
            }
        });
        viewModel.loadFirstPage(null);
    }

    /**
     * INIT replaces the list, NEXT appends, PREVIOUS prepends and keeps the shown wallpaper in
     * place. A null result (request failed) leaves the list as it is.
     */
    private void onPage(Pair<WallpaperGroupConfig.PageDirection, List<HttpWallpaperInfo>> result) {
        if (result == null || result.second == null) {
            return;
        }
        List<HttpWallpaperInfo> wallpapers = adapter.getWallpapers();
        int current = viewPager.getCurrentItem();
        if (result.first == WallpaperGroupConfig.PageDirection.INIT_PAGE) {
            wallpapers.clear();
            wallpapers.addAll(result.second);
            current = 0;
        } else if (result.first == WallpaperGroupConfig.PageDirection.NEXT_PAGE) {
            wallpapers.addAll(result.second);
        } else {
            wallpapers.addAll(0, result.second);
            current += result.second.size();
        }
        // The adapter has no getItemPosition, so it is set again to rebuild the pages.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(current, false);
        if (result.second.isEmpty()) {
            loadAround(current);
        }
    }

    /**
     * Near the end of the list asks for the next page, at the start for the previous one.
     */
    private void loadAround(int position) {
        List<HttpWallpaperInfo> wallpapers = adapter.getWallpapers();
        if (!viewModel.hasMorePages()) {
            return;
        }
        if (wallpapers.isEmpty()) {
            viewModel.loadFirstPage(null);
        } else if (position >= wallpapers.size() - 2) {
            viewModel.loadNextPage(wallpapers.get(wallpapers.size() - 1));
        } else if (position == 0) {
            viewModel.loadPreviousPage(wallpapers.get(0));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_set_wallpaper:
                setLockWallpaper();
                break;
        }
    }

    private void setLockWallpaper() {
        List<HttpWallpaperInfo> wallpapers = adapter.getWallpapers();
        int position = viewPager.getCurrentItem();
        if (position < 0 || position >= wallpapers.size()) {
            return;
        }
        Glide.with(this).load(wallpapers.get(position).getUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                try {
                    WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        manager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                    } else {
                        manager.setBitmap(bitmap);
                    }
                    ToastUtils.show(getApplicationContext(), R.string.system_wallpaper_set, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Failed to set wallpaper", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
