/*
 * Holds a configuration result: an int error code and one RecordBean with a demo flag, demo
 * account fields, an area string and two Google key strings. Unlike the other entry types beside
 * it, it extends no base class.
 */
package com.lanvevan.tracker.model;

public class ConfigurationEntry {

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

    public static class RecordBean {

        /**
         * A boolean field reads false until setShowdemo runs; its getter follows the isX naming
         * used for booleans.
         */
        private boolean showdemo;
        private String demoaccount;
        /**
         * Stored exactly as set; nothing here hashes, checks or compares it.
         */
        private String demopwdmd5;
        private String area;
        /**
         * Both key strings stay null until set and are passed through unchanged.
         */
        private String googlegeocodingkey;
        private String googlemapkey;

        public boolean isShowdemo() {
            return showdemo;
        }

        public void setShowdemo(boolean showdemo) {
            this.showdemo = showdemo;
        }

        public String getDemoaccount() {
            return demoaccount;
        }

        public void setDemoaccount(String demoaccount) {
            this.demoaccount = demoaccount;
        }

        public String getDemopwdmd5() {
            return demopwdmd5;
        }

        public void setDemopwdmd5(String demopwdmd5) {
            this.demopwdmd5 = demopwdmd5;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getGooglegeocodingkey() {
            return googlegeocodingkey;
        }

        public void setGooglegeocodingkey(String googlegeocodingkey) {
            this.googlegeocodingkey = googlegeocodingkey;
        }

        public String getGooglemapkey() {
            return googlemapkey;
        }

        public void setGooglemapkey(String googlemapkey) {
            this.googlemapkey = googlemapkey;
        }
    }
}
