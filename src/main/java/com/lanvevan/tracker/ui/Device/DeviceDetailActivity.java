/*
 * Shows one device's details and the actions available for it. The screen first draws from the
 * record passed in the intent. On every resume it asks the server for a fresh record and redraws,
 * so changes made in the edit screen appear on return. mDevice is the single source for the
 * display, the clipboard copies, the call action, the edit intent and the name returned in finish.
 * It is replaced only by a successful server reply. Calling the SIM number goes through a
 * CALL_PHONE check, then a runtime request, then a settings prompt if the user refuses.
 */
package com.lanvevan.tracker.ui.Device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.PermissionUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DeviceDetailActivity";
    private String deviceName;
    private String imei;
    private int deviceId = 0;
    private TextView tvEdit;
    private TextView tvDeviceType;
    private TextView tvOnlineTime;
    private TextView tvPlatformDue;
    private TextView tvUserDue;
    private TextView tvImei;
    private ImageView ivIcon;
    /**
     * Starts as the serialized entry from the intent and is replaced by each successful device
     * query. It is null if the intent carried no entry, and upDateUI returns early in that case.
     */
    private DeviceAndGpsoneEntry.RecordBean mDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        deviceId = b.getInt("deviceid");
        imei = b.getString("imei");
        deviceName = b.getString("devicename");
        // Fields are filled before super.onCreate, so any setup the base class starts from there
        // can already draw from mDevice.
        mDevice = (DeviceAndGpsoneEntry.RecordBean) b.getSerializable("entry");
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void iniData() {
        super.iniData();
    }


    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_detail);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        tvEdit = (TextView) findViewById(R.id.tabs_right_tv);
        tvEdit.setVisibility(View.VISIBLE);
        tvEdit.setText(getString(R.string.edit));
        setOnClickById(tvEdit.getId());

        setOnClickById(R.id.message_arm);
        setOnClickById(R.id.rly_message_tire);
        setOnClickById(R.id.rly_message_obd);

        setOnClickById(R.id.message_imei);
        setOnClickById(R.id.message_sim);
        setOnClickById(R.id.message_car_code);
        setOnClickById(R.id.rly_coordinate);


        // The first draw uses the intent record, before any network reply arrives.
        upDateUI();
    }

    /**
     * Ids that have no view in this layout are skipped instead of failing.
     */
    public void setOnClickById(int id) {
        View view = findViewById(id);
        if (view == null) return;
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from DeviceEditActivity re-fetches the device.
        queryDeviceIniInfo();
    }

    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    public void onTitleRightTextListener(View view) {
        Intent intent = new Intent(DeviceDetailActivity.this, DeviceEditActivity.class);
        intent.putExtra("bean", mDevice);
        startActivity(intent);
    }

    @Override
    public void onResponse(String response, Call call, Response resp, HttpPackageParams requestPackage) {
        super.onResponse(response, call, resp, requestPackage);

        // Progress is hidden before the code check, so it closes on both success and failure.
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {

            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }

        if (requestPackage.getUrl().equals(Constants.Urls.urlDeviceAndGpsone)) {
            Log.i(TAG, response);
            DeviceAndGpsoneEntry entry = mGson.fromJson(response, DeviceAndGpsoneEntry.class);
            if (entry == null) return;
            if (entry.getRecord() == null) return;
            // The server record replaces the intent record, and upDateUI also updates deviceName
            // and the title from it.
            mDevice = entry.getRecord();
            upDateUI();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_car_code:   //复制车牌号
                // Each copy reads the current mDevice, so after a refresh the copied value matches
                // what is on screen.
                CommonUtils.setClipboard(this, ItStringUtil.safeToString(mDevice.getCarnumber()));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.message_imei:   //复制imei
                CommonUtils.setClipboard(this, ItStringUtil.safeToString(mDevice.getImei()));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.message_sim:   //sim卡打电话
                call();

                break;
            case R.id.rly_coordinate:   //复制经纬度
                // Coordinates are copied in the same format they are shown in, since both go
                // through CalculateUtil.buildCoordinate.
                CommonUtils.setClipboard(this, CalculateUtil.buildCoordinate(mDevice.getLat(), mDevice.getLng()));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.tabs_right_tv:   //编辑设备
                Intent intent = new Intent(DeviceDetailActivity.this, DeviceEditActivity.class);
                intent.putExtra("bean", mDevice);
                startActivity(intent);
                break;
        }
    }

    public void skipActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("deviceid", mDevice.getDeviceid());
        intent.putExtra("devicename", mDevice.getDevicename());
        startActivity(intent);
    }

    /**
     * 权限
     */
    private void call() {
        // With no SIM number there is no call and no permission request.
        if (TextUtils.isEmpty(mDevice.getSimcard())) return;

        // If the permission is already granted, the call starts at once. Otherwise the answer
        // arrives in onRequestPermissionsResult under the CALL_PHONE request code.
        if (PermissionUtil.checkPermission(DeviceDetailActivity.this, "android.permission.CALL_PHONE")) {
            realCall();
        } else {
            // 兼容6.0
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.CALL_PHONE"},
                    Constants.PermissionRequestCode.CALL_PHONE);
        }
    }


    public void realCall() {
        // The number is read again here because this also runs later from the permission callback,
        // by which time mDevice may have been refreshed.
        String simcard = mDevice.getSimcard();
        if (ItStringUtil.isEmpty(simcard)) {
            return;
        }
        // ACTION_CALL dials straight away, which is why CALL_PHONE is required. If the call cannot
        // start, the exception is caught and ignored.
        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
                + ItStringUtil.safeToString(simcard)));
        try {
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.PermissionRequestCode.CALL_PHONE) {
            // An empty grantResults, as when the request is cancelled, is handled the same as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                realCall();
            } else {
                showMissingPermissionDialog();
            }
        }
    }

    /**
     * 显示提示未开启权限对话框
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.permissionhint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

            }
        });
        // The settings button opens this app's system details page, where the user can grant the
        // permission manually.
        builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    /**
     * 启动当前应用设置页面
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme with this app's package name selects this app's own page rather than
        // a general settings list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 构建平台到期时间显示文字
     */
    private String buildExpireTimeDisplay(long onlineTime, long platExiredTime, long expiredTime) {
        // A device whose online time is before ONLINE_BASETIME shows "--". Otherwise the earlier
        // expiry is shown: plattime 200 and distributortime 100 display the date for 100.
        if (onlineTime < Constants.ONLINE_BASETIME.getTime()) {
            return "--";
        }
        return DateUtil.getYMDByLongTime(expiredTime < platExiredTime ? expiredTime : platExiredTime);
    }

    /**
     * 更新UI
     */
    public void upDateUI() {
        // Without a record nothing is drawn, and the layout stays as inflated.
        if (mDevice == null) return;
        // deviceName is kept in step with the record, so the title follows edits made in the edit
        // screen.
        deviceName = mDevice.getDevicename();
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);

        //设置详细信息各个选项
        setTxtById(R.id.message_device_name_tv, ItStringUtil.safeToString(mDevice.getDevicename()));
        setTxtById(R.id.message_device_imei_tv, ItStringUtil.safeToString(mDevice.getImei()));
        setTxtById(R.id.message_device_sim_tv, ItStringUtil.safeToString(mDevice.getSimcard()));
        setTxtById(R.id.message_device_car_code_tv, ItStringUtil.safeToString(mDevice.getCarnumber()));
        setTxtById(R.id.message_device_type_tv, ItStringUtil.safeToString(mDevice.getDevicetype()));
        setTxtById(R.id.message_device_starttime_tv, DeviceUtil.buildOnlineTimeDisplay(this, mDevice.getOnlinetime()));
        setTxtById(R.id.message_device_endtime_tv, buildExpireTimeDisplay(mDevice.getOnlinetime(), mDevice.getPlattime(), mDevice.getDistributortime()));
        setTxtById(R.id.message_device_gpstime_tv, getDeviceLocationTimeDisplay(mDevice.getGpstime()));
        setTxtById(R.id.message_device_lasttime_tv, getDeviceLocationTimeDisplay(mDevice.getHearttime()));
        setTxtById(R.id.message_device_speed_tv, CalculateUtil.getSpeedDisplay(this, mDevice.getSpeed()));
        setTxtById(R.id.message_device_lat_tv, CalculateUtil.buildCoordinate(mDevice.getLat(), mDevice.getLng()));
        // This one status code drives both the status text and the ACC text below.
        int status = DeviceUtil.getStatus(mDevice.getSystime(), mDevice.getHearttime(),
                mDevice.getServertime(), mDevice.getSpeed(),
                mDevice.getOverspeed());
        setTxtById(R.id.message_device_status_tv, ItStringUtil.safeToString(DeviceUtil.getStatusTxt(this, status)));
        String accStatusTxt = "";
        // ACC 1 shows off when the computed status is offline and on otherwise. ACC 0 shows off.
        // Any other value leaves the field empty.
        if (mDevice.getAccstatus() == 1) {   //acc状态信息以运动状态为启动状态
            accStatusTxt = status == DeviceUtil.MOVE_STATUS_OFFLINE ? getStrByResId(R.string.off) : getStrByResId(R.string.on);
        } else if (mDevice.getAccstatus() == 0) {
            accStatusTxt = getStrByResId(R.string.off);
        }
        setTxtById(R.id.message_device_acc_tv, accStatusTxt);
        //图标
        ImageView ivIcon = (ImageView) findViewById(R.id.message_device_icon_iv);
        ivIcon.setImageResource(MarkerIconUtil.getStatusImgId(mDevice.getIcontype()));
    }

    /**
     * Skips ids missing from the layout and passes the text through safeToString before setting
     * it.
     */
    void setTxtById(int id, String txt) {
        TextView tv = (TextView) findViewById(id);
        if (tv == null) return;
        tv.setText(ItStringUtil.safeToString(txt));
    }

    private void queryDeviceIniInfo() {
        // With no device id no request is made, and the screen keeps showing the intent record.
        if (deviceId == 0) return;
        mProssDialog.show();
        HashMap<String, String> postObject = new HashMap();
        postObject.put("deviceid", ItStringUtil.safeToString(deviceId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceAndGpsone, postObject));
    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        // The caller receives the device name as last refreshed, so a rename made in the edit
        // screen reaches it through the result intent.
        intent.putExtra("devicename", mDevice.getDevicename());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * 设备更新时间（gps时间，最后上传时间）显示
     */
    private String getDeviceLocationTimeDisplay(long time) {
        // Times at or below ONLINE_BASETIME show "--". This boundary is inclusive, whereas
        // buildExpireTimeDisplay accepts a time equal to the base.
        if (time <= Constants.ONLINE_BASETIME.getTime()) {
            return "--";
        }
        return ItStringUtil.safeToString(DateUtil.getStringTimeByLong(time));
    }
}
