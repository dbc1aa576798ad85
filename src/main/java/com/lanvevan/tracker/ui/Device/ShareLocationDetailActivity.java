/*
 * Shows one location-share record passed in the launching Intent and lets the user switch it on or
 * off. onCreate takes the device name and the serialized RecordBean from the extras, and iniView
 * fills every label from that bean. iniView then shows either an expired label or a switch. Each
 * switch toggle posts the new status to the share-link status URL. onResponse gets the reply
 * through the base class's network callback: a non-success code shows an error toast, and a
 * successful status update shows a saved toast.
 */
package com.lanvevan.tracker.ui.Device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.SharelocationHistoryListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.views.SwitchView;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * ShareLocationDetailActivity
 *分享位置详情页
 */
public class ShareLocationDetailActivity extends BaseActivity implements View.OnClickListener{
    private final static String TAG = "ShareLocationDetailActivity";

    private int deviceId;//设备号
    private String deviceName;//设备名

    /**
     * Record chosen on the list screen. Every label and the share-link id sent in
     * queryUpdateStatus come from it, so it must be in the extras under sharelocationdetailbean.
     */
    private SharelocationHistoryListEntry.RecordBean bean;

    private TextView tvShareStatus;
    private SwitchView mSwitchStatus;//分享状态

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so deviceName and bean are already set if the
        // base class builds the view during that call.
        Bundle mBundle = getIntent().getExtras();
        deviceId = mBundle.getInt("deviceid");
        deviceName = mBundle.getString("devicename");
        bean = (SharelocationHistoryListEntry.RecordBean) mBundle.getSerializable("sharelocationdetailbean");
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化-程序
     */
    @Override
    protected void iniData() {
        super.iniData();

    }

    /**
     * 初始化-界面
     */
    @Override
    protected void iniView() {
        setContentView(R.layout.activity_sharelocation_detail);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.save));
        // The save button is hidden because each toggle is sent at once and there is nothing left
        // to save.
        findViewById(R.id.tabs_right_tv).setVisibility(View.GONE);

        //初始化显示数据
        tvShareStatus = (TextView) findViewById(R.id.tv_sharestatus);
        mSwitchStatus = (SwitchView) findViewById(R.id.switch_available);

        ((TextView) findViewById(R.id.tv_sharename)).setText(bean.getSharename());

        ((TextView) findViewById(R.id.tv_begintime)).setText(DateUtil.getStringTimeByLong(bean.getBegintime()));
        ((TextView) findViewById(R.id.tv_endtime)).setText(DateUtil.getStringTimeByLong(bean.getEndtime()));

        // Availability 2 swaps the switch for an expired label, so an expired share has no
        // control. Any other value shows the switch, which starts on only for 1; for example, 0
        // leaves it off.
        if(bean.getAvailable() == 2){//状态 1：开启 2：已过期
            tvShareStatus.setText(getStrByResId(R.string.expired));
            tvShareStatus.setVisibility(View.VISIBLE);
            mSwitchStatus.setVisibility(View.GONE);
        }else{
            tvShareStatus.setVisibility(View.GONE);
            mSwitchStatus.setVisibility(View.VISIBLE);
            if(bean.getAvailable() == 1){
                mSwitchStatus.setSelected(true);
                mSwitchStatus.toggleSwitch(true);
            }else{
                mSwitchStatus.setSelected(false);
                mSwitchStatus.toggleSwitch(false);
            }
        }

        // Each listener first moves the switch to its new position and then sends 1 for on or 0
        // for off. Nothing here moves the switch back if the request fails.
        mSwitchStatus.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchStatus.toggleSwitch(true);
                queryUpdateStatus(1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchStatus.toggleSwitch(false);
                queryUpdateStatus(0);
            }
        });
        ((TextView) findViewById(R.id.tv_sharelink)).setText(bean.getSharelink());
        ((TextView) findViewById(R.id.tv_remark)).setText(bean.getRemark());

        // Only the share-link row gets a click listener; tapping it copies the link.
        setOnClickById(R.id.rly_sharelink);

    }

    /**
     * An id that is not in the layout is skipped quietly, so that view simply gets no click
     * handling.
     */
    public void setOnClickById(int id){
        View view = findViewById(id);
        if (view == null)
            return;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_sharelink:{
                // Copies the full share link to the system clipboard and confirms with a toast.
                CommonUtils.setClipboard(ShareLocationDetailActivity.this,bean.getSharelink());
                showShortToast(getStrByResId(R.string.clipboard));
            }
        }
    }

    /**
     * 查询-设置分享状态
     */
    private void queryUpdateStatus(int status) {
        // The share-link id and the status both go out as strings built by concatenation.
        HashMap<String, String> map = new HashMap<>();
        map.put("sharelocationid", "" + bean.getSharelinkid());
        map.put("status", "" + status);
        mOkgoUtil.loadData(ShareLocationDetailActivity.this, new HttpPackageParams(Constants.Urls.urlUpdateShareLinkStatus, map));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View v) {
        this.onBackPressed();
    }

    public void onTitleRightTextListener(View v) {

    }

    @Override
    public void onResponse(String response, Call call, okhttp3.Response mResponse, HttpPackageParams params) {
        super.onResponse(response, call, mResponse, params);
        hideProssDialog();
        // The result code is parsed from the JSON body. Any code other than the success constant
        // ends here, with the message that ErrorUtil maps from that code.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), ShareLocationDetailActivity.this));
            return;
        }
        // The URL stored in the request params tells which call this reply belongs to; only the
        // status update is handled on this screen.
        if (params.getUrl().equals(Constants.Urls.urlUpdateShareLinkStatus)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
        }
    }
}
