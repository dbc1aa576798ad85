/*
 * Models a tire-pressure detail reply: an error code and a list of per-tire records. Each record
 * pairs two measured doubles, pressure and temperature, with five int flags for high pressure, low
 * pressure, temperature, battery and leaking air.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * 胎压详情 (method=tirepressuredetail), 告警字段 1 表示告警
 */
public class TireDetailEntry extends BaseEntry {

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

    /**
     * The record has no position field, so list order alone is all that tells the tires apart.
     */
    public static class RecordBean {

        /**
         * tirePressure and tireTemperature are camelCase unlike the other fields, so a mapper that
         * binds by name expects keys spelled exactly that way.
         */
        private double tirePressure;
        private double tireTemperature;
        /**
         * The flags are ints, not booleans; the measured values above are never compared with them
         * here, so a flag and its reading may disagree.
         */
        private int highairpressure;
        private int lowairpressure;
        private int temperature;
        private int battery;
        private int leakair;

        public double getTirePressure() {
            return tirePressure;
        }

        public void setTirePressure(double tirePressure) {
            this.tirePressure = tirePressure;
        }

        public double getTireTemperature() {
            return tireTemperature;
        }

        public void setTireTemperature(double tireTemperature) {
            this.tireTemperature = tireTemperature;
        }

        public int getHighairpressure() {
            return highairpressure;
        }

        public void setHighairpressure(int highairpressure) {
            this.highairpressure = highairpressure;
        }

        public int getLowairpressure() {
            return lowairpressure;
        }

        public void setLowairpressure(int lowairpressure) {
            this.lowairpressure = lowairpressure;
        }

        public int getTemperature() {
            return temperature;
        }

        public void setTemperature(int temperature) {
            this.temperature = temperature;
        }

        public int getBattery() {
            return battery;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public int getLeakair() {
            return leakair;
        }

        public void setLeakair(int leakair) {
            this.leakair = leakair;
        }
    }
}
