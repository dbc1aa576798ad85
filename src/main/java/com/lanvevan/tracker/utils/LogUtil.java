/*
 * Writes error and info messages under one shared tag, only when the debug flag is on.
 */
package com.lanvevan.tracker.utils;

import android.util.Log;

import com.lanvevan.tracker.common.Constants;

/**
 * 日志: 只在 Constants.Config.DEBUG 时输出
 */
public class LogUtil {
    private static final String TAG = "Tracker";

    public static void e(String msg) {
        if (Constants.Config.DEBUG) {
            // String.valueOf turns a null message into "null", so Log never receives null.
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (Constants.Config.DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
