/*
 * Holds a geofence list result: an int error code and a list of RecordBean items, each with an id,
 * a name, a colour string, an int type and a parameter string, all through unchecked getters and
 * setters.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

public class CustomerGeofenceListEntry extends BaseEntry {



    private int errorcode;
    /**
     * setRecord keeps the given list itself, and the list reads null until set.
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
     * Serializable with no declared serialVersionUID, so Java derives the id from the fields;
     * changing them breaks loading of older serialized copies.
     */
    public static class RecordBean implements Serializable {

        private String geofencename;
        private String color;
        private int geofenceid;
        /**
         * geofenceparam is one opaque string; this class does not parse it or check it against
         * geofencetype.
         */
        private String geofenceparam;
        private int geofencetype;

        public String getGeofencename() {
            return geofencename;
        }

        public void setGeofencename(String geofencename) {
            this.geofencename = geofencename;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getGeofenceid() {
            return geofenceid;
        }

        public void setGeofenceid(int geofenceid) {
            this.geofenceid = geofenceid;
        }

        public String getGeofenceparam() {
            return geofenceparam;
        }

        public void setGeofenceparam(String geofenceparam) {
            this.geofenceparam = geofenceparam;
        }

        public int getGeofencetype() {
            return geofencetype;
        }

        public void setGeofencetype(int geofencetype) {
            this.geofencetype = geofencetype;
        }
    }
}
