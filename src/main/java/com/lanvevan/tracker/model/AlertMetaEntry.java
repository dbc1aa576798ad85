/*
 * Response holder pairing an integer error code with a list of id/value records. It extends
 * BaseEntry and its nested RecordBean also implements Serializable, so the list elements can be
 * serialized along with the outer object.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * 报警类型元数据(alertmeta)
 * record 的顺序即报警设置字符串(alarmsettings)中各位的顺序
 */
public class AlertMetaEntry extends BaseEntry {
    /**
     * A fixed version id keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private int errorcode;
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

    public static class RecordBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private int id;
        private String value;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
