/*
 * Holds a command list result: an int error code and a list of RecordBean items, each with a cmd
 * string, a display string and an int needpasswd value, all through unchecked getters and setters.
 */
package com.lanvevan.tracker.model;

import java.util.List;

public class CmdListEntry extends BaseEntry {

    private int errorcode;
    /**
     * setRecord stores the given list itself, so later changes to that list show through
     * getRecord.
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

        private String cmd;
        private int needpasswd;
        private String display;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public int getNeedpasswd() {
            return needpasswd;
        }

        public void setNeedpasswd(int needpasswd) {
            this.needpasswd = needpasswd;
        }

        public String getDisplay() {
            return display;
        }

        public void setDisplay(String display) {
            this.display = display;
        }
    }
}
