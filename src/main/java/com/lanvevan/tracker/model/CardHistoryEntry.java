/*
 * List response for card-point history: an error code and a list of summary records, each with an
 * id, card type, operation, amount and time. Each summary carries fewer fields than
 * CardHistoryDetailEntry's record, which adds balances, customer and device data.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * 充值卡使用记录 (pointhistory)
 */
public class CardHistoryEntry {

    private int errorcode;
    /**
     * Null until set, so a missing list and an empty list are different states for the caller.
     */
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
         * id : 记录ID
         * pointtype : 卡类型 1:新卡 4:新卡终身 2:年费卡 3:终身卡
         * operationtype : 操作 1:生成 2:转出 3:使用 4:转入 5/6:退卡
         * pointnumber : 数量
         * createtime : 操作时间(毫秒)
         */
        private int id;
        private int pointtype;
        private int operationtype;
        /**
         * A double, so amounts need not be whole.
         */
        private double pointnumber;
        /**
         * Epoch milliseconds; sorting by this value orders records in time regardless of list
         * order.
         */
        private long createtime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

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

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }
    }
}
