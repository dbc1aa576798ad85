/*
 * Shows one device's details to a dealer and lets them edit its name, SIM card, car number,
 * remark, icon and due dates, then save them to the server. The device arrives in the intent as
 * id, IMEI, name and a DeviceEntry. The entry is shown at once, then reloaded from the server by
 * id, and each reply goes back into the form through fillDeviceDetail, which also sets the date
 * and icon fields the save sends. Date pickers and the icon page change those fields in memory
 * only; nothing is sent until save passes checkParameter. A stored CanModifyPlatformtime flag plus
 * the device's lifelong value gate the platform due row, its picker and the platformtime
 * parameter.
 */
package com.lanvevan.tracker.ui.dealer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DealerDeviceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used when opening the icon page.
     */
    public static final int PAGE_CODE = Constants.PageCode.DeviceDetail;

    /**
     * Due dates held in memory, filled from the loaded record and changed by the picker.
     * distributorTime is checked and always sent on save; platformTime is sent only when the
     * platform row is enabled.
     */
    private java.util.Date distributorTime,platformTime;


    private EditText etDeviceName, etSimcard, etCarnumber, etRemark;
    private TextView tvImei,tvDeviceType, tvOnlineTime, tvUserDue, tvPlatformDue, tvRedstarplatformdue;
    private ImageView ivIcon;
    private static final String TAG = "DeviceDetailActivity";

    /**
     * Tell inputDate which due date the picker edits.
     */
    private static final int DATE_TYPE_USERDUE =1,DATE_TYPE_PLATFORMDUE =2;


    public View mTabsBackView;

    private String imei,deviceName;

    /**
     * A deviceId of 0 means no server lookup is made; iconType holds the chosen icon until it is
     * saved.
     */
    private int deviceId = 0, iconType;

    /**
     * Latest device record, from the intent or the detail reply; its lifelong and optimistic
     * values are read at save time.
     */
    private DeviceEntry entry;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Extras are read first because iniView titles the screen with deviceName. Bundle.getInt
        // gives 0 when "deviceid" is absent, which skips the server lookup.
        Bundle bundle = getIntent().getExtras();
        deviceId = bundle.getInt("deviceid");
        imei = bundle.getString("imei");
        deviceName = bundle.getString("devicename");
        entry = (DeviceEntry) bundle.getSerializable("entry");

        super.onCreate(savedInstanceState);
        // Showing the passed entry fills the form right away, and the detail query later
        // overwrites it with the server copy; both need the views found in iniView.
        fillDeviceDetail(entry);
        queryDetailById();

        //控制键盘
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_dealer_device_detail);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);

        etDeviceName = (EditText) findViewById(R.id.et_devicename);
        etSimcard = (EditText) findViewById(R.id.et_simcard);
        etCarnumber = (EditText) findViewById(R.id.et_carnumber);

        etRemark = (EditText) findViewById(R.id.et_remark);

        tvImei = (TextView) findViewById(R.id.tv_deviceimei);
        tvDeviceType = (TextView) findViewById(R.id.tv_devicetype);

        tvOnlineTime = (TextView) findViewById(R.id.tv_onlinetime);

        tvUserDue = (TextView) findViewById(R.id.tv_userdue);
        tvPlatformDue = (TextView) findViewById(R.id.tv_platformdue);

        tvRedstarplatformdue = (TextView) findViewById(R.id.tv_redstarplatformdue);

        ivIcon = (ImageView) findViewById(R.id.iv_deviceicon);

        setOnClickByView(findViewById(R.id.rly_deviceicon));
        setOnClickByView(findViewById(R.id.rly_deviceimei));
        setOnClickByView(findViewById(R.id.rly_userdue));
        setOnClickByView(findViewById(R.id.rly_platformdue));


        // viewArray and delArray are matched by index, so these three fields must stay in the same
        // order as their clear buttons, and initDelButton must run after they are added.
        viewArray.add(etDeviceName);
        viewArray.add(etSimcard);
        viewArray.add(etCarnumber);
        initDelButton();
        etDeviceName.setOnEditorActionListener(actionListener);
        etSimcard.setOnEditorActionListener(actionListener);
        etCarnumber.setOnEditorActionListener(actionListener);
        etRemark.setOnEditorActionListener(actionListener);


        etDeviceName.requestFocus();
    }

    public void setOnClickByView(View layout) {
        layout.setOnClickListener(this);
    }

    /**
     * The next key moves focus from name to SIM to car number to remark, and the done key on
     * remark saves. Any other action returns false so the default handling runs.
     */
    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (v.getId() == R.id.et_devicename) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etSimcard.requestFocus();
                    return true;
                }
            } else if (v.getId() == R.id.et_simcard) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etCarnumber.requestFocus();
                    return true;
                }
            } else if (v.getId() == R.id.et_carnumber) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etRemark.requestFocus();
                    return true;
                }
            } else if (v.getId() == R.id.et_remark) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doUpdate();
                    return true;
                }
            }
            return false;
        }
    };


    /**
     * Clear buttons for name, SIM card and car number, in the same order as viewArray.
     */
    private int delArray[] = {R.id.iv_name_del, R.id.iv_simcard_del, R.id.iv_carnumber_del};
    private ArrayList<View> viewArray = new ArrayList<>();

    /**
     * Shows each field's clear button only while that field has focus and is not empty. The focus
     * listener checks on focus change, the watcher checks after each edit, and tapping the button
     * empties the field, which the watcher then hides.
     */
    private void initDelButton() {
        for (int i = 0; i < viewArray.size(); i++) {
            final EditText editText = (EditText) viewArray.get(i);
            final ImageView delButton = (ImageView) findViewById(delArray[i]);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        String content = ((EditText) v).getText().toString();
                        if (content.length() > 0) {
                            delButton.setVisibility(View.VISIBLE);
                        } else {
                            delButton.setVisibility(View.GONE);
                        }

                    } else {
                        delButton.setVisibility(View.GONE);
                    }


                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0 && editText.hasFocus()) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });

            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //清空编辑框的内容
                    editText.setText("");
                }
            });
        }
    }


    /**
     * A blank name fails first, then a user due date earlier than now fails. A date picked for
     * today passes because the picker stores 23:59:59 of that day.
     */
    private boolean checkParameter() {

        if (TextUtils.isEmpty(ItStringUtil.safeToString(etDeviceName.getText()))) {
            showShortToast(getStrByResId(R.string.inputTargetName));
            return false;
        }



        if(distributorTime.getTime() < System.currentTimeMillis()){
            showShortToast(getStrByResId(R.string.erroruserdue));
            return false;
        }




        return true;
    }



    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onTitleLeftListener(View leftLayout) {
        onBackPressed();
    }

    /**
     * A non-success code shows the mapped error and stops. A detail reply replaces entry and
     * refills the form; an edit reply means the save went through, so the page closes.
     */
    @Override
    public void onResponse(String pResult, Call call, Response response, HttpPackageParams pPageParams) {
        super.onResponse(pResult, call, response, pPageParams);
        hideProssDialog();
        if (HttpUtils.getResultByJson(pResult) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(pResult), this));
            return;
        }
        if (pPageParams.getUrl().equals(Constants.Urls.urlDeviceDetailById)) {
            entry = mGson.fromJson(pResult, DeviceEntry.class);
            // An empty reply keeps the earlier entry and form as they were.
            if (entry == null || entry.getRecord() == null) {
                return;
            }
            fillDeviceDetail(entry);

        } else if (pPageParams.getUrl().equals(Constants.Urls.urlDealerEditDevice)) {

            showShortToast(getStrByResId(R.string.success));

            finish();

        }

    }


    /**
     * Skipped for id 0, so the form then shows only what the intent carried.
     */
    private void queryDetailById() {
        if (deviceId == 0) return;
        mProssDialog.show();
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("deviceid", deviceId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceDetailById, mHashMap));
    }


    /**
     * Copies the record into the text fields, due-date labels and icon, and keeps the raw due
     * times and icon type for saving. Due times are millisecond values turned into Date objects
     * and year-month-day text.
     */
    private void fillDeviceDetail(DeviceEntry bean) {
        if (bean == null) return;
        etDeviceName.setText(bean.getRecord().getName());
        etSimcard.setText(bean.getRecord().getSimcard());
        etCarnumber.setText(bean.getRecord().getCarnum());
        etRemark.setText(bean.getRecord().getDistributorremark());

        tvImei.setText(bean.getRecord().getImei());

        tvDeviceType.setText(bean.getRecord().getDevicetype());

        tvOnlineTime.setText(DeviceUtil.buildOnlineTimeDisplay(this, bean.getRecord().getOnlinetime()));

        tvUserDue.setText(DateUtil.getYMDByLongTime(bean.getRecord().getDistributortime()));

        tvPlatformDue.setText(DateUtil.getYMDByLongTime(bean.getRecord().getPlattime()));

        ivIcon.setImageResource(MarkerIconUtil.getStatusImgId(bean.getRecord().getIcontype()));

        distributorTime = new Date(bean.getRecord().getDistributortime());
        platformTime = new Date(bean.getRecord().getPlattime());


        //更新界面数据状态
        iconType = bean.getRecord().getIcontype();

        boolean isLifelong = bean.getRecord().getLifelong() == 1;

        // Read from the stored user data on every fill; the platform due marker row shows only
        // when lifelong is 1 and this flag is true.
        boolean canModifyPlatformTime = mShareDataUser.getBoolean("CanModifyPlatformtime", false);

        //1永久
        if (isLifelong && canModifyPlatformTime) {
            //显示
            findViewById(R.id.rly_iflifelong).setVisibility(View.VISIBLE);
            tvRedstarplatformdue.setVisibility(View.VISIBLE);
        } else {
            //隐藏
            findViewById(R.id.rly_iflifelong).setVisibility(View.GONE);
            tvRedstarplatformdue.setVisibility(View.GONE);
        }


    }


    public void onTitleRightTextListener(View rightLayout) {
        doUpdate();
    }


    /**
     * Hides the keyboard before validating and sending; reached from the title save button and
     * from the done key on the remark field.
     */
    private void doUpdate() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        queryEditDevice();
    }


    /**
     * Sends the current form: the text fields, distributortime as epoch milliseconds and the icon
     * type. platformtime is added only under the same flag-and-lifelong rule that enables its
     * picker. The record's optimistic value goes back as it was last loaded.
     */
    private void queryEditDevice() {

        if (!checkParameter()) return;

        mProssDialog.show();

        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("deviceid", deviceId + "");
        mHashMap.put("devicename", ItStringUtil.safeToString(etDeviceName.getText().toString()));
        mHashMap.put("carnumber", ItStringUtil.safeToString(etCarnumber.getText().toString()));
        mHashMap.put("simcard", ItStringUtil.safeToString(etSimcard.getText().toString()));

        mHashMap.put("distributortime", distributorTime.getTime() + "");
        mHashMap.put("icontype", iconType + "");


        boolean canModifyPlatformtime = mShareDataUser.getBoolean("CanModifyPlatformtime", false);

        if (canModifyPlatformtime && entry.getRecord().getLifelong() == 1) {
            mHashMap.put("platformtime", platformTime.getTime() + "");
        }


        mHashMap.put("distributorremark", ItStringUtil.safeToString(etRemark.getText().toString()));

        mHashMap.put("optimistic", entry.getRecord().getOptimistic() + "");

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDealerEditDevice, mHashMap));
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tabs_back:
                myFinish(etDeviceName, this);
                break;

            // Opens the icon page with the current icon type; the choice comes back through
            // onActivityResult.
            case R.id.rly_deviceicon:
                Intent iconintent = new Intent(this, DeviceIconsActivity.class);
                iconintent.putExtra("icontype", iconType);
                startActivityForResult(iconintent, PAGE_CODE);
                break;

            // Tapping the IMEI row copies its text to the clipboard.
            case R.id.rly_deviceimei:


                CommonUtils.setClipboard(this,ItStringUtil.safeToString(tvImei.getText().toString()));
                showShortToast(getStrByResId(R.string.clipboard));
                break;

            case R.id.rly_userdue:
                inputDate(DATE_TYPE_USERDUE, distributorTime);
                break;

            // The platform due picker opens only under the flag-and-lifelong rule; otherwise the
            // tap does nothing.
            case R.id.rly_platformdue:
                boolean canModifyPlatformtime = mShareDataUser.getBoolean("CanModifyPlatformtime", false);

                if (canModifyPlatformtime && entry.getRecord().getLifelong() == 1) {
                    inputDate(DATE_TYPE_PLATFORMDUE, platformTime);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Opens a date picker starting at the given date, or today if it is null. The picked day is
     * stored as 23:59:59 local time and capped at Constants.LIFELONG_TIME. For example, picking 10
     * June yields 10 June 23:59:59 unless that is later than the cap.
     */
    private void inputDate(final int datetype, Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        DatePickerDialog d = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DATE, dayOfMonth);
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);

                //如果超过终身时间 返回终身
                if (c.getTime().after(Constants.LIFELONG_TIME)) {
                    c.setTime(Constants.LIFELONG_TIME);
                }

                String ymd = DateUtil.getYMDByDateTime(c.getTime());

                // Setting the user due date changes only distributorTime. Setting the platform due
                // date sets both times to the same value and updates both labels.
                if (DATE_TYPE_USERDUE == datetype) {
                    //用户到期
                    distributorTime = c.getTime();
                    tvUserDue.setText(ymd);
                } else {
                    platformTime = c.getTime();
                    distributorTime = c.getTime();
                    tvUserDue.setText(ymd);
                    tvPlatformDue.setText(ymd);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The dialog title names which due date is being set.
        String title = getStrByResId(R.string.userEnd);

        if (datetype == DATE_TYPE_PLATFORMDUE) {
            title = getStrByResId(R.string.platformEnd);
        }
        d.setTitle(title);
        d.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches the result code against DeviceIconsActivity.PAGE_CODE, not the request code. A
        // missing icontype extra falls back to IconTypePersion, and the new icon shows at once and
        // is sent on the next save.
        if (resultCode == DeviceIconsActivity.PAGE_CODE) {
            Bundle bundle = data.getExtras();
            iconType = bundle.getInt("icontype", Constants.IconType.IconTypePersion);
            ivIcon.setImageResource(MarkerIconUtil.getStatusImgId(iconType));
        }
    }
}
