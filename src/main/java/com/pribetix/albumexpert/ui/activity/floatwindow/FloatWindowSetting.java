/*
 * Settings screen with two rows that flip the float window switch and the desktop switch. A row
 * tap inverts the switch's shown state and writes the new value to FloatWindowConfig and to
 * preferences. It then records that the user changed the switch by hand. The switches start from
 * FloatWindowConfig and are not clickable themselves, so only the rows toggle them.
 */
package com.pribetix.albumexpert.ui.activity.floatwindow;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clean.FloatWindowConfig;
import clean.PreferenceUtils;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.SwitchButton;

public class FloatWindowSetting extends BaseActivity implements View.OnClickListener {

    private SwitchButton floatOpenSwitch;

    private SwitchButton desktopSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_window_setting);
        setStatusBarColor(getResources().getColor(R.color.color_white), true);

        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.float_window);
        findViewById(R.id.iv_back).setOnClickListener(this);
        floatOpenSwitch = findViewById(R.id.float_open_switch);
        desktopSwitch = findViewById(R.id.float_desktop_switch);

        final RelativeLayout rlFloatwindowSwitch = findViewById(R.id.rl_floatwindow_switch);
        final RelativeLayout rlDesktopSwitch = findViewById(R.id.rl_desktop_switch);
        rlFloatwindowSwitch.setOnClickListener(this);
        rlDesktopSwitch.setOnClickListener(this);
        // With the switches themselves not clickable, a tap reaches the row listener, and every
        // toggle goes through the config and preference writes.
        floatOpenSwitch.setClickable(false);
        desktopSwitch.setClickable(false);
        floatOpenSwitch.setChecked(FloatWindowConfig.isFloatWindowEnabled(getApplicationContext()));
        desktopSwitch.setChecked(FloatWindowConfig.isDesktopEnabled(getApplicationContext()));
    }

    /**
     * float window switch toggle
     */
    private void toggleFloatWindow() {
        // The switch's shown state is the source of truth. For example, checked true yields false
        // for config, preference and view alike.
        final boolean isOpen = floatOpenSwitch.isChecked();
        // update status
        FloatWindowConfig.setFloatWindowEnabled(!isOpen);
        PreferenceUtils.saveSwitchState(getApplicationContext(), "key_float_window_open_switch", "float_switch", !isOpen);
        // update view
        floatOpenSwitch.setChecked(!isOpen);
    }

    /**
     * desktop switch toggle
     */
    private void toggleDesktop() {
        final boolean isOpen = desktopSwitch.isChecked();
        FloatWindowConfig.setDesktopEnabled(!isOpen);
        PreferenceUtils.saveSwitchState(getApplicationContext(), "key_float_desktop_switch", "float_switch", !isOpen);
        desktopSwitch.setChecked(!isOpen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_floatwindow_switch:
                toggleFloatWindow();
                // Marks the float switch as set by hand, under two separate keys.
                PreferenceUtils.saveSwitchState(getApplicationContext(),  "float_manual_switch", "float_switch", true);
                PreferenceUtils.putBoolean(getApplicationContext(), "key_float_window_hand_switch", true);
                break;
            case R.id.rl_desktop_switch:
                toggleDesktop();
                PreferenceUtils.saveSwitchState(getApplicationContext(),  "float_desk_manual_switch", "float_switch", true);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the screen does not stay in the back stack once it leaves the
        // foreground.
        finish();
    }
}
