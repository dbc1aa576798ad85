/*
 * List response of the customers above a device: an error code and a list of records, each with a
 * customer id, a display name and an account string.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * 设备的上级客户列表 (relationshipByDeviceId)
 */
public class DeviceParentListEntry {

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

    public static class RecordBean {

        /**
         * An int here versus a long in CustomAccountEntry, so assigning that long back needs a
         * cast.
         */
        private int customerid;
        private String name;
        /**
         * Kept apart from name, so the two strings can differ.
         */
        private String account;

        public int getCustomerid() {
            return customerid;
        }

        public void setCustomerid(int customerid) {
            this.customerid = customerid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }
    }
}
