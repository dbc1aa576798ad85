/*
 * Recharges one tracking device identified by an IMEI passed in the intent. The detail response
 * fills entry, deviceId and a default expiry (distributorDate), and unhides the device panel. The
 * user can then change the card type or pick an expiry date, and submit with queryDoRecharge. Both
 * network replies come back through onResponse and are told apart by URL, so the detail query has
 * to succeed before a recharge is accepted. On success a summary dialog is shown and the home
 * screen is flagged for refresh.
 */
package com.lanvevan.tracker.ui.dealer;

import android.app.DatePickerDialog;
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
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.dialog.CardRechargeDialog;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设备充值
 */

public class DeviceRechargeActivity extends BaseActivity implements View.OnClickListener {

    public View mTabsBackView;
    private static final String TAG = DeviceRechargeActivity.class.getSimpleName();

    private TextView tvImei, tvTargetName, tvUserDue, tvPlatformDue;
    private EditText etRemark;
    private TextView tvCardType, tvLabelPlatformDueAfter, tvPlatformDueAfter;
    private LinearLayout llyDeviceInfo;

    /**
     * Set from the record's lifelong flag; when true, every recalculated expiry becomes
     * Constants.LIFELONG_TIME instead of one year ahead.
     */
    private boolean isLifelongDevice;//设备是否为永久设备
    private DeviceEntry entry;
    /**
     * Expiry date sent as distributortime. It stays null until the detail reply arrives, the card
     * type changes, or a date is picked.
     */
    private Date distributorDate;

    private String imei;
    /**
     * Zero means no device has been loaded; queryDoRecharge refuses to submit while it is zero.
     */
    private long deviceId = 0;
    /**
     * initCardType keeps the card type the screen was opened with so clearUI can restore it;
     * cardType is the current choice, and 2 is the default when the extra is missing.
     */
    private int initCardType = 2, cardType = 2;

    @Override
    public void onCreate(Bundle bundle) {
        // The extras are copied into fields before super.onCreate; iniView reads imei and
        // cardType, so they must already be set.
        Bundle resBundle = getIntent().getExtras();
        if (resBundle != null) {
            imei = resBundle.getString("imei", "");
            initCardType = resBundle.getInt("cardtype", 2);
            cardType = initCardType;
        }
        super.onCreate(bundle);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_recharge);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.recharge));
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        setOnClickByView(findViewById(R.id.tabs_right));
        setOnClickByView(findViewById(R.id.rly_userdue));
        setOnClickByView(findViewById(R.id.rly_cardtype));

        tvImei = (TextView) findViewById(R.id.tv_imei);
        tvLabelPlatformDueAfter = (TextView) findViewById(R.id.tv_label_platformtimeafter);
        tvLabelPlatformDueAfter.setText(String.format("%s(%s)", getStrByResId(R.string.platformEnd), getStrByResId(R.string.rechargeAfter)));
        tvPlatformDueAfter = (TextView) findViewById(R.id.tv_platformdue_after);
        etRemark = (EditText) findViewById(R.id.et_remark);
        tvTargetName = (TextView) findViewById(R.id.tv_targetname);
        tvCardType = (TextView) findViewById(R.id.tv_cardtype);
        tvUserDue = (TextView) findViewById(R.id.tv_userdue);
        tvPlatformDue = (TextView) findViewById(R.id.tv_duto);
        llyDeviceInfo = (LinearLayout) findViewById(R.id.lly_deviceinfo);
        // The device panel stays hidden until a detail reply with a record arrives.
        llyDeviceInfo.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(imei))
            tvImei.setText(imei);
        // The lookup only starts automatically when an IMEI was passed in, so an empty extra
        // leaves the form blank with no request.
        if (!TextUtils.isEmpty(imei))
            queryDetailByImei();
        showCardName();
    }

    public void setOnClickByView(View view) {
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
    public void onResponse(String s, Call call, Response response, HttpPackageParams httpPackageParams) {
        super.onResponse(s, call, response, httpPackageParams);
        hideProssDialog();
        // Any non-zero result code ends handling here with a translated error toast, for either
        // request; the progress dialog has already been hidden.
        if (HttpUtils.getResultByJson(s) != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlDeviceDetailByImei)) {
            //根据imei查询设备详情成功
            entry = mGson.fromJson(s, DeviceEntry.class);
            if (entry == null || entry.getRecord() == null)
                return;
            llyDeviceInfo.setVisibility(View.VISIBLE);
            tvTargetName.setText(ItStringUtil.safeToString(entry.getRecord().getName()));
            // getPlattime is used as epoch milliseconds.
            Date platformDate = new Date(entry.getRecord().getPlattime());
            tvPlatformDue.setText(ItStringUtil.safeToString(DateUtil.getYMDByDateTime(platformDate)));
            isLifelongDevice = entry.getRecord().getLifelong() == 1;
            //计算充值后的使用时间
            Date rechargeAfter = calcAfterRechargePlatformTime(platformDate, isLifelongDevice);
            tvPlatformDueAfter.setText(DateUtil.getYMDByDateTime(rechargeAfter));
            deviceId = entry.getRecord().getId();
            // deviceId and distributorDate are set together here, so a non-zero deviceId means
            // distributorDate is not null when queryDoRecharge reads it.
            distributorDate = rechargeAfter;
            tvUserDue.setText(DateUtil.getYMDByDateTime(distributorDate));
            showCardName();
        } else if (httpPackageParams.getUrl().equals(Constants.Urls.urlRecharge)) {
            // Flags the home screen so it reloads device data after a successful recharge.
            GpsApplication.getInstance().needRefreshHome = true;
            String msg = String.format("%s:%s", getStrByResId(R.string.imei), imei);
            msg += String.format("\n%s:%s", getStrByResId(R.string.targetName), entry.getRecord().getName());
            msg += String.format("\n%s:%s", getStrByResId(R.string.cardType), ItStringUtil.getCardDescription(this, cardType));
            msg += String.format("\n%s:%s", getStrByResId(R.string.userEnd), DateUtil.getYMDByDateTime(distributorDate));
            new CustomDialog(this)
                    .setTitle(getString(R.string.success))
                    .setLeftBtnGone()
                    .setContent(msg)
                    .showDialog();
        }
    }

    /**
     * 计算使用期限
     */
    private Date calcAfterRechargePlatformTime(Date src, boolean isLifelongDevice) {
        // If the platform period ended two months ago, the result is one year from today. If it
        // ends in three months, the result is fifteen months from today, so unused time is kept.
        if (isLifelongDevice)
            return Constants.LIFELONG_TIME;
        else {
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            if (now.after(src))
                calendar.setTime(new Date());
            else
                calendar.setTime(src);
            calendar.add(Calendar.YEAR, 1);
            return calendar.getTime();
        }
    }

    /**
     * Returns the form to its no-device state. With deviceId back to 0, no recharge is submitted
     * until a new detail query succeeds.
     */
    private void clearUI() {
        llyDeviceInfo.setVisibility(View.INVISIBLE);
        tvTargetName.setText("");
        showCardName();
        tvUserDue.setText("");
        tvPlatformDue.setText("");
        deviceId = 0;
        distributorDate = null;
        cardType = initCardType;
        showCardName();
    }

    /**
     * 根据imei查询设备详情
     */
    private void queryDetailByImei() {
        // The IMEI is taken from the text view rather than the field, so the request uses whatever
        // the view currently shows.
        String imei = tvImei.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            showShortToast(getStrByResId(R.string.inputImeiError));
            return;
        }
        // Letters or symbols are rejected before any request; only an empty or non-digit value is
        // checked here, not the length.
        if (!TextUtils.isDigitsOnly(imei)) {
            showShortToast(getStrByResId(R.string.inputCompleteImeiError));
            return;
        }
        // The progress dialog opened here is hidden in onResponse.
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("imei", imei);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceDetailByImei, params));
    }

    /**
     * 设备充值接口
     */
    private void queryDoRecharge() {
        if (deviceId == 0) {
            showShortToast(getStrByResId(R.string.code20005));
            return;
        }
        // An expiry earlier than the current moment is refused. Picked dates are set to 23:59:59,
        // so choosing today still passes.
        if (distributorDate.getTime() < System.currentTimeMillis()) {
            showShortToast(getStrByResId(R.string.erroruserdue));
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // All parameters are sent as strings; distributortime is the expiry in epoch milliseconds.
        params.put("deviceid", "" + deviceId);
        params.put("type", "" + cardType);
        params.put("distributortime", "" + distributorDate.getTime());
        params.put("remark", etRemark.getText().toString().trim());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlRecharge, params));
    }

    public void onTitleRightTextListener(View view) {
        queryDoRecharge();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabs_back:
                finish();
                break;
            case R.id.tabs_right_tv:
                //充值
                queryDoRecharge();
                break;
            case R.id.rly_userdue://用户期限
                inputDate();
                break;
            case R.id.rly_cardtype:
                chooseRechargeCardType();
                break;
        }
    }

    /**
     * 输入日期
     */
    private void inputDate() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the current expiry when there is one, otherwise on today.
        if (distributorDate != null)
            calendar.setTime(distributorDate);
        DatePickerDialog datePicker = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so month is passed through
                // unchanged.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The time is pushed to the end of the chosen day so the whole day counts as
                // usable.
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

    /**
     * 显示充值卡名称
     */
    private void showCardName() {
        // Only type 2 shows the annual label; every other value shows the lifelong label.
        if (cardType == 2)
            tvCardType.setText(getStrByResId(R.string.annualCard));
        else
            tvCardType.setText(getStrByResId(R.string.lifeLongCard));
    }

    private void chooseRechargeCardType() {
        CardRechargeDialog cardRechargeDialog = new CardRechargeDialog(this);
        // Choosing a type overwrites any date picked earlier with a freshly derived one and
        // updates both expiry views.
        cardRechargeDialog.setmDialogLisTener(new CardRechargeDialog.CustomerTypeDialogListener() {
            @Override
            public void onClick(int type) {
                cardType = type;
                showCardName();
                // Type 3 fixes both dates to the lifelong time without looking at the device.
                if (cardType == 3) {
                    distributorDate = Constants.LIFELONG_TIME;
                    String date1 = DateUtil.getYMDByLongTime(distributorDate.getTime());
                    tvUserDue.setText(date1);
                    tvPlatformDueAfter.setText(date1);
                } else {
                    // This branch reads entry's platform time, so it relies on the detail reply
                    // having filled entry.
                    distributorDate = calcAfterRechargePlatformTime(new Date(entry.getRecord().getPlattime()), isLifelongDevice);
                    String date2 = DateUtil.getYMDByLongTime(distributorDate.getTime());
                    tvUserDue.setText(date2);
                    tvPlatformDueAfter.setText(date2);
                }
            }
        });
        // Preselects the current card type in the dialog.
        cardRechargeDialog.setCardType(cardType);
        cardRechargeDialog.showDialog();
    }
}
