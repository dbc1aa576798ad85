/*
 * Lists the geofences bound to one device, each record carrying an enter flag and an exit flag,
 * and saves those flags back. iniData reads the device id and name from the intent, creates the
 * list and starts the query through apiNetwork; iniView wraps that same list in the adapter.
 * onResponse refills the list in place on the query result, and on the update result shows a toast
 * and closes the screen. The save title action turns the flagged records into two comma-separated
 * id strings and sends them.
 */
package com.lanvevan.tracker.ui.customer;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.DeviceBindGeofenceAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceBindEfenceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设备绑定围栏界面
 */

public class DeviceEfenceBindActivity extends BaseActivity {
    /**
     * Log tag for the query result and the per-fence flags printed while saving.
     */
    private final String TAG = "DeviceEfenceBind";

    /*通用参数*/
    private List<DeviceBindEfenceEntry.RecordBean> mDataList;
    private DeviceBindGeofenceAdapter adapter;
    /**
     * Sent as the device key in both the query and the update.
     */
    private long deviceId;
    private String deviceName;

    /*GUI*/
    private TextView tvDeviceName;
    private TextView tvListTitle;
    private ListView listView;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_efence_device_bind);
        // the device id may be passed as long or as int
        deviceId = getIntent().getLongExtra("deviceid",0);
        // getLongExtra gives its default 0 when the extra was stored as an int, hence the second
        // read; an id that is 0 either way stays 0.
        if(deviceId==0) deviceId = getIntent().getIntExtra("deviceid",0);
        deviceName = getIntent().getStringExtra("devicename");
        // Null becomes "" so the name view is always set to a string.
        if(deviceName==null) deviceName = "";
        mDataList = new ArrayList<>();
        // mDataList is created just before this call so the adapter built in iniView and the
        // response handler share one list.
        apiNetwork.queryDeviceBindGeofences(deviceId);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title))
                .setText(getString(R.string.fence));
        ((TextView) findViewById(R.id.tabs_right_tv))
                .setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        // title
        ((TextView) findViewById(R.id.tv_lblname))
                .setText(getStrByResId(R.string.deviceName));

        tvDeviceName = (TextView)findViewById(R.id.tv_geofencename);
        tvListTitle = (TextView)findViewById(R.id.tv_devicename);

        listView = (ListView)findViewById(R.id.listview);
        adapter = new DeviceBindGeofenceAdapter(mDataList,this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        //列表点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBindSettings();
            }
        });
        tvDeviceName.setText(deviceName);
        // The device name goes into the view bound to tvDeviceName, and the list heading reads
        // "fence name".
        tvListTitle.setText(getStrByResId(R.string.fenceName));
    }

    /*interface Handler*/
    @Override
    public void onResponse(String content, Call call, Response response, HttpPackageParams params) {
        super.onResponse(content,call,response,params);
        hideProssDialog();
        // A failure code shows the mapped error text and skips both branches.
        if(HttpUtils.getResultByJson(content) != Constants.Config.NET_SUCCESS_CODE){
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(content),this));
            return;
        }
        // Clear and addAll keep the list object the adapter holds.
        if (params.getUrl().equals(ApiNetwork.urlDeviceBindFences)) {
            Log.i(TAG,"devices:"+content);
            DeviceBindEfenceEntry resp = mGson.fromJson(content,DeviceBindEfenceEntry.class);
            if(resp==null || resp.getRecord() == null )
                return;
            mDataList.clear();
            mDataList.addAll(resp.getRecord());
            adapter.notifyDataSetChanged();

        }else if(params.getUrl().equals(ApiNetwork.urlDeviceBindFencesUpdate)){
            showShortToast(getStrByResId(R.string.saveSuccess));
            // The 500 ms delay lets the success toast appear before the screen closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceEfenceBindActivity.this.finish();
                }
            }, 500);
        }
    }
    /*private method*/
    private void saveBindSettings(){
        // With no fences listed nothing is sent and no message is shown.
        if(mDataList == null || mDataList.size() == 0)
            return;
        StringBuilder inBuffer = new StringBuilder();
        StringBuilder outBuffer = new StringBuilder();
        for (DeviceBindEfenceEntry.RecordBean bean:mDataList) {
            Log.i(TAG,String.format("%s : %s - %s",bean.getGeofencename(),bean.getGeofencein(),bean.getGeofenceout()));
            // Only a flag equal to 1 counts; any other value leaves the fence out of that string.
            if(bean.getGeofencein()==1)//选中入
                inBuffer.append(bean.getGeofenceid()).append(",");
            if(bean.getGeofenceout() ==1)//选中出
                outBuffer.append(bean.getGeofenceid()).append(",");
        }
        // The trailing comma is dropped: fences 3 and 7 flagged in give "3,7," then "3,7"; no
        // flagged fences give "".
        String inCodes = inBuffer.length()>0? inBuffer.substring(0,inBuffer.length()-1).toString() : "";
        String outCodes = outBuffer.length()>0? outBuffer.substring(0,outBuffer.length()-1).toString() : "";
        apiNetwork.updateDeviceBindGeofences(deviceId,inCodes,outCodes);
    }

}
