/*
 * Lets a dealer search the server for customers or devices by a typed or scanned key, show the
 * matches in one of two lists, and open a customer or device screen from a tapped row. The active
 * mode lives in searchType: the launch extras set it, the two tab views switch it, and a barcode
 * scan forces device mode. querySearch sends that mode with the key, and onResponse parses the
 * reply by whatever mode is current when it arrives. Scanning first checks the camera permission
 * and, once the scan returns, feeds the result back through onActivityResult into the same search
 * path.
 */
package com.lanvevan.tracker.ui.dealer;

import android.Manifest;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SearchCustomerAdapter;
import com.lanvevan.tracker.adapter.SearchDeviceAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.SearchCustomerResultEntry;
import com.lanvevan.tracker.model.SearchDeviceResultEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DealerSearchActivity extends BaseActivity implements View.OnClickListener
{
    private EditText etSearchContent;
    private TextView tvSearchCustomer, tvSearchDevice;

    private SearchCustomerAdapter customerAdapter;
    private SearchDeviceAdapter deviceAdapter;

    /**
     * Empty lists handed to the adapters at construction; the refresh methods later point the
     * adapters' mData at the result lists, so rows come from those instead.
     */
    private ArrayList<SearchCustomerResultEntry.RecordBean> mCustomerList;
    private ArrayList<SearchDeviceResultEntry.RecordBean> mDeviceList;
    /**
     * Rows shown in the customer list; item clicks index into this same list, so a tapped position
     * matches the row drawn.
     */
    private ArrayList<SearchCustomerResultEntry.RecordBean> mCustomerResultList;
    private ArrayList<SearchDeviceResultEntry.RecordBean> mDeviceResultList;
    private TextView tvNodata;
    private View line;
    private LinearLayout llyResult;
    private ListView mListviewCustomer;
    private ListView mListviewDevice;
    private int searchType = Constants.SearchType.Customer;//1 customer 2 device
    /**
     * When true, forces device mode and opens the scanner as soon as the views are built.
     */
    private boolean scan;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Extras are read before super.onCreate, so searchType and scan are already set if the
        // base class builds the views during its own onCreate.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            searchType = bundle.getInt("searchtype", Constants.SearchType.Customer);
            scan = bundle.getBoolean("scan", false);
        }
        // A scan launch always overrides a passed searchtype, because a scanned code is searched
        // as a device.
        if (scan)
        {
            searchType = Constants.SearchType.Device;
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void iniData()
    {
        super.iniData();
        setContentView(R.layout.activity_dealer_search);
    }

    @Override
    protected void iniView()
    {
        super.iniView();
        etSearchContent = (EditText) findViewById(R.id.tabs_title);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.search));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        tvSearchCustomer = (TextView) findViewById(R.id.tv_typecustomer);
        tvSearchDevice = (TextView) findViewById(R.id.tv_typedevice);

        etSearchContent.addTextChangedListener(new TextWatcher()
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

            }
        });
        // Only the keyboard's search action triggers a query and is reported as handled; any other
        // action returns false so the editor's default handling runs.
        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean flag = false;
                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_SEARCH:
                        querySearch();
                        flag = true;
                }
                return flag;
            }
        });

        mCustomerList = new ArrayList<>();
        mDeviceList = new ArrayList<>();
        customerAdapter = new SearchCustomerAdapter(this, mCustomerList);
        deviceAdapter = new SearchDeviceAdapter(this, mDeviceList);

        mCustomerResultList = new ArrayList<>();
        mDeviceResultList = new ArrayList<>();
        mListviewCustomer = (ListView) findViewById(R.id.listview_customer);
        mListviewDevice = (ListView) findViewById(R.id.listview_device);
        tvNodata = (TextView) findViewById(R.id.tv_nodata);
        tvNodata.setVisibility(View.GONE);
        line = findViewById(R.id.horizontalline);
        line.setVisibility(View.GONE);
        setOnClickByView(findViewById(R.id.tv_typecustomer));
        setOnClickByView(findViewById(R.id.tv_typedevice));
        setOnClickByView(findViewById(R.id.tabs_right_tv));
        setOnClickByView(findViewById(R.id.iv_back));
        setOnClickByView(findViewById(R.id.iv_scan));

        mListviewCustomer.setAdapter(customerAdapter);
        mListviewCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                SearchCustomerResultEntry.RecordBean bean = mCustomerResultList.get(i);
                // Tapping the row of the logged-in account's own customer closes this screen
                // instead of opening a functions screen for it.
                if (bean.getId() == GpsApplication.getInstance().getLoginAccountInfo().getCustomerid())
                {
                    finish();
                } else
                {
                    Intent intent = new Intent(DealerSearchActivity.this, CustomerFunctionsActivity.class);
                    intent.putExtra("customerid", bean.getId());
                    intent.putExtra("customername", bean.getName());
                    startActivity(intent);
                }

            }
        });
        mListviewDevice.setAdapter(deviceAdapter);
        mListviewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                SearchDeviceResultEntry.RecordBean bean = mDeviceResultList.get(i);
                Intent intent = new Intent(DealerSearchActivity.this, DealerDeviceFunctionsActivity.class);
                intent.putExtra("deviceid", bean.getId());
                intent.putExtra("imei", bean.getImei());
                intent.putExtra("devicename", bean.getName());
                startActivity(intent);
            }
        });
        // Applying the style also stores searchType and sets the matching hint, so the screen
        // opens in the mode chosen in onCreate.
        if (searchType == Constants.SearchType.Customer)
        {
            setSearchCustomerStyle();
        } else
        {
            setSearchDeviceStyle();
        }
        // Runs after every view and listener is set up, so the scan result can be written into the
        // search box and searched straight away.
        if (scan)
        {
            scan();
        }
    }

    public void setSearchCustomerStyle()
    {
        // Stores the mode first, because setHint and later queries read searchType.
        searchType = Constants.SearchType.Customer;
        tvSearchCustomer.setBackgroundResource(R.drawable.view_textview_border);
        tvSearchCustomer.setTextColor(getResources().getColor(R.color.white));
        tvSearchDevice.setBackgroundResource(R.drawable.view_textview_border_unselect);
        tvSearchDevice.setTextColor(getResources().getColor(R.color.main_color));
        setHint();
    }

    public void setSearchDeviceStyle()
    {
        searchType = Constants.SearchType.Device;
        tvSearchCustomer.setBackgroundResource(R.drawable.view_textview_border_unselect);
        tvSearchCustomer.setTextColor(getResources().getColor(R.color.main_color));
        tvSearchDevice.setBackgroundResource(R.drawable.view_textview_border);
        tvSearchDevice.setTextColor(getResources().getColor(R.color.white));
        setHint();
    }

    public void setOnClickByView(View view)
    {
        view.setOnClickListener(this);
    }

    /**
     * Requires at least MIN_SEARCH_KEY characters after trimming; "a" shows the length toast,
     * while "ab" sends key "ab" with type set to searchType as text.
     */
    private void querySearch()
    {
        String key = etSearchContent.getText().toString().trim();
        if (!TextUtils.isEmpty(key) && key.length() >= MIN_SEARCH_KEY)
        {
            mProssDialog.show();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("key", key);
            params.put("type", "" + searchType);
            // The reply comes back through onResponse with these same HttpPackageParams, which is
            // how the URL is matched there.
            mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSearch, params));
        } else
        {
            showShortToast(getStrByResId(R.string.inputLen2));
        }
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams httpPackageParams)
    {
        super.onResponse(response, call, response1, httpPackageParams);
        hideProssDialog();
        // A non-success result code is mapped to a message by ErrorUtil and stops processing,
        // leaving the previous results on screen.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE)
        {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlSearch))
        {
            // Both markers are hidden first; the refresh methods then show exactly one of them:
            // the no-data text for an empty result, otherwise the divider line.
            tvNodata.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            // The reply is parsed by the mode current at arrival, not by the mode that was sent.
            if (searchType == Constants.SearchType.Customer)
            {
                SearchCustomerResultEntry entry = mGson.fromJson(response, SearchCustomerResultEntry.class);
                if (entry == null)
                    return;
                refreshCustomerResult(entry);
            } else
            {
                SearchDeviceResultEntry entry = mGson.fromJson(response, SearchDeviceResultEntry.class);
                if (entry == null)
                    return;
                refreshDevice(entry);
            }

        }
    }

    private void refreshCustomerResult(SearchCustomerResultEntry entry)
    {
        // Only the list for the current mode stays visible, so results of the other mode are
        // hidden rather than cleared.
        mListviewCustomer.setVisibility(View.VISIBLE);
        mListviewDevice.setVisibility(View.GONE);
        // Clears and refills the list in place, so the adapter and the click handler keep sharing
        // one list object.
        mCustomerResultList.clear();
        mCustomerResultList.addAll(entry.getRecord());
        if (mCustomerResultList.size() == 0)
        {
            tvNodata.setVisibility(View.VISIBLE);
        } else
        {
            line.setVisibility(View.VISIBLE);
        }
        // The adapter gets the same list object the click handler reads, so a position always maps
        // to the same record.
        customerAdapter.mData = mCustomerResultList;
        customerAdapter.notifyDataSetChanged();
    }

    private void refreshDevice(SearchDeviceResultEntry entry)
    {
        mListviewCustomer.setVisibility(View.GONE);
        mListviewDevice.setVisibility(View.VISIBLE);
        mDeviceResultList.clear();
        // The adapter reads this same list object, so notifyDataSetChanged redraws the fresh rows
        // in the order received.
        mDeviceResultList.addAll(entry.getRecord());
        deviceAdapter.mData = mDeviceResultList;
        deviceAdapter.notifyDataSetChanged();
        if (mDeviceResultList.size() == 0)
        {
            tvNodata.setVisibility(View.VISIBLE);
        } else
        {
            line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tabs_right_tv:
                querySearch();
                break;
            case R.id.tv_typecustomer:
                setSearchCustomerStyle();
                // Switching tabs re-runs the search only when the current text already meets the
                // minimum length, so a short key changes the mode without a length toast.
                if (etSearchContent.getText().toString().trim().length() >= MIN_SEARCH_KEY)
                    querySearch();
                break;
            case R.id.tv_typedevice:
                setSearchDeviceStyle();
                if (etSearchContent.getText().toString().trim().length() >= MIN_SEARCH_KEY)
                    querySearch();
                break;
            case R.id.iv_back:
                myFinish(etSearchContent, this);
                break;
            case R.id.iv_scan:
                scan();
                break;
        }
    }

    /**
     * Opens the scanner right away when the camera permission is already held; otherwise it asks,
     * and onRequestPermissionsResult starts the scan once the permission is granted.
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
                // Only the first grant result is checked because exactly one permission was
                // requested; an empty array, as when the request is interrupted, counts as denied.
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
        // The "package:" URI with this app's package name makes the settings intent open this
        // app's details page, where the permission can be turned on.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void setHint()
    {
        if (searchType == Constants.SearchType.Customer)
        {
            etSearchContent.setHint(getStrByResId(R.string.accountAndName));
        } else
        {
            etSearchContent.setHint(getStrByResId(R.string.nameImeiSim));
        }
    }

    /**
     * Shared minimum key length used by querySearch, the tab switches and the scan result.
     */
    private final int MIN_SEARCH_KEY = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        IntentResult result = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, intent);
        // A cancelled scan or a result that carries no text leaves the screen unchanged.
        if (result == null
                || TextUtils.isEmpty(result.getContents()))
        {
            return;
        }
        String scanResult = result.getContents();
        etSearchContent.setText(scanResult);
        // Puts the cursor after the scanned text so further typing appends to it.
        etSearchContent.setSelection(scanResult.length());
        // Switches to device mode before querying, so the scanned code is sent as a device search.
        setSearchDeviceStyle();
        if (scanResult.length() >= MIN_SEARCH_KEY)
        {
            querySearch();
        }
    }
}
