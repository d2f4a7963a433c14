package com.jalsano.app.utils;

import android.text.Html;
import android.text.Spanned;

public class UGText {

    /**
     * HTML for text in the given colour, e.g. ("#D11463", "我的优惠券").
     */
    public static String getNeedColorString(String color, String text) {
        // color and text go in as they are, so any markup in text is read as HTML by getNeedSpand.
        return "<font color=\"" + color + "\">" + text + "</font>";
    }

    public static Spanned getNeedSpand(String html) {
        return Html.fromHtml(html);
    }
}
