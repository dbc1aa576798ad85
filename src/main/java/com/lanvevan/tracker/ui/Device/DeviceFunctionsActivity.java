/*
 * Shows a feature menu for one device and opens the chosen feature screen with the device's data.
 * onCreate reads deviceid and devicename from the extras, then requests the device record.
 * onResponse stores that record in mDevice, shows the tire pressure and OBD rows as the record
 * allows, and then requests the unread alarm count, which toggles the alarm dot. onClick builds an
 * intent per row, checks most rows with checkDeviceAvailable, and launches only after mDevice has
 * loaded. The detail screen is opened for a result so that a renamed device updates the title.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ArmUnreadEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.customer.DeviceEfenceBindActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceFunctionsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DealerFunctionsActivity";

    /**
     * Both are replaced by the fetched record in updateUi and then passed to every feature screen.
     * imei is only known after that reply.
     */
    private String deviceName, imei;

    private int deviceId = 0;

    public View mTabsBackView;

    public View vTireAlarm, vAlarmStatus;

    /**
     * Stays null until the device record reply arrives; every launch and availability check
     * depends on it.
     */
    private DeviceAndGpsoneEntry.RecordBean mDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        deviceId = bundle.getInt("deviceid");
        deviceName = bundle.getString("devicename");
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, because the replies write into views bound in iniView.
        queryDeviceIniInfo();
    }

    @Override
    protected void iniData() {
        super.iniData();

    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_functions);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);

        vTireAlarm = findViewById(R.id.v_tire_status);
        vAlarmStatus = findViewById(R.id.v_alarm_status);

        setOnClickByView(findViewById(R.id.rly_imei));
        setOnClickByView(findViewById(R.id.rly_devicedetail));
        setOnClickByView(findViewById(R.id.rly_devicetrack));
        setOnClickByView(findViewById(R.id.rly_deviceplayback));
        setOnClickByView(findViewById(R.id.rly_devicecommand));
        setOnClickByView(findViewById(R.id.rly_devicecommandhis));
        setOnClickByView(findViewById(R.id.rly_devicealarms));
        setOnClickByView(findViewById(R.id.rly_devicesettings));
        setOnClickByView(findViewById(R.id.rly_tirepressure));
        setOnClickByView(findViewById(R.id.rly_obd));
        setOnClickByView(findViewById(R.id.rly_geofence));
        setOnClickByView(findViewById(R.id.rly_sharelocation));
    }

    public void setOnClickByView(View view){
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rly_imei:
                CommonUtils.setClipboard(this,ItStringUtil.safeToString(imei));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.tabs_back:
                finish();
                break;
            case R.id.rly_devicedetail:
                intent = new Intent(this, DeviceDetailActivity.class);
                break;
            case R.id.rly_devicetrack://轨迹
                // Track, playback, commands, history, alarms, tire pressure, OBD, geofence and
                // location sharing need an available device. Detail and settings skip this check.
                if(!checkDeviceAvailable()){
                    return;
                }
                intent = new Intent(this, DeviceTrackActivity.class);
                break;
            case R.id.rly_deviceplayback:
                if(!checkDeviceAvailable()){
                    return;
                }
                intent = new Intent(this, DevicePlaybackActivity.class);
                break;
            case R.id.rly_devicecommand:
                if(!checkDeviceAvailable()){
                    return;
                }
                intent = new Intent(this, DeviceCmdActivity.class);
                break;
            case R.id.rly_devicecommandhis:
                if(!checkDeviceAvailable()){
                    return;
                }
                intent = new Intent(this, DeviceCommandHistoryActivity.class);
                break;
            case R.id.rly_devicealarms:
                if(!checkDeviceAvailable()){
                    return;
                }
                intent = new Intent(this, AlarmActivity.class);
                break;
            case R.id.rly_devicesettings:
                intent = new Intent(this, DeviceSettingsActivity.class);
                break;
            case R.id.rly_tirepressure:
                if(!checkDeviceAvailable()){
                    return;
                }
                intent = new Intent(this, TirePressureActivity.class);
                break;
            case R.id.rly_obd:
                if(!checkDeviceAvailable()){
                    return;
                }
                intent = new Intent(this, DeviceObdActivity.class);
                break;
            case R.id.rly_geofence:
                if(!checkDeviceAvailable()){
                    return;
                }
                intent = new Intent(this, DeviceEfenceBindActivity.class);
                break;

            case R.id.rly_sharelocation:
                if(!checkDeviceAvailable()){
                    return;
                }
                intent = new Intent(this, ShareLocationListActivity.class);
                break;
        }
        // The intent is still null for the IMEI and back rows. Until mDevice loads, even detail
        // and settings do nothing. A speed of -9 is passed on as "neveronline", the same value
        // checkDeviceAvailable treats as not activated.
        if(null != intent && null != mDevice) {
            intent.putExtra("deviceid", deviceId);
            intent.putExtra("imei", imei);
            intent.putExtra("devicename", deviceName);
            intent.putExtra("available", mDevice.isValidate());
            intent.putExtra("neveronline",mDevice.getSpeed() == -9 ? true : false);
            intent.putExtra("entry", mDevice);
            // Opened for a result so onActivityResult can pick up a changed name.
            if (v.getId() == R.id.rly_devicedetail) {
                startActivityForResult(intent, Constants.RequestCode.DeviceDetail);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     *
     * @return 检测设备是否可用，过期或未激活的设备不可用
     */
    private boolean checkDeviceAvailable(){
        // Checks run in this order: a record that has not loaded fails silently, an invalid device
        // shows the expired message, and speed -9 shows the not activated message.
        if(mDevice == null){
            return false;
        }
        if(!mDevice.isValidate()){
            showShortToast(getStrByResId(R.string.targetExpired));
            return false;
        }
        if(mDevice.getSpeed() == -9){
            showShortToast(getStrByResId(R.string.targetUnactivated));
            return false;
        }
        return true;
    }

    private void queryDeviceIniInfo() {
        // With an id of 0 nothing is requested, so mDevice stays null and no feature row can open.
        if (0 == deviceId) {
            return;
        }
        mProssDialog.show();
        HashMap<String,String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(deviceId));
        mOkgoUtil.loadData(this,new HttpPackageParams( Constants.Urls.urlDeviceAndGpsone, params));
    }

    private void loadDataArmUnread(){
        // In the shown flow this runs right after mDevice is set. Invalid or never-activated
        // devices skip the unread alarm request, so the dot keeps its layout state.
        if(mDevice != null){
            if(!mDevice.isValidate() || mDevice.getSpeed() == -9){
                return;
            }
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("deviceid",ItStringUtil.safeToString(deviceId));
        mOkgoUtil.loadData(this,new HttpPackageParams( Constants.Urls.urlUnreadAlarmNumber, params));
    }

    @Override
    public void onResponse(String result, Call call, Response response,HttpPackageParams params) {
        super.onResponse(result, call, response,params);
        hideProssDialog();
        if (Constants.Config.NET_SUCCESS_CODE != HttpUtils.getResultByJson(result)) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result),this));
            return;
        }
        // Both requests share this callback, so the request URL decides the branch. The record
        // reply then chains the unread alarm request.
        if (params.getUrl().equals(Constants.Urls.urlDeviceAndGpsone)) {
            DeviceAndGpsoneEntry detailEntry = mGson.fromJson(result, DeviceAndGpsoneEntry.class);
            if (detailEntry == null || detailEntry.getRecord() == null) {
                return;
            }
            mDevice = detailEntry.getRecord();
            updateUi();
            loadDataArmUnread();
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber)) {
            ArmUnreadEntry armUnreadEntry = null;
            // A parse failure leaves armUnreadEntry null and the reply is ignored.
            try{
                armUnreadEntry = mGson.fromJson(result, ArmUnreadEntry.class);
            }catch(Exception e){

            }
            if (armUnreadEntry == null)return;
            int size = armUnreadEntry.getRecord();
            // The count is capped at Constants.DeviceConfig.ArmUnreadCount, which does not change
            // the result of the check below. For example, a count of 5 shows the dot, while 0 or a
            // negative value hides it.
            size = size > Constants.DeviceConfig.ArmUnreadCount ? Constants.DeviceConfig.ArmUnreadCount : size;
            if(size > 0){
                vAlarmStatus.setVisibility(View.VISIBLE);
            }else{
                vAlarmStatus.setVisibility(View.GONE);
            }
            return;
        }

    }

    private void updateUi(){
        // The tire alarm dot is only ever made visible here and only when tire pressure is
        // supported; nothing in this class hides it again.
        if(mDevice.isHastirepressure()){
            findViewById(R.id.rly_tirepressure).setVisibility(View.VISIBLE);
            if(mDevice.isHastirealarm()){
                vTireAlarm.setVisibility(View.VISIBLE);
            }
        }
        if(mDevice.getHasobddata() == 1){
            findViewById(R.id.rly_obd).setVisibility(View.VISIBLE);
        }
        deviceName = mDevice.getDevicename();
        imei = mDevice.getImei();
        ((TextView) findViewById(R.id.tv_imei)).setText(imei);
        ((TextView) findViewById(R.id.tabs_title)).setText(mDevice.getDevicename());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. An empty name keeps the old one. mDevice is updated too,
        // so screens opened later get the new name in the "entry" extra.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case Constants.RequestCode.DeviceDetail:
                String devicename = data.getStringExtra("devicename");
                if (!TextUtils.isEmpty(devicename)) {
                    deviceName = devicename;
                    mDevice.setDevicename(deviceName);
                    ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
                }
                break;
        }
    }
}
