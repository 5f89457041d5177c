/*
 * Builds the floating window's menu panel. It inflates a layout, wires its buttons to the app-wide
 * view manager and fills a four-column grid with one item per icon/title pair. A touch reaching
 * the root layout shows the ball and hides the menu; the inner menu layout handles its own clicks,
 * so taps inside it are consumed there. The settings and capture buttons each launch an activity
 * as a new task, hide the menu and log a click. show() replays the rocket animation and syncs the
 * auto-rotate icon, and pause/resume pass through to the adapter's animation manager when there is
 * one.
 */
package com.pribetix.albumexpert.ui.widget.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clean.AutoRotateHelper;
import clean.FloatAnimationHelper;
import clean.FloatMenuAdapter;
import clean.ResourceStrings;
import clean.ScreenRecordState;
import clean.SdkConfig;
import clean.SettingsLauncher;
import clean.StatisticLogger;

import com.airbnb.lottie.LottieAnimationView;
import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.MenuItem;
import com.pribetix.albumexpert.ui.activity.floatwindow.FloatWindowSetting;
import com.pribetix.albumexpert.ui.activity.floatwindow.ScreenShotActivity;

import java.util.ArrayList;
import java.util.List;

public class FloatMenu extends FrameLayout {

    /**
     * Parallel to menuTitles: setMenuItems pairs them by index, so both arrays need the same
     * length and order. The drawable id also serves as the item's id, which replaceMenuIcon
     * matches on.
     */
    private int[] menuIcons = new int[] {R.drawable.float_rubbish_icon, R.drawable.float_pic_icon, R.drawable.screen_record_icon,
            R.drawable.float_screenshot};
    private String[] menuTitles = new String[] {
            ResourceStrings.getString(R.string.junk_files),
            ResourceStrings.getString(R.string.image_clean),
            ResourceStrings.getString(R.string.string_screen_title),
            ResourceStrings.getString(R.string.float_screenshot),
    };


    private RecyclerView recyclerView;
    private FloatMenuAdapter adapter;
    private ImageView memoryIcon;
    private List<MenuItem> menuItems;

    private LottieAnimationView starAnimation;
    private LottieAnimationView circleAnimation;
    private RelativeLayout rocketLayout;
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that built
     * the menu. It delays the star animation.
     */
    private Handler handler = new Handler();
    private TextView layerText;
    private ImageView topBackground;

    public FloatMenu(Context context) {
        this(context, null);
    }

    public FloatMenu(Context context, AttributeSet set) {
        super(context, set);
        // initViews must run first, because it assigns recyclerView, which setupRecyclerView
        // configures.
        initViews(context);
        setupRecyclerView(context);
    }

    private void initViews(final Context context) {
        // Inflated without a parent and attached to this FrameLayout by the addView at the end of
        // the method.
        View rootView = ResourceStrings.getInflater().inflate(R.layout.float_menu_layout, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_float_menu);
        ImageButton settingButton = (ImageButton) rootView.findViewById(R.id.btn_float_setting);
        memoryIcon = (ImageView) rootView.findViewById(R.id.iv_float_memory);
        RelativeLayout menuLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_menu);
        topBackground = (ImageView) rootView.findViewById(R.id.iv_float_top_bg);
        layerText = (TextView) rootView.findViewById(R.id.tv_menu_layer);
        starAnimation = (LottieAnimationView) rootView.findViewById(R.id.lottie_float_star);
        circleAnimation = (LottieAnimationView) rootView.findViewById(R.id.lottie_float_circle);
        rocketLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_rocket);
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs for every touch event that reaches the root, not just clicks. The ball is
                // shown first, then the menu is hidden.
                App.viewManager.showBall();
                App.viewManager.hideMenu();
                return false;
            }
        });
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FloatWindowSetting.class);
                // NEW_TASK is required when an activity is started from a context that is not an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SettingsLauncher.getInstance().launch(context, intent, FloatWindowSetting.class.getName());
                App.viewManager.hideMenu();
                StatisticLogger.logClick("set", "", "widget");

            }
        });
        memoryIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared flag is set before the capture activity is launched.
                ScreenRecordState.active = true;
                App.viewManager.hideMenu();
                Intent intent = new Intent(SdkConfig.getApplication(), ScreenShotActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SettingsLauncher.getInstance().launch(SdkConfig.getApplication(), intent, ScreenShotActivity.class.getName());
                StatisticLogger.logClick("top_screen_capture", "", "widget");
            }
        });
        menuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 消费点击，避免事件传递到根布局
            }
        });
        addView(rootView);
    }

    private void playRocketAnimation(){
        // Rewinds the star to frame 0 and switches the backgrounds to blue. The Lottie pair then
        // plays 500 ms later through the handler.
        starAnimation.setProgress(0);
        rocketLayout.setBackgroundResource(R.drawable.float_blue_rocket_bg);
        topBackground.setBackgroundResource(R.drawable.float_menu_top_blue_bg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FloatAnimationHelper.getInstance().play(starAnimation, circleAnimation);
            }
        }, 500);

    }

    private void setupRecyclerView(Context context) {
        menuItems = new ArrayList<>();
        setMenuItems(menuItems);

        // The decoration's verticalSpacing (10 px here) is the gap between columns and its
        // horizontalSpacing (25 px) the gap below rows. bottomEdge true keeps that gap under the
        // last row too.
        ItemSpacingDecoration decoration = new ItemSpacingDecoration.Builder(context)
        .setColor(R.color.transparent)
        .setVerticalSpacing(ResourceStrings.getDimensionPixelSize(R.dimen.qb_px_10))
        .setHorizontalSpacing(ResourceStrings.getDimensionPixelSize(R.dimen.qb_px_25))
        .setBottomEdge(true)
        .setIncludeEdge(false)
        .build();
        recyclerView.addItemDecoration(decoration);
        // Four columns, so the four entries fill one row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new FloatMenuAdapter(context);
        // replaceMenuIcon later changes the MenuItem objects in menuItems and then calls
        // notifyDataSetChanged on this adapter.
        adapter.addAll(menuItems);
        recyclerView.setAdapter(adapter);
    }

    private void setMenuItems(List<MenuItem> items) {
        for (int i = 0; i < menuIcons.length; i++) {
            MenuItem item = new MenuItem();
            item.setItemId(menuIcons[i]);
            item.setTitle(menuTitles[i]);
            items.add(item);
        }
    }

    private void updateAutoIcon() {
        // When auto-rotate is on, items showing the closed icon switch to the open one; when it is
        // off, the reverse happens.
        if (AutoRotateHelper.isAutoRotateEnabled(App.app)) {
            replaceMenuIcon(R.drawable.float_auto_icon_close, R.drawable.float_auto_icon);
        } else {
            replaceMenuIcon(R.drawable.float_auto_icon, R.drawable.float_auto_icon_close);
        }
    }

    private void replaceMenuIcon(int oldIconId, int newIconId) {
        for (MenuItem item : menuItems) {
            // Matching either id makes the call repeatable. With rotation on, an item showing
            // float_auto_icon_close becomes float_auto_icon, and one already showing
            // float_auto_icon keeps it.
            if (item.getItemId() == oldIconId || item.getItemId() == newIconId) {
                item.setItemId(newIconId);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void show() {
        playRocketAnimation();
        updateAutoIcon();
    }
    public void pauseAnimations(){
        // Both null checks are needed because the adapter may return no float manager.
        if (adapter!=null && adapter.getFloatManager()!=null){
            adapter.getFloatManager().pause();
        }
    }
    public void resumeAnimations(){
        if (adapter!=null && adapter.getFloatManager()!=null){
            adapter.getFloatManager().resume();
        }
    }
}
