/*
 * Carries one device record and an integer error code on top of BaseEntry, with a nested
 * RecordBean that implements Serializable and declares its own fixed serialVersionUID. Every
 * member is a plain field behind a getter and setter that store or return it unchanged. Unset
 * numbers read 0, booleans false and Strings null; no value is checked or converted.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;

public class DeviceEntry extends BaseEntry {
    /**
     * Fixed rather than computed, so if BaseEntry makes this class Serializable, editing its
     * fields does not change the stream identifier; change it only to reject older serialized
     * copies.
     */
    private static final long serialVersionUID = 123456789012346L;

    /**
     * Null until setRecord is called; the reference is kept, not copied.
     */
    private RecordBean record;
    private int errorcode;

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
     * Static and Serializable on its own, so a record can be stored or passed without its
     * DeviceEntry wrapper.
     */
    public static class RecordBean implements Serializable {
        /**
         * Kept fixed so that adding a field still lets older serialized records read back, with
         * the new field at its default; changing a field's type can still make reading fail.
         */
        private static final long serialVersionUID = 123456789001L;

        private String accoffswitch;
        private String imei;
        /**
         * Reads false until setAvailable is called, so a record never given this value reports
         * false from isAvailable.
         */
        private boolean available;
        private String userremark;
        private String distributorremark;
        private int lifelong;
        /**
         * Times here are plain longs with no unit or range enforced, reading 0 until set;
         * selltime, distributortime, plattime and onlinetime are held the same way.
         */
        private long factorytime;
        private String simcard;
        private long distributortime;
        /**
         * Called name here, with id and carnum below, whereas the record in DeviceAndGpsoneEntry
         * uses devicename, deviceid and carnumber; code copying between the two must use each
         * class's own names.
         */
        private String name;
        /**
         * Reads 0 until set, which cannot be told apart from a stored id of 0.
         */
        private int id;
        /**
         * Held as a String, like the other switch fields, while overspeed below is an int; nothing
         * here parses it.
         */
        private String overspeedswitch;
        private long selltime;
        private int overspeed;
        private long plattime;
        private String devicetype;
        private String carnum;
        private long onlinetime;
        private int icontype;
        private String dooropenswitch;
        private String doorcloseswitch;
        private String acconswitch;
        /**
         * Only stored and returned, as in DeviceAndGpsoneEntry's record; no check or update logic
         * uses it here.
         */
        private long optimistic;

        public long getOptimistic() {
            return optimistic;
        }

        public void setOptimistic(long optimistic) {
            this.optimistic = optimistic;
        }

        public String getDooropenswitch() {
            return dooropenswitch;
        }

        public String getDoorcloseswitch() {
            return doorcloseswitch;
        }

        public void setDooropenswitch(String dooropenswitch) {
            this.dooropenswitch = dooropenswitch;
        }

        public void setDoorcloseswitch(String doorcloseswitch) {
            this.doorcloseswitch = doorcloseswitch;
        }

        /**
         * The is prefix makes bean-style tools expose this boolean as available, matching
         * setAvailable.
         */
        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public String getAcconswitch() {
            return acconswitch;
        }

        public void setAcconswitch(String acconswitch) {
            this.acconswitch = acconswitch;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getUserremark() {
            return userremark;
        }

        public void setUserremark(String userremark) {
            this.userremark = userremark;
        }

        public int getLifelong() {
            return lifelong;
        }

        public void setLifelong(int lifelong) {
            this.lifelong = lifelong;
        }

        public long getFactorytime() {
            return factorytime;
        }

        public void setFactorytime(long factorytime) {
            this.factorytime = factorytime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getOverspeed() {
            return overspeed;
        }

        public void setOverspeed(int overspeed) {
            this.overspeed = overspeed;
        }

        public String getDistributorremark() {
            return distributorremark;
        }

        public void setDistributorremark(String distributorremark) {
            this.distributorremark = distributorremark;
        }

        public String getSimcard() {
            return simcard;
        }

        public void setSimcard(String simcard) {
            this.simcard = simcard;
        }

        public long getDistributortime() {
            return distributortime;
        }

        public void setDistributortime(long distributortime) {
            this.distributortime = distributortime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOverspeedswitch() {
            return overspeedswitch;
        }

        public void setOverspeedswitch(String overspeedswitch) {
            this.overspeedswitch = overspeedswitch;
        }

        public long getSelltime() {
            return selltime;
        }

        public void setSelltime(long selltime) {
            this.selltime = selltime;
        }

        public long getPlattime() {
            return plattime;
        }

        public void setPlattime(long plattime) {
            this.plattime = plattime;
        }

        public String getDevicetype() {
            return devicetype;
        }

        public void setDevicetype(String devicetype) {
            this.devicetype = devicetype;
        }

        public String getCarnum() {
            return carnum;
        }

        public void setCarnum(String carnum) {
            this.carnum = carnum;
        }

        public long getOnlinetime() {
            return onlinetime;
        }

        public void setOnlinetime(long onlinetime) {
            this.onlinetime = onlinetime;
        }

        public String getAccoffswitch() {
            return accoffswitch;
        }

        public void setAccoffswitch(String accoffswitch) {
            this.accoffswitch = accoffswitch;
        }

        public int getIcontype() {
            return icontype;
        }

        public void setIcontype(int icontype) {
            this.icontype = icontype;
        }
    }
}
