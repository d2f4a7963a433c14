/*
 * Holds the default display in static state that init sets; getDisplay returns null until init has
 * run.
 */
package com.jalsano.app.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.jalsano.app.base.BaseApplication;

/**
 * Keeps the default display; init runs in BaseApplication.onCreate.
 */
public class DensityHelper {

    private static Display sDisplay;

    public static void init(BaseApplication application) {
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        // The display is fetched once here and the same object is handed out afterwards.
        sDisplay = windowManager.getDefaultDisplay();
    }

    public static Display getDisplay() {
        return sDisplay;
    }
}
