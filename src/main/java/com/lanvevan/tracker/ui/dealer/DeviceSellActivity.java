/*
 * Sells one tracked device, found by the IMEI passed in the launch intent, to a customer the
 * dealer picks, with a user due date, SIM card number and remark. On start it asks the server for
 * the device's details, and on success fills the form and keeps the device id and its current due
 * date. The chosen customer is shared through GpsApplication: it is cleared on open, set by
 * CustomerTreeChooseActivity, read back in onResume and cleared again in finish. Pressing done
 * checks the device, customer and date, then posts the sale. A successful sale flags the home
 * screen for refresh and closes this screen.
 */
package com.lanvevan.tracker.ui.dealer;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Both server replies arrive in onResponse and are told apart by the request URL.
 */
public class DeviceSellActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DeviceSellActivity";
    public View mTabsBackView;

    private TextView tvTargetCustomer, tvImei, tvDeviceType, tvDeviceName, tvUserDue;
    private LinearLayout llyDeviceInfo;
    private EditText etSimcard, etRemark;

    private String imei;
    private String targetCustomerName;
    /**
     * Zero means no device has been loaded; querySellDevice refuses to sell while it stays zero.
     */
    private long deviceId = 0;
    /**
     * Zero means no customer has been chosen; it is refreshed from the shared choice in each
     * onResume.
     */
    private long targetCustomerId = 0;
    /**
     * Due date sent with the sale. It is set from the server record or from the date picker, and
     * is never null while deviceId is non-zero.
     */
    private Date distributorDate;

    @Override
    public void onCreate(Bundle bundle) {
        // The IMEI is read before super.onCreate, so the field is already set for any setup the
        // base class runs from its own onCreate.
        Bundle resBundle = getIntent().getExtras();
        if (resBundle != null) {
            imei = resBundle.getString("imei", "");
        }
        super.onCreate(bundle);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_sell);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.sale));
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        setOnClickByView(findViewById(R.id.tabs_right_tv));
        setOnClickByView(findViewById(R.id.rly_targetcustomer));
        setOnClickByView(findViewById(R.id.rly_userdue));

        tvImei = (TextView) findViewById(R.id.tv_imei);
        etSimcard = (EditText) findViewById(R.id.et_simcard);
        etRemark = (EditText) findViewById(R.id.et_remark);
        tvTargetCustomer = (TextView) findViewById(R.id.tv_target_customername);
        tvDeviceType = (TextView) findViewById(R.id.tv_devicetype);
        tvDeviceName = (TextView) findViewById(R.id.tv_devicename);
        tvUserDue = (TextView) findViewById(R.id.tv_userdue);
        llyDeviceInfo = (LinearLayout) findViewById(R.id.lly_deviceinfo);
        // Device details stay hidden until the detail query succeeds.
        llyDeviceInfo.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(imei))
            tvImei.setText(imei);
        if (!TextUtils.isEmpty(imei))
            queryDetailByImei(imei);

        // Clears any customer left in the shared choice, so onResume shows no target until one is
        // picked on this screen.
        GpsApplication.getInstance().setChoosedCustomer(0, "");
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置目标客户信息
        targetCustomerId = GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
        targetCustomerName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();
        tvTargetCustomer.setText(targetCustomerName);
    }

    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams httpPackageParams) {
        super.onResponse(s, call, response, httpPackageParams);
        hideProssDialog();
        // Any non-success result code ends handling with a toast, whichever request it answers.
        // The device fields and deviceId keep their earlier values.
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlDeviceDetailByImei)) {
            //根据imei查询设备详情成功
            DeviceEntry entry = mGson.fromJson(s, DeviceEntry.class);
            // A reply with no record leaves the form hidden and deviceId at zero, so a sale cannot
            // start.
            if (entry == null || entry.getRecord() == null)
                return;
            llyDeviceInfo.setVisibility(View.VISIBLE);
            tvDeviceName.setText(ItStringUtil.safeToString(entry.getRecord().getName()));
            tvDeviceType.setText(ItStringUtil.safeToString(entry.getRecord().getDevicetype()));
            tvUserDue.setText(ItStringUtil.safeToString(DateUtil.getYMDByLongTime(entry.getRecord().getDistributortime())));
            etSimcard.setText(ItStringUtil.safeToString(entry.getRecord().getSimcard()));

            deviceId = entry.getRecord().getId();
            // The server's due date in milliseconds becomes the starting value that the date
            // picker and the sale check use.
            distributorDate = new Date(entry.getRecord().getDistributortime());
        } else if (httpPackageParams.getUrl().equals(Constants.Urls.urlSellDevice)) {
            // Tells the home screen to reload, since the device now belongs to another customer.
            GpsApplication.getInstance().needRefreshHome = true;
            showShortToast(getStrByResId(R.string.success));
            finish();
        }
    }

    private void clearUI() {
        // INVISIBLE keeps the section's space in the layout, unlike the GONE used in iniView.
        // Zeroing deviceId makes querySellDevice reject a sale until a new detail query succeeds.
        llyDeviceInfo.setVisibility(View.INVISIBLE);
        tvDeviceName.setText("");
        tvDeviceType.setText("");
        etSimcard.setText("");
        deviceId = 0;
        distributorDate = null;
    }

    /**
     * 根据imei查询设备详情
     */
    private void queryDetailByImei(String imei) {
        if (TextUtils.isEmpty(imei))
            return;
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("imei", imei);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceDetailByImei, params));
    }

    /**
     * 出售设备接口
     */
    private void querySellDevice() {
        // The checks run in this order, so the user sees one message at a time. deviceId being
        // non-zero also means distributorDate is set, because both are assigned together.
        if (deviceId == 0) {
            showShortToast(getStrByResId(R.string.inputImeiError));
            return;
        }
        if (targetCustomerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }
        // The due date must not be in the past. A date picked for today becomes 23:59:59 today and
        // passes; yesterday's date fails.
        if (distributorDate.getTime() < System.currentTimeMillis()) {
            showShortToast(getStrByResId(R.string.erroruserdue));
            return;
        }

        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // One device id is sent, as a decimal string, under the plural key.
        params.put("deviceids", "" + deviceId);
        params.put("customerid", "" + targetCustomerId);
        params.put("distributortime", "" + distributorDate.getTime());
        params.put("remark", ItStringUtil.safeToString(etRemark.getText().toString().trim()));
        params.put("simcard", etSimcard.getText().toString().trim());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSellDevice, params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabs_back:
                finish();
                break;
            case R.id.tabs_right_tv://出售
                querySellDevice();
                break;
            case R.id.rly_userdue://用户期限
                inputDate();
                break;
            case R.id.rly_targetcustomer://选择目标客户
                // Starts the customer tree at the logged-in account. Its customer id is cast to
                // int for the bean, and its device name is used as the bean's name.
                SubCustomerEntry.RecordBean rb = new SubCustomerEntry.RecordBean();
                rb.setHaschild(GpsApplication.getInstance().getLoginAccountInfo().getHaschild());
                rb.setCustomerid((int) GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
                rb.setName(GpsApplication.getInstance().getLoginAccountInfo().getDevicename());
                Intent _intent = new Intent(this, CustomerTreeChooseActivity.class);
                _intent.putExtra("bean", rb);
                startActivity(_intent);
                break;
        }
    }

    /**
     * 输入日期
     */
    private void inputDate() {
        // The picker opens on the current due date, or on today if none is set yet.
        Calendar calendar = Calendar.getInstance();
        if (distributorDate != null)
            calendar.setTime(distributorDate);
        DatePickerDialog datePicker = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, like Calendar.MONTH, so the value is passed
                // straight through.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The time is set to 23:59:59 so the whole chosen day counts in the sale check.
                // Milliseconds keep the value from the moment the date was set.
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                tvUserDue.setText(DateUtil.getYMDByLongTime(calendar.getTimeInMillis()));
                distributorDate = calendar.getTime();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setTitle(getStrByResId(R.string.userEnd));
        datePicker.show();
    }

    @Override
    public void finish() {
        // Clears the shared customer choice so it does not carry over to the next screen that
        // reads it.
        GpsApplication.getInstance().setChoosedCustomer(0, "");
        super.finish();
    }
}
