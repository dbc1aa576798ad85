/*
 * Models the reply listing location-share links: an error code and records, each with a string id,
 * a name, begin and end times as longs, an int availability code, the link text, a remark and a
 * creation time. The record class is Serializable, so a single link entry can be serialized on its
 * own.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * 位置分享链接列表 (method=sharelinkhistory), available 1 开启 2 已过期 其他 关闭
 */
public class SharelocationHistoryListEntry extends BaseEntry {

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

        private String sharelinkid;
        private String sharename;
        /**
         * begintime and endtime bound the share window; they are set separately and not checked
         * for order.
         */
        private long begintime;
        private long endtime;
        /**
         * A raw int code; nothing here compares endtime with the current time, so within this
         * class an expired state comes only from this value.
         */
        private int available;
        /**
         * The link is stored as text exactly as given; no URL parsing happens here.
         */
        private String sharelink;
        private String remark;
        private long createtime;

        public String getSharelinkid() {
            return sharelinkid;
        }

        public void setSharelinkid(String sharelinkid) {
            this.sharelinkid = sharelinkid;
        }

        public String getSharename() {
            return sharename;
        }

        public void setSharename(String sharename) {
            this.sharename = sharename;
        }

        public long getBegintime() {
            return begintime;
        }

        public void setBegintime(long begintime) {
            this.begintime = begintime;
        }

        public long getEndtime() {
            return endtime;
        }

        public void setEndtime(long endtime) {
            this.endtime = endtime;
        }

        public int getAvailable() {
            return available;
        }

        public void setAvailable(int available) {
            this.available = available;
        }

        public String getSharelink() {
            return sharelink;
        }

        public void setSharelink(String sharelink) {
            this.sharelink = sharelink;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }
    }
}
