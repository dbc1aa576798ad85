/*
 * Shows OBD data for one device on three tabs (working data, PID, DTC), each backed by a fragment
 * looked up in the layout by id. onCreate reads the intent extras, builds the tabs and registers a
 * locale receiver; onStart shows the first fragment while no data has been parsed yet; onResume
 * asks the server for data using the device id and the app locale. A successful response is parsed
 * into an ObdDataEntry, handed to each fragment, and decides whether the fault-code indicator
 * shows. A failed response shows an error and retries after 5 seconds; setting mTabLayout to null
 * in onDestroy stops those retries.
 */
package com.lanvevan.tracker.ui.Device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.LocaleChangeReceiver;
import com.lanvevan.tracker.model.LanguageMetaEntry;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.base.BaseFragmentActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LanguageUtil;
import com.lanvevan.tracker.utils.VersionUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Obd信息
 */
public class DeviceObdActivity extends BaseFragmentActivity {

    private static final String TAG = "DeviceObdActivity";
    private FragmentManager mManager;
    private TabLayout mTabLayout;// 顶部标签
    /**
     * String resource ids for the tab labels, indexed by tab position 0..2; filled by iniData and
     * read by getTabView.
     */
    private int[] tableName = null; // TAB文案
    private int[] tabImg = null;
    private FragmentTransaction mTransaction = null;
    /**
     * Slots 0..2 match tab positions; setfragment fills them from the layout and onResponse reads
     * them.
     */
    private Fragment fragments[] = new Fragment[3];
    /**
     * When false, setfragment hides the back view of each fragment.
     */
    private boolean mShowBack = true;
    private LocaleChangeReceiver receiver; // 监听系统语言切换的广播
    private TextView tvHasDtc;// 有故障码

    private TextView mArmUnredTv;

    /**
     * Sent as "deviceid" with each OBD request; 0 when the extra is absent.
     */
    private int mDeviceId = 0;
    private IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_obd);
        mManager = getFragmentManager();
        mShowBack = getIntent().getBooleanExtra("mShowBack", true);

        // iniData must run first because getTabView, called from iniView, reads tableName.
        iniData();
        iniView();

        mDeviceId = getIntent().getIntExtra("deviceid", 0);

        receiver = new LocaleChangeReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Once a response has been parsed, coming back to the activity keeps the current tab
        // instead of resetting to the first one.
        if (mObdEntry == null) {
            setfragment(0);
        }
    }

    // 初始化数据
    private void iniData() {
        tableName = new int[]{R.string.workingData, R.string.pid, R.string.dtc};
        tabImg = new int[]{R.drawable.selector_tab_gz, R.drawable.selector_tab_playback, R.drawable.selector_tab_message};

    }

    // 初始化控件
    private void iniView() {
        mArmUnredTv = findViewById(R.id.arm_unread);
        mTabLayout = findViewById(R.id.tablayout);
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            // 加载自定义本标签
            tab.setCustomView(getTabView(i));
            // Only the first tab is added as selected; the listener is attached after the loop, so
            // adding tabs does not call setfragment.
            if (i == 0) {
                mTabLayout.addTab(tab, true);
            } else {
                mTabLayout.addTab(tab, false);
            }
        }
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setfragment(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The first child of the TabLayout is cast to the LinearLayout that holds the tab views,
        // so the dividers fall between tabs.
        LinearLayout linearLayout = (LinearLayout) mTabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);//设置分割线的可见性
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));//设置分割线的样式
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.obdinfo));
        tvHasDtc = (TextView) findViewById(R.id.tv_hasdtc);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen fetches fresh data.
        loadObdInfo();

    }


    /**
     * position must be 0..2 to index tableName; the icon is hidden, so tabs show text only.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_main_tab, null);
        TextView itemLabel = (TextView) view.findViewById(R.id.tv_tab);
        itemLabel.setText(tableName[position]);
        ImageView img = (ImageView) view.findViewById(R.id.iv_tab);
        img.setVisibility(View.GONE);
        return view;
    }

    public void setfragment(int page) {
        // If this tab is not yet selected, this fires onTabSelected, which calls setfragment again
        // with the same page; the inner select finds the tab already selected and goes to the
        // empty onTabReselected, so it recurses only once.
        mTabLayout.getTabAt(page).select();
        // Fragments are looked up again on each call; exactly the one at page is shown and the
        // others are hidden.
        fragments = new Fragment[3];
        fragments[0] = mManager.findFragmentById(R.id.fragmentworkingdata);
        fragments[1] = mManager.findFragmentById(R.id.fragmentpid);
        fragments[2] = mManager.findFragmentById(R.id.fragmentdtc);
        mTransaction = mManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // The cast assumes each layout fragment is a BaseFragment.
            if (!mShowBack) {
                ((BaseFragment) fragments[i]).hideBackView();
            }
            if (i == page) {
                mTransaction.show(fragments[i]);
            } else {

                mTransaction.hide(fragments[i]);
            }
        }
        mTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Finishes at once instead of using the default back handling.
        finish();
    }

    long lastLoadTime = 0L;
    private VersionUtils versionUtils = null;


    private void loadObdInfo() {
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", ItStringUtil.safeToString(mDeviceId));
        LanguageMetaEntry locale = LanguageUtil.getAppLocale(this);
        // Falls back to "en-US" when there is no app locale; otherwise language and country are
        // joined, e.g. "zh" and "CN" give "zh-CN".
        String lang = "en-US";
        if (locale != null) {
            lang = locale.getLanguage() + "-" + locale.getCountry();
        }
        params.put("lang", lang);
        // The reply arrives in onResponse with this pack, and its url selects the branch that
        // handles it.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlGetObdData, params));

    }

    private ObdDataEntry mObdEntry = null;

    @Override
    public void onResponse(String response, Call call, Response res, HttpPackageParams pack) {
        hideProssDialog();
        super.onResponse(response, call, res, pack);
        // Any result code other than the success code counts as a failure.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            // 请求失败时5秒后重试
            if (mTabLayout != null) {
                // Each failure queues another try 5000 ms later, so retries repeat until one
                // succeeds or the activity is destroyed.
                mTabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy sets mTabLayout to null, so a retry queued before that returns
                        // here without a request.
                        if (mTabLayout == null) {
                            return;
                        }
                        loadObdInfo();
                    }
                }, 5000);
            }
            return;
        }

        if (pack.getUrl().equals(Constants.Urls.urlGetObdData)) {
            try {
                // A parse error is only logged and leaves mObdEntry unchanged, which may still
                // hold an earlier result.
                mObdEntry = mGson.fromJson(response, ObdDataEntry.class);
            } catch (Exception e) {
                Log.e(TAG, "OBD data error:" + e.getMessage(), e);
            }
            if (mObdEntry == null) {
                return;
            }
            // Every fragment gets the same entry.
            for (int i = 0; i < fragments.length; i++) {
                ((BaseFragment) fragments[i]).setObdEntry(mObdEntry);
            }
            // A null or empty dtcdata list hides the indicator; one or more entries show it.
            if (mObdEntry.getDtcdata() != null && mObdEntry.getDtcdata().size() > 0) {
                tvHasDtc.setVisibility(View.VISIBLE);
            } else {
                tvHasDtc.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Acts as the stop signal for pending retry runnables.
        mTabLayout = null;
        lastLoadTime = -1;
        if (versionUtils != null) {
            versionUtils.setCancle(false);
        }

        unregisterReceiver(receiver);
    }

    /**
     * Title-bar back action; behaves like the system back button.
     */
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }
}
