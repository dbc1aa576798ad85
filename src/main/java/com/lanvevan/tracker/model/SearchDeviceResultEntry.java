/*
 * Holds a device search reply: an error code plus matches, each with an int id, a display name and
 * the imei string.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * 搜索设备结果(search, type=2)
 */
public class SearchDeviceResultEntry {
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
         * An int id, while UserEntry keeps deviceid as a long.
         */
        private int id;
        private String name;
        /**
         * Held as a String, so leading zeros and the full length survive; no format check is made.
         */
        private String imei;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }
    }
}
