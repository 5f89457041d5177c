package clean;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pribetix.albumexpert.bean.StubBean;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * The Home "stay" interstitial: once the user has stayed on Home for STAY_MS since the start time,
 * it posts a StubBean, which Home answers by loading the ad. At most MAX_SHOWS_PER_DAY ads a day,
 * at least MIN_GAP_MS apart; the show count and time are kept by the caller when an ad loads.
 */
public class AdLoopManager {

    private static final long STAY_MS = 30 * 1000L;
    private static final long MIN_GAP_MS = 10 * 60 * 1000L;
    private static final int MAX_SHOWS_PER_DAY = 3;

    private static final String KEY_SHOW_COUNT = "key_ad_loop_show_count";
    private static final String KEY_SHOW_TIME = "key_ad_loop_show_time";

    private static final AdLoopManager INSTANCE = new AdLoopManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable postStay = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new StubBean());
        }
    };
    private long startTime;

    public static AdLoopManager getInstance() {
        return INSTANCE;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void start(Activity activity) {
        stop();
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        if (getShowCount(context) >= MAX_SHOWS_PER_DAY) {
            return;
        }
        long now = System.currentTimeMillis();
        long due = Math.max(startTime + STAY_MS, PreferenceUtils.getLong(context, KEY_SHOW_TIME, 0L) + MIN_GAP_MS);
        handler.postDelayed(postStay, Math.max(0L, due - now));
    }

    public void stop() {
        handler.removeCallbacks(postStay);
    }

    /** Ads shown today (the count restarts on a new day). */
    public static int getShowCount(Context context) {
        long last = PreferenceUtils.getLong(context, KEY_SHOW_TIME, 0L);
        if (!isToday(last)) {
            return 0;
        }
        return PreferenceUtils.getInt(context, KEY_SHOW_COUNT, 0);
    }

    public static void setShowCount(Context context, int count) {
        PreferenceUtils.putInt(context, KEY_SHOW_COUNT, count);
    }

    public static void saveShowTime(Context context) {
        PreferenceUtils.putLong(context, KEY_SHOW_TIME, System.currentTimeMillis());
    }

    private static boolean isToday(long time) {
        if (time <= 0) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
