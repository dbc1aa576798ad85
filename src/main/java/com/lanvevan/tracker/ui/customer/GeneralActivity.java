/*
 * Settings hub screen with three rows that open the server info, change password and general
 * settings screens. onResponse only reports error codes as a toast.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceServerInfoActivity;
import com.lanvevan.tracker.ui.Login.ChangePwActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import okhttp3.Call;
import okhttp3.Response;

public class GeneralActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = "--GeneralActivity--";

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_general);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.general));
        findViewById(R.id.tabs_right_tv).setVisibility(View.GONE);

        // All three rows share this activity's onClick, which chooses the target screen by view
        // id.
        findViewById(R.id.server_rly).setOnClickListener(this);
        findViewById(R.id.pw_rly).setOnClickListener(this);
        findViewById(R.id.settings_rly).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.server_rly:
                Intent intent = new Intent(this, DeviceServerInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.pw_rly:
                Intent intent2 = new Intent(this, ChangePwActivity.class);
                startActivity(intent2);
                break;
            case R.id.settings_rly:
                Intent intent3 = new Intent(this, SettingsActivity.class);
                startActivity(intent3);
                break;
        }
    }

    /**
     * 请求返回数据
     * @param result
     * @param netCall
     * @param response
     * @param params
     */
    @Override
    public void onResponse(String result, Call netCall, Response response, HttpPackageParams params) {
        super.onResponse(result, netCall, response, params);
        hideProssDialog();
        // On success nothing else happens, because this screen issues no requests of its own here.
        if (HttpUtils.getResultByJson(result) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result),this));
            return;
        }

    }
}
