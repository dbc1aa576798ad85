/*
 * Holds an alarm-list result: an error code plus a list of alarm records. Each record carries the
 * alarm, customer and device ids, the device name, an alarm type code with its display name, and a
 * receive time. The outer class is filled and read only through its setters and getters. Each
 * record is Serializable, so records can be passed between screens as Intent or Bundle extras.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * 告警列表 (method=alarmList)
 */
public class ArmListEntry extends BaseEntry {

    /**
     * Defaults to 0 until set.
     */
    private int errorcode;
    /**
     * Stays null until setRecord is called, so readers should check for null before iterating.
     */
    private List<RecordBean> record;

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public List<RecordBean> getRecord() {
        return record;
    }

    public void setRecord(List<RecordBean> record) {
        this.record = record;
    }

    /**
     * Implements Serializable so a single alarm can travel in an Intent or Bundle. Its field names
     * and types form its serialized shape.
     */
    public static class RecordBean implements Serializable {

        private long alarmid;
        private long customerid;
        /**
         * An int, unlike the long alarm and customer ids, so device ids stored here must fit in 32
         * bits.
         */
        private int deviceid;
        private String devicename;
        private int alarmtype;
        private String alarmname;
        private long receivetime;

        public long getAlarmid() {
            return alarmid;
        }

        public void setAlarmid(long alarmid) {
            this.alarmid = alarmid;
        }

        public long getCustomerid() {
            return customerid;
        }

        public void setCustomerid(long customerid) {
            this.customerid = customerid;
        }

        public int getDeviceid() {
            return deviceid;
        }

        public void setDeviceid(int deviceid) {
            this.deviceid = deviceid;
        }

        public String getDevicename() {
            return devicename;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }

        public int getAlarmtype() {
            return alarmtype;
        }

        public void setAlarmtype(int alarmtype) {
            this.alarmtype = alarmtype;
        }

        public String getAlarmname() {
            return alarmname;
        }

        public void setAlarmname(String alarmname) {
            this.alarmname = alarmname;
        }

        public long getReceivetime() {
            return receivetime;
        }

        public void setReceivetime(long receivetime) {
            this.receivetime = receivetime;
        }
    }
}
