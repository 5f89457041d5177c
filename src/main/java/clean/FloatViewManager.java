package clean;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.ui.widget.floatwindow.FloatBall;
import com.pribetix.albumexpert.ui.widget.floatwindow.FloatMenu;

/**
 * Shows the float ball over other apps and swaps it for the float menu on a tap. One instance,
 * reached as App.viewManager or getInstance().
 */
public class FloatViewManager {

    private static FloatViewManager instance;

    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager(App.app);
                }
            }
        }
        return instance;
    }

    private final Context context;
    private final WindowManager windowManager;
    private FloatBall floatBall;
    private FloatMenu floatMenu;
    private WindowManager.LayoutParams ballParams;
    private WindowManager.LayoutParams menuParams;
    private boolean ballShowing;
    private boolean menuShowing;
    private boolean isLeftSide;
    private int screenWidth;
    private int screenHeight;
    private HomeKeyWatcher homeKeyWatcher;

    private FloatViewManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        readScreenSize();
    }

    private void readScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Shows the ball unless the ball or the menu is already up.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        showBall();
    }

    public boolean isShowing() {
        return ballShowing || menuShowing;
    }

    /**
     * Removes the ball and the menu; the service tick brings the ball back when it may show.
     */
    public void hide() {
        hideMenu();
        hideBall();
    }

    public void hideFloatViews() {
        hide();
    }

    /**
     * Recording keeps both hidden until ScreenRecordState.isRecording is cleared.
     */
    public void onRecordStart() {
        hide();
    }

    /**
     * Per-second hook: follows a rotation by keeping the ball on its edge inside the screen.
     */
    public void refresh() {
        int oldWidth = screenWidth;
        int oldHeight = screenHeight;
        readScreenSize();
        if (ballParams != null && (oldWidth != screenWidth || oldHeight != screenHeight)) {
            ballParams.x = isLeftSide ? 0 : screenWidth - floatBall.ballWidth;
            ballParams.y = Math.min(ballParams.y, screenHeight - floatBall.ballHeight);
            if (ballShowing) {
                windowManager.updateViewLayout(floatBall, ballParams);
            }
        }
    }

    public void showBall() {
        if (ballShowing) {
            return;
        }
        if (floatBall == null) {
            floatBall = new FloatBall(context);
            floatBall.setOnTouchListener(ballTouchListener);
            floatBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideBall();
                    showMenu();
                }
            });
        }
        if (ballParams == null) {
            ballParams = createParams();
            ballParams.width = floatBall.ballWidth;
            ballParams.height = floatBall.ballHeight;
            ballParams.x = screenWidth - floatBall.ballWidth;
            ballParams.y = screenHeight / 2;
        }
        try {
            windowManager.addView(floatBall, ballParams);
            ballShowing = true;
            floatBall.setDisplayState(false, isLeftSide);
        } catch (Exception e) {
            // No overlay permission: nothing is shown.
            Logger.info("FloatViewManager", "showBall: " + e);
        }
    }

    private void hideBall() {
        if (!ballShowing) {
            return;
        }
        ballShowing = false;
        try {
            windowManager.removeView(floatBall);
        } catch (Exception e) {
            Logger.info("FloatViewManager", "hideBall: " + e);
        }
    }

    private void showMenu() {
        if (menuShowing) {
            return;
        }
        if (floatMenu == null) {
            floatMenu = new FloatMenu(context);
        }
        if (menuParams == null) {
            menuParams = createParams();
            menuParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            menuParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        try {
            windowManager.addView(floatMenu, menuParams);
            menuShowing = true;
            floatMenu.show();
            homeKeyWatcher = new HomeKeyWatcher(context);
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyCallback() {
                @Override
                public void onHomeKey() {
                    showBall();
                    hideMenu();
                }

                @Override
                public void onRecentApps() {
                    showBall();
                    hideMenu();
                }
            });
        } catch (Exception e) {
            Logger.info("FloatViewManager", "showMenu: " + e);
        }
    }

    public void hideMenu() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        if (homeKeyWatcher != null) {
            homeKeyWatcher.release();
            homeKeyWatcher = null;
        }
        try {
            windowManager.removeView(floatMenu);
        } catch (Exception e) {
            Logger.info("FloatViewManager", "hideMenu: " + e);
        }
    }

    private WindowManager.LayoutParams createParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = OverlayPermissionHelper.getWindowType(context, false);
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START | Gravity.TOP;
        return params;
    }

    /**
     * Drags the ball and snaps it to the nearer side on release, as the in-page ball on Home does.
     */
    private final View.OnTouchListener ballTouchListener = new View.OnTouchListener() {
        float lastX;
        float lastY;
        float firstX;
        float firstY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    firstX = lastX;
                    firstY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    ballParams.x += event.getRawX() - lastX;
                    ballParams.y += event.getRawY() - lastY;
                    floatBall.setDisplayState(true, false);
                    windowManager.updateViewLayout(floatBall, ballParams);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = event.getRawX();
                    float upY = event.getRawY();
                    isLeftSide = upX < screenWidth / 2;
                    ballParams.x = isLeftSide ? 0 : screenWidth - floatBall.ballWidth;
                    if (ballParams.y < floatBall.ballHeight / 2) {
                        ballParams.y = floatBall.ballHeight / 2;
                    } else if (ballParams.y > screenHeight - floatBall.ballHeight) {
                        ballParams.y = screenHeight - floatBall.ballHeight;
                    }
                    floatBall.setDisplayState(false, isLeftSide);
                    windowManager.updateViewLayout(floatBall, ballParams);
                    // A drag is consumed; a tap falls through to the click listener.
                    if (Math.abs(upX - firstX) > 6 || Math.abs(upY - firstY) > 6) {
                        return true;
                    }
                    break;
            }
            return false;
        }
    };
}
