/*
 * Alarm list screen that pages alarm records from the server and lets the user open, delete or
 * mark them read. Setup runs onCreateView, then onActivityCreated, then iniView, then
 * iniPullToRefresh, which attaches the shared mData list to the adapter and starts the first load.
 * Every request goes through mOkgoUtil.loadData with this fragment as callback, and onResponse
 * tells them apart by URL and parameters. A list request with fromtime "0" replaces mData. Any
 * other fromtime, taken from the last record's receive time, appends to it. A successful read-all
 * or delete-all triggers a fresh load from "0".
 */
package com.lanvevan.tracker.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.ArmListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ArmListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.customer.ArmSettingActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 告警界面
 */

public class AlarmFragment extends BaseFragment {

    private PtrClassicFrameLayout mPtrFrame;
    private PullToRefreshHelper mPullToRefreshHelper;

    private ArmListAdapter mAdapter = null;
    /**
     * List the adapter renders. It is replaced or extended in onResponse and shrinks right away on
     * a confirmed long-press delete.
     */
    private List<ArmListEntry.RecordBean> mData;
    /**
     * Sent as "count" on each list request and compared with the returned size to decide whether
     * another page exists.
     */
    private int mOnePageCount = 30;  //默认每页30条

    private static final String TAG = "AlarmFragment";

    /**
     * Panel holding read-all and delete-all, toggled by the title's right button and hidden after
     * either action.
     */
    private RelativeLayout rlyOperation = null;  //点击右上角按钮之后出现的操作按钮，需要处理显示或隐藏

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "3  --  onCreateView()");
        mView = inflater.inflate(R.layout.fragment_arm, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View setup runs here, once onCreateView has stored the inflated layout in mView.
        iniView();
    }

    private void iniView() {
        iniTitleViews();
        setTitle(getStrByResId(R.string.alarm));
        mTabsRightView.setVisibility(View.VISIBLE);
        ((ImageView) mTabsRightView).setImageResource(R.drawable.operation);
        setOnClickByView(mTabsRightView);
        // Both the text and the row container for read-all and delete-all are registered, and
        // onClick treats each pair the same way.
        setOnClickByView(findView(R.id.tv_readall));
        setOnClickByView(findView(R.id.tv_deleteall));
        rlyOperation = (RelativeLayout) findView(R.id.rly_alarmoperation);
        setOnClickByView(rlyOperation);

        ((ImageView) mTabsBackView).setImageResource(R.drawable.selector_arm_title_setting);
        setOnClickByView(mTabsBackView);
        setOnClickByView(findView(R.id.rly_readall));
        setOnClickByView(findView(R.id.rly_deleteall));


        mData = new ArrayList<>();
        // The adapter is built before iniPullToRefresh, which sets it on the list view.
        mAdapter = new ArmListAdapter(mData, getActivity());

        iniPullToRefresh();

    }


    private void iniPullToRefresh() {
        mPtrFrame = (PtrClassicFrameLayout) findView(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        ListView listView = (ListView) findView(R.id.rotate_header_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final ArmListEntry.RecordBean recordBean = mData.get(i);

                // The intent comes from MapUtil, and the tapped record's alarm id and customer id
                // are attached as extras.
                Intent intent = MapUtil.buildIntentByMap(getActivity(), 4);
                intent.putExtra("id", recordBean.getAlarmid());
                intent.putExtra("customerid", recordBean.getCustomerid());

                startActivity(intent);

            }

        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The record and position are captured now for use by the confirm button.
                final ArmListEntry.RecordBean oneAlarm = mData.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());   //新建对话框
                builder.setMessage(getStrByResId(R.string.deleteAlarmTip));
                builder.setTitle(getStrByResId(R.string.message));
                builder.setPositiveButton(getStrByResId(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The delete request is sent and the row is removed locally without
                        // waiting for the reply. A server failure shows a message, but the row
                        // stays gone until the next full refresh.
                        queryDeleteAlarm(oneAlarm.getAlarmid());

                        mData.remove(position);
                        mAdapter.notifyDataSetChanged();

                    }
                });
                builder.setNegativeButton(getStrByResId(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();    //创建并显示对话框

                return true;
            }
        });
        mPullToRefreshHelper = new PullToRefreshHelper(mPtrFrame, new OnDownUpListener() {

            @Override
            public void onDown() {
                LogUtil.e("进入下拉刷新......");
                // "0" is the value onResponse treats as a full reload, replacing mData rather than
                // appending.
                loadData(ItStringUtil.safeToString(0));
            }

            @Override
            public void onUp() {
                LogUtil.e("进入上滑加载......");
                if (mData.size() > 0) {
                    //上滑刷新，需要定位最后一条数据的接收时间，然后从该时间开始继续向后获取数据
                    loadData(ItStringUtil.safeToString(mData.get(mData.size() - 1).getReceivetime()));

                } else {
                    loadData(ItStringUtil.safeToString(0));  //上拉刷新时的数据列表为空的时候，就按下拉刷新处理
                }

            }

        });
        listView.setAdapter(mAdapter);
        // Load-more starts off, and onResponse turns showMore back on after every response.
        mPullToRefreshHelper.showMore(false);  //默认无下一页

        // Requests an initial refresh so the list fills when the screen opens.
        mPullToRefreshHelper.autoRefresh();
    }

    /**
     * Joins the ids with commas, so {5, 9, 12} becomes "5,9,12". A null or empty array returns
     * before the progress dialog is shown or anything is sent.
     */
    private void queryDeleteAlarm(long[] alarmids) {
        if (alarmids == null || alarmids.length == 0) {
            return;
        }

        StringBuilder postString = new StringBuilder();  //需要删除的告警的id列表

        for (int j = 0; j < alarmids.length; j++) {
            postString.append(alarmids[j]);
            if (j < alarmids.length - 1) {
                postString.append(",");
            }
        }

        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("alarmids", postString.toString());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeleteAlarm, params));

    }

    private void queryDeleteAlarm(long alarmid) {
        queryDeleteAlarm(new long[]{alarmid});
    }

    /**
     * Sends "-1" as alarmids. onResponse looks for that same value to reload the list after a
     * delete-all.
     */
    private void queryDeleteAll() {
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("alarmids", "-1");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeleteAlarm, params));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tabs_back:

                Intent intent = new Intent(getActivity(), ArmSettingActivity.class);
                startActivity(intent);

                break;

            // No action inside the switch. The panel toggle after it handles these ids.
            case R.id.tabs_right:
            case R.id.tabs_right1:
                break;

            case R.id.rly_readall:
                queryReadAllAlarms();
                rlyOperation.setVisibility(View.GONE);
                break;

            case R.id.rly_deleteall:
                deleteAllAlarms();
                break;

            case R.id.tv_readall:
                queryReadAllAlarms();
                rlyOperation.setVisibility(View.GONE);
                break;

            case R.id.tv_deleteall:
                deleteAllAlarms();
                break;

            // The progress dialog is also shown inside queryReadAllAlarms, so calling show here as
            // well only repeats it.
            case R.id.tabs_right_tv:
                mProssDialog.show();
                queryReadAllAlarms();
                break;
            case R.id.rly_alarmoperation:
                break;

            case R.id.rotate_header_list_view:
                break;

            default:
                break;


        }

        // Toggles the operation panel for the title's right buttons and for taps on the panel
        // itself.
        if (view.getId() == R.id.tabs_right || view.getId() == R.id.tabs_right1
                || view.getId() == R.id.rly_alarmoperation) {
            //切换操作按钮的显示或隐藏
            if (rlyOperation.getVisibility() == View.VISIBLE) {
                rlyOperation.setVisibility(View.GONE);
            } else {
                rlyOperation.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Asks for confirmation before queryDeleteAll. The panel is hidden as soon as the dialog
     * opens, whichever button is later pressed.
     */
    private void deleteAllAlarms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());   //新建对话框
        builder.setMessage(getStrByResId(R.string.deleteAllAlarmTip));
        builder.setTitle(getStrByResId(R.string.message));
        builder.setPositiveButton(getStrByResId(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                queryDeleteAll();
            }
        });
        builder.setNegativeButton(getStrByResId(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();    //创建并显示对话框

        rlyOperation.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("AlarmFragment", getClass().getName() + "返回值" + hidden);
    }


    /**
     * List request. fromtime is the paging cursor, count is the page size, and datatype is fixed
     * at "1". No progress dialog is shown here, since the pull-to-refresh header covers the wait.
     */
    private void loadData(String fromTime) {

        HashMap<String, String> params = new HashMap<>();
        params.put("fromtime", fromTime);
        params.put("count", mOnePageCount + "");
        params.put("datatype", "1");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlAlarmList, params));
    }

    private void queryReadAllAlarms() {
        mProssDialog.show();
        //所有告警标记为已读
        HashMap<String, String> params = new HashMap<>();
        // Mark-all-read takes no parameters. Its success reloads the list from the start.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlClearallalarm, params));


    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams httpPackageParams) {
        super.onResponse(response, call, response1, httpPackageParams);
        // Runs for every response, including deletes, read-all and errors, so the refresh header
        // always stops and load-more is re-enabled.
        mPullToRefreshHelper.refreshComplete();
        mPullToRefreshHelper.showMore(true);

        hideProssDialog();
        // On an error code the list, the paging flag and the empty view are all left unchanged.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), getActivity()));
            return;
        }
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlAlarmList)) {

            // Parsed with Gson. A missing record list returns early, leaving the current rows
            // untouched.
            ArmListEntry listEntry = mGson.fromJson(response, ArmListEntry.class);
            if (listEntry == null || listEntry.getRecord() == null) {
                return;
            }

            if (listEntry == null || listEntry.getRecord() == null) {
                return;
            }
            // "0" marks a first load or pull-down, which replaces all rows. Any other value is a
            // receive-time cursor whose rows are appended.
            if (httpPackageParams.getParams().get("fromtime").equals("0")) {
                //下拉或进入
                mData.clear();
                mData.addAll(listEntry.getRecord());
                mAdapter.notifyDataSetChanged();
            } else {

                if (listEntry.getRecord().size() > 0) {
                    //上滑
                    mData.addAll(listEntry.getRecord());
                    mAdapter.notifyDataSetChanged();
                }

            }


            // A short page means the end of the data. With count 30, a reply of 12 rows disables
            // load-more, while exactly 30 keeps it on even if the next page turns out empty.
            if (listEntry.getRecord().size() < mOnePageCount) {
                //返回的数据行数小于查询的行数，则没有下一页可加载
                mPullToRefreshHelper.setMore(false);  //没有下一页的时候上滑就不再加载
            } else {
                mPullToRefreshHelper.setMore(true);  //有下一页就正常加载
            }
            // Shows the empty-state text only when no rows remain after this response.
            if (mData.size() == 0) {
                findView(R.id.empty_tv).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.empty_tv).setVisibility(View.GONE);
            }
        }
        else if (httpPackageParams.getUrl().equals(Constants.Urls.urlClearallalarm)
                || "-1".equals(httpPackageParams.getParams().get("alarmids"))) {
            // Reached after a successful read-all or delete-all. A single delete carries real ids
            // rather than "-1", so it does not reload the list.
            loadData(ItStringUtil.safeToString(0));  //全部删除之后再刷新列表
        }
    }
}
