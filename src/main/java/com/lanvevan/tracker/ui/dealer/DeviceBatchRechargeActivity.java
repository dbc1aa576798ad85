/*
 * Collects a list of device IMEIs, a card type and an expiry date, then submits them in one
 * batch-recharge request. The IMEIs can be typed or scanned, and the remaining card balance is
 * fetched when the screen opens. The fields imeis, cardType and distributorDate are filled by
 * checkImei, the card-type dialog and the date picker, and are read by queryBatchRechargeDevice.
 * Responses to every request come back through onResponse, which hides the progress dialog and
 * dispatches on the request URL. A successful batch recharge flags the home screen for refresh and
 * closes the activity.
 */
package com.lanvevan.tracker.ui.dealer;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CardBalanceEntry;
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.views.dialog.CardRechargeDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 描述：批量充值activity
 *
 */

public class DeviceBatchRechargeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceBatchRechargeActivity";
    private TextView tvUserDue, tvCardType;
    private TextView tvBalance;// 剩余次数

    public View mTabsBackView;

    /**
     * Card type sent with the recharge. showCardName labels 2 as the annual card and every other
     * value as the lifelong card, and choosing 3 also pins the expiry date.
     */
    private int cardType = 2;
    /**
     * Comma-separated IMEI list sent to the server. Only checkImei assigns it, after every entry
     * has passed validation, so it never holds a list that failed.
     */
    private String imeis;
    private EditText etImeis, etRemark;

    /**
     * Expiry time sent as epoch milliseconds. It defaults to one year ahead, and the date picker,
     * the card-type choice and a device-detail response can each replace it.
     */
    private Date distributorDate;

    /**
     * Card type passed in through the intent extra "cardtype", defaulting to 2.
     */
    private int initCardType = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate. When there are no extras, both card-type fields
        // keep their default of 2.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            initCardType = bundle.getInt("cardtype", 2);
            cardType = initCardType;
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_recharge_batch);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.batchRecharge));
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        setOnClickByView(findViewById(R.id.tabs_right_tv));
        setOnClickByView(findViewById(R.id.rly_userdue));
        setOnClickByView(findViewById(R.id.iv_scan));
        setOnClickByView(findViewById(R.id.rly_cardtype));

        etImeis = findViewById(R.id.et_imeis);
        etRemark = findViewById(R.id.et_remark);

        // viewArray and delArray are paired by index, so etImeis goes with iv_imeis_del and
        // etRemark with iv_remark_del, and both must keep the same order.
        viewArray.add(etImeis);
        viewArray.add(etRemark);

        tvUserDue = findViewById(R.id.tv_userdue);

        tvCardType = findViewById(R.id.tv_cardtype);

        tvBalance = findViewById(R.id.tv_balance);

        // Pressing the keyboard's search action validates the IMEI text at once, without
        // submitting.
        etImeis.setOnEditorActionListener(actionListener);

        initDelButton();

        // The default expiry is today's date one year ahead, set to 23:59:59. For example, opening
        // the screen on day D of some year gives day D of the next year at 23:59:59. Milliseconds
        // keep their current value.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        distributorDate = calendar.getTime();

        tvUserDue.setText(DateUtil.getYMDByDateTime(distributorDate));

        // Shows the progress dialog. The balance text is filled later in onResponse from the
        // card-balance reply.
        queryCardBalance();

        showCardName();

    }

    private ArrayList<View> viewArray = new ArrayList<>();
    private int[] delArray = {R.id.iv_imeis_del, R.id.iv_remark_del};

    /**
     * Wires a clear button to each field in viewArray. The button is visible only while its field
     * has focus and is non-empty, so both a focus listener and a text watcher update it.
     */
    private void initDelButton() {
        for (int i = 0; i < viewArray.size(); i++) {
            final EditText editText = (EditText) viewArray.get(i);
            final ImageView delButton = (ImageView) findViewById(delArray[i]);

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && ((EditText) v).getText().length() > 0) {
                        delButton.setVisibility(View.VISIBLE);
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
                public void afterTextChanged(Editable editable) {
                    // The focus check keeps the button hidden when text is set on a field that is
                    // not focused, such as a scan result written into etImeis.
                    if (editable.length() > 0 && editText.hasFocus()) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });

            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires afterTextChanged with length 0, which hides the
                    // button again.
                    editText.setText("");
                }
            });

        }

    }

    /**
     * Null views are ignored. Every other view routes its clicks to this activity's onClick
     * switch.
     */
    public void setOnClickByView(View view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(this);
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Returning false lets the editor go on with its default handling of the action.
            switch (v.getId()) {
                case R.id.et_imeis:
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        checkImei();
                    }
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    @Override
    public void onResponse(String response, Call call, okhttp3.Response origin, HttpPackageParams params) {
        // The progress dialog is hidden for every response. A non-zero result code shows the
        // mapped error text and stops, whichever URL the request went to.
        super.onResponse(response, call, origin, params);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        // A device-detail reply replaces both the displayed expiry and distributorDate with the
        // record's distributortime, so a later submit sends that value.
        if (params.getUrl().equals(Constants.Urls.urlDeviceDetailByImei)) {
            DeviceEntry deviceEntry = mGson.fromJson(response, DeviceEntry.class);
            if (deviceEntry == null || deviceEntry.getRecord() == null) {
                return;
            }

            tvUserDue.setText(ItStringUtil.safeToString(DateUtil.getYMDByLongTime(deviceEntry.getRecord().getDistributortime())));
            distributorDate = new Date(deviceEntry.getRecord().getDistributortime());
        } else if (params.getUrl().equals(Constants.Urls.urlBatchRechargeDevices)) {

            // Marks the home screen for refresh. finish then also resets the chosen customer.
            GpsApplication.getInstance().needRefreshHome = true;

            showShortToast(getStrByResId(R.string.success));
            finish();

        } else if (params.getUrl().equals(Constants.Urls.urlCardBalance)) {
            // 查询剩余次数
            CardBalanceEntry entry = mGson.fromJson(response, CardBalanceEntry.class);
            if (entry == null) {
                return;
            }

            // Builds text of the form "balance:annual(n),lifelong(m)" from the two recharge point
            // counts returned in the record.
            String str = String.format("%s:%s(%s),%s(%s)", getStrByResId(R.string.balance), getStrByResId(R.string.annualCard), ItStringUtil.cardNumberToString(entry.getRecord().getYearrechargepoint()),
                    getStrByResId(R.string.lifeLongCard), ItStringUtil.cardNumberToString(entry.getRecord().getZsrechargepoint()));

            tvBalance.setText(str);
        }
    }

    /**
     * 批量充值设备
     */
    private void queryBatchRechargeDevice() {

        // Validation runs again here so imeis matches the current text even if it was edited after
        // the last search action. On failure checkImei has already shown a toast.
        if (!checkImei()) {
            return;
        }

        if (TextUtils.isEmpty(imeis)) {
            showShortToast(getStrByResId(R.string.inputImeiError));
            return;
        }

        // The expiry must still be in the future at submit time, checked against the current
        // clock.
        if (distributorDate.getTime() < System.currentTimeMillis()) {
            showShortToast(getStrByResId(R.string.erroruserdue));
            return;
        }

        mProssDialog.show();
        // Every parameter is sent as a string, and distributortime is the expiry in epoch
        // milliseconds.
        HashMap map = new HashMap();
        map.put("imeis", imeis);
        map.put("cardtype", cardType + "");
        map.put("distributortime", distributorDate.getTime() + "");
        map.put("remark", etRemark.getText().toString().trim());

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlBatchRechargeDevices, map));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tabs_back:
                myFinish(etImeis,this);
                break;
            case R.id.tabs_right_tv: //提交
                queryBatchRechargeDevice();
                break;
            case R.id.rly_userdue: // 使用到期
                inputDate();

                break;
            case R.id.iv_scan: // 扫码
                scan();
                break;
            case R.id.rly_cardtype: // 卡类型
                chooseRechargeCardType();

                break;
            default:
                break;
        }
    }

    /**
     * 输入到期日期
     */
    private void inputDate() {

        // The picker opens on the current expiry date, or on today if none is set.
        Calendar calendar = Calendar.getInstance();
        if (distributorDate != null) {
            calendar.setTime(distributorDate);
        }

        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // Builds the chosen day from a fresh Calendar set to 23:59:59, the same end-of-day
                // rule as the default. The picker's zero-based month goes straight into
                // Calendar.MONTH.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);

                tvUserDue.setText(DateUtil.getYMDByLongTime(calendar.getTimeInMillis()));

                distributorDate = calendar.getTime();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getStrByResId(R.string.userEnd));
        dialog.show();
    }

    /**
     * @return 验证是否正确的imei 拼接成字符串用，隔开
     */
    private boolean checkImei() {
        // Spaces are removed and newlines become commas before splitting. For example, "111 \n222"
        // becomes "111,222" and each part is validated. The first bad entry is named in the toast
        // and nothing is stored. String.split drops trailing empty parts, so "111,222," checks two
        // entries but stores the text with its trailing comma.
        String value = etImeis.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            showShortToast(getStrByResId(R.string.inputImeiError));
            return false;
        } else {
            value = value.replaceAll(" ", "").replaceAll("\n", ",");
            String[] tempArray = value.split(",");
            for (String tempImei : tempArray) {
                if (!DeviceUtil.isValidateImei(tempImei)) {
                    showShortToast(getStrByResId(R.string.inputCompleteImeiError) + ":" + tempImei);
                    return false;
                }
            }
            imeis = value;
        }
        return true;
    }

    @Override
    public void finish() {
        // Every way of closing this screen, including a successful submit, resets the chosen
        // customer to id 0 with an empty name.
        GpsApplication.getInstance().setChoosedCustomer(0L, "");

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner, and those
        // are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (!TextUtils.isEmpty(result.getContents())) {
                String imei = result.getContents();
                if (TextUtils.isEmpty(imei)) {
                    return;
                }
                String val = etImeis.getText().toString().trim();
                // A scanned code is appended with one comma separator. Existing text "A" becomes
                // "A,B", and "A," becomes "A,B" with no doubled comma.
                if (val.length() > 0) {
                    if (val.endsWith(",")) {
                        imei = val + imei;
                    } else {
                        imei = val + "," + imei;
                    }
                }
                etImeis.setText(imei);
                // Moves the cursor to the end so the next typed or scanned entry follows the last
                // one.
                etImeis.setSelection(imei.length());

            }
        }
    }

    /**
     * 扫描二维码
     */
    private void scan() {
        // Opens the scanner at once when camera permission is held. Otherwise it requests the
        // permission, and the scan is started from onRequestPermissionsResult once it is granted.
        String[] permissions = {Manifest.permission.CAMERA};
        if (PermissionUtil.checkPermission(this, permissions)) {
            CommonUtils.scan(this);
        } else {
            PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.CAMERA, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.PermissionRequestCode.CAMERA:
                // Only one permission is requested, so only the first grant result is checked. A
                // denial or an empty result shows the settings prompt.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 用户授权
                    CommonUtils.scan(this);
                } else {
                    showMissingPermissionDialog();
                }
                break;
        }
    }

    /**
     * 显示提示对话框
     */
    private void showMissingPermissionDialog() {
        final android.app.AlertDialog alertDialog;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        alertDialog = builder.create();
        builder.setMessage(getString(R.string.scanpermissiontips));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // The positive button sends the user to this app's system settings page, where camera
        // access can be granted by hand.
        builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    // 启动应用的设置
    public void startAppSettings() {
        // The "package:" URI targets this app's own details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 选取卡类型
     */
    private void chooseRechargeCardType() {
        // The dialog opens with the current type preselected. Choosing a type updates the label.
        // Only type 3 changes the expiry, setting it to a fixed far-future time, while other types
        // keep whatever expiry was already set.
        final CardRechargeDialog dialog = new CardRechargeDialog(this);
        dialog.setmDialogLisTener(new CardRechargeDialog.CustomerTypeDialogListener() {
            @Override
            public void onClick(int type) {

                cardType = type;

                showCardName();

                if (cardType == 3) {
                    distributorDate = DateUtil.getDateByStringTime("2099-12-31 18:00:00");
                    tvUserDue.setText(DateUtil.getYMDByLongTime(distributorDate.getTime()));
                }

            }
        });
        dialog.setCardType(cardType);
        dialog.showDialog();
    }

    private void showCardName() {
        // Only value 2 shows the annual label, so any other type, including 3, is displayed as
        // lifelong.
        if (cardType == 2) {
            tvCardType.setText(getStrByResId(R.string.annualCard));
        } else {
            tvCardType.setText(getStrByResId(R.string.lifeLongCard));
        }
    }

    /**
     * Requests the balance for the logged-in account's customer id, sent as a string. The reply is
     * handled in the card-balance branch of onResponse.
     */
    private void queryCardBalance() {

        mProssDialog.show();
        HashMap map = new HashMap();
        map.put("customerid", GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "");

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCardBalance, map));

    }
}
