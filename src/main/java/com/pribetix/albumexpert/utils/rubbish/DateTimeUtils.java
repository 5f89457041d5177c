/*
 * Converts millisecond timestamps into whole-day differences and display strings. daysBetween
 * turns each timestamp into "yyyy-MM-dd HH:mm:ss" text and parses it back before subtracting.
 * formatDate renders only the date part with the default locale's date formatter. formatDuration
 * builds m:ss or h:mm:ss playback-style strings. All methods are static and keep no state between
 * calls.
 */
package com.pribetix.albumexpert.utils.rubbish;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间Utils
 */
public class DateTimeUtils {

    static SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance();

    /**
     * 判断两个时间之间的天数<br>
     *
     * @param oldTime  较小的时间
     * @param newTime  较大的时间
     * @param isHandle 相差0天时是否返回0，否则返回1
     * @return 相差天数
     */
    public static int daysBetween(Long oldTime, Long newTime, boolean isHandle) {
        Date dateOld = null;
        Date dateNew = null;
        //将毫秒转换为date

        SimpleDateFormat formatall = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Formatting and reparsing in the same time zone drops the milliseconds, so 1,500 ms comes
        // back as 1,000 ms. Both arguments must be non-null, because unboxing a null Long throws.
        String ymdall = formatall.format(new Long(oldTime));
        try {
            dateOld = formatall.parse(ymdall);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatall2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String ymdall2 = formatall2.format(new Long(newTime));
        try {
            dateNew = formatall2.parse(ymdall2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If either parse failed, the result is 1 whatever isHandle says.
        if (dateOld == null || dateNew == null) {
            return 1;
        }
        // Integer division truncates toward zero: a 25-hour gap (90,000,000 ms) gives 1, a 23-hour
        // gap gives 0, and a newTime before oldTime gives a negative count.
        int between = (int) ((dateNew.getTime() - dateOld.getTime()) / (24 * 3600 * 1000));
        // A zero-day gap is reported as 1 unless isHandle is true.
        if (between == 0 && !isHandle) {
            between = 1;
        }
        return between;
    }

    /**
     * 返回时间格式
     */
    public static String formatDate(long timeMill) {
        DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.YEAR_FIELD);
        String format = dateInstance.format(new Date(timeMill));
        return format;
    }

    /**
     * 换timestamp (ms) to mm:ss 或 hours:mm:ss 的格式
     */
    public static String formatDuration(long timeInMillis) {
        // Example: 65,000 ms is 65 s, which is 1 minute with 5 s left, so "1:05". 3,725,000 ms is
        // 62 minutes, so the hour branch yields "1:02:05".
        long seconds = timeInMillis / 1000; //总秒数
        long minutesTotal = seconds / 60;   //总分钟数
        long secondsLeftTime = seconds % 60;   //秒数取模
        // Under an hour, minutes are printed without padding and no hour part appears, while
        // seconds are always padded to two digits.
        if (minutesTotal < 60) {
            if (secondsLeftTime < 10) {
                return minutesTotal + ":0" + secondsLeftTime;
            } else {
                return minutesTotal + ":" + secondsLeftTime;
            }
        } else {
            long hours = minutesTotal / 60; //小时
            // Durations of 100 hours or more are capped at the fixed text "99:59:59".
            if (hours > 99) {
                return "99:59:59";
            }
            long minutesLeftTime = minutesTotal % 60;//分钟数取模
            String minutesText = minutesLeftTime < 10 ? "0" + minutesLeftTime : String.valueOf(minutesLeftTime);
            if (secondsLeftTime < 10) {
                return hours + ":" + minutesText + ":0" + secondsLeftTime;
            } else {
                return hours + ":" + minutesText + ":" + secondsLeftTime;
            }
        }
    }

}
