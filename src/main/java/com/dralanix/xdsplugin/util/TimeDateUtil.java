/*
 * Converts durations into display forms. A count of seconds becomes a zero-padded
 * hours:minutes:seconds string, and a count of minutes splits into whole hours and leftover
 * minutes. Negative input gives a dashed placeholder string, or is returned unchanged.
 */
package com.dralanix.xdsplugin.util;

public class TimeDateUtil {

    private static final String TAG = TimeDateUtil.class.getSimpleName() + "_DEBUG";

    /**
     * 将秒计时转换成xx:xx:xx格式的时间输出
     */
    public static String secondsToStandardTime(long seconds) {

        if (seconds < 0) { return "--:--:--"; }

        // Example: 3725 seconds gives hour 1, minute (3725 % 3600) / 60 = 2 and second 5, so the
        // result is 01:02:05; hours of 100 or more print in full.
        long hour = seconds / (60*60);
        long minute = (seconds % (60*60)) / 60;
        long second = (seconds % (60*60)) % 60;

        String res = "";
        if (hour <= 0) {
            res += "00:";
        } else {
            res += ((hour < 10) ? "0" + hour : hour) + ":";
        }
        res += ((minute < 10) ? "0" + minute : minute) + ":";
        res += ((second < 10) ? "0" + second : second);

        return res;
    }

    /**
     * 分钟表示的时间大于60分钟时，表示为小时
     */
    public static long getHourFromMinutes(long minutes) {
        // Negative minutes come back as they are rather than being split, so the sign reaches the
        // caller.
        if (minutes < 0) { return minutes; }
        return minutes / 60;
    }

    /**
     * 分钟表示的时间大于60分钟时，表示为分钟
     */
    public static long getMinuteFromMinutes(long minutes) {
        if (minutes < 0) { return minutes; }
        return minutes % 60;
    }
}
