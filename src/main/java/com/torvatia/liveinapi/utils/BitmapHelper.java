package com.torvatia.liveinapi.utils;

import android.graphics.BitmapFactory;

public class BitmapHelper {

    /**
     * The largest power of two that keeps both decoded sides at least the requested size, read
     * from options filled by a bounds-only decode. Gives 1 when the image is already smaller.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= reqHeight
                && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
