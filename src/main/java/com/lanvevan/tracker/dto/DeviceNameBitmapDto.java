/*
 * Immutable pairing of a bitmap with two float anchors; the constructor fixes all three values and
 * the getters only read them, so changing any value needs a new instance.
 */
package com.lanvevan.tracker.dto;

import android.graphics.Bitmap;

/**
 * 地图上设备的图标(设备图标+名称标签)及其锚点(0..1, 相对图标宽高)
 */
public class DeviceNameBitmapDto {
    private final Bitmap bitmap;
    /**
     * Anchors are fractions of the bitmap's size, so 0.5 and 1.0 would point at the bottom centre.
     */
    private final float infoWindowAnchorX;
    private final float infoWindowAnchorY;

    public DeviceNameBitmapDto(Bitmap bitmap, float infoWindowAnchorX, float infoWindowAnchorY) {
        this.bitmap = bitmap;
        this.infoWindowAnchorX = infoWindowAnchorX;
        this.infoWindowAnchorY = infoWindowAnchorY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getInfoWindowAnchorX() {
        return infoWindowAnchorX;
    }

    public float getInfoWindowAnchorY() {
        return infoWindowAnchorY;
    }
}
