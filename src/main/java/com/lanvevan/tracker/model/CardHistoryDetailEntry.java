/*
 * Detail response for one card-point operation: an error code and a single record with card type,
 * operation type, amounts, timestamps, the customer involved and device identifiers. Type and
 * operation are raw int codes. Mapping them to text, and deciding which optional fields apply to a
 * given operation, is left to the reader. The class is neither Serializable nor a BaseEntry
 * subclass.
 */
package com.lanvevan.tracker.model;

/**
 * 充值卡使用记录详情 (pointhistorydetail)
 */
public class CardHistoryDetailEntry {

    private int errorcode;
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
         * pointtype : 卡类型 1:新卡 4:新卡终身 2:年费卡 3:终身卡
         * operationtype : 操作 1:生成 2:转出 3:使用 4:转入 5/6:退卡
         * pointnumber : 数量
         * afternumber : 操作后余额
         * createtime : 操作时间(毫秒)
         * customername : 来源客户(1/4) 或 目标客户(2)
         * imeis : 新卡使用的IMEI列表
         * imei : 充值的IMEI
         * timebeforerecharge / timeafterecharge : 充值前后平台到期时间(毫秒)
         */
        private int pointtype;
        /**
         * Operation codes overlap numerically with pointtype codes, so the two fields must not be
         * swapped.
         */
        private int operationtype;
        private double pointnumber;
        private double afternumber;
        /**
         * Epoch milliseconds need a long, because current times exceed the int range.
         */
        private long createtime;
        /**
         * A free-text note with no code meaning; it is null until set.
         */
        private String remark;
        private String customername;
        /**
         * One string holding several IMEIs, unlike imei, which holds one device; the separator and
         * splitting are up to the reader.
         */
        private String imeis;
        private String imei;
        /**
         * Both expiry times are epoch milliseconds, so their difference is the time one recharge
         * added, e.g. 31536000000 ms for 365 days.
         */
        private long timebeforerecharge;
        /**
         * The getter and setter keep this exact spelling, so any mapping by name must match it.
         */
        private long timeafterecharge;

        public int getPointtype() {
            return pointtype;
        }

        public void setPointtype(int pointtype) {
            this.pointtype = pointtype;
        }

        public int getOperationtype() {
            return operationtype;
        }

        public void setOperationtype(int operationtype) {
            this.operationtype = operationtype;
        }

        public double getPointnumber() {
            return pointnumber;
        }

        public void setPointnumber(double pointnumber) {
            this.pointnumber = pointnumber;
        }

        public double getAfternumber() {
            return afternumber;
        }

        public void setAfternumber(double afternumber) {
            this.afternumber = afternumber;
        }

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getCustomername() {
            return customername;
        }

        public void setCustomername(String customername) {
            this.customername = customername;
        }

        public String getImeis() {
            return imeis;
        }

        public void setImeis(String imeis) {
            this.imeis = imeis;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public long getTimebeforerecharge() {
            return timebeforerecharge;
        }

        public void setTimebeforerecharge(long timebeforerecharge) {
            this.timebeforerecharge = timebeforerecharge;
        }

        public long getTimeafterecharge() {
            return timeafterecharge;
        }

        public void setTimeafterecharge(long timeafterecharge) {
            this.timeafterecharge = timeafterecharge;
        }
    }
}
