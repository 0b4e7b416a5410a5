package com.hc.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Decodes a drawable resource; null if it is not a bitmap.
     */
    public static Bitmap getBitmapById(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Scales and centre-crops the bitmap to exactly width x height. Returns null for a null
     * bitmap.
     */
    public static Bitmap getBitmapThumbnail(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }
}
