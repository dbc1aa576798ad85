/*
 * Plain in-memory account holder with a customer id, a device id, a display name and a
 * child-customer flag. It has no error code or record wrapper, unlike the response models.
 */
package com.lanvevan.tracker.model;

/**
 * 内存中的账号信息(GpsApplication): 客户id, 设备id, 名称(客户名或设备名), 是否有下级客户
 */
public class CustomAccountEntry {
    /**
     * Ids are longs here while DeviceListEntry uses an int deviceid, so values copied from there
     * widen without loss.
     */
    private long customerid;
    private long deviceid;
    private String devicename;
    private boolean haschild;

    public long getCustomerid() {
        return customerid;
    }

    public void setCustomerid(long customerid) {
        this.customerid = customerid;
    }

    public long getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public boolean getHaschild() {
        return haschild;
    }

    public void setHaschild(boolean haschild) {
        this.haschild = haschild;
    }
}
