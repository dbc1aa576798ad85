/*
 * Shows and edits the user's alarm notification settings. Setting up the view requests the current
 * settings, and a successful reply fills the three switches and the start/end times from the
 * parsed ArmSettingEntry. That entry is then kept as the one editable copy. Switch listeners, the
 * time pickers and the alarm-type screen write into its record, and Save sends the record's fields
 * back. Both network replies arrive in onResponse and are told apart by URL. Until the query
 * succeeds, entry is null: switch taps change only the views, picked times are dropped and Save
 * does nothing.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ArmSettingEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.SwitchView;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ArmSettingActivity extends BaseActivity {

    private final String TAG = "--ArmSettingActivity--";
    private SwitchView mReceiveNo;
    private SwitchView mVibration;
    private SwitchView mAllDay;
    private TextView mStartTime;
    private TextView mEndTime;
    /**
     * Stays null until the settings query returns a parsable reply with a record; every editing
     * path checks it and its record before writing.
     */
    private ArmSettingEntry entry = null;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_arm_setting);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.appNotify));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        mReceiveNo = (SwitchView) findViewById(R.id.switch_view);
        mVibration = (SwitchView) findViewById(R.id.switch_view1);
        mAllDay = (SwitchView) findViewById(R.id.switch_view2);
        mStartTime = (TextView) findViewById(R.id.tv_start);
        mEndTime = (TextView) findViewById(R.id.tv_end);

        // Starts the request only after the switch and time fields are bound, because onResponse
        // writes into them.
        querySettings();

        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // 事件分发
        mReceiveNo.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView t) {
                // Writes 1 into the record so the value sent on save follows the switch; the
                // switch view itself is updated either way, even before settings load.
                if (entry != null && entry.getRecord() != null) {
                    entry.getRecord().setNotifyswitch(1);
                }
                t.setOpened(true);
            }

            @Override
            public void toggleToOff(SwitchView t) {
                if (entry != null && entry.getRecord() != null) {
                    entry.getRecord().setNotifyswitch(0);
                }
                t.setOpened(false);
            }
        });
        mVibration.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView t) {
                if (entry != null && entry.getRecord() != null) {
                    entry.getRecord().setVibrate(1);
                }
                t.setOpened(true);
            }

            @Override
            public void toggleToOff(SwitchView t) {
                if (entry != null && entry.getRecord() != null) {
                    entry.getRecord().setVibrate(0);
                }
                t.setOpened(false);
            }
        });
        // Besides storing the flag, this switch hides the begin/end time row when all-day is on
        // and shows it when off, matching what onResponse does after loading.
        mAllDay.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView t) {
                if (entry != null && entry.getRecord() != null) {
                    entry.getRecord().setWarnallday(1);
                }
                t.setOpened(true);
                findViewById(R.id.time_lly).setVisibility(View.GONE);
            }

            @Override
            public void toggleToOff(SwitchView t) {
                if (entry != null && entry.getRecord() != null) {
                    entry.getRecord().setWarnallday(0);
                }
                t.setOpened(false);
                findViewById(R.id.time_lly).setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 获取当前设置
     */
    private void querySettings() {
        // The dialog shown here is hidden in onResponse, whichever URL replied and whether the
        // result succeeded or not.
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlAlarmsettings, map));
    }

    /**
     * 保存当前设置
     */
    private void saveSettings() {
        // Nothing is sent before settings load, since there is no record to read values from.
        if (entry == null || entry.getRecord() == null) {
            return;
        }
        if (mProssDialog != null) {
            mProssDialog.show();
        }
        HashMap<String, String> map = new HashMap<>();
        // Switch flags go out as the strings "0" or "1" built from the record's ints, for example
        // vibrate 1 becomes "1".
        map.put("notifyswitch", "" + entry.getRecord().getNotifyswitch());
        map.put("vibrate", "" + entry.getRecord().getVibrate());
        map.put("warnallday", "" + entry.getRecord().getWarnallday());
        map.put("begintime", entry.getRecord().getBegintime());
        map.put("endtime", entry.getRecord().getEndtime());
        // The alarm-type selection string kept in the record is sent under the key "alarms";
        // onActivityResult replaces it after the type screen returns.
        map.put("alarms", entry.getRecord().getAlarmsettings());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSaveAlarmSettings, map));
    }

    /**
     * When settings have not loaded, this passes a bean with every alarm type set to 1 and an
     * empty alarmSettings string, and ArmTypesActivity finishes as soon as it gets an empty
     * string.
     */
    public void onArmTypeListener(View view) {
        //打开一个页面,获取当前全部状态
        ArmSettingEntry.RecordBean.AlarmsBean alarmsBean = null;
        if (entry != null && entry.getRecord() != null) {
            alarmsBean = entry.getRecord().getAlarms();
        } else {
            alarmsBean = new ArmSettingEntry.RecordBean.AlarmsBean();
            alarmsBean.setGeofencein(1);
            alarmsBean.setGeofenceout(1);
            alarmsBean.setLowbattery(1);
            alarmsBean.setMoving(1);
            alarmsBean.setOverspeed(1);
            alarmsBean.setPowerdisconnect(1);
            alarmsBean.setSos(1);
            alarmsBean.setVibration(1);
        }
        String alarmSettings = (entry != null && entry.getRecord() != null) ? entry.getRecord().getAlarmsettings() : "";
        Intent intent = new Intent(this, ArmTypesActivity.class);
        intent.putExtra("bean", alarmsBean);
        intent.putExtra("alarmSettings", alarmSettings);
        // Request code 0 is the value onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    public void onStartListener(View view) {
        Intent intent = new Intent(this, DateDialogActivity.class);
        intent.putExtra("title", getStrByResId(R.string.beginTime));
        intent.putExtra("isHM", true);
        startActivity(intent);
        // The pick callback is registered through a static setter on DateDialogActivity right
        // after the dialog starts; it updates the record and the label only when settings have
        // loaded.
        DateDialogActivity.setmDateChooseListener1(new DateDialogActivity.DateChooseListener1() {
            @Override
            public void onUpdata(String date) {
                if (entry != null && entry.getRecord() != null) {
                    entry.getRecord().setBegintime(date);
                    mStartTime.setText(date);
                }
            }
        });
    }

    public void onEndListener(View view) {
        Intent intent = new Intent(this, DateDialogActivity.class);
        intent.putExtra("title", getStrByResId(R.string.endTime));
        intent.putExtra("isHM", true);
        startActivity(intent);
        DateDialogActivity.setmDateChooseListener1(new DateDialogActivity.DateChooseListener1() {
            @Override
            public void onUpdata(String date) {
                if (entry != null && entry.getRecord() != null) {
                    entry.getRecord().setEndtime(date);
                    mEndTime.setText(date);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The string is stored only if the type screen reports RESULT_OK and a record exists; it
        // is sent on the next save, not right away.
        if (requestCode == 0 && resultCode == RESULT_OK && entry != null && entry.getRecord() != null) {
            //获取传过来的通知类型,保存到当前的实体类中
            String settings = data.getStringExtra("settings");
            entry.getRecord().setAlarmsettings(settings);
        }
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProssDialog();
        // Any result code other than the success code shows the mapped error text and leaves entry
        // and the views as they were.
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
        } else {
            if (params.getUrl().equals(Constants.Urls.urlAlarmsettings)) {
                // Replaces entry with the parsed reply; a null result or a missing record returns
                // early and leaves the views with their previous contents.
                entry = mGson.fromJson(json, ArmSettingEntry.class);
                if (entry == null || entry.getRecord() == null) {
                    return;
                }
                //标识设置
                setSwitchByInt(mReceiveNo, entry.getRecord().getNotifyswitch());
                setSwitchByInt(mVibration, entry.getRecord().getVibrate());
                setSwitchByInt(mAllDay, entry.getRecord().getWarnallday());
                if (entry.getRecord().getWarnallday() == 1) {
                    findViewById(R.id.time_lly).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.time_lly).setVisibility(View.VISIBLE);
                }
                // Times go through safeToString so a missing begin or end time does not reach
                // setText as null.
                mStartTime.setText(ItStringUtil.safeToString(entry.getRecord().getBegintime()));
                mEndTime.setText(ItStringUtil.safeToString(entry.getRecord().getEndtime()));
            } else if (params.getUrl().equals(Constants.Urls.urlSaveAlarmSettings)) {
                //保存成功
                showShortToast(getString(R.string.saveSuccess));
            }
        }
    }

    /**
     * Only status 1 opens the switch; 0 and any other value close it.
     */
    private void setSwitchByInt(SwitchView switchView, int status) {
        if (status == 1) { //0关闭1打开
            switchView.setOpened(true);
        } else {
            switchView.setOpened(false);
        }
    }

}
