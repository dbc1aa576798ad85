/*
 * The customer's home screen. It shows four tabs bound to four fragments declared in the activity
 * layout, and selecting a tab shows that tab's fragment and hides the other three. Every network
 * reply comes back to onResponse and is routed by URL: the unread-alarm count updates a badge and
 * schedules another poll 30 seconds later, the unread-message count goes to the "me" fragment, and
 * the version check may start an update download. The polling chain shares lastLoadTime with
 * onDestroy, which sets it to -1 so a pending poll stops.
 */
package com.lanvevan.tracker.ui.customer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseFragmentActivity;
import com.lanvevan.tracker.ui.fragment.MeFragment;
import com.lanvevan.tracker.ui.fragment.MonitorFragment;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.utils.VersionUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 客户首页，使用底部Tab切换：监控、目标、告警、我的
 */
public class MainActivity extends BaseFragmentActivity {

    private TabLayout mTabLayout;
    private TextView mArmUnredTv;

    private FragmentManager mManager;
    /**
     * Index matches tab position. The array is refilled by setfragment and read by onResponse
     * (index 3) and onRequestPermissionsResult (index 0), so its entries stay null until
     * setfragment first runs.
     */
    private Fragment[] fragments = new Fragment[4];
    private LocaleChangeReceiver receiver;
    /**
     * Locale-change broadcasts are received while the activity exists: registered in onCreate and
     * unregistered in onDestroy, which must stay paired.
     */
    private IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);

    /**
     * Parallel arrays indexed by tab position, holding the title string and the selector drawable.
     * Both are filled by iniData and read by getTabView.
     */
    private int[] tableName = null;
    private int[] tabImg = null;

    private VersionUtils versionUtils = null;
    /**
     * 0 means no delayed poll has run yet, -1 means the activity is destroyed and polling must
     * stop, and any other value is the time in milliseconds of the last delayed poll.
     */
    long lastLoadTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mManager = getFragmentManager();
        // iniData must run before iniView, because getTabView reads tableName and tabImg, which
        // are null until then.
        iniData();
        iniView();
        if (GpsApplication.getInstance().getAccInfo() == null) {
            GpsApplication.getInstance().iniAccountInfo();
        }

        receiver = new LocaleChangeReceiver();
        registerReceiver(receiver, filter);

        // Runs after iniView because it selects a tab on mTabLayout. At that point the first tab
        // is already selected, so this only syncs the fragments.
        setfragment(0);

        // 启动页已经检查过版本时不再检查
        if (!getIntent().getBooleanExtra("checkversion", false)) {
            checkVersion();
        }
    }

    private void iniData() {
        tableName = new int[]{
                R.string.monitor,
                R.string.target,
                R.string.alarm,
                R.string.me};
        tabImg = new int[]{
                R.drawable.selector_tab_monitor,
                R.drawable.selector_tab_target,
                R.drawable.selector_tab_alarm,
                R.drawable.selector_tab_me};
    }

    private void iniView() {
        mArmUnredTv = findViewById(R.id.arm_unread);
        mTabLayout = findViewById(R.id.tablayout);
        // The count 4 must match the lengths of tableName, tabImg and fragments.
        for (int i = 0; i < 4; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(getTabView(i));
            // Only tab 0 is selected while being added. The listener is attached afterwards, so
            // adding tabs does not call setfragment.
            mTabLayout.addTab(tab, i == 0);
        }

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // setfragment re-selects this already selected tab. That reaches the empty
                // onTabReselected, so there is no loop.
                setfragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume refreshes both counts, so the badges catch up after returning from other
        // screens.
        loadDataArmUnread();
        loadDataMessageUnread();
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
     * 0 监控
     * 1 目标
     * 2 告警
     * 3 我的
     *
     * @param position 要显示的Tab位置
     */
    public void setfragment(int position) {
        // Keeps the tab bar in sync when the method is called from code. For a tab that is already
        // selected, this only reaches the empty reselect callback.
        mTabLayout.getTabAt(position).select();
        // Looked up on every call from the layout's fragment ids. All four must exist, since show
        // or hide is called on every entry.
        fragments[0] = mManager.findFragmentById(R.id.fragmentmonitor);
        fragments[1] = mManager.findFragmentById(R.id.fragmentdevice);
        fragments[2] = mManager.findFragmentById(R.id.fragmentalarm);
        fragments[3] = mManager.findFragmentById(R.id.fragmentme);

        FragmentTransaction transaction = mManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == position) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // commit schedules the transaction to run on the main thread, so the show and hide take
        // effect shortly after this returns.
        transaction.commit();
    }

    private void checkVersion() {
        HashMap<String, String> map = new HashMap<>();
        // The reply comes back to onResponse under urlCheckAppVersion.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCheckAppVersion, map));
    }

    /**
     * 未读告警数，30秒轮询
     */
    private void loadDataArmUnread() {
        HashMap<String, String> map = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlUnreadAlarmNumber, map));
    }

    void loadArmUnreadAfter() {
        // Posted on the badge view so the check runs on the main thread 30000 ms later.
        mArmUnredTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                long nowCurrentTime = System.currentTimeMillis();
                // Set by onDestroy. A poll still pending after the activity is gone returns here
                // without a request.
                if (lastLoadTime == -1) {
                    return;
                }
                // Skips a poll if another ran in the last 30 seconds. Example: a reply at t=0
                // schedules a run at t=30s, and because lastLoadTime is 0 it polls and records
                // 30s. A second chain's run arriving at t=45s sees 15000 ms and does nothing.
                if ((lastLoadTime == 0) || (nowCurrentTime - lastLoadTime) > 30000) {
                    lastLoadTime = nowCurrentTime;
                    loadDataArmUnread();
                }
            }
        }, 30000);
    }

    /**
     * 未读通知消息数
     */
    private void loadDataMessageUnread() {
        HashMap<String, String> map = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMessageUnreadCount, map));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabLayout = null;
        // Stops any delayed poll already posted, through the -1 check in loadArmUnreadAfter.
        lastLoadTime = -1;
        unregisterReceiver(receiver);
    }

    @Override
    public void onResponse(String content, Call call, Response response, HttpPackageParams params) {
        super.onResponse(content, call, response, params);
        // Applies to all three URLs. A failed unread-alarm reply therefore shows a toast and does
        // not schedule the next poll.
        if (HttpUtils.getResultByJson(content) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(content), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber)) {
            ArmUnreadEntry entry = null;
            try {
                entry = mGson.fromJson(content, ArmUnreadEntry.class);
            } catch (Exception e) {
            }
            if (entry == null) {
                return;
            }
            int unreadNuber = entry.getRecord();
            // Counts above Constants.DeviceConfig.ArmUnreadCount show that constant on the badge
            // instead.
            if (unreadNuber > Constants.DeviceConfig.ArmUnreadCount) {
                unreadNuber = Constants.DeviceConfig.ArmUnreadCount;
            }
            // Zero or negative counts hide the badge.
            if (unreadNuber > 0) {
                mArmUnredTv.setVisibility(View.VISIBLE);
                mArmUnredTv.setText(ItStringUtil.safeToString(unreadNuber));
            } else {
                mArmUnredTv.setVisibility(View.GONE);
            }
            // The next poll is scheduled only after a reply that parsed, so a parse failure ends
            // the polling chain until the next onResume.
            loadArmUnreadAfter();
        } else if (params.getUrl().equals(Constants.Urls.urlMessageUnreadCount)) {
            ArmUnreadEntry entry = null;
            try {
                entry = mGson.fromJson(content, ArmUnreadEntry.class);
            } catch (Exception e) {
            }
            if (entry == null || fragments[3] == null) {
                return;
            }
            ((MeFragment) fragments[3]).setUnreadAlarmsCount(entry.getRecord());
        } else if (params.getUrl().equals(Constants.Urls.urlCheckAppVersion)) {
            AppUpdataEntry entry = null;
            try {
                entry = mGson.fromJson(content, AppUpdataEntry.class);
            } catch (Exception e) {
            }
            // A reply without a version record clears the stored force-update info.
            if (entry == null || entry.getRecord() == null) {
                SettingsUtil.setForceUpdateVersionInfo(mShareData, null);
                return;
            }
            // Only a strictly higher server version code triggers the update. VersionUtils is
            // created once per activity, so later replies about a newer version start no second
            // download.
            if (entry.getRecord().getVersioncode() > CommonUtils.getAppVersionCode(this)) {
                if (versionUtils == null) {
                    versionUtils = new VersionUtils(this, entry.getRecord().getDownloadurl(), entry.getRecord().getUpdateshow());
                    versionUtils.downloadNewVersion(entry);
                }
            } else {
                SettingsUtil.setForceUpdateVersionInfo(mShareData, null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 监控页定位权限
        if (requestCode == Constants.PermissionRequestCode.LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ((MonitorFragment) fragments[0]).locationSelf();
        }
    }
}
