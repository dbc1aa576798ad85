/*
 * Lets the user enter a command and a password for one device and send them. It then polls the
 * server for that command's status until a reply arrives or the poll budget runs out. Both network
 * calls answer through onResponse, which tells them apart by URL. A send reply yields a command id
 * that starts polling, and each non-final status reply schedules the next query one second later.
 * mLoadStatusCount is the shared poll counter: it is reset on each send and raised on each status
 * query. A status of 5 ends polling and shows the device's response in a dialog.
 */
package com.lanvevan.tracker.ui.Device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CmdStatusEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.A2bigA;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.JsonUtil;
import com.lanvevan.tracker.utils.MD5Util;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceCommandInputActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceMoveActivity";
    public View mTabsBackView;
    private EditText etCommand;
    private EditText etPassword;
    private TextView tvDeviceName;
    private int deviceId = 0;
    private String deviceName;
    /**
     * Counts status queries for the current command. querySendCommand resets it to 0, and
     * queryCommandStatus raises it before each request.
     */
    private int mLoadStatusCount = 0;    //轮询查询指令状态次数
    /**
     * onResponse compares against this with <=, so polling stops after 21 status requests in
     * total.
     */
    private final int mLoadStatusCountMax = 20;  //轮询查询指令状态次数最大值

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the extras are missing, deviceId stays 0, and querySendCommand then returns without
        // sending.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            deviceId = b.getInt("deviceid", 0);
            deviceName = b.getString("devicename", "");
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void iniData() {

        super.iniData();
    }


    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_inputcmd);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.command));
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);

        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.send));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        setOnClickByView(findViewById(R.id.tabs_right_tv));

        etCommand = findViewById(R.id.et_command);
        etCommand.setTransformationMethod(new A2bigA());
        etPassword = findViewById(R.id.et_password);
        tvDeviceName = findViewById(R.id.tv_devicename);
        tvDeviceName.setText(deviceName);

        // Both fields share one listener, which tells them apart by view id.
        etCommand.setOnEditorActionListener(actionListener);
        etPassword.setOnEditorActionListener(actionListener);
    }

    public void setOnClickByView(View view) {//设置点击事件
        view.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }


    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if (textView.getId() == R.id.et_command) {
                // Returning true consumes the IME action, so the keyboard's default handling is
                // not applied as well.
                if (i == EditorInfo.IME_ACTION_NEXT) {// 点击虚拟键盘上的下一个按钮
                    etPassword.requestFocus();
                    return true;
                }
            } else if (textView.getId() == R.id.et_password) {
                // DONE on the password field sends the same request as the title-bar send button.
                if (i == EditorInfo.IME_ACTION_DONE) {//the done key pressed
                    //发送指令查询
                    querySendCommand();
                    return true;
                }
            }
            return false;
        }
    };

    //查询指令
    private void querySendCommand() {
        String command = ItStringUtil.safeToString(etCommand.getText().toString());
        String pwd = ItStringUtil.safeToString(etPassword.getText().toString());
        if (TextUtils.isEmpty(command)) {
            showShortToast(getStrByResId(R.string.inputCommand));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showShortToast(getStrByResId(R.string.inputPwd));
            return;
        }
        // This check comes after the input checks, so the user still sees the input prompts. A 0
        // id sends nothing and shows no progress dialog.
        if (deviceId == 0) return;

        mProssDialog.show();
        // Each new command gets a fresh poll budget.
        mLoadStatusCount = 0;
        HashMap<String, String> postObject = new HashMap<>();
        postObject.put("deviceid", deviceId + "");
        // The server receives the command upper-cased and the password as its MD5 hash, not as the
        // text that was typed.
        postObject.put("cmd", command.toUpperCase());
        postObject.put("pwd", MD5Util.getMD5(pwd));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSendcmd, postObject));
    }

    //指令状态查询
    private void queryCommandStatus(String cmdId) {
        // The counter is raised before the request goes out, so the first query after a send makes
        // it 1.
        mLoadStatusCount++;
        HashMap<String, String> postObject = new HashMap<>();
        postObject.put("cmdid", cmdId);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCmdStatus, postObject));
    }

    @Override
    public void onResponse(String response, Call call, Response resp, HttpPackageParams requestPackage) {
        super.onResponse(response, call, resp, requestPackage);

        // A failed code on either request hides the progress dialog. It also ends polling, because
        // no further query is scheduled.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            hideProssDialog();
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (requestPackage.getUrl().equals(Constants.Urls.urlSendcmd)) {
            // A record of -1 is treated as having no command id: the dialog closes and no polling
            // starts.
            if (JsonUtil.getIntByKey("record", response) == -1) {
                hideProssDialog();
                return;
            }
            //获取指令ID查询状态
            queryCommandStatus(ItStringUtil.safeToString(JsonUtil.getIntByKey("record", response)));
        } else if (requestPackage.getUrl().equals(Constants.Urls.urlCmdStatus)) {
            CmdStatusEntry entry = mGson.fromJson(response, CmdStatusEntry.class);
            if (entry == null) return;
            // Status 5 means the device answered. Any other status keeps polling.
            if (entry.getRecord().getStatus() == 5) {//有返回内容
                hideProssDialog();
                // Skipped while the activity is finishing, so no dialog is shown on a closing
                // window.
                if (isFinishing()) {
                    return;
                }
                new CustomDialog(DeviceCommandInputActivity.this)
                        .setTitle(getString(R.string.info))
                        .setLeftBtnGone()
                        .setContent(entry.getRecord().getResponse())
                        .showDialog();
                mLoadStatusCount = 0;
                hideProssDialog();

            } else {  //还没返回  1秒轮询一次
                // Trace: the send reply makes the count 1. Replies at counts 1 through 20 each
                // schedule another query. The reply at count 21 fails the check and shows the
                // timeout dialog, after roughly 20 seconds of delays plus network time.
                if (mLoadStatusCount <= mLoadStatusCountMax) {
                    // postDelayed on the command field runs the next query on the main thread
                    // after 1000 ms. It reuses the cmdid of the request that just answered, so the
                    // id passes from poll to poll without needing a field.
                    etCommand.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryCommandStatus(ItStringUtil.safeToString(requestPackage.getParams().get("cmdid")));
                        }
                    }, 1000);
                } else {
                    hideProssDialog();
                    if (isFinishing()) {
                        return;
                    }
                    CustomDialog dialog = new CustomDialog(DeviceCommandInputActivity.this);  //超时
                    dialog.setContent(getString(R.string.responseTimeout));
                    dialog.showDialog();

                }
            }


        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabs_back:
                myFinish(etCommand, this);
                break;
            case R.id.tabs_right_tv:
                querySendCommand();
                break;
        }
    }
}
