/*
 * Moves one customer under another customer. Both customers are picked with
 * CustomerTreeChooseActivity, and the pick is passed back through the application-wide
 * chosen-customer slot in GpsApplication. Before starting the chooser, onClick stores in
 * mShareDataUser which of the two fields is being picked. onResume reads that key and copies the
 * slot into either the target or the source field. Tapping the header's right text sends the move
 * request, and finish puts the slot back to the logged-in account.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerMoveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key in the shared user data that records whether the chooser was opened for the source
     * customer or for the move-to target.
     */
    private static final String CUSTOMER_CHOOSE_TYPE_KEY = "CUSTOMER_CHOOSE_TYPE";
    private static final int CUSTOMER_CHOOSE_TYPE_CUSTOMER = 1;
    private static final int CUSTOMER_CHOOSE_TYPE_MOVETO = 2;
    private int customerId;
    private String customerName;
    private int targetCustomerId;
    private String targetCustomerName;
    private TextView tvTargetCustomerName;
    private TextView tvCustomerName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras both fields keep their defaults, 0 and null; with extras but no name
            // the name becomes "".
            customerId = bundle.getInt("customerid", 0);
            customerName = bundle.getString("customername", "");
        }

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
        setContentView(R.layout.activity_customer_move);

        TextView title = findViewById(R.id.tabs_title);
        title.setText(getString(R.string.customerMove));

        TextView headright = findViewById(R.id.tabs_right_tv);
        headright.setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        tvTargetCustomerName = findViewById(R.id.tv_target_customername);

        tvCustomerName = findViewById(R.id.tv_customername);
        tvCustomerName.setText(customerName);

        setOnClickByView(findViewById(R.id.rly_movetocustomer));
        setOnClickByView(findViewById(R.id.rly_customerinfo));

        // Clears the shared selection so that the first onResume, which reads the slot in move-to
        // mode, shows no target instead of an earlier pick.
        GpsApplication.getInstance().setChoosedCustomer(0L,"");

    }


    public void setOnClickByView(View v) {
        // Unlike CustomerFunctionsActivity, there is no null check, so both rows must exist in the
        // layout.
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The chooser is always rooted at the logged-in account: its id, its haschild flag and its
        // device name as the display name.
        SubCustomerEntry.RecordBean rootCustomerBean = new SubCustomerEntry.RecordBean();
        rootCustomerBean.setHaschild(GpsApplication.getInstance().getLoginAccountInfo().getHaschild());
        rootCustomerBean.setCustomerid((int) GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
        rootCustomerBean.setName(GpsApplication.getInstance().getLoginAccountInfo().getDevicename());
        Intent intent = new Intent(this, CustomerTreeChooseActivity.class);
        intent.putExtra("bean", rootCustomerBean);

        switch (v.getId()) {

            case R.id.rly_movetocustomer:
                mShareDataUser.setInt(CUSTOMER_CHOOSE_TYPE_KEY, CUSTOMER_CHOOSE_TYPE_MOVETO);
                // The slot is seeded with the current target before the chooser opens, so the
                // target is kept if nothing new is picked.
                GpsApplication.getInstance().setChoosedCustomer(targetCustomerId, targetCustomerName);
                startActivity(intent);
                break;
            case R.id.rly_customerinfo:
                mShareDataUser.setInt(CUSTOMER_CHOOSE_TYPE_KEY, CUSTOMER_CHOOSE_TYPE_CUSTOMER);
                // The slot is cleared for a source pick; onResume then keeps the current source
                // unless the chooser stores an id above zero.
                GpsApplication.getInstance().setChoosedCustomer(0L, "");
                startActivity(intent);

                break;

            default:
                break;
        }

    }


    /**
     * Runs the move for the header's right text, which iniView labels "done".
     */
    public void onTitleRightTextListener(View v) {
        queryMoveCustomer();
    }

    private void queryMoveCustomer() {
        // A zero target means none has been chosen, so only a toast is shown and nothing is sent.
        if (targetCustomerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }
        mProssDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("customerid", customerId + "");
        params.put("moveto_id", targetCustomerId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMoveCustomer, params));
    }

    @Override
    public void onResponse(String str, Call call, Response response, HttpPackageParams httpParams) {
        super.onResponse(str, call, response, httpParams);
        hideProssDialog();
        int retCode = HttpUtils.getResultByJson(str);
        if (retCode != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(retCode, this));
            return;
        }

        if (httpParams.getUrl().equals(Constants.Urls.urlMoveCustomer)) {
            showShortToast(getStrByResId(R.string.success));
            finish();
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

    @Override
    protected void onResume() {
        super.onResume();

        // An unset key counts as move-to mode, so the target label is filled from the slot. Right
        // after iniView, that gives id 0 and an empty name.
        if (mShareDataUser.getInt(CUSTOMER_CHOOSE_TYPE_KEY, CUSTOMER_CHOOSE_TYPE_MOVETO) == CUSTOMER_CHOOSE_TYPE_MOVETO) {
            targetCustomerId = (int) GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
            targetCustomerName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();
            tvTargetCustomerName.setText(targetCustomerName);
        } else {
            // An id of 0 in the slot leaves the current source unchanged, so closing the chooser
            // without a pick keeps the customer passed in.
            if (GpsApplication.getInstance().getChoosedCustomer().getCustomerId() > 0) {
                customerId = (int) GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
                customerName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();
            }
            tvCustomerName.setText(customerName);
        }
    }

    @Override
    public void finish() {
        // Hands the shared slot back to the logged-in account's id and device name, so this
        // screen's picks do not stay in the application-wide state.
        GpsApplication.getInstance().setChoosedCustomer(GpsApplication.getInstance().getLoginAccountInfo().getCustomerid(),
                GpsApplication.getInstance().getLoginAccountInfo().getDevicename());
        super.finish();
    }
}
