/*
 * List response of a device's geofences: an error code and a list of records, each with an id,
 * name, shape type, shape parameters, an open flag, an alarm type and a phone number. The outer
 * class extends BaseEntry and RecordBean implements Serializable. Single fences can therefore be
 * serialized on their own. RecordBean declares no serialVersionUID, so its id is computed from the
 * class shape.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * 设备电子围栏列表 (method=efencelist), shapetype 2 圆形 3 多边形
 */
public class EfenceListEntry extends BaseEntry {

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

    public static class RecordBean implements Serializable {

        private int efenceid;
        private String efencename;
        /**
         * Decides how shapeparam must be parsed; only 2 and 3 are listed, and nothing here rejects
         * other values.
         */
        private int shapetype;
        /**
         * A raw string whose layout depends on shapetype; it is never parsed in this class.
         */
        private String shapeparam;
        private int isopen;
        private int alarmtype;
        private String phonenumber;

        public int getEfenceid() {
            return efenceid;
        }

        public void setEfenceid(int efenceid) {
            this.efenceid = efenceid;
        }

        public String getEfencename() {
            return efencename;
        }

        public void setEfencename(String efencename) {
            this.efencename = efencename;
        }

        public int getShapetype() {
            return shapetype;
        }

        public void setShapetype(int shapetype) {
            this.shapetype = shapetype;
        }

        public String getShapeparam() {
            return shapeparam;
        }

        public void setShapeparam(String shapeparam) {
            this.shapeparam = shapeparam;
        }

        public int getIsopen() {
            return isopen;
        }

        public void setIsopen(int isopen) {
            this.isopen = isopen;
        }

        public int getAlarmtype() {
            return alarmtype;
        }

        public void setAlarmtype(int alarmtype) {
            this.alarmtype = alarmtype;
        }

        public String getPhonenumber() {
            return phonenumber;
        }

        public void setPhonenumber(String phonenumber) {
            this.phonenumber = phonenumber;
        }
    }
}
