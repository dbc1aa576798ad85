/*
 * List response for a user's devices: an error code and a list of records, each a device id and a
 * name.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * 用户的设备列表(deviceList)
 */
public class DeviceListEntry {
    private int errorcode;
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

    public static class RecordBean {
        /**
         * An int here, while CustomAccountEntry keeps deviceid as a long, so moving that long back
         * into this field needs a narrowing cast.
         */
        private int deviceid;
        private String devicename;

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
    }
}
