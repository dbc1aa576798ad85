/*
 * Carries a single provider-info record rather than a list: an error code and one record of
 * contact strings (customer name, contact, phone, email, address, portrait and web domain). All
 * fields are plain values with accessors and no checks, so each string stays null when its setter
 * never runs.
 */
package com.lanvevan.tracker.model;

/**
 * 服务商信息 (method=myProviderInfo)
 */
public class ServerInfoEntry extends BaseEntry {

    private int errorcode;
    /**
     * A single object, not a list as in the list replies; it is null until setRecord runs, so read
     * it only after a null check.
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

        private String customername;
        private String contact;
        private String phone;
        private String email;
        private String address;
        /**
         * portrait is a string, not image data; whatever it refers to is not resolved here.
         */
        private String portrait;
        private String webdomain;

        public String getCustomername() {
            return customername;
        }

        public void setCustomername(String customername) {
            this.customername = customername;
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

        public String getWebdomain() {
            return webdomain;
        }

        public void setWebdomain(String webdomain) {
            this.webdomain = webdomain;
        }
    }
}
