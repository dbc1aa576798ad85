/*
 * History response for commands sent to a device: an error code and a list of entries, each with
 * the command text, send time, status code and reply. The status and response fields use the same
 * names and types as CmdStatusEntry's record.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * 指令历史 (method=cmdhistory)
 */
public class CommandHistoryEntry extends BaseEntry {

    private int errorcode;
    /**
     * The element type is RecordsBean (plural) while the field is named record, unlike the sibling
     * models that use RecordBean.
     */
    private List<RecordsBean> record;

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public List<RecordsBean> getRecord() {
        return record;
    }

    public void setRecord(List<RecordsBean> record) {
        this.record = record;
    }

    public static class RecordsBean {

        private String cmd;
        /**
         * A long, wide enough for millisecond times.
         */
        private long sendtime;
        private int status;
        private String response;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public long getSendtime() {
            return sendtime;
        }

        public void setSendtime(long sendtime) {
            this.sendtime = sendtime;
        }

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
