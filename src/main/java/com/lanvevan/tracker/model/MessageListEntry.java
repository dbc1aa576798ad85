/*
 * Holds one message-list reply: an int error code plus a list of message records, each with an id,
 * a creation time, text content and a read flag; plain fields with accessors and no logic.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * 消息列表(messageList), readstatus 0:未读 1:已读
 */
public class MessageListEntry {
    private int errorcode;
    /**
     * Null until setRecord runs; the getter hands back the same list object, so changes made
     * through it reach this entry.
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
        private long messageid;
        private long createtime;
        private String content;
        /**
         * Plain int, so a record whose setter never runs reads as 0.
         */
        private int readstatus;

        public long getMessageid() {
            return messageid;
        }

        public void setMessageid(long messageid) {
            this.messageid = messageid;
        }

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getReadstatus() {
            return readstatus;
        }

        public void setReadstatus(int readstatus) {
            this.readstatus = readstatus;
        }
    }
}
