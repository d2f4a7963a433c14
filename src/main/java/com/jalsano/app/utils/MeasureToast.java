package com.jalsano.app.utils;

import android.widget.Toast;

import com.jalsano.app.base.BaseApplication;

/**
 * Short toasts on the application context, so callers need no Context.
 */
public class MeasureToast {

    public static void showToast(String msg) {
        // Toast.makeText needs a thread with a Looper, usually the main thread. Using the
        // application context means the toast stays visible after the calling screen closes.
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
