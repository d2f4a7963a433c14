package com.jalsano.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server times are "yyyy-MM-dd HH:mm:ss" in Beijing time (current_time, themes, flash sales).
 * Durations are shown as "HH:mm:ss".
 */
public class UGTime {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final TimeZone SERVER_ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    /** Flash-sale reminders go off this long before the sale starts. */
    private static final long ALARM_ADVANCE_MS = 3 * 60 * 1000L;

    private static SimpleDateFormat serverFormat(String pattern) {
        // Locale.US keeps digits ASCII on any device. A new format is made per call because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // A fixed zone makes parse and format give the same instant wherever the device is.
        format.setTimeZone(SERVER_ZONE);
        return format;
    }

    /**
     * Milliseconds since the epoch of a server time; 0 when the text is not a server time.
     */
    public static long decodeTime(String time) {
        try {
            // time must not be null; parse throws NullPointerException, which is not caught here.
            return serverFormat(DATE_TIME).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // A failure can't be told apart from the epoch itself, and differences involving it
            // come out huge.
            return 0;
        }
    }

    /**
     * @param isDuration true for a "HH:mm:ss" duration, false for a server time
     */
    public static long getLongTime(String time, boolean isDuration) {
        if (!isDuration) {
            return decodeTime(time);
        }
        String[] parts = time.split(":");
        // For example, "01:02:03" is (1*60+2)*60+3 = 3723 s, or 3,723,000 ms. Fewer than three
        // parts throw ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000;
    }

    /**
     * @param isDuration true to show millis as a "HH:mm:ss" duration, false as a server time
     */
    public static String getStringTime(long millis, boolean isDuration) {
        if (!isDuration) {
            return serverFormat(DATE_TIME).format(new Date(millis));
        }
        // Negative input shows 00:00:00. Hours don't wrap at 24, so 90,061,000 ms shows
        // "25:01:01".
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String formatTime(Long millis) {
        // A null millis throws NullPointerException on unboxing.
        return getStringTime(millis, true);
    }

    /**
     * Millis from the first server time to the second.
     */
    public static long intervalMills(String from, String to) {
        return decodeTime(to) - decodeTime(from);
    }

    /**
     * Millis left until startTime, seen at currentTime.
     */
    public static long getRemainTime(String startTime, String currentTime) {
        return decodeTime(startTime) - decodeTime(currentTime);
    }

    /**
     * Time left until endTime as "N天", "N小时" or "N分钟"; "" once it has passed.
     */
    public static String getRemainingTime(String currentTime, String endTime) {
        long left = decodeTime(endTime) - decodeTime(currentTime);
        if (left <= 0) {
            return "";
        }
        // Whole units rounded down, so 1 day 23 hours shows 1天. Under a minute still shows 1分钟.
        long minutes = left / 60000;
        if (minutes >= 24 * 60) {
            return minutes / (24 * 60) + "天";
        }
        if (minutes >= 60) {
            return minutes / 60 + "小时";
        }
        return Math.max(minutes, 1) + "分钟";
    }

    /**
     * Wall-clock millis at which the reminder for a sale starting at startTime goes off.
     */
    public static long getAlarmTime(String startTime) {
        // For example, a sale starting at 10:00:00 gets a reminder at 09:57:00.
        return decodeTime(startTime) - ALARM_ADVANCE_MS;
    }

    /**
     * Whether the server time falls on today (Beijing date).
     */
    public static boolean isSampleDays(String time) {
        SimpleDateFormat day = serverFormat("yyyy-MM-dd");
        // Both dates are in Beijing time, with "now" from the device clock. An unparseable time
        // falls on 1970-01-01 and is never today.
        return day.format(new Date(decodeTime(time))).equals(day.format(new Date()));
    }
}
