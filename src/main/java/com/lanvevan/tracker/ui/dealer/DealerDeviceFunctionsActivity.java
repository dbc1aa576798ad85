/*
 * Shows the action menu for one device to a dealer. The device id, IMEI and name come from the
 * launching intent, and the device's detail record is requested once at creation and cached in
 * entry. Each row click launches another screen, copies the IMEI, or confirms and sends a device
 * password reset. Screens that are launched receive the id, IMEI, name and cached entry as extras.
 * Tracking, playback, command, command history, alarms and recharge need entry, so those rows do
 * nothing until the detail response has been parsed in onResponse, which branches on the request
 * URL.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.AlarmActivity;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.Device.DeviceCommandHistoryActivity;
import com.lanvevan.tracker.ui.Device.DevicePlaybackActivity;
import com.lanvevan.tracker.ui.Device.DeviceSettingsActivity;
import com.lanvevan.tracker.ui.Device.DeviceTrackActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DealerDeviceFunctionsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DealerDeviceFunctionsActivity.class.getSimpleName();

    private String deviceName;
    private String imei;
    /**
     * Zero means no device was passed; both the detail query and the password reset return early
     * without sending anything.
     */
    private int deviceId = 0;
    /**
     * Cached detail response, null until loaded; onResponse resets it to null when the response
     * carries no record, so code that reads it may assume getRecord() is non-null.
     */
    private DeviceEntry entry;
    public View mTabsBackView;    //返回按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are set before super.onCreate, so any view setup that reads deviceName or
        // imei during it sees the passed values. A missing "deviceid" reads as 0 from getInt,
        // which disables both requests.
        Bundle bundle = getIntent().getExtras();
        deviceId = bundle.getInt("deviceid");
        imei = bundle.getString("imei");
        deviceName = bundle.getString("devicename");
        super.onCreate(savedInstanceState);
        // The detail response fills entry, and the gated rows depend on it.
        queryDetailById();

    }

    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_dealer_device_functions);
        TextView titleTextView = (TextView)findViewById(R.id.tabs_title);
        titleTextView.setText(deviceName);
        //返回按钮
        mTabsBackView = findViewById(R.id.tabs_back);

        setOnClickByView(mTabsBackView);

        TextView tvImei = (TextView)findViewById(R.id.tv_imei);
        tvImei.setText(imei);
        setOnClickByView(findViewById(R.id.rly_imei));

        setOnClickByView(findViewById(R.id.rly_devicemembership));
        setOnClickByView(findViewById(R.id.rly_devicedetail));
        setOnClickByView(findViewById(R.id.rly_devicemove));
        setOnClickByView(findViewById(R.id.rly_devicerecharge));
        setOnClickByView(findViewById(R.id.rly_devicesell));
        setOnClickByView(findViewById(R.id.rly_devicetrack));
        setOnClickByView(findViewById(R.id.rly_deviceplayback));
        setOnClickByView(findViewById(R.id.rly_devicecommand));
        setOnClickByView(findViewById(R.id.rly_devicecommandhis));
        setOnClickByView(findViewById(R.id.rly_devicealarms));
        setOnClickByView(findViewById(R.id.rly_devicesettings));
        setOnClickByView(findViewById(R.id.rly_deviceresetpwd));
        setOnClickByView(findViewById(R.id.rly_createdeviceaccount));

        setOnClickByView(findViewById(R.id.rly_devicesetpassword));
    }

    public void setOnClickByView(View v) {
        v.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //返回键点击事件
    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }
    @Override
    public void onClick(View view) {
        // Stays null for actions that do not open a screen; only a non-null intent reaches the
        // shared extras block at the end.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tabs_back:
                finish();
                break;
            case R.id.rly_createdeviceaccount:
                CreateDeviceAccountActivity.launch(DealerDeviceFunctionsActivity.this, deviceId, imei, deviceName);
                break;
            case R.id.rly_devicealarms:
                // Returning here skips the launch block, so a blocked click has no effect beyond
                // any toast shown by the check.
                if(!checkDeviceAvailable())
                    return;
                intent = new Intent(DealerDeviceFunctionsActivity.this, AlarmActivity.class);
                break;
            case R.id.rly_devicecommand:
                if(!checkDeviceAvailable())
                    return;
                intent = new Intent(DealerDeviceFunctionsActivity.this, DeviceCmdActivity.class);
                break;
            case R.id.rly_devicecommandhis:
                if(!checkDeviceAvailable())
                    return;
                intent = new Intent(DealerDeviceFunctionsActivity.this, DeviceCommandHistoryActivity.class);
                break;
            case R.id.rly_devicedetail:
                intent = new Intent(DealerDeviceFunctionsActivity.this, DealerDeviceDetailActivity.class);
                break;
            case R.id.rly_devicemembership:
                intent = new Intent(DealerDeviceFunctionsActivity.this, DeviceCustomerTreeActivity.class);
                // These camelCase keys are added on top of the lowercase keys that every launched
                // intent receives below.
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("deviceName", deviceName);
                break;
            case R.id.rly_devicemove:
                intent = new Intent(DealerDeviceFunctionsActivity.this, DeviceMoveActivity.class);
                break;
            case R.id.rly_deviceplayback:
                if(!checkDeviceAvailable())
                    return;
                intent = new Intent(DealerDeviceFunctionsActivity.this, DevicePlaybackActivity.class);
                break;
            case R.id.rly_devicerecharge:
                intent = recharge();
                break;
            case R.id.rly_deviceresetpwd:
                resetPassword();
                break;
            case R.id.rly_devicesell:
                intent = new Intent(DealerDeviceFunctionsActivity.this, DeviceSellActivity.class);
                break;
            case R.id.rly_devicesetpassword:
                intent = new Intent(DealerDeviceFunctionsActivity.this, SetPasswordActivity.class);
                // The device is passed as a generic target, with its IMEI as the target name and
                // the type "device".
                intent.putExtra("targetId", deviceId);
                intent.putExtra("targetName", imei);
                intent.putExtra("targetType", "device");
                break;
            case R.id.rly_devicesettings:
                intent = new Intent(DealerDeviceFunctionsActivity.this, DeviceSettingsActivity.class);
                break;
            case R.id.rly_devicetrack:
                if(!checkDeviceAvailable())
                    return;
                intent = new Intent(DealerDeviceFunctionsActivity.this, DeviceTrackActivity.class);
                break;
            case R.id.rly_imei:
                CommonUtils.setClipboard(DealerDeviceFunctionsActivity.this, ItStringUtil.safeToString(imei));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            default:
                break;
        }
        // Rows without a gate (detail, move, sell, settings, membership, set password) can launch
        // before the response arrives, in which case the "entry" extra is null.
        if(intent != null) {
            intent.putExtra("deviceid", deviceId);
            intent.putExtra("imei", imei);
            intent.putExtra("devicename", deviceName);
            intent.putExtra("entry", entry);
            startActivity(intent);
        }
    }

    /**
     * Returns null, so no screen opens, when entry is not loaded yet. It also returns null, with a
     * toast, when the record's lifelong flag is 1; for example a lifelong device shows the
     * code20042 message instead of opening recharge. Any other flag value gives the recharge
     * intent.
     */
    private Intent recharge() {
        Intent intent = null;
        // device details not loaded yet
        if(entry == null) {
            return intent;
        }
        if(entry.getRecord().getLifelong() == 1) {
            showShortToast(getStrByResId(R.string.code20042));
            return intent;
        } else {
            intent = new Intent(DealerDeviceFunctionsActivity.this, DeviceRechargeActivity.class);
        }
        return intent;
    }

    /**
     * Returns false silently while entry is null, so clicks made before loading do nothing. It
     * returns false with the expired toast when the record reports it is not available.
     */
    private boolean checkDeviceAvailable() {
        if(entry == null) {
            return false;
        }
        if(!entry.getRecord().isAvailable()) {
            showShortToast(getStrByResId(R.string.targetExpired));
            return false;
        }
        return true;
    }

    /**
     * Only the positive button sends the reset request; the negative button has a null listener
     * and just closes the dialog.
     */
    private void resetPassword(){
        new AlertDialog.Builder(DealerDeviceFunctionsActivity.this)
                .setTitle(getStrByResId(R.string.resetPwd))
                .setMessage(getStrByResId(R.string.resetPwdTip))
                .setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        queryResetPassword();
                    }
                })
                .setNegativeButton(getStrByResId(R.string.cancel), null)
                .show();
    }

    private void queryResetPassword() {
        if(deviceId == 0)
            return;
        // The progress dialog shown here is hidden in onResponse, whatever the result.
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(deviceId));
        mOkgoUtil.loadData(DealerDeviceFunctionsActivity.this, new HttpPackageParams(Constants.Urls.urlResetDevicePasswd, params));
    }

    private void queryDetailById() {
        if(deviceId == 0)
            return;
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", deviceId + "");
        mOkgoUtil.loadData(DealerDeviceFunctionsActivity.this, new HttpPackageParams(Constants.Urls.urlDeviceDetailById, params));
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams params) {
        super.onResponse(response, call, response1, params);
        hideProssDialog();
        // Any non-success code shows the message mapped from that code and stops, so entry keeps
        // its previous value.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), DealerDeviceFunctionsActivity.this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlResetDevicePasswd)) {
            showShortToast(getStrByResId(R.string.resetPwdSuceess));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlDeviceDetailById)) {
            // A successful detail response replaces entry. If the parsed object or its record is
            // null, entry is cleared so the gates treat the device as not loaded.
            entry = mGson.fromJson(response, DeviceEntry.class);
            if(entry == null || entry.getRecord() == null) {
                entry = null;
                return;
            }
        }
    }
}
