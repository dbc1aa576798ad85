/*
 * Carries one record of device and position values together with an integer error code, as a plain
 * data holder in which no method computes, converts or validates anything. Each field is reached
 * through its own getter and setter, which return or overwrite it unchanged. Only the nested
 * RecordBean implements Serializable, so a record can be stored or passed on without its wrapper.
 * Fields never set keep the Java defaults of 0, 0.0, false or null, except four int status fields
 * that start at -1.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;

public class DeviceAndGpsoneEntry {

    /**
     * Null until setRecord is called, so callers of getRecord have to allow for a missing record.
     */
    private RecordBean record;
    /**
     * Reads 0 until setErrorcode runs; no range or meaning is checked here.
     */
    private int errorcode;

    public RecordBean getRecord() {
        return record;
    }

    /**
     * Keeps the given reference rather than a copy, so later edits to that RecordBean show through
     * getRecord.
     */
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
     * Static, so it holds no link to an outer instance. With no declared serialVersionUID the JVM
     * computes one from the class shape, and adding or removing a field or method changes it.
     * Copies serialized before such an edit then fail to read back with InvalidClassException.
     */
    public static class RecordBean implements Serializable {

        private String devicetype;
        private int accstatus;
        private String status;
        private int icontype;
        /**
         * The switch values are held as Strings, unlike the int overspeed; nothing here parses
         * them, so a reader must handle null and any text format.
         */
        private String accoffswitch;
        /**
         * Like every time value in this record it is a plain long with no unit, zone or range
         * enforced, and it reads 0 until set.
         */
        private long acctime;
        private int deviceid;
        /**
         * Together with lng it defaults to 0.0, so a record whose position was never set reads as
         * 0.0, 0.0, which cannot be told apart from a real zero coordinate.
         */
        private double lat;
        private int overspeed;
        private String carnumber;
        /**
         * The explicit false equals the Java default, so removing the initializer changes nothing;
         * it only states the starting value.
         */
        private boolean hastirealarm = false;
        private boolean hastirepressure = false;
        private long systime;
        private String imei;
        private double lng;
        private int hasrecord;
        private boolean block;
        private long airconditiontime;
        private int speed;
        /**
         * Starts at -1 instead of 0, so a record whose setDefencestatus was never called reads -1
         * and a stored 0 stays distinguishable from unset.
         */
        private int defencestatus = -1;
        private String overspeedswitch;
        private long gpstime;
        private int course;
        private int lifelong;
        /**
         * Held as text, not a number, so callers that compare it must parse it and allow for null;
         * fuel below is kept the same way.
         */
        private String temperature;
        private String fuel;
        private long servertime;
        private int airconditionstatus;
        private long plattime;
        private String devicename;
        private int groupid;
        private String acconswitch;
        /**
         * A String, while externalpower just below is a double; code reading both must parse this
         * one itself.
         */
        private String battery;
        private double externalpower;
        private long onlinetime;
        private long hearttime;
        private String doorcloseswitch;
        private String dooropenswitch;
        private String simcard;
        /**
         * Stored as text, and no 0 to 100 range is checked, so out-of-range or non-numeric values
         * pass through unchanged.
         */
        private String fuelpercentage; //燃油百分比%
        private int doorstatus = -1; //门状态
        /**
         * Like doorstatus and chargestatus it starts at -1, so a record never given this value
         * reads -1 rather than 0.
         */
        private int oilpowerstatus = -1; //油断电状态
        private int chargestatus = -1; // 0:否 1:是 -1:未知
        private int engineidlestatus;
        private long engineidlestarttime;
        /**
         * Only stored and returned; nothing in this class compares, increments or otherwise uses
         * it.
         */
        private long optimistic;

        public long getOptimistic() {
            return optimistic;
        }

        public void setOptimistic(long optimistic) {
            this.optimistic = optimistic;
        }

        public int getEngineidlestatus() {
            return engineidlestatus;
        }

        public void setEngineidlestatus(int engineidlestatus) {
            this.engineidlestatus = engineidlestatus;
        }

        public long getEngineidlestarttime() {
            return engineidlestarttime;
        }

        public void setEngineidlestarttime(long engineidlestarttime) {
            this.engineidlestarttime = engineidlestarttime;
        }

        public String getBattery() {
            return battery;
        }

        public void setBattery(String battery) {
            this.battery = battery;
        }

        public String getAccoffswitch() {
            return accoffswitch;
        }

        public void setAccoffswitch(String accoffswitch) {
            this.accoffswitch = accoffswitch;
        }

        public int getChargestatus() {
            return chargestatus;
        }

        public void setChargestatus(int chargestatus) {
            this.chargestatus = chargestatus;
        }

        public int getLifelong() {
            return lifelong;
        }

        public void setLifelong(int lifelong) {
            this.lifelong = lifelong;
        }

        public String getAcconswitch() {
            return acconswitch;
        }

        public void setAcconswitch(String acconswitch) {
            this.acconswitch = acconswitch;
        }

        public String getFuel() {
            return fuel;
        }

        public void setFuel(String fuel) {
            this.fuel = fuel;
        }

        public long getOnlinetime() {
            return onlinetime;
        }

        public void setOnlinetime(long onlinetime) {
            this.onlinetime = onlinetime;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public String getDevicetype() {
            return devicetype;
        }

        public void setDevicetype(String devicetype) {
            this.devicetype = devicetype;
        }

        public String getFuelpercentage() {
            return fuelpercentage;
        }

        public void setFuelpercentage(String fuelpercentage) {
            this.fuelpercentage = fuelpercentage;
        }

        public long getHearttime() {
            return hearttime;
        }

        public void setHearttime(long hearttime) {
            this.hearttime = hearttime;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        /**
         * Declared among the methods, which has no effect on behaviour; like the other booleans it
         * reads false until setValidate runs.
         */
        private boolean validate;

        /**
         * Boolean getters use the is prefix, so JavaBeans-style tools name the property
         * hastirealarm, matching the setter.
         */
        public boolean isHastirealarm() {
            return hastirealarm;
        }

        public void setHastirealarm(boolean hastirealarm) {
            this.hastirealarm = hastirealarm;
        }

        public int getCourse() {
            return course;
        }

        public void setCourse(int course) {
            this.course = course;
        }

        public boolean isBlock() {
            return block;
        }

        public void setBlock(boolean block) {
            this.block = block;
        }

        public long getAcctime() {
            return acctime;
        }

        public void setAcctime(long acctime) {
            this.acctime = acctime;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public int getOilpowerstatus() {
            return oilpowerstatus;
        }

        public void setOilpowerstatus(int oilpowerstatus) {
            this.oilpowerstatus = oilpowerstatus;
        }

        public boolean isValidate() {
            return validate;
        }

        public void setValidate(boolean validate) {
            this.validate = validate;
        }

        public String getSimcard() {
            return simcard;
        }

        public void setSimcard(String simcard) {
            this.simcard = simcard;
        }

        /**
         * Declared apart from the other fields; it reads 0 until set, and nothing here orders it
         * against the other time values.
         */
        private long distributortime;

        public long getDistributortime() {
            return distributortime;
        }

        public void setDistributortime(long distributortime) {
            this.distributortime = distributortime;
        }

        public int getIcontype() {
            return icontype;
        }

        public void setIcontype(int icontype) {
            this.icontype = icontype;
        }

        /**
         * Reads 0 until set; this class never compares it with any clock or other time value.
         */
        private long expiretime;

        public long getExpiretime() {
            return expiretime;
        }

        public void setExpiretime(long expiretime) {
            this.expiretime = expiretime;
        }

        public String getDoorcloseswitch() {
            return doorcloseswitch;
        }

        public void setDoorcloseswitch(String doorcloseswitch) {
            this.doorcloseswitch = doorcloseswitch;
        }

        public int getAirconditionstatus() {
            return airconditionstatus;
        }

        public void setAirconditionstatus(int airconditionstatus) {
            this.airconditionstatus = airconditionstatus;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public int getGroupid() {
            return groupid;
        }

        public void setGroupid(int groupid) {
            this.groupid = groupid;
        }

        public double getExternalpower() {
            return externalpower;
        }

        public void setExternalpower(double externalpower) {
            this.externalpower = externalpower;
        }

        /**
         * Uses a field declared just below; Java allows this because fields are class members,
         * whose textual order does not affect access from methods.
         */
        public int getHasobddata() {
            return hasobddata;
        }

        public void setHasobddata(int hasobddata) {
            this.hasobddata = hasobddata;
        }

        private int hasobddata;

        public long getServertime() {
            return servertime;
        }

        public void setServertime(long servertime) {
            this.servertime = servertime;
        }

        public int getAccstatus() {
            return accstatus;
        }

        public void setAccstatus(int accstatus) {
            this.accstatus = accstatus;
        }

        public long getSystime() {
            return systime;
        }

        public void setSystime(long systime) {
            this.systime = systime;
        }

        /**
         * Returns 0 when never set, which looks the same as a stored id of 0.
         */
        public int getDeviceid() {
            return deviceid;
        }

        public void setDeviceid(int deviceid) {
            this.deviceid = deviceid;
        }

        public String getOverspeedswitch() {
            return overspeedswitch;
        }

        public void setOverspeedswitch(String overspeedswitch) {
            this.overspeedswitch = overspeedswitch;
        }

        public int getOverspeed() {
            return overspeed;
        }

        public void setOverspeed(int overspeed) {
            this.overspeed = overspeed;
        }

        public boolean isHastirepressure() {
            return hastirepressure;
        }

        public void setHastirepressure(boolean hastirepressure) {
            this.hastirepressure = hastirepressure;
        }

        public int getDoorstatus() {
            return doorstatus;
        }

        public void setDoorstatus(int doorstatus) {
            this.doorstatus = doorstatus;
        }

        public String getCarnumber() {
            return carnumber;
        }

        public void setCarnumber(String carnumber) {
            this.carnumber = carnumber;
        }

        public String getDooropenswitch() {
            return dooropenswitch;
        }

        public void setDooropenswitch(String dooropenswitch) {
            this.dooropenswitch = dooropenswitch;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public int getHasrecord() {
            return hasrecord;
        }

        public void setHasrecord(int hasrecord) {
            this.hasrecord = hasrecord;
        }

        public String getDevicename() {
            return devicename;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }

        public long getAirconditiontime() {
            return airconditiontime;
        }

        public void setAirconditiontime(long airconditiontime) {
            this.airconditiontime = airconditiontime;
        }

        public long getGpstime() {
            return gpstime;
        }

        public void setGpstime(long gpstime) {
            this.gpstime = gpstime;
        }

        /**
         * Returns -1 for a record never given a value, per the field's initializer.
         */
        public int getDefencestatus() {
            return defencestatus;
        }

        public void setDefencestatus(int defencestatus) {
            this.defencestatus = defencestatus;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Stores the reference as given, null included, with no trimming or check of the text.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public long getPlattime() {
            return plattime;
        }

        /**
         * Like every setter in this record it overwrites the field directly, with no validation.
         */
        public void setPlattime(long plattime) {
            this.plattime = plattime;
        }
    }
}
