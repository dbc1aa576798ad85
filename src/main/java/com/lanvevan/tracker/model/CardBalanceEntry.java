/*
 * Balance response holding an error code and one record of four card-type point balances. Balances
 * are doubles, so fractional points survive. The -1 value must be checked with an exact comparison
 * before any arithmetic, because summing it would silently lower a total.
 */
package com.lanvevan.tracker.model;

/**
 * 充值卡余额 (cardbalance)
 * 点数为 -1 表示不适用
 */
public class CardBalanceEntry {

    private int errorcode;
    /**
     * Null until set, so callers must check it before reading balances.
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
         * importpoint : 新卡(一年)
         * zsimportpoint : 新卡(终身)
         * yearrechargepoint : 年费卡
         * zsrechargepoint : 终身卡
         */
        private double importpoint;
        /**
         * Like importpoint above, each balance is a primitive double that reads 0.0 when unset,
         * indistinguishable from a real zero balance.
         */
        private double zsimportpoint;
        private double yearrechargepoint;
        private double zsrechargepoint;

        public double getImportpoint() {
            return importpoint;
        }

        public void setImportpoint(double importpoint) {
            this.importpoint = importpoint;
        }

        public double getZsimportpoint() {
            return zsimportpoint;
        }

        public void setZsimportpoint(double zsimportpoint) {
            this.zsimportpoint = zsimportpoint;
        }

        public double getYearrechargepoint() {
            return yearrechargepoint;
        }

        public void setYearrechargepoint(double yearrechargepoint) {
            this.yearrechargepoint = yearrechargepoint;
        }

        public double getZsrechargepoint() {
            return zsrechargepoint;
        }

        public void setZsrechargepoint(double zsrechargepoint) {
            this.zsrechargepoint = zsrechargepoint;
        }
    }
}
