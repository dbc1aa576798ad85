/*
 * Holds one request's endpoint and its parameter map, and builds the full query address by
 * URL-encoding each pair and joining it onto the endpoint with the right separator. The bare
 * endpoint stays separate, so callers can tell which request a response belongs to through getUrl.
 */
package com.lanvevan.tracker.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 一次网络请求: 接口地址 + 参数
 */
public class HttpPackageParams {
    private final String url;
    /**
     * The reference is stored as given; null is allowed and is treated as no parameters.
     */
    private final Map<String, String> params;

    public HttpPackageParams(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    /**
     * 接口地址(不含参数), 用来区分是哪个接口的返回
     */
    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * 接口地址 + URL编码后的参数
     */
    public String getUrlFull() {
        // Pairs are joined in the map's iteration order. A null key is skipped and a null value
        // gives "key=", so {q: "a b"} becomes "q=a+b".
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(encode(entry.getKey())).append('=');
                if (entry.getValue() != null) {
                    query.append(encode(entry.getValue()));
                }
            }
        }
        // With no usable pairs the endpoint comes back unchanged, with no trailing '?'.
        if (query.length() == 0) {
            return url;
        }
        StringBuilder full = new StringBuilder(url);
        // "api/list" gets '?', "api/list?x=1" gets '&', and an address already ending in '?' or
        // '&' gets no separator.
        if (url.indexOf('?') < 0) {
            full.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            full.append('&');
        }
        return full.append(query).toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this fallback to the raw text is
            // not expected to run.
            return value;
        }
    }
}
