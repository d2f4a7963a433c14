package com.jalsano.app.utils;

import com.jalsano.app.helpers.ImageHelper;

public class UGImage {

    /**
     * @param isComplete true when url is already a full URL, false for a partial image path
     *                   (e.g. "/image/.../a1b2.jpg"), which gets an image host from ImageHelper
     * @param suffix     appended as is, e.g. ".m1000.jpg"
     */
    public static String getCompleteImageUrl(boolean isComplete, String url, String suffix) {
        // The suffix is appended to full URLs too, and a null suffix adds "null".
        return (isComplete ? url : ImageHelper.getFullImageUrl(url)) + suffix;
    }
}
