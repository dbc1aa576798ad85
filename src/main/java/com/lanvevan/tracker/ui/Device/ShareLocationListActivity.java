/*
 * Lists the location shares of one device page by page with pull-to-refresh, and opens the detail
 * and creation screens. A pull down, or the auto refresh in onResume, requests from time 0. A pull
 * up requests from the createtime of the last loaded record. Both go through
 * queryShareLocationList to the share-list URL. onResponse parses the reply into mData: a request
 * from 0 replaces the list, a later one appends to it, and a page shorter than mOnePageCount turns
 * off further loading.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SharelocationListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.SharelocationHistoryListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * ShareLocationListActivity
 * 分享位置列表页面
 */
public class ShareLocationListActivity extends BaseActivity {
    private final static String TAG = "ShareLocationListActivity";
    private int deviceId;//设备号
    private String deviceName;//设备名
    private TextView tvNoData;//无数据时的提示

    /**
     * Backing list shared with the adapter; it changes only in onResponse, each time followed by
     * notifyDataSetChanged.
     */
    private List<SharelocationHistoryListEntry.RecordBean> mData;
    private SharelocationListAdapter mAdapter = null;
    private PullToRefreshHelper mPullToRefreshHelper;
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Sent as count, and compared with each reply's size to decide whether more pages exist.
     */
    private int mOnePageCount = 30;//每页的数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle mBundle = getIntent().getExtras();
        deviceId = mBundle.getInt("deviceid");
        deviceName = mBundle.getString("devicename");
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
        setContentView(R.layout.fragment_arm);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.add));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        // mData is created before the adapter, so both hold the same list object.
        mData = new ArrayList<>();
        mAdapter = new SharelocationListAdapter(mData,this);
        tvNoData = (TextView) findViewById(R.id.empty_tv);
        tvNoData.setText(getStrByResId(R.string.noData));
        iniPullToRefresh();
    }

    /**
     * 初始化-PullToRefresh
     */
    private void iniPullToRefresh() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        ListView mListView = (ListView) findViewById(R.id.rotate_header_list_view);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                // position indexes mData directly, which matches the rows because the list view's
                // adapter is built on mData.
                SharelocationHistoryListEntry.RecordBean mBean = mData.get(position);
                Intent mIntent = new Intent(ShareLocationListActivity.this, ShareLocationDetailActivity.class);
                mIntent.putExtra("id", mBean.getSharelinkid());
                mIntent.putExtra("devicename", deviceName);
                // The whole bean goes along as a serializable extra, so the detail screen can show
                // it without another request.
                mIntent.putExtra("sharelocationdetailbean", mBean);
                ShareLocationListActivity.this.startActivity(mIntent);
            }
        });
        mPullToRefreshHelper = new PullToRefreshHelper(mPtrFrame, new OnDownUpListener() {
            @Override
            public void onDown() {
                LogUtil.e("进入下拉刷新......");
                // Time 0 marks a full reload; onResponse checks for this exact string to decide
                // whether to clear the list.
                queryShareLocationList("0");
            }

            @Override
            public void onUp() {
                LogUtil.e("进入上滑加载......");
                // The createtime of the last record is the paging cursor: a last createtime of
                // 5000 sends fromtime "5000". An empty list falls back to a full reload.
                if (mData.size() > 0) {
                    queryShareLocationList(ItStringUtil.safeToString(Long.valueOf(mData.get(mData.size() - 1).getCreatetime())));
                }else{
                    queryShareLocationList("0");
                }
            }
        });
        mListView.setAdapter(mAdapter);
        // Loading more stays off until the first reply arrives; onResponse turns it back on.
        mPullToRefreshHelper.showMore(false);
    }

    /**
     * 查询-设备分享链接列表
     */
    private void queryShareLocationList(String postTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("fromtime", postTime);
        map.put("count", "" + mOnePageCount);
        map.put("datatype", "1");
        map.put("deviceid", "" + deviceId);
        mOkgoUtil.loadData(ShareLocationListActivity.this, new HttpPackageParams(Constants.Urls.urlShareList, map));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume reloads the list on return from the creation or detail
        // screen, so new or changed shares appear.
        mPullToRefreshHelper.autoRefresh();
    }

    @Override
    public void onTitleLeftListener(View v) {
        this.onBackPressed();
    }

    public void onTitleRightTextListener(View v) {
        Intent mIntent = new Intent(ShareLocationListActivity.this, ShareLocationNewActivity.class);
        mIntent.putExtra("deviceid", deviceId);
        mIntent.putExtra("devicename", deviceName);
        startActivity(mIntent);
    }

    @Override
    public void onResponse(String response, Call call, okhttp3.Response mResponse, HttpPackageParams params) {
        super.onResponse(response, call, mResponse, params);
        // The refresh indicator stops before the result check, so it also stops on an error reply.
        mPullToRefreshHelper.refreshComplete();
        mPullToRefreshHelper.showMore(true);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), ShareLocationListActivity.this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlShareList)) {
            SharelocationHistoryListEntry mEntry = mGson.fromJson(response, SharelocationHistoryListEntry.class);
            if(mEntry != null && mEntry.getRecord() != null){
                if (mEntry != null && mEntry.getRecord() != null) {
                    // The request's own fromtime separates a reload from an appended page, so the
                    // reply does not need to say which it is.
                    if (params.getParams().get("fromtime").equals("0")) {
                        mData.clear();
                        mData.addAll(mEntry.getRecord());
                        mAdapter.notifyDataSetChanged();
                    } else if(mEntry.getRecord().size() > 0){
                        mData.addAll(mEntry.getRecord());
                        mAdapter.notifyDataSetChanged();
                    }
                // A short page means the end. With mOnePageCount 30, a reply of 12 records turns
                // more loading off, while exactly 30 keeps it on.
                if (mEntry.getRecord().size() < mOnePageCount) {
                    mPullToRefreshHelper.setMore(false);
                } else {
                    mPullToRefreshHelper.setMore(true);
                }
            }
            }
        }
    }
}
