/*
 * Flat result holding an error code, three counts and a message, all read directly from this
 * object.
 */
package com.lanvevan.tracker.model;

/**
 * 进口设备结果 (importdevice)，字段在返回的顶层，没有 record
 */
public class ImportDeviceResponseEntry {
    /**
     * total : IMEI总数
     * successnum : 成功数
     * existnum : 已存在(失败)数
     * msg : 失败说明
     */
    private int errorcode;
    private int total;
    /**
     * Nothing here enforces that successnum plus existnum equals total; e.g. total 10, successnum
     * 7 and existnum 2 leave one IMEI unaccounted for.
     */
    private int successnum;
    private int existnum;
    /**
     * Null until set.
     */
    private String msg;

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSuccessnum() {
        return successnum;
    }

    public void setSuccessnum(int successnum) {
        this.successnum = successnum;
    }

    public int getExistnum() {
        return existnum;
    }

    public void setExistnum(int existnum) {
        this.existnum = existnum;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
