/*
 * Moves a batch of devices, entered as comma-separated IMEIs by typing or by barcode scan, under
 * one target customer. The target comes from the launch extras or from the application's
 * chosen-customer slot in GpsApplication. Tapping the target row opens CustomerTreeChooseActivity,
 * and onResume reads a pick left in that slot back in. The done action runs queryBatchMoveDevice,
 * which needs a target, runs checkImei to build the imeis string, then posts it. A success reply
 * marks the home screen for refresh and closes the screen. The slot is cleared in onCreate,
 * iniView and finish.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceBatchMoveActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "DeviceBatchMoveActivity";

    private EditText etImeis;

    public View mTabsBackView;
    private TextView tvTargetCustomer;
    /**
     * Zero means no target chosen; queryBatchMoveDevice refuses to send while it is zero.
     */
    private int targetCustomerId = 0;
    private String targetCustomerName;

    /**
     * Text fields paired by index with the clear-button ids in delArray; initDelButton reads
     * delArray[i] for each field, so both arrays must grow together.
     */
    private ArrayList<View> viewArray = new ArrayList<>();
    private int[] delArray = new int[]{R.id.iv_imeis_del};
    /**
     * Skips the first onResume, since iniView has just shown the target taken from the extras.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            targetCustomerId = bundle.getInt("customerid", 0);
            targetCustomerName = bundle.getString("customername", "");
        }
        GpsApplication.getInstance().setChoosedCustomer(0, "");
        // With no customer id in the extras, the target falls back to the application's
        // chosen-customer slot.
        if (targetCustomerId == 0)
        {
            targetCustomerId = (int) GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
            targetCustomerName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void iniData()
    {
        super.iniData();
    }

    @Override
    protected void iniView()
    {
        // This screen sets its layout here, in iniView, before any view lookup.
        setContentView(R.layout.activity_device_move_batch);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.batchMove));
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        setOnClickByView(findViewById(R.id.tabs_right_tv));
        setOnClickByView(findViewById(R.id.rly_targetcustomer));
        setOnClickByView(findViewById(R.id.iv_scan));

        etImeis = (EditText) findViewById(R.id.et_imeis);
        viewArray.add(etImeis);

        tvTargetCustomer = (TextView)findViewById(R.id.tv_target_customername);
        etImeis.setOnEditorActionListener(actionListener);
        initDelButton();

        tvTargetCustomer.setText(targetCustomerName);
        // Clears the slot after the target is shown, so onResume only applies a customer picked
        // later.
        GpsApplication.getInstance().setChoosedCustomer(0, "");
    }

    /**
     * The keyboard search key only validates the IMEI list, which shows a toast for a bad entry;
     * flag stays false, so the editor's default action still runs.
     */
    private android.widget.TextView.OnEditorActionListener actionListener = new android.widget.TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(android.widget.TextView v, int actionId, android.view.KeyEvent event)
        {
            boolean flag = false;
            switch (v.getId())
            {
                case R.id.et_imeis:
                    if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
                    {
                        checkImei();
                        flag = false;
                    }
                    break;
            }
            return flag;
        }
    };

    /**
     * Each field's clear button is shown only while the field has focus and holds text; the focus
     * and text listeners both apply that rule, and tapping the button empties the field.
     */
    private void initDelButton()
    {
        for (int i = 0; i < viewArray.size(); i++)
        {
            final EditText editText = (EditText) viewArray.get(i);
            final ImageView delButton = (ImageView) findViewById(delArray[i]);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {

                @Override
                public void onFocusChange(View view, boolean b)
                {
                    if (b && (((EditText) view).getText().length() > 0))
                    {
                        delButton.setVisibility(View.VISIBLE);
                    } else
                    {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    if (editable.length() > 0 && editText.hasFocus())
                    {
                        delButton.setVisibility(View.VISIBLE);
                    } else
                    {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });
            delButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    editText.setText("");
                }
            });
        }
    }

    public void setOnClickByView(View view)
    {
        // Skips ids missing from the layout instead of failing on a null view.
        if (view == null)
            return;
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!firstLoad)
        {
            int id = (int) GpsApplication.getInstance().getChoosedCustomer().getCustomerId();
            // Only a positive id counts as a new pick; a cleared slot (id 0) keeps the current
            // target.
            if (id > 0)
            {
                targetCustomerId = id;
                targetCustomerName = GpsApplication.getInstance().getChoosedCustomer().getCustomerName();
                tvTargetCustomer.setText(targetCustomerName);
            }
        } else
            firstLoad = false;
    }

    @Override
    public void onTitleLeftListener(View view)
    {
        onBackPressed();
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams httpPackageParams)
    {
        super.onResponse(response, call, response1, httpPackageParams);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE)
        {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlBatchMoveDevices))
        {
            // Marks the home screen for refresh before closing, since moved devices change what it
            // shows.
            GpsApplication.getInstance().needRefreshHome = true;
            showShortToast(getStrByResId(R.string.success));
            finish();
        }
    }

    private void queryBatchMoveDevice()
    {
        // Checks run in order: target chosen, every entry valid, then a non-empty imeis; checkImei
        // shows its own toast on failure.
        if (targetCustomerId == 0)
        {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }
        if (!checkImei())
        {
            return;
        }
        if (TextUtils.isEmpty(imeis))
        {
            showShortToast((getStrByResId(R.string.inputImeiError)));
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // imeis is the string checkImei just built: spaces removed and line breaks turned into
        // commas.
        params.put("imeis", imeis);
        params.put("customerid", "" + targetCustomerId);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlBatchMoveDevices, params));
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tabs_back:
                myFinish(etImeis, this);
                break;
            case R.id.tabs_right_tv:
                queryBatchMoveDevice();
                break;
            case R.id.rly_targetcustomer:
                // Starts the chooser at the logged-in account's own customer node, carrying its
                // child flag, id and name.
                SubCustomerEntry.RecordBean bean = new SubCustomerEntry.RecordBean();
                bean.setHaschild(GpsApplication.getInstance().getLoginAccountInfo().getHaschild());
                bean.setCustomerid((int) GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
                bean.setName(GpsApplication.getInstance().getLoginAccountInfo().getDevicename());
                Intent intent = new Intent(this, CustomerTreeChooseActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
                break;
            case R.id.iv_scan:
                scan();
                break;

        }
    }

    /**
     * Set only by a successful checkImei and read by queryBatchMoveDevice right after that call.
     */
    private String imeis;

    /**
     * Removes spaces, turns each newline into a comma, splits on commas and checks every piece
     * with DeviceUtil.isValidateImei; "A, B\nC" becomes "A,B,C" and is checked as A, B and C.
     * String.split drops trailing empty pieces, so "A,B," checks only A and B, but "A,,B" passes
     * an empty piece to the validator. The first invalid piece is named in the toast.
     */
    private boolean checkImei()
    {
        String devicesString = etImeis.getText().toString().trim();
        if (TextUtils.isEmpty(devicesString))
        {
            showShortToast(getStrByResId(R.string.inputImeiError));
            return false;
        }
        devicesString = devicesString.replaceAll(" ", "");
        devicesString = devicesString.replaceAll("\n", ",");
        String devices[] = devicesString.split(",");
        for (String device : devices)
        {
            if (!DeviceUtil.isValidateImei(device))
            {
                showShortToast(getStrByResId(R.string.inputCompleteImeiError) + ":" + device);
                return false;
            }
        }
        imeis = devicesString;
        return true;
    }

    @Override
    public void finish()
    {
        // Clears the slot on every exit path, success and back alike, so a later screen does not
        // inherit this pick.
        GpsApplication.getInstance().setChoosedCustomer(0, "");
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        IntentResult result = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, intent);
        // A cancelled scan or empty scan text leaves the field untouched.
        if (result == null
                || TextUtils.isEmpty(result.getContents()))
        {
            return;
        }
        String scanResult = result.getContents();
        if (TextUtils.isEmpty(scanResult))
        {
            return;
        }
        String devices = etImeis.getText().toString().trim();
        // Adds the scan as a new list entry: "A" plus scan "B" gives "A,B", while "A," gives "A,B"
        // with no doubled comma.
        if (devices.length() > 0)
        {
            if (devices.endsWith(","))
            {
                devices += scanResult;
            } else
            {
                devices += "," + scanResult;
            }
        } else
        {
            devices = scanResult;
        }
        etImeis.setText(devices);
        // Puts the cursor at the end so the next typed or scanned entry follows the last one.
        etImeis.setSelection(devices.length());

    }

    /**
     * Starts the scanner when the camera permission is already held; otherwise
     * onRequestPermissionsResult starts it once the permission is granted.
     */
    private void scan()
    {
        String permission[] = new String[]{
                Manifest.permission.CAMERA
        };
        if (PermissionUtil.checkPermission(this, permission))
        {
            CommonUtils.scan(this);
        } else
        {
            PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.CAMERA, permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case Constants.PermissionRequestCode.CAMERA:
                // A single permission was requested, so only the first result decides; an empty
                // result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    CommonUtils.scan(this);
                } else
                {
                    showMissingPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    // Show missing permission dialog
    private void showMissingPermissionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.scanpermissiontips));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        alertDialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.setting),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        startAppSettings();
                    }
                });
        builder.show();
    }

    // 启动应用的设置
    public void startAppSettings()
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens the details page of this app rather than the general settings
        // list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

}
