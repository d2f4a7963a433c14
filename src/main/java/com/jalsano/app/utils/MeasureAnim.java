package com.jalsano.app.utils;

import android.app.Activity;

public class MeasureAnim {

    /**
     * Transition for leaving a screen: the previous one comes in from the left while this one
     * moves out to the right. Call right after finish() or startActivity().
     */
    public static void fromLeftToRight(Activity activity) {
        // Uses the platform's built-in slide animations, so the app needs no animation resources.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
