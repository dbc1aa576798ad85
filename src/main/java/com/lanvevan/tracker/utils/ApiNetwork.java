/*
 * Builds and sends the app's server requests for devices, geofences, device-geofence bindings,
 * report tasks, report files and push tokens. Each public method fills a HashMap of string
 * parameters and wraps it with one of the URL constants in an HttpPackageParams. It then hands
 * that to the shared OkgoUtil together with the single callback given to the constructor and a tag
 * string. That tag is the only per-request value passed alongside the shared callback. Most
 * methods first show the waiting dialog, subject to the showLoading flag; logout and
 * refreshFcmToken do not.
 */
package com.lanvevan.tracker.utils;

import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ReportTaskListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.OkgoUtil;
import com.lanvevan.tracker.net.OnStringCallback;
import com.lanvevan.tracker.views.dialog.WaitingDialog;

import java.util.HashMap;

public class ApiNetwork {
    /**
     * Every URL appends its method=... value directly to Constants.Config.RootUrl with no
     * separator, so that root must already end where a query parameter can begin.
     */
    public static final String urlCutomerFences = Constants.Config.RootUrl + "method=listGeofence";
    public static final String urlCutomerCreateFence = Constants.Config.RootUrl + "method=newefence";
    public static final String urlCutomerEditFence = Constants.Config.RootUrl + "method=editefence";
    public static final String urlCutomerDeleteFence = Constants.Config.RootUrl + "method=deleteefence";
    public static final String urlEfenceBindDevices = Constants.Config.RootUrl + "method=geofenceDeviceAll";
    public static final String urlEfenceBindDevicesUpdate = Constants.Config.RootUrl + "method=geofenceBindDevice";
    public static final String urlDeviceBindFences = Constants.Config.RootUrl + "method=deviceGeofenceAll";
    public static final String urlDeviceBindFencesUpdate = Constants.Config.RootUrl + "method=deviceBindGeofence";
    public static final String urlReportTaskList = Constants.Config.RootUrl + "method=listTask";
    public static final String urlReportTaskCreate = Constants.Config.RootUrl + "method=createTask";
    public static final String urlReportTaskEdit = Constants.Config.RootUrl + "method=updateTask";
    public static final String urlReportTaskDelete = Constants.Config.RootUrl + "method=deleteTask";
    public static final String urlDeviceList = Constants.Config.RootUrl + "method=deviceList";
    public static final String urlReportFileList = Constants.Config.RootUrl + "method=listReport";
    public static final String urlReportFileDelete = Constants.Config.RootUrl + "method=deleteReport";
    public static final String urlRefreshFcmToken = Constants.Config.RootUrl + "method=refreshFCMToken";
    public static final String urlLogout = Constants.Config.RootUrl + "method=logout";

    /**
     * Set once in the constructor and used by every request: the HTTP helper, the one callback
     * passed to every loadData call, and an optional waiting dialog that may be null.
     */
    private OkgoUtil mOkgoUtil;
    private OnStringCallback callback;
    private WaitingDialog mProssDialog;
    /**
     * Defaults to true, so the dialog shows unless setShowLoading(false) is called first; the
     * value then holds for every later request on this instance.
     */
    private boolean showLoading = true;

    public ApiNetwork(OkgoUtil okgoUtil, OnStringCallback onCallback, WaitingDialog
            progressDialog) {
        mOkgoUtil = okgoUtil;
        callback = onCallback;
        mProssDialog = progressDialog;
    }

    public void setShowLoading(boolean bo){
        showLoading = bo;
    }

    /**
     * 查询设备
     *
     * @param customerId
     */
    public void queryDeviceList(long customerId) {
        // The customer id is sent as customerid, and the request is tagged queryDeviceList.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", ItStringUtil.safeToString(customerId));
        HttpPackageParams packageParams = new HttpPackageParams(urlDeviceList, params);
        mOkgoUtil.loadData(callback, "queryDeviceList", packageParams);
    }

    /**
     * 查询围栏信息
     *
     * @param customerId
     */
    public void queryCustomerFences(long customerId,String mapType) {
        // mapType is passed unchanged as maptype alongside the customer id.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", ItStringUtil.safeToString(customerId));
        params.put("maptype", mapType);
        HttpPackageParams packageParams = new HttpPackageParams(urlCutomerFences, params);
        mOkgoUtil.loadData(callback, "queryCustomerFences", packageParams);
    }

    public void newGeofence(long customerId, String geofenceName, int geofenceType, String geofenceParam,String mapType) {
        showLoading();
        // geofenceType is sent as its decimal text, so 1 becomes "1"; geofenceName and
        // geofenceParam go through unchanged.
        HashMap params = new HashMap();
        params.put("customerid", ItStringUtil.safeToString(customerId));
        params.put("geofencename", geofenceName);
        params.put("geofencetype", geofenceType + "");
        params.put("geofenceparam", geofenceParam);
        params.put("maptype", mapType);
        HttpPackageParams packageParams = new HttpPackageParams(urlCutomerCreateFence, params);
        mOkgoUtil.loadData(callback, "newGeofence", packageParams);
    }

    public void updateGeofence(long geofenceId, String geofenceName, int geofenceType, String
            geofenceParam, String color,String mapType) {
        showLoading();
        // Unlike newGeofence, this names the fence by geofenceid instead of customerid and also
        // sends a color.
        HashMap params = new HashMap();
        params.put("geofenceid", ItStringUtil.safeToString(geofenceId));
        params.put("geofencename", geofenceName);
        params.put("geofencetype", geofenceType + "");
        params.put("geofenceparam", geofenceParam);
        params.put("color", color);
        params.put("maptype", mapType);
        HttpPackageParams packageParams = new HttpPackageParams(urlCutomerEditFence, params);
        mOkgoUtil.loadData(callback, "updateGeofence", packageParams);
    }

    public void deleteEfence(long geofenceId) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("geofenceid", ItStringUtil.safeToString(geofenceId));
        // force is always "1"; no argument lets a caller delete without it.
        params.put("force", "1");
        HttpPackageParams packageParams = new HttpPackageParams(urlCutomerDeleteFence, params);
        mOkgoUtil.loadData(callback, "deleteEfence", packageParams);
    }

    /**
     * Shows the dialog only when one was given and the flag is on. This class never dismisses it.
     */
    private void showLoading() {
        if (mProssDialog != null && showLoading){
            mProssDialog.show();
        }
    }

    /**
     * 获取围栏关联的设备列表
     *
     * @param geofenceId
     */
    public void queryGeofenceBindDevices(long geofenceId) {
        showLoading();
        HashMap params = new HashMap();
        // Tagged geofenceBindDevices rather than the method name, so anything matching this reply
        // by tag must use that exact text.
        params.put("geofenceid", geofenceId + "");
        HttpPackageParams packageParams = new HttpPackageParams(urlEfenceBindDevices, params);
        mOkgoUtil.loadData(callback, "geofenceBindDevices", packageParams);
    }

    /**
     * 更新围栏关联的设备
     *
     * @param geofenceId
     * @param geofenceIn
     * @param geofenceOut
     */
    public void updateGeofenceBindDevices(long geofenceId, String geofenceIn, String geofenceOut) {
        showLoading();
        HashMap params = new HashMap();
        params.put("geofenceid", geofenceId + "");
        // geofencein and geofenceout are passed through as given, so their inner format is up to
        // the caller.
        params.put("geofencein", geofenceIn);
        params.put("geofenceout", geofenceOut);
        HttpPackageParams packageParams = new HttpPackageParams(urlEfenceBindDevicesUpdate, params);
        mOkgoUtil.loadData(callback, "updateGeofenceBindDevices", packageParams);
    }

    /**
     * 获取设备关联的围栏列表
     *
     * @param deviceId
     */
    public void queryDeviceBindGeofences(long deviceId) {
        showLoading();
        HashMap params = new HashMap();
        params.put("deviceid", deviceId + "");
        HttpPackageParams packageParams = new HttpPackageParams(urlDeviceBindFences, params);
        mOkgoUtil.loadData(callback, "queryDeviceBindGeofences", packageParams);
    }

    /**
     * 更新设备关联的围栏
     *
     * @param deviceId
     * @param geofenceIn
     * @param geofenceOut
     */
    public void updateDeviceBindGeofences(long deviceId, String geofenceIn, String geofenceOut) {
        showLoading();
        HashMap params = new HashMap();
        // The device id is the only key besides the two fence lists sent as geofencein and
        // geofenceout.
        params.put("deviceid", deviceId + "");
        params.put("geofencein", geofenceIn + "");
        params.put("geofenceout", geofenceOut + "");
        HttpPackageParams packageParams = new HttpPackageParams(urlDeviceBindFencesUpdate, params);
        mOkgoUtil.loadData(callback, "updateDeviceBindGeofences", packageParams);
    }

    public void queryTaskReportList(long customerId) {
        // Lists report tasks for one customer, tagged queryTaskReportList.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", ItStringUtil.safeToString(customerId));
        HttpPackageParams packageParams = new HttpPackageParams(urlReportTaskList, params);
        mOkgoUtil.loadData(callback, "queryTaskReportList", packageParams);
    }

    public void newReportTask(long customerId, ReportTaskListEntry.RecordBean taskBean) {
        showLoading();
        // Numeric fields become text by appending to "", and boolean flags become "1" or "0". The
        // drivebehavior and alarmtype arrays are joined by ItStringUtil.joinArray, while taskname,
        // deviceids and emails go through unchanged.
        HashMap params = new HashMap<>();
        params.put("customerid", customerId + "");
        params.put("runtype", taskBean.getRuntype() + "");
        params.put("taskname", taskBean.getTaskname());
        params.put("reporttype", taskBean.getReporttype() + "");
        params.put("isrunbyday", taskBean.getIsrunbyday() + "");
        params.put("isrunbyweek", taskBean.getIsrunbyweek() + "");
        params.put("starttime", taskBean.getStarttime() + "");
        params.put("endtime", taskBean.getEndtime() + "");
        params.put("isalldevice", taskBean.getIsalldevice() + "");
        params.put("deviceids", taskBean.getDeviceids());
        params.put("emails", taskBean.getEmails());
        params.put("filetype", taskBean.getFiletype() + "");
        params.put("isdriftfilter", taskBean.isIsdriftfilter()?"1":"0");
        params.put("isaccon", taskBean.isIsaccon()?"1":"0");
        params.put("isaccoff", taskBean.isIsaccoff()?"1":"0");
        params.put("isgeofencename", taskBean.isIsgeofencename()?"1":"0");
        params.put("drivebehavior", ItStringUtil.joinArray(taskBean.getDrivebehavior()));
        params.put("alarmtype", ItStringUtil.joinArray(taskBean.getAlarmtype()));
        HttpPackageParams packageParams = new HttpPackageParams(urlReportTaskCreate, params);
        mOkgoUtil.loadData(callback, "newReportTask", packageParams);
    }

    public void updateReportTask(long customerId, ReportTaskListEntry.RecordBean taskBean) {
        showLoading();
        HashMap params = new HashMap<>();
        // Sends the same fields as newReportTask plus taskid, so both methods must change together
        // when a task field is added.
        params.put("taskid", taskBean.getTaskid() + "");
        params.put("customerid", customerId + "");
        params.put("runtype", taskBean.getRuntype() + "");
        params.put("taskname", taskBean.getTaskname());
        params.put("reporttype", taskBean.getReporttype() + "");
        params.put("isrunbyday", taskBean.getIsrunbyday() + "");
        params.put("isrunbyweek", taskBean.getIsrunbyweek() + "");
        params.put("starttime", taskBean.getStarttime() + "");
        params.put("endtime", taskBean.getEndtime() + "");
        params.put("isalldevice", taskBean.getIsalldevice() + "");
        params.put("deviceids", taskBean.getDeviceids());
        params.put("emails", taskBean.getEmails());
        params.put("filetype", taskBean.getFiletype() + "");
        params.put("isdriftfilter", taskBean.isIsdriftfilter()?"1":"0");
        params.put("isaccon",taskBean.isIsaccon()?"1":"0");
        params.put("isaccoff",taskBean.isIsaccoff()?"1":"0");
        params.put("isgeofencename",taskBean.isIsgeofencename()?"1":"0");
        params.put("drivebehavior",ItStringUtil.joinArray(taskBean.getDrivebehavior()));
        params.put("alarmtype",ItStringUtil.joinArray(taskBean.getAlarmtype()));
        HttpPackageParams packageParams = new HttpPackageParams(urlReportTaskEdit, params);
        mOkgoUtil.loadData(callback, "updateReportTask", packageParams);
    }

    public void deleteReporttask(long taskid) {
        showLoading();
        HashMap params = new HashMap<>();
        params.put("taskid", taskid + "");
        HttpPackageParams packageParams = new HttpPackageParams(urlReportTaskDelete, params);
        mOkgoUtil.loadData(callback, "deleteReporttask", packageParams);
    }

    public void queryReportFileList(long customerId, int reportType, long beginDate, long endDate, long offsetId, int countPerPage) {
        showLoading();
        // reportType and the paging values fromid and count are always sent.
        HashMap params = new HashMap<>();
        params.put("customerid", customerId + "");
        params.put("reporttype", reportType + "");
        // The date bounds are sent only when positive; for example, beginDate 0 with endDate 500
        // sends endtime but no starttime.
        if (beginDate > 0) {
            params.put("starttime", beginDate + "");
        }
        if (endDate > 0) {
            params.put("endtime", endDate + "");
        }
        params.put("fromid", offsetId + "");
        params.put("count", countPerPage + "");
        HttpPackageParams packageParams = new HttpPackageParams(urlReportFileList, params);
        // Tagged urlReportFileList, the constant's name rather than the method's.
        mOkgoUtil.loadData(callback, "urlReportFileList", packageParams);
    }
    public void deleteReportFile(long reportFileId) {
        showLoading();
        HashMap params = new HashMap<>();
        // Only the file id is sent, as reportfileid, and the request is tagged deleteReportFile.
        params.put("reportfileid", reportFileId + "");
        HttpPackageParams packageParams = new HttpPackageParams(urlReportFileDelete, params);
        mOkgoUtil.loadData(callback, "deleteReportFile", packageParams);
    }

    public void logout(String oldFcmToken, String newFcmToken) {
        // Returns without any request only when both tokens are empty per ItStringUtil.isEmpty; if
        // just one is empty, both are still sent. No dialog is shown here.
        if (ItStringUtil.isEmpty(oldFcmToken)&&ItStringUtil.isEmpty(newFcmToken)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("oldfcmtoken", oldFcmToken);
        params.put("newfcmtoken", newFcmToken);
        HttpPackageParams packageParams = new HttpPackageParams(urlLogout, params);
        mOkgoUtil.loadData(callback, "logout", packageParams);
    }

    public void refreshFcmToken(String oldFcmToken, String newFcmToken ) {
        // Sends both tokens with no empty check and no waiting dialog, unlike logout, which skips
        // the call when both are empty.
        HashMap<String, String> params = new HashMap<>();
        params.put("oldfcmtoken", oldFcmToken);
        params.put("newfcmtoken", newFcmToken);
        HttpPackageParams packageParams = new HttpPackageParams(urlRefreshFcmToken, params);
        mOkgoUtil.loadData(callback, "refreshFcmToken", packageParams);
    }
}
