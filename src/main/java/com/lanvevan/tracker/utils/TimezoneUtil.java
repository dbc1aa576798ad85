/*
 * Turns a UTC offset in whole minutes into a fixed "UTC±HH:MM" label from a static table, and
 * falls back to the UTC+08:00 label for any offset the table lacks.
 */
package com.lanvevan.tracker.utils;

import java.util.HashMap;
import java.util.Map;

public class TimezoneUtil {

    /**
     * Keys are offsets in minutes, negative west of UTC, so 330 maps to "UTC+05:30"; it is filled
     * once when the class loads and is only read afterwards.
     */
    private static final Map<Integer, String> timezoneMap = new HashMap<>();

    static {
        timezoneMap.put(-720, "UTC-12:00");
        timezoneMap.put(-660, "UTC-11:00");
        timezoneMap.put(-600, "UTC-10:00");
        timezoneMap.put(-570, "UTC-09:30");
        timezoneMap.put(-540, "UTC-09:00");
        timezoneMap.put(-480, "UTC-08:00");
        timezoneMap.put(-420, "UTC-07:00");
        timezoneMap.put(-360, "UTC-06:00");
        timezoneMap.put(-300, "UTC-05:00");
        timezoneMap.put(-240, "UTC-04:00");
        timezoneMap.put(-210, "UTC-03:30");
        timezoneMap.put(-180, "UTC-03:00");
        timezoneMap.put(-120, "UTC-02:00");
        timezoneMap.put(-60, "UTC-01:00");
        // Zero is labelled with a minus sign, not a plus.
        timezoneMap.put(0, "UTC-00:00");
        timezoneMap.put(60, "UTC+01:00");
        timezoneMap.put(120, "UTC+02:00");
        timezoneMap.put(180, "UTC+03:00");
        timezoneMap.put(210, "UTC+03:30");
        timezoneMap.put(240, "UTC+04:00");
        timezoneMap.put(270, "UTC+04:30");
        timezoneMap.put(300, "UTC+05:00");
        timezoneMap.put(330, "UTC+05:30");
        timezoneMap.put(360, "UTC+06:00");
        timezoneMap.put(390, "UTC+06:30");
        timezoneMap.put(420, "UTC+07:00");
        timezoneMap.put(480, "UTC+08:00");
        timezoneMap.put(540, "UTC+09:00");
        timezoneMap.put(570, "UTC+09:30");
        timezoneMap.put(600, "UTC+10:00");
        timezoneMap.put(630, "UTC+10:30");
        timezoneMap.put(660, "UTC+11:00");
        timezoneMap.put(720, "UTC+12:00");
        timezoneMap.put(765, "UTC+12:45");
        timezoneMap.put(780, "UTC+13:00");
        timezoneMap.put(840, "UTC+14:00");
    }

    /**
     * tzId is looked up as a minute offset; for example 345 has no entry, so the result is
     * "UTC+08:00".
     */
    public static String getTimezoneDesplay(int tzId) {
        String display = timezoneMap.get(tzId);
        if (display == null) {
            // 8 * 60 = 480 is the UTC+08:00 key, so this method never returns null.
            return timezoneMap.get(8 * 60);
        }
        return display;
    }
}
