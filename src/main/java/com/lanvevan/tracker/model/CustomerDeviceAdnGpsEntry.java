/*
 * Holds a device list result: an int error code and one RecordBean with the server time, a
 * haschild flag, a list of GroupsBean groups and a list of DataBean devices. Each DataBean carries
 * a groupid of the same int type as GroupsBean.groupid, so devices can be placed under groups by
 * matching those values. RecordBean and both nested types implement Serializable, so a whole
 * record can be passed as one serialized object when its lists are serializable. All members are
 * getters and setters that store and return values unchanged.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

public class CustomerDeviceAdnGpsEntry extends BaseEntry {


    /**
     * Reads 0 until setErrorcode runs; nothing here relates it to record.
     */
    private int errorcode;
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
     * No serialVersionUID is declared, so Java derives one from the class shape; adding or
     * removing fields makes older serialized copies fail to load.
     */
    public static class RecordBean implements Serializable {

        private long servertime;
        private boolean haschild;
        /**
         * Both lists are stored by reference and are null until set; serializing RecordBean needs
         * their List implementations to be serializable too, as ArrayList is.
         */
        private List<GroupsBean> groups;
        private List<DataBean> data;

        /**
         * haschild is read through isHaschild and reads false until set.
         */
        public boolean isHaschild() {
            return haschild;
        }

        public void setHaschild(boolean haschild) {
            this.haschild = haschild;
        }

        public long getServertime() {
            return servertime;
        }

        public void setServertime(long servertime) {
            this.servertime = servertime;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public List<GroupsBean> getGroups() {
            return groups;
        }

        public void setGroups(List<GroupsBean> groups) {
            this.groups = groups;
        }

        /**
         * Also Serializable without a serialVersionUID, so field changes alter its derived id as
         * well.
         */
        public static class GroupsBean implements Serializable {

            private int groupid;
            private String groupname;
            /**
             * Starts true, so a group built without setOpen reads as open; groupid and groupname
             * start at 0 and null.
             */
            private boolean isOpen = true;

            /**
             * The accessors are named getName and setName but read and write the groupname field,
             * so searching for groupname accessors finds none.
             */
            public String getName() {
                return groupname;
            }

            public void setName(String name) {
                this.groupname = name;
            }

            public int getGroupid() {
                return groupid;
            }

            public void setGroupid(int groupid) {
                this.groupid = groupid;
            }

            /**
             * isOpen and setOpen touch only this flag; the group's id and name stay as they are,
             * and no DataBean entry changes.
             */
            public boolean isOpen() {
                return isOpen;
            }

            public void setOpen(boolean open) {
                isOpen = open;
            }
        }

        /**
         * Holds one device's reported state; it is Serializable with a derived serialVersionUID,
         * so any change to its many fields changes that id.
         */
        public static class DataBean implements Serializable {

            private int icontype;
            /**
             * The time fields here (acctime, hearttime, systime, expiretime, gpstime, onlinetime,
             * airconditiontime, engineidlestarttime) are longs with no unit conversion in this
             * class; each reads 0 until set.
             */
            private long acctime;
            /**
             * lat and lng are separate doubles with no range check, and each setter changes only
             * one of them.
             */
            private double lat;
            private long hearttime;
            /**
             * carnumber, status, temperature, battery, fuel and fuelpercentage are stored as text,
             * so numeric use needs parsing by the caller; all start null.
             */
            private String carnumber;
            private int deviceid;
            private long systime;
            /**
             * speed and course are ints, so fractional values cannot be stored in them.
             */
            private int speed;
            private long expiretime;
            private String status;
            private long gpstime;
            /**
             * A boolean that reads false until set; its getter is isValidate.
             */
            private boolean validate;
            private String devicetype;
            private int groupid;
            private double lng;
            private long onlinetime;
            private int course;
            private String devicename;
            private String temperature;
            /**
             * Starts at -1 rather than 0, so a record where doorstatus was never set reads -1 and
             * stays distinct from an explicit 0.
             */
            private int doorstatus = -1;
            private String battery;
            /**
             * Kept as a String, so a 15-digit IMEI, which is beyond the int range, keeps its value
             * and any leading zeros.
             */
            private String imei;
            /**
             * A double, unlike the string fields battery and fuel beside it, so it needs no
             * parsing.
             */
            private double externalpower;
            /**
             * chargestatus, oilpowerstatus and defencestatus also start at -1, so an unset value
             * can be told apart from 0.
             */
            private int chargestatus = -1;
            private int oilpowerstatus = -1;
            private int defencestatus = -1;
            /**
             * accstatus has no initializer and so starts at 0, unlike the -1 fields above; an
             * unset value here cannot be told apart from 0.
             */
            private int accstatus;
            private String fuel;
            private int airconditionstatus;
            private long airconditiontime;
            private String fuelpercentage;
            /**
             * hasobddata is an int, not a boolean, so it is read with getHasobddata and compared
             * as a number.
             */
            private int hasobddata;
            private long engineidlestarttime;
            private int engineidlestatus;
            private int overspeed;


            /**
             * The getters and setters below store and return fields unchanged; the setters for the
             * -1 fields can overwrite that start value with any int, including -1 again.
             */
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

            public long getExpiretime() {
                return expiretime;
            }

            public void setExpiretime(long expiretime) {
                this.expiretime = expiretime;
            }

            public long getOnlinetime() {
                return onlinetime;
            }

            public void setOnlinetime(long onlinetime) {
                this.onlinetime = onlinetime;
            }

            public String getFuelpercentage() {
                return fuelpercentage;
            }

            public void setFuelpercentage(String fuelpercentage) {
                this.fuelpercentage = fuelpercentage;
            }

            public int getAirconditionstatus() {
                return airconditionstatus;
            }

            public void setAirconditionstatus(int airconditionstatus) {
                this.airconditionstatus = airconditionstatus;
            }

            public long getAirconditiontime() {
                return airconditiontime;
            }

            public void setAirconditiontime(long airconditiontime) {
                this.airconditiontime = airconditiontime;
            }

            public String getFuel() {
                return fuel;
            }

            public void setFuel(String fuel) {
                this.fuel = fuel;
            }

            public int getAccstatus() {
                return accstatus;
            }

            public void setAccstatus(int accstatus) {
                this.accstatus = accstatus;
            }

            public int getHasobddata() {
                return hasobddata;
            }

            public void setHasobddata(int hasobddata) {
                this.hasobddata = hasobddata;
            }

            public String getTemperature() {
                return temperature;
            }

            public void setTemperature(String temperature) {
                this.temperature = temperature;
            }

            public int getChargestatus() {
                return chargestatus;
            }

            public void setChargestatus(int chargestatus) {
                this.chargestatus = chargestatus;
            }

            public int getOilpowerstatus() {
                return oilpowerstatus;
            }

            public void setOilpowerstatus(int oilpowerstatus) {
                this.oilpowerstatus = oilpowerstatus;
            }

            public int getDefencestatus() {
                return defencestatus;
            }

            public void setDefencestatus(int defencestatus) {
                this.defencestatus = defencestatus;
            }

            public double getExternalpower() {
                return externalpower;
            }

            public void setExternalpower(double externalpower) {
                this.externalpower = externalpower;
            }

            public String getImei() {
                return imei;
            }

            public void setImei(String imei) {
                this.imei = imei;
            }

            public int getDoorstatus() {
                return doorstatus;
            }

            public void setDoorstatus(int doorstatus) {
                this.doorstatus = doorstatus;
            }

            public String getBattery() {
                return battery;
            }

            public void setBattery(String battery) {
                this.battery = battery;
            }

            public long getAcctime() {
                return acctime;
            }

            public void setAcctime(long acctime) {
                this.acctime = acctime;
            }

            public long getSystime() {
                return systime;
            }

            public void setSystime(long systime) {
                this.systime = systime;
            }

            public String getCarnumber() {
                return carnumber;
            }

            public void setCarnumber(String carnumber) {
                this.carnumber = carnumber;
            }

            public long getHearttime() {
                return hearttime;
            }

            public void setHearttime(long hearttime) {
                this.hearttime = hearttime;
            }

            public int getSpeed() {
                return speed;
            }

            public void setSpeed(int speed) {
                this.speed = speed;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }

            public boolean isValidate() {
                return validate;
            }

            public void setValidate(boolean validate) {
                this.validate = validate;
            }

            public int getDeviceid() {
                return deviceid;
            }

            public void setDeviceid(int deviceid) {
                this.deviceid = deviceid;
            }

            public int getCourse() {
                return course;
            }

            public void setCourse(int course) {
                this.course = course;
            }

            public long getGpstime() {
                return gpstime;
            }

            public void setGpstime(long gpstime) {
                this.gpstime = gpstime;
            }

            public int getOverspeed() {
                return overspeed;
            }

            public void setOverspeed(int overspeed) {
                this.overspeed = overspeed;
            }

            public String getDevicename() {
                return devicename;
            }

            public void setDevicename(String devicename) {
                this.devicename = devicename;
            }

            public String getDevicetype() {
                return devicetype;
            }

            public void setDevicetype(String devicetype) {
                this.devicetype = devicetype;
            }

            public int getGroupid() {
                return groupid;
            }

            public void setGroupid(int groupid) {
                this.groupid = groupid;
            }

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public int getIcontype() {
                return icontype;
            }

            public void setIcontype(int icontype) {
                this.icontype = icontype;
            }
        }
    }
}
