package com.jalsano.app.helpers;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The activities that are alive; BaseActivity adds itself in onCreate and removes itself in
 * onDestroy.
 */
public class GActivityManager {

    private static ArrayList<Activity> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        // There is no duplicate check, so an activity added twice is listed twice.
        sActivities.add(activity);
    }

    public static void removeActvity(Activity activity) {
        // ArrayList.remove drops only the first match. The list is not synchronized, so call this
        // from the main thread, as lifecycle callbacks are.
        sActivities.remove(activity);
    }
}
