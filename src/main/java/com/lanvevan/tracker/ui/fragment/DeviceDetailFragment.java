/*
 * Shows one tracked device's details and acts on taps on its rows. Data arrives through
 * setDeviceEntry, which stores the entry in the base class and fills every view through upDateUI.
 * onClick sends a tap to one of four places: the edit screen, the alarm, tire or OBD screens, a
 * clipboard copy of the IMEI or plate number, or a phone call to the SIM number. The call first
 * checks CALL_PHONE permission. When the system answers the request, onRequestPermissionsResult
 * either places the call through realCall or shows a dialog that links to the app's settings page.
 */
package com.lanvevan.tracker.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.ui.Device.AlarmActivity;
import com.lanvevan.tracker.ui.Device.DeviceEditActivity;
import com.lanvevan.tracker.ui.Device.DeviceObdActivity;
import com.lanvevan.tracker.ui.Device.TirePressureActivity;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.PermissionUtil;

/**
 * Uses the entry, header views and helpers inherited from BaseFragment, so the entry must be set
 * before taps or refreshes do anything.
 */
public class DeviceDetailFragment extends BaseFragment {
    private static final String TAG = "DeviceDetailFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"3  --  onCreateView()");
        mView = inflater.inflate(R.layout.fragment_message, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, because the view setup below needs the inflated
        // layout and the header views.
        iniView();
    }


    private void iniView() {
        //edit
        if (mTabsTitleTv != null) {
            iniTitleViews();
            mTabsRightTextView.setVisibility(View.VISIBLE);

            ((TextView) mTabsRightTextView).setText(getString(R.string.edit));
            // Each id passed here has a matching case in onClick's switch.
            setOnClickById(mTabsRightTextView.getId());
        }
        setOnClickById(R.id.message_arm);
        setOnClickById(R.id.rly_message_tire);
        setOnClickById(R.id.rly_message_obd);
        setOnClickById(R.id.message_imei);
        setOnClickById(R.id.message_sim);
        setOnClickById(R.id.message_car_code);
    }


    /**
     * Any count above zero shows the alarm dot; zero or a negative count hides it. For example, 3
     * shows it and 0 hides it.
     */
    public void setUnreadAlarmsCount(int unreadCount) {
        if (unreadCount > 0) {//有未读消息
            findView(R.id.arm_staus).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.arm_staus).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until setDeviceEntry has supplied data, because every case below reads
        // from the entry.
        if (mDeviceEntry == null) {
            return;
        }

        super.onClick(v);
        switch (v.getId()) {
            case R.id.tabs_right_tv:
                Intent intent = new Intent(getActivity(), DeviceEditActivity.class);
                // Passes the whole record to the edit screen under the key "bean".
                intent.putExtra("bean", mDeviceEntry.getRecord());
                startActivity(intent);
                break;
            case R.id.message_arm:
                skipActivity(AlarmActivity.class);
                break;
            case R.id.rly_message_tire:
                skipActivity(TirePressureActivity.class);
                break;
            case R.id.rly_message_obd:
                skipActivity(DeviceObdActivity.class);
                break;
            case R.id.message_sim:
                call();
                break;
            case R.id.message_car_code:
                CommonUtils.setClipboard(getActivity(), ItStringUtil.safeToString(mDeviceEntry.getRecord().getCarnumber()));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.message_imei:
                CommonUtils.setClipboard(getActivity(), ItStringUtil.safeToString(mDeviceEntry.getRecord().getImei()));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
        }
    }

    /**
     * Calls directly when CALL_PHONE is already granted. Otherwise it asks for it, and the call
     * continues in onRequestPermissionsResult under the same request code.
     */
    private void call() {
        if (PermissionUtil.checkPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
            realCall();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, Constants.PermissionRequestCode.CALL_PHONE);
        }

    }

    /**
     * Public so the permission callback can place the call once access is granted. A missing or
     * empty SIM number quietly does nothing.
     */
    public void realCall() {

        String simcard = mDeviceEntry.getRecord().getSimcard();
        if (ItStringUtil.isEmpty(simcard)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ItStringUtil.safeToString(simcard)));
        // Any failure to start the dialer is caught and dropped, so a tap never crashes the
        // screen.
        try {
            startActivity(intent);
        } catch (Exception e) {
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the CALL_PHONE request code is handled here. An empty grant array counts as a
        // denial and leads to the settings dialog.
        if (requestCode == Constants.PermissionRequestCode.CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                realCall();
            } else {
                showMissingPermissionDialog();
            }
        }
    }

    /**
     * 显示权限不足提示信息的对话框
     */
    private void showMissingPermissionDialog() {
        // The dialog that is shown is the one builder.show() creates after the buttons are set.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.permissionhint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // The settings button opens this app's system details page, where the user can grant the
        // permission by hand.
        builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds the package: URI from the host activity, so this needs the fragment to be
        // attached.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }


    @Override
    public void setDeviceEntry(DeviceAndGpsoneEntry entry) {
        super.setDeviceEntry(entry);
        // A null entry leaves the current views unchanged instead of clearing them.
        if (mDeviceEntry != null) {
            upDateUI();
        }
    }


    public void upDateUI() {
        // Returns early when detached, because the speed and status text below are resolved
        // through the activity.
        if (getActivity() == null) {
            return;
        }
        if (mDeviceEntry == null || mDeviceEntry.getRecord() == null) {
            return;
        }
        setTxtById(R.id.message_device_name_tv, ItStringUtil.safeToString(mDeviceEntry.getRecord().getDevicename()));
        setTxtById(R.id.message_device_imei_tv, ItStringUtil.safeToString(mDeviceEntry.getRecord().getImei()));
        setTxtById(R.id.message_device_sim_tv, ItStringUtil.safeToString(mDeviceEntry.getRecord().getSimcard()));
        setTxtById(R.id.message_device_car_code_tv, ItStringUtil.safeToString(mDeviceEntry.getRecord().getCarnumber()));
        setTxtById(R.id.message_device_type_tv, ItStringUtil.safeToString(mDeviceEntry.getRecord().getDevicetype()));
        // The first two dates show only year, month and day. The GPS and heartbeat fields below go
        // through the full time formatter.
        setTxtById(R.id.message_device_starttime_tv, ItStringUtil.safeToString(DateUtil.getYMDByLongTime(mDeviceEntry.getRecord().getOnlinetime())));
        setTxtById(R.id.message_device_endtime_tv, ItStringUtil.safeToString(DateUtil.getYMDByLongTime(mDeviceEntry.getRecord().getDistributortime())));
        setTxtById(R.id.message_device_gpstime_tv, ItStringUtil.safeToString(DateUtil.getStringTimeByLong(mDeviceEntry.getRecord().getGpstime())));
        setTxtById(R.id.message_device_lasttime_tv, ItStringUtil.safeToString(DateUtil.getStringTimeByLong(mDeviceEntry.getRecord().getHearttime())));
        setTxtById(R.id.message_device_speed_tv, CalculateUtil.getSpeedDisplay(getActivity(), mDeviceEntry.getRecord().getSpeed()));
        setTxtById(R.id.message_device_lat_tv, CalculateUtil.buildCoordinate(mDeviceEntry.getRecord().getLat(), mDeviceEntry.getRecord().getLng()));

        // The device state comes from the system, heartbeat and server times together with the
        // current speed and its overspeed limit. DeviceUtil then turns it into display text.
        int status = DeviceUtil.getStatus(mDeviceEntry.getRecord().getSystime(), mDeviceEntry.getRecord().getHearttime(),
                mDeviceEntry.getRecord().getServertime(), mDeviceEntry.getRecord().getSpeed(), mDeviceEntry.getRecord().getOverspeed());
        setTxtById(R.id.message_device_status_tv, ItStringUtil.safeToString(DeviceUtil.getStatusTxt(getActivity(), status)));
        // Accstatus 1 shows "on" and 0 shows "off". Any other value blanks the field, so no stale
        // text stays behind.
        if (mDeviceEntry.getRecord().getAccstatus() == 1) {
            setTxtById(R.id.message_device_acc_tv, getStrByResId(R.string.on));
        } else if (mDeviceEntry.getRecord().getAccstatus() == 0) {
            setTxtById(R.id.message_device_acc_tv, getStrByResId(R.string.off));
        } else {
            setTxtById(R.id.message_device_acc_tv, "");
        }

        ImageView imageView = (ImageView) findView(R.id.message_device_icon_iv);
        imageView.setImageResource(MarkerIconUtil.getStatusImgId(mDeviceEntry.getRecord().getIcontype()));

        // The tire row shows only when the device reports tire pressure. Its alarm dot is toggled
        // only inside that branch, so when the row is hidden the dot keeps its last state.
        if (mDeviceEntry.getRecord().isHastirepressure()) {
            findView(R.id.rly_message_tire).setVisibility(View.VISIBLE);
            if (mDeviceEntry.getRecord().isHastirealarm()) {
                findView(R.id.v_tire_status).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.v_tire_status).setVisibility(View.GONE);
            }
        } else {
            findView(R.id.rly_message_tire).setVisibility(View.GONE);
        }

        // OBD data is an int flag, and only the value 1 counts. Any other value hides the row.
        if (mDeviceEntry.getRecord().getHasobddata() == 1) {
            findView(R.id.rly_message_obd).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.rly_message_obd).setVisibility(View.GONE);
        }

    }

    /**
     * Skips ids missing from the layout. Each text goes through safeToString a second time, so a
     * null from a formatter still ends up as safe text.
     */
    void setTxtById(int id, String txt) {
        TextView tv = (TextView) findView(id);
        if (tv != null) {
            tv.setText(ItStringUtil.safeToString(txt));
        }
    }

}
