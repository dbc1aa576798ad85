/*
 * Lists the alarms of one device with pull-to-refresh paging, and lets the user mark all as read,
 * delete all, or delete one by long press. Every request goes through mOkgoUtil with this activity
 * as listener, and onResponse tells the replies apart by URL and by the "alarmids" value. The
 * first page is requested with fromtime "0" and later pages with the receive time of the last
 * loaded alarm. Each onResume starts an automatic refresh, so the list reloads whenever the screen
 * returns. The device id is resolved before super.onCreate so it is ready for anything that call
 * sets up.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.ArmListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.ArmListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AlarmActivity extends BaseActivity implements View.OnClickListener  {

	private static final String TAG = "AlarmActivity";  //Custom Log Tag

    private PullToRefreshHelper mPullToRefreshHelper;
    private PtrClassicFrameLayout mPtrFrame;
    private ArmListAdapter mAdapter = null;
    private List<ArmListEntry.RecordBean> mData;
    /**
     * Sent as the page size and compared with each reply to decide whether a further page may
     * exist.
     */
    private int mOnePageCount = 30;
    private int deviceId;
    private RelativeLayout rlyOperation = null;
    private View mTabsRightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceId = bundle.getInt("deviceid", 0);
        }
        // A missing extra or an explicit 0 both fall back to the account's device id, narrowed to
        // int.
        if (deviceId == 0) {
            deviceId = (int) GpsApplication.getInstance().getAccInfo().getDeviceid();
        }
        super.onCreate(savedInstanceState);
    }

    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.fragment_arm);
        
        ((TextView)findViewById(R.id.tabs_title)).setText(getString(R.string.alarm));
        findViewById(R.id.tabs_right_tv).setVisibility(View.GONE);
        // The adapter shares this list, so each change to it is followed by notifyDataSetChanged.
        mData = new ArrayList<>();
        mAdapter = new ArmListAdapter(mData, this);
        
        mTabsRightView = findViewById(R.id.tabs_right);
        mTabsRightView.setVisibility(View.VISIBLE);
        ((ImageView)mTabsRightView).setImageResource(R.drawable.operation);

        setOnClickByView(mTabsRightView);
        setOnClickByView(findViewById(R.id.tv_readall));
        setOnClickByView(findViewById(R.id.tv_deleteall));
        setOnClickByView(findViewById(R.id.rly_readall));
        setOnClickByView(findViewById(R.id.rly_deleteall));
        rlyOperation = (RelativeLayout) findViewById(R.id.rly_alarmoperation);
        setOnClickByView(rlyOperation);
        iniPullToRefresh();
    }

    public void setOnClickByView(View v) {
        if (v == null) return;
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title icon and the panel itself both toggle the operation panel; the read-all and
        // delete-all entries each have a text and a row id.
        switch (v.getId()) {
            case R.id.tabs_right:
            case R.id.tabs_right1:
            case R.id.rly_alarmoperation:
                if (rlyOperation.getVisibility() == View.VISIBLE) {
                    rlyOperation.setVisibility(View.GONE);
                } else {
                    rlyOperation.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_readall:
            case R.id.rly_readall:
                queryReadAllAlarms();
                rlyOperation.setVisibility(View.GONE);
                break;
            case R.id.tv_deleteall:
            case R.id.rly_deleteall:
                deleteAllAlarms();
                break;
        }
    }

    private void deleteAllAlarms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getStrByResId(R.string.deleteAllAlarmTip));
        builder.setTitle(getStrByResId(R.string.message));
        builder.setPositiveButton(getStrByResId(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                queryDeleteAll();
            }
        });
        builder.setNegativeButton(getStrByResId(R.string.cancel),new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Runs as soon as the dialog is shown, so the panel closes whatever the user picks.
        rlyOperation.setVisibility(View.GONE);
    }

    private void queryDeleteAll() {
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        // "-1" asks the server to delete every alarm of the device; onResponse checks for this
        // value to reload the list afterwards.
        map.put("alarmids", "-1");
        map.put("deviceid", ItStringUtil.safeToString(deviceId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeleteAlarm, map));
    }

    private void iniPullToRefresh() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        ListView listView = (ListView) findViewById(R.id.rotate_header_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's alarm id and customer id are handed to the screen that MapUtil
                // builds.
                ArmListEntry.RecordBean recordBean = mData.get(position);
                Intent intent = MapUtil.buildIntentByMap(AlarmActivity.this, 4);
                intent.putExtra("id", recordBean.getAlarmid());
                intent.putExtra("customerid", recordBean.getCustomerid());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final ArmListEntry.RecordBean recordBean = mData.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(AlarmActivity.this);
                builder.setMessage(getStrByResId(R.string.deleteAlarmTip));
                builder.setTitle(getStrByResId(R.string.message));
                builder.setPositiveButton(getStrByResId(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // The row is removed locally without waiting for the reply, and single
                        // deletes trigger no reload, so the list only matches the server again on
                        // the next refresh.
                        queryDeleteAlarm(recordBean.getAlarmid());
                        mData.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(getStrByResId(R.string.cancel),new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
        });
        mPullToRefreshHelper = new PullToRefreshHelper(mPtrFrame, new OnDownUpListener() {
            @Override
            public void onDown() {
                Log.e(TAG, "进入下拉刷新......");
                // Fromtime "0" marks a first-page load, which onResponse uses to replace the whole
                // list.
                loadData(ItStringUtil.safeToString(0));
            }

            @Override
            public void onUp() {
                Log.e(TAG, "进入上滑加载......");
                if (mData.size() > 0) {
                    // The receive time of the last loaded alarm is the cursor for the next page;
                    // with an empty list it falls back to a first-page load.
                    loadData(ItStringUtil.safeToString(mData.get(mData.size() - 1).getReceivetime()));
                } else {
                    loadData(ItStringUtil.safeToString(0));
                }
            }
        });
        listView.setAdapter(mAdapter);
        // Load-more stays hidden until the first response turns it on.
        mPullToRefreshHelper.showMore(false);
    }

    private void loadData(String from) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fromtime", from);
        map.put("count", mOnePageCount + "");
        map.put("datatype", "1");
        map.put("deviceid", ItStringUtil.safeToString(deviceId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlAlarmList, map));
    }
    
    private void queryReadAllAlarms(){
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        // Sends an empty parameter map; its reply triggers a first-page reload in onResponse.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlClearallalarm, map));
    }
    
    /**
     * 根据报警id进行删除
     * @param ids
     */
    private void queryDeleteAlarm(long[] ids){
        // Nothing is sent and no progress dialog appears for null or empty input; ids {12, 34}
        // become "12,34".
        if (ids == null || ids.length == 0) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            sb.append(ids[i]);
            if (i < ids.length - 1) {
                sb.append(",");
            }
        }
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("alarmids", sb.toString());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeleteAlarm, map));
    }
    
    /**
     * 根据报警id进行删除
     * @param id
     */
    private void queryDeleteAlarm(long id){
        queryDeleteAlarm(new long[]{id});
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Leads to onDown, so each return to the screen reloads the first page.
        mPullToRefreshHelper.autoRefresh();
    }

    @Override
    public void onTitleLeftListener(View leftView) {
        onBackPressed();
    }

	@Override
	public void onResponse(String response, Call call, Response response0,HttpPackageParams packageParams) {
        // Refresh and progress state are ended before the result code is checked, so failed
        // replies also stop the spinner.
        super.onResponse(response, call, response0,packageParams);
        mPullToRefreshHelper.refreshComplete();
        mPullToRefreshHelper.showMore(true);
        hideProssDialog();
		// Any result other than success shows the mapped error text and leaves the list unchanged.
		if(HttpUtils.getResultByJson(response)!=Constants.Config.NET_SUCCESS_CODE){
			showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
			return;
		}

        if (packageParams.getUrl().equals(Constants.Urls.urlAlarmList)) {
            ArmListEntry entrys = mGson.fromJson(response, ArmListEntry.class);
            if (entrys == null || entrys.getRecord() == null) return;
            // Reads back the fromtime this request was sent with to tell a first page from a later
            // one.
            String sTime = packageParams.getParams().get("fromtime");
            // A first page replaces the list even when it is empty; a later page is appended only
            // when it holds records.
            if (sTime.equals("0")) {
                mData.clear();
                mData.addAll(entrys.getRecord());
                mAdapter.notifyDataSetChanged();
            } else if (entrys.getRecord().size() > 0) {
                mData.addAll(entrys.getRecord());
                mAdapter.notifyDataSetChanged();
            }

            // A short page means no more data; a full page of exactly 30 keeps load-more on, and
            // if the next page is empty this sets it off.
            if (entrys.getRecord().size() < mOnePageCount) {
                mPullToRefreshHelper.setMore(false);
            } else {
                mPullToRefreshHelper.setMore(true);
            }
        } else if (packageParams.getUrl().equals(Constants.Urls.urlClearallalarm)
                || "-1".equals(packageParams.getParams().get("alarmids"))) {
            loadData(ItStringUtil.safeToString(0));  //全部删除之后再刷新列表
        }
	}

    public void onTitleRightTextListener(View rightView) {

    }
}
