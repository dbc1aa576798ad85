/*
 * Maps numeric codes from alarm, report, device, POI and file data to Android string and drawable
 * resource ids, so screens can turn a server value into a label or icon. Alarm labels and report
 * titles come from the positional arrays ALARMS and ReportType; the other lookups are switch or if
 * chains keyed by alarm type, device type, movement state, engine-idle flag and ACC status.
 * getMarkerImgId picks the map marker, and deviceIconNeedRotateOnMap then uses that marker id to
 * decide whether it turns with the heading. The getStatusImgId overloads and getStatusNoVaImgId
 * pick list icons. None of the methods writes any state, and every lookup returns a fallback
 * resource for an unknown code instead of failing.
 */
package com.lanvevan.tracker.utils;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;

public class MarkerIconUtil {

    /**
     * Alarm label table indexed directly by alarm type code. Index 0 is the unknown label, and
     * indices 1 to 27 line up with the cases of getArmIconByType, so type 7 gives speedingAlarm
     * here and arm_over there. The 28 entries must keep this order, because inserting one shifts
     * every later type onto the wrong label. The array is public and not final, so
     * getArmTxtIdByType checks bounds against its current length on each call.
     */
    public static int[] ALARMS = {R.string.unknownAlarm,
            R.string.sosAlarm, R.string.lowBatteryAlarm,
            R.string.powerDisconnectAlarm, R.string.vibrationAlarm,
            R.string.geoFenceInAlarm, R.string.geoFenceOutAlarm,
            R.string.speedingAlarm, R.string.carMoveAlarm, R.string.engineOn,
            R.string.engineOff, R.string.tireTemperatureAlarm,
            R.string.tireLeakPressureAlarm,
            R.string.tireLowPressureAlarm,
            R.string.tireHighPressureAlarm, R.string.gpsDeadZoneInAlarm,
            R.string.gpsDeadZoneOutAlarm, R.string.obdDtcAlarm,
            R.string.disassembleAlarm, R.string.powerOffAlarm, R.string.collisionAlarm,
            R.string.dropAlarm, R.string.routeAlarm, R.string.rapidAccelerationAlarm,
            R.string.rapidDecelerationAlarm, R.string.sharpTurnAlarm, R.string.dooropenAlarm, R.string.doorcloseAlarm};
    /**
     * Report title table read with a 1-based code by getReportTypeDisplay. Code 1 is runOverview
     * and code 17, the last of the 17 entries, is alarmDetail. As with ALARMS, the position of
     * each entry is the code, so reordering changes which title every code shows.
     */
    public static int[] ReportType = {R.string.runOverview, R.string.mileageReport, R.string.stayStat,
            R.string.accOverview, R.string.accReport, R.string.accIdleReport, R.string.tripReport,
            R.string.overspeedTimeReport, R.string.dtcReport, R.string.tripFuelOverview, R.string.tripFuelDetail,
            R.string.drivingOverview, R.string.drivingReport, R.string.drivingDetails, R.string.alarmTotal,
            R.string.alarmReport, R.string.alarmDetail};

    /**
     * Five drive-behaviour labels, running from rapidAcceleration at index 0 to fatigueDriving at
     * index 4. Unlike ReportType, no lookup method in this class wraps the array, so anything
     * reading it depends on these positions.
     */
    public static int[] DriveBehaviorType = {R.string.rapidAcceleration, R.string.rapidDeceleration, R.string.sharpChangeLane,
            R.string.sharpTurn, R.string.fatigueDriving};

    /** 根据警报类型获取警报文字资源 */
    public static int getArmTxtIdByType(int type) {
        // The index equals the type, so the valid range is 0 to ALARMS.length - 1, which is 0 to
        // 27. Codes such as -1 or 28 fall back to unknownAlarm, the label index 0 already holds,
        // so callers never see an ArrayIndexOutOfBoundsException.
        if (type >= 0 && type < ALARMS.length) {
            return ALARMS[type];
        } else {
            return R.string.unknownAlarm;
        }
    }

    public static int getReportTypeDisplay(int type) {
        // Codes are 1-based, so the check runs from 1 to ReportType.length inclusive and the index
        // is shifted down by one. For example, type 3 reads ReportType[2], which is stayStat.
        // Zero, negatives and 18 or more return the generic R.string.report title.
        if (type >= 1 && type <= ReportType.length) {
            return ReportType[type - 1];
        } else {
            return R.string.report;
        }
    }

    public static boolean deviceIconNeedRotateOnMap(int deviceType,
                                                    int markerImgId) {
        // The result is true only when the device type is none of person, default or pet, and the
        // marker is not marker_default_stop. getMarkerImgId returns marker_default_stop for
        // unknown device types, so those markers also stay upright. A car with any marker from the
        // car set gives true; a pet gives false whatever its marker.
        return deviceType != Constants.IconType.IconTypePersion
                && deviceType != Constants.IconType.IconTypeDefault
                && deviceType != Constants.IconType.IconTypePet
                && markerImgId != R.drawable.marker_default_stop;
    }

    /**
     * 根据警报类型，返回警报的图标
     */
    public static int getArmIconByType(int type) {
        // Codes 1 to 18 each get their own drawable. Codes 19 to 27 and every other value,
        // including 0 and negatives, share arm_unknow, so for those alarms only the label from
        // getArmTxtIdByType tells them apart. The case numbers match ALARMS indices, so both must
        // change together when a type is added.
        switch (type) {
            case 1:// sos报警
                return R.drawable.arm_sos;
            case 2:// 低电报警
                return R.drawable.arm_low;
            case 3:// 断电报警
                return R.drawable.arm_down;
            case 4:// 震动报警
                return R.drawable.arm_zd;
            case 5:// 进入区域
                return R.drawable.arm_in_lan;
            case 6:// 离开区域
                return R.drawable.arm_over_lan;
            case 7:// 超速
                return R.drawable.arm_over;
            case 8:// 车辆受到移动报警
                return R.drawable.arm_cai_move;
            case 9:// 车已打火
                return R.drawable.arm_accon;
            case 10:// 车已熄火
                return R.drawable.arm_accoff;
            case 11:
                return R.drawable.arm_tiretemperature;
            case 12:
                return R.drawable.arm_tireleak;
            case 13:
                return R.drawable.arm_tirelow;
            case 14:
                return R.drawable.arm_tirehigh;
            case 15:
                return R.drawable.arm_gpsblindin;
            case 16:
                return R.drawable.arm_gpsblindout;
            case 17:
                return R.drawable.arm_obd;
            case 18:
                return R.drawable.arm_disassemble;
            case 19:// 外部电关闭
                return R.drawable.arm_unknow;
            case 20:// 碰撞报警
                return R.drawable.arm_unknow;
            case 21:// 跌倒报警
                return R.drawable.arm_unknow;
            case 22:// 偏航路线
                return R.drawable.arm_unknow;
            case 23:// 急加速
                return R.drawable.arm_unknow;
            case 24:// 急减速
                return R.drawable.arm_unknow;
            case 25:// 急转弯
                return R.drawable.arm_unknow;
            case 26:// 车门开
                return R.drawable.arm_unknow;
            case 27:// 车门关
                return R.drawable.arm_unknow;
            default:// 未知报警
                return R.drawable.arm_unknow;
        }
    }

    /**
     * Converts a heading in whole degrees to one of eight compass labels, each covering a
     * 45-degree sector centred on its direction. The int is widened to double for the half-degree
     * bounds, so 22 gives north, 23 northeast, 337 northwest and 338 north.
     */
    public static int getDirectionResId(int cor) {
        // North is the only sector that wraps past 0, hence the OR. This test also catches
        // headings outside 0 to 359 without normalising them, so -10 and 400 both read as north.
        if ((cor >= 337.5 || cor < 22.5)) {
            return R.string.north;
        }

        if (cor >= 22.5 && cor < 67.5) {
            return R.string.northeast;
        }

        if (cor >= 67.5 && cor < 112.5) {
            return R.string.east;
        }

        if (cor >= 112.5 && cor < 157.5) {
            return R.string.southeast;
        }

        if (cor >= 157.5 && cor < 202.5) {
            return R.string.south;
        }

        if (cor >= 202.5 && cor < 247.5) {
            return R.string.southwest;
        }

        if (cor >= 247.5 && cor < 292.5) {
            return R.string.west;
        }

        if (cor >= 292.5 && cor < 337.5) {
            return R.string.northwest;
        }

        return R.string.north;
    }

    public static int getFileIcon(int fileType) {
        // Only EXCEL and PDF are distinguished; EXCEL and any other file type share
        // icon_file_excel.
        switch (fileType) {
            case Constants.ReportFile_EXCEL:
                return R.drawable.icon_file_excel;
            case Constants.ReportFile_PDF:
                return R.drawable.icon_file_pdf;
            default:
                return R.drawable.icon_file_excel;
        }
    }

    /**
     * 根据状态获取对应设备在地图上的图标
     */
    public static int getMarkerImgId(int state, int deviceType,
                                     int accStatus, int engineIdle) {
        // Every device type follows the same ladder: overspeed first, then moving, then static,
        // and any remaining state value falls to the final else, which gives the offline marker.
        // The first match wins. For example, a static car with engineIdle 1 gets
        // marker_car_engineidle, and with engineIdle 0 it gets marker_car_stop. accStatus is read
        // only by IconTypeShengjiangji and IconTypeWajueji.
        switch (deviceType) {
            case Constants.IconType.IconTypePersion:// 人
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_persion_over;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_persion_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    // engineIdle counts only when it equals exactly 1; any other value, such as 0
                    // or 2, gives the plain stop marker.
                    if (engineIdle == 1) {
                        return R.drawable.marker_persion_engineidle;
                    } else {
                        return R.drawable.marker_persion_stop;
                    }
                } else {//离线
                    // This else takes every state code other than the three above, not only
                    // offline, so an unexpected state shows the offline marker. The same holds for
                    // every device type below.
                    return R.drawable.marker_persion_offline;
                }
            case Constants.IconType.IconTypeCar:// 汽车

                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_car_over;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_car_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (engineIdle == 1) {
                        return R.drawable.marker_car_engineidle;
                    } else {
                        return R.drawable.marker_car_stop;
                    }
                } else {//离线
                    return R.drawable.marker_car_offline;
                }

            case Constants.IconType.IconTypeMoto:// 摩托车

                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_moto_over;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_moto_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (engineIdle == 1) {
                        return R.drawable.marker_moto_engineidle;
                    } else {
                        return R.drawable.marker_moto_stop;
                    }

                } else {//离线
                    return R.drawable.marker_moto_offline;
                }

            case Constants.IconType.IconTypeShip:// 船

                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_ship_over;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_ship_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (engineIdle == 1) {
                        return R.drawable.marker_ship_engineidle;
                    } else {
                        return R.drawable.marker_ship_stop;
                    }
                } else {//离线
                    return R.drawable.marker_ship_offline;
                }

            case Constants.IconType.IconTypeSmallHc://小挖机 marker
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_hc_small_over;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_hc_small_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (engineIdle == 1) {
                        return R.drawable.marker_hc_small_engineidle;
                    } else {
                        return R.drawable.marker_hc_small_stop;
                    }
                } else {//离线
                    return R.drawable.marker_hc_small_offline;
                }
            case Constants.IconType.IconTypeBigHc://大挖机 marker
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_hc_big_over;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_hc_big_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (engineIdle == 1) {
                        return R.drawable.marker_hc_big_engineidle;
                    } else {
                        return R.drawable.marker_hc_big_stop;
                    }

                } else {//离线
                    return R.drawable.marker_hc_big_offline;
                }
            case Constants.IconType.IconTypeDb://DB挖机 marker
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_db_over;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_db_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (engineIdle == 1) {
                        return R.drawable.marker_db_engineidle;
                    } else {
                        return R.drawable.marker_db_stop;
                    }
                } else {//离线
                    return R.drawable.marker_db_offline;
                }
            case Constants.IconType.IconTypeJbc://JBC锯边机 marker
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    // JBC and Chache markers use colour-named drawables (red, green, blue, gray or
                    // offline) in place of the over, run and stop names, but they branch in the
                    // same order.
                    return R.drawable.marker_jbc_red;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_jbc_green;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (engineIdle == 1) {
                        return R.drawable.marker_jbc_engineidle;
                    } else {
                        return R.drawable.marker_jbc_blue;
                    }
                } else {//离线
                    return R.drawable.marker_jbc_gray;
                }
            case Constants.IconType.IconTypeChache://CC移动板车 marker
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_cc_red;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_cc_green;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (engineIdle == 1) {
                        return R.drawable.marker_cc_engineidle;
                    } else {
                        return R.drawable.marker_cc_blue;
                    }
                } else {//离线
                    return R.drawable.marker_cc_offline;
                }
            case Constants.IconType.IconTypeShengjiangji://设备类型为砂浆机
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_sjj_red;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_sjj_green;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    // For this type the static branch reads accStatus instead of engineIdle, and
                    // engineIdle is ignored entirely. accStatus 1 reuses the green moving marker;
                    // any other value gives blue.
                    if (accStatus == 1) {
                        return R.drawable.marker_sjj_green;
                    } else {
                        return R.drawable.marker_sjj_blue;
                    }
                } else {//离线
                    return R.drawable.marker_sjj_offline;
                }
            // Same accStatus rule as IconTypeShengjiangji: static with accStatus 1 shows
            // marker_wjj_green, otherwise marker_wjj_blue.
            case Constants.IconType.IconTypeWajueji:
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_wjj_red;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_wjj_green;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (accStatus == 1) {
                        return R.drawable.marker_wjj_green;
                    } else {
                        return R.drawable.marker_wjj_blue;
                    }
                } else {//离线
                    return R.drawable.marker_wjj_offline;
                }
            case Constants.IconType.IconTypeCzc://设备类型为仓储车
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_czc_over;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_czc_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (engineIdle == 1) {
                        // Czc has no idle marker of its own, so an idle static Czc shares
                        // marker_default_engineidle with the default type.
                        return R.drawable.marker_default_engineidle;
                    } else {
                        return R.drawable.marker_czc_stop;
                    }
                } else {//离线
                    return R.drawable.marker_czc_offline;
                }
            case Constants.IconType.IconTypePet:

                // Pet markers use speeding, moving and unavailable names, but branch the same way
                // as the other types, including the engineIdle test when static.
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {
                    return R.drawable.marker_pet_speeding;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {
                    return R.drawable.marker_pet_moving;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {
                    if (engineIdle == 1) {
                        return R.drawable.marker_pet_engineidle;
                    } else {
                        return R.drawable.marker_pet_stop;
                    }
                } else {
                    return R.drawable.marker_pet_unavailable;
                }

            case Constants.IconType.IconTypeDefault:
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏 -》 红色
                    return R.drawable.marker_default_over;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.marker_default_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    // The static, non-idle result here is marker_default_stop, which
                    // deviceIconNeedRotateOnMap treats as a marker that does not rotate.
                    if (engineIdle == 1) {
                        return R.drawable.marker_default_engineidle;
                    } else {
                        return R.drawable.marker_default_stop;
                    }
                } else {//离线
                    return R.drawable.marker_default_offline;
                }
            default:
                // Unknown device types get the default stop marker whatever the state, so state,
                // accStatus and engineIdle have no effect for them, and the marker does not rotate
                // on the map.
                return R.drawable.marker_default_stop;
        }
    }

    public static int getPoiIcon(int type) {

        // Company and Home get their own pins; every other POI type, including unknown codes, gets
        // icon_poi_1.
        if (type == Constants.PoiType.Company) {
            return R.drawable.icon_poi_3;
        } else if (type == Constants.PoiType.Home) {
            return R.drawable.icon_poi_2;
        } else {
            return R.drawable.icon_poi_1;
        }
    }

    public static int getStatusImgId(int deviceType) {
        // For each type this returns what the four-argument overload gives when the state is
        // static, engineIdle is not 1 and accStatus is not 1. For example, IconTypeShengjiangji
        // gives device_sjj_blue and a pet gives device_pet_stop. Unknown types get
        // device_car_normal, matching that overload's default branch.
        switch (deviceType) {
            case Constants.IconType.IconTypePersion:// 人
                return R.drawable.device_persion_normal;
            case Constants.IconType.IconTypeDefault:
                return R.drawable.device_default_normal;
            case Constants.IconType.IconTypeCzc://设备类型为仓储车的普通状态下
                return R.drawable.device_czc_normal;
            case Constants.IconType.IconTypeCar:// 汽车
                return R.drawable.device_car_normal;
            case Constants.IconType.IconTypeChache://CC移动板车
                return R.drawable.device_cc_blue;
            case Constants.IconType.IconTypeJbc://JBC锯边机
                return R.drawable.device_jbc_blue;
            case Constants.IconType.IconTypeMoto:// 摩托车
                // The motorcycle drawables are named device_noto_*, and the same prefix appears in
                // both getStatusImgId overloads and in getStatusNoVaImgId, so a rename must change
                // all of them.
                return R.drawable.device_noto_normal;
            case Constants.IconType.IconTypeShip:// 船
                return R.drawable.device_ship_normal;
            case Constants.IconType.IconTypePet:
                return R.drawable.device_pet_stop;
            case Constants.IconType.IconTypeSmallHc://小挖机
                return R.drawable.device_hc_small_normal;
            case Constants.IconType.IconTypeBigHc://大挖机
                return R.drawable.device_hc_big_normal;
            case Constants.IconType.IconTypeDb://DB挖机
                return R.drawable.device_db_normal;
            case Constants.IconType.IconTypeShengjiangji:
                return R.drawable.device_sjj_blue;
            case Constants.IconType.IconTypeWajueji:
                return R.drawable.device_wjj_blue;
            default:
                return R.drawable.device_car_normal;
        }
    }

    public static int getStatusImgId(int state, int deviceType, int accStatus, int engineIdle) {
        // Unlike getMarkerImgId, overspeed here maps to the type's _stop drawable for most types.
        // JBC, Chache, Shengjiangji and Wajueji use their red drawable instead, and pets use
        // device_pet_speeding. Types with a separate MOVE_STATUS_OFFLINE test give the same
        // _unselect drawable for offline and for any other unmatched state.
        switch (deviceType) {
            case Constants.IconType.IconTypePersion:// 人

                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_persion_stop;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动
                    return R.drawable.device_persion_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止
                    if (engineIdle == 1) {
                        return R.drawable.device_persion_engineidle;
                    } else {
                        return R.drawable.device_persion_normal;
                    }
                } else if (state == DeviceUtil.MOVE_STATUS_OFFLINE) {//离线
                    return R.drawable.device_persion_unselect;
                } else {//熄火
                    return R.drawable.device_persion_unselect;
                }

            case Constants.IconType.IconTypeDefault:

                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_default_stop;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动
                    return R.drawable.device_default_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止
                    if (engineIdle == 1) {
                        return R.drawable.device_default_engineidle;
                    } else {
                        return R.drawable.device_default_normal;
                    }
                } else if (state == DeviceUtil.MOVE_STATUS_OFFLINE) {//离线
                    return R.drawable.device_default_unselect;
                } else {//熄火
                    return R.drawable.device_default_unselect;
                }

            case Constants.IconType.IconTypePet:

                // Pets check engineIdle in the moving branch, not the static one. Moving with
                // engineIdle 1 gives device_pet_engineidle, while static always gives
                // device_pet_stop whatever engineIdle is.
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {
                    return R.drawable.device_pet_speeding;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {
                    if (engineIdle == 1) {
                        return R.drawable.device_pet_engineidle;
                    } else {
                        return R.drawable.device_pet_moving;
                    }
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {
                    return R.drawable.device_pet_stop;
                } else if (state == DeviceUtil.MOVE_STATUS_OFFLINE) {
                    return R.drawable.device_pet_unavailable;
                } else {
                    return R.drawable.device_pet_unavailable;
                }

            case Constants.IconType.IconTypeCzc://设备类型为仓储车

                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_czc_stop;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动
                    return R.drawable.device_czc_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止
                    if (engineIdle == 1) {
                        return R.drawable.device_czc_engineidle;
                    } else {
                        return R.drawable.device_czc_normal;
                    }
                } else if (state == DeviceUtil.MOVE_STATUS_OFFLINE) {//离线
                    return R.drawable.device_czc_unselect;
                } else {//熄火
                    return R.drawable.device_czc_unselect;
                }

            case Constants.IconType.IconTypeCar:// 汽车

                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_car_stop;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动
                    return R.drawable.device_car_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止
                    if (engineIdle == 1) {
                        return R.drawable.device_car_engineidle;
                    } else {
                        return R.drawable.device_car_normal;
                    }
                } else if (state == DeviceUtil.MOVE_STATUS_OFFLINE) {//离线
                    return R.drawable.device_car_unselect;
                } else {//熄火
                    return R.drawable.device_car_unselect;
                }

            case Constants.IconType.IconTypeMoto:// 摩托车

                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_noto_stop;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动
                    return R.drawable.device_noto_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止
                    if (engineIdle == 1) {
                        return R.drawable.device_noto_engineidle;
                    } else {
                        return R.drawable.device_noto_normal;
                    }
                } else if (state == DeviceUtil.MOVE_STATUS_OFFLINE) {//离线
                    return R.drawable.device_noto_unselect;
                } else {//熄火
                    return R.drawable.device_noto_unselect;
                }
            case Constants.IconType.IconTypeShip:// 船

                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_ship_stop;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动
                    return R.drawable.device_ship_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止
                    if (engineIdle == 1) {
                        return R.drawable.device_ship_engineidle;
                    } else {
                        return R.drawable.device_ship_normal;
                    }
                } else if (state == DeviceUtil.MOVE_STATUS_OFFLINE) {//离线
                    return R.drawable.device_ship_unselect;
                } else {//熄火
                    return R.drawable.device_ship_unselect;
                }

            case Constants.IconType.IconTypeSmallHc://小挖机
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_hc_small_stop;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动
                    return R.drawable.device_hc_small_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止
                    if (engineIdle == 1) {
                        return R.drawable.device_hc_small_engineidle;
                    } else {
                        return R.drawable.device_hc_small_normal;
                    }
                } else if (state == DeviceUtil.MOVE_STATUS_OFFLINE) {//离线
                    return R.drawable.device_hc_small_unselect;
                } else {//熄火
                    return R.drawable.device_hc_small_unselect;
                }
            case Constants.IconType.IconTypeBigHc://大挖机
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_hc_big_stop;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动
                    return R.drawable.device_hc_big_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止
                    if (engineIdle == 1) {
                        return R.drawable.device_hc_big_engineidle;
                    } else {
                        return R.drawable.device_hc_big_normal;
                    }
                } else if (state == DeviceUtil.MOVE_STATUS_OFFLINE) {//离线
                    return R.drawable.device_hc_big_unselect;
                } else {//熄火
                    return R.drawable.device_hc_big_unselect;
                }
            case Constants.IconType.IconTypeDb://DB挖机
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_db_stop;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动
                    return R.drawable.device_db_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止
                    if (engineIdle == 1) {
                        return R.drawable.device_db_engineidle;
                    } else {
                        return R.drawable.device_db_normal;
                    }
                } else if (state == DeviceUtil.MOVE_STATUS_OFFLINE) {//离线
                    return R.drawable.device_db_unselect;
                } else {//熄火
                    return R.drawable.device_db_unselect;
                }
            // JBC, Chache, Shengjiangji and Wajueji have no separate offline test. Their final
            // else gives the _offline drawable for offline and for every other unmatched state,
            // the same drawable getStatusNoVaImgId returns for them.
            case Constants.IconType.IconTypeJbc://JBC锯边机
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_jbc_red;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.device_jbc_green;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (engineIdle == 1) {
                        return R.drawable.device_jbc_engineidle;
                    } else {
                        return R.drawable.device_jbc_blue;
                    }
                } else {//离线
                    return R.drawable.device_jbc_offline;
                }
            case Constants.IconType.IconTypeChache:
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_cc_red;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.device_cc_green;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (engineIdle == 1) {
                        return R.drawable.device_cc_engineidle;
                    } else {
                        return R.drawable.device_cc_blue;
                    }
                } else {//离线
                    return R.drawable.device_cc_offline;
                }
            case Constants.IconType.IconTypeShengjiangji:
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_sjj_red;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.device_sjj_green;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    // As in getMarkerImgId, this type reads accStatus rather than engineIdle when
                    // static, and accStatus 1 shows the green moving icon.
                    if (accStatus == 1) {
                        return R.drawable.device_sjj_green;
                    } else {
                        return R.drawable.device_sjj_blue;
                    }
                } else {//离线
                    return R.drawable.device_sjj_offline;
                }
            case Constants.IconType.IconTypeWajueji:
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_wjj_red;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动 -》 绿色
                    return R.drawable.device_wjj_green;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止 -》 蓝色、熄火 -》 灰色
                    if (accStatus == 1) {
                        return R.drawable.device_wjj_green;
                    } else {
                        return R.drawable.device_wjj_blue;
                    }
                } else {//离线
                    return R.drawable.device_wjj_offline;
                }
            default:
                // Unknown device types fall back to the full car ladder here. getMarkerImgId
                // instead ignores state for unknown types.
                if (state == DeviceUtil.MOVE_STATUS_OVERSPEED) {//超速 电子围栏
                    return R.drawable.device_car_stop;
                } else if (state == DeviceUtil.MOVE_STATUS_MOVE) {//移动
                    return R.drawable.device_car_run;
                } else if (state == DeviceUtil.MOVE_STATUS_STATIC) {//静止
                    if (engineIdle == 1) {
                        return R.drawable.device_car_engineidle;
                    } else {
                        return R.drawable.device_car_normal;
                    }
                } else if (state == DeviceUtil.MOVE_STATUS_OFFLINE) {//离线
                    return R.drawable.device_car_unselect;
                } else {//熄火
                    return R.drawable.device_car_unselect;
                }
        }
    }

    public static int getStatusNoVaImgId(int deviceType) {
        // For each listed type this returns what the four-argument getStatusImgId gives for
        // MOVE_STATUS_OFFLINE: _unselect for the older sets and _offline for JBC, Chache,
        // Shengjiangji and Wajueji. Pets have no case here, so they fall to device_car_unselect,
        // while that overload gives device_pet_unavailable.
        switch (deviceType) {
            case Constants.IconType.IconTypePersion:// 人
                return R.drawable.device_persion_unselect;
            case Constants.IconType.IconTypeDefault:
                return R.drawable.device_default_unselect;
            case Constants.IconType.IconTypeCzc://仓储车
                return R.drawable.device_czc_unselect;
            case Constants.IconType.IconTypeCar:// 汽车
                return R.drawable.device_car_unselect;
            case Constants.IconType.IconTypeMoto:// 摩托车
                return R.drawable.device_noto_unselect;
            case Constants.IconType.IconTypeShip:// 船
                return R.drawable.device_ship_unselect;

            case Constants.IconType.IconTypeSmallHc://小挖机
                return R.drawable.device_hc_small_unselect;
            case Constants.IconType.IconTypeBigHc://大挖机
                return R.drawable.device_hc_big_unselect;
            case Constants.IconType.IconTypeDb://DB挖机
                return R.drawable.device_db_unselect;
            case Constants.IconType.IconTypeJbc://JBC锯边机
                return R.drawable.device_jbc_offline;
            case Constants.IconType.IconTypeChache://CC移动板车
                return R.drawable.device_cc_offline;
            case Constants.IconType.IconTypeShengjiangji://砂浆机
                return R.drawable.device_sjj_offline;
            case Constants.IconType.IconTypeWajueji:
                return R.drawable.device_wjj_offline;
            default:
                return R.drawable.device_car_unselect;
        }
    }
}
