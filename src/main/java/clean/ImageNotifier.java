/*
 * Posts the app's image-related status-bar notifications: recycle-bin count, oversized images,
 * similar photos, recycle-bin expiry, private images, new images and compression. Every method
 * follows the same steps: fetch NotificationManager, cancel its own previous post, ensure the
 * shared image_channel_id channel exists, fill a RemoteViews layout with HTML-rendered text,
 * attach a PendingIntent to the target screen, then post. Each type uses a different layout
 * resource ID as its notification ID, so a new post replaces only the earlier post of the same
 * type. showRecycleNotification also shows an in-app floating notice when overlay permission is
 * granted.
 */
package clean;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.compress.CompressMainActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;
import com.pribetix.albumexpert.ui.activity.imageprivate.AppLockPasswordActivity;
import com.pribetix.albumexpert.ui.activity.recycle.ImageRecycleActivity;
import com.pribetix.albumexpert.ui.activity.similar.ImageQualityActivity;

import java.util.Locale;

public class ImageNotifier {

    /**
     * Does nothing below API 26, where notifications have no channels. Creating an existing
     * channel again updates its name and description but never raises its importance. Whichever
     * caller creates it first therefore sets its level: LOW from the recycle count, HIGH from the
     * others. A later call can only lower that level.
     */
    private static void createChannel(Context context, NotificationManager mNotificationManager, int importance) {
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            String name = context.getString(R.string.notification_channel_name);
            String description = context.getString(R.string.notification_channel_des);
            NotificationChannel mChannel = new NotificationChannel("image_channel_id", name, importance);
            mChannel.setDescription(description);
            mChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }


    /**
     * Always posts the regular status-bar notification first. The floating notice is added only
     * when OverlayPermissionHelper reports overlay permission; otherwise the method logs and
     * stops.
     */
    public static void showRecycleNotification(Context context, int count) {
        showRecycleCountNotification(context, count);  //原始通知栏通知

        //判断是否有悬浮通知权限，如果没有悬浮通知权限，则不展示通知
        if (!OverlayPermissionHelper.checkOverlayPermission(context)) {
            Logger.warn("top_notification", "没有悬浮通知权限，不展示通知");
            return;
        }
        Logger.info("top_notification", "展示悬浮通知 - ");
        NotificationController controller = NotificationController.getInstance(context.getApplicationContext());
        // The floating notice reuses the recycle layout and strings, but inflates them as an
        // ordinary View rather than RemoteViews.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_notification_image_recycle, null);
        // The count is wrapped in a colored font tag and passed as the resource's format argument,
        // so Html.fromHtml shows it highlighted. For example, count 5 inserts the tag around the
        // text 5 into the title.
        String title = context.getString(R.string.string_image_recycle_delete_notify_title, "<font color='#FC4366'>" + count + "</font>");
        ((TextView) contentView.findViewById(R.id.nc_content)).setText(Html.fromHtml(title));
        ((TextView) contentView.findViewById(R.id.nc_desc)).setText(context.getResources().getString(R.string.string_image_recycle_delete_notify_desc));
        Intent intent = new Intent(context, ImageRecycleActivity.class);
        intent.putExtra("extra_from_activity_stack_navigator", "from_nc");
        // Uses request code 1 and the same target activity as showRecycleCountNotification and
        // showRecycleOverNotification. All three therefore resolve to one PendingIntent, and
        // FLAG_UPDATE_CURRENT makes the latest call's extras apply to every notification holding
        // it.
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationItem item = new NotificationItem.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent)
                .build();
        item.setContentView(contentView);
        item.setAutoCancel(false);
        // The floating notice goes to NotificationController under ID 1, which is separate from
        // the status-bar notification ID space.
        controller.show(1, item);
    }

    /**
     * Cancelling and then notifying under the same ID leaves at most one recycle-count
     * notification in the status bar.
     */
    public static void showRecycleCountNotification(Context context, int count) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(R.layout.layout_notification_image_recycle);
        // Uses LOW importance, unlike the other notifications in this class, which ask for HIGH.
        createChannel(context, manager, NotificationManager.IMPORTANCE_LOW);
        // The builder is tied to image_channel_id, which createChannel has just ensured on API 26
        // and above. On older versions NotificationCompat ignores the channel ID.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "image_channel_id");
        Intent intent = new Intent(context, ImageRecycleActivity.class);
        intent.putExtra("extra_from_activity_stack_navigator", "from_nc");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RemoteViews is needed because the system process draws the layout, so only view IDs and
        // values can be passed, not View objects.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_image_recycle);
        // String.format with Locale.US fills the title's placeholder with the highlighted count.
        // This produces the same text that showRecycleNotification builds through getString.
        String title = String.format(Locale.US, context.getString(R.string.string_image_recycle_delete_notify_title), "<font color='#FC4366'>" + count + "</font>");
        // Html.fromHtml turns the font tag into colored spans, and RemoteViews accepts the
        // resulting CharSequence.
        contentView.setTextViewText(R.id.nc_content, Html.fromHtml(title));
        contentView.setTextViewText(R.id.nc_desc, context.getResources().getString(R.string.string_image_recycle_delete_notify_desc));
        // setAutoCancel(true) dismisses the notification when it is tapped.
        // setDefaults(DEFAULT_ALL) asks for default sound, vibration and lights; on API 26 and
        // above the channel settings govern these instead.
        notification.setContent(contentView)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(false)
                .setAutoCancel(true)
                .setNumber(1)
                .setSmallIcon(R.drawable.ic_launcher);

        // The layout resource ID doubles as the notification ID and must match the cancel call
        // above.
        manager.notify(R.layout.layout_notification_image_recycle, notification.build());
    }

    /**
     * 图片超过100M通知
     */
    public static void showOverSizeNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The layout resource ID serves only as a unique number here. It must be the same in this
        // cancel and in the notify at the end.
        manager.cancel(com.pribetix.albumexpert.R.layout.layout_null_header);
        // HIGH importance lets this alert appear as a heads-up, unless the channel already exists
        // at a lower level.
        createChannel(context, manager, NotificationManager.IMPORTANCE_HIGH);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "image_channel_id");
        Intent intent = new Intent(context, ImageCleanerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Reuses the recycle layout; only the text views change.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_image_recycle);
        // The threshold shown is the literal 100MB. Nothing here measures image sizes, so callers
        // decide when this notification applies.
        String title = String.format(Locale.US, context.getString(R.string.nc_image_over_title), "<font color='#FC4366'>" + "100MB" + "</font>");
        contentView.setTextViewText(R.id.nc_content, Html.fromHtml(title));
        contentView.setTextViewText(R.id.nc_desc, context.getResources().getString(R.string.nc_image_over_desc));
        // nc_deal_with only shows a label; it has no click intent of its own. A tap anywhere opens
        // ImageCleanerActivity through the content intent.
        contentView.setTextViewText(R.id.nc_deal_with, context.getResources().getString(R.string.nc_image_over_clean));
        notification.setContent(contentView)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(false)
                .setAutoCancel(true)
                .setNumber(1)
                .setSmallIcon(R.drawable.ic_launcher);

        manager.notify(com.pribetix.albumexpert.R.layout.layout_null_header, notification.build());
    }

    /**
     * 相似照片提醒通知
     */
    public static void showSimilarNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(R.layout.layout_rotation_view);
        createChannel(context, manager, NotificationManager.IMPORTANCE_HIGH);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "image_channel_id");
        Intent intent = new Intent(context, ImageQualityActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_image_recycle);
        // String.format with no arguments only turns %% into %. It throws if the resource holds a
        // specifier that needs an argument.
        String title = String.format(Locale.US, context.getString(R.string.nc_similar_time));
        // Replaces the layout's big image with the similar-photo icon and blanks the description,
        // because the layout is shared with the other notifications.
        contentView.setImageViewResource(R.id.notify_big_image,R.drawable.nc_similar_icon);
        contentView.setTextViewText(R.id.nc_content, Html.fromHtml(title));
        contentView.setTextViewText(R.id.nc_desc, "");
        contentView.setTextViewText(R.id.nc_deal_with, context.getResources().getString(R.string.app_clean_handle));
        notification.setContent(contentView)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(false)
                .setAutoCancel(true)
                .setNumber(1)
                .setSmallIcon(R.drawable.ic_launcher);

        manager.notify(R.layout.layout_rotation_view, notification.build());
    }

    /**
     * 回收站提醒通知
     */
    public static void showRecycleOverNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each method cancels and re-posts only its own ID, so this post leaves the other image
        // notifications untouched.
        manager.cancel(R.layout.layout_rubbish_rotation_view);
        createChannel(context, manager, NotificationManager.IMPORTANCE_HIGH);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "image_channel_id");
        Intent intent = new Intent(context, ImageRecycleActivity.class);
        // Same target and request code 1 as the recycle-count intents, but with no extras. After
        // this call, the shared PendingIntent carries none.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_image_recycle);
        // nc_day is formatted with 3 first. That result, wrapped in the highlight font tag, then
        // fills the title's placeholder.
        String title = String.format(Locale.US, context.getString(R.string.nc_image_recycle_over_title),
                "<font color='#FC4366'>" + context.getString(R.string.nc_day, "3") + "</font>");
        contentView.setTextViewText(R.id.nc_content, Html.fromHtml(title));
        contentView.setTextViewText(R.id.nc_desc, context.getString(R.string.nc_image_recycle_over_desc));
        contentView.setTextViewText(R.id.nc_deal_with, context.getResources().getString(R.string.nc_image_recycle_over_btn));
        notification.setContent(contentView)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(false)
                .setAutoCancel(true)
                .setNumber(1)
                .setSmallIcon(R.drawable.ic_launcher);

        manager.notify(R.layout.layout_rubbish_rotation_view, notification.build());
    }

    /**
     * 私密图片提醒通知
     */
    public static void showPrivateNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(com.pribetix.albumexpert.R.layout.layout_screen_style_date_weather);
        createChannel(context, manager, NotificationManager.IMPORTANCE_HIGH);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "image_channel_id");
        // A tap leads to AppLockPasswordActivity instead of opening the images directly.
        Intent intent = new Intent(context, AppLockPasswordActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_image_recycle);
        String title = String.format(Locale.US, context.getString(R.string.nc_image_private_title));
        contentView.setTextViewText(R.id.nc_content, Html.fromHtml(title));
        contentView.setTextViewText(R.id.nc_desc, context.getString(R.string.nc_image_private_desc));
        contentView.setTextViewText(R.id.nc_deal_with, context.getResources().getString(R.string.nc_image_private_btn));
        notification.setContent(contentView)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(false)
                .setAutoCancel(true)
                .setNumber(1)
                .setSmallIcon(R.drawable.ic_launcher);

        manager.notify(com.pribetix.albumexpert.R.layout.layout_screen_style_date_weather, notification.build());
    }

    /**
     * 新增图片通知
     */
    public static void showNewImageNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(com.pribetix.albumexpert.R.layout.layout_splash_view);
        createChannel(context, manager, NotificationManager.IMPORTANCE_HIGH);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "image_channel_id");
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_image_recycle);
        String title = String.format(Locale.US, context.getString(R.string.string_nc_new_image_title));
        contentView.setTextViewText(R.id.nc_content, Html.fromHtml(title));
        contentView.setTextViewText(R.id.nc_desc, context.getString(R.string.string_nc_new_image_desc));
        contentView.setTextViewText(R.id.nc_deal_with, context.getResources().getString(R.string.string_nc_new_image_btn));
        notification.setContent(contentView)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(false)
                .setAutoCancel(true)
                .setNumber(1)
                .setSmallIcon(R.drawable.ic_launcher);

        // The notification is built once so that ShortcutBadger can attach a badge count of 1 to
        // it before the same object is posted.
        Notification notify = notification.build();
        me.leolin.shortcutbadger.ShortcutBadger.applyNotification(context, notify, 1);
        manager.notify(com.pribetix.albumexpert.R.layout.layout_splash_view, notify);
    }

    /**
     * 图片压缩提醒通知
     */
    public static void showCompressNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(com.pribetix.albumexpert.R.layout.layout_ssp_native_ad);
        createChannel(context, manager, NotificationManager.IMPORTANCE_HIGH);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "image_channel_id");
        Intent intent = new Intent(context, CompressMainActivity.class);
        // Target classes differ across these methods, so reusing request code 1 does not merge the
        // intents of different screens.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only this method uses the compress layout, which must contain the nc_content, nc_desc
        // and nc_deal_with views set below.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_image_compress);
        String title = String.format(Locale.US, context.getString(R.string.img_compress));
        contentView.setTextViewText(R.id.nc_content, Html.fromHtml(title));
        contentView.setTextViewText(R.id.nc_desc, context.getString(R.string.string_nc_compress_image_desc));
        contentView.setTextViewText(R.id.nc_deal_with, context.getResources().getString(R.string.string_nc_compress_image_btn));
        notification.setContent(contentView)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(false)
                .setAutoCancel(true)
                .setNumber(1)
                .setSmallIcon(R.drawable.ic_launcher);

        manager.notify(com.pribetix.albumexpert.R.layout.layout_ssp_native_ad, notification.build());
    }

}
