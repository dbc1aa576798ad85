/*
 * Models a custom-address list reply: an error code and a list of point records, each holding a
 * string id and name, a remark, an int icon code and a latitude/longitude pair as doubles. The
 * nested record class is Serializable, so single points can be serialized apart from the list.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义地址(POI)列表 (method=poiList)
 */
public class PoiListEntry extends BaseEntry {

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

    public static class RecordBean implements Serializable {

        private String poiid;
        private String poiname;
        private String remark;
        /**
         * Kept as a raw int; no mapping to an image happens in this class.
         */
        private int icon;
        /**
         * lat comes before lng here, while the playback string puts lng first, so take care when
         * moving values between the two.
         */
        private double lat;
        private double lng;

        public String getPoiid() {
            return poiid;
        }

        public void setPoiid(String poiid) {
            this.poiid = poiid;
        }

        public String getPoiname() {
            return poiname;
        }

        public void setPoiname(String poiname) {
            this.poiname = poiname;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
