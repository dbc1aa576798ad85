/*
 * Converts dp to pixels and reads the screen width, both from the current display metrics.
 */
package com.lanvevan.tracker.utils;

import android.content.Context;

public class DipUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values: 3dp at density 1.5 gives 4.5 + 0.5,
        // which is 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
