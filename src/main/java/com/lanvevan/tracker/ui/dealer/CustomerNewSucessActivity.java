/*
 * Shows a read-only summary of the customer that CustomerNewActivity has just created, and lets
 * the user copy its account and password. Every value arrives as an intent extra. onCreate copies
 * the extras into fields before calling super.onCreate, and iniView writes them into the layout's
 * text views. The customer type picks one of three grade labels, and isread decides whether the
 * locked switch shows opened.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.TimezoneUtil;
import com.lanvevan.tracker.views.SwitchView;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerNewSucessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These defaults are overwritten in onCreate by the extras. getInt returns 0 for any missing
     * int extra.
     */
    private int customerType = 1, isread = 0, timezone;
    private String superiorName, customerName, account, password, mobilephone, telphone, email, contact, address;
    private SwitchView mSwitchReadonly;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras bundle is read directly, so this screen expects to be started with the extras
        // that CustomerNewActivity puts.
        Bundle bundle = getIntent().getExtras();
        //----初始化客户端参数
        customerType = bundle.getInt("customertype");
        isread = bundle.getInt("isread");

        superiorName = bundle.getString("superior");
        customerName = bundle.getString("name");
        account = bundle.getString("account");
        password = bundle.getString("password");
        mobilephone = bundle.getString("mobilephone");
        telphone = bundle.getString("telphone");
        email = bundle.getString("email");
        contact = bundle.getString("contact");
        address = bundle.getString("address");
        timezone = bundle.getInt("timezone");

        // Fields are filled before super.onCreate, so they already hold the passed values when the
        // base class runs its creation steps.
        super.onCreate(savedInstanceState);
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
        setContentView(R.layout.activity_customer_success);
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.addCustomer));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.copy));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        mSwitchReadonly = (SwitchView) findViewById(R.id.sv_readonly);
        // The listener does nothing, so the switch has no effect here.
        mSwitchReadonly.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
            }

            @Override
            public void toggleToOff(SwitchView view) {
            }
        });

        mSwitchReadonly.setOpened(false);
        mSwitchReadonly.setEnabled(false);

        ((TextView) findViewById(R.id.tv_superiorname)).setText(superiorName);
        ((TextView) findViewById(R.id.tv_customername)).setText(customerName);
        ((TextView) findViewById(R.id.tv_account)).setText(account);
        ((TextView) findViewById(R.id.tv_password)).setText(password);

        // Any type other than dealer or virtual falls through to the end-user label.
        if (customerType == Constants.CustomerType.Dealer) {
            ((TextView) findViewById(R.id.tv_customertype)).setText(getString(R.string.gradeDealer));
        } else if (customerType == Constants.CustomerType.Virtual) {
            ((TextView) findViewById(R.id.tv_customertype)).setText(getString(R.string.gradeVirtual));
        } else {
            ((TextView) findViewById(R.id.tv_customertype)).setText(getString(R.string.gradeUser));
        }

        ((TextView) findViewById(R.id.tv_contact)).setText(contact);
        ((TextView) findViewById(R.id.tv_mobilephone)).setText(mobilephone);
        ((TextView) findViewById(R.id.tv_telephone)).setText(telphone);
        ((TextView) findViewById(R.id.tv_email)).setText(email);
        ((TextView) findViewById(R.id.tv_address)).setText(address);
        ((TextView) findViewById(R.id.tvTimezone)).setText(TimezoneUtil.getTimezoneDesplay(timezone));
        // Only isread equal to 1 shows the switch opened. Any other value shows it closed.
        if (isread == 1) {
            mSwitchReadonly.setOpened(true);
        } else {
            mSwitchReadonly.setOpened(false);
        }

        // The switch stays disabled, so the summary cannot be edited.
        mSwitchReadonly.setEnabled(false);
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabs_back:
                break;
            default:
                break;
        }
    }

    public void onTitleRightTextListener(View view) {
        // Copies one line of the form "<account label>:<account> , <password label>:<password>"
        // using localized labels, then confirms with a toast.
        CommonUtils.setClipboard(this, getStrByResId(R.string.account) + ":" + account + " , " + getStrByResId(R.string.pass) + ":" + password);

        showShortToast(getStrByResId(R.string.copyAccountTip));

    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams packageParams) {
        super.onResponse(response, call, response1, packageParams);
        hideProssDialog();
        int ret = HttpUtils.getResultByJson(response);
        if (ret != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(ret, this));
            return;
        }
        // A success reply for the new-customer URL needs no further action on this screen. Error
        // codes still show a toast.
        if (packageParams.getUrl().equals(Constants.Urls.urlNewCustomer)) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
