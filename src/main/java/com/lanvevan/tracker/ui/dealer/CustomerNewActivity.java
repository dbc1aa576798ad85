/*
 * Collects the details of a new customer account, checks them, and posts them to the new-customer
 * endpoint. On success it opens the success screen with the entered values and closes itself. The
 * superior customer comes first from the launching intent's extras. After that it comes from the
 * application-wide chosen customer: onCreate clears it, onResume reads it after the user returns
 * from CustomerTreeChooseActivity, and finish resets it to the logged-in account. Customer type,
 * isread and timezone are kept in fields, shown in the form, and sent with the request.
 */
package com.lanvevan.tracker.ui.dealer;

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
import com.lanvevan.tracker.model.SubCustomerEntry;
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

public class CustomerNewActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName, etAccount, etPasswd, etPasswd2, etContact, etPhone, etTelphone, etEmail, eetAddress;
    /**
     * customerType starts at 1 and iniView labels it with the dealer grade. superiorId 0 means no
     * superior is chosen, and checkParameter then refuses to save. isread is 0 or 1 and follows
     * the read-only switch.
     */
    private int customerType = 1, superiorId, isread, timezone;
    private String superiorName = "";
    private TextView tvSuperiorName, tvCustomerType, tvTimezone;
    private SwitchView mSwitchReadonly;
    private RelativeLayout rlyReadonly, rlyTimezone;
    private boolean isPassedData = false;
    /**
     * Lets onResume skip reading the chosen customer on the first resume, so the superior taken
     * from the extras is kept.
     */
    private boolean firsttime = true;
    /**
     * Filled in iniView in the same order as delArray, so index x pairs each input with its clear
     * button.
     */
    private ArrayList<View> viewArray = new ArrayList<>();
    private int[] delArray = {
            R.id.iv_name_del, R.id.iv_account_del, R.id.iv_password_del, R.id.iv_password2_del,
            R.id.iv_contact_del, R.id.iv_phone_del, R.id.iv_telphone_del, R.id.iv_email_del, R.id.iv_address_del
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the superior fields are already set when the
        // base class runs its creation steps.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            superiorId = bd.getInt("customerid", 0);
            superiorName = bd.getString("customername", "");
            isPassedData = true;
        }
        // Clears any earlier choice so that onResume's positive-id check only passes after a new
        // pick.
        GpsApplication.getInstance().setChoosedCustomer(0L, "");
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though etName requests focus.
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
        setContentView(R.layout.activity_customer_new);
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.addCustomer));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        rlyReadonly = (RelativeLayout) findViewById(R.id.rly_readonly);
        rlyTimezone = (RelativeLayout) findViewById(R.id.rly_timezone);

        mSwitchReadonly = (SwitchView) findViewById(R.id.sv_readonly);
        mSwitchReadonly.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // Only the end-user type accepts switching on. For dealer and virtual types the
                // attempt is ignored and isread stays unchanged.
                if (customerType == Constants.CustomerType.EndUser) {
                    mSwitchReadonly.toggleSwitch(true);
                    isread = 1;
                }
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Switching off is accepted for every type and clears isread.
                mSwitchReadonly.toggleSwitch(false);
                isread = 0;
            }
        });

        // Opens the type dialog, whose choice updates customerType and the read-only switch.
        findViewById(R.id.rly_customertype).setOnClickListener(this);

        //设备时区
        timezone = DateUtil.getTimeZoneMinutes();

        etName = findViewById(R.id.et_customername);
        etAccount = findViewById(R.id.et_account);
        etPasswd = findViewById(R.id.et_password);
        etPasswd2 = findViewById(R.id.et_password2);
        etContact = findViewById(R.id.et_contact);
        etPhone = findViewById(R.id.et_phone);
        etTelphone = findViewById(R.id.et_telphone);
        etEmail = findViewById(R.id.et_email);
        eetAddress = findViewById(R.id.et_address);

        // This order must match delArray, because initDelButton pairs entries by index.
        viewArray.add(etName);
        viewArray.add(etAccount);
        viewArray.add(etPasswd);
        viewArray.add(etPasswd2);
        viewArray.add(etContact);
        viewArray.add(etPhone);
        viewArray.add(etTelphone);
        viewArray.add(etEmail);
        viewArray.add(eetAddress);

        tvSuperiorName = findViewById(R.id.superiorname);
        // The first display uses the extras. onResume rewrites this label on every resume.
        tvSuperiorName.setText(superiorName);

        tvCustomerType = findViewById(R.id.tvCustomertype);
        tvCustomerType.setText(getString(R.string.gradeDealer));

        tvTimezone = findViewById(R.id.tvTimezone);
        // Starts from the value DateUtil.getTimeZoneMinutes returned in iniView. It is replaced by
        // the result of TimezoneSelectActivity in onActivityResult.
        tvTimezone.setText(TimezoneUtil.getTimezoneDesplay(timezone));

        // This initial switch state matches the dealer label set above: the switch is closed and
        // disabled, and its row cannot be tapped.
        mSwitchReadonly.setOpened(false);
        mSwitchReadonly.setEnabled(false);
        rlyReadonly.setEnabled(false);

        // These rows and the back button are all handled by this activity's onClick.
        setOnClickByView(findViewById(R.id.rly_superior));
        setOnClickByView(findViewById(R.id.tabs_back));
        setOnClickByView(findViewById(R.id.rly_timezone));


        // One shared listener moves focus through the fields in form order and submits from the
        // address field.
        etName.setOnEditorActionListener(actionListener);
        etAccount.setOnEditorActionListener(actionListener);
        etPasswd.setOnEditorActionListener(actionListener);
        etPasswd2.setOnEditorActionListener(actionListener);
        etContact.setOnEditorActionListener(actionListener);
        etPhone.setOnEditorActionListener(actionListener);
        etTelphone.setOnEditorActionListener(actionListener);
        etEmail.setOnEditorActionListener(actionListener);
        eetAddress.setOnEditorActionListener(actionListener);

        // Runs after viewArray is filled, since it looks each input up by index.
        initDelButton();


        etName.requestFocus();
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.requestFocus();
                    String value = etName.getText().toString();
                    if (value.length() > 0) {
                        // Puts the cursor after any existing text when the name field gains focus.
                        etName.setSelection(value.length());
                    }
                }
            }
        });


    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_timezone://点击选择时区
                // Passes the current value so the picker can start from it.
                Intent intent = new Intent(CustomerNewActivity.this, TimezoneSelectActivity.class);
                intent.putExtra("timezone", timezone);
                // onActivityResult matches the reply by its result code, TimezoneSelect, not by
                // this request code.
                startActivityForResult(intent, Constants.PageCode.AddCustomer);
                break;
            case R.id.rly_customertype://点击选择客户等级
                chooseCustomerType();
                break;
            case R.id.rly_superior://点击选择要选择的客户
                // Builds the root of the customer tree from the logged-in account: its id, its
                // name taken from getDevicename, and its haschild flag.
                SubCustomerEntry.RecordBean customer = new SubCustomerEntry.RecordBean();
                customer.setHaschild(GpsApplication.getInstance().getLoginAccountInfo().getHaschild());
                customer.setCustomerid((int) GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
                customer.setName(GpsApplication.getInstance().getLoginAccountInfo().getDevicename());
                intent = new Intent(this, CustomerTreeChooseActivity.class);
                intent.putExtra("bean", customer);
                // Started without a result. The picked customer returns through GpsApplication's
                // chosen customer, which onResume reads.
                startActivity(intent);
                break;
            case R.id.tabs_back:
                myFinish(etAccount, this);
                break;
            default:
                break;
        }
    }


    /**
     * Handler for the title bar's Save text. The same submit path is reached by the Done key on
     * the address field.
     */
    public void onTitleRightTextListener(View view) {
        newCustomer();
    }

    /**
     * Validates the form, then sends every field as a string parameter. The reply comes back to
     * onResponse.
     */
    private void newCustomer() {

        if (!checkParameter()) {
            return;
        }
        // The progress dialog is shown only after validation passes. onResponse hides it for both
        // success and error codes.
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", superiorId + "");//上级
        params.put("account", ItStringUtil.safeToString(etAccount.getText()));//账号
        params.put("name", ItStringUtil.safeToString(etName.getText()));//用户名
        params.put("phone", ItStringUtil.safeToString(etPhone.getText()));//联系电话
        // The password is trimmed and then hashed with MD5 before sending. The other text fields
        // go through ItStringUtil.safeToString untrimmed.
        params.put("passwd", MD5Util.getMD5(etPasswd.getText().toString().trim()));//密码
        params.put("address", ItStringUtil.safeToString(eetAddress.getText()));//地址
        params.put("contact", ItStringUtil.safeToString(etContact.getText()));//法人姓名
        // customerType, isread and timezone are ints and are converted to strings for the
        // parameter map.
        params.put("type", ItStringUtil.safeToString(customerType));//类型
        params.put("telephone", ItStringUtil.safeToString(etTelphone.getText()));//电话号码
        params.put("email", ItStringUtil.safeToString(etEmail.getText()));//电子邮箱
        params.put("isread", ItStringUtil.safeToString(isread));//客户独享
        params.put("timezone", ItStringUtil.safeToString(timezone));//设备时区
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlNewCustomer, params));
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams packageParams) {
        super.onResponse(response, call, response1, packageParams);
        hideProssDialog();
        // The result code parsed from the JSON reply decides between an error toast and the
        // success path.
        int ret = HttpUtils.getResultByJson(response);
        if (ret != Constants.Config.NET_SUCCESS_CODE) {
            // ErrorUtil maps the code to a message. The form stays open, so the user can correct
            // it and save again.
            showShortToast(ErrorUtil.getStrByCode(ret, this));
            return;
        }
        if (packageParams.getUrl().equals(Constants.Urls.urlNewCustomer)) {
            showShortToast(getStrByResId(R.string.newCustomerSuccess));
            // Signals that the home screen's data should be reloaded after a customer is added.
            GpsApplication.getInstance().needRefreshHome = true;

            // The success screen receives the values as entered, including the password text
            // before hashing, for display and copying.
            Intent intent = new Intent(this, CustomerNewSucessActivity.class);
            intent.putExtra("superior", tvSuperiorName.getText());
            intent.putExtra("name", ItStringUtil.safeToString(etName.getText()));
            intent.putExtra("account", ItStringUtil.safeToString(etAccount.getText()));
            intent.putExtra("password", ItStringUtil.safeToString(etPasswd.getText()));
            intent.putExtra("mobilephone", ItStringUtil.safeToString(etPhone.getText()));
            intent.putExtra("telphone", ItStringUtil.safeToString(etTelphone.getText()));
            intent.putExtra("email", ItStringUtil.safeToString(etEmail.getText()));
            intent.putExtra("customertype", customerType);
            intent.putExtra("isread", isread);
            intent.putExtra("contact", ItStringUtil.safeToString(etContact.getText()));
            intent.putExtra("address", ItStringUtil.safeToString(eetAddress.getText()));
            intent.putExtra("timezone", timezone);
            startActivity(intent);
            // The overridden finish also resets the application's chosen customer to the logged-in
            // account.
            finish();
        }

    }

    /**
     * 检查参数
     */
    private boolean checkParameter() {
        // Checks stop at the first failure, which shows one toast and returns false. The order is:
        // superior, account, name, password, confirmation, match.
        if (superiorId == 0) {//上级
            showShortToast(getStrByResId(R.string.selectSuperCustomerNull));
            return false;
        }

        // The account is trimmed first. For example, "  abc  " becomes "abc" and passes, while "ab
        // c" keeps its inner space and is rejected by the next check.
        String strAccount = ItStringUtil.safeToString(etAccount.getText().toString().trim());
        if (TextUtils.isEmpty(strAccount)) {
            showShortToast(getStrByResId(R.string.accountNull));
            return false;
        }

        //检查账号是否包含空格
        if (strAccount.indexOf(" ") >= 0) {
            showShortToast(getStrByResId(R.string.accountFormatError));
            return false;
        }
        if (TextUtils.isEmpty(ItStringUtil.safeToString(etName.getText()))) {//用户名
            showShortToast(getStrByResId(R.string.customerNameNull));
            return false;
        }

        String strPasswd = ItStringUtil.safeToString(etPasswd.getText());
        if (TextUtils.isEmpty(strPasswd)) {//密码
            showShortToast(getStrByResId(R.string.inputPwd));
            return false;
        }

        String strPasswd2 = ItStringUtil.safeToString(etPasswd2.getText());
        if (TextUtils.isEmpty(strPasswd2)) {//确认密码
            showShortToast(getStrByResId(R.string.inputConfirmPwd));
            return false;
        }

        // The passwords are compared as typed, without trimming. For example, "abc " and "abc"
        // count as different here.
        if (!strPasswd.equals(strPasswd2)) {//校验密码和确认密码
            showShortToast(getStrByResId(R.string.matchPwdError));
            return false;
        }


        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on resultCode, so any launched page replying with TimezoneSelect is handled
        // here.
        switch (resultCode) {

            case Constants.PageCode.TimezoneSelect:
                Bundle bundle = data.getExtras();
                // Uses 480 when the reply carries no timezone extra. A null data intent is not
                // handled here.
                timezone = bundle.getInt("timezone", 480);
                tvTimezone.setText(TimezoneUtil.getTimezoneDesplay(timezone));
                break;

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 创建删除按钮
     */
    private void initDelButton() {

        // Wires each input to the clear button at the same index in delArray. Both lists have nine
        // entries.
        for (int x = 0; x < viewArray.size(); x++) {
            final EditText editText = (EditText) viewArray.get(x);
            final ImageView delButton = findViewById(delArray[x]);

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean b) {
                    // The clear button shows only while its field has focus and holds text. Losing
                    // focus always hides it.
                    if (b && ((EditText) view).getText().length() > 0) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Applies the same rule as text changes, so typing into an empty focused field
                    // shows the button and deleting the last character hides it.
                    if (editable.length() > 0 && editText.hasFocus()) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });


            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text fires afterTextChanged with length 0, which hides this
                    // button again.
                    editText.setText("");
                }
            });

        }


    }


    /**
     * 选择客户类型
     */
    private void chooseCustomerType() {

        // Opens the type picker. Its callback sets the type label and the read-only switch for the
        // chosen type.
        CustomTypeDialog dialog = new CustomTypeDialog(this, true);
        dialog.setmDialogLisTener(new CustomTypeDialog.CustomerTypeDialogListener() {

            @Override
            public void onClick(int i) {

                customerType = i;
                if (customerType == Constants.CustomerType.Dealer) {//代理
                    tvCustomerType.setText(getString(R.string.gradeDealer));
                    // A dealer cannot be read-only, so the switch is closed and locked and its row
                    // is disabled.
                    mSwitchReadonly.setOpened(false);
                    mSwitchReadonly.setEnabled(false);
                    mSwitchReadonly.toggleSwitch(false);
                    rlyReadonly.setEnabled(false);
                } else if (customerType == Constants.CustomerType.Virtual) {//虚拟客户
                    tvCustomerType.setText(getString(R.string.gradeVirtual));
                    // A virtual customer shows the switch opened but locked, so it cannot be
                    // toggled.
                    mSwitchReadonly.setOpened(true);
                    mSwitchReadonly.setEnabled(false);
                    mSwitchReadonly.toggleSwitch(false);
                    rlyReadonly.setEnabled(false);
                } else {//用户
                    tvCustomerType.setText(getString(R.string.gradeUser));
                    // Only end users get a usable switch, which is restored to match the current
                    // isread value.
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
        // Preselects the current type in the dialog.
        dialog.setCustomerType(customerType);
        dialog.showDialog();
    }

    /**
     * Returning true marks the key as handled. Returning false leaves unmatched actions to the
     * default editor behaviour.
     */
    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (v.getId() == R.id.et_customername) {

                // The Next key moves focus one field down. Each branch below follows the form
                // order.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etAccount.requestFocus();
                } else {
                    return false;
                }

            } else if (v.getId() == R.id.et_account) {

                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etPasswd.requestFocus();
                } else {
                    return false;
                }


            } else if (v.getId() == R.id.et_password) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etPasswd2.requestFocus();
                } else {
                    return false;
                }

            } else if (v.getId() == R.id.et_password2) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etContact.requestFocus();
                } else {
                    return false;
                }


            } else if (v.getId() == R.id.et_contact) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etPhone.requestFocus();
                } else {
                    return false;
                }


            } else if (v.getId() == R.id.et_phone) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etTelphone.requestFocus();
                } else {
                    return false;
                }


            } else if (v.getId() == R.id.et_telphone) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etEmail.requestFocus();
                } else {
                    return false;
                }

            } else if (v.getId() == R.id.et_email) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    eetAddress.requestFocus();
                } else {
                    return false;
                }

            } else if (v.getId() == R.id.et_address) {
                // Done on the last field submits the form through the same validation as the title
                // button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    newCustomer();
                } else {
                    return false;
                }

            } else {
                return false;

            }

            return true;
        }

    };

    @Override
    protected void onResume() {
        super.onResume();

        if (!firsttime) {
            // Only a positive id replaces the superior. The 0 set in onCreate keeps the current
            // one when nothing was picked.
            if (GpsApplication.getInstance().getChoosedCustomer().getCustomerId() > 0) {
                superiorId = (int) GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
                superiorName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();

            }

        }

        // Refreshes the label on every resume, because the superior may have changed while another
        // screen was shown.
        tvSuperiorName.setText(superiorName);
        firsttime = false;

    }

    @Override
    public void finish() {
        // Restores the chosen customer to the logged-in account's id and name. This covers leaving
        // the screen by back or by a successful save.
        GpsApplication.getInstance().setChoosedCustomer(GpsApplication.getInstance().getLoginAccountInfo().getCustomerid(), GpsApplication.getInstance().getLoginAccountInfo().getDevicename());
        super.finish();
    }
}
