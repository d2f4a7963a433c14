/*
 * Turns server image paths into full URLs and loads or displays them through Universal Image
 * Loader. A path is prefixed with one of four CDN hosts, picked from a hex character near its end
 * and optionally with a configured host prefix. It can also get a size suffix chosen from a width
 * table. initImageCache must run first so the shared loader is configured, and every entry point
 * except displayImage builds the width table if needed. The load and display helpers report a null
 * path as a failure instead of requesting it.
 */
package com.jalsano.app.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalsano.app.R;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.utils.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;
import java.util.TreeMap;

public class ImageHelper {
    /**
     * Size value meaning no suffix; addSuffix leaves the URL unchanged for it.
     */
    private static final int MAX = -1;
    private static final String TAG = "ImageHelper";
    /**
     * generateCDN picks among these by index, so its modulo uses their count, four.
     */
    private static String[] CDNArray = {"http://i3.images.example", "http://i0.images.example",
            "http://i1.images.example", "http://i2.images.example"};

    /**
     * Width-to-suffix table, built lazily. It is a TreeMap so that addSuffix walks the widths in
     * ascending order.
     */
    private static Map<Integer, String> mWwwMeasureMap;

    /**
     * Library singleton that initImageCache must initialize before any load or display.
     */
    private static ImageLoader mImageLoader = ImageLoader.getInstance();

    public static void initImageCache(Context appContext) {
        // Defaults: a background color while loading, placeholder drawables for empty or failed
        // URLs, and caching in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.back_color)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.img_list_loadfail)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                .writeDebugLogs() // Remove for release app
                .defaultDisplayImageOptions(options)
                .build();
        mImageLoader.init(config);
        initSuffix();
    }

    // Maps image widths to the server's size suffixes
    private static void initSuffix() {
        // Built only once. TreeMap.put keeps just the last suffix for a width that is given twice.
        if (mWwwMeasureMap == null) {
            mWwwMeasureMap = new TreeMap<>();
            mWwwMeasureMap.put(1000, "m1000");
            mWwwMeasureMap.put(750, "large");
            mWwwMeasureMap.put(450, "moderate");
            mWwwMeasureMap.put(350, "promote");
            mWwwMeasureMap.put(300, "middle");
            mWwwMeasureMap.put(180, "small");
            mWwwMeasureMap.put(145, "cp145x150");
            mWwwMeasureMap.put(145, "thumb145");
            mWwwMeasureMap.put(720, "t720");
            mWwwMeasureMap.put(640, "m640");
            mWwwMeasureMap.put(600, "m600");
            mWwwMeasureMap.put(580, "m580");
            mWwwMeasureMap.put(500, "p500");
            mWwwMeasureMap.put(480, "t480");
            mWwwMeasureMap.put(420, "m420");
            mWwwMeasureMap.put(400, "s400");
            mWwwMeasureMap.put(370, "m375");
            mWwwMeasureMap.put(320, "m320");
            mWwwMeasureMap.put(300, "m300");
            mWwwMeasureMap.put(290, "m290");
            mWwwMeasureMap.put(280, "p280");
            mWwwMeasureMap.put(270, "m270");
            mWwwMeasureMap.put(240, "t240");
            mWwwMeasureMap.put(225, "m225");
            mWwwMeasureMap.put(220, "m220");
            mWwwMeasureMap.put(210, "m210");
            mWwwMeasureMap.put(200, "l200");
            mWwwMeasureMap.put(160, "m160");
            mWwwMeasureMap.put(145, "m145");
            mWwwMeasureMap.put(140, "p140");
            mWwwMeasureMap.put(130, "m130");
            mWwwMeasureMap.put(110, "m110");
            mWwwMeasureMap.put(59, "m90");
            mWwwMeasureMap.put(80, "m80");
            mWwwMeasureMap.put(50, "s50");
        }
    }

    public static void loadImage(String fullImageUrl, ImageLoadingListener imageLoadingListener) {
        initSuffix();
        if (fullImageUrl == null) {
            // The listener gets the failure callback directly, and the loader is not called.
            imageLoadingListener.onLoadingFailed(fullImageUrl, null, new FailReason(FailReason.FailType.UNKNOWN, new Throwable("图片地址为空")));
        } else {
            mImageLoader.loadImage(fullImageUrl, imageLoadingListener);
        }
    }

    public static void loadImageFromPartUrl(String imagePartUrl, int size, ImageLoadingListener imageLoadingListener) {
        initSuffix();
        if (imagePartUrl == null) {
            imageLoadingListener.onLoadingFailed(getFullImageUrl(imagePartUrl, size), null, new FailReason(FailReason.FailType.UNKNOWN, new Throwable("图片地址为空")));
        } else {
            // The path is first expanded to a full URL with a size suffix.
            mImageLoader.loadImage(getFullImageUrl(imagePartUrl, size), imageLoadingListener);
        }
    }

    public static void loadImageFromPartUrl(String imagePartUrl, ImageLoadingListener imageLoadingListener) {
        loadImageFromPartUrl(imagePartUrl, MAX, imageLoadingListener);
    }

    public static void displayImageFromPartUrl(String imagePartUrl, int size, final ImageView img) {
        initSuffix();
        if (imagePartUrl == null) {
            // A null path shows the failure image at once, with no request made.
            img.setImageResource(R.drawable.img_list_loadfail);
        } else {
            mImageLoader.displayImage(getFullImageUrl(imagePartUrl, size), img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Sets the failure image explicitly; it matches the default showImageOnFail.
                    img.setImageResource(R.drawable.img_list_loadfail);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    public static void displayImageFromPartUrl(String imagePartUrl, ImageView img) {
        displayImageFromPartUrl(imagePartUrl, MAX, img);
    }

    public static void displayImage(String url, ImageView img) {
        // Uses the URL as given: no CDN or suffix is added, and initSuffix is not called.
        mImageLoader.displayImage(url, img);
    }

    //build completeUrl
    public static String getFullImageUrl(String imagePartUrl, int size) {
        initSuffix();
        if (imagePartUrl == null) {
            Log.e(TAG, "getFullImageUrl Argument error");
        }
        // Joins the CDN host and path, then adds the size suffix. For example, "/p/ab3.jpg" with
        // size 310 becomes the fourth host plus "/p/ab3.jpg.m320.jpg".
        return addSuffix(generateCDN(imagePartUrl) + imagePartUrl, size);
    }

    public static String getFullImageUrl(String imagePartUrl) {
        return getFullImageUrl(imagePartUrl, MAX);
    }

    //add suffix
    private static String addSuffix(String imagePartUrl, int size) {
        // Picks the smallest width at least as large as size. For 310, width 300 is passed over
        // and 320 gives ".m320.jpg", appended after the existing extension. Sizes above 1000 match
        // no width and get no suffix.
        if (size != MAX) {
            StringBuilder finalImageUrl = new StringBuilder(imagePartUrl);
            for (int key : mWwwMeasureMap.keySet()) {
                if (size <= key) {
                    finalImageUrl.append(".").append(mWwwMeasureMap.get(key).toString()).append(".jpg");
                    break;
                }
            }
            imagePartUrl = finalImageUrl.toString();
        }
        return imagePartUrl;
    }

    private static String generateCDN(String imagePartUrl) {
        int len = CDNArray.length;
        String cdn;
        try {
            int urlLength = imagePartUrl.length();
            // Takes the hex value of the fifth character from the end, the last one before a
            // four-character extension like ".jpg", modulo the host count. For example,
            // "/p/ab3.jpg" reads "3" and 3 % 4 = 3, so the fourth host is used; "f" gives 15 % 4 =
            // 3 as well.
            int index = Integer.parseInt(imagePartUrl.substring(urlLength - 5, urlLength - 4), 16) % len;
            cdn = CDNArray[index];
            if (!AppConfig.getCDN().isEmpty()) {
                cdn = cdn.replace("http://", "http://" + AppConfig.getCDN());
            }
        } catch (Exception e) {
            // A path that is too short, or has a non-hex character at that spot, throws here, and
            // an entry from the array is used instead.
            cdn = CDNArray[(int) Math.random() * 10 + (len - 1)];
            if (!AppConfig.getCDN().isEmpty()) {
                cdn = cdn.replace("http://", "http://" + AppConfig.getCDN());
            }
        }

        return cdn;
    }

}
