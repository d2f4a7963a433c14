/*
 * Small UI helpers: alert dialogs with fixed 确定 and 取消 labels, short toasts, an empty-text check,
 * a double-click guard, a Beijing-time date formatter and an activity finisher. The double-click
 * guard keeps one static timestamp for every caller, so clicks on different buttons count against
 * the same interval.
 */
package com.jalsano.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Util {

    public static final long ONE_DAY_MSEC = 24 * 60 * 60 * 1000L;

    private static final int DEFAULT_CLICK_INTERVAL = 500;
    /**
     * Zero means no click has been accepted yet, so the first click is never rejected.
     */
    private static long sLastClickTime = 0;

    /**
     * Dialog with a message and a 确定 button.
     */
    public static void alert(Context context, String msg, DialogInterface.OnClickListener okListener) {
        alert(context, null, msg, okListener);
    }

    public static void alert(Context context, String title, String msg, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", okListener).show();
    }

    /**
     * Dialog with 确定 and 取消 buttons.
     */
    public static void alert(Context context, String title, String msg, DialogInterface.OnClickListener okListener,
                             DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", cancelListener).show();
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DEFAULT_CLICK_INTERVAL);
    }

    /**
     * True when the last accepted click was less than interval ms ago; only accepted clicks (those
     * answered false) restart the interval.
     */
    public static boolean isFastDoubleClick(int interval) {
        long time = SystemClock.elapsedRealtime();
        long delta = time - sLastClickTime;
        // With an interval of 500, a click 300 ms after the last accepted one is rejected and one
        // at 500 ms is accepted; a negative delta is also treated as accepted.
        if (sLastClickTime != 0 && delta >= 0 && delta < interval) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }

    /**
     * Server time format for date filters, e.g. 2016-05-01T10:00:00+08:00.
     */
    public static String minsecToISODate(long millis) {
        // The offset is written as literal text, which holds because the formatter's zone is fixed
        // to Asia/Shanghai, which is UTC+8.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(millis));
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }
}
