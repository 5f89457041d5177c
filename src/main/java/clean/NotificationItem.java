package clean;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * One heads-up notice for NotificationController / SwipeNotificationView: either a custom view or
 * icon, title and message (with up to three actions), a tap intent, and how long it stays (in
 * seconds, counted down by SwipeNotificationView).
 */
public class NotificationItem {

    private final Context context;
    private int icon;
    private PendingIntent contentIntent;
    private CharSequence title;
    private CharSequence message;
    private View customView;
    private boolean autoCancel = true;
    private long duration = 5;
    private final List<NotificationCompat.Action> actions = new ArrayList<>();

    private NotificationItem(Context context) {
        this.context = context;
    }

    public long getDuration() {
        return duration;
    }

    /** The status-bar form of this notice; its contentIntent is what a tap sends. */
    public Notification getNotification() {
        return new NotificationCompat.Builder(context, "image_channel_id")
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(autoCancel)
                .build();
    }

    /** An auto-cancel notice goes away on expiry; otherwise it stays in the status bar. */
    public boolean isKeptInStatusBar() {
        return !autoCancel;
    }

    public boolean isSticky() {
        return false;
    }

    public View getCustomView() {
        return customView;
    }

    public void setContentView(View view) {
        this.customView = view;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public int getIcon() {
        return icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getMessage() {
        return message;
    }

    public boolean isExpanded() {
        return !actions.isEmpty();
    }

    public List<NotificationCompat.Action> getActions() {
        return actions;
    }

    public static class Builder {
        private final NotificationItem item;

        public Builder(Context context) {
            item = new NotificationItem(context);
        }

        public Builder setSmallIcon(int icon) {
            item.icon = icon;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            item.contentIntent = intent;
            return this;
        }

        public NotificationItem build() {
            return item;
        }
    }
}
