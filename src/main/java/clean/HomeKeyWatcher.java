/*
 * Reports presses of the home and recent-apps keys to a single callback. It listens for the
 * system's close-system-dialogs broadcast and reads the broadcast's reason extra. The receiver is
 * registered in the constructor and stays registered until release is called.
 */
package clean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * Watches the home and recent-apps keys via the close-system-dialogs broadcast.
 */
public class HomeKeyWatcher {
  private Context context;

  public HomeKeyWatcher(Context context) {
    this.context = context;
    IntentFilter mHomeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    // homeKeyReceiver is set by a field initializer, which runs before the constructor body, so it
    // is already non-null when it is registered here.
    this.context.registerReceiver(homeKeyReceiver, mHomeKeyFilter);
  }

  private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (listener == null) {
        return;
      }
      // Only the reasons recentapps and homekey are forwarded; any other or missing reason is
      // ignored.
      String reason = intent.getStringExtra("reason");
      if (reason != null && !TextUtils.isEmpty(reason)) {
        if (reason.equals("recentapps")) {
          listener.onRecentApps();
        } else if (reason.equals("homekey")) {
          listener.onHomeKey();
        }
      }
    }
  };

  private HomeKeyCallback listener;

  public void setListener(HomeKeyCallback listener) {
    this.listener = listener;
  }

  /**
   * Unregisters the receiver and drops the context.
   */
  public void release() {
    // The null checks turn a second call into a no-op, because context is cleared after the first.
    // A released watcher cannot be registered again.
    if (homeKeyReceiver != null && context != null) {
      context.unregisterReceiver(homeKeyReceiver);
    }
    this.homeKeyReceiver = null;
    this.context = null;
  }

  public interface HomeKeyCallback {
    void onHomeKey();

    void onRecentApps();
  }
}
