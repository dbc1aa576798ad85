/*
 * Loads, shows and saves one customer's profile. onCreate reads the customer id and name from the
 * intent. iniView builds the form and calls queryCustomerDetail, whose reply onResponse uses to
 * fill the fields and the shared state customerType, isread and timezone. That state is also
 * changed by the type dialog, the read-only switch and the timezone picker, and checkReadonly and
 * showCustomerType redraw it. The save action validates, posts every field with that state, and
 * closes the screen once the server reports success.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.UserInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.TimezoneUtil;
import com.lanvevan.tracker.views.SwitchView;
import com.lanvevan.tracker.views.dialog.CustomTypeDialog;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 客户详细信息
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName;
    private EditText etContact;
    private EditText etAddress;
    private EditText etPhone;
    private EditText etEmail;
    private EditText etTelphone;
    private ImageView ivCustomerTypeChoose;
    private TextView tvCustomerType, tvAccount, tvTimezone;

    private SwitchView mSwitchReadonly;
    private String customerName;
    private int customerId;
    /**
     * Drives the type label, the read-only switch's lock, and whether the type can be changed; the
     * value loaded from the server overwrites it.
     */
    private int customerType = 1;// 客户类型,默认是经销商
    /**
     * Sent as "isread" on save; for Dealer and Virtual types the switch is drawn fixed, but this
     * value is not changed by that.
     */
    private int isread;// 是否只读，1:只读，0:非只读
    private RelativeLayout rlyReadonly;
    /**
     * Passed to the timezone picker and sent on save; set from the loaded record, or from the
     * picker's result (480 when the result has no "timezone" extra).
     */
    private int timezone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so customerName and customerId already hold values if the
        // base onCreate runs iniView; missing extras leave customerId at 0, which makes
        // queryCustomerDetail skip the request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            customerId = bundle.getInt("customerid", 0);
            customerName = bundle.getString("customername", "");
        }
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the form is full of
        // EditTexts.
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
        setContentView(R.layout.activity_customer_detail);

        ((TextView) findViewById(R.id.tabs_title)).setText(customerName);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        rlyReadonly = (RelativeLayout) findViewById(R.id.rly_readonly);
        mSwitchReadonly = (SwitchView) findViewById(R.id.sv_readonly);
        // Each toggle stores the new isread and then calls checkReadonly, which redraws the switch
        // from isread and customerType.
        mSwitchReadonly.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchReadonly.toggleSwitch(true);
                isread = 1;
                checkReadonly();
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchReadonly.toggleSwitch(false);
                isread = 0;
                checkReadonly();
            }
        });
        findViewById(R.id.rly_customertype).setOnClickListener(this);
        tvTimezone = (TextView) findViewById(R.id.tvTimezone);
        setOnClickByView(findViewById(R.id.rly_timezone));
        ivCustomerTypeChoose = (ImageView) findViewById(R.id.ivCustomerTypeChoose);
        etName = (EditText) findViewById(R.id.et_customername);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        etContact = (EditText) findViewById(R.id.et_contact);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etTelphone = (EditText) findViewById(R.id.et_telphone);
        etEmail = (EditText) findViewById(R.id.et_email);
        etAddress = (EditText) findViewById(R.id.et_address);
        // Order matters: initDelButton pairs viewArray index i with delArray[i], so these six adds
        // must match the order of the clear-button ids.
        viewArray.add(etName);
        viewArray.add(etContact);
        viewArray.add(etPhone);
        viewArray.add(etTelphone);
        viewArray.add(etEmail);
        viewArray.add(etAddress);
        tvCustomerType = (TextView) findViewById(R.id.tvCustomertype);
        setOnClickByView(findViewById(R.id.tabs_back));
        setOnClickByView(findViewById(R.id.rly_account));

        // Draws the switch and type label from the defaults (type 1, isread 0) until the server
        // record arrives.
        checkReadonly();
        showCustomerType();
        // Must run after viewArray is filled, since it loops over it.
        initDelButton();
        // This replaces the focus listener initDelButton just set on etName, because a View keeps
        // only one OnFocusChangeListener; for this field the clear button then follows only text
        // changes, and focusing just moves the cursor to the end.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Editable etext = etName.getText();
                    if (etext instanceof Spannable) {
                        Selection.setSelection((Spannable) etext, etext.length());
                    }
                }
            }
        });

        queryCustomerDetail();
    }

    /**
     * 检查只读
     */
    private void checkReadonly() {
        // Dealer: switch locked off. Virtual: switch locked on. Any other type: switch enabled and
        // showing isread (1 means on).
        if (customerType == Constants.CustomerType.Dealer) {// 经销商
            mSwitchReadonly.setEnabled(false);
            rlyReadonly.setEnabled(false);
            mSwitchReadonly.setOpened(false);
        } else if (customerType == Constants.CustomerType.Virtual) {// 游客
            mSwitchReadonly.setEnabled(false);
            rlyReadonly.setEnabled(false);
            mSwitchReadonly.setOpened(true);
        } else {
            mSwitchReadonly.setEnabled(true);
            rlyReadonly.setEnabled(true);
            if (isread == 1) {// 只读
                mSwitchReadonly.setOpened(true);
            } else {
                mSwitchReadonly.setOpened(false);
            }
        }
    }

    /**
     * 显示客户类型
     */
    private void showCustomerType() {
        // Any type other than Dealer or Virtual gets the plain user label.
        if (customerType == Constants.CustomerType.Dealer) {// 经销商
            tvCustomerType.setText(getString(R.string.gradeDealer));
        } else if (customerType == Constants.CustomerType.Virtual) {// 游客
            tvCustomerType.setText(getString(R.string.gradeVirtual));
        } else {
            tvCustomerType.setText(getString(R.string.gradeUser));
        }
    }

    public void setOnClickByView(View v) {
        v.setOnClickListener(this);
    }

    /**
     * 查询客户详细信息
     */
    private void queryCustomerDetail() {
        // An id of 0 means no customer was passed, so nothing is requested and the form stays
        // empty.
        if (customerId == 0) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerid", customerId + "");
        // The reply comes back through onResponse, which tells it apart from a save by its URL.
        mOkgoUtil.loadData(this, new HttpPackageParams(
                Constants.Urls.urlMyprofile, params));
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rly_account:
                // Copies the displayed account text, which is filled from the loaded record.
                CommonUtils.setClipboard(this, tvAccount.getText().toString());
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.tabs_back:
                myFinish(etName, this);
                break;
            case R.id.rly_customertype:
                chooseCustomerType();
                break;
            case R.id.rly_timezone:
                intent = new Intent(this, TimezoneSelectActivity.class);
                intent.putExtra("timezone", timezone);
                // The chosen value comes back in onActivityResult, which tests the result code,
                // not this request code.
                startActivityForResult(intent, Constants.PageCode.CustomerDetail);
                break;
        }
    }

    /**
     * 选择客户类型
     */
    private void chooseCustomerType() {
        // Virtual customers keep their type; onResponse also hides the chooser arrow for them.
        if (customerType == Constants.CustomerType.Virtual) {// 游客不能修改
            return;
        }
        CustomTypeDialog mCustomerTYpeDialog = new CustomTypeDialog(this, false);
        mCustomerTYpeDialog.setmDialogLisTener(new CustomTypeDialog.CustomerTypeDialogListener() {
            @Override
            public void onClick(int customertype) {
                // The dialog's pick becomes the new type, then the label and the switch lock are
                // redrawn to match.
                customerType = customertype;
                showCustomerType();
                checkReadonly();
            }
        });
        mCustomerTYpeDialog.setCustomerType(customerType);
        mCustomerTYpeDialog.showDialog();
    }

    /**
     * Save action for the title's right-hand text; all the work is in querySaveCustomer.
     */
    public void onTitleRightTextListener(View v) {
        querySaveCustomer();
    }

    /**
     * 保存客户信息
     */
    private void querySaveCustomer() {
        // The progress dialog is shown only after validation passes; onResponse hides it.
        if (!checkParameter()) {
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customername", ItStringUtil.safeToString(etName.getText()));
        params.put("contact", ItStringUtil.safeToString(etContact.getText()));
        params.put("phone", ItStringUtil.safeToString(etPhone.getText()));
        params.put("telephone", ItStringUtil.safeToString(etTelphone.getText()));
        params.put("email", ItStringUtil.safeToString(etEmail.getText()));
        params.put("address", ItStringUtil.safeToString(etAddress.getText()));
        // Numbers are sent as decimal strings, e.g. timezone 480 becomes "480".
        params.put("isread", isread + "");
        params.put("customertype", customerType + "");
        params.put("customerid", customerId + "");
        params.put("timezone", timezone + "");

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlEditMyprofile, params));
    }

    /**
     * Only the customer name is required; every other field may be sent empty.
     */
    private boolean checkParameter() {
        String strCustomerName = ItStringUtil.safeToString(etName.getText());
        if (TextUtils.isEmpty(strCustomerName)) {
            showShortToast(getStrByResId(R.string.customerNameNull));
            return false;
        }
        return true;
    }

    @Override
    public void onResponse(String response, Call call, Response httpResponse, HttpPackageParams params) {
        super.onResponse(response, call, httpResponse, params);
        // Called for every reply, including the profile load, which never showed the dialog.
        hideProssDialog();

        // A non-success code shows the mapped error text and leaves the form and state as they
        // were.
        int result = HttpUtils.getResultByJson(response);

        if (result != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(result, this));
        } else {
            // The request URL tells the profile load apart from the save.
            if (params.getUrl().equals(Constants.Urls.urlMyprofile)) {
                UserInfoEntry userInfoEntry = mGson.fromJson(response, UserInfoEntry.class);
                if (userInfoEntry != null && userInfoEntry.getRecord() != null) {
                    etName.setText(ItStringUtil.safeToString(userInfoEntry.getRecord().getCustomername()));
                    etContact.setText(ItStringUtil.safeToString(userInfoEntry.getRecord().getContact()));
                    etPhone.setText(ItStringUtil.safeToString(userInfoEntry.getRecord().getPhone()));
                    etTelphone.setText(ItStringUtil.safeToString(userInfoEntry.getRecord().getTelephone()));
                    etEmail.setText(ItStringUtil.safeToString(userInfoEntry.getRecord().getEmail()));
                    etAddress.setText(ItStringUtil.safeToString(userInfoEntry.getRecord().getAddress()));
                    tvAccount.setText(ItStringUtil.safeToString(userInfoEntry.getRecord().getAccount()));
                    // Server values replace the local state before showCustomerType and
                    // checkReadonly, so the label and switch reflect the loaded record.
                    isread = userInfoEntry.getRecord().getIsread();
                    customerType = userInfoEntry.getRecord().getCustomertype();

                    tvTimezone.setText(TimezoneUtil.getTimezoneDesplay(userInfoEntry.getRecord().getTimezone()));
                    timezone = userInfoEntry.getRecord().getTimezone();
                    showCustomerType();
                    checkReadonly();
                    // Puts the cursor after the loaded name rather than at its start.
                    etName.setSelection(etName.getText().toString().length());

                    // Virtual customers lose the type chooser arrow, and the title becomes the
                    // name with the virtual label in brackets, e.g. name "A" gives "A(label)".
                    if (customerType == Constants.CustomerType.Virtual) {
                        ivCustomerTypeChoose.setVisibility(View.INVISIBLE);
                        String strCustomerName = String.format("%s(%s)", customerName, getStrByResId(R.string.gradeVirtual));
                        ((TextView) findViewById(R.id.tabs_title)).setText(strCustomerName);
                    }
                }
            } else if (params.getUrl().equals(Constants.Urls.urlEditMyprofile)) {
                showShortToast(getStrByResId(R.string.success));
                // The screen closes 300 ms after the success toast is posted.
                etName.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the timezone picker's result code is handled; the stored value and its display text
        // are updated together.
        if (resultCode == Constants.PageCode.TimezoneSelect) {
            timezone = data.getExtras().getInt("timezone", 480);
            tvTimezone.setText(TimezoneUtil.getTimezoneDesplay(timezone));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Holds the six EditTexts in the order iniView adds them; delArray lists their clear buttons
     * at the same indexes.
     */
    private ArrayList<View> viewArray = new ArrayList<View>();
    private int[] delArray = {R.id.iv_name_del, R.id.iv_contact_del, R.id.iv_phone_del, R.id.iv_telphone_del, R.id.iv_email_del, R.id.iv_address_del};

    /**
     * 初始化删除控件数据
     */
    private void initDelButton() {
        // For each index i, EditText i gets clear button delArray[i]; the button shows only while
        // that field has focus and holds text, e.g. typing one character into a focused empty
        // field shows it, deleting it hides it.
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
                public void afterTextChanged(Editable s) {
                    // The focus check keeps buttons hidden when the server reply fills fields that
                    // are not focused.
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
                    // Clearing the text fires afterTextChanged with length 0, which hides this
                    // button again.
                    editText.setText("");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
