/*
 * Status response for one sent command: an error code and a record holding an int status and the
 * reply text.
 */
package com.lanvevan.tracker.model;

/**
 * 指令执行状态 (method=cmdstatus), status 5 表示设备已回复
 */
public class CmdStatusEntry extends BaseEntry {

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
         * A raw int code that reads 0 when absent.
         */
        private int status;
        /**
         * Null until set, so read it only after checking status.
         */
        private String response;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }
    }
}
