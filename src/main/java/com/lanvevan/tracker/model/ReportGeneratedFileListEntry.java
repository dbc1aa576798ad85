/*
 * Holds the reply listing generated report files: an error code plus records, each naming one file
 * by a long id, a name, an int report type, the number of devices covered, and the start and end
 * of the data span as longs. Only the nested record is Serializable, and it fixes serialVersionUID
 * at 1L so serialized records stay compatible while the field set is unchanged.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * 已生成的报表文件列表(listReport)
 */
public class ReportGeneratedFileListEntry {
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

        private long reportfileid;
        private String reportname;
        private int reporttype;
        /**
         * Count of devices in the report as a plain int, 0 until set.
         */
        private int devicecount;
        /**
         * Both span ends are set independently; nothing in this class orders them or fixes their
         * time unit.
         */
        private long datastarttime;
        private long dataendtime;

        public long getReportfileid() {
            return reportfileid;
        }

        public void setReportfileid(long reportfileid) {
            this.reportfileid = reportfileid;
        }

        public String getReportname() {
            return reportname;
        }

        public void setReportname(String reportname) {
            this.reportname = reportname;
        }

        public int getReporttype() {
            return reporttype;
        }

        public void setReporttype(int reporttype) {
            this.reporttype = reporttype;
        }

        public int getDevicecount() {
            return devicecount;
        }

        public void setDevicecount(int devicecount) {
            this.devicecount = devicecount;
        }

        public long getDatastarttime() {
            return datastarttime;
        }

        public void setDatastarttime(long datastarttime) {
            this.datastarttime = datastarttime;
        }

        public long getDataendtime() {
            return dataendtime;
        }

        public void setDataendtime(long dataendtime) {
            this.dataendtime = dataendtime;
        }
    }
}
