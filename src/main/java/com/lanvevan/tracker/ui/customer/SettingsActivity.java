/*
 * Shows the customer's display, refresh and unit preferences and lets the user change each one
 * through a dialog. Values live in local storage (mShareData, read and written through
 * SettingsUtil). onResume copies them into the int fields and renders them with showInformation.
 * iniView wires every row to onClick and sends a settings query to the server. A successful reply
 * is saved to storage and re-rendered in onResponse. Unit and engine-idle changes are written
 * locally first and then sent to the server through saveMetrics; choosing a map restarts the whole
 * app.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomSettingsEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.WelcomeActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.utils.TimezoneUtil;
import com.lanvevan.tracker.views.SwitchView;
import com.lanvevan.tracker.views.dialog.CustomDialog;
import com.lanvevan.tracker.views.dialog.CustomMapDialog;
import com.lanvevan.tracker.views.dialog.DriftFilterThresholdDialog;
import com.lanvevan.tracker.views.dialog.MileageUnitDialog;
import com.lanvevan.tracker.views.dialog.PressureUnitDialog;
import com.lanvevan.tracker.views.dialog.RefreshTimeIntervalDialog;
import com.lanvevan.tracker.views.dialog.TemperatureUnitDialog;
import com.lanvevan.tracker.views.dialog.VolumeUnitDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class SettingsActivity extends BaseActivity implements
        View.OnClickListener {

    private final String TAG = "--SettingsActivity--";

    private RelativeLayout rlNotificationSettings;
    private TextView tvMapType, tvTrackingInterval, tvMonitorInterval, tvMileageUnit, tvTimezone, tvTemperatureUnit, tvPressureUnit, tvVolumeUnit;
    /**
     * Cached copies of stored settings, reloaded by showInformation and set by the dialog
     * callbacks; the dialogs use them to preselect the current choice and saveMetrics sends them
     * to the server.
     */
    private int monitorInterval, trackingInterval, mileageUnit, timezone, pressureUnit, temperatureUnit, volumeUnit;
    private SwitchView mSwitchEngineidle;
    private TextView tvDriftFilterThreshold;
    private ImageView ivTips;
    @Override
    protected void iniData() {
        super.iniData();

        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void iniView() {
        super.iniView();

        TextView titleTextView = (TextView) findViewById(R.id.tabs_title);
        titleTextView.setText(getString(R.string.setting));

        TextView rightBtn = (TextView) findViewById(R.id.tabs_right_tv);
        rightBtn.setVisibility(View.GONE);

        rlNotificationSettings = (RelativeLayout) findViewById(R.id.armsetting_rly);
        rlNotificationSettings.setOnClickListener(this);

        findViewById(R.id.language_setting_rly).setOnClickListener(this);
        findViewById(R.id.map_setting_rly).setOnClickListener(this);
        // The map row gets a click listener but is hidden, so the map choice is not offered on
        // this screen as laid out.
        findViewById(R.id.map_setting_rly).setVisibility(View.GONE);

        findViewById(R.id.rly_refresh_monitor).setOnClickListener(this);
        findViewById(R.id.rly_refresh_tracking).setOnClickListener(this);
        findViewById(R.id.rly_mileage_unit).setOnClickListener(this);
        findViewById(R.id.rly_timezone_setting).setOnClickListener(this);

        findViewById(R.id.rly_pressure_unit).setOnClickListener(this);
        findViewById(R.id.rly_temperature_unit).setOnClickListener(this);
        findViewById(R.id.rly_volume_unit).setOnClickListener(this);
        findViewById(R.id.rly_clearfiles).setOnClickListener(this);
        findViewById(R.id.rly_driftfilter).setOnClickListener(this);
        mSwitchEngineidle = (SwitchView) findViewById(R.id.engineidle_switch_view);
        // Only customer type 2 sees the notification settings row; a missing key also counts as 2,
        // so the row is shown by default.
        if (mShareDataUser.getInt("customertype", 2) == 2)
            rlNotificationSettings.setVisibility(View.VISIBLE);
        else
            rlNotificationSettings.setVisibility(View.GONE);

        tvMapType = (TextView) findViewById(R.id.app_map);
        // A missing AppMap key is treated as GOOGLE, the same default that chooseMap uses.
        String appMap = mShareData.getString("AppMap", "GOOGLE");
        tvMapType.setText(getMapDescription(appMap));

        tvMonitorInterval = (TextView) findViewById(R.id.tv_refreshmonitorinterval);
        tvTrackingInterval = (TextView) findViewById(R.id.tv_refreshtrackinterval);
        tvMileageUnit = (TextView) findViewById(R.id.tv_mileageunit);
        tvTimezone = (TextView) findViewById(R.id.tv_timezone);

        tvPressureUnit = (TextView) findViewById(R.id.tv_pressureunit);
        tvTemperatureUnit = (TextView) findViewById(R.id.tv_temperatureunit);
        tvVolumeUnit = (TextView) findViewById(R.id.tv_volumeunit);
        tvDriftFilterThreshold = (TextView) findViewById(R.id.tv_gpsdriftthreshold);
        // The drift filter label is rendered here and after its dialog, not in showInformation, so
        // it is not refreshed on resume.
        showDriftFilter();

        ivTips = (ImageView)findViewById(R.id.iv_tips);
        ivTips.setOnClickListener(this);
        // Each direction flips the switch view explicitly, then stores the new engine-idle state
        // locally and sends it to the server.
        mSwitchEngineidle.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchEngineidle.toggleSwitch(true);
                saveEngineidle(Constants.EngineIdle.ON);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchEngineidle.toggleSwitch(false);
                saveEngineidle(Constants.EngineIdle.OFF);
            }
        });
        // Sent every time the view is initialised; the reply is handled in onResponse, which
        // overwrites local unit settings and re-renders.
        queryCustomerSettings();
    }

    /**
     * A positive threshold is shown with a speed suffix, e.g. 30 becomes "30KM/H". Zero or a
     * negative value shows the disabled text, and visibility is changed only in the positive
     * branch.
     */
    private void showDriftFilter() {
        int driftFilterThreshold = SettingsUtil.getDriftFilterThreshold(mShareData);
        if(driftFilterThreshold > 0) {
            tvDriftFilterThreshold.setVisibility(View.VISIBLE);
            tvDriftFilterThreshold.setText(String.format("%sKM/H", driftFilterThreshold));
        } else {
            tvDriftFilterThreshold.setText(getStrByResId(R.string.disable));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads every setting from storage each time the screen returns to the foreground, so
        // any values stored while it was in the background are shown.
        showInformation();
    }

    /**
     * Loads each stored setting into its field, then formats the fields into the labels and the
     * engine-idle switch; callers rely on it to refresh the whole screen except the map and drift
     * filter labels.
     */
    private void showInformation() {
        timezone = SettingsUtil.getUserTimezone(mShareData);

        monitorInterval = SettingsUtil.getMonitorInterval(mShareData);
        trackingInterval = SettingsUtil.getTrackingInterval(mShareData);
        mileageUnit = SettingsUtil.getMileageUnit(mShareData);
        timezone = SettingsUtil.getUserTimezone(mShareData);
        pressureUnit = SettingsUtil.getPressureUnit(mShareData);
        temperatureUnit = SettingsUtil.getTemperatureUnit(mShareData);
        volumeUnit = SettingsUtil.getVolumeUnit(mShareData);

        tvMonitorInterval.setText(getTimeShow(monitorInterval));
        tvTrackingInterval.setText(getTimeShow(trackingInterval));
        tvTimezone.setText(TimezoneUtil.getTimezoneDesplay(timezone));

        tvMileageUnit.setText(getMileageUnitShowName(mileageUnit));
        tvTemperatureUnit.setText(getTemperatureShow());
        tvPressureUnit.setText(getPressureShow());
        tvVolumeUnit.setText(getVolumeShow());

        int engineIdle = SettingsUtil.getEngineIdle(mShareData);
        mSwitchEngineidle.setOpened(engineIdle == Constants.EngineIdle.ON);
    }

    /**
     * Any value other than Fahrenheit is shown as Celsius.
     */
    private String getTemperatureShow(){
        if(temperatureUnit == Constants.TemperatureUnit.F){
            return getString(R.string.fahrenheit);
        }else {
            return getString(R.string.celsius);
        }
    }

    /**
     * Any value that is neither US nor UK gallons is shown as litres.
     */
    private String getVolumeShow(){
        if(volumeUnit == Constants.VolumeUnit.US_GAL){
            return getString(R.string.usGallons);
        }else if(volumeUnit == Constants.VolumeUnit.UK_GAL){
            return getString(R.string.ukGallons);
        }else{
            return getString(R.string.Litres);
        }
    }

    /**
     * Any value that is neither bar nor kPa is shown as psi.
     */
    private String getPressureShow(){
        if(pressureUnit == Constants.PressureUnit.BAR){
            return getString(R.string.bar);
        }else if(pressureUnit == Constants.PressureUnit.KPA){
            return getString(R.string.KPa);
        }else{
            return getString(R.string.psi);
        }
    }

    /**
     * m is in seconds. Zero shows the "closed" text, 1–59 shows seconds (30 gives "30" plus the
     * seconds suffix), and anything else is shown in whole minutes by integer division (90 gives
     * "1" plus the minutes suffix). A negative value also takes the minutes branch, e.g. -30 gives
     * "0".
     */
    private String getTimeShow(int m) {
        String timeShow;
        if (m == 0) {
            timeShow = getStrByResId(R.string.refreshClose);
        } else if (m > 0 && m < 60) {
            timeShow = m + getStrByResId(R.string.s);
        } else {
            m /= 60;
            timeShow = m + getStrByResId(R.string.m);
        }
        return timeShow;
    }

    /**
     * Any value other than MILE is shown as kilometres.
     */
    private String getMileageUnitShowName(int unit) {
        if(unit == Constants.MileageUnit.MILE) {
            return getStrByResId(R.string.mile);
        } else {
            return getStrByResId(R.string.kilometre);
        }
    }

    /**
     * Compares case-insensitively; an unrecognised value yields an empty label.
     */
    private String getMapDescription(String appmapString) {
        String mapDescription = "";
        if ("BAIDU".equalsIgnoreCase(appmapString)) {
            mapDescription = getString(R.string.baiduMap);
        } else if ("GOOGLE".equalsIgnoreCase(appmapString)) {
            mapDescription = getString(R.string.googleMap);
        }
        return mapDescription;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.armsetting_rly:
                startActivity(new Intent(SettingsActivity.this, ArmSettingActivity.class));
                break;
            case R.id.iv_tips:
                showDriftFilterTips();
                break;
            case R.id.language_setting_rly:
                startActivity(new Intent(SettingsActivity.this, LanguageSettingActivity.class));
                break;
            case R.id.map_setting_rly:
                chooseMap();
                break;
            case R.id.rly_clearfiles:
                startActivity(new Intent(SettingsActivity.this, DownloadFileListActivity.class));
                break;
            case R.id.rly_driftfilter:
                chooseDriftFilter();
                break;
            case R.id.rly_mileage_unit:
                chooseMileageUnit();
                break;
            case R.id.rly_pressure_unit:
                choosePressureUnit();
                break;
            case R.id.rly_refresh_monitor:
                chooseMonitorInterval();
                break;
            case R.id.rly_refresh_tracking:
                chooseTrackingInterval();
                break;
            case R.id.rly_temperature_unit:
                chooseTemperatureUnit();
                break;
            case R.id.rly_timezone_setting:
                startActivity(new Intent(SettingsActivity.this, TimezoneSettingActivity.class));
                break;
            case R.id.rly_volume_unit:
                chooseVolumeUnit();
                break;
        }
    }

    /**
     * An information-only dialog: the left button is hidden, leaving a single button.
     */
    private void showDriftFilterTips() {
        new CustomDialog(this)
                .setTitle(getStrByResId(R.string.tips))
                .setContent(getString(R.string.driftFilterTips))
                .setLeftBtnGone()
                .showDialog();
    }

    private void chooseMap() {
        String appMap = mShareData.getString("AppMap", "GOOGLE");
        CustomMapDialog dialog = new CustomMapDialog(SettingsActivity.this);
        dialog.setMap(appMap);
        dialog.setmDialogLisTener(new CustomMapDialog.MapDialogListener() {
            @Override
            public void onClick(String map) {
                // The choice is stored before the restart below, so the next launch reads the new
                // map value.
                mShareData.setString("AppMap", map);
                tvMapType.setText(getMapDescription(map));
                finish();

                // Restart the app so the new map provider takes effect
                Intent intent = new Intent(SettingsActivity.this, WelcomeActivity.class);
                // CLEAR_TASK with NEW_TASK starts the welcome screen as a fresh task and removes
                // the existing activities.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Ends the current process so nothing loaded with the old map setting stays in
                // memory.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        dialog.showDialog();
    }

    /**
     * Opens with the current monitor interval preselected; the callback stores the new interval
     * and re-renders. No server request is made for intervals.
     */
    private void chooseMonitorInterval() {
        RefreshTimeIntervalDialog dialog = new RefreshTimeIntervalDialog(SettingsActivity.this,
                getStrByResId(R.string.monitorRefreshTime));
        dialog.setInterval(monitorInterval);
        dialog.setmDialogLisTener(new RefreshTimeIntervalDialog.IntervalDialogListener() {
            @Override
            public void onClick(int interval) {
                SettingsUtil.setMonitorInterval(mShareData, interval);
                monitorInterval = interval;
                // showInformation reloads monitorInterval from storage, so the stored value, not
                // the assignment above, is what ends up displayed.
                showInformation();
            }
        });
        dialog.showDialog();
    }

    /**
     * Same flow as chooseMonitorInterval, but for the tracking interval; it is also stored only
     * locally.
     */
    private void chooseTrackingInterval() {
        RefreshTimeIntervalDialog dialog = new RefreshTimeIntervalDialog(SettingsActivity.this,
                getStrByResId(R.string.trackRefreshTime));
        dialog.setInterval(trackingInterval);
        dialog.setmDialogLisTener(new RefreshTimeIntervalDialog.IntervalDialogListener() {
            @Override
            public void onClick(int interval) {
                SettingsUtil.setTrackingInterval(mShareData, interval);
                trackingInterval = interval;
                showInformation();
            }
        });
        dialog.showDialog();
    }

    /**
     * The current threshold is read straight from storage rather than from a field. After a
     * choice, only the drift filter label is refreshed.
     */
    private void chooseDriftFilter() {
        DriftFilterThresholdDialog dialog = new DriftFilterThresholdDialog(SettingsActivity.this,
                getStrByResId(R.string.titleDriftFilter));
        dialog.setInterval(SettingsUtil.getDriftFilterThreshold(mShareData));
        dialog.setmDialogLisTener(new DriftFilterThresholdDialog.IntervalDialogListener() {
            @Override
            public void onClick(int threshold) {
                SettingsUtil.setDriftFilterThreshold(mShareData, threshold);
                showDriftFilter();
            }
        });
        dialog.showDialog();
    }

    private void chooseMileageUnit() {
        MileageUnitDialog dialog = new MileageUnitDialog(SettingsActivity.this);
        dialog.setUnit(mileageUnit);
        dialog.setmDialogLisTener(new MileageUnitDialog.MileageUnitDialogListener() {
            @Override
            public void onClick(int unit) {

                SettingsUtil.setMileageUnit(mShareData, unit);
                // The field must be updated before saveDistanceMetrics, because saveMetrics sends
                // the field's value, not the argument.
                mileageUnit = unit;
                saveDistanceMetrics();
                showInformation();
            }
        });
        dialog.showDialog();
    }

    private void choosePressureUnit() {
        PressureUnitDialog dialog = new PressureUnitDialog(SettingsActivity.this);
        dialog.setUnit(pressureUnit);
        dialog.setmDialogLisTener(new PressureUnitDialog.PressureUnitDialogListener() {
            @Override
            public void onClick(int unit) {
                SettingsUtil.setPressureUnit(mShareData, unit);
                // The field is assigned before savePressureMetrics because that call sends
                // pressureUnit.
                pressureUnit = unit;
                savePressureMetrics();
                showInformation();
            }
        });
        dialog.showDialog();
    }

    private void chooseTemperatureUnit() {
        TemperatureUnitDialog dialog = new TemperatureUnitDialog(SettingsActivity.this);
        dialog.setUnit(temperatureUnit);
        dialog.setmDialogLisTener(new TemperatureUnitDialog.TemperatureUnitDialogListener() {
            @Override
            public void onClick(int unit) {
                SettingsUtil.setTemperatureUnit(mShareData, unit);
                // The field is assigned before saveTemperatureMetrics because that call sends
                // temperatureUnit.
                temperatureUnit = unit;
                saveTemperatureMetrics();
                showInformation();
            }
        });
        dialog.showDialog();
    }

    private void chooseVolumeUnit() {
        VolumeUnitDialog dialog = new VolumeUnitDialog(SettingsActivity.this);
        dialog.setUnit(volumeUnit);
        dialog.setmDialogLisTener(new VolumeUnitDialog.VolumeUnitDialogListener() {
            @Override
            public void onClick(int unit) {
                SettingsUtil.setVolumeUnit(mShareData, unit);
                // The field is assigned before saveVolumeMetrics because that call sends
                // volumeUnit.
                volumeUnit = unit;
                saveVolumeMetrics();
                showInformation();
            }
        });
        dialog.showDialog();
    }

    /**
     * The server key for each setting differs from its local name: pressure, distance, accidle,
     * temperature and capacity (volume).
     */
    private void savePressureMetrics(){
        saveMetrics("pressure",pressureUnit);
    }

    private void saveDistanceMetrics(){
        saveMetrics("distance",mileageUnit);
    }

    /**
     * Writes the engine-idle state locally, then sends it under the "accidle" key. Unlike the unit
     * choosers, it does not re-render afterwards.
     */
    private void saveEngineidle(int engineidle){
        SettingsUtil.setEngineIdle(mShareData, engineidle);
        saveMetrics("accidle", engineidle);
    }

    private void saveTemperatureMetrics(){
        saveMetrics("temperature",temperatureUnit);
    }

    private void saveVolumeMetrics(){
        saveMetrics("capacity",volumeUnit);
    }

    /**
     * Shows the progress dialog and posts a single-entry map with the value as a decimal string,
     * e.g. key "distance" with 1 becomes {"distance": "1"}. This activity is the callback, and
     * onResponse hides the dialog. The local value is already stored, so it stays changed even if
     * the server replies with an error.
     */
    private void saveMetrics(String key,int metrics){
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key,""+metrics);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSaveCustomerSettings, map));
    }

    /**
     * Sends an empty parameter map; the reply's URL is matched in onResponse to tell it apart from
     * save requests.
     */
    private void queryCustomerSettings(){
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlGetCustomerSettings, map));
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams httpPackageParams) {
        super.onResponse(s, call, response, httpPackageParams);

        hideProssDialog();
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }

        if (httpPackageParams.getUrl().equals(Constants.Urls.urlGetCustomerSettings)) {
            CustomSettingsEntry entry = mGson.fromJson(s, CustomSettingsEntry.class);
            // A reply with no parsable entry or no record leaves the local settings untouched.
            if (entry == null || entry.getRecord() == null) {
                return;
            }
            SettingsUtil.saveUserUnitSettings(entry, mShareData);
            showInformation();
        }
        // A successful timezone-edit reply closes this screen.
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlEditTimezone)) {
            finish();
        }
    }
}
