package com.jalsano.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Small values kept in one preferences file (flash-sale reminder flags and sets).
 */
public class SharePreferenceUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A copy of the set stored under key; empty when there is none.
     */
    public static Set<String> getHashSet(String key, Context context) {
        // The set from getStringSet must not be changed in place, so callers get their own copy.
        return new HashSet<>(getPreferences(context).getStringSet(key, new HashSet<String>()));
    }

    /**
     * Adds value to the set stored under key.
     */
    public static void putHashSet(String key, String value, Context context) {
        Set<String> set = getHashSet(key, context);
        set.add(value);
        // Storing a new set object is what makes the change persist. apply() writes to disk in the
        // background.
        getPreferences(context).edit().putStringSet(key, set).apply();
    }

    public static void removeValuesFromSet(String key, String value, Context context) {
        Set<String> set = getHashSet(key, context);
        set.remove(value);
        // Removing a value that is absent still writes the key, storing an empty set if none
        // existed.
        getPreferences(context).edit().putStringSet(key, set).apply();
    }

    public static void remove(String key, Context context) {
        getPreferences(context).edit().remove(key).apply();
    }
}
