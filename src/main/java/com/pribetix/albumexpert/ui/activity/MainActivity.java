/*
 * Hosts a three-page ViewPager (home, sort, sorted album) under a custom bottom tab bar and keeps
 * the tab highlight, indicator and press animations in step with the current page. Tab taps call
 * setCurrentItem, and page changes from taps or swipes reach selectTab through onPageSelected,
 * which updates the selection state and starts the switch animation. currentTab carries the
 * previous index between calls so the animation can tell the direction. Back needs two presses
 * within two seconds unless the home fragment consumes it. The extra value 1011 shows
 * FloatGuideHelper's permission guide from either onCreate or onNewIntent.
 */
package com.pribetix.albumexpert.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import clean.FragmentTabAdapter;
import clean.HomeFragment;
import clean.SortFragment;
import clean.SortedAlbumFragment;
import clean.TipPrefs;
import clean.UserActivityTracker;
import clean.FloatGuideHelper;
import clean.ToastUtils;
import clean.CloudConfigImpl;
import clean.TabScaleInListener;
import clean.TabBounceUpdateListener;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.widget.FloatingControlView;
import com.nox.h;

import java.util.ArrayList;
import java.util.List;

import org.adoto.xrg.b;
import org.odin.c;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    private ConstraintLayout homeTab;
    private View homeMoveView;
    private View homeScaleView;
    private ImageView homeIcon;
    private TextView homeText;

    private ConstraintLayout sortTab;
    private View sortMoveView;
    private View sortScaleView;
    private ImageView sortIcon;
    private TextView sortText;
    private TextView sortTipView;
    private ConstraintLayout sortedTab;
    private View sortedMoveView;
    private View sortedScaleView;
    private ImageView sortedIcon;
    private TextView sortedText;
    /**
     * Taken lazily from the first laid-out tab icon's width and then reused for every tab's
     * bounce.
     */
    private int indicatorWidth;
    /**
     * Index of the selected page. animateTabSwitch reads it before overwriting it, to choose the
     * shrink direction.
     */
    private int currentTab;
    /**
     * Set by the first back press and cleared by message 5 two seconds later.
     */
    private boolean backPressedOnce = false;
    protected FloatingControlView floatingView;

    private FragmentTabAdapter pagerAdapter;

    private HomeFragment homeFragment;
    private SortFragment sortFragment;
    private SortedAlbumFragment sortedFragment;

    /**
     * Set in onCreate and cleared in onDestroy so that isActivityGone can detect late handler
     * messages.
     */
    private Activity activityRef;
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message delivered after onDestroy, or while finishing, is dropped instead of
            // touching state.
            if (isActivityGone()) {
                return;
            }
            switch (msg.what) {

                case 5:
                    backPressedOnce = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Filled from string resources in initViews. They stay empty strings until MainActivity has
     * been created once, and keep the last loaded values afterwards.
     */
    public static String allLabel = "";
    public static String ownerOtherLabel = "";
    public static String screenshotsLabel = "";
    public static String cameraImageLabel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityRef = MainActivity.this;

        setContentView(R.layout.activity_main);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        initViews();
        bindListeners();

        int mode = getIntent().getIntExtra("extra_from_activity_stack_navigator", -1);
        switch (mode) {
            case 1011:
                // Any existing guide is dismissed first, so only one floatingView is held and
                // later dismissed in onDestroy.
                if (floatingView != null) {
                    floatingView.dismiss();
                }
                floatingView = FloatGuideHelper.showFloatPermissionGuide(this);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Same 1011 handling as in onCreate, for when the running activity receives a new intent.
        int mode = intent.getIntExtra("extra_from_activity_stack_navigator", -1);
        switch (mode) {
            case 1011:
                if (floatingView != null) {
                    floatingView.dismiss();
                }
                floatingView = FloatGuideHelper.showFloatPermissionGuide(this);
                break;
        }
    }

    private void initViews() {

        allLabel = getResources().getString(R.string.all_label);
        ownerOtherLabel = getResources().getString(R.string.owner_other);
        screenshotsLabel = getResources().getString(R.string.screenshots);
        cameraImageLabel = getResources().getString(R.string.camera_image);

        viewPager = findViewById(R.id.vp_view);
        tabLayout = findViewById(R.id.ll_tab);
        homeTab = findViewById(R.id.cl_home_tab);
        homeMoveView = findViewById(R.id.view_home_anim_move);
        homeScaleView = findViewById(R.id.view_home_anim_scale);
        homeIcon = findViewById(R.id.iv_home_image);
        homeText = findViewById(R.id.tv_home_tab);

        sortTab = findViewById(R.id.cl_sort_tab);
        sortMoveView = findViewById(R.id.view_sort_anim_move);
        sortScaleView = findViewById(R.id.view_sort_anim_scale);
        sortIcon = findViewById(R.id.iv_sort_image);
        sortText = findViewById(R.id.tv_sort_tab);
        sortTipView = findViewById(R.id.tv_sort_tip);
        sortedTab = findViewById(R.id.cl_sorted_tab);
        sortedMoveView = findViewById(R.id.view_sorted_anim_move);
        sortedScaleView = findViewById(R.id.view_sorted_anim_scale);
        sortedIcon = findViewById(R.id.iv_sorted_image);
        sortedText = findViewById(R.id.tv_sorted_tab);

        // A limit of 3 on each side with only three pages keeps every fragment alive, so swiping
        // does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        List<Fragment> fragments = new ArrayList<>();
        homeFragment = HomeFragment.newInstance();
        sortFragment = SortFragment.newInstance();
        sortedFragment = SortedAlbumFragment.newInstance();
        fragments.add(homeFragment);
        fragments.add(sortFragment);
        fragments.add(sortedFragment);
        String[] titles = new String[]{
                getString(R.string.string_main_tab_home)
        };
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, titles);
        try {
            viewPager.setAdapter(pagerAdapter);
        } catch (Exception e) {
        }
        // isInit true highlights the home tab without running the switch animation.
        selectTab(true, 0);
    }

    private void bindListeners() {
        homeTab.setOnClickListener(this);
        sortTab.setOnClickListener(this);
        sortedTab.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and the setCurrentItem calls in onClick both arrive here, so the
                // highlight and animation logic lives in one place.
                selectTab(false, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void selectTab(boolean isInit, int index) {
        homeText.setSelected(index == 0);
        homeIcon.setSelected(index == 0);

        sortText.setSelected(index == 1);
        sortIcon.setSelected(index == 1);

        sortedText.setSelected(index == 2);
        sortedIcon.setSelected(index == 2);

        // animateTabSwitch must run before currentTab is updated at the end, because it compares
        // the new index with the old one.
        switch (index) {
            case 0:
                if (!isInit) {
                    animateTabSwitch(index, homeMoveView, homeIcon);
                }
                break;
            case 1:
                if (!isInit) {
                    animateTabSwitch(index, sortMoveView, sortIcon);
                }
                // Selecting the sort tab, by swipe or tap, marks the tip as shown and hides it.
                // onResume shows it again only while TipPrefs still says it should.
                if (TipPrefs.shouldShowSortTip(App.app)) {
                    TipPrefs.markSortTipShown(App.app);
                    sortTipView.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (!isInit) {
                    animateTabSwitch(index, sortedMoveView, sortedIcon);
                }
                break;
        }
        currentTab = index;
    }

    private void animateTabSwitch(int index, View moveView, View drawableView) {
        // Retried on each switch while the icon still reports a width of 0.
        if (indicatorWidth <= 0) {
            indicatorWidth = drawableView.getWidth();
        }
        moveView.setVisibility(View.VISIBLE);
        // Shrinks the new tab's move view horizontally to zero over 400 ms. The X pivot is the
        // left edge when moving to a lower index and the right edge otherwise: going from tab 2 to
        // tab 0 gives pivot 0.0, and going from 0 to 2 gives 1.0.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF
                , index < currentTab ? 0.0f : 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new TabScaleInListener(moveView));
        moveView.startAnimation(scaleAnimation);

        // Drives the icon value through 1.0, 1.2 and back to 1.0 over 325 ms with linear timing.
        // TabBounceUpdateListener receives each value together with indicatorWidth.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(new float[]{1.0f, 1.2f, 1.0f});
        valueAnimator.setDuration(325);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new TabBounceUpdateListener(drawableView, indicatorWidth));
        valueAnimator.start();

        currentTab = index;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // These calls run on every onStart, not only the first. c.a with the application and
        // CloudConfigImpl runs only while c.a() returns false.
        b.a();
        if (!c.a()) {
            c.a(getApplication(), CloudConfigImpl.class);
        }
        h.a();

        org.brizocn.libumeng.a.a("enter_main_home");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so the tip follows the stored preference after returning
        // from other screens.
        if (TipPrefs.shouldShowSortTip(App.app)) {
            sortTipView.setVisibility(View.VISIBLE);
        } else {
            sortTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        activityRef = null;
        if (floatingView != null) {
            floatingView.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_home_tab:
                viewPager.setCurrentItem(0);
                animateTabPress(homeScaleView);
                break;
            case R.id.cl_sort_tab:
                viewPager.setCurrentItem(1);
                animateTabPress(sortScaleView);
                if (TipPrefs.shouldShowSortTip(App.app)) {
                    TipPrefs.markSortTipShown(App.app);
                    sortTipView.setVisibility(View.GONE);
                }
                break;
            case R.id.cl_sorted_tab:
                viewPager.setCurrentItem(2);
                animateTabPress(sortedScaleView);
                break;
            default:
                break;
        }
    }

    private void animateTabPress(View scaleView) {
        scaleView.setVisibility(View.VISIBLE);
        // Grows the tab's scale view from nothing to full size around its centre over 520 ms. This
        // press feedback runs on every tap, including a tap on the tab already selected.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(520);
        scaleAnim.setAnimationListener(new TabScaleInListener(scaleView));
        scaleView.startAnimation(scaleAnim);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on this activity stamps the tracker with the current time before normal
        // dispatch, whether or not a child consumes the touch.
        UserActivityTracker.getInstance().updateLastTouchTime(System.currentTimeMillis());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // A true result from showGuideIfNeeded consumes the press and leaves the exit flag
        // untouched.
        if (homeFragment != null && homeFragment.showGuideIfNeeded()) {
            return;
        }

        // Clearing any pending reset first keeps at most one timer queued. For example, a press at
        // 0 s sets the flag and queues a reset for 2 s. A second press at 1.5 s finds the flag set
        // and exits, while a press at 2.5 s finds it cleared and starts over.
        exitHandler.removeMessages(5);
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            ToastUtils.show(getApplicationContext(), R.string.string_home_check_finish_tips, Toast.LENGTH_SHORT);
            exitHandler.sendEmptyMessageDelayed(5, 2000);
        }
    }

    private boolean isActivityGone() {
        return activityRef == null || activityRef.isFinishing();
    }
}
