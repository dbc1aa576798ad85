/*
 * Settings response with an error code and one record of five int values. The class is neither
 * Serializable nor a BaseEntry subclass, and all five values read 0 when absent.
 */
package com.lanvevan.tracker.model;

public class CustomSettingsEntry {
    private int errorcode;
    /**
     * Null until set, so check it before reading the five values.
     */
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
         * Each value is a bare int with no unit recorded here, so units and valid ranges come from
         * wherever the values are shown or sent.
         */
        private int capacity;
        private int distance;
        private int temperature;
        private int pressure;
        private int accidle;

        public int getCapacity() {
            return capacity;
        }

        public void setCapacity(int capacity) {
            this.capacity = capacity;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public int getTemperature() {
            return temperature;
        }

        public void setTemperature(int temperature) {
            this.temperature = temperature;
        }

        public int getPressure() {
            return pressure;
        }

        public void setPressure(int pressure) {
            this.pressure = pressure;
        }

        public int getAccidle() {
            return accidle;
        }

        public void setAccidle(int accidle) {
            this.accidle = accidle;
        }
    }
}
