/*
 * Holds a user reply: an error code and one record. The record mixes customer identity (type, long
 * id, account, name, contact, phone, telephone, email, haschild), a single device (long id, name,
 * imei), four boolean flags, and a nested settings object of five int values and one boolean. Data
 * goes in through the setters and out through the getters with no logic between, so every default
 * comes from Java: 0, false or null.
 */
package com.lanvevan.tracker.model;

public class UserEntry {
    private int errorcode;
    /**
     * One record, null until setRecord runs; callers must check before reading its fields.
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
         * A raw int code with no range check.
         */
        private int customertype;
        /**
         * customerid and deviceid are longs here, while SubCustomerEntry and the search results
         * use int ids; narrowing a long id to int can lose its high bits.
         */
        private long customerid;
        private String account;
        private String name;
        private String contact;
        /**
         * phone and telephone are two separate fields with no link between them.
         */
        private String phone;
        private String telephone;
        private String email;
        /**
         * Read through getHaschild, as in SubCustomerEntry, while the flags below use is getters;
         * both forms give bean properties named after the fields.
         */
        private boolean haschild;
        /**
         * deviceid, devicename and imei describe one device, so the record holds at most a single
         * device alongside the customer data.
         */
        private long deviceid;
        private String devicename;
        private String imei;
        /**
         * These four flags have no effect inside this class; they are only carried to callers.
         */
        private boolean importdevice;
        private boolean moveimportpoint;
        private boolean modifyplatformtime;
        private boolean feedback;
        /**
         * Null until set, so getSettings returns null for a record filled without it.
         */
        private SettingsBean settings;

        public int getCustomertype() {
            return customertype;
        }

        public void setCustomertype(int customertype) {
            this.customertype = customertype;
        }

        public long getCustomerid() {
            return customerid;
        }

        public void setCustomerid(long customerid) {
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

        public boolean getHaschild() {
            return haschild;
        }

        public void setHaschild(boolean haschild) {
            this.haschild = haschild;
        }

        public long getDeviceid() {
            return deviceid;
        }

        public void setDeviceid(long deviceid) {
            this.deviceid = deviceid;
        }

        public String getDevicename() {
            return devicename;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public boolean isImportdevice() {
            return importdevice;
        }

        public void setImportdevice(boolean importdevice) {
            this.importdevice = importdevice;
        }

        public boolean isMoveimportpoint() {
            return moveimportpoint;
        }

        public void setMoveimportpoint(boolean moveimportpoint) {
            this.moveimportpoint = moveimportpoint;
        }

        public boolean isModifyplatformtime() {
            return modifyplatformtime;
        }

        public void setModifyplatformtime(boolean modifyplatformtime) {
            this.modifyplatformtime = modifyplatformtime;
        }

        public boolean isFeedback() {
            return feedback;
        }

        public void setFeedback(boolean feedback) {
            this.feedback = feedback;
        }

        public SettingsBean getSettings() {
            return settings;
        }

        public void setSettings(SettingsBean settings) {
            this.settings = settings;
        }

        /**
         * Groups five int settings and one boolean; the units of the ints are not fixed here, so
         * callers must agree on them.
         */
        public static class SettingsBean {
            private int capacity;
            private int distance;
            private int temperature;
            private int pressure;
            /**
             * 0 is both the default and a value that may be set, so an absent setting cannot be
             * told apart from zero.
             */
            private int accidle;
            /**
             * The only camelCase field in this record; a name-bound mapper needs the key spelled
             * showDeviceExpire.
             */
            private boolean showDeviceExpire;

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

            public boolean isShowDeviceExpire() {
                return showDeviceExpire;
            }

            public void setShowDeviceExpire(boolean showDeviceExpire) {
                this.showDeviceExpire = showDeviceExpire;
            }
        }
    }
}
