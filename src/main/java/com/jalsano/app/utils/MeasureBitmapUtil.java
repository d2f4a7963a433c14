package com.jalsano.app.utils;

import android.graphics.Bitmap;

public class MeasureBitmapUtil {

    /**
     * The bitmap scaled down, keeping its aspect ratio, to fit inside reqWidth x reqHeight; a
     * bitmap that already fits is returned as is.
     */
    public static Bitmap decodeSampleBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= reqWidth && height <= reqHeight) {
            // This returns the same instance, not a copy.
            return bitmap;
        }
        // The smaller ratio makes both sides fit. For example, 2000x1000 into 500x500 gives a
        // scale of 0.25 and a result of 500x250.
        float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
        // Each side is kept at least 1 px, because createScaledBitmap throws on a zero size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * The pixels (width x height, ARGB) of the bitmap with its colours inverted (反色) and its
     * alpha kept.
     */
    public static int[] fanse(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Needs width x height ints. A 1000x1000 bitmap takes 4 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Keeps the alpha byte and flips RGB, so 0xFF102030 becomes 0xFFEFDFCF.
            pixels[i] = (pixels[i] & 0xFF000000) | (~pixels[i] & 0x00FFFFFF);
        }
        return pixels;
    }
}
