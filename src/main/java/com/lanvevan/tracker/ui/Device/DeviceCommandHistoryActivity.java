/*
 * Shows a device's command history as a paged list with pull-down refresh and pull-up load-more.
 * Pulling down asks for the newest page with fromtime 0. Pulling up asks for the page after the
 * last loaded record's sendtime. onResponse then either replaces or extends mData, depending on
 * the fromtime the answered request carried. mData is shared by the adapter, the tap handler and
 * the paging logic, so every change to it has to be followed by notifyDataSetChanged. Tapping a
 * record that has a response opens that response in a dialog.
 */
package com.lanvevan.tracker.ui.Device;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.CommandHistoryAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CommandHistoryEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceCommandHistoryActivity extends BaseActivity {
    private static final String TAG = "DeviceCommandHistoryActivity";
    private PullToRefreshHelper mPullToRefreshHelper;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Backing list that mAdapter renders. The sendtime of its last record is the cursor for the
     * next page.
     */
    private List<CommandHistoryEntry.RecordsBean> mData;
    private CommandHistoryAdapter mAdapter = null;
    /**
     * Sent as count. A reply shorter than this marks the end of the list.
     */
    private int mOnePageCount = 30;//分页加载，每页条数
    private String deviceName;
    private String imei;
    private int deviceId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are copied into fields before super.onCreate, so any setup the base class
        // starts from there already sees deviceName and deviceId.
        Bundle b = getIntent().getExtras();
        deviceId = b.getInt("deviceid");
        imei = b.getString("imei");
        deviceName = b.getString("devicename");
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void iniData() {
        super.iniData();
    }


    @Override
    protected void iniView() {
        setContentView(R.layout.fragment_arm);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        mData = new ArrayList();
        // The adapter is given this same list instance, so later clear and addAll calls on mData
        // show up after notifyDataSetChanged.
        mAdapter = new CommandHistoryAdapter(mData, this);
        iniPullToRefresh();
    }

    private void iniPullToRefresh() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        ListView mList = (ListView) this.findViewById(R.id.rotate_header_list_view);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData directly, which works because the adapter is built on the
                // same list.
                CommandHistoryEntry.RecordsBean bean = mData.get(position);
                showCommandDetail(bean);
            }
        });
        mPullToRefreshHelper = new PullToRefreshHelper(mPtrFrame, new OnDownUpListener() {
            @Override
            public void onDown() {
                LogUtil.e("进入下拉刷新......");

                // A pull-down always restarts from fromtime 0, which onResponse treats as a full
                // reload.
                queryCmdHistory(ItStringUtil.safeToString(0));

            }

            @Override
            public void onUp() {
                LogUtil.e("进入上滑加载......");
                // With records loaded, the next page starts from the last record's sendtime. An
                // empty list falls back to a full reload.
                if (mData.size() > 0) {
                    queryCmdHistory(ItStringUtil.safeToString(mData.get(mData.size() - 1).getSendtime()));
                } else {
                    queryCmdHistory(ItStringUtil.safeToString(0));
                }

            }
        });
        mList.setAdapter(mAdapter);
        // Load-more stays off until the first reply arrives. onResponse then turns it on, and
        // setMore decides whether pages remain.
        mPullToRefreshHelper.showMore(false);
    }

    private void showCommandDetail(CommandHistoryEntry.RecordsBean bean) {
        // Only status 5 records open the dialog. Taps on records with any other status do nothing.
        if (bean.getStatus() != 5) {
            return;
        }
        CustomDialog cd = new CustomDialog(this);
        cd.setTitle(getStrByResId(R.string.cmdHistory));
        cd.setLeftBtnGone();
        cd.setContent(bean.getResponse());
        cd.showDialog();
    }

    public void onTitleRightTextListener(View view) {

    }

    private void queryCmdHistory(String fromTime) {
        HashMap<String, String> postObject = new HashMap();
        // This value comes back in requestPackage params and decides replace versus append in
        // onResponse.
        postObject.put("fromtime", fromTime);
        postObject.put("count", mOnePageCount + "");
        postObject.put("datatype", "1");//指令数据
        postObject.put("deviceid", deviceId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCmdhistory, postObject));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume triggers a refresh, so coming back to the screen reloads the first page.
        mPullToRefreshHelper.autoRefresh();
    }

    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    @Override
    public void onResponse(String response, Call call, Response resp, HttpPackageParams requestPackage) {
        super.onResponse(response, call, resp, requestPackage);
        // The refresh UI is stopped before the result code is checked, so a failed request does
        // not leave the spinner running.
        mPullToRefreshHelper.refreshComplete();
        mPullToRefreshHelper.showMore(true);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }

        if (requestPackage.getUrl().equals(Constants.Urls.urlCmdhistory)) {
            CommandHistoryEntry entry = mGson.fromJson(response, CommandHistoryEntry.class);
            if (entry == null) return;
            if (entry.getRecord() == null) return;
            // Example: a pull-down sends fromtime 0, so the returned records replace mData. A
            // pull-up with a real sendtime appends, and only when records came back.
            if (requestPackage.getParams().get("fromtime").equals("0")) {//首条记录
                mData.clear();
                mData.addAll(entry.getRecord());
                mAdapter.notifyDataSetChanged();
            } else {//分页加载的时候
                if (entry.getRecord().size() > 0) {
                    mData.addAll(entry.getRecord());
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Example with a page size of 30: a reply of 30 records keeps load-more on, while a
            // reply of 12 turns it off because the server had less than a page left.
            if (entry.getRecord().size() < mOnePageCount) {
                mPullToRefreshHelper.setMore(false);
            } else {
                mPullToRefreshHelper.setMore(true);
            }
        }
    }
}
