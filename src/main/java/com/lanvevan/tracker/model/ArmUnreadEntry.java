/*
 * Count response made of an error code and a plain int record, which stays 0 when no count is set;
 * it extends BaseEntry.
 */
package com.lanvevan.tracker.model;

/**
 * 未读告警数 / 未读消息数, record 为数量
 */
public class ArmUnreadEntry extends BaseEntry {

    private int errorcode;
    private int record;

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }
}
