/*
 * Holds the decoded fields of one device status string in public fields. It is Serializable so it
 * can be passed between components. The integer statuses use 1, 0 and -1 as the class comment
 * describes.
 */
package com.lanvevan.tracker.utils;

import java.io.Serializable;

/**
 * 设备状态串的解析结果(DeviceUtil.analyzerStatus)
 * 状态值: 1 是, 0 否, -1 未知
 */
public class DeviceStatusResultDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 是否定位
     */
    public boolean isLocated;
    /**
     * 电量百分比
     */
    public int battery;
    /**
     * GSM信号强度
     */
    public int gsm;
    /**
     * 充电状态
     */
    public int chargeStatus;
    /**
     * 继电器(油电)状态
     */
    public int relayStatus;
    /**
     * 设防状态
     */
    public int defenceStatus;
    /**
     * ACC状态
     */
    public int accStatus;
    /**
     * 外接电压(V)
     */
    public String externalPower;

    public void setExternalPower(String externalPower) {
        // The only setter; every other field is assigned directly.
        this.externalPower = externalPower;
    }
}
