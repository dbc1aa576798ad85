/*
 * Replaces a device's IMEI: the user enters or scans an old and a new IMEI, picks a device type,
 * adds an optional remark and submits. Before launching the scanner, onClick stores in
 * scanImeiType which field the scan is for, and handleScanResult writes the scanned text into that
 * field. The device-type picker returns through onActivityResult with
 * DeviceTypesActivity.PAGE_CODE as result code, and any other result is treated as a scan. On
 * success a long toast shows the old and new IMEI, and the screen stays open.
 */
package com.lanvevan.tracker.ui.dealer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.PermissionUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceChangeImeiActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceChangeImeiActivity";

    public View mTabsBackView;
    private TextView tvDeviceType;
    /**
     * Sent as "devicetype" unless another type is picked in DeviceTypesActivity.
     */
    private String deviceType = "VT05S";

    private EditText etOldImei;
    private EditText etRemark;
    private EditText etNewImei;

    /**
     * The scan result does not tell which button started it, so scanImeiType must be set to one of
     * these before scan() is called.
     */
    private static final int SCAN_IMEI_OLD = 1;
    private static final int SCAN_IMEI_NEW = 2;

    private int scanImeiType = SCAN_IMEI_OLD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_changeimei);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.changeImei));

        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        tvDeviceType = (TextView) findViewById(R.id.tv_devicetype);

        etOldImei = (EditText) findViewById(R.id.et_oldimei);
        etNewImei = (EditText) findViewById(R.id.et_newimei);
        etRemark = (EditText) findViewById(R.id.et_remark);
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);

        setOnClickByView(findViewById(R.id.rly_devicetype));
        setOnClickByView(findViewById(R.id.iv_oldscan));
        setOnClickByView(findViewById(R.id.iv_newscan));
        tvDeviceType.setText(deviceType);
    }

    public void setOnClickByView(View v) {
        v.setOnClickListener(this);
    }

    /**
     * Submitting goes through this title callback; onClick has no branch for the right title text.
     */
    public void onTitleRightTextListener(View v) {
        queryChangeImei();
    }

    /**
     * The old IMEI is validated before the new one with the same checks, and the first failure
     * shows a toast and sends nothing. Both fields are read and trimmed again when building the
     * parameters, and the remark may be empty.
     */
    private void queryChangeImei() {
        String imei = etOldImei.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            showShortToast(getStrByResId(R.string.inputImeiError));
            return;
        }
        if (!DeviceUtil.isValidateImei(imei)) {
            showShortToast(getStrByResId(R.string.inputCompleteImeiError) + ":" + imei);
            return;
        }
        imei = etNewImei.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            showShortToast(getStrByResId(R.string.inputImeiError));
            return;
        }
        if (!DeviceUtil.isValidateImei(imei)) {
            showShortToast(getStrByResId(R.string.inputCompleteImeiError) + ":" + imei);
            return;
        }

        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("oldimei", etOldImei.getText().toString().trim());
        params.put("devicetype", deviceType);
        params.put("newimei", etNewImei.getText().toString().trim());
        params.put("remark", etRemark.getText().toString().trim());
        mOkgoUtil.loadData(this, new HttpPackageParams(
                Constants.Urls.urlChangeLifelongImei, params));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result code 2: device type chosen in DeviceTypesActivity
        if (resultCode == DeviceTypesActivity.PAGE_CODE) {
            Bundle bundle = data.getExtras();
            String type = bundle.getString("devicetype");
            // An empty or missing type keeps the current selection and label.
            if (type != null && type.length() > 0) {
                deviceType = type;
                tvDeviceType.setText(deviceType);
            }
        } else {
            handleScanResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tabs_back) {
            this.finish();
        } else if (id == R.id.rly_devicetype) {
            Intent intent = new Intent(DeviceChangeImeiActivity.this, DeviceTypesActivity.class);
            intent.putExtra("devicetype", deviceType);
            // Request code 2 is not checked on return; the picker is recognized by its result
            // code.
            startActivityForResult(intent, 2);
        } else if (id == R.id.iv_oldscan) {
            scanImeiType = SCAN_IMEI_OLD;
            scan();
        } else if (id == R.id.iv_newscan) {
            scanImeiType = SCAN_IMEI_NEW;
            scan();
        }
    }

    @Override
    public void onResponse(String response, Call call, Response response1,
                           HttpPackageParams httpPackageParams) {
        super.onResponse(response, call, response1, httpPackageParams);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }

        if (httpPackageParams.getUrl().equals(Constants.Urls.urlChangeLifelongImei)) {
            // Both IMEIs are read from the fields when the response arrives, so edits made while
            // the request runs appear in the toast.
            String oldImei = etOldImei.getText().toString().trim();
            String newImei = etNewImei.getText().toString().trim();
            showLongToast(String.format("%s\n %s -> %s", getStrByResId(R.string.success), oldImei, newImei));
        }
    }

    @Override
    public void finish() {
        // Every finish resets the application-wide chosen customer.
        GpsApplication.getInstance().setChoosedCustomer(0, "");
        super.finish();
    }

    /**
     * 二维码扫码处理
     */
    private void handleScanResult(int requestCode, int resultCode, Intent data) {
        // The trimmed scan replaces, rather than appends to, the content of the field chosen by
        // scanImeiType.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && !TextUtils.isEmpty(result.getContents())) {
            String str = result.getContents();
            if (TextUtils.isEmpty(str)) {
                return;
            }
            if (scanImeiType == SCAN_IMEI_OLD) {
                etOldImei.setText(str.trim());
            } else if (scanImeiType == SCAN_IMEI_NEW) {
                etNewImei.setText(str.trim());
            }
        }
    }

    /**
     * 扫一扫
     */
    private void scan() {
        String[] permissions = {
                Manifest.permission.CAMERA,
        };
        // Without camera permission the request is made with the CAMERA code and the scan restarts
        // in onRequestPermissionsResult if granted.
        if (PermissionUtil.checkPermission(this, permissions)) {
            CommonUtils.scan(this);
        } else {
            PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.CAMERA, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case Constants.PermissionRequestCode.CAMERA: {
                // Only the single requested permission's result is checked; a denial opens the
                // dialog offering app settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    CommonUtils.scan(this);

                } else {
                    showMissingPermissionDialog();
                }
            }
        }
    }

    /***
     * 显示缺少权限提示
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.scanpermissiontips));
        builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // The positive button leads to this app's system settings page so the camera permission
        // can be granted there.
        builder.setPositiveButton(getString(R.string.setting), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        builder.show();
    }

    public void startAppSettings() {
        // The "package:" URI targets this app's details screen in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
