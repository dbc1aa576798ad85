/*
 * Holds a customer search reply: an error code and a list of matches, each just an int id and a
 * name.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * 搜索用户结果(search, type=1)
 */
public class SearchCustomerResultEntry {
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

    public static class RecordBean {
        /**
         * Ids are int here, while UserEntry keeps customerid as a long, so values move between
         * them only with a cast.
         */
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
