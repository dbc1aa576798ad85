/*
 * Holds an update-check response: an integer error code plus one record with a version string, a
 * numeric version code, a download address, a force flag and a list of lines to show. Unlike
 * several sibling models it does not extend BaseEntry, so it is not Serializable.
 */
package com.lanvevan.tracker.model;

import java.util.List;

public class AppUpdataEntry {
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
        private String version;
        /**
         * Held as an int, so it can be compared numerically, unlike the version string.
         */
        private int versioncode;
        private String downloadurl;
        /**
         * Stored as an int rather than a boolean, so callers decide which values count as forced.
         */
        private int forceupdate;
        private List<String> updateshow;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getVersioncode() {
            return versioncode;
        }

        public void setVersioncode(int versioncode) {
            this.versioncode = versioncode;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }

        public int getForceupdate() {
            return forceupdate;
        }

        public void setForceupdate(int forceupdate) {
            this.forceupdate = forceupdate;
        }

        public List<String> getUpdateshow() {
            return updateshow;
        }

        public void setUpdateshow(List<String> updateshow) {
            this.updateshow = updateshow;
        }
    }
}
