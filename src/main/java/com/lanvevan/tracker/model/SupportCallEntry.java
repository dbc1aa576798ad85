/*
 * Holds a list of support contacts under an error code: each record has an int support-type code,
 * a name and a contact string.
 */
package com.lanvevan.tracker.model;

import java.util.List;

public class SupportCallEntry {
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
         * supporttype is a raw int; no mapping to a channel or label is made here.
         */
        private int supporttype;
        private String supportname;
        /**
         * Contact is one free-form string; whether it holds a number or an address is not fixed by
         * this class.
         */
        private String supportcontact;

        public int getSupporttype() {
            return supporttype;
        }

        public void setSupporttype(int supporttype) {
            this.supporttype = supporttype;
        }

        public String getSupportname() {
            return supportname;
        }

        public void setSupportname(String supportname) {
            this.supportname = supportname;
        }

        public String getSupportcontact() {
            return supportcontact;
        }

        public void setSupportcontact(String supportcontact) {
            this.supportcontact = supportcontact;
        }
    }
}
