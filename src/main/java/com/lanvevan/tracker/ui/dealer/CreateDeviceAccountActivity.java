/*
 * An Android screen where a dealer creates a login account tied to one device. launch passes the
 * device id, IMEI and device name as extras, and iniView prefills the account field with the IMEI
 * and the name field with the device name. On Save, or Done on the address field, checkParameter
 * validates the form and newCustomer posts the fields, with the password as an MD5 hash, to the
 * create-device-customer URL. onResponse then shows the credentials, flags the home screen for
 * refresh and closes. finish resets the application's chosen customer to the logged-in account.
 * The customer-type dialog decides whether the read-only switch can be changed.
 */
package com.lanvevan.tracker.ui.dealer;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MD5Util;
import com.lanvevan.tracker.utils.TimezoneUtil;
import com.lanvevan.tracker.views.SwitchView;
import com.lanvevan.tracker.views.dialog.CustomTypeDialog;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CreateDeviceAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * viewArray collects these edit texts in the same order as delArray, so the field at each
     * index is paired with the clear button at that index.
     */
    private EditText etAccount, etPasswd, etPasswd2, etName, etContact, etEmail, eetAddress, etPhone, etTelphone;
    private RelativeLayout rlyReadonly, rlyTimezone;

    /**
     * The type sent as "type" in the create request; it changes only through the type dialog, and
     * the screen opens showing the end-user grade label.
     */
    private int customerType = 2;
    /**
     * Filled from the application's chosen customer in onResume; neither superiorId nor
     * superiorName is part of the create request.
     */
    private int superiorId;
    private String superiorName = "";
    /**
     * Sent as "isread" and set to 1 or 0 by the read-only switch callbacks; it starts at 0.
     */
    private int isread;
    private boolean isPassedData = false;
    private SwitchView mSwitchReadonly;
    private TextView tvCustomerType, tvTimezone, tvSuperiorName;
    /**
     * Timezone offset in minutes; it starts at the device's offset and is replaced by the value
     * returned from TimezoneSelectActivity.
     */
    private int timezone;
    /**
     * Lets onResume skip the first resume, which comes right after creation, and react only on
     * later returns to this screen.
     */
    private boolean firsttime = true;

    /**
     * Filled in iniView and used by initDelButton, which reads delArray at the same index, so both
     * lists must keep the same length and order.
     */
    private ArrayList<View> viewArray = new ArrayList<>();
    //删除按钮数组
    private int[] delArray = new int[]{R.id.iv_name_del, R.id.iv_account_del, R.id.iv_password_del,
            R.id.iv_password2_del, R.id.iv_contact_del,
            R.id.iv_phone_del, R.id.iv_telphone_del,
            R.id.iv_email_del, R.id.iv_address_del};

    /**
     * Extra keys shared by launch and onCreate.
     */
    private static final String PARAM_KEY_DEVICEID = "DEVICE_ID";
    private static final String PARAM_KEY_IMEI = "IMEI";
    private static final String PARAM_KEY_DEVICENAME = "DEVICE_NAME";

    private long deviceId;
    private String imei;
    private String deviceName;

    /**
     * Starts this screen for one device; onCreate reads the three values back with the same keys.
     */
    public static void launch(Context context, long deviceId, String imei, String deviceName) {
        Intent intent = new Intent(context, CreateDeviceAccountActivity.class);
        intent.putExtra(PARAM_KEY_DEVICEID, deviceId);
        intent.putExtra(PARAM_KEY_IMEI, imei);
        intent.putExtra(PARAM_KEY_DEVICENAME, deviceName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // imei and deviceName are set here, before super.onCreate, because iniView uses them to
        // prefill the form. Missing extras fall back to 0 and empty strings.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            deviceId = bundle.getLong(PARAM_KEY_DEVICEID, 0);
            imei = bundle.getString(PARAM_KEY_IMEI, "");
            deviceName = bundle.getString(PARAM_KEY_DEVICENAME, "");
        }
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though etName takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        super.iniView();
        setContentView(R.layout.activity_device_customer_new);
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.addAccount));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        rlyReadonly = (RelativeLayout) findViewById(R.id.rly_readonly);
        rlyTimezone = (RelativeLayout) findViewById(R.id.rly_timezone);
        mSwitchReadonly = (SwitchView) findViewById(R.id.sv_readonly);
        // Read-only switch handling: turning it on sticks only for the end-user type, and turning
        // it off always clears isread.
        mSwitchReadonly.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView switchView) {
                //是否只读可修改
                if (customerType == Constants.CustomerType.EndUser) {
                    mSwitchReadonly.toggleSwitch(true);
                    isread = 1;
                }
            }

            @Override
            public void toggleToOff(SwitchView switchView) {
                //是否只读可修改
                mSwitchReadonly.toggleSwitch(false);
                isread = 0;
            }
        });
        findViewById(R.id.rly_customertype).setOnClickListener(this);
        // Starting offset in minutes, shown through TimezoneUtil in tvTimezone below.
        timezone = DateUtil.getTimeZoneMinutes();
        etName = (EditText) findViewById(R.id.et_customername);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPasswd = (EditText) findViewById(R.id.et_password);
        etPasswd2 = (EditText) findViewById(R.id.et_password2);
        etContact = (EditText) findViewById(R.id.et_contact);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etTelphone = (EditText) findViewById(R.id.et_telphone);
        etEmail = (EditText) findViewById(R.id.et_email);
        eetAddress = (EditText) findViewById(R.id.et_address);
        // Order must match delArray: name, account, password, confirm, contact, phone, telephone,
        // email, address.
        viewArray.add(etName);
        viewArray.add(etAccount);
        viewArray.add(etPasswd);
        viewArray.add(etPasswd2);
        viewArray.add(etContact);
        viewArray.add(etPhone);
        viewArray.add(etTelphone);
        viewArray.add(etEmail);
        viewArray.add(eetAddress);
        tvCustomerType = (TextView) findViewById(R.id.tvCustomertype);
        tvCustomerType.setText(getString(R.string.gradeUser));
        tvTimezone = (TextView) findViewById(R.id.tvTimezone);
        tvTimezone.setText(TimezoneUtil.getTimezoneDesplay(timezone));
        // The read-only switch starts off and cannot be changed until the end-user type is chosen
        // in the dialog.
        mSwitchReadonly.setOpened(false);
        mSwitchReadonly.setEnabled(false);
        rlyReadonly.setEnabled(false);
        setOnClickByView(findViewById(R.id.tabs_back));
        setOnClickByView(findViewById(R.id.rly_timezone));
        etName.setOnEditorActionListener(actionListener);
        etAccount.setOnEditorActionListener(actionListener);
        etPasswd.setOnEditorActionListener(actionListener);
        etPasswd2.setOnEditorActionListener(actionListener);
        etContact.setOnEditorActionListener(actionListener);
        etPhone.setOnEditorActionListener(actionListener);
        etTelphone.setOnEditorActionListener(actionListener);
        etEmail.setOnEditorActionListener(actionListener);
        eetAddress.setOnEditorActionListener(actionListener);
        // initDelButton installs focus listeners on every field; the listener set on etName just
        // below replaces the one it gave etName, so etName's clear button is driven only by its
        // text watcher.
        initDelButton();
        etName.requestFocus();
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.requestFocus();
                    String value = etName.getText().toString();
                    if (value.length() > 0) {
                        // Moves the cursor to the end of the prefilled name instead of the start.
                        etName.setSelection(value.length()); //将光标移至文字末尾
                    }
                }
            }
        });

        // Done after initDelButton, so these setText calls run the text watchers; etName already
        // has focus, so a non-empty device name makes its clear button visible.
        etAccount.setText(imei);
        etName.setText(deviceName);
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_customertype:
                chooseCustomerType();
                break;
            case R.id.tabs_back:
                myFinish(etAccount, this);
                break;
            case R.id.rly_timezone:
                // Opens the timezone picker with the current offset; the result comes back through
                // onActivityResult.
                Intent intent = new Intent(CreateDeviceAccountActivity.this, TimezoneSelectActivity.class);
                intent.putExtra("timezone", timezone);
                startActivityForResult(intent, Constants.PageCode.AddCustomer);
                break;
        }
    }

    /**
     * Handler for the title bar's Save text; it runs the same path as Done on the address field.
     */
    public void onTitleRightTextListener(View v) {
        newCustomer();
    }

    /**
     * Validates first and does nothing more on failure; otherwise it shows the progress dialog and
     * sends one asynchronous request whose reply arrives in onResponse.
     */
    private void newCustomer() {
        if (!checkParameter()) {
            return;
        }
        mProssDialog.show();
        HashMap<String, String> maps = new HashMap<>();
        // The numeric device id from the launch extras is sent as a string.
        maps.put("deviceid", ItStringUtil.safeToString(deviceId));
        maps.put("account", ItStringUtil.safeToString(etAccount.getText()));
        maps.put("name", ItStringUtil.safeToString(etName.getText()));
        maps.put("phone", ItStringUtil.safeToString(etPhone.getText()));
        // Only the hash of the trimmed password is sent; the confirmation field is used only in
        // checkParameter.
        maps.put("passwd", MD5Util.getMD5(etPasswd.getText().toString().trim()));
        maps.put("address", ItStringUtil.safeToString(eetAddress.getText()));
        maps.put("contact", ItStringUtil.safeToString(etContact.getText()));
        maps.put("type", ItStringUtil.safeToString(customerType));
        maps.put("telephone", ItStringUtil.safeToString(etTelphone.getText()));
        maps.put("email", ItStringUtil.safeToString(etEmail.getText()));
        maps.put("timezone", ItStringUtil.safeToString(timezone));
        maps.put("isread", ItStringUtil.safeToString(isread));
        // The URL in HttpPackageParams is what onResponse compares against to recognise this
        // reply.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCreateDeviceCustomer, maps));
    }

    @Override
    public void onResponse(String response, Call call, okhttp3.Response httpResponse, HttpPackageParams params) {
        super.onResponse(response, call, httpResponse, params);
        // The progress dialog is hidden before the result code is examined, so both success and
        // error replies dismiss it.
        hideProssDialog();
        int ret = HttpUtils.getResultByJson(response);
        if (ret == Constants.Config.NET_SUCCESS_CODE) {
            // Only a successful reply to the create URL closes the screen; an error leaves the
            // form filled so the user can correct it.
            if (params.getUrl().equals(Constants.Urls.urlCreateDeviceCustomer)) {
                // The toast repeats the account and the typed password as entered, not the hash
                // that was sent.
                showLongToast(getStrByResId(R.string.newCustomerSuccess)
                        + "\n" + getStrByResId(R.string.account) + ":" + ItStringUtil.safeToString(etAccount.getText())
                        + "\n" + getStrByResId(R.string.pass) + ":" + ItStringUtil.safeToString(etPasswd.getText()));
                // Tells the home screen to reload its data when it is next shown.
                GpsApplication.getInstance().needRefreshHome = true;
                finish();
            }
        } else {
            // Non-success codes are turned into a message by ErrorUtil, and the screen stays open.
            showShortToast(ErrorUtil.getStrByCode(ret, this));
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its own toast and returns false:
     * empty account, account containing a space, empty name, empty password, empty confirmation,
     * then mismatch. Contact, phone, telephone, email and address are optional.
     */
    private boolean checkParameter() {
        String account = ItStringUtil.safeToString(etAccount.getText().toString().trim());
        if (TextUtils.isEmpty(account)) {
            showShortToast(getStrByResId(R.string.accountNull));
            return false;
        }
        // The account is trimmed first, so only inner spaces fail here: "ab c" is rejected, while
        // " abc " passes this check.
        if (account.indexOf(" ") >= 0) {
            showShortToast(getStrByResId(R.string.accountFormatError));
            return false;
        }
        if (TextUtils.isEmpty(ItStringUtil.safeToString(etName.getText()))) {
            showShortToast(getStrByResId(R.string.customerNameNull));
            return false;
        }
        String pwd = ItStringUtil.safeToString(etPasswd.getText());
        if (TextUtils.isEmpty(pwd)) {
            showShortToast(getStrByResId(R.string.inputPwd));
            return false;
        }
        String confirmPwd = ItStringUtil.safeToString(etPasswd2.getText());
        if (TextUtils.isEmpty(confirmPwd)) {
            showShortToast(getStrByResId(R.string.inputConfirmPwd));
            return false;
        }
        // Both values are compared as exact strings, so a difference in case fails the check.
        if (!pwd.equals(confirmPwd)) {
            showShortToast(getStrByResId(R.string.matchPwdError));
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Branches on the result code rather than the request code; a TimezoneSelect result
        // replaces the offset, defaulting to 480 if the extra is absent, and refreshes the label.
        switch (resultCode) {
            case Constants.PageCode.TimezoneSelect:
                timezone = intent.getExtras().getInt("timezone", 480);
                tvTimezone.setText(TimezoneUtil.getTimezoneDesplay(timezone));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * For each field and its paired clear button, the button is shown only while that field has
     * focus and holds text, and tapping it empties the field.
     */
    private void initDelButton() {//设置输入框删除功能
        for (int i = 0; i < viewArray.size(); i++) {
            final EditText editText = (EditText) viewArray.get(i);
            final ImageView delButton = (ImageView) findViewById(delArray[i]);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Example: focusing an empty phone field keeps its button gone, while leaving
                    // a filled field hides that field's button.
                    if (hasFocus && ((EditText) v).getText().length() > 0) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same rule as the focus listener, re-evaluated on every edit so the button
                    // appears on the first typed character.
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
                    // Clearing the text triggers afterTextChanged with length 0, which hides the
                    // button again.
                    editText.setText("");
                }
            });
        }
    }

    /**
     * Opens the type dialog preselected with the current type and applies the choice to the label
     * and to the read-only switch.
     */
    private void chooseCustomerType() {
        CustomTypeDialog mCustomTypeDialog = new CustomTypeDialog(this, true);
        mCustomTypeDialog.setmDialogLisTener(new CustomTypeDialog.CustomerTypeDialogListener() {

            @Override
            public void onClick(int type) {
                customerType = type;
                // Dealer: the switch is closed, turned off and locked, together with its row.
                if (customerType == Constants.CustomerType.Dealer) {
                    tvCustomerType.setText(getString(R.string.gradeDealer));
                    mSwitchReadonly.setOpened(false);
                    mSwitchReadonly.setEnabled(false);
                    mSwitchReadonly.toggleSwitch(false);
                    rlyReadonly.setEnabled(false);
                } else if (customerType == Constants.CustomerType.Virtual) {
                    tvCustomerType.setText(getString(R.string.gradeVirtual));
                    mSwitchReadonly.setOpened(true);
                    mSwitchReadonly.setEnabled(false);
                    mSwitchReadonly.toggleSwitch(false);
                    rlyReadonly.setEnabled(false);
                } else {
                    tvCustomerType.setText(getString(R.string.gradeUser));
                    mSwitchReadonly.setEnabled(true);
                    mSwitchReadonly.setOpened(true);
                    rlyReadonly.setEnabled(true);
                    if (isread == 1) {
                        mSwitchReadonly.toggleSwitch(true);
                    } else {
                        mSwitchReadonly.toggleSwitch(false);
                    }
                }
            }
        });
        mCustomTypeDialog.setCustomerType(customerType);
        mCustomTypeDialog.showDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returns after the first resume, copies the application's chosen customer into the
        // superior fields; tvSuperiorName is never bound on this screen, so only the fields
        // change.
        if (!firsttime) {
            superiorId = (int) GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
            superiorName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();
            // this screen has no superior name view bound
            if (tvSuperiorName != null) {
                tvSuperiorName.setText(superiorName);
            }
        }
        firsttime = false;
    }

    @Override
    public void finish() {
        // Any finish of this screen, on success or otherwise, resets the chosen customer to the
        // logged-in account's customer id and device name before closing.
        GpsApplication.getInstance().setChoosedCustomer(GpsApplication.getInstance().getLoginAccountInfo().getCustomerid(), GpsApplication.getInstance().getLoginAccountInfo().getDevicename());
        super.finish();
    }

    /**
     * Shared by all nine fields: Next moves focus down the form in viewArray order, and Done on
     * the address field submits.
     */
    private EditText.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (v.getId() == R.id.et_customername) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etAccount.requestFocus();
                    return true;
                }
            } else if (v.getId() == R.id.et_account) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etPasswd.requestFocus();
                    return true;
                }
            } else if (v.getId() == R.id.et_password) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etPasswd2.requestFocus();
                    return true;
                }
            } else if (v.getId() == R.id.et_password2) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etContact.requestFocus();
                    return true;
                }
            } else if (v.getId() == R.id.et_contact) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etPhone.requestFocus();
                    return true;
                }
            } else if (v.getId() == R.id.et_phone) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etTelphone.requestFocus();
                    return true;
                }
            } else if (v.getId() == R.id.et_telphone) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etEmail.requestFocus();
                    return true;
                }
            } else if (v.getId() == R.id.et_email) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    eetAddress.requestFocus();
                    return true;
                }
            } else if (v.getId() == R.id.et_address) {
                // Done on the last field runs the same validation and request as the Save button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    newCustomer();
                    return true;
                }
            }
            // Returning false for any other action leaves it to the default editor handling.
            return false;
        }
    };
}
