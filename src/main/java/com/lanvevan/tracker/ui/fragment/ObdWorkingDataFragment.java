/*
 * Fragment that shows a vehicle's OBD working data. It inflates its layout and sets up the tab
 * title views once the activity exists. Each entry passed to setObdEntry then refills every text
 * view from that entry's working data. Most readings go through CalculateUtil with the activity,
 * which formats them for display in units. Voltage and RPM are shown as raw values with a suffix.
 */
package com.lanvevan.tracker.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

/**
 * 工作数据界面
 */
public class ObdWorkingDataFragment extends BaseFragment {
    private static final String TAG = "ObdWorkingDataFragment";
    private long mDeviceid = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in the inherited mView field as well as returned.
        mView = inflater.inflate(R.layout.fragment_obd_workingdata, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only after the base class's own setup, so the inherited title view may already be
        // bound.
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Logs the hidden flag at error level; the visibility change does nothing else here.
        Log.e(TAG, getClass().getName() + "返回值" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setObdEntry(ObdDataEntry obdEntry) {
        super.setObdEntry(obdEntry);
        // The inherited mObdEntry is checked after the base call, so updateUi runs only when that
        // field is non-null.
        if (mObdEntry != null) {
            updateUi();
        }
    }
    private void initView() {
        // Title views are set up only when the base class supplies a title view.
        if (this.mTabsTitleTv != null) {
            iniTitleViews();
        }

    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A tap on the right tab does nothing beyond the base class's handling.
            case R.id.tabs_right:
                break;
            default:
                break;
        }
    }

    /**
     * 更新界面
     */
    private void updateUi() {
        // The working data is used without a null check, so the entry must carry it.
        ObdDataEntry.WorkingdataBean mWorkingdata = this.mObdEntry.getWorkingdata();
        this.setTextById(R.id.tv_obd_lastestupdate, ItStringUtil.safeToString(DateUtil.getStringTimeByLong(mWorkingdata.getLastestupdatetime())));
        this.setTextById(R.id.tv_obd_remainfuel, mWorkingdata.getRemainfuel());
        this.setTextById(R.id.tv_obd_battery, mWorkingdata.getRemainpower());
        this.setTextById(R.id.tv_obd_fuelconsumption, CalculateUtil.getVolumeDisplay(getActivity(), mWorkingdata.getTotalfuelconsumer()));
        this.setTextById(R.id.tv_obd_temperature, CalculateUtil.getTemperatureUnitDisplay(getActivity(), mWorkingdata.getEnvironmenttemperature()));
        this.setTextById(R.id.tv_obd_engineload, mWorkingdata.getEngineload());
        this.setTextById(R.id.tv_obd_speed, CalculateUtil.getSpeedDisplay(getActivity(), mWorkingdata.getVehiclespeed()));
        this.setTextById(R.id.tv_obd_odometer, CalculateUtil.getMileageDisplay(getActivity(), mWorkingdata.getTotalmileage()));
        this.setTextById(R.id.tv_obd_instantfuelconsumer, CalculateUtil.getInstantFuelDisplay(getActivity(), mWorkingdata.getInstantfuleconsumer()));
        // Voltage is appended to a literal unit with no conversion, for example 12.6 becomes
        // "12.6V".
        this.setTextById(R.id.tv_obd_voltage, mWorkingdata.getVoltage() + "V");
        this.setTextById(R.id.tv_obd_mileage, CalculateUtil.getMileageDisplay(getActivity(), mWorkingdata.getTripmileage()));
        // The RPM label comes from a string resource, so its wording follows the locale.
        this.setTextById(R.id.tv_obd_rpm, mWorkingdata.getRpm() + getStrByResId(R.string.rpm));
        this.setTextById(R.id.tv_obd_coolanttemperature, CalculateUtil.getTemperatureUnitDisplay(getActivity(), mWorkingdata.getCoolanttemperature()));
        this.setTextById(R.id.tv_obd_tripfuelconsumption, CalculateUtil.getVolumeDisplay(getActivity(), mWorkingdata.getTripfuelconsumer()));
    }

}
