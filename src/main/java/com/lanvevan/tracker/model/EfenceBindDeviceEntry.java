/*
 * Carries an integer error code and a list of records, each with a device id and name plus the int
 * fields geofencein and geofenceout. The layout matches DeviceBindEfenceEntry, except that device
 * id and name stand where that class has geofence id and name. Every accessor stores or returns
 * its value unchanged.
 */
package com.lanvevan.tracker.model;

import java.util.List;

public class EfenceBindDeviceEntry {

    private int errorcode;
    /**
     * Null until setRecord is called; kept by reference, not copied.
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

    public static class RecordBean {

        private int geofencein;
        private int geofenceout;
        private String devicename;
        private int deviceid;

        public String getDevicename() {
            return devicename;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }

        public int getGeofencein() {
            return geofencein;
        }

        public void setGeofencein(int geofencein) {
            this.geofencein = geofencein;
        }

        public int getGeofenceout() {
            return geofenceout;
        }

        public void setGeofenceout(int geofenceout) {
            this.geofenceout = geofenceout;
        }

        public int getDeviceid() {
            return deviceid;
        }

        public void setDeviceid(int deviceid) {
            this.deviceid = deviceid;
        }
    }
}
