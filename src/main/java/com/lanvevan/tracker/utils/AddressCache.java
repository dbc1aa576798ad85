/*
 * Keeps up to 200 address strings in a least-recently-used cache keyed by a "lat,lng" text. Each
 * public method is synchronized on the class, ignores a null or empty coordinate string, and
 * normalizes it through buildKey first.
 */
package com.lanvevan.tracker.utils;

import android.text.TextUtils;
import android.util.LruCache;

public class AddressCache {
    private static final int MAX_SIZE = 200;
    private static final int LATLNG_ENLARGE = 1000000;
    private static final LruCache<String, String> cache = new LruCache<>(MAX_SIZE);

    public synchronized static void put(String latlng, String address) {
        if (TextUtils.isEmpty(latlng)) {
            return;
        }
        cache.put(buildKey(latlng), address);
    }

    public synchronized static String get(String latlng) {
        if (TextUtils.isEmpty(latlng)) {
            return null;
        }
        return cache.get(buildKey(latlng));
    }

    public synchronized static void remove(String latlng) {
        if (TextUtils.isEmpty(latlng)) {
            return;
        }
        cache.remove(buildKey(latlng));
    }

    // Key is built from "lat,lng" scaled to integer micro-degrees
    private static String buildKey(String latlng) {
        // Input without a comma or with non-numeric parts throws here. For example, "1.5,2.25"
        // gives 1500000 and 2250000 and the key "15000002250000". The (int) cast truncates, so
        // points less than a micro-degree apart share one key.
        String[] tmpArray = latlng.split(",");
        String lat = "" + (int) (LATLNG_ENLARGE * Double.parseDouble(tmpArray[0]));
        String lng = "" + (int) (LATLNG_ENLARGE * Double.parseDouble(tmpArray[1]));
        return lat + lng;
    }
}
