/*
 * Shows an ongoing toolbar notification that cannot be dismissed, with shortcuts to home,
 * orientation change, image cleaning, junk cleaning, screen recording and screenshots. Static
 * fields cache the manager, views and built notification across calls. closeNotification stores a
 * closed flag and turns the user switch off. The next showPermanentNotification first drops the
 * cached objects if that flag is set. It then returns early when the honored switch or the cloud
 * config is off, and only otherwise clears the flag and rebuilds. Any failure while building
 * cancels the notification and resets the cache.
 */
package clean;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.ChangeOrientationActivtiy;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.floatwindow.ScreenShotActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;
import com.pribetix.albumexpert.ui.activity.rubbish.RubbishCleanScanActivity;
import com.pribetix.albumexpert.ui.activity.screenrecord.ScreenRecorderActivity;

public class PermanentNotification {

  private static NotificationManager notificationManager;
  private static Notification notification;
  private static RemoteViews remoteViews;
  private static AlarmManager alarmManager;
  private static PendingIntent pendingIntent;

  /**
   * The public form creates the channel at LOW importance. Its channel ID differs from
   * ImageNotifier's, so the two channels are configured independently.
   */
  public static void createChannel(Context context, NotificationManager mNotificationManager) {
    createChannel(context, mNotificationManager, NotificationManager.IMPORTANCE_LOW);
  }

  private static void createChannel(Context context, NotificationManager mNotificationManager, int importance) {
    if (android.os.Build.VERSION.SDK_INT >= 26) {
      String name = context.getString(R.string.notification_channel_name);
      String description = context.getString(R.string.notification_channel_des);
      NotificationChannel mChannel =
          new NotificationChannel("permanent_notification_channelid", name, importance);
      mChannel.setDescription(description);
      mNotificationManager.createNotificationChannel(mChannel);
    }
  }

  public static void showPermanentNotification(Context context) {
    showPermanentNotification(context, true);
  }

  /**
   * After closeNotification the switch is off, so the default overload returns early. Passing
   * false skips the switch check and can bring the notification back.
   */
  public static void showPermanentNotification(Context context, boolean usePermNotificationSwitch) {
    try {
      resetIfClosed(context);
      if (usePermNotificationSwitch && !PermNotificationSwitch.isPermNotificationEnabled(context)) {
        return;
      }
      if (!isEnabled(context)) {
        return;
      }
      // The closed flag is cleared only after both checks pass, so a blocked call leaves it set.
      PreferenceUtils.putBoolean(context, "sp_key_perm_notification_close", false);
      if(notificationManager == null) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      }
      // Cancelling before re-posting under the same ID keeps a single toolbar notification.
      notificationManager.cancel(R.layout.notification_tools);
      createChannel(context, notificationManager);
      remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_tools);
      // 1.首页
      PendingIntent pd = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
          PendingIntent.FLAG_UPDATE_CURRENT);
      // Each button gets its own request code (0 to 5 across the six buttons) and its own target,
      // so FLAG_UPDATE_CURRENT never merges two buttons' intents.
      remoteViews.setOnClickPendingIntent(R.id.rl_home, pd);
      // 2.切换方向
      Intent flowIntent = new Intent(context, ChangeOrientationActivtiy.class);
      flowIntent.putExtra("action_type", -3);
      PendingIntent floatPd = PendingIntent.getActivity(context, 5, flowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent(R.id.rl_go, floatPd);
      // 3.图片清理
      PendingIntent similarPd = PendingIntent.getActivity(context, 1, new Intent(context, ImageCleanerActivity.class),
          PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent(R.id.rl_image, similarPd);
      // 4.垃圾清理
      PendingIntent junkPd = PendingIntent.getActivity(context, 2, new Intent(context, RubbishCleanScanActivity.class),
          PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent(R.id.rl_junk, junkPd);
      // 5.录屏
      Intent intent = new Intent(context, ScreenRecorderActivity.class);
      intent.putExtra("extra_from_activity_stack_navigator", 0);
      PendingIntent recorderPd = PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent(R.id.rl_hvscreen, recorderPd);

      // The hint under the record button stays visible until key_perm_record_click has been stored
      // as true.
      if (!PreferenceUtils.getBoolean(context, "key_perm_record_click", false)) {
        remoteViews.setViewVisibility(R.id.tv_screen_tip, View.VISIBLE);
      } else {
        remoteViews.setViewVisibility(R.id.tv_screen_tip, View.GONE);
      }

      // 6. 截屏
      PendingIntent screenPd = PendingIntent.getActivity(context, 4, new Intent(context, ScreenShotActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent(R.id.rl_screen_short, screenPd);

      @SuppressWarnings("deprecation")
      final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
          "permanent_notification_channelid").setWhen(System.currentTimeMillis()).setOngoing(true)
          .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(
              BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
          .setDefaults(Notification.DEFAULT_VIBRATE).setContent(remoteViews);

      notification = mBuilder.build();
      scheduleReminders(context);
      // FLAG_NO_CLEAR, together with setOngoing(true), keeps clear-all and swipes from removing
      // the notification.
      notification.flags |= Notification.FLAG_NO_CLEAR;
      notificationManager.notify(R.layout.notification_tools, notification);
      StatisticLogger.logShow("notification", "","notification");
    } catch (Throwable e) {
      e.printStackTrace();
      // Any failure falls back to cancelNotification, which also resets all cached statics.
      cancelNotification(context);
    }
  }

  /**
   * Acts only when the closed flag is set. Dropping the cached manager makes the next show fetch
   * it again from the context.
   */
  private static void resetIfClosed(Context context) {
    boolean isClose = PreferenceUtils.getBoolean(context, "sp_key_perm_notification_close", false);
    if (isClose) {
      if(alarmManager != null){
        alarmManager.cancel(pendingIntent);
      }
      alarmManager = null;
      pendingIntent = null;
      remoteViews = null;
      notification = null;
      notificationManager = null;
    }
  }

  /**
   * Cancels only through the cached manager, so if that is already null (for example after a
   * reset) nothing is cancelled. In either case, every cached field ends up null.
   */
  public static void cancelNotification(Context context){
    if(notificationManager != null) {
      notificationManager.cancel(R.layout.notification_tools);
    }
    if(alarmManager != null){
      alarmManager.cancel(pendingIntent);
    }
    alarmManager = null;
    pendingIntent = null;
    remoteViews = null;
    notification = null;
    notificationManager = null;
  }

  /**
   * Uses a freshly fetched manager, so it works whatever the cached state. Setting the closed flag
   * and turning the switch off together keep the default showPermanentNotification from
   * re-posting.
   */
  public static void closeNotification(Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(R.layout.notification_tools);
    PreferenceUtils.putBoolean(context, "sp_key_perm_notification_close", true);
    PermNotificationSwitch.setPermNotificationEnabled(context, false);
  }

  public static void scheduleReminders(Context context) {
    long triggerAtMillis = PreferenceUtils.getLong(context, "sp_key_perm_notification_tip5", -1L);
    isOlderThanOneDay(triggerAtMillis);

    triggerAtMillis = PreferenceUtils.getLong(context, "sp_key_perm_notification_tip11", -1L);
    isOlderThanTwoDays(triggerAtMillis);
  }

  /**
   * day is 86,400,000 ms. An unset timestamp of -1 gives now + 1, which is always more than a day.
   */
  private static boolean isOlderThanOneDay(long triggerAtMills) {
    long now = System.currentTimeMillis();
    long day = 24 * 60 * 60 * 1000L;
    return (now - triggerAtMills) > day;
  }

  /**
   * The threshold is 2 × 86,400,000 = 172,800,000 ms.
   */
  private static boolean isOlderThanTwoDays(long triggerAtMills) {
    long day = 24 * 60 * 60 * 1000L;
    long now = System.currentTimeMillis();
    return (now - triggerAtMills) > (2 * day);
  }

  /**
   * Whether the notification tools are switched on in the prop config.
   */
  public static boolean isEnabled(Context context) {
    // Enabled only when the config value is 1. The default argument is 1, so the notification is
    // on unless the config supplies another value.
    int notificfootOp = CloudPropertyManager.getInt(context, "perm_notification_config.prop", "notifictools_op", 1);
    if (notificfootOp == 1) {
      return true;
    }
    return false;
  }
}
