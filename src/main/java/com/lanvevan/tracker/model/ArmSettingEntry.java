/*
 * Holds the alarm-notification settings response: an error code and one record with on/off
 * switches, a time window, a positional per-type settings string and a nested block of named
 * per-type values. The outer class does not extend BaseEntry and the record is not Serializable.
 * Only the nested AlarmsBean implements Serializable, so that block alone can be serialized by
 * itself.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;

/**
 * 报警通知设置(alarmsettings)
 * notifyswitch/vibrate/warnallday: 0 关 1 开; begintime/endtime: "H:m";
 * alarmsettings: 按 alertmeta 顺序每位 '0'/'1' 的字符串
 */
public class ArmSettingEntry {
    private int errorcode;
    private RecordBean record;

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public RecordBean getRecord() {
        return record;
    }

    public void setRecord(RecordBean record) {
        this.record = record;
    }

    public static class RecordBean {
        /**
         * These are 0/1 ints rather than booleans, so any other value that is set is kept as is
         * and callers decide how to read it.
         */
        private int notifyswitch;
        private int vibrate;
        private int warnallday;
        /**
         * Times stay as unparsed strings, and the H:m form allows single-digit parts such as 8:5,
         * so parsing and zero-padding are left to the caller.
         */
        private String begintime;
        private String endtime;
        /**
         * Characters line up by index with the records of AlertMetaEntry, and nothing here checks
         * that the two lengths match. A reader indexing by list position must therefore check the
         * string length first.
         */
        private String alarmsettings;
        /**
         * The same settings can arrive both as the positional string and as these named values;
         * nothing in this class keeps the two in sync.
         */
        private AlarmsBean alarms;

        public int getNotifyswitch() {
            return notifyswitch;
        }

        public void setNotifyswitch(int notifyswitch) {
            this.notifyswitch = notifyswitch;
        }

        public int getVibrate() {
            return vibrate;
        }

        public void setVibrate(int vibrate) {
            this.vibrate = vibrate;
        }

        public int getWarnallday() {
            return warnallday;
        }

        public void setWarnallday(int warnallday) {
            this.warnallday = warnallday;
        }

        public String getBegintime() {
            return begintime;
        }

        public void setBegintime(String begintime) {
            this.begintime = begintime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getAlarmsettings() {
            return alarmsettings;
        }

        public void setAlarmsettings(String alarmsettings) {
            this.alarmsettings = alarmsettings;
        }

        public AlarmsBean getAlarms() {
            return alarms;
        }

        public void setAlarms(AlarmsBean alarms) {
            this.alarms = alarms;
        }

        /**
         * Serializable with its own fixed version id, so an instance can be serialized without the
         * surrounding record.
         */
        public static class AlarmsBean implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * Each alarm type gets one int field; primitive ints read 0 when a value is never set.
             */
            private int geofencein;
            private int geofenceout;
            private int lowbattery;
            private int moving;
            private int overspeed;
            private int powerdisconnect;
            private int sos;
            private int vibration;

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

            public int getLowbattery() {
                return lowbattery;
            }

            public void setLowbattery(int lowbattery) {
                this.lowbattery = lowbattery;
            }

            public int getMoving() {
                return moving;
            }

            public void setMoving(int moving) {
                this.moving = moving;
            }

            public int getOverspeed() {
                return overspeed;
            }

            public void setOverspeed(int overspeed) {
                this.overspeed = overspeed;
            }

            public int getPowerdisconnect() {
                return powerdisconnect;
            }

            public void setPowerdisconnect(int powerdisconnect) {
                this.powerdisconnect = powerdisconnect;
            }

            public int getSos() {
                return sos;
            }

            public void setSos(int sos) {
                this.sos = sos;
            }

            public int getVibration() {
                return vibration;
            }

            public void setVibration(int vibration) {
                this.vibration = vibration;
            }
        }
    }
}
