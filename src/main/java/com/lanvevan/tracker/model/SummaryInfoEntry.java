/*
 * Holds a single summary record rather than a list: three device counts as ints and four point
 * balances as doubles, under an error code.
 */
package com.lanvevan.tracker.model;

/**
 * 经销商首页汇总信息 (summaryinfo)
 */
public class SummaryInfoEntry {

    private int errorcode;
    /**
     * One object, null until setRecord runs.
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
         * totaldevicecount : 设备总数
         * stockcount : 库存
         * expiredcount : 已过期
         * importpoint / zsimportpoint : 新卡(一年/终身)
         * yearrechargepoint / zsrechargepoint : 续费卡(年费/终身)
         */
        private int totaldevicecount;
        /**
         * The three counts are stored separately; no rule here makes stock plus expired add up to
         * the total.
         */
        private int stockcount;
        private int expiredcount;
        /**
         * Points are doubles, so a value like 2.5 survives where an int field would not; compare
         * sums with a tolerance rather than ==.
         */
        private double importpoint;
        private double zsimportpoint;
        /**
         * Year and lifetime recharge points are separate fields; their total is not stored and has
         * to be summed, e.g. 3.0 + 1.5 = 4.5.
         */
        private double yearrechargepoint;
        private double zsrechargepoint;

        public int getTotaldevicecount() {
            return totaldevicecount;
        }

        public void setTotaldevicecount(int totaldevicecount) {
            this.totaldevicecount = totaldevicecount;
        }

        public int getStockcount() {
            return stockcount;
        }

        public void setStockcount(int stockcount) {
            this.stockcount = stockcount;
        }

        public int getExpiredcount() {
            return expiredcount;
        }

        public void setExpiredcount(int expiredcount) {
            this.expiredcount = expiredcount;
        }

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
