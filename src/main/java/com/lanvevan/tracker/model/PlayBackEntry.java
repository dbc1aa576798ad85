/*
 * Carries a playback reply as an error code and the whole track as one unparsed string; no
 * splitting happens here, so "a,b,c,d,e;f,g,h,i,j" stays a single value holding two points.
 */
package com.lanvevan.tracker.model;

/**
 * 轨迹回放 (method=playback), record 为 "lng,lat,time,speed,course;..."
 */
public class PlayBackEntry extends BaseEntry {

    private int errorcode;
    private String record;

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }
}
