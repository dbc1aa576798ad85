/*
 * Message detail response: an error code and one record with sender, creation time and content; it
 * is neither Serializable nor a BaseEntry subclass.
 */
package com.lanvevan.tracker.model;

/**
 * 消息详情(messageDetail)
 */
public class MessageEntry {
    private int errorcode;
    /**
     * Null until set, so check it before reading sender or content.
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
        private String sender;
        /**
         * A long timestamp that reads 0 when absent, which would show as the epoch start if
         * formatted unchecked.
         */
        private long createtime;
        private String content;

        public String getSender() {
            return sender;
        }

        public void setSender(String sender) {
            this.sender = sender;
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
    }
}
