/*
 * Holds a user-profile reply: an error code and one record of account strings (account, customer
 * name, contact, phone, telephone, email, address, portrait) plus three ints for customer type,
 * timezone and a read flag. The record class is Serializable with serialVersionUID fixed at 1L, so
 * serialized profiles stay compatible while the fields stay the same.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;

public class UserInfoEntry extends BaseEntry {
    private static final long serialVersionUID = 1L;

    private int errorcode;
    /**
     * A single record rather than a list, null until setRecord runs.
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

    public static class RecordBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String account;
        private String customername;
        /**
         * The same raw int code as in UserEntry, with no check here.
         */
        private int customertype;
        private String contact;
        private String phone;
        private String telephone;
        private String email;
        private String address;
        /**
         * portrait is text, not image bytes.
         */
        private String portrait;
        /**
         * A whole int with no range check; its unit is not fixed by this class.
         */
        private int timezone;
        /**
         * isread is an int, not a boolean, so callers test it against numbers; it reads 0 until
         * set, the same as a value that may be stored.
         */
        private int isread;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getCustomername() {
            return customername;
        }

        public void setCustomername(String customername) {
            this.customername = customername;
        }

        public int getCustomertype() {
            return customertype;
        }

        public void setCustomertype(int customertype) {
            this.customertype = customertype;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public int getTimezone() {
            return timezone;
        }

        public void setTimezone(int timezone) {
            this.timezone = timezone;
        }

        public int getIsread() {
            return isread;
        }

        public void setIsread(int isread) {
            this.isread = isread;
        }
    }
}
