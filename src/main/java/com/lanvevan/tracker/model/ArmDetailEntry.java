/*
 * Holds one alarm detail result: an int error code and a RecordBean with the alarm's times,
 * position, speed, course, device and handling fields. Every accessor is a plain getter or setter
 * with no checks, and nothing links errorcode to whether record is set.
 */
package com.lanvevan.tracker.model;

public class ArmDetailEntry extends BaseEntry {


    /**
     * Reads 0 until setErrorcode runs; this class never interprets the value.
     */
    private int errorcode;
    /**
     * Null until setRecord runs, so check it before reading alarm fields.
     */
    private RecordBean record;

    public RecordBean getRecord() {
        return record;
    }

    public void setRecord(RecordBean record) {
        this.record = record;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    /**
     * A static nested class, so instances exist without an outer ArmDetailEntry and carry no link
     * to its errorcode.
     */
    public static class RecordBean {

        /**
         * receivetime and gpstime are separate longs, so they may differ; this class enforces no
         * unit or ordering between them.
         */
        private long receivetime;
        private long gpstime;
        /**
         * alarmid is a long while deviceid is an int, so an id above 2147483647 fits here but not
         * in deviceid.
         */
        private long alarmid;
        private String status;
        private int speed;
        private int alarmtype;
        private String extra;
        private int course;
        private String devicename;
        /**
         * lng and lat are set independently and are not range-checked, so a half-updated record
         * can pair a new longitude with an old latitude.
         */
        private double lng;
        private int handlestatus;
        private double lat;
        private int deviceid;
        private String alarmname;

        public int getCourse() {
            return course;
        }

        public void setCourse(int course) {
            this.course = course;
        }

        public long getReceivetime() {
            return receivetime;
        }

        public void setReceivetime(long receivetime) {
            this.receivetime = receivetime;
        }

        public long getGpstime() {
            return gpstime;
        }

        public void setGpstime(long gpstime) {
            this.gpstime = gpstime;
        }

        public long getAlarmid() {
            return alarmid;
        }

        public void setAlarmid(long alarmid) {
            this.alarmid = alarmid;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getAlarmtype() {
            return alarmtype;
        }

        public void setAlarmtype(int alarmtype) {
            this.alarmtype = alarmtype;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getDevicename() {
            return devicename;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public int getHandlestatus() {
            return handlestatus;
        }

        public void setHandlestatus(int handlestatus) {
            this.handlestatus = handlestatus;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public int getDeviceid() {
            return deviceid;
        }

        public void setDeviceid(int deviceid) {
            this.deviceid = deviceid;
        }

        public String getAlarmname() {
            return alarmname;
        }

        public void setAlarmname(String alarmname) {
            this.alarmname = alarmname;
        }
    }
}
