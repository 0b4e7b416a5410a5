package com.hc.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display options for the universal image loader.
 */
public class ImageLoaderDisOptionsUitls {

    /**
     * For pictures and guide/ad images: defaultImg shows while loading, for an empty URI and on
     * failure. Cached in memory and on disk, decoded as RGB_565 at the view's size.
     */
    public static DisplayImageOptions getLocalImageDisOptions(int defaultImg) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImg)
                .showImageForEmptyUri(defaultImg)
                .showImageOnFail(defaultImg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * For head portraits: defaultIcon shows while loading, for an empty URI and on failure.
     * Cached in memory and on disk.
     */
    public static DisplayImageOptions getUserIconDisOptions(int defaultIcon) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultIcon)
                .showImageForEmptyUri(defaultIcon)
                .showImageOnFail(defaultIcon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }
}
