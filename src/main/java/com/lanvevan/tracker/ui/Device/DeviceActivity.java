package com.lanvevan.tracker.ui.Device;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.LocaleChangeReceiver;
import com.lanvevan.tracker.model.AppUpdataEntry;
import com.lanvevan.tracker.model.ArmUnreadEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.base.BaseFragmentActivity;
import com.lanvevan.tracker.ui.fragment.DeviceDetailFragment;
import com.lanvevan.tracker.ui.fragment.TrackingFragment;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.utils.VersionUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设备页，使用底部Tab切换
 */
public class DeviceActivity extends BaseFragmentActivity {


    private TabLayout mTabLayout;
    private TextView mArmUnredTv;

    /**
     * 返回键小箭头是否显示
     */
    private boolean mShowBack = true;

    private FragmentManager mManager;
    private FragmentTransaction mTransaction = null;
    private Fragment[] fragments = new Fragment[4];
    private LocaleChangeReceiver receiver;

    private int[] tableName = null;
    private int[] tabImg = null;
    private long mDeviceId = 0;
    private IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_device);

        mManager = getFragmentManager();
        mShowBack = getIntent().getBooleanExtra("mShowBack", true);
        iniData();
        iniView();
        if (GpsApplication.getInstance().getAccInfo() == null) {
            GpsApplication.getInstance().iniAccountInfo();
        }

        receiver = new LocaleChangeReceiver();
        registerReceiver(receiver, filter);

        mDeviceId = GpsApplication.getInstance().getAccInfo().getDeviceid();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mDeviceEntry == null) {
            setfragment(0);
        }
    }

    private void iniData() {
        tableName = new int[]{
                R.string.track,
                R.string.playback,
                R.string.message,
                R.string.setting};
        tabImg = new int[]{
                R.drawable.selector_tab_gz,
                R.drawable.selector_tab_playback,
                R.drawable.selector_tab_message,
                R.drawable.selector_tab_device_setting};
    }

    private void iniView() {
        mArmUnredTv = findViewById(R.id.arm_unread);
        mTabLayout = findViewById(R.id.tablayout);
        for (int i = 0; i < 4; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(getTabView(i));
            if (i == 0) {
                mTabLayout.addTab(tab, true);
            } else {
                mTabLayout.addTab(tab, false);
            }
        }

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setfragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        boolean isCheck = getIntent().getBooleanExtra("checkversion", false);
        int customertype = mShareDataUser.getInt("customertype", -1);
        if (!isCheck) {
            checkVersion();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDataArmUnread();
        loadDataDeviceIniInfo();
    }

    private void checkVersion() {
        HashMap<String, String> map = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCheckAppVersion, map));
    }


    long lastLoadTime = 0;
    DeviceAndGpsoneEntry mDeviceEntry = null;

    void loadArmUnreadAfter() {
        mArmUnredTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                long nowCurrentTime = System.currentTimeMillis();
                if (lastLoadTime == -1) {
                    return;
                }
                if ((lastLoadTime == 0) || (nowCurrentTime - lastLoadTime) > 30000) {
                    lastLoadTime = nowCurrentTime;
                    loadDataArmUnread();
                }
            }
        }, 30000);
    }


    /**
     * 创建Tab
     *
     * @param position Tab位置
     * @return View
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(this).inflate(R.layout.view_main_tab, null);
        TextView tv = v.findViewById(R.id.tv_tab);
        tv.setText(tableName[position]);
        ImageView img = v.findViewById(R.id.iv_tab);
        img.setImageResource(tabImg[position]);
        return v;
    }

    /**
     * 切换Fragment
     * 0  实时监控
     * 1   轨迹查询
     * 2  消息
     * 3   设置
     *
     * @param position 要显示的Tab位置
     */
    public void setfragment(int position) {

        mTabLayout.getTabAt(position).select();
        fragments = new Fragment[4];
        fragments[0] = mManager.findFragmentById(R.id.fragmenttrack);
        fragments[1] = mManager.findFragmentById(R.id.fragmentplayback);
        fragments[2] = mManager.findFragmentById(R.id.fragmentinformation);
        fragments[3] = mManager.findFragmentById(R.id.fragmentsettings);

        mTransaction = mManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (!mShowBack) {
                ((BaseFragment) fragments[i]).hideBackView();
            }
            if (i == position) {
                mTransaction.show(fragments[i]);
            } else {
                mTransaction.hide(fragments[i]);
            }
        }
        mTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void loadDataDeviceIniInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", ItStringUtil.safeToString(mDeviceId));
        map.put("maptype", "GOOGLE");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceAndGpsone, map));
    }

    private void loadDataArmUnread() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", ItStringUtil.safeToString(mDeviceId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlUnreadAlarmNumber, map));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabLayout = null;
        lastLoadTime = -1;
        if (versionUtils != null) {
            versionUtils.setCancle(false);
        }
        unregisterReceiver(receiver);
    }

    private VersionUtils versionUtils = null;

    @Override
    public void onResponse(String content, Call call, Response response, final HttpPackageParams params) {
        super.onResponse(content, call, response, params);
        if (HttpUtils.getResultByJson(content) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(content), this));
            if (mTabLayout != null) {
                mTabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTabLayout == null) {
                            return;
                        }
                        loadDataDeviceIniInfo();
                    }
                }, 1000 * 5);
            }

            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlDeviceAndGpsone)) {//设备信息
            try {
                mDeviceEntry = mGson.fromJson(content, DeviceAndGpsoneEntry.class);
            } catch (Exception e) {
            }
            if (mDeviceEntry == null) {
                return;
            }
            for (int i = 0; i < fragments.length; i++) {
                ((BaseFragment) fragments[i]).setTitle(ItStringUtil.safeToString(mDeviceEntry.getRecord().getDevicename()));
                ((BaseFragment) fragments[i]).setDeviceEntry(mDeviceEntry);
            }

        } else if (params.getUrl().equals(Constants.Urls.urlCheckAppVersion)) {
            AppUpdataEntry entry = null;
            try {
                entry = mGson.fromJson(content, AppUpdataEntry.class);
            } catch (Exception e) {
            }
            if (entry == null || entry.getRecord() == null) {
                SettingsUtil.setForceUpdateVersionInfo(mShareData, null);
                return;
            }
            if (entry.getRecord().getVersioncode() > CommonUtils.getAppVersionCode(this)) {
                if (versionUtils == null) {
                    versionUtils = new VersionUtils(this, entry.getRecord().getDownloadurl(), entry.getRecord().getUpdateshow());
                    versionUtils.downloadNewVersion(entry);
                }
            } else {
                SettingsUtil.setForceUpdateVersionInfo(mShareData, null);
            }
        } else if (params.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber)) {
            ArmUnreadEntry entry = null;
            try {
                entry = mGson.fromJson(content, ArmUnreadEntry.class);
            } catch (Exception e) {
            }

            if (entry == null) {
                return;
            }

            int unreadNuber = entry.getRecord();
            if (unreadNuber > Constants.DeviceConfig.ArmUnreadCount) {
                unreadNuber = Constants.DeviceConfig.ArmUnreadCount;
            }

            if (unreadNuber > 0) {
                mArmUnredTv.setVisibility(View.VISIBLE);
                mArmUnredTv.setText(ItStringUtil.safeToString(unreadNuber));
            } else {
                mArmUnredTv.setVisibility(View.GONE);
            }

            if (fragments[2] != null) {
                ((DeviceDetailFragment) fragments[2]).setUnreadAlarmsCount(unreadNuber);
            }

            loadArmUnreadAfter();

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.PermissionRequestCode.CALL_PHONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((DeviceDetailFragment) fragments[2]).realCall();
                } else {
                    showMissingPermissionDialog();
                }
            }
            break;
            case Constants.PermissionRequestCode.LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((TrackingFragment) fragments[0]).locationSelf();
                }
            }
        }
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceActivity.this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.permissionhint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

}
