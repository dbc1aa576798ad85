/*
 * Shows the details of one card-history record, identified by the "historyid" extra in the
 * launching intent. onCreate stores the id, and iniView binds the views, hides the optional rows
 * and sends a detail request for that id. The reply comes back through onResponse, which checks
 * the result code and parses the JSON into historyDetail. fillUI then fills the basic fields and
 * shows only the optional rows that match the operation type and point type. Tapping the IMEI
 * views copies the loaded IMEI text to the clipboard.
 */
package com.lanvevan.tracker.ui.dealer;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CardHistoryDetailEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CardHistoryDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CardHistoryDetailActivity.class.getSimpleName();
    /**
     * Stays 0 when the extra is missing, and queryPointHistoryDetail treats 0 as "nothing to
     * load".
     */
    private int historyId;

    private TextView tvCardType, tvOperation, tvQuantity, tvBalance, tvTime, tvRemark;
    private TextView tvComefrom, tvTargetCustomer, tvImei, tvBeforeRecharge, tvAfterRecharge, tvImeis;
    private LinearLayout llyComefrom, llyTargetCustomer, llyImei, llyBeforeRecharge, llyAfterRecharge, llyImeis;
    private RelativeLayout rlyImei;

    /**
     * Null until a successful detail response is parsed, and onClick falls back to an empty string
     * while it is null.
     */
    private CardHistoryDetailEntry historyDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is read before super.onCreate, so it is already set if the base class's creation
        // path leads to iniView and its query.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            // getInt returns the default 0 when the key is absent.
            historyId = b.getInt("historyid", 0);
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
        setContentView(R.layout.activity_card_history_detail);

        TextView tvTitle = (TextView) findViewById(R.id.tabs_title);
        tvTitle.setText(getStrByResId(R.string.detail));

        tvCardType = (TextView) findViewById(R.id.tv_cardtype);
        tvOperation = (TextView) findViewById(R.id.tv_operation);
        tvQuantity = (TextView) findViewById(R.id.tv_quantity);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvTime = (TextView) findViewById(R.id.tv_operationtime);
        tvRemark = (TextView) findViewById(R.id.tv_remark);

        tvComefrom = (TextView) findViewById(R.id.tv_comefrom);
        tvTargetCustomer = (TextView) findViewById(R.id.tv_targetcustomer);
        tvImei = (TextView) findViewById(R.id.tv_imei);
        tvBeforeRecharge = (TextView) findViewById(R.id.tv_beforerecharge);
        tvAfterRecharge = (TextView) findViewById(R.id.tv_afterrecharge);
        tvImeis = (TextView) findViewById(R.id.tv_imeis);

        llyComefrom = (LinearLayout) findViewById(R.id.rly_comefromcustomer);
        llyTargetCustomer = (LinearLayout) findViewById(R.id.rly_targetcustomer);
        llyImei = (LinearLayout) findViewById(R.id.lly_imei);
        rlyImei = (RelativeLayout) findViewById(R.id.rly_imei);
        llyBeforeRecharge = (LinearLayout) findViewById(R.id.rly_beforerecharge);
        llyAfterRecharge = (LinearLayout) findViewById(R.id.rly_afterrecharge);
        llyImeis = (LinearLayout) findViewById(R.id.rly_imeis);

        // Every optional row starts hidden, so a failed or skipped request leaves only the basic
        // fields on screen.
        llyComefrom.setVisibility(View.GONE);
        llyTargetCustomer.setVisibility(View.GONE);
        llyImei.setVisibility(View.GONE);
        llyBeforeRecharge.setVisibility(View.GONE);
        llyAfterRecharge.setVisibility(View.GONE);
        llyImeis.setVisibility(View.GONE);
        rlyImei.setVisibility(View.GONE);

        // Taps on these three views go to onClick, which copies IMEI text.
        setOnClickByView(llyImeis);
        setOnClickByView(tvImei);
        setOnClickByView(rlyImei);

        // The request is sent only after every view is bound, because the response writes into
        // these fields.
        queryPointHistoryDetail();
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }


    private void queryPointHistoryDetail() {
        // With no id there is no request and no progress dialog, so the page keeps its hidden
        // rows.
        if (historyId == 0) return;
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("historyid", "" + historyId);
        // The request params travel with the callback, and onResponse uses their URL to recognise
        // this reply.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPointHistoryDetail, map));
    }


    @Override
    public void onClick(View v) {
        // The rly_imeis row copies the multi-IMEI text, while the other listed ids copy the single
        // IMEI.
        int id = v.getId();
        switch (id) {
            case R.id.rly_imeis:
            case R.id.lly_imei:
            case R.id.rly_imei:
            case R.id.tv_imei:
                String str = "";
                if (id == R.id.rly_imeis) {
                    // Before any detail has loaded, this copies an empty string, and the toast
                    // below is still shown.
                    str = historyDetail == null ? "" : historyDetail.getRecord().getImeis();
                } else {
                    str = historyDetail == null ? "" : historyDetail.getRecord().getImei();
                }
                CommonUtils.setClipboard(this, str);
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            default:
                break;
        }
    }

    /**
     * Empty, so the title's right-hand text does nothing on this screen.
     */
    public void onTitleRightTextListener(View v) {

    }






    @Override
    public void onResponse(String response, Call call, Response rsp, HttpPackageParams packageParams) {
        super.onResponse(response, call, rsp, packageParams);
        hideProssDialog();
        // The result code comes from the response JSON, and any code other than the success code
        // is shown as a translated error toast, with no parsing.
        int code = HttpUtils.getResultByJson(response);

        if (code != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(code, CardHistoryDetailActivity.this));
            return;
        }

        if (packageParams.getUrl().equals(Constants.Urls.urlPointHistoryDetail)) {
            historyDetail = mGson.fromJson(response, CardHistoryDetailEntry.class);
            // A reply without a record leaves historyDetail set but the screen unfilled, so later
            // IMEI taps would call getImei on a null record.
            if (historyDetail == null || historyDetail.getRecord() == null) return;
            fillUI(historyDetail);

        }
    }



    /**
     * Fills the basic fields from the record, then chooses which optional rows to show from the
     * operation type and the point type.
     */
    private void fillUI(CardHistoryDetailEntry history) {
        CardHistoryDetailEntry.RecordBean record = history.getRecord();

        //基本信息
        tvCardType.setText(ItStringUtil.getCardDescription(this, record.getPointtype()));
        tvOperation.setText(ItStringUtil.getCardOperation(this, record.getOperationtype(), record.getPointtype()));
        tvQuantity.setText(ItStringUtil.cardNumberToString(record.getPointnumber()));
        tvBalance.setText(ItStringUtil.cardNumberToString(record.getAfternumber()));
        tvTime.setText(DateUtil.getStringTimeByLong(record.getCreatetime()));
        tvRemark.setText(ItStringUtil.safeToString(record.getRemark()));

        //其余信息
        llyComefrom.setVisibility(View.GONE);
        llyTargetCustomer.setVisibility(View.GONE);
        llyImei.setVisibility(View.GONE);
        rlyImei.setVisibility(View.GONE);
        llyBeforeRecharge.setVisibility(View.GONE);
        llyAfterRecharge.setVisibility(View.GONE);
        llyImeis.setVisibility(View.GONE);
        // Create and TransferIn show the source customer, and TransferOut shows the target
        // customer, both from the same customername field.
        if (record.getOperationtype() == Constants.CardOperation.Create || record.getOperationtype() == Constants.CardOperation.TransferIn) {
            llyComefrom.setVisibility(View.VISIBLE);
            tvComefrom.setText(ItStringUtil.safeToString(record.getCustomername()));
        } else if (record.getOperationtype() == Constants.CardOperation.TransferOut) {
            llyTargetCustomer.setVisibility(View.VISIBLE);
            tvTargetCustomer.setText(ItStringUtil.safeToString(record.getCustomername()));
        } else {
            // Any other operation depends on the point type. For example, type 4 shows the IMEI
            // list row, while type 2 shows the single IMEI with the dates before and after the
            // recharge.
            if (record.getPointtype() == 1 || record.getPointtype() == 4) {
                llyImeis.setVisibility(View.VISIBLE);
                tvImeis.setText(ItStringUtil.safeToString(record.getImeis()));
            } else {
                llyImei.setVisibility(View.VISIBLE);
                rlyImei.setVisibility(View.VISIBLE);
                llyBeforeRecharge.setVisibility(View.VISIBLE);
                llyAfterRecharge.setVisibility(View.VISIBLE);
                tvImei.setText(record.getImei());
                tvBeforeRecharge.setText(DateUtil.getYMDByLongTime(record.getTimebeforerecharge()));
                tvAfterRecharge.setText(DateUtil.getYMDByLongTime(record.getTimeafterecharge()));
            }
        }
    }



    /**
     * Passes the result straight to the base class and adds no handling of its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the base class.
        super.onResume();
    }
}
