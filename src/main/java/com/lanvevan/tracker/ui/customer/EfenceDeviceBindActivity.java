/*
 * Shows the devices bound to one geofence and saves which of them are tracked on entering and on
 * leaving the fence. iniData reads the fence id and name from the intent (defaults 0 and "") and
 * starts the query for bound devices. onResponse then branches on the request URL. The query
 * response replaces mDataList. The update response shows a toast and closes the screen.
 * saveBindSettings turns the per-device in and out flags into two comma-separated id lists for the
 * update call.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.GeofenceBindDeviceAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.EfenceBindDeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class EfenceDeviceBindActivity extends BaseActivity {

    private final String TAG = "EfenceDeviceBind";

    private TextView tvGeofenceName;
    private ListView listView;

    private List<EfenceBindDeviceEntry.RecordBean> mDataList;
    private GeofenceBindDeviceAdapter adapter;
    private long geofenceId;
    private String geofenceName;


    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_efence_device_bind);

        Intent intent = getIntent();
        // The "geofenceid" extra defaults to 0 when absent, and that id is sent as-is to both the
        // query and the update.
        geofenceId = intent.getLongExtra("geofenceid",0);
        geofenceName = intent.getStringExtra("geofencename");
        if(geofenceName == null){
            geofenceName = "";
        }

        mDataList = new ArrayList<>();
        // The query is sent before iniView creates the adapter; the result lands in mDataList
        // through onResponse.
        apiNetwork.queryGeofenceBindDevices(geofenceId);


    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.fence));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);


        tvGeofenceName = (TextView) findViewById(R.id.tv_geofencename);
        listView = (ListView) findViewById(R.id.listview);

        adapter = new GeofenceBindDeviceAdapter(mDataList, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBindSettings();
            }
        });

        tvGeofenceName.setText(geofenceName);
    }


    /**
     * 请求返回数据
     * @param result
     * @param netCall
     * @param response
     * @param params
     */
    @Override
    public void onResponse(String result, Call netCall, Response response, HttpPackageParams params) {
        super.onResponse(result, netCall, response, params);
        hideProssDialog();
        // Any non-success code shows the mapped error text and stops, so neither URL branch runs.
        if (HttpUtils.getResultByJson(result) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), EfenceDeviceBindActivity.this));
            return;
        }

        if (params.getUrl().equals(ApiNetwork.urlEfenceBindDevices)) {
            Log.i(TAG,"devices:"+result);
            EfenceBindDeviceEntry data = mGson.fromJson(result, EfenceBindDeviceEntry.class);
            // A missing body or record list leaves the current rows untouched; otherwise the list
            // is cleared and refilled so that repeated responses replace the rows instead of
            // adding to them.
            if (data == null || data.getRecord() == null) {
                return;
            }
            mDataList.clear();
            mDataList.addAll(data.getRecord());

            adapter.notifyDataSetChanged();
        } else if (params.getUrl().equals(ApiNetwork.urlEfenceBindDevicesUpdate)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
            // Closes the screen 500 ms after the success toast rather than at once.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },500);
        }
    }

    /**
     * Builds the id lists from each row's flags, where 1 means enabled. Example: device 5 with
     * in=1, out=0 and device 8 with in=1, out=1 give inIds "5,8" and outIds "8". An empty list
     * sends nothing.
     */
    private void saveBindSettings(){
        if(mDataList == null || mDataList.size() == 0){
            return;
        }

        StringBuilder sbInIds = new StringBuilder();
        StringBuilder sbOutIds = new StringBuilder();
        for(EfenceBindDeviceEntry.RecordBean bean : mDataList){
            Log.i(TAG,String.format("%s : %s - %s",bean.getDevicename(),bean.getGeofencein(),bean.getGeofenceout()));

            if(bean.getGeofencein() == 1){
                sbInIds.append(bean.getDeviceid());
                sbInIds.append(",");
            }
            if(bean.getGeofenceout() == 1){
                sbOutIds.append(bean.getDeviceid());
                sbOutIds.append(",");
            }
        }

        String inIds = "";
        String outIds = "";
        // Drops the trailing comma; when no device has the flag set, the list stays "".
        if(sbInIds.length() > 0) {
            inIds = sbInIds.substring(0, sbInIds.length() - 1).toString();
        }

        if(sbOutIds.length() > 0){
            outIds = sbOutIds.substring(0,sbOutIds.length()-1).toString();
        }

        apiNetwork.updateGeofenceBindDevices(geofenceId,inIds,outIds);
    }
}
