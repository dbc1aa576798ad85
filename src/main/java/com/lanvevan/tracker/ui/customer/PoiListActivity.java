/*
 * Lists the customer's saved points of interest and opens the map screen to add, view or edit one.
 * onResume reloads the list each time the screen is shown, so changes made on the detail screen
 * appear on return. A tap opens the map with the item as "poibean", and a long press asks for
 * confirmation, deletes the point, then reloads. The "add" title action first fetches monitor
 * data, picks a device fix and opens the map with an optional "deviceLocation". Every request goes
 * through mOkgoUtil and its answer reaches onResponse, which branches on the request URL.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.PoiListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PoiListActivity extends BaseActivity {
    private final String TAG = "--PoiListActivity--";

    /**
     * Backing list shared with the adapter; onResponse clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<PoiListEntry.RecordBean> mData = null;
    private PoiListAdapter adapter = null;
    private ListView mListview;


    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_poi_list);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.poi));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.add));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        // The empty-list hint stays hidden until a list response comes back with zero records.
        findViewById(R.id.tv_title).setVisibility(View.GONE);

        mListview =(ListView) findViewById(R.id.listview);

        mData = new ArrayList<>();
        adapter = new PoiListAdapter(mData,this);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiListEntry.RecordBean bean = mData.get(position);
                Intent intent = MapUtil.buildIntentByMap(PoiListActivity.this, 6);
                // Passing the record as "poibean" puts PoiDetialActivity into edit mode for it.
                intent.putExtra("poibean",bean);
                startActivity(intent);
            }
        });
        mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final PoiListEntry.RecordBean recordBean = mData.get(position);
                CustomDialog dialog = new CustomDialog(PoiListActivity.this);
                dialog.setContent(getStrByResId(R.string.deletePoiTip))
                        .setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                    @Override
                    public void onClick(int index) {
                        switch (index){
                            // Only index 1 deletes; other indices do nothing here.
                            case 1:
                                deletePoi(""+recordBean.getPoiid());
                                break;
                        }
                    }
                });
                dialog.showDialog();

                return true;
            }
        });
    }

    public void onTitleRightTextListener(View view) {
        loadDataMonitor();
    }

    /**
     * Sends customerid (0 when none is stored) with maptype fixed to "GOOGLE"; the answer is
     * handled by the urlMonitor branch of onResponse, which opens the map.
     */
    private void loadDataMonitor() {
        mProssDialog.show();
        long userId = mShareDataUser.getLong("customerid", 0);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customerid", userId + "");
        map.put("maptype",  "GOOGLE");
        mOkgoUtil.loadData(PoiListActivity.this, new HttpPackageParams(Constants.Urls.urlMonitor, map));
    }



    /**
     * 获取兴趣点列表
     */
    private void queryPoiList() {
        mProssDialog.show();
        long userId = mShareDataUser.getLong("customerid", 0);
        HashMap<String, String> params = new HashMap<>();
        params.put("maptype",mShareData.getString("AppMap","GOOGLE"));
        mOkgoUtil.loadData(PoiListActivity.this, new HttpPackageParams(Constants.Urls.urlPoiList, params));

    }

    // 删除兴趣点
    private void deletePoi(String poiId){
        // No progress dialog is shown for the delete itself; the reload that follows a successful
        // delete shows one.
        HashMap<String,String> map = new HashMap<String,String>();
		map.put("poiid", poiId);
        mOkgoUtil.loadData(PoiListActivity.this, new HttpPackageParams(Constants.Urls.urlPoiDelete, map));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from PoiDetialActivity after an add or
        // edit.
        queryPoiList();
    }

    @Override
    public void onResponse(String response, Call call, Response httpResponse, HttpPackageParams params) {
        super.onResponse(response, call, httpResponse, params);
            hideProssDialog();
            // Failure on any of the three requests shows the mapped error text and stops.
            if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
                showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), PoiListActivity.this));
                return;
            }
            if (params.getUrl().equals(Constants.Urls.urlPoiList)) {
                PoiListEntry entry = mGson.fromJson(response, PoiListEntry.class);
                // A missing entry or record list leaves both the list and the hint unchanged.
                if (entry == null || entry.getRecord() == null) {
                    return;
                }

                if(entry.getRecord().size() == 0){
                    findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.tv_title).setVisibility(View.GONE);
                }
                mData.clear();
                mData.addAll(entry.getRecord());
                adapter.notifyDataSetChanged();
                return;
            }
            if (params.getUrl().equals(Constants.Urls.urlPoiDelete)) {
                // After a delete, the list is fetched again from the server instead of removing
                // the item locally.
                queryPoiList();
                return;
            }
            if (params.getUrl().equals(Constants.Urls.urlMonitor)){
                CustomerDeviceAdnGpsEntry entry = mGson.fromJson(response, CustomerDeviceAdnGpsEntry.class);
                if (entry == null || entry.getRecord() == null || entry.getRecord().getData() == null) {
                    return;
                }
                CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = null;
                // Marks every device as validated and keeps the one with the latest hearttime
                // among those whose speed isn't -9. For speeds -9, 0 and 40 with times 500, 300
                // and 400, the device with time 400 wins. If all are -9, bean stays null and the
                // map opens without "deviceLocation", so it falls back to the phone fix or 0,0.
                for (int i = 0; i < entry.getRecord().getData().size(); i++) {
                    CustomerDeviceAdnGpsEntry.RecordBean.DataBean d = entry.getRecord().getData().get(i);
                    d.setValidate(true);
                    if (d.getSpeed() != -9 && (bean == null || d.getHearttime() > bean.getHearttime())) {
                        bean = d;
                    }
                }

                Intent intent = MapUtil.buildIntentByMap(PoiListActivity.this, 6);
                if (bean != null) {
                    intent.putExtra("deviceLocation", bean);
                }
                startActivity(intent);
            }

    }
}
