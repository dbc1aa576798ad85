/*
 * Shows the service provider's details. Once the view is set up it requests them from the server
 * with no parameters, fills in the portrait, name, contact, phone, email, address and web page,
 * and keeps the parsed entry for click handling. Taps do nothing until a response with a record
 * has loaded. After that, phone places a call (asking for the CALL_PHONE permission first if
 * needed), email and address are copied to the clipboard, the portrait opens in an image viewer
 * and the web page opens in a browser. If the permission is denied, a dialog offers to open the
 * app settings.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ImageOptions;
import com.lanvevan.tracker.model.ServerInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.ImageShowActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 服务商信息
 */
public class DeviceServerInfoActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "--DeviceServerInfoActivity--";

    /**
     * Set by a successful response; an entry parsed without a record is reset to null, so onClick
     * can rely on both entry and its record being non-null.
     */
    ServerInfoEntry entry = null;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_server_info);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.serviceProvider));

        findViewById(R.id.phone_rly).setOnClickListener(this);
        findViewById(R.id.email_rly).setOnClickListener(this);
        findViewById(R.id.address_rly).setOnClickListener(this);
        findViewById(R.id.iv_header).setOnClickListener(this);
        findViewById(R.id.rly_webpage).setOnClickListener(this);
        // Listeners are attached before the request, so taps made before the reply are stopped by
        // the null guard in onClick.
        loadData();

    }

    @Override
    public void onClick(View v) {
        // Guarding here lets every case below call entry.getRecord() without another null check.
        if (entry == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.phone_rly:
                call();
                break;
            case R.id.email_rly:
                // safeToString is applied before copying, and a toast confirms the copy.
                com.lanvevan.tracker.utils.CommonUtils.setClipboard(this, ItStringUtil.safeToString(entry.getRecord().getEmail()));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.address_rly:
                com.lanvevan.tracker.utils.CommonUtils.setClipboard(this, ItStringUtil.safeToString(entry.getRecord().getAddress()));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.iv_header:
                Intent modifyIntent = new Intent(this, ImageShowActivity.class);

                // The portrait value is passed to the viewer unchanged under the "path" extra.
                modifyIntent.putExtra("path", entry.getRecord().getPortrait());
                startActivity(modifyIntent);
                break;
            case R.id.rly_webpage:
                // Only acts when a web domain is set; the value is parsed as a URI exactly as
                // stored.
                if (!TextUtils.isEmpty(entry.getRecord().getWebdomain())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(entry.getRecord().getWebdomain()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        //没有浏览器
                        intent.setClassName("com.android.browser",
                                "com.android.browser.BrowserActivity");
                        // Second try with the stock browser class set explicitly; if that also
                        // fails, the tap is silently ignored.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                }
                break;
        }

    }

    private void call() {
        // Calls at once if permission is already granted; otherwise the result comes back in
        // onRequestPermissionsResult under the same request code.
        if (PermissionUtil.checkPermission(this,
                android.Manifest.permission.CALL_PHONE)) {
            realCall();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, Constants.PermissionRequestCode.CALL_PHONE);
        }
    }

    private void realCall() {
        // With no phone number nothing happens.
        final String telphone = entry.getRecord().getPhone();
        if (ItStringUtil.isEmpty(telphone)) {
            return;
        }
        // ACTION_CALL dials directly instead of opening the dialer, which is why CALL_PHONE is
        // required; any exception from startActivity is swallowed.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ItStringUtil.safeToString(telphone)));
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void loadData() {
        mProssDialog.show();
        // The request is sent with no parameters.
        HashMap<String, String> params = new HashMap<>();

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMyProviderInfo, params));


    }

    @Override
    public void onResponse(String response, Call call, Response res, HttpPackageParams pack) {
        super.onResponse(response, call, res, pack);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }

        // If the parse gives null, or an entry without a record, entry is set to null and the
        // views keep their previous contents.
        entry = mGson.fromJson(response, ServerInfoEntry.class);
        if (entry == null || entry.getRecord() == null) {
            entry = null;
            return;
        }
        ImageView headerIv = (ImageView) findViewById(R.id.iv_header);
        // The portrait URL is loaded with the shared header display options.
        ImageLoader.getInstance().displayImage(ItStringUtil.safeToString(entry.getRecord().getPortrait()), headerIv, ImageOptions.getHeaderOptions());
        ((TextView) findViewById(R.id.name_tv)).setText(ItStringUtil.safeToString(entry.getRecord().getCustomername())); // 名称
        ((TextView) findViewById(R.id.persion_name_tv)).setText(ItStringUtil.safeToString(entry.getRecord().getContact())); // 联系人
        ((TextView) findViewById(R.id.phone_tv)).setText(ItStringUtil.safeToString(entry.getRecord().getPhone())); // 电话
        ((TextView) findViewById(R.id.email_tv)).setText(ItStringUtil.safeToString(entry.getRecord().getEmail())); // 电邮
        ((TextView) findViewById(R.id.address_tv)).setText(ItStringUtil.safeToString(entry.getRecord().getAddress())); // 地址
        ((TextView) findViewById(R.id.tv_webpage)).setText(ItStringUtil.safeToString(entry.getRecord().getWebdomain()));

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.PermissionRequestCode.CALL_PHONE) {
            // An empty grantResults array, as when the request is cancelled, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                realCall();
            } else {
                showMissingPermissionDialog();
            }
        }
    }

    private void showMissingPermissionDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        final android.app.AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.permissionhint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // The positive button sends the user to the system screen where the permission can be
        // granted by hand.
        builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    public void startAppSettings() {
        // The "package:" URI selects this app's details page in system settings.
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(localIntent);

    }
}
