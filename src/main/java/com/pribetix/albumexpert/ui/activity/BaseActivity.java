/*
 * Shared base for the app's activities: it holds two static flags shared across the process and
 * offers helpers that set the status bar colour and system UI flags, so a subclass picks light or
 * dark status bar icons in one call.
 */
package com.pribetix.albumexpert.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 描述：Activity基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Starts true for each process; HomeFragment consumes it once to force a rescan.
     */
    public static boolean refreshRequested = true;

    /**
     * True while one of the app's activities is started; kept by App.
     */
    public static boolean appForeground;

    /**
     * Below Android M this returns without change. setSystemUiVisibility replaces all flags, so
     * light mode also clears any fullscreen layout flags set earlier, and dark mode clears the
     * light-icon flag.
     */
    protected void setStatusBarStyle(boolean isLight) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        View view = getWindow().getDecorView();
        if (isLight) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void setStatusBarColor(int statusColor) {
        Window window = getWindow();
        window.setStatusBarColor(statusColor);
    }

    /**
     * The colour is applied on every API level, but the icon flags only from M. Both branches keep
     * LAYOUT_FULLSCREEN and differ only in whether the icons turn dark or the layout stays stable.
     */
    protected void setStatusBarColor(int statusColor, boolean lightMode) {
        Window window = getWindow();
        window.setStatusBarColor(statusColor);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        View view = window.getDecorView();
        if (lightMode) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
