package clean;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Shows one heads-up notice at a time as an overlay window at the top of the screen (needs the
 * overlay permission) and moves notices to the status bar when asked.
 */
public class NotificationController {

    private static NotificationController instance;

    private final Context context;
    private final WindowManager windowManager;
    private SwipeNotificationView currentView;
    private NotificationItem currentItem;
    private int currentId;

    private NotificationController(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized NotificationController getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationController(context);
        }
        return instance;
    }

    public void show(int id, NotificationItem item) {
        removeCurrent();
        SwipeNotificationView view = new SwipeNotificationView(context, (int) item.getDuration());
        view.setNotification(item);
        WindowManager.LayoutParams params = SwipeNotificationView.layoutParams;
        params.type = OverlayPermissionHelper.getWindowType(context, false);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        currentId = id;
        try {
            windowManager.addView(view, params);
            currentView = view;
            currentItem = item;
        } catch (Exception e) {
            Logger.warn("NotificationController", "overlay refused: " + e);
            showInStatusBar(item);
        }
    }

    public void remove(NotificationItem item) {
        if (item == currentItem) {
            removeCurrent();
        }
    }

    public void removeCurrent() {
        if (currentView != null) {
            try {
                windowManager.removeView(currentView);
            } catch (Exception ignore) {
            }
        }
        currentView = null;
        currentItem = null;
    }

    /** The user tapped or swiped the notice away. */
    public void dismissCurrent() {
        removeCurrent();
    }

    public void showInStatusBar(NotificationItem item) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(currentId, item.getNotification());
    }
}
