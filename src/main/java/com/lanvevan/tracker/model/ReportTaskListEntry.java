/*
 * Models the reply listing report tasks: an error code and a list of task records. Each record
 * bundles a task's schedule (run type, daily and weekly flags, start and end times), its device
 * scope (an all-devices flag, a device-id string and a count), delivery (an email string and file
 * type) and content options (four boolean switches and two integer lists of driving-behaviour and
 * alarm codes). The record class is Serializable with serialVersionUID fixed at 1L, so serialized
 * tasks stay compatible while the fields are unchanged.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * 报表任务列表(listTask)
 * runtype 1:定时任务 2:单次任务, filetype 1:Excel 2:PDF
 */
public class ReportTaskListEntry {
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

        private long taskid;
        private String taskname;
        private int runtype;
        private int reporttype;
        /**
         * isrunbyday and isrunbyweek are ints, not booleans like the switches further down, so
         * callers compare them with numbers rather than test them as true or false.
         */
        private int isrunbyday;
        private int isrunbyweek;
        private long starttime;
        private long endtime;
        /**
         * isalldevice is also an int; deviceids holds the chosen devices as one string, not a
         * list, and devicecount is a separate int, so nothing here keeps the count in step with
         * the ids.
         */
        private int isalldevice;
        private String deviceids;
        private int devicecount;
        /**
         * All recipients share one string; any separator between addresses is not fixed by this
         * class.
         */
        private String emails;
        private int filetype;
        /**
         * Each boolean switch reads false until its setter runs.
         */
        private boolean isdriftfilter;
        private boolean isaccon;
        private boolean isaccoff;
        private boolean isgeofencename;
        /**
         * Both code lists are null until set, and they are stored and returned as the same list
         * objects, not copies.
         */
        private List<Integer> drivebehavior;
        private List<Integer> alarmtype;

        public long getTaskid() {
            return taskid;
        }

        public void setTaskid(long taskid) {
            this.taskid = taskid;
        }

        public String getTaskname() {
            return taskname;
        }

        public void setTaskname(String taskname) {
            this.taskname = taskname;
        }

        public int getRuntype() {
            return runtype;
        }

        public void setRuntype(int runtype) {
            this.runtype = runtype;
        }

        public int getReporttype() {
            return reporttype;
        }

        public void setReporttype(int reporttype) {
            this.reporttype = reporttype;
        }

        public int getIsrunbyday() {
            return isrunbyday;
        }

        public void setIsrunbyday(int isrunbyday) {
            this.isrunbyday = isrunbyday;
        }

        public int getIsrunbyweek() {
            return isrunbyweek;
        }

        public void setIsrunbyweek(int isrunbyweek) {
            this.isrunbyweek = isrunbyweek;
        }

        public long getStarttime() {
            return starttime;
        }

        public void setStarttime(long starttime) {
            this.starttime = starttime;
        }

        public long getEndtime() {
            return endtime;
        }

        public void setEndtime(long endtime) {
            this.endtime = endtime;
        }

        public int getIsalldevice() {
            return isalldevice;
        }

        public void setIsalldevice(int isalldevice) {
            this.isalldevice = isalldevice;
        }

        public String getDeviceids() {
            return deviceids;
        }

        public void setDeviceids(String deviceids) {
            this.deviceids = deviceids;
        }

        public int getDevicecount() {
            return devicecount;
        }

        public void setDevicecount(int devicecount) {
            this.devicecount = devicecount;
        }

        public String getEmails() {
            return emails;
        }

        public void setEmails(String emails) {
            this.emails = emails;
        }

        public int getFiletype() {
            return filetype;
        }

        public void setFiletype(int filetype) {
            this.filetype = filetype;
        }

        /**
         * The name isIsdriftfilter follows the JavaBeans rule for boolean getters, so bean-based
         * tools see a property called isdriftfilter, matching the field; the other isIs getters
         * below work the same way.
         */
        public boolean isIsdriftfilter() {
            return isdriftfilter;
        }

        public void setIsdriftfilter(boolean isdriftfilter) {
            this.isdriftfilter = isdriftfilter;
        }

        public boolean isIsaccon() {
            return isaccon;
        }

        public void setIsaccon(boolean isaccon) {
            this.isaccon = isaccon;
        }

        public boolean isIsaccoff() {
            return isaccoff;
        }

        public void setIsaccoff(boolean isaccoff) {
            this.isaccoff = isaccoff;
        }

        public boolean isIsgeofencename() {
            return isgeofencename;
        }

        public void setIsgeofencename(boolean isgeofencename) {
            this.isgeofencename = isgeofencename;
        }

        public List<Integer> getDrivebehavior() {
            return drivebehavior;
        }

        public void setDrivebehavior(List<Integer> drivebehavior) {
            this.drivebehavior = drivebehavior;
        }

        public List<Integer> getAlarmtype() {
            return alarmtype;
        }

        public void setAlarmtype(List<Integer> alarmtype) {
            this.alarmtype = alarmtype;
        }
    }
}
