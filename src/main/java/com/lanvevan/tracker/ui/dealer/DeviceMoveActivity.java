/*
 * Moves one device, looked up by the IMEI passed in the intent, to a customer chosen in
 * CustomerTreeChooseActivity. On start the IMEI is shown and its details fetched, which fills the
 * name, type and deviceId. The target customer is read from the application-wide chosen customer
 * on every onResume. The done button sends deviceId and the target id, and a successful move
 * closes the screen shortly after. Both requests return through one onResponse, told apart by URL,
 * and finish clears the shared chosen customer.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 车辆转移
 */
public class DeviceMoveActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = DeviceMoveActivity.class.getSimpleName();

    private TextView tvImei;

    /**
     * 返回按钮
     */
    public View mTabsBackView;

    private TextView tvTargetCustomer;//目标用户名字
    private TextView tvDeviceName;
    private TextView tvDeviceType;
    private LinearLayout llyDeviceInfo;

    /**
     * 0 means no target chosen; queryMoveDevice refuses to send while it is 0.
     */
    private long targetCustomerId = 0;//目标代理ID
    /**
     * Filled from the detail response's record id and sent as the "deviceids" value.
     */
    private long deviceId = 0;//设备ID
    private String targetCustomerName;//目标代理商名称

    private String imei;
    private boolean show = false;

    /**
     * The IMEI is read before super.onCreate so it is set when the base class's setup fills the
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //页面所需参数可能要通过Intent传过来
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imei = extras.getString("imei", "");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_move);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.moveTarget));

        mTabsBackView = findViewById(R.id.tabs_back);//返回按钮
        setOnClickByView(mTabsBackView);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        setOnClickByView(findViewById(R.id.tabs_right_tv)); //完成
        setOnClickByView(findViewById(R.id.rly_targetcustomer));         // 选择目标代理商

        tvImei = findViewById(R.id.tv_imei);
        tvTargetCustomer = findViewById(R.id.tv_target_customername);
        tvDeviceType = findViewById(R.id.tv_devicetype);
        tvDeviceName = findViewById(R.id.tv_devicename);
        llyDeviceInfo = findViewById(R.id.lly_deviceinfo);


        // Device details stay hidden until the detail lookup succeeds.
        llyDeviceInfo.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(imei)) {
            tvImei.setText(imei);
        }
        if (!TextUtils.isEmpty(imei)) {
            queryDetailByImei();
        }

        // Clears the shared chosen customer so onResume starts with no target rather than a choice
        // left by another screen.
        GpsApplication.getInstance().setChoosedCustomer(0, "");
    }


    public void setOnClickByView(View v) {
        v.setOnClickListener(this);
    }

    /**
     * Overwrites the target with the shared chosen customer each time, including an id of 0, so
     * returning from the tree picker shows the new choice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        targetCustomerId = GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
        targetCustomerName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();
        tvTargetCustomer.setText(targetCustomerName);
    }

    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    /**
     * Hides the progress dialog and stops with a mapped error toast on any non-success code before
     * routing by URL.
     */
    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams httpPackageParams) {
        super.onResponse(s, call, response, httpPackageParams);
        hideProssDialog();
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlDeviceDetailByImei)) {
            DeviceEntry model = mGson.fromJson(s, DeviceEntry.class);
            // A missing record leaves the details hidden and deviceId unchanged.
            if (model == null || model.getRecord() == null) return;
            llyDeviceInfo.setVisibility(View.VISIBLE);
            tvDeviceName.setText(ItStringUtil.safeToString(model.getRecord().getName()));
            tvDeviceType.setText(ItStringUtil.safeToString(model.getRecord().getDevicetype()));
            deviceId = model.getRecord().getId();
            show = true;
        } else if (httpPackageParams.getUrl().equals(Constants.Urls.urlMoveDevice)) {
            // Flags the home screen for reload, then closes after 300 ms, leaving the success
            // toast time to appear.
            GpsApplication.getInstance().needRefreshHome = true;
            showShortToast(getStrByResId(R.string.success));
            tvImei.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   finish();
                               }
                           }
                    , 300);
        }
    }


    private void clearUI() {
        llyDeviceInfo.setVisibility(View.INVISIBLE);
        tvDeviceName.setText("");
        tvDeviceType.setText("");
        deviceId = 0;

    }

    /**
     * 根据Imei查询详情
     */
    private void queryDetailByImei() {
        // The IMEI must be non-empty, at least 8 characters and all digits, so "12345678" passes
        // while "1234567" and "1234567a" show an error.
        String imeiTmp = tvImei.getText().toString().trim();
        if (TextUtils.isEmpty(imeiTmp)) {
            showShortToast(getStrByResId(R.string.inputImeiError));
            return;
        }
        if (imeiTmp.length() < 8) {
            showShortToast(getStrByResId(R.string.inputCompleteImeiError));
            return;
        }
        if (!TextUtils.isDigitsOnly(imeiTmp)) {
            showShortToast(getStrByResId(R.string.inputCompleteImeiError));
            return;
        }
        mProssDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("imei", imeiTmp);
        mOkgoUtil.loadData(this,
                new HttpPackageParams(Constants.Urls.urlDeviceDetailByImei, map));
    }

    /**
     * 转移设备到目标代理商
     */
    private void queryMoveDevice() {
        // Only the target is checked here; the device id sent is whatever the detail lookup
        // stored.
        if (targetCustomerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }
        mProssDialog.show();
        HashMap map = new HashMap();
        map.put("deviceids", "" + deviceId);
        map.put("customerid", "" + targetCustomerId);
        mOkgoUtil.loadData(this,
                new HttpPackageParams(Constants.Urls.urlMoveDevice, map));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tabs_back:
                finish();
                break;
            case R.id.rly_targetcustomer://选择目标代理商
                // Starts the customer tree picker rooted at the logged-in account; the pick
                // returns through the shared chosen customer read in onResume.
                SubCustomerEntry.RecordBean bean = new SubCustomerEntry.RecordBean();
                bean.setHaschild(GpsApplication.getInstance().getLoginAccountInfo().getHaschild());
                bean.setCustomerid((int) GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
                bean.setName(GpsApplication.getInstance().getLoginAccountInfo().getDevicename());

                Intent intent = new Intent(this, CustomerTreeChooseActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
                break;
            case R.id.tabs_right_tv:
                queryMoveDevice();
                break;
        }
    }

    /**
     * Clears the shared chosen customer on exit so the next screen using it starts with none.
     */
    @Override
    public void finish() {
        GpsApplication.getInstance().setChoosedCustomer(0, "");
        super.finish();

    }
}
