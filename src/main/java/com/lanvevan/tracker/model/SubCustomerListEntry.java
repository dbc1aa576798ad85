/*
 * Holds a sub-customer list reply: an error code and records with an int customer id, an account
 * string, a display name and an int customer-type code. Unlike SubCustomerEntry, neither class
 * here is Serializable.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * 下级客户列表 (subCustomerList2)
 */
public class SubCustomerListEntry {

    /**
     * Reads 0 until setErrorcode runs.
     */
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
         * customertype : 1:经销商 2:终端用户 3:虚拟用户
         */
        private int customerid;
        /**
         * account and name are both free strings; nothing ties one to the other.
         */
        private String account;
        private String name;
        /**
         * A raw int code with no enum or range check; unknown values pass through untouched.
         */
        private int customertype;

        public int getCustomerid() {
            return customerid;
        }

        public void setCustomerid(int customerid) {
            this.customerid = customerid;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCustomertype() {
            return customertype;
        }

        public void setCustomertype(int customertype) {
            this.customertype = customertype;
        }
    }
}
