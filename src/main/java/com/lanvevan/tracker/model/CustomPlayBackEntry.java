/*
 * One playback point holding latitude, longitude, time, speed and heading as separate typed
 * values.
 */
package com.lanvevan.tracker.model;

/**
 * 轨迹回放中的一个点, 由 PlayBackEntry 的 record 字符串解析而来
 * (经度,纬度,时间毫秒,速度,航向)
 */
public class CustomPlayBackEntry {

    /**
     * Fields are declared lat before lng, the reverse of the source string order, so a parser must
     * swap the first two values.
     */
    private double lat;
    private double lng;
    private long time;
    private double speed;
    private int hangxiang;   // 航向

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getHangxiang() {
        return hangxiang;
    }

    public void setHangxiang(int hangxiang) {
        this.hangxiang = hangxiang;
    }
}
