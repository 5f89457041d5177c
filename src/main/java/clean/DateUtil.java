/*
 * Date helpers for display labels and for a 15-day window counted in local calendar days from a
 * creation time. They also cache the app's first install time. The methods do not depend on each
 * other; the only shared state is the reused dateFormat and the cached install time.
 */
package clean;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.pribetix.albumexpert.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    /**
     * Shared and mutable: getRelativeDateLabel reapplies its pattern on every call.
     */
    static SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
    /**
     * -1 means not yet read. getFirstInstallTime keeps the first successful lookup here.
     */
    private static long firstInstallTime = -1;

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /**
     * Compares calendar days in the default time zone: year and day-of-year must both match.
     * Nothing in the body throws ParseException.
     */
    public static boolean isToday(Date date) throws ParseException {
        Calendar current = Calendar.getInstance();
        Date currentDate = new Date(System.currentTimeMillis());
        current.setTime(currentDate);

        Calendar today = Calendar.getInstance();
        today.setTime(date);

        if (today.get(Calendar.YEAR) == current.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) - current.get(Calendar.DAY_OF_YEAR) == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String formatDate(long millis) {
        return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(millis));
    }

    /**
     * Counts whole local days between the creation day's midnight and today's midnight, floors
     * that at 0 and subtracts it from 15. Created 3 days ago gives 12, and after 20 days it gives
     * -5, since the result has no lower bound.
     */
    public static long getRemainingDays(long createTimeMills) {
        Calendar create = Calendar.getInstance();
        create.setTime(new Date(createTimeMills));
        create.set(Calendar.HOUR_OF_DAY, 0);
        create.set(Calendar.MINUTE, 0);
        create.set(Calendar.SECOND, 0);
        create.set(Calendar.MILLISECOND, 0);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long passed = (today.getTimeInMillis() - create.getTimeInMillis()) / (24 * 60 * 60 * 1000);
        if (passed <= 0) {
            passed = 0;
        }

        long remain = 15 - passed;
        return remain;
    }

    /**
     * Gives the 1-based day number in the same window: created today gives 1, created two days ago
     * gives 3, and a future creation time clamps to 1.
     */
    public static int getDayIndex(long createTimeMills) {
        Calendar create = Calendar.getInstance();
        create.setTime(new Date(createTimeMills));
        create.set(Calendar.HOUR_OF_DAY, 0);
        create.set(Calendar.MINUTE, 0);
        create.set(Calendar.SECOND, 0);
        create.set(Calendar.MILLISECOND, 0);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        int passed = (int) ((today.getTimeInMillis() - create.getTimeInMillis()) / (24 * 60 * 60 * 1000));

        if (passed < 0) {
            passed = 0;
        }
        return ++passed;
    }

    /**
     * Local midnight today minus 15 days, the window start matching getRemainingDays.
     */
    public static long getWindowStartMillis() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, -15);
        long r = c.getTimeInMillis();
        Logger.log("DateUtils", r + "");
        return r;
    }

    /**
     * Both values become whole UTC days since the epoch by integer division, not local days. Equal
     * days give today and one day less gives yesterday; anything else, including future days, is
     * formatted yyyy-MM-dd.
     */
    public static String getRelativeDateLabel(Context context, long time) {
        long currentTimeNum = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
        long timeNum = time / 1000 / 60 / 60 / 24;
        if (currentTimeNum == timeNum) {
            return context.getString(R.string.string_today);
        } else if (timeNum + 1 == currentTimeNum) {
            return context.getString(R.string.string_yesterday);
        }
        dateFormat.applyPattern("yyyy-MM-dd");//设置格式
        return dateFormat.format(time);
    }

    /**
     * A failed lookup returns -1 without caching, so a later call tries again.
     */
    public static long getFirstInstallTime(Context context) {
        if (firstInstallTime > -1) {
            return firstInstallTime;
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pInfo == null) {
                return -1;
            }
            firstInstallTime = pInfo.firstInstallTime;
            return firstInstallTime;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The calendar takes the millis first and is then switched to GMT+8, so the fields cleared
     * below give midnight in GMT+8. durationDays 1 returns that midnight, 3 returns midnight two
     * days later, and 0 returns the midnight a day earlier.
     */
    public static long getDayStartMillis(long todayMillis, int durationDays) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(todayMillis);
            cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long endTimeMills = cal.getTimeInMillis();

            return endTimeMills + (durationDays - 1) * 24 * 60 * 60 * 1000L;
        } catch (Throwable t) {
            return -1;
        }
    }
}
