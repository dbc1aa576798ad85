/*
 * Sells a batch of devices to one customer: the user types or scans IMEIs, picks a target customer
 * and a due date, and submits everything in one request. The target customer comes from the intent
 * extras, falling back to the application-wide chosen customer. That shared choice is reset here
 * and on finish, and is read back in onResume after the customer tree screen returns. checkImei
 * validates the input and caches the normalized list in the imeis field, which
 * queryBatchSellDevice sends with the customer id and due time. A successful sell response closes
 * the screen, while a device-detail response copies that device's distributor time into the due
 * date.
 */
package com.lanvevan.tracker.ui.dealer;

import android.Manifest;
import android.app.AlertDialog;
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
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 批量销售
 */
public class DeviceBatchSellActivity extends BaseActivity implements View
        .OnClickListener {

    private static final String TAG = "DeviceBatchSellActivity";
    public View mTabsBackView;

    /**
     * Zero means no customer is selected; queryBatchSellDevice refuses to submit while it stays 0.
     */
    private long targetCustomerId = 0;
    private EditText etImeis;

    private TextView tvTargetCustomer, tvUserDue;

    private String targetCustomerName;
    private Date distributorDate;

    /**
     * Normalized comma-separated IMEI list, assigned only when checkImei finds every entry valid,
     * and sent as the "imeis" parameter.
     */
    private String imeis;

    /**
     * viewArray and delArray are parallel: initDelButton pairs the edit text at index i with the
     * clear button whose id is delArray[i], so both must grow together.
     */
    private ArrayList<View> viewArray = new ArrayList();
    private int[] delArray = {
            R.id.iv_imeis_del,
    };
    /**
     * The keyboard search action in the IMEI field only validates, toasting the first bad IMEI;
     * returning false leaves the key event to the default IME handling.
     */
    private TextView.OnEditorActionListener actionListener =
            new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (v.getId() == R.id.et_imeis) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            checkImei();
                        }
                    }
                    return false;
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // A missing "customerid" extra yields 0, which triggers the fallback below.
            targetCustomerId = bundle.getInt("customerid", 0);
            targetCustomerName = bundle.getString("customername", "");
        }

        GpsApplication.getInstance().setChoosedCustomer(0, "");

        // With no id from the extras, the id and name are taken from the application-wide chosen
        // customer.
        if (targetCustomerId == 0) {
            targetCustomerId = (int) GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
            targetCustomerName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();
        }

        // Keeps the name non-null for the later setText calls in iniView and onResume.
        if (targetCustomerName == null) {
            targetCustomerName = "";
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_sell_batch);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.batchSale));
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        setOnClickByView(findViewById(R.id.tabs_right_tv));
        setOnClickByView(findViewById(R.id.rly_targetcustomer));
        setOnClickByView(findViewById(R.id.rly_userdue));
        setOnClickByView(findViewById(R.id.iv_scan));

        etImeis = (EditText) findViewById(R.id.et_imeis);
        viewArray.add(etImeis);

        tvTargetCustomer = (TextView) findViewById(R.id.tv_target_customername);
        tvTargetCustomer.setText(targetCustomerName);
        tvUserDue = (TextView) findViewById(R.id.tv_userdue);
        etImeis.setOnEditorActionListener(actionListener);
        initDelButton();

        // Default due date is one year ahead at 23:59:59 of that day; opening the screen at 14:00
        // gives the same calendar day next year at 23:59:59, with milliseconds left as they were.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        distributorDate = calendar.getTime();

        tvUserDue.setText(DateUtil.getYMDByDateTime(distributorDate));
        // Clearing the shared choice here means onResume, which runs after this, only replaces the
        // target when a customer with an id above 0 is chosen later.
        GpsApplication.getInstance().setChoosedCustomer(0, "");
    }

    /**
     * The clear button of each field is visible only while the field has focus and holds text,
     * re-checked on focus change and after every edit; tapping it empties the field, which through
     * the watcher hides the button again.
     */
    private void initDelButton() {
        for (int i = 0; i < this.viewArray.size(); i++) {
            final EditText editText = (EditText) this.viewArray.get(i);
            final ImageView delButton = (ImageView) findViewById(this.delArray[i]);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus && ((EditText) view).getText().length() > 0) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0 && editText.hasFocus()) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }

                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                }
            });
            delButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    editText.setText("");
                }
            });
        }
    }

    /**
     * Null views are skipped, so a layout without one of the ids does not crash here.
     */
    public void setOnClickByView(View v) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A positive id means a customer was chosen while this screen was in the background;
        // otherwise the current target and name are kept.
        if (GpsApplication.getInstance().getChoosedCustomer().getCustomerId() > 0) {
            targetCustomerId = GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
            targetCustomerName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();
        }
        tvTargetCustomer.setText(targetCustomerName);
    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    @Override
    public void onResponse(String response, Call call, Response response1,
                           HttpPackageParams httpPackageParams) {
        super.onResponse(response, call, response1, httpPackageParams);
        hideProssDialog();
        // Any non-success result code, for either request, shows the mapped error text and stops.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }

        // The device's distributor time, in epoch milliseconds, becomes both the displayed and the
        // stored due date.
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlDeviceDetailByImei)) {
            DeviceEntry bean = mGson.fromJson(response, DeviceEntry.class);
            if (bean == null || bean.getRecord() == null) {
                return;
            }
            tvUserDue.setText(ItStringUtil.safeToString(DateUtil
                    .getYMDByLongTime(bean.getRecord().getDistributortime())));
            distributorDate = new Date(bean.getRecord().getDistributortime());
        } else if (httpPackageParams.getUrl().equals(Constants.Urls.urlBatchSellDevices)) {
            // Sets the application's needRefreshHome flag before leaving after a successful sale.
            GpsApplication.getInstance().needRefreshHome = true;
            showShortToast(getStrByResId(R.string.success));
            finish();
        }
    }

    /**
     * Checks run in order: customer chosen, IMEI list valid, list non-empty, due date not past;
     * the first failure shows a toast and nothing is sent.
     */
    private void queryBatchSellDevice() {
        if (targetCustomerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }
        if (!checkImei()) {
            return;
        }
        if (TextUtils.isEmpty(imeis)) {
            showShortToast(getStrByResId(R.string.inputImeiError));
            return;
        }

        // A due date picked as today still passes until 23:59:59 that day, because the picker
        // stores the end of the chosen day.
        if (distributorDate.getTime() < System.currentTimeMillis()) {
            showShortToast(getStrByResId(R.string.erroruserdue));
            return;
        }
        // This progress dialog is hidden again at the top of onResponse.
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("imeis", imeis);
        params.put("customerid", "" + targetCustomerId);
        // The due time is sent as epoch milliseconds in decimal text.
        params.put("distributortime", "" + distributorDate.getTime());
        mOkgoUtil.loadData(this, new HttpPackageParams(
                Constants.Urls.urlBatchSellDevices, params));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tabs_back) {
            myFinish(etImeis, this);
        } else if (id == R.id.tabs_right_tv) {
            queryBatchSellDevice();
        } else if (id == R.id.rly_targetcustomer) {
            // The tree chooser is rooted at the logged-in account (id, haschild flag and
            // devicename). The choice comes back through the application-wide chosen customer read
            // in onResume, not through an activity result.
            SubCustomerEntry.RecordBean bean = new SubCustomerEntry.RecordBean();
            bean.setHaschild(GpsApplication.getInstance().getLoginAccountInfo().getHaschild());
            bean.setCustomerid((int) GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
            bean.setName(GpsApplication.getInstance().getLoginAccountInfo().getDevicename());

            Intent intent = new Intent(this, CustomerTreeChooseActivity.class);
            intent.putExtra("bean", bean);
            startActivity(intent);
        } else if (id == R.id.rly_userdue) {
            inputDate();
        } else if (id == R.id.iv_scan) {
            scan();
        }
    }

    /**
     * The picker opens on the current due date, or on today if none is set.
     */
    private void inputDate() {
        Calendar mCalendar = Calendar.getInstance();
        if (distributorDate != null) {
            mCalendar.setTime(distributorDate);
        }

        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog
                .THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int
                    dayOfMonth) {
                // The chosen day is stored at 23:59:59 local time so the whole day counts; month
                // arrives zero-based from the picker, as Calendar expects.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                tvUserDue.setText(DateUtil.getYMDByLongTime(cal.getTimeInMillis()));
                DeviceBatchSellActivity.this.distributorDate = cal.getTime();
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getStrByResId(R.string.userEnd));
        dialog.show();
    }

    /**
     * Removes every space and turns each newline into a comma, then validates each comma-separated
     * piece. For example, "123 456\n789" becomes "123456,789" and two IMEIs are checked.
     * String.split drops trailing empty pieces, so a trailing comma is not checked, but it stays
     * in the stored string.
     */
    private boolean checkImei() {
        String imei = etImeis.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            showShortToast(getStrByResId(R.string.inputImeiError));
            return false;
        }
        imei = imei.replaceAll(" ", "").replaceAll("\n", ",");
        String[] imeis = imei.split(",");
        for (String i : imeis) {
            if (!DeviceUtil.isValidateImei(i)) {
                showShortToast(getStrByResId(R.string.inputCompleteImeiError) + ":" + i);
                return false;
            }
        }
        // Assigned only after every piece passed, so a failed check leaves the previous list in
        // place.
        this.imeis = imei;
        return true;
    }

    @Override
    public void finish() {
        // Resets the shared chosen customer so the next screen does not inherit this selection.
        GpsApplication.getInstance().setChoosedCustomer(0, "");
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan result is appended to the existing text with one comma separator: "A" plus scan
        // "B" gives "A,B", and "A," gives "A,B"; the cursor then moves to the end.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && !TextUtils.isEmpty(result.getContents())) {
            String str = result.getContents();
            if (TextUtils.isEmpty(str)) {
                return;
            }
            String imeis = etImeis.getText().toString().trim();
            if (imeis.length() > 0) {
                if (imeis.endsWith(",")) {
                    str = imeis + str;
                } else {
                    str = imeis + "," + str;
                }
            }
            etImeis.setText(str);
            etImeis.setSelection(str.length());

        }
    }

    /**
     * 扫一扫
     */
    private void scan() {
        String[] permissions = {
                Manifest.permission.CAMERA,
        };
        // The scanner starts only with camera permission; otherwise the request is made with the
        // CAMERA code and continues in onRequestPermissionsResult.
        if (PermissionUtil.checkPermission(this, permissions)) {
            CommonUtils.scan(this);
        } else {
            PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.CAMERA, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case Constants.PermissionRequestCode.CAMERA: {
                // Only the first result is checked because only the camera permission is
                // requested; a denial shows the dialog that offers app settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.scan(this);
                } else {
                    showMissingPermissionDialog();
                }
            }
        }
    }

    /***
     * 显示缺少权限提示
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.scanpermissiontips));
        builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // The positive button opens this app's system settings page, where the camera permission
        // can be granted.
        builder.setPositiveButton(getString(R.string.setting), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        builder.show();
    }

    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the settings screen at this app's details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

}
