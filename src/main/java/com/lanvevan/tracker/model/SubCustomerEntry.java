/*
 * Holds a reply listing customers, each with an int id, a name and a haschild flag, so a caller
 * can tell which entries have children of their own.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

public class SubCustomerEntry extends BaseEntry {
    private static final long serialVersionUID = 1L;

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
        /**
         * Fixed at 1L so serialized records stay compatible while the fields stay the same.
         */
        private static final long serialVersionUID = 1L;

        private int customerid;
        private String name;
        /**
         * Read through getHaschild rather than isHaschild; JavaBeans accepts either form for a
         * boolean, so the property is still haschild.
         */
        private boolean haschild;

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

        public boolean getHaschild() {
            return haschild;
        }

        public void setHaschild(boolean haschild) {
            this.haschild = haschild;
        }
    }
}
