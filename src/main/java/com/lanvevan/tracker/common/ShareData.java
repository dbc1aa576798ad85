/*
 * Wraps one app-wide SharedPreferences file named "ShareData" with typed getters and setters; the
 * values do not depend on which account is logged in. Each setter opens its own editor and calls
 * apply(). The disk write happens in the background, but a read right after the setter already
 * sees the new value.
 */
package com.lanvevan.tracker.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局通用数据(kv小数据), 与登录账号无关, 保存在SharedPreferences中
 */
public class ShareData {
    private static final String PREFS_NAME = "ShareData";

    private final SharedPreferences mPreferences;

    public ShareData(Context context) {
        // Uses the application context, so holding this object does not keep an activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * 删除一个key
     */
    public void clearInfo(String key) {
        // After a key is removed, the getters return their default value for it.
        mPreferences.edit().remove(key).apply();
    }
}
