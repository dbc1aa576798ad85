/*
 * Reads a single top-level value from a JSON string. A missing key or a parse error gives a
 * fallback instead of an exception: -1 for ints and "" for strings.
 */
package com.lanvevan.tracker.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 取json第一层key对应的int值, 没有或不是数字时返回-1
     */
    public static int getIntByKey(String key, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optInt also converts numeric strings such as "5"; anything else gives -1.
            return object.optInt(key, -1);
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * 取json第一层key对应的字符串, 没有时返回""
     */
    public static String getStrByKey(String key, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A JSON null gives "" rather than the text "null".
            return object.isNull(key) ? "" : object.optString(key, "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }
}
