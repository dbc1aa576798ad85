/*
 * Carries an integer error code and a list of records, each holding a geofence id and name plus
 * the int fields geofencein and geofenceout. Every getter and setter returns or stores its value
 * unchanged, with no check.
 */
package com.lanvevan.tracker.model;

import java.util.List;

public class DeviceBindEfenceEntry {

    private int errorcode;
    /**
     * Null until setRecord is called; the list is kept by reference, so the caller's later edits
     * show through getRecord.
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

        private int geofenceid;
        private int geofencein;
        private String geofencename;
        private int geofenceout;

        public String getGeofencename() {
            return geofencename;
        }

        public void setGeofencename(String geofencename) {
            this.geofencename = geofencename;
        }

        public int getGeofenceid() {
            return geofenceid;
        }

        public void setGeofenceid(int geofenceid) {
            this.geofenceid = geofenceid;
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
    }
}
