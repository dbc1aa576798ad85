/*
 * Lists the current customer's geofences and lets the user open, delete or add one on the map
 * screen. The list reloads in every onResume, using the customer id from shared preferences with
 * map type GOOGLE. A long press asks for confirmation before deleting, and a successful delete
 * reloads the list. The title's right button fetches the customer's devices and opens the map with
 * the most recently heard-from one. All replies arrive in onResponse, which rejects non-success
 * codes before branching on the URL.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.CustomerFenceListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.CustomerGeofenceListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerEfenceListActivity extends BaseActivity {
    private final  String TAG="CustomerEfenceListActivity";
    private ListView mListview;
    /**
     * The adapter's backing list. onResponse clears and refills this same instance, so the adapter
     * never needs rebinding.
     */
    private List<CustomerGeofenceListEntry.RecordBean> mData=null;
    private CustomerFenceListAdapter adapter=null;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_fence_list);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView)findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.fence));
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.add));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_title).setVisibility(View.GONE);
        mListview=findViewById(R.id.listview);
        mData=new ArrayList<>();
        adapter=new CustomerFenceListAdapter(mData,this);

        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                CustomerGeofenceListEntry.RecordBean bean= mData.get(position);
                Intent intent=MapUtil.buildIntentByMap(CustomerEfenceListActivity.this,5);
                // The tapped fence is passed to the map screen under the key "recordBean".
                intent.putExtra("recordBean",bean);
                startActivity(intent);

            }
        });


        mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {

                final CustomerGeofenceListEntry.RecordBean bean= mData.get(position);
                CustomDialog dialog=new CustomDialog(CustomerEfenceListActivity.this);

                dialog.setContent(getStrByResId(R.string.deleteFenceTip)+"\n"+getStrByResId(R.string.fence)+":"+bean.getGeofencename()).setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                    @Override
                    public void onClick(int type) {
                        // Only a dialog callback type of 1 issues the delete.
                        if(type == 1)
                        {
                            apiNetwork.deleteEfence(bean.getGeofenceid());
                        }

                    }
                });

                dialog.showDialog();

                // Returning true consumes the long press, so onItemClick does not also open the
                // map.
                return true;
            }
        });

    }

    public void onTitleRightTextListener(View view)
    {
        loadDataMonitor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume lets changes made on the map screen appear when the user comes
        // back.
        queryEfenceList();
    }

    private void queryEfenceList()
    {
        // Falls back to 0 when no "customerid" is stored.
        long customerId=mShareDataUser.getLong("customerid",0);
        apiNetwork.queryCustomerFences(customerId,"GOOGLE");
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProssDialog();
        // A failure code shows the mapped error toast and stops, whichever of the three requests
        // this reply answers.
        if(HttpUtils.getResultByJson(json)!=Constants.Config.NET_SUCCESS_CODE)
        {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json),this));

            return;
        }

        if(params.getUrl().equals(ApiNetwork.urlCutomerFences))
        {
            CustomerGeofenceListEntry bean=mGson.fromJson(json,CustomerGeofenceListEntry.class);
            if(bean==null || bean.getRecord()==null)
            {
                return;
            }

            // tv_title serves as the empty-list message: it is shown only when the server returns
            // zero fences.
            if(bean.getRecord().size()==0)
            {
                findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.tv_title).setVisibility(View.GONE);
            }

            mData.clear();
            mData.addAll(bean.getRecord());
            adapter.notifyDataSetChanged();

        }
        else if(params.getUrl().equals(Constants.Urls.urlDeleteefence))
        {//删除围栏
            queryEfenceList();
        }
        else if(params.getUrl().equals(Constants.Urls.urlMonitor))
        {
            handleMonitorResponse(json);
        }
    }

    /////////////////////////////////////全部设备////////////////////////

    private void loadDataMonitor()
    {
        mProssDialog.show();
        long customerId=mShareDataUser.getLong("customerid",0);
        HashMap<String,String> params=new HashMap<>();
        params.put("customerid",customerId+"");
        params.put("maptype","GOOGLE");
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlMonitor,params));
    }

    private void handleMonitorResponse(String json)
    {
        CustomerDeviceAdnGpsEntry bean=mGson.fromJson(json,CustomerDeviceAdnGpsEntry.class);
        if(bean==null || bean.getRecord()==null || bean.getRecord().getData()==null)
        {
            return;
        }

        // Ends up as the entry with the largest hearttime among those whose speed is not -9.
        CustomerDeviceAdnGpsEntry.RecordBean.DataBean bigTimeBean=null;/*时间最大的bean*/
        for(int i=0;i<bean.getRecord().getData().size();i++)
        {
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean dataBean=bean.getRecord().getData().get(i);
            // Every entry is marked valid, including those the search below skips.
            dataBean.setValidate(true);
            // Example: hearttimes 100 (speed -9), 80 and 90 are handled as follows. The first is
            // skipped, 80 is taken, and then 90 replaces it.
            if(dataBean.getSpeed()!= -9) {
                if (bigTimeBean != null) {
                    if (dataBean.getHearttime() > bigTimeBean.getHearttime()) {
                        bigTimeBean = dataBean;
                    }

                } else {
                    bigTimeBean = dataBean;
                }
            }

        }

        Intent intent=MapUtil.buildIntentByMap(CustomerEfenceListActivity.this,5);
        // If no entry qualifies, the map opens without a "deviceLocation" extra.
        if(bigTimeBean!=null)
        {
            intent.putExtra("deviceLocation",bigTimeBean);
        }
        startActivity(intent);
    }
}
