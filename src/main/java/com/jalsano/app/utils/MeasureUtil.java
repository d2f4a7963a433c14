/*
 * Converts between dp and px by multiplying or dividing by the display density and rounding, and
 * reads the screen width and height in pixels from display metrics.
 */
package com.jalsano.app.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.jalsano.app.base.BaseApplication;

/**
 * Screen sizes and dp/px conversion; the overloads without a Context use the application's.
 */
public class MeasureUtil {

    private static DisplayMetrics getMetrics() {
        return BaseApplication.getContext().getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3 dp at density
        // 1.5 is 4.5, plus 0.5 is 5.0, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp) {
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int px2dip(int px) {
        return (int) (px / getMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenWidth(Activity activity) {
        // Unlike the overload without arguments, this one measures the activity's default display
        // rather than the application's resources.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }
}
