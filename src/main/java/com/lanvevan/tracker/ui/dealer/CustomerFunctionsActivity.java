/*
 * Shows the actions available for one sub-customer and runs them. The customer's id and name come
 * from the launch intent. A profile request then sets customertype, which decides which actions
 * run, which screen a row opens, and whether the title gets a virtual-grade suffix. Rows that open
 * another screen get an Intent; the customer id, name and type are added to it in one place.
 * Balance, password reset and delete instead send a request through mOkgoUtil, and onResponse
 * tells the replies apart by URL. Each request shows the progress dialog, and onResponse hides it.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CardBalanceEntry;
import com.lanvevan.tracker.model.UserInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerFunctionsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG= CustomerFunctionsActivity.class.getSimpleName();

    public View mTabsBackView;
    private UserInfoEntry userInfoEntry = null;
    /**
     * Zero means no customer was passed, and every query method then does nothing.
     */
    private int customerid = 0;
    private String customername;
    /**
     * Stays 2 until the profile reply overwrites it, so an action tapped before the reply arrives
     * is checked against type 2.
     */
    private int customertype=2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so that customername is already set when
        // iniView puts it in the title; queryProfile runs after setup with the same id.
        Bundle bundle= getIntent().getExtras();
        customerid = bundle.getInt("customerid");
        customername = bundle.getString("customername");
        super.onCreate(savedInstanceState);
        queryProfile(customerid);
    }

    protected void iniData() {
        super.iniData();
    }

    protected void iniView() {
        setContentView(R.layout.activity_customer_functions);

        TextView title = findViewById(R.id.tabs_title);
        title.setText(customername);

        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        setOnClickByView(findViewById(R.id.rly_customerdetail));
        setOnClickByView(findViewById(R.id.rly_newimei));
        setOnClickByView(findViewById(R.id.rly_moveimei));
        setOnClickByView(findViewById(R.id.rly_saleimei));
        setOnClickByView(findViewById(R.id.rly_newcustomer));
        setOnClickByView(findViewById(R.id.rly_customermove));
        setOnClickByView(findViewById(R.id.rly_movenewcard));
        setOnClickByView(findViewById(R.id.rly_moverechargecard));
        setOnClickByView(findViewById(R.id.rly_balance));
        setOnClickByView(findViewById(R.id.rly_resetpwd));
        setOnClickByView(findViewById(R.id.rly_changepasswd));
        setOnClickByView(findViewById(R.id.rly_deleteuser));

        // A customer cannot delete their own account, so the row is hidden for the logged-in
        // customer; INVISIBLE keeps its space in the layout.
        if (customerid==  GpsApplication.getInstance().getLoginAccountInfo().getCustomerid()){
            findViewById(R.id.rly_deleteuser).setVisibility(View.INVISIBLE);
        }

        // Both permission flags default to false, so the import and move-new-card rows are removed
        // (GONE) unless the stored user data grants them.
        boolean CanImportDevice = mShareDataUser.getBoolean("CanImportDevice",false);
        boolean CanMoveImportPoint = mShareDataUser.getBoolean("CanMoveImportPoint",false);

        if(! CanImportDevice){
            findViewById(R.id.rly_newimei).setVisibility(View.GONE);
        }

        if(!CanMoveImportPoint){
            findViewById(R.id.rly_movenewcard).setVisibility(View.GONE);
        }
    }


    /**
     * A missing view is skipped, so a layout without one of the rows does not crash here.
     */
    public void setOnClickByView(View v) {
        if (v == null) return;
        v.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case either builds the Intent to open or runs its action directly and leaves intent
        // null; only a non-null intent gets the shared extras and is started.
        switch (v.getId()) {
            case R.id.tabs_back:
                finish();
                intent = null;
                break;

            case R.id.rly_customerdetail:
                intent = new Intent(this, CustomerDetailActivity.class);
                break;

            case R.id.rly_newcustomer:
                intent = new Intent(this, CustomerNewActivity.class);
                break;

            case R.id.rly_customermove:
                intent = new Intent(this, CustomerMoveActivity.class);
                break;

            case R.id.rly_newimei:
                // For type 3 the new-device row opens the batch-move screen instead of the import
                // screen.
                if (customertype == 3) {
                    intent = new Intent(this, DeviceBatchMoveActivity.class);
                }else{
                    intent = new Intent(this, DeviceImportActivity.class);
                }
                break;

            case R.id.rly_moveimei:
               intent = new Intent(this, DeviceBatchMoveActivity.class);
                break;

            case R.id.rly_saleimei:
                intent = sale();
                break;

            case R.id.rly_changepasswd:
                intent = new Intent(this, SetPasswordActivity.class);
                // These target extras are added on top of the customerid, customername and
                // customertype extras that every started intent gets below.
                intent.putExtra("targetId", customerid);
                intent.putExtra("targetName", customername);
                intent.putExtra("targetType", "customer");
                break;

            case R.id.rly_movenewcard:
                intent = moveNewCard();
                break;

            case R.id.rly_moverechargecard:
                intent = moveRechargeCard();
                break;

            case R.id.rly_balance:
                viewBalance();

                intent = null;
                break;

            case R.id.rly_resetpwd:
                resetPassword();
                intent = null;
                break;

            case R.id.rly_deleteuser:
                deleteCustomer();
                intent = null;
                break;


            default:
                intent = null;
                break;
        }
        if (intent != null) {
            intent.putExtra("customerid",customerid);
            intent.putExtra("customername",customername);
            intent.putExtra("customertype",customertype);
            startActivity(intent);
        }
    }

    /**
     * Type 3 cannot sell; it gets the code20044 toast and a null intent, so onClick starts
     * nothing.
     */
    private Intent sale() {
        Intent intent;
        if(customertype == 3){
            showShortToast(getStrByResId(R.string.code20044));
            intent=null;
        }else {
            intent = new Intent(this, DeviceBatchSellActivity.class);
        }
        return intent;
    }

    /**
     * Card balance applies only to type 1. Other types, including the default 2 before the profile
     * loads, get the code20044 toast.
     */
    private void viewBalance() {
           if(customertype == 1){
               queryCardBalance(customerid);
           }else{
               showShortToast(getStrByResId(R.string.code20044));
           }
    }

    /**
     * Returns null with a toast unless the customer is type 1, so onClick opens nothing in that
     * case.
     */
    private Intent moveRechargeCard() {
        Intent intent;
        if(customertype == 1){
            intent = new Intent(this, RechargeCardMoveActivity.class);
        }else{
            showShortToast(getStrByResId(R.string.code20044));
            intent=null;
        }
        return intent;
    }

    /**
     * Same type-1 gate as moveRechargeCard, but opens the new-card move screen.
     */
    private Intent moveNewCard() {
        Intent intent;
        if(customertype == 1){
            intent = new Intent(this, ImportCardMoveActivity.class);
        }else{
            showShortToast(getStrByResId(R.string.code20044));
            intent=null;
        }
        return intent;
    }

    /**
     * The delete request is sent only from the OK button; Cancel has a null listener and just
     * closes the dialog.
     */
    private void deleteCustomer() {

        new AlertDialog.Builder(this)
                .setTitle(getStrByResId(R.string.delCustomer))
                .setMessage(getStrByResId(R.string.deleteCustomerTip))
                .setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        queryDeleteCustomer(customerid);
                    }
                })
                .setNegativeButton(getStrByResId(R.string.cancel), null)
                .show();


    }

    /**
     * Asks for confirmation first; the reset itself is sent by queryResetPassword and confirmed in
     * onResponse.
     */
    private void resetPassword() {

        new AlertDialog.Builder(this)
                .setTitle(getStrByResId(R.string.resetPwd))
                .setMessage(getStrByResId(R.string.resetPwdTip))
                .setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        queryResetPassword();
                    }
                })
                .setNegativeButton(getStrByResId(R.string.cancel), null)
                .show();
    }

    /**
     * The reply sets customertype. Until it arrives, the type-gated actions use the default value.
     */
    private void queryProfile(int customerId) {
        if (customerId == 0) return;
        mProssDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("customerid", ItStringUtil.safeToString(customerId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMyprofile, params));
    }

    private void queryDeleteCustomer(int customerId) {
        if (customerId == 0) return;
        mProssDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("customerid", ItStringUtil.safeToString(customerId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeleteCustomer, params));
    }

    /**
     * Takes a long and builds the parameter by string concatenation, unlike the other queries,
     * which use ItStringUtil.safeToString.
     */
    private void queryCardBalance(long customerId) {
        if (customerId == 0) return;
        mProssDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("customerid", customerId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCardBalance, params));
    }

    private void queryResetPassword() {
        if (customerid == 0) return;
        mProssDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("customerid", ItStringUtil.safeToString(customerid));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlResetCustomerPasswd, params));
    }


    @Override
    public void onResponse(String str, Call call, Response response, HttpPackageParams httpParams) {
        super.onResponse(str, call, response, httpParams);
        // The progress dialog is hidden before any checks, so it also closes when the request
        // fails.
        hideProssDialog();
        int retCode = HttpUtils.getResultByJson(str);
        // Any non-success code becomes a toast text through ErrorUtil, and the URL-specific
        // handling is skipped.
        if (retCode != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(str), this));
            return;
        }
        if (httpParams.getUrl().equals(Constants.Urls.urlResetCustomerPasswd)){
             showShortToast(getStrByResId(R.string.resetPwdSuceess));
        }else if (httpParams.getUrl().equals(Constants.Urls.urlMyprofile)) {
            userInfoEntry = mGson.fromJson(str, UserInfoEntry.class);
            // If the reply has no record, customertype keeps its previous value.
            if (userInfoEntry == null || userInfoEntry.getRecord() == null){ return;}
            customertype = userInfoEntry.getRecord().getCustomertype();
            if(customertype==3){
                // For type 3 the title becomes, for example, "Name(" + the gradeVirtual text +
                // ")".
                String strCustomerName =String.format("%s(%s)",customername,getStrByResId(R.string.gradeVirtual));
                TextView title = findViewById(R.id.tabs_title);
                title.setText(strCustomerName);
            }
        }else if (httpParams.getUrl().equals(Constants.Urls.urlCardBalance)) {
           CardBalanceEntry balanceEntry = mGson.fromJson(str,CardBalanceEntry.class);
           if(balanceEntry == null){ return;}
            // Each of the four values shows "-" unless its block below fills it in from the
            // record.
            String newcode="-",newcord="-",reneuallcode="-",reneuallcode1="-";
           // Both blocks test getImportpoint, so a negative import point leaves all four values as
           // "-".
           if(balanceEntry.getRecord().getImportpoint() >= 0){
               newcode = ItStringUtil.cardNumberToString(balanceEntry.getRecord().getImportpoint());
               newcord = ItStringUtil.cardNumberToString(balanceEntry.getRecord().getZsimportpoint());
           }
           if(balanceEntry.getRecord().getImportpoint() >= 0){
                reneuallcode = ItStringUtil.cardNumberToString(balanceEntry.getRecord().getYearrechargepoint());
                reneuallcode1 = ItStringUtil.cardNumberToString(balanceEntry.getRecord().getZsrechargepoint());
           }
           // The four labelled lines are joined by the leading newlines in code2 to code4, giving
           // four rows in the dialog.
           String code1 = String.format("%s : %s",getStrByResId(R.string.newCard),newcode);
           String code2 = String.format("\n%s : %s",getStrByResId(R.string.newCardLifelong),newcord);
           String code3 = String.format("\n%s : %s",getStrByResId(R.string.annualCard),reneuallcode);
            String code4 = String.format("\n%s : %s",getStrByResId(R.string.lifeLongCard),reneuallcode1);
           CustomDialog dialog = new CustomDialog(this);
           dialog.setTitle(getString(R.string.balance))
                   .setLeftBtnGone().setContent(code1+code2+code3+code4);
           dialog.showDialog();
        }else if(httpParams.getUrl().equals(Constants.Urls.urlDeleteCustomer)){
             // After a successful delete this screen closes, because the customer it showed no
             // longer exists.
             showShortToast(getStrByResId(R.string.deleteCustomerSuccessTip));
             finish();
         }
    }
}
