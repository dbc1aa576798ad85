/*
 * Checks and requests Android runtime permissions. askPermissions asks the system only when
 * checkPermission finds something missing, and the answer arrives later in the activity's
 * callback. checkLocationPermission reuses checkPermission with both location permissions.
 */
package com.lanvevan.tracker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限请求和验证
 */
public class PermissionUtil {

    /**
     * 请求指定权限，请在{@link Activity#onRequestPermissionsResult(int, String[], int[])}中处理返回值
     *
     * @param activity     context
     * @param requestCode  请求码
     * @param permissions  权限列表
     */
    public static void askPermissions(Activity activity, int requestCode, String permissions[]) {
        // A null activity makes no request and gives no error.
        if (activity == null) return;
        if (!checkPermission(activity, permissions)) {//缺少权限
            // The whole array is passed on, including permissions that are already granted.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * 验证权限是否已获得
     */
    public static boolean checkPermission(Context context, String... permissions) {
        // This check runs before the null test, so a null context still returns true below API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;//6.0以前所有权限都默认有
        }

        if (context == null) {
            return false;
        }

        // Every permission must be granted; an empty array never enters the loop and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 验证定位权限
     */
    public static boolean checkLocationPermission(Context context) {
        // Both are required, so granting only coarse location returns false.
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
