/*
 * Turns raw tracker readings into display state. getMoveStatus ranks sign-in time, heartbeat time,
 * GPS time and speed into one of the MOVE_STATUS codes. The text helpers use that code as an index
 * into StatusTxts to build a label, sometimes with a duration or speed in brackets. analyzerStatus
 * decodes a packed hex status string into a DeviceStatusResultDto, using decodeStringToBytes and
 * leftPadding to turn hex fields into bit arrays. The remaining helpers resolve alarm names, check
 * device id length and format activation dates.
 */
package com.lanvevan.tracker.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;

public class DeviceUtil {

    /**
     * 未激活
     */
    public static final int MOVE_STATUS_NEVERONLINE = 0;
    /**
     * 离线
     */
    public static final int MOVE_STATUS_OFFLINE = 1;
    /**
     * 静止
     */
    public static final int MOVE_STATUS_STATIC = 2;
    /**
     * 移动
     */
    public static final int MOVE_STATUS_MOVE = 3;

    public static final int MOVE_STATUS_OVERSPEED = 5;

    /**
     * 25 minutes in milliseconds, 1,500,000.
     */
    private static final int OFFLINE_JUDGE_INTERVAL = 25 * 60 * 1000;
    /**
     * 35 seconds in milliseconds, 35,000.
     */
    public static final int STATIC_JUDGE_INTERVAL = 35 * 1000;

    private static final int FAST_MOVE_JUDGE_THREOLD = 10;//快速移动的判断阈值

    private static final int STATIC_SPEED_THREOLD = 5;//静止的判断速度阈值

    /**
     * Speed value that marks a device which has never signed in.
     */
    private static final int DEVICE_DEFAULT_SPEED = -9;

    /**
     * Indexed directly by status code 0 to 5. Index 4 repeats the moving label so that overspeed
     * (5) lines up, and every lookup below checks the range 0..5 before indexing.
     */
    public static final int[] StatusTxts = {R.string.unactivated, R.string.offline, R.string.stringstatic, R.string.moving, R.string.moving,
            R.string.overspeed};


    /**
     * 判断车辆的状态
     *
     * @param sysTime       签到状态返回时间
     * @param hearttime     终端返回的心跳时间
     * @param statustime    终端返回的gps时间
     * @param speed         当前速度
     * @param overspeedlimit 超速阈值
     */
    public static int getMoveStatus(long sysTime, long hearttime, long statustime, int speed, int overspeedlimit) {
        // The checks run in priority order and the first match wins, so a device that never signed
        // in is reported as such even when its times would mark it offline. Example with limit 60:
        // speed 80, with the GPS time 10 s after the heartbeat and 20 s after sign-in, falls
        // through to overspeed (5); the same readings with speed 3 give static (2).
        if (DEVICE_DEFAULT_SPEED == speed) {//签到时的默认值-9,代表未签到过
            return MOVE_STATUS_NEVERONLINE;
        } else if ((statustime - hearttime) > OFFLINE_JUDGE_INTERVAL) {//离线
            return MOVE_STATUS_OFFLINE;
        } else if ((statustime - sysTime) > STATIC_JUDGE_INTERVAL) { //一定时间内没有新的状态返回
            return MOVE_STATUS_STATIC;
        } else if (speed < STATIC_SPEED_THREOLD) { //速度低于阈值视为静止
            return MOVE_STATUS_STATIC;
        } else if(speed > overspeedlimit) {
            return MOVE_STATUS_OVERSPEED;
        } else {
            return MOVE_STATUS_MOVE;
        }
    }

    /**
     * Resolves the label through the app-wide GpsApplication.mTopContext; an out-of-range code
     * gives an empty string instead of an index error.
     */
    public static String getStatusTxt(int statusType) {
        if (statusType < 0 || statusType > 5)
            return "";
        return GpsApplication.mTopContext.getString(StatusTxts[statusType]);
    }

    /**
     * Same lookup as the overload above, but uses the caller's context.
     */
    public static String getStatusTxt(Context context, int statusType) {
        if (statusType < 0 || statusType > 5)
            return "";
        return context.getString(StatusTxts[statusType]);
    }


    /**
     * Builds "label(detail)" from the entry's record, with durations measured against the record's
     * server time. Static shows the time since the sign-in time, or, when the engine idle flag is
     * 1, the ACC idle alarm label with the time since idling began. Moving and overspeed show the
     * formatted speed, and offline shows the time since the last heartbeat.
     */
    public static String getStatusInfoTxt(int statusType, DeviceAndGpsoneEntry deviceAndGpsoneEntry, Context context) {
        if (statusType < 0 || statusType > 5) {
            return "";
        }
        String txt = context.getString(StatusTxts[statusType]);
        switch (statusType) {
            case MOVE_STATUS_STATIC:
                if (deviceAndGpsoneEntry.getRecord().getEngineidlestatus() == 1) { //acc异常
                    return context.getString(R.string.accIdleAlarm) + "(" + DateUtil.getTimeDescription(deviceAndGpsoneEntry.getRecord().getServertime() - deviceAndGpsoneEntry.getRecord().getEngineidlestarttime(), context) + ")";
                }
                else
                    return txt + "(" + DateUtil.getTimeDescription(deviceAndGpsoneEntry.getRecord().getServertime()  - deviceAndGpsoneEntry.getRecord().getSystime(), context) + ")";
            case MOVE_STATUS_MOVE:
            case MOVE_STATUS_OVERSPEED:
                return txt + "(" + CalculateUtil.getSpeedDisplay(context, deviceAndGpsoneEntry.getRecord().getSpeed()) + ")";
            case MOVE_STATUS_OFFLINE:
                return txt + "(" + DateUtil.getTimeDescription(deviceAndGpsoneEntry.getRecord().getServertime() - deviceAndGpsoneEntry.getRecord().getHearttime(), context) + ")";
            case MOVE_STATUS_NEVERONLINE:
                return txt;
            default:
                return txt;
        }
    }

    /**
     * Produces the same text as the entry-based overload, but takes the server time separately,
     * reads its fields from a list item bean, and returns an empty string when the context is
     * null.
     */
    public static String getStatusInfoTxt(int statusType, long serverTime, CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean, Context context) {
        if (statusType < 0 || statusType > 5) {
            return "";
        }
        if (null == context)
            return "";
        String txt = context.getString(StatusTxts[statusType]);
        switch (statusType) {
            case MOVE_STATUS_STATIC:
                if (bean.getEngineidlestatus() == 1) { //acc异常
                    return context.getString(R.string.accIdleAlarm) + "(" + DateUtil.getTimeDescription(serverTime - bean.getEngineidlestarttime(), context) + ")";
                }
                else
                    return txt + "(" + DateUtil.getTimeDescription(serverTime  - bean.getSystime(), context) + ")";
            case MOVE_STATUS_MOVE:
            case MOVE_STATUS_OVERSPEED:
                return txt + "(" + CalculateUtil.getSpeedDisplay(context, bean.getSpeed()) + ")";
            case MOVE_STATUS_OFFLINE:
                return txt + "(" + DateUtil.getTimeDescription(serverTime - bean.getHearttime(), context) + ")";
            case MOVE_STATUS_NEVERONLINE:
                return txt;
            default:
                return txt;
        }
    }

    /**
     * Classifies the readings, then resolves the label through the application context.
     */
    public static String getStatusTxtByStatus(long sysTime, long hearttime, long statustime, int speed, int overSpeedThreold) {
        return getStatusTxt(getMoveStatus(sysTime, hearttime, statustime, speed, overSpeedThreold));
    }

    public static int getStatus(long sysTime, long hearttime, long statustime, int speed, int overSpeedThreold) {
        return getMoveStatus(sysTime, hearttime, statustime, speed, overSpeedThreold);

    }

    /**
     * Expects at least 12 characters. Chars 0-1 hold the located flag ("01" means located), 2-3
     * the battery and 4-5 the GSM signal, both in decimal, 6-7 a hex byte of four status pairs,
     * and 8-11 the external voltage in hex. Any exception, including one from a null string, is
     * caught below, and the DTO is returned with whatever fields were set before the failure.
     */
    public static DeviceStatusResultDto analyzerStatus(String statusStr) {
        DeviceStatusResultDto dto = new DeviceStatusResultDto();

        try {
            if (statusStr.length() < 12) {
                return dto;
            }

            String isLocated = statusStr.substring(0, 2);

            //定位
            if ("01".equals(isLocated)) {
                dto.isLocated = true;
            } else {
                dto.isLocated = false;
            }

            //第3位~第四位:电池电量百分比
            String battery = statusStr.substring(2, 4);
            // A bad battery field is only logged, so the remaining fields are still decoded.
            try {
                dto.battery = Integer.parseInt(battery);
            } catch (Exception e) {
                Log.e("Battery error:" + battery, e.getMessage());
            }
            //GSM信号强度
            String gsm = statusStr.substring(4, 6);
            // Unlike the battery field, a bad GSM field throws to the outer catch and stops
            // decoding.
            dto.gsm = Integer.parseInt(gsm);

            //第7~8位：表示成2 进制，每两位描述一个状态，低位表示具体状态，高位表示使能有效位
            String acc = statusStr.substring(6, 8);
            //第9~12位：表示外接电压
            String externalPowerStr = statusStr.substring(8, 12);

            // The hex byte becomes eight bits, most significant first. Each pair is an enable bit
            // followed by a state bit, so "11" means set, "10" means clear, and an enable bit of 0
            // means unknown. Example: "A5" is 165, bits 10100101, giving pairs 10, 10, 01 and 01,
            // so charge is 0, relay 1, defence -1 and acc -1.
            byte[] statuBytes = decodeStringToBytes(acc, 8);
            String acc0 = statuBytes[0] + "";
            String acc1 = statuBytes[1] + "";
            String acc01 = acc0 + acc1;
            if ("11".equals(acc01)) {
                dto.chargeStatus = 1;//充电
            } else if ("10".equals(acc01)) {
                dto.chargeStatus = 0;//未充电
            } else {
                dto.chargeStatus = -1;//未知
            }

            String acc2 = statuBytes[2] + "";
            String acc3 = statuBytes[3] + "";
            String acc23 = acc2 + acc3;
            // Relay values run opposite to the other pairs: "11" stores 0 and "10" stores 1.
            if ("11".equals(acc23)) {
                dto.relayStatus = 0;//打开
            } else if ("10".equals(acc23)) {
                dto.relayStatus = 1;//关闭
            } else {
                dto.relayStatus = -1;//未知
            }

            String acc4 = statuBytes[4] + "";
            String acc5 = statuBytes[5] + "";
            String acc45 = acc4 + acc5;
            if ("11".equals(acc45)) {
                dto.defenceStatus = 1;//设防
            } else if ("10".equals(acc45)) {
                dto.defenceStatus = 0;//撤防
            } else {
                dto.defenceStatus = -1;//未知
            }

            String acc6 = statuBytes[6] + "";
            String acc7 = statuBytes[7] + "";
            String acc67 = acc6 + acc7;
            if ("11".equals(acc67)) {
                dto.accStatus = 1;//点火
            } else if ("10".equals(acc67)) {
                dto.accStatus = 0;//熄火
            } else {
                dto.accStatus = -1;//未知
            }

            // Sixteen bits, of which the leading bit is a validity flag; when that bit is not 1,
            // the external power is left unset.
            byte[] externalPowerBytes = decodeStringToBytes(externalPowerStr, 16);
            if (externalPowerBytes[0] != 1) {
                return dto;
            }

            externalPowerBytes[0] = 0;//第一位为有效标志位，不参与计算
            StringBuilder sb = new StringBuilder();
            for (byte b : externalPowerBytes) {
                sb.append(b);
            }
            // The remaining 15 bits are read as binary hundredths. Example: "8190" has the flag
            // set, and clearing it leaves 0x0190 = 400, stored as "4.0".
            int externalPower = Integer.parseInt(sb.toString(), 2);
            dto.setExternalPower(String.valueOf((double) externalPower / 100));
            return dto;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * Parses data as hex, writes its binary form, left-pads it with zeros to byteSize and returns
     * one 0/1 value per digit. A value wider than byteSize bits is not padded, and only its
     * leading byteSize digits are kept. Unparsable hex throws NumberFormatException.
     */
    public static byte[] decodeStringToBytes(String data, int byteSize) {
        int i = Integer.parseInt(data, 16);
        String value = Integer.toBinaryString(i);
        value = leftPadding(value, '0', byteSize);

        byte[] bytes = new byte[byteSize];
        for (i = 0; i < byteSize; ++i) {
            bytes[i] = Byte.parseByte(value.substring(i, i + 1));
        }
        return bytes;
    }


    /**
     * 如果不够位，则左填充
     *
     * @param input   输入数据
     * @param padding 填充字符
     * @param size    总长度
     */
    public static String leftPadding(String input, char padding, int size) {
        // Null passes through as null, and input already at or beyond size is returned unchanged.
        // Example: ("101", '0', 8) gives "00000101".
        if (input == null) {
            return null;
        }
        if (input.length() >= size) {
            return input;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size - input.length(); ++i) {
            sb.append(padding);
        }
        sb.append(input);
        return sb.toString();
    }

    /**
     * Falls back to defaultName when there is no context, when the type maps to the unknown-alarm
     * string, or when the looked-up text is empty.
     */
    public static String getAlarmName(Context context, int type, String defaultName) {
        if (null == context)
            return defaultName;
        int id = MarkerIconUtil.getArmTxtIdByType(type);
        if (id == R.string.unknownAlarm)
            return defaultName;
        String ret = context.getString(id);
        if (!TextUtils.isEmpty(ret))
            return ret;
        else
            return defaultName;
    }

    /**
     * Checks only the length, 6 to 20 characters inclusive; the characters themselves are not
     * checked.
     */
    public static boolean isValidateImei(String device) {
        if (TextUtils.isEmpty(device))
            return false;
        if (device.length() >= 6 && device.length() <= 20)
            return true;
        return false;
    }
    /**
     * Times earlier than Constants.ONLINE_BASETIME are shown as not activated; later times are
     * shown as a year-month-day date from DateUtil.
     */
    public static String buildOnlineTimeDisplay(Context context, long onlineTime) {
        if (onlineTime < Constants.ONLINE_BASETIME.getTime())
            return context.getString(R.string.unactivated);
        return DateUtil.getYMDByLongTime(onlineTime);
    }

}
