/*
 * Moves annual or lifelong recharge cards from the logged-in customer to a chosen sub-customer.
 * The target may arrive in the launch extras. iniView then requests the target's balance through
 * updateUI and the logged-in customer's own balance, and onResponse tells the replies apart by URL
 * and by the customerid parameter. A customer is picked through SubCustomerListActivity and
 * onActivityResult, and a card type through a dialog. The done button validates the input and
 * posts the move, reading the shared target and card-type fields that those paths rewrite.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CardBalanceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.dialog.CardRechargeDialog;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RechargeCardMoveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to recognise the reply from SubCustomerListActivity.
     */
    private static final int REQUESTCODE_TARGETCUSTOMER = 1;


    private static final String TAG = "RechargeCardMoveActivity";
    public View mTabsBackView;
    private TextView tvTargetCustomer;
    //年卡数量和终身卡数量
    private TextView tvCustomerBalance;
    private TextView tvMyBalance;
    private TextView tvCardType;
    private EditText etNumber;
    private EditText etRemark;
    /**
     * Zero means no customer is selected: queryMoveChargeCard refuses to send and queryCardBalance
     * skips its request.
     */
    private int targetCustomerId = 0;
    /**
     * Only type 1 may receive cards; any other value raises the code20044 warning, both when the
     * balance loads and on submit.
     */
    private int targetCustomerType = 1;
    private String targetAccount;
    private String targetCustomerName;
    /**
     * 2 selects the annual card; showCardName treats every other value as the lifelong card.
     */
    private int cardType = 2;

    /**
     * Last balance fetched for the target; showTargetCustomerBalance redraws from it without a new
     * request, for example after the card type changes.
     */
    private  CardBalanceEntry targetBalanceEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate so the target fields are filled before the base
        // class's creation work runs; without extras the defaults of no customer and type 1
        // remain.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            targetCustomerId = extras.getInt("customerid", 0);
            targetCustomerName = extras.getString("customername", "");
            targetAccount = extras.getString("customeraccount", "");
            targetCustomerType = extras.getInt("customertype", 1);
        }
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected void iniData() {
        super.iniData();


    }

    @Override
    protected void iniView() {

        setContentView(R.layout.activity_card_moveimport);

        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.moveRenewalCard));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        tvTargetCustomer = (TextView) findViewById(R.id.tv_target_customer_name);
        tvCustomerBalance = (TextView) findViewById(R.id.tv_customerbalance);
        tvMyBalance = (TextView) findViewById(R.id.tv_mybalance);

        tvCardType = (TextView) findViewById(R.id.tv_cardtype);
        etNumber = (EditText) findViewById(R.id.et_cardnumber);
        etRemark = (EditText) findViewById(R.id.et_remark);

        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        setOnClickByView(findViewById(R.id.rly_targetcustomer));
        setOnClickByView(findViewById(R.id.rly_cardtype));
        showCardName();


        etNumber.requestFocus();

        // updateUI fetches the target's balance, skipped when no target id was passed, and the
        // next line fetches the logged-in customer's own balance; both replies share onResponse.
        updateUI();
        queryCardBalance(GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
    }

    private void showCardName() {
        if (cardType == 2) {
            tvCardType.setText(getStrByResId(R.string.annualCard));
        } else {//终身卡
            tvCardType.setText(getStrByResId(R.string.lifeLongCard));
        }
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    public void onTitleRightTextListener(View v) {
        queryMoveChargeCard();
    }


    /**
     * Checks stop at the first failure: a customer must be chosen, and the trimmed count must be
     * non-empty and digits only ("12" passes, "1.5" or "-3" fail). The target must also be type 1,
     * and only then is the move posted with the card type and trimmed remark.
     */
    private void queryMoveChargeCard() {
        if (targetCustomerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }
        String number = etNumber.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            showShortToast(getStrByResId(R.string.inputNum));
            return;
        } else if (!TextUtils.isDigitsOnly(number)) {
            showShortToast(getStrByResId(R.string.invalidNumber) + ":" + number);
            return;
        }

        if (targetCustomerType != 1) {

            showShortToast(getStrByResId(R.string.code20044));
            return;
        }
        mProssDialog.show();
        Map<String, String> map = new HashMap<>();

        map.put("number", number);
        map.put("customerid", targetCustomerId + "");
        map.put("type", cardType + "");
        map.put("remark", etRemark.getText().toString().trim());

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMoveRechargePoint, map));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateUI() {
        showCustomerName();
        showCardName();

        queryCardBalance(targetCustomerId);
    }

    private void showCustomerName() {

        // With an account the label becomes name(account), so name "Shop" and account "s01" give
        // "Shop(s01)"; with id 0 the label is cleared.
        if (targetCustomerId > 0) {

            String name = targetCustomerName;
            if (!TextUtils.isEmpty(targetAccount)) {
                name = String.format("%s(%s)", name, targetAccount);
            }

            tvTargetCustomer.setText(name);
        } else {
            tvTargetCustomer.setText("");
        }
    }

    /**
     * The id is sent as a string and comes back in the request params, which onResponse compares
     * to decide which label the result fills.
     */
    private void queryCardBalance(long customerid) {
        if (customerid == 0) {
            return;
        }
        mProssDialog.show();
        Map<String, String> map = new HashMap<>();

        map.put("customerid", customerid + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCardBalance, map));


    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tabs_back:
                myFinish(etNumber, this);
                break;

            case R.id.rly_targetcustomer:
                Intent intent = new Intent(RechargeCardMoveActivity.this, SubCustomerListActivity.class);
                startActivityForResult(intent, REQUESTCODE_TARGETCUSTOMER);
                break;

            case R.id.rly_cardtype:
                chooseRechargeCardType();
                break;

            default:
                break;
        }
    }


    /**
     * Any non-zero result code ends handling with a mapped error message, for both the move and
     * the balance requests.
     */
    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams okGoRequestParams) {
        super.onResponse(result, call, response, okGoRequestParams);
        hideProssDialog();
        if (HttpUtils.getResultByJson(result) != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
            return;
        }
        if (okGoRequestParams.getUrl().equals(Constants.Urls.urlMoveRechargePoint)) {

            // Summarises the completed move from the current fields; the local cardType string
            // shadows the field, so the numeric type is read through this.cardType.
            String aim = String.format("%s:%s", getStrByResId(R.string.aimCustomer), targetCustomerName);
            String cardType = String.format("\n%s:%s", getStrByResId(R.string.cardType), ItStringUtil.getCardDescription(this, this.cardType));
            String number1 = String.format("\n%s:%s", getStrByResId(R.string.number), etNumber.getText());
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(getString(R.string.success)).setLeftBtnGone().setContent(aim + cardType + number1);
            dialog.setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                @Override
                public void onClick(int press) {
                    finish();
                    finish();
                }
            });
            dialog.showDialog();
        } else if (okGoRequestParams.getUrl().equals(Constants.Urls.urlCardBalance)) {
            // A null parse result leaves both balance labels unchanged.
            CardBalanceEntry entry = mGson.fromJson(result, CardBalanceEntry.class);

            if (entry == null) {

                return;
            }

            //当前登录用户的年卡和终身卡数量
            if ((GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "").equals(okGoRequestParams.getParams().get("customerid"))) {
                // Reached when the request's customerid equals the logged-in customer's id, so the
                // label shows the user's own stock; any other id is treated as the target and
                // cached in targetBalanceEntry.
                String str = String.format("%s:%s(%s),%s(%s)", getStrByResId(R.string.myAsset),
                        getStrByResId(R.string.annualCard), ItStringUtil.cardNumberToString(entry.getRecord().getYearrechargepoint()),
                        getStrByResId(R.string.lifeLongCard), ItStringUtil.cardNumberToString(entry.getRecord().getZsrechargepoint()));
                tvMyBalance.setText(str);
            } else { //受转账端设备的年卡 终身卡数量
                targetBalanceEntry=entry;
                if (targetCustomerType != 1) {

                    showShortToast(getStrByResId(R.string.code20044));
                }
                showTargetCustomerBalance();

            }
        }
    }

    /**
     * Empty when no balance has arrived, "N/A" when either count is -1, and otherwise both counts
     * whichever card type is selected.
     */
    private void showTargetCustomerBalance() {
        if(targetBalanceEntry==null){
            tvCustomerBalance.setText("");
            return;
        }

        if (targetBalanceEntry.getRecord().getYearrechargepoint() == -1 ||
                targetBalanceEntry.getRecord().getZsrechargepoint() ==-1 ) {
            tvCustomerBalance.setText("N/A");
            return;
        }


        String str = String.format("%s(%s),%s(%s)",
                getStrByResId(R.string.annualCard),
                ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getYearrechargepoint()),
                getStrByResId(R.string.lifeLongCard),
                ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getZsrechargepoint()));
        tvCustomerBalance.setText(str);
    }


    /**
     * Only the request code and a non-null intent are checked. A back press in the list returns an
     * intent without extras, so customerid reads as 0 and updateUI clears the name and skips the
     * balance request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_TARGETCUSTOMER && data != null) {

            targetCustomerId = data.getIntExtra("customerid", 0);
            targetCustomerName = data.getStringExtra("customername");
            targetAccount=  data.getStringExtra("customeraccount");
            targetCustomerType =data.getIntExtra("customertype",1);
            updateUI();
        }
    }


    /**
     * The dialog opens with the current type preselected. A pick updates cardType and redraws the
     * label and target balance from the cached entry, without a network call.
     */
    private void chooseRechargeCardType() {
        CardRechargeDialog dialog = new CardRechargeDialog(this);
        dialog.setmDialogLisTener(new CardRechargeDialog.CustomerTypeDialogListener() {
            @Override
            public void onClick(int type) {
                cardType = type;
                showCardName();
                showTargetCustomerBalance();
            }
        });
        dialog.setCardType(cardType);
        dialog.showDialog();
    }

    /**
     * Every finish resets the application's chosen customer to id 0 and an empty name, including
     * after a successful move.
     */
    @Override
    public void finish() {
        GpsApplication.getInstance().setChoosedCustomer(0L,"");
        super.finish();
    }
}
