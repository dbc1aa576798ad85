/*
 * Shows the alarm switches and navigation entries for the currently selected device, and handles
 * logout. iniView runs once the host activity exists; it picks which rows are visible by the
 * stored customertype and wires three switches: overspeed, ACC on and ACC off. Each toggle sends a
 * save request through mOkgoUtil with this fragment as the callback. onResponse then matches the
 * request URL and either writes the accepted value into mDeviceEntry's record or moves the switch
 * back. setDeviceEntry redraws the view through updateUI, which uses the switch fields that
 * iniView assigns.
 */
package com.lanvevan.tracker.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.fcm.FcmUtil;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.FcmTokenEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.Device.DeviceCommandHistoryActivity;
import com.lanvevan.tracker.ui.Device.DeviceServerInfoActivity;
import com.lanvevan.tracker.ui.Device.EfenceListActivity;
import com.lanvevan.tracker.ui.Device.ShareLocationListActivity;
import com.lanvevan.tracker.ui.Login.ChangePwActivity;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.customer.DeviceEfenceBindActivity;
import com.lanvevan.tracker.ui.customer.SettingsActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.SwitchView;
import com.lanvevan.tracker.views.dialog.CustomArmDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Relies on state inherited from BaseFragment: mDeviceEntry (the selected device), mShareDataUser
 * and mShareData preferences, the mOkgoUtil request helper and the mProssDialog progress dialog.
 */
public class DeviceSettingFragment extends BaseFragment {

    private static final String TAG = "DeviceSettingFragment";

    /**
     * Assigned in iniView; updateUI and onResponse read and set them afterwards, so they must not
     * be used before onActivityCreated.
     */
    private SwitchView mSwitchOverspeed;
    private SwitchView mSwitchAccon;
    private SwitchView mSwitchAccoff;
    /**
     * Sent as "acctype". Both ACC alarms save to the same URL, so onResponse reads this value back
     * from the request params to tell which switch the reply belongs to.
     */
    private static final String ACCTYPE_ACCON = "1";
    private static final String ACCTYPE_ACCOFF = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in the inherited mView field as well as being returned.
        mView = inflater.inflate(R.layout.fragment_device_setting, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so the findView lookups in iniView can locate their
        // children.
        iniView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, this.getClass().getName() + "返回值" + hidden);
    }

    private void iniView() {
        //版本号
        TextView mTxtVersion = findView(R.id.version_content);
        // Appends ":" and the full version name to the label's existing text, e.g. "Version"
        // becomes "Version:1.2.3".
        mTxtVersion.setText(mTxtVersion.getText() + ":" + CommonUtils.getWholeAppVersionName(getActivity()));

        // The default here is -1, so a missing customertype leaves the version text visible; only
        // an explicit 2 hides it.
        if (mShareDataUser.getInt("customertype",-1)==2) {
            mTxtVersion.setVisibility(View.GONE);
        }
        mSwitchOverspeed = findView(R.id.switch_view);
        mSwitchAccon = findView(R.id.accon_switch_view);
        mSwitchAccoff = findView(R.id.accoff_switch_view);

        // The default here is 2, so a missing customertype takes the first branch: the device rows
        // and the version row are hidden. Any other type hides share-location and shows the device
        // rows.
        if (mShareDataUser.getInt("customertype",2) == 2) {
            findView(R.id.device_lly).setVisibility(View.GONE);
            findView(R.id.ll_version).setVisibility(View.GONE);
        } else {
            findView(R.id.rly_sharelocation).setVisibility(View.GONE);
            findView(R.id.device_lly).setVisibility(View.VISIBLE);
        }


        // Registers clicks for the ids that onClick below switches on.
        setOnClickById(R.id.my_sever);
        setOnClickById(R.id.settings);
        setOnClickById(R.id.change_pw);
        setOnClickById(R.id.cmd_rly);
        setOnClickById(R.id.rly_cmdhistory);
        setOnClickById(R.id.rly_sharelocation);
        setOnClickById(R.id.dzwl);
        setOnClickById(R.id.exit);

        mSwitchOverspeed.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The switch is shown on while the dialog is open. It goes back off if there is no
                // device, the speed is empty, or the dialog is cancelled.
                mSwitchOverspeed.toggleSwitch(true);
                if (mDeviceEntry == null)
                {
                    mSwitchOverspeed.toggleSwitch(false);
                    return;
                }
                // Prefills the dialog with the device's current overspeed limit.
                String overSpeedStr = ItStringUtil.safeToString(mDeviceEntry.getRecord().getOverspeed());
                final CustomArmDialog dialog = new CustomArmDialog(getActivity());
                dialog.setTitle(getStrByResId(R.string.overspeedSet)).setEditTxt(overSpeedStr).showDialog();
                dialog.setmDialogLisTener(new CustomArmDialog.CustomDialogLisTener() {
                    @Override
                    public void onClick(int checkButtonNum, String speedStr) {
                        // Button number 1 is handled as confirm; any other value is a cancel that
                        // turns the switch back off.
                        if (checkButtonNum ==1)
                        {
                            // An empty speed shows a toast and turns the switch off, but returns
                            // before dismiss, so the dialog stays open.
                            if (ItStringUtil.isEmpty(speedStr))
                            {
                                showShortToast(getStrByResId(R.string.overspeedNull));
                                mSwitchOverspeed.toggleSwitch(false);
                                return;
                            }
                            //变为打开,修改了速度值
                            updateOverspeedSettings("1",speedStr);
                            dialog.dismiss();
                        }
                        else {//弹出框取消 ,仍保持之前格式
                            mSwitchOverspeed.toggleSwitch(false);
                        }
                    }
                });

            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Turning the switch off sends switch "0" with an empty speed. onResponse then
                // leaves the stored speed as it was.
                mSwitchOverspeed.toggleSwitch(false);
                updateOverspeedSettings("0","");
            }
        });

        mSwitchAccon.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // Same pattern as the overspeed switch, but without a dialog; the request carries
                // only the switch value.
                mSwitchAccon.toggleSwitch(true);
                if (mDeviceEntry == null)
                {
                    mSwitchAccon.toggleSwitch(false);
                    return;
                }
                updateAccOnAlarm("1");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // There is no device check here; updateAccOnAlarm returns early when mDeviceEntry
                // is null, so the switch just stays off and no request is sent.
                mSwitchAccon.toggleSwitch(false);
                updateAccOnAlarm("0");
            }
        });

        mSwitchAccoff.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchAccoff.toggleSwitch(true);
                if (mDeviceEntry == null)
                {
                    mSwitchAccoff.toggleSwitch(false);
                    return;
                }
                updateAccOffAlarm("1");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchAccoff.toggleSwitch(false);
                updateAccOffAlarm("0");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // With no device selected, only exit, server info, settings and change password go ahead.
        // Every other case reads mDeviceEntry.getRecord().
        if (mDeviceEntry == null && v.getId() != R.id.exit && v.getId() != R.id.my_sever
                && v.getId() != R.id.settings && v.getId() != R.id.change_pw)
        {
            return;
        }
        switch (v.getId()) {
            case R.id.exit:
                logout();
                break;
            case R.id.my_sever:
                startActivity(new Intent(getActivity(), DeviceServerInfoActivity.class));
                break;
            case R.id.settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.change_pw:
                startActivity(new Intent(getActivity(), ChangePwActivity.class));
                break;
            case R.id.cmd_rly:
                Intent intent = new Intent(getActivity(), DeviceCmdActivity.class);
                intent.putExtra("bean", mDeviceEntry.getRecord());
                intent.putExtra("deviceid", mDeviceEntry.getRecord().getDeviceid());
                intent.putExtra("devicename", mDeviceEntry.getRecord().getDevicename());
                startActivity(intent);
                break;
            case R.id.rly_cmdhistory:
                Intent it2 = new Intent(getActivity(), DeviceCommandHistoryActivity.class);
                it2.putExtra("deviceid", mDeviceEntry.getRecord().getDeviceid());
                it2.putExtra("devicename", mDeviceEntry.getRecord().getDevicename());
                it2.putExtra("imei", mDeviceEntry.getRecord().getImei());
                startActivity(it2);
                break;
            case R.id.rly_sharelocation:
                Intent intent_share = new Intent(getActivity(), ShareLocationListActivity.class);
                intent_share.putExtra("deviceid", mDeviceEntry.getRecord().getDeviceid());
                intent_share.putExtra("devicename", mDeviceEntry.getRecord().getDevicename());
                intent_share.putExtra("imei", mDeviceEntry.getRecord().getImei());
                startActivity(intent_share);
                break;
            case R.id.dzwl:
                // Device-type accounts open the fence list with the whole record. Other account
                // types open the bind screen, which receives only the id and the name.
                if(mShareDataUser.getInt("customertype", -1) == Constants.ConfigUser.AccountTypeDevice){
                    Intent it1 = new Intent(getActivity(), EfenceListActivity.class);
                    it1.putExtra("bean", mDeviceEntry.getRecord());
                    startActivity(it1);
                }else{
                    Intent it3 = new Intent(getActivity(), DeviceEfenceBindActivity.class);
                    // The cast stores the extra as a long.
                    it3.putExtra("deviceid", (long) mDeviceEntry.getRecord().getDeviceid());
                    it3.putExtra("devicename", mDeviceEntry.getRecord().getDevicename());
                    startActivity(it3);
                }
                break;
        }
    }

    private void logout() {
        {
            // The server is told about the old and new FCM tokens before the local session is
            // cleared.
            FcmTokenEntry tokenModel = FcmUtil.getToken(mShareData);
            apiNetwork.logout(tokenModel.getOldToken(), tokenModel.getNewToken());
        }
        // Clears the login flag and uid, then empties both cached account objects on the
        // application.
        mShareData.setBoolean("isLogin", false);
        mShareData.setString("uid","");
        GpsApplication.getInstance().setmCustomAccountInfoNull();
        GpsApplication.getInstance().setmAccountInfoNull();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("isCanBack", false);
        startActivity(intent);
        // Finishing the host activity, together with isCanBack false, keeps the user from
        // returning to this screen after logout.
        getActivity().finish();
    }

    /**
     *修改超速报警开关及设置
     */
    private void updateOverspeedSettings(String overSpeedSwitch,String overSpeed)
    {
        // Shows progress, then posts deviceid, the switch value and the speed. The reply arrives
        // in onResponse, which matches it by urlSaveOverspeedAlarmInfo.
        if (mDeviceEntry == null)
        {
            return;
        }
        mProssDialog.show();
        String deviceId = ItStringUtil.safeToString(mDeviceEntry.getRecord().getDeviceid());
        HashMap<String,String> map = new HashMap<>();
        map.put("deviceid",deviceId);
        map.put("overspeedswitch",overSpeedSwitch); //1 开启报警 0 关闭报警
        // The speed is sent as the raw dialog text; on success onResponse parses it with
        // safeToInt.
        map.put("overspeed",overSpeed);
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlSaveOverspeedAlarmInfo,map));
    }

    /**
     * 修改ACC灯开报警开关及设置
     * @param swi
     */
    private void updateAccOnAlarm(String swi)
    {
        if (mDeviceEntry == null)
        {
            return;
        }
        mProssDialog.show();
        String deviceId = ItStringUtil.safeToString(mDeviceEntry.getRecord().getDeviceid());
        HashMap<String,String> map = new HashMap<>();
        map.put("deviceid",deviceId);
        // acctype "1" marks the ACC-on alarm. updateAccOffAlarm sends the same URL with "0".
        map.put("acctype",ACCTYPE_ACCON);
        map.put("accswitch",swi); //1 开启报警 0 关闭报警
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlSaveAccAlarmInfo,map));
    }

    /**
     * 修改ACC灯关报警开关及设置
     * @param swi
     */
    private void updateAccOffAlarm(String swi)
    {
        if (mDeviceEntry == null)
        {
            return;
        }
        mProssDialog.show();
        String deviceId = ItStringUtil.safeToString(mDeviceEntry.getRecord().getDeviceid());
        HashMap<String,String> map = new HashMap<>();
        map.put("deviceid",deviceId);
        map.put("acctype",ACCTYPE_ACCOFF);
        map.put("accswitch",swi); //1 开启报警 0 关闭报警
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlSaveAccAlarmInfo,map));
    }

    @Override
    public void setDeviceEntry(DeviceAndGpsoneEntry deviceEntry) {
        super.setDeviceEntry(deviceEntry);
        // A null entry is passed to the base class but does not redraw the view.
        if (mDeviceEntry !=null)
        {
            updateUI();
        }
    }

    public void updateUI() {
        // Without a record, the previous device's values stay on screen.
        if (mDeviceEntry ==null ||mDeviceEntry.getRecord() ==null){
            return;
        }
        setTxtById(R.id.message_device_name_tv,
                ItStringUtil.safeToString(mDeviceEntry.getRecord().getDevicename()));
        //超速报警与速度
        if (mDeviceEntry.getRecord().getOverspeedswitch().equals("1"))
        {
            mSwitchOverspeed.setOpened(true);
        }
        else {
            mSwitchOverspeed.setOpened(false);
        }

        // E.g. a stored overspeed of 80 is shown as "80KM/h".
        setTxtById(R.id.over_tv,
                ItStringUtil.safeToString(mDeviceEntry.getRecord().getOverspeed()) + "KM/h");

        //Acc报警
        if ("1".equals(mDeviceEntry.getRecord().getAcconswitch()))
        {
            mSwitchAccon.setOpened(true);
        }
        else {
            mSwitchAccon.setOpened(false);
        }

        if ("1".equals(mDeviceEntry.getRecord().getAccoffswitch()))
        {
            mSwitchAccoff.setOpened(true);
        }
        else {
            mSwitchAccoff.setOpened(false);
        }
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        // Progress is hidden before any other check, so it is closed whatever the outcome.
        hideProssDialog();
        // Once the fragment is detached, the reply is ignored and no views are touched.
        if (getActivity() ==null)
        {
            return;
        }
        // On failure, the record is left unchanged and the switch is moved back to its state
        // before the request.
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json),getActivity()));
            if (params.getUrl().equals(Constants.Urls.urlSaveOverspeedAlarmInfo))
            {
                // This flips whatever the switch shows now, which undoes the state it was in when
                // the request was sent. E.g. turned on, request fails, switch goes off.
                mSwitchOverspeed.setOpened(!mSwitchOverspeed.isOpened());
            }
            else if (params.getUrl().equals(Constants.Urls.urlSaveAccAlarmInfo))
            {
                // Reverts from the requested value rather than the current state. E.g. accswitch
                // "1" failing sets the switch to off.
                boolean requestedOn = "1".equals(params.getParams().get("accswitch"));
                if (ACCTYPE_ACCON.equals(params.getParams().get("acctype"))) {
                    mSwitchAccon.setOpened(!requestedOn);
                } else {
                    mSwitchAccoff.setOpened(!requestedOn);
                }
            }
            return;
        }
        else {
            if (params.getUrl().equals(Constants.Urls.urlSaveOverspeedAlarmInfo))
            {
                // The accepted switch value is written into the record so updateUI and later
                // requests see it.
                mDeviceEntry.getRecord().setOverspeedswitch(params.getParams().get("overspeedswitch"));
                if (params.getParams().get("overspeedswitch").equals("1")) {
                    // The speed is stored only when the alarm was turned on. E.g. "1" with "90"
                    // stores 90 and shows "90KM/h".
                    mDeviceEntry.getRecord().setOverspeed(ItStringUtil.safeToInt(params.getParams().get("overspeed")));
                    setTxtById(R.id.over_tv,
                            ItStringUtil.safeToString(mDeviceEntry.getRecord().getOverspeed()) + "KM/h");
                    mSwitchOverspeed.setOpened(true);
                } else {
                    mSwitchOverspeed.setOpened(false);
                }
            }
            else if (params.getUrl().equals(Constants.Urls.urlSaveAccAlarmInfo))
            {
                // The switch and the record both take the value that was sent; acctype picks ACC
                // on or ACC off.
                String swi = params.getParams().get("accswitch");
                if (params.getParams().get("acctype").equals(ACCTYPE_ACCON)) {
                    if ("1".equals(swi)) {
                        mSwitchAccon.setOpened(true);
                    }
                    else {
                        mSwitchAccon.setOpened(false);
                    }
                    mDeviceEntry.getRecord().setAcconswitch(swi);
                } else {
                    if ("1".equals(swi)) {
                        mSwitchAccoff.setOpened(true);
                    }
                    else {
                        mSwitchAccoff.setOpened(false);
                    }
                    mDeviceEntry.getRecord().setAccoffswitch(swi);
                }
            }
        }
    }

    /**
     * Does nothing when the id is not in the view; the text is passed through safeToString before
     * being set.
     */
    void setTxtById(int resId, String txt) {
        TextView tv = (TextView) findView(resId);
        if (tv != null) {
            tv.setText(ItStringUtil.safeToString(txt));
        }
    }
}
