/*
 * Lists the support contacts that were stored locally as JSON and acts on a tapped entry. Phone
 * entries place a call, SMS entries open a message composer, and other contact info is copied to
 * the clipboard. Calling needs the CALL_PHONE runtime permission. The tapped number is kept in
 * currentPhonenumber so that onRequestPermissionsResult can place the call once permission is
 * granted. If permission is refused, a dialog offers the system app-settings page.
 */
package com.lanvevan.tracker.ui.customer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SupportCallListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.SupportCallEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.utils.SettingsUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SupportCallActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "--SupportCallActivity--";

    private ListView mListview;
    /**
     * Stays null when there are no stored entries. Otherwise it is the same list instance the
     * adapter displays, so adding to it and notifying the adapter updates the view.
     */
    private List<SupportCallEntry.RecordBean> mData = null;
    private SupportCallListAdapter adapter = null;
    /**
     * Set on every tap whose contact is not empty, and read by realCall, including when the call
     * resumes after the permission prompt.
     */
    private String currentPhonenumber = null;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_supportcall);
    }

    @Override
    protected void iniView() {
        super.iniView();
        TextView titleTextView = (TextView) findViewById(R.id.tabs_title);
        titleTextView.setText(getString(R.string.supportcall));
        mListview = (ListView)findViewById(R.id.lv_supportcall);

        String str = SettingsUtil.getSupportCall(mShareData);
        Log.i(TAG, str);
        SupportCallEntry entry = mGson.fromJson(str, SupportCallEntry.class);
        // With no stored entries, the method returns before the adapter and click listener are
        // set, so the list stays empty.
        if (entry == null || entry.getRecord() == null || entry.getRecord().isEmpty()) {
            return;
        }
        mData = new ArrayList<>();
        adapter = new SupportCallListAdapter(mData, SupportCallActivity.this);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes mData directly because the adapter was built from that same
                // list.
                handleOnItemClick(mData.get(i));
            }
        });
        // Keep only phone (1), SMS (2) and copy-to-clipboard (4) entries
        for (SupportCallEntry.RecordBean bean : entry.getRecord()) {
            if (bean.getSupporttype() == Constants.SupportCallType.PHONE || bean.getSupporttype() == Constants.SupportCallType.SMS || bean.getSupporttype() == Constants.SupportCallType.OTHER_CONTACT_INFO) {
                mData.add(bean);
            }
        }
        // Called once after filtering, because the adapter was attached while the list was still
        // empty.
        adapter.notifyDataSetChanged();
    }

    private void handleOnItemClick(SupportCallEntry.RecordBean bean) {
        // An empty contact is ignored for every support type.
        if (TextUtils.isEmpty(bean.getSupportcontact())) {
            return;
        }
        currentPhonenumber = bean.getSupportcontact();
        if (bean.getSupporttype() == Constants.SupportCallType.PHONE) {
            call();
        } else if(bean.getSupporttype() == Constants.SupportCallType.SMS) {
            // Opens an SMS composer addressed to the contact, with an empty body.
            Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+bean.getSupportcontact()));
            intent.putExtra("sms_body", "");
            startActivity(intent);
        } else if(bean.getSupporttype() == Constants.SupportCallType.OTHER_CONTACT_INFO){
            CommonUtils.setClipboard(SupportCallActivity.this, ItStringUtil.safeToString(bean.getSupportcontact()));
            showShortToast(getStrByResId(R.string.clipboard));
        }
    }

    /**
     * With the permission the call is placed at once; otherwise a request is made and the outcome
     * arrives in onRequestPermissionsResult with the same request code.
     */
    private void call() {
        if (PermissionUtil.checkPermission(this, Manifest.permission.CALL_PHONE)) {
            realCall();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, Constants.PermissionRequestCode.CALL_PHONE);
        }
    }

    /**
     * ACTION_CALL dials immediately instead of opening the dialer. Any exception from starting the
     * call is caught, so a failure shows nothing to the user.
     */
    private void realCall() {
        if (ItStringUtil.isEmpty(currentPhonenumber))
            return;
        //获取当前存储的电话号码
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ItStringUtil.safeToString(currentPhonenumber)));
        try {
            startActivity(intent);
        } catch (Exception e) {
            //拨打电话失败
        }
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams httpPackageParams) {
        super.onResponse(s, call, response, httpPackageParams);

        hideProssDialog();
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.PermissionRequestCode.CALL_PHONE) {
            // Only the first result is checked because a single permission was requested.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                realCall();
            } else {
                showMissingPermissionDialog();
            }
        }
    }

    /**
     * Explains that permission is missing and offers Cancel or a Settings button that opens this
     * app's system settings page.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = mBuilder.create();

        mBuilder.setMessage(getString(R.string.permissionhint));
        mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        mBuilder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        mBuilder.show();
    }


    /**
     * 跳转到系统设置页面，手动开启权限
     */
    public void startAppSettings() {
        // The package URI points the system settings screen at this app's own details page, where
        // the user can grant the permission manually.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }
}
