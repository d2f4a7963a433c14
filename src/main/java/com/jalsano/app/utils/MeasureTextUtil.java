package com.jalsano.app.utils;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Checks on text typed by the user or read from the server.
 */
public class MeasureTextUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** 11 digits starting with 1 (手机号码为1开头的11位数字). */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * At least one digit is required, so an empty string, a sign, a space or a decimal point
     * fails.
     */
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    /**
     * The app ships no font of its own, so text keeps the system typeface.
     */
    public static void initTypeface(Context context) {
    }

    /**
     * False for null, blank text and the "null" that a JSON null turns into.
     */
    public static boolean isValidText(String text) {
        // Whitespace-only text counts as empty.
        return text != null && text.trim().length() > 0 && !text.equals("null");
    }

    public static boolean idEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean idMobile(String text) {
        // No spaces, dashes or country prefix are allowed. "13812345678" passes, and
        // "+8613812345678" fails.
        return text != null && MOBILE.matcher(text).matches();
    }

    /**
     * Digits only, e.g. a postcode.
     */
    public static boolean isNuM(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }
}
