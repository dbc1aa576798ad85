/*
 * Builds universal-image-loader display options for avatar images. Memory and disk caching are on,
 * EXIF orientation is applied, and bitmaps use RGB_565. The overload that takes a radius adds a
 * RoundedBitmapDisplayer for rounded corners.
 */
package com.lanvevan.tracker.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 头像图片的显示参数(universal-image-loader)
 */
public class ImageOptions {

    /**
     * 头像: 直角
     */
    public static DisplayImageOptions getHeaderOptions() {
        return getHeaderBuilder().build();
    }

    /**
     * 头像: 圆角
     *
     * @param radius 圆角半径(px)
     */
    public static DisplayImageOptions getHeaderOptions(int radius) {
        return getHeaderBuilder().displayer(new RoundedBitmapDisplayer(radius)).build();
    }

    private static DisplayImageOptions.Builder getHeaderBuilder() {
        // A fresh builder is made on each call, so the rounded displayer never reaches the plain
        // options. RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
