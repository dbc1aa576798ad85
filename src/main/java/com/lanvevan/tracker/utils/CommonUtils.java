/*
 * Static helpers for app version info, the soft keyboard, the clipboard, zxing barcode scanning,
 * whether the Google Maps app is installed, great-circle distance, and reading an address out of
 * reverse-geocoding JSON. The helpers do not depend on each other, except that the version methods
 * share one package lookup.
 */
package com.lanvevan.tracker.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lanvevan.tracker.common.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * 地球平均半径(km)
     */
    private static final double EARTH_RADIUS = 6371.009;

    /**
     * A missing package gives null, and callers turn that into "" or 0 instead of failing.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 版本名, 如 "1.0"
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A null versionName also gives "", so callers never get null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 版本号
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 显示用的完整版本, 如 "1.0(1)"
     */
    public static String getWholeAppVersionName(Context context) {
        // If the package info cannot be read, this returns "(0)".
        return getAppVersionName(context) + "(" + getAppVersionCode(context) + ")";
    }

    /**
     * 隐藏当前Activity的软键盘
     */
    public static void hindKeyboard(Context context) {
        // Only an Activity has a window to take focus from, so any other context does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's token is used, so the keyboard still closes.
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 复制文字到剪贴板
     */
    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * 打开条码扫描(zxing), 结果由调用的Activity在onActivityResult中用IntentIntegrator.parseActivityResult读取
     */
    public static void scan(Context context) {
        // A non-Activity context starts no scan, because the result comes back through an
        // activity.
        if (context instanceof Activity) {
            new IntentIntegrator((Activity) context).initiateScan();
        }
    }

    /**
     * 是否安装了Google地图
     */
    public static boolean checkGoogleMapExist(Context context) {
        try {
            // Finding the package means the app is installed; not finding it throws, and the catch
            // returns false.
            context.getPackageManager().getPackageInfo(Constants.PACKAGE_GOOGLEMAP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 两点间的距离(km)
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula: a is the latitude difference and b the longitude difference, both in
        // radians.
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // s is the central angle in radians. Two points one degree of latitude apart on the same
        // meridian give s ≈ 0.017453, so the result is about 111.19 km.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /**
     * 两点间的距离(km)
     */
    public static double getDistance(LatLng start, LatLng end) {
        return getDistance(start.latitude, start.longitude, end.latitude, end.longitude);
    }

    /**
     * Google逆地址解析结果: results[0].formatted_address, 没有时返回""
     */
    public static String parseGoogleAddress(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Only status "OK" counts; every other status returns "".
            if (!"OK".equals(object.optString("status"))) {
                return "";
            }
            JSONArray results = object.optJSONArray("results");
            if (results == null || results.length() == 0) {
                return "";
            }
            // Only the first result is used.
            return results.getJSONObject(0).optString("formatted_address", "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /**
     * 平台逆地址解析结果: {"errorcode":0,"record":{"address":"..."}} (record也可以直接是地址字符串), 没有时返回""
     */
    public static String parseProtrackAddress(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing errorcode counts as 0, so the address is still read.
            if (object.optInt("errorcode", 0) != 0) {
                return "";
            }
            Object record = object.opt("record");
            if (record instanceof JSONObject) {
                // isNull is checked first, so a JSON null address gives "" rather than the text
                // "null".
                return ((JSONObject) record).isNull("address") ? "" : ((JSONObject) record).optString("address", "");
            }
            if (record instanceof String) {
                // A string record is returned as is.
                return (String) record;
            }
            // With no usable record, a top-level "address" is tried last.
            return object.isNull("address") ? "" : object.optString("address", "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }
}
