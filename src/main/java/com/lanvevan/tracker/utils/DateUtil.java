/*
 * Converts between epoch milliseconds, Date objects and fixed text patterns in the device's local
 * time zone, builds a short day/hour/minute text for a duration, and gives the current offset from
 * UTC. Every conversion makes its own formatter, and formatting or parsing problems give "", null
 * or 0 instead of exceptions.
 */
package com.lanvevan.tracker.utils;

import android.content.Context;

import com.lanvevan.tracker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具: 时间均为毫秒, 本地时区
 */
public class DateUtil {
    private static final String PATTERN_FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String PATTERN_YMD = "yyyy-MM-dd";
    private static final String PATTERN_YMDHM = "yyyy-MM-dd HH:mm";

    private static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat on each call avoids sharing one across threads. Locale.ENGLISH
        // keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"(各字段可不补0) 转 Date, 失败返回null
     */
    public static Date getDateByStringTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so unpadded fields such as "2020-1-5 8:3:9"
            // still parse.
            return new SimpleDateFormat(PATTERN_FULL, Locale.ENGLISH).parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"(各字段可不补0) 转毫秒, 失败返回0
     */
    public static long getLongByStringTime(String time) {
        Date date = getDateByStringTime(time);
        // 0 on failure is the same value as the epoch itself.
        return date == null ? 0 : date.getTime();
    }

    /**
     * 毫秒转 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getStringTimeByLong(long time) {
        return format(new Date(time), PATTERN_FULL);
    }

    /**
     * 毫秒转 "yyyy-MM-dd"
     */
    public static String getYMDByLongTime(long time) {
        return format(new Date(time), PATTERN_YMD);
    }

    /**
     * Date 转 "yyyy-MM-dd"
     */
    public static String getYMDByDateTime(Date date) {
        return format(date, PATTERN_YMD);
    }

    /**
     * Date 转 "yyyy-MM-dd HH:mm"
     */
    public static String getYyyyMMddHHmm(Date date) {
        return format(date, PATTERN_YMDHM);
    }

    /**
     * 时长(毫秒)的描述, 如 "1d 2h 3min", 不足1分钟为 "0min"
     */
    public static String getTimeDescription(long duration, Context context) {
        // Negative durations count as 0, and seconds are dropped. For 93,784,000 ms: 1563 minutes,
        // 1 day, 2 hours and 3 minutes left over.
        long minutes = Math.max(duration, 0) / (60 * 1000);
        long days = minutes / (24 * 60);
        long hours = minutes % (24 * 60) / 60;
        minutes = minutes % 60;
        StringBuilder sb = new StringBuilder();
        // Zero parts are left out, so exactly 60 minutes gives "1" plus the hour unit alone. The
        // unit texts come from string resources.
        if (days > 0) {
            sb.append(days).append(context.getString(R.string.timeUnitDay));
        }
        if (hours > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(hours).append(context.getString(R.string.timeUnitHour));
        }
        // The minute part also appears when nothing else was written, so a duration under a minute
        // still shows 0 minutes.
        if (minutes > 0 || sb.length() == 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(minutes).append(context.getString(R.string.timeUnitMinute));
        }
        return sb.toString();
    }

    /**
     * 当前时区与UTC相差的分钟数, 东区为正(如 UTC+8 为 480)
     */
    public static int getTimeZoneMinutes() {
        // The offset is taken at the current moment, so it includes daylight saving time when that
        // applies.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 1000);
    }
}
