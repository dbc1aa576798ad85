/*
 * Lets a dealer import one or more devices, by IMEI, to a target customer with a chosen device
 * type and card type, and shows the dealer's card balance. The target customer comes from intent
 * extras or from the application-wide chosen customer. CustomerTreeChooseActivity's pick is read
 * back from that shared value in onResume, and finish clears it to 0. Device type returns through
 * onActivityResult, card type through a CardImportDialog callback, and scanned IMEIs are appended
 * to the text box. The import and balance requests share one onResponse callback, told apart by
 * their URL.
 */
package com.lanvevan.tracker.ui.dealer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CardBalanceEntry;
import com.lanvevan.tracker.model.ImportDeviceResponseEntry;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.views.dialog.CardImportDialog;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 进口设备
 */
public class DeviceImportActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DeviceImportActivity.class.getSimpleName();
    /**
     * Request code used when starting DeviceTypesActivity; its reply is recognised in
     * onActivityResult by result code, not by this value.
     */
    public final static int PAGE_CODE = Constants.PageCode.ImportDevices;

    /**
     * 返回按钮
     */
    public View mTabsBackView;

    /**
     * 0 means no target chosen; queryImportDevice refuses to submit while it is 0.
     */
    private long targetCustomerId = 0;//目标代理ID
    private String targetCustomerName;//目标代理商名称

    private EditText etImeis;
    private TextView tvDeviceType;
    private TextView tvTargetCustomer;
    private TextView tvCardType;

    private EditText etRemark;
    private TextView tvBalance;//充值卡余额

    /**
     * Initial device type until DeviceTypesActivity returns another; sent as "devicetype" and
     * shown in the success summary.
     */
    private String deviceType = "VT05S";//进口的设备类型
    /**
     * getCardName labels any value other than 1 as lifelong; the value is sent unchanged as the
     * "type" parameter.
     */
    private int cardType = 1;//卡类型 1:新卡  2:终身
    /**
     * Holds the last normalized, comma-separated IMEI list so the success summary can show what
     * was sent; handleScanResult also reuses it while building the box text.
     */
    private String imeis = "";

    /**
     * Extras are read before super.onCreate so the fields are already set when the base class's
     * setup runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //页面所需参数可能要通过Intent传过来
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cardType = extras.getInt("cardtype", cardType);
            // The customer id is read as an int extra and widened to long; a missing extra leaves
            // 0, which sends control to the fallback below.
            targetCustomerId = extras.getInt("customerid", 0);
            targetCustomerName = extras.getString("customername", "");
        }

        // Clears the shared chosen customer so a selection left over from another screen is not
        // picked up by onResume.
        GpsApplication.getInstance().setChoosedCustomer(0, "");
        if (targetCustomerId == 0) {
            targetCustomerId = (int) GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
            targetCustomerName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    /**
     * Binds the views and routes their clicks to onClick, then shows the initial customer, device
     * type and card label and starts the balance request.
     */
    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_import);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.addTarget));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        tvTargetCustomer = findViewById(R.id.tv_target_customer_name);
        tvDeviceType = findViewById(R.id.tv_devicetype);
        tvCardType = findViewById(R.id.tv_cardtype);
        etImeis = findViewById(R.id.et_imeilist);
        etRemark = findViewById(R.id.et_remark);
        tvBalance = findViewById(R.id.tv_balance);


        mTabsBackView = findViewById(R.id.tabs_back);//返回按钮
        setOnClickByView(mTabsBackView);
        setOnClickByView(findViewById(R.id.rly_targetcustomer));
        setOnClickByView(findViewById(R.id.rly_devicetype));
        setOnClickByView(findViewById(R.id.rly_cardtype));
        setOnClickByView(findViewById(R.id.iv_scan));


        etImeis.setHint(getStrByResId(R.string.importImeiTip));
        tvTargetCustomer.setText(targetCustomerName);
        tvDeviceType.setText(deviceType);
        tvCardType.setText(getCardName());
        // The balance request opens the progress dialog; onResponse hides it.
        queryCardBalance();
    }

    /**
     * Maps cardType to its label: 1 gives the new-card string, every other value the lifelong
     * string.
     */
    private String getCardName() {
        if (cardType == 1) {
            return getStrByResId(R.string.newCard);
        } else {
            return getStrByResId(R.string.newCardLifelong);
        }
    }

    public void setOnClickByView(View v) {
        v.setOnClickListener(this);
    }

    public void onTitleRightTextListener(View view) {
        queryImportDevice();
    }

    /**
     * 进口设备
     */
    private void queryImportDevice() {
        // Validates target and IMEIs before sending; each failure shows a toast and returns
        // without a request.
        if (targetCustomerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }

        imeis = etImeis.getText().toString().trim();
        if (TextUtils.isEmpty(imeis)) {
            showShortToast(getStrByResId(R.string.inputImeiError));
            return;
        }
        // Spaces are removed and line breaks become commas, so "8612 34\n8656," becomes
        // "861234,8656," and splits into "861234" and "8656", because String.split drops trailing
        // empty strings.
        imeis = imeis.replaceAll(" ", "");
        imeis = imeis.replaceAll("\n", ",");
        String imeiCell[] = imeis.split(",");
        for (String imei : imeiCell) {
            // One invalid entry aborts the whole import, and the toast names that entry.
            if (!DeviceUtil.isValidateImei(imei)) {
                showShortToast(getStrByResId(R.string.inputCompleteImeiError) + ":" + imei);
                return;
            }
        }
        mProssDialog.show();
        HashMap map = new HashMap();
        // The normalized comma-joined string, not the split array, is sent as the "imeis" value.
        map.put("imeis", imeis);
        map.put("devicetype", deviceType);
        map.put("customerid", "" + targetCustomerId);
        map.put("type", "" + cardType);//卡类型 1:新卡  2:终身
        map.put("remark", etRemark.getText().toString().trim());
        mOkgoUtil.loadData(this,
                new HttpPackageParams(Constants.Urls.urlImportDevice, map));
    }

    /**
     * 查询卡余额
     */
    private void queryCardBalance() {
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        // Queries the balance of the logged-in account's customer, not of the target customer.
        map.put("customerid", "" + GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
        mOkgoUtil.loadData(this,
                new HttpPackageParams(Constants.Urls.urlCardBalance, map));
    }

    /**
     * Picks up a customer chosen in CustomerTreeChooseActivity, which is started without a result
     * and hands the choice back through the application-wide chosen customer; a non-positive id
     * keeps the current target.
     */
    @Override
    protected void onResume() {
        super.onResume();
        long choosedCustomerId = GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
        if (choosedCustomerId > 0) {
            targetCustomerId = choosedCustomerId;
            targetCustomerName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();
            tvTargetCustomer.setText(targetCustomerName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without DeviceTypesActivity's result code is treated as a possible scan; the
        // zxing parser returns null for request codes other than its own scan request, so
        // unrelated results are ignored.
        if (resultCode != DeviceTypesActivity.PAGE_CODE) {
            handleScanResult(requestCode, resultCode, data);
        } else {
            // A missing or empty device type leaves the current one unchanged.
            String deviceTypeTmp = data.getExtras().getString("devicetype");
            if (deviceTypeTmp != null && deviceTypeTmp.length() > 0) {
                deviceType = deviceTypeTmp;
                tvDeviceType.setText(deviceType);
            }
        }
    }

    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Builds the logged-in account as the root node for the customer tree picker; the pick
            // comes back via onResume, not onActivityResult.
            case R.id.rly_targetcustomer://选择目标代理商
                SubCustomerEntry.RecordBean record = new SubCustomerEntry.RecordBean();
                record.setHaschild(GpsApplication.getInstance().getLoginAccountInfo().getHaschild());
                record.setCustomerid((int) GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
                record.setName(GpsApplication.getInstance().getLoginAccountInfo().getDevicename());

                Intent intent = new Intent(this, CustomerTreeChooseActivity.class);
                intent.putExtra("bean", record);
                startActivity(intent);
                break;
            case R.id.rly_devicetype:
                intent = new Intent(this, DeviceTypesActivity.class);
                intent.putExtra("devicetype", deviceType);
                // Started for result with the current type so onActivityResult can apply the new
                // one.
                startActivityForResult(intent, PAGE_CODE);
                break;
            case R.id.rly_cardtype:
                chooseImportCardType();
                break;

            case R.id.tabs_back:
                finish();
                break;
            case R.id.iv_scan:
                scan();
                break;
        }

    }

    /**
     * Both requests end here: the progress dialog is hidden first, a non-success result code shows
     * the mapped error and stops, and only then is the URL checked to route the body.
     */
    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams httpPackageParams) {
        super.onResponse(s, call, response, httpPackageParams);
        hideProssDialog();
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlImportDevice)) {
            ImportDeviceResponseEntry model = mGson.fromJson(s, ImportDeviceResponseEntry.class);
            if (model == null) return;
            // Tells the home screen to reload, since devices were added.
            GpsApplication.getInstance().needRefreshHome = true;

            StringBuilder info = new StringBuilder();
            // With no already-existing devices the plain success text is used; otherwise the
            // summary is filled with total, successful and existing counts plus the server
            // message, e.g. total 5, successnum 3, existnum 2.
            if (model.getExistnum() == 0) {
                info.append(getStrByResId(R.string.addTargetSuccess));
            } else {
                info.append(String.format(getStrByResId(R.string.importFail), "" + model.getTotal(), "" + model.getSuccessnum(), "" + model.getExistnum(), model.getMsg()));
            }
            // The summary then lists target customer, device type, card label and the IMEIs as
            // sent, each on its own line.
            info.append("\n")
                    .append(String.format("\n%s:%s", getStrByResId(R.string.aimCustomer), targetCustomerName))
                    .append(String.format("\n%s:%s", getStrByResId(R.string.targetType), deviceType))
                    .append(String.format("\n%s:%s", getStrByResId(R.string.cardType), getCardName()))
                    .append(String.format("\n%s:\n%s", getStrByResId(R.string.imeiList), imeis));
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(getString(R.string.info)).setLeftBtnGone().setContent(info.toString()).showDialog();

        } else if (httpPackageParams.getUrl().equals(Constants.Urls.urlCardBalance)) {
            CardBalanceEntry model = mGson.fromJson(s, CardBalanceEntry.class);
            if (model == null) return;
            // Shows both remaining balances, new-card from importpoint and lifelong from
            // zsimportpoint, each formatted by cardNumberToString.
            String dataInfo = String.format("%s:%s(%s),%s(%s)", getStrByResId(R.string.balance), getStrByResId(R.string.newCard), ItStringUtil.cardNumberToString(model.getRecord().getImportpoint()), getStrByResId(R.string.newCardLifelong), ItStringUtil.cardNumberToString(model.getRecord().getZsimportpoint()));
            tvBalance.setText(dataInfo);
        }
    }

    /**
     * 选择卡类型
     */
    private void chooseImportCardType() {
        // Opens the card-type picker preset to the current cardType; the callback stores the
        // choice and refreshes the label.
        CardImportDialog mDialog = new CardImportDialog(this);
        mDialog.setmDialogLisTener(new CardImportDialog.CustomerTypeDialogListener() {

            @Override
            public void onClick(int cardTypeTmp) {
                cardType = cardTypeTmp;
                tvCardType.setText(getCardName());
            }
        });
        mDialog.setCardType(cardType);
        mDialog.showDialog();
    }


    /**
     * Clears the shared chosen customer on every exit through finish, so the next screen that
     * reads it starts with none.
     */
    @Override
    public void finish() {
        GpsApplication.getInstance().setChoosedCustomer(0, "");
        super.finish();

    }

    /**
     * Appends a scanned code to the IMEI box: "111" with scan "222" gives "111,222", "111," gives
     * "111,222", and an empty box gives "222"; the cursor then moves to the end.
     */
    private void handleScanResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && !TextUtils.isEmpty(result.getContents())) {
            String scanResult = result.getContents();
            if (TextUtils.isEmpty(scanResult)) {
                return;
            }

            imeis = etImeis.getText().toString().trim();
            if (imeis.length() > 0) {
                if (imeis.endsWith(",")) {
                    imeis += scanResult;
                } else {
                    imeis += "," + scanResult;
                }
            } else {
                imeis = scanResult;
            }
            etImeis.setText(imeis);
            etImeis.setSelection(imeis.length());

        }
    }

    /**
     * Starts the scanner only when the camera permission is held; otherwise it requests it and
     * onRequestPermissionsResult continues the flow.
     */
    private void scan() {
        String[] permissionArray = new String[]{
                Manifest.permission.CAMERA
        };
        if (PermissionUtil.checkPermission(this, permissionArray)) {
            CommonUtils.scan(this);

        } else {
            PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.CAMERA, permissionArray);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.PermissionRequestCode.CAMERA:
                //权限申请
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.scan(this);
                } else {
                    showMissingPermissionDialog();
                }
                break;

            default:
                break;

        }
    }

    /**
     * 显示提示Dialog
     */
    private void showMissingPermissionDialog() {
        // Explains that scanning needs the camera and offers a button that opens this app's
        // settings page, where the permission can be granted.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.scanpermissiontips));
        // 取消
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        builder.setPositiveButton(getString(R.string.setting),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        builder.show();
    }


    /**
     * 启动应用的设置
     */
    public void startAppSettings() {
        // The "package:" URI selects this app's own details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
