package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.CmdListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CmdListEntry;
import com.lanvevan.tracker.model.CmdStatusEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.JsonUtil;
import com.lanvevan.tracker.utils.MD5Util;
import com.lanvevan.tracker.views.dialog.CustomDialog;
import com.lanvevan.tracker.views.dialog.CustomEditDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * app端设备指令列表
 */
public class DeviceCmdActivity extends BaseActivity {


    private int deviceId;
    private String deviceName;
    private ListView mListview;
    private final String TAG = "--DeviceCmdActivity--";


    private List<CmdListEntry.RecordBean> mData = null;
    private CmdListAdapter adapter = null;

    private int mLoadStatusCount = 0;
    private final int mLoadStatusCountMax = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        deviceId = bundle.getInt("deviceid", 0);
        deviceName = bundle.getString("devicename", "");

        super.onCreate(savedInstanceState);

    }


    @Override
    protected void iniData() {
        super.iniData();
        setContentView( R.layout.activity_cmd_list);
    }

    @Override
    protected void iniView() {
        super.iniView();


        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);

        mListview = (ListView) findViewById(R.id.listview);


        mData = new ArrayList<>();
        adapter = new CmdListAdapter(mData, this);
        mListview.setAdapter(adapter);

        queryDeviceCommandList();

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final CmdListEntry.RecordBean recordBean = mData.get(position);
                if (recordBean.getCmd().equals("SOS")) {
                    Intent intent = new Intent(DeviceCmdActivity.this, SosActivity.class);
                    intent.putExtra("mDeviceid", ItStringUtil.safeToString(deviceId));
                    startActivity(intent);
                } else if ("customer".equalsIgnoreCase(recordBean.getCmd())) {
                    Intent intent = new Intent(DeviceCmdActivity.this, DeviceCommandInputActivity.class);
                    intent.putExtra("deviceid", deviceId);
                    intent.putExtra("devicename", deviceName);
                    startActivity(intent);
                } else {
                    if (recordBean.getNeedpasswd() == 1) {
                        CustomEditDialog dialog = new CustomEditDialog(DeviceCmdActivity.this);
                        dialog.setTitle(recordBean.getDisplay());
                        dialog.showDialog();
                        dialog.setmDialogLisTener(new CustomEditDialog.CustomDialogLisTener() {
                            @Override
                            public void onClick(int _btnCode, String _data) {
                                if (_btnCode == 1) {
                                    querySendCommand(recordBean.getCmd(), ItStringUtil.safeToString(_data));
                                }
                            }
                        });
                    } else {
                        querySendCommand(recordBean.getCmd(), "");
                    }
                }


            }
        });
    }


    /**
     * 获取设备指令
     */
    private void queryDeviceCommandList() {
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", deviceId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCmdlist2, map));
    }

    /**
     * 发送指令
     */
    private void querySendCommand(String mCmd, String mPwd) {
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", deviceId + "");
        map.put("cmd", mCmd);
        if (!TextUtils.isEmpty(mPwd)) {
            map.put("pwd", MD5Util.getMD5(mPwd));
        }
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSendcmd, map));
    }


    /**
     * 获取指令执行状态
     */
    private void queryCommandStatus(String mCmdId) {
        mLoadStatusCount++;
        HashMap<String, String> map = new HashMap<>();
        map.put("cmdid", mCmdId);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCmdStatus, map));
    }

    @Override
    public void onResponse(String content, Call call, Response response, final HttpPackageParams params) {
        super.onResponse(content, call, response, params);
        if (HttpUtils.getResultByJson(content) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(content), this));
            hideProssDialog();
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlCmdlist2)) {//获取指令
            hideProssDialog();
            CmdListEntry entry = mGson.fromJson(content, CmdListEntry.class);
            if (entry == null || entry.getRecord() == null) {
                return;
            }
            mData.clear();
            mData.addAll(entry.getRecord());
            adapter.notifyDataSetChanged();

            if (mData.size() == 0) {
                findViewById(R.id.empty_tv).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.empty_tv).setVisibility(View.GONE);
            }

        } else if (params.getUrl().equals(Constants.Urls.urlSendcmd)) {//发送指令，返回后再试图获取是否成功
            int cmdid = JsonUtil.getIntByKey("record", content);
            if (cmdid == -1) {
                hideProssDialog();
                return;
            }

            queryCommandStatus(ItStringUtil.safeToString(JsonUtil.getIntByKey("record", content)));

        } else if (params.getUrl().equals(Constants.Urls.urlCmdStatus)) {

            CmdStatusEntry entry = mGson.fromJson(content, CmdStatusEntry.class);
            if (entry == null) {
                return;
            }

            if (entry.getRecord().getStatus() == 5) {
                if (isFinishing()) {
                    return;
                }
                new CustomDialog(this).setTitle(getString(R.string.info)).setLeftBtnGone().setContent(entry.getRecord().getResponse()).showDialog();

                mLoadStatusCount = 0;
                hideProssDialog();

            } else {
                if (mLoadStatusCount <= mLoadStatusCountMax) {
                    mListview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryCommandStatus(ItStringUtil.safeToString(params.getParams().get("cmdid")));
                        }
                    }, 1000);
                } else {
                    mLoadStatusCount = 0;
                    hideProssDialog();
                    if (isFinishing()) {
                        return;
                    }
                    new CustomDialog(this).setContent(getString(R.string.responseTimeout)).showDialog();
                }

            }


        }
    }


}
