/*
 * Shows the chain of parent customers above one device and lets the user open a customer's
 * function screen from it. The device id and name arrive as intent extras. View setup hides ten
 * fixed rows and requests the parent list, and the response fills the rows in list order. A row
 * click maps the row's position back to the record at the same index, so the stored response and
 * the row arrays must stay aligned.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.DeviceParentListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceCustomerTreeActivity  extends BaseActivity implements View.OnClickListener{

    private int deviceId; //设备Id
    private String deviceName; //设备Name
    private DeviceParentListEntry parents;//设备的父亲信息集合
    /**
     * Parallel to rlyParents: entry i holds the label for record i of the response.
     */
    private TextView[] tvParents;
    private RelativeLayout[] rlyParents;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Extras are stored before calling super.onCreate, so they are already set if the base
        // class builds the views during that call.
        Bundle b = getIntent().getExtras();
        deviceId = b.getInt("deviceId");
        deviceName = b.getString("deviceName");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData(){
        super.iniData();
        //设置使用的布局
        setContentView(R.layout.activity_device_customer_tree);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView)findViewById(R.id.tabs_title)).setText(deviceName);
        findViewById(R.id.tabs_right_tv).setVisibility(View.INVISIBLE);
        //代理商
        tvParents = new TextView[]{
                (TextView)findViewById(R.id.tv_parent1),
                (TextView)findViewById(R.id.tv_parent2),
                (TextView)findViewById(R.id.tv_parent3),
                (TextView)findViewById(R.id.tv_parent4),
                (TextView)findViewById(R.id.tv_parent5),
                (TextView)findViewById(R.id.tv_parent6),
                (TextView)findViewById(R.id.tv_parent7),
                (TextView)findViewById(R.id.tv_parent8),
                (TextView)findViewById(R.id.tv_parent9),
                (TextView)findViewById(R.id.tv_parent10),
        };
        rlyParents = new RelativeLayout[]{
                (RelativeLayout)findViewById(R.id.rly_parent1),
                (RelativeLayout)findViewById(R.id.rly_parent2),
                (RelativeLayout)findViewById(R.id.rly_parent3),
                (RelativeLayout)findViewById(R.id.rly_parent4),
                (RelativeLayout)findViewById(R.id.rly_parent5),
                (RelativeLayout)findViewById(R.id.rly_parent6),
                (RelativeLayout)findViewById(R.id.rly_parent7),
                (RelativeLayout)findViewById(R.id.rly_parent8),
                (RelativeLayout)findViewById(R.id.rly_parent9),
                (RelativeLayout)findViewById(R.id.rly_parent10)
        };
        // Rows start hidden and are shown only when a matching record arrives, so a row can only
        // be clicked if record i exists.
        for (RelativeLayout rly : rlyParents){
            setOnClickByView(rly);
            rly.setVisibility(View.INVISIBLE);
        }
        //查询设备父亲信息
        queryDeviceCustomerList(deviceId);
        
    }

    public void onTitleRightTextListener(View view) {
        // Asks the application singleton to finish activities of this class.
        GpsApplication.getInstance().FinishActivityByClass(DeviceCustomerTreeActivity.class);
    }

    /**
     * 调用接口，查询设备父亲的信息
     */
    private void queryDeviceCustomerList(int deviceId) {
        // The progress dialog is hidden again in onResponse, which uses the URL in the params to
        // recognise this reply.
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", "" + deviceId);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceCustomerList, map));
    }

    public void setOnClickByView(View view){
        view.setOnClickListener(this);

    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams params) {
        super.onResponse(s, call, response, params);
        hideProssDialog();
        // Any non-success code is shown as a toast and stops processing, before the URL is
        // checked.
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlDeviceCustomerList)) {
            parents = mGson.fromJson(s, DeviceParentListEntry.class);
            // A missing or empty record list leaves every row hidden.
            if (parents == null || parents.getRecord() == null || parents.getRecord().size() == 0)
                return;
            DeviceParentListEntry.RecordBean item;
            for (int i = 0; i < parents.getRecord().size(); i++) {
                item = parents.getRecord().get(i);
                // Only the first ten records fit the fixed rows; with 12 records, records 10 and
                // 11 are skipped. Each shown row reads "name(account)".
                if (i < tvParents.length){
                    rlyParents[i].setVisibility(View.VISIBLE);
                    tvParents[i].setText(String.format("%s(%s)",item.getName(),item.getAccount()));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the first row are ignored, so only the second to tenth parents open a screen.
        if (v.getId() != R.id.rly_parent1 && v.getId() != R.id.tv_parent1){
            //点击父亲列表，跳转到下一个界面
            DeviceParentListEntry.RecordBean recordBean = null;
            Intent intent = null;
            // Finds the clicked row's position; for example, a click on rly_parent3 gives i = 2
            // and so record 2.
            for (int i = 0, count = rlyParents.length; i < count; i++){
                if (rlyParents[i].getId() == v.getId()){
                    intent = new Intent(this,CustomerFunctionsActivity.class);
                    recordBean = parents.getRecord().get(i);
                    break;
                }
            }
            if ((intent != null) && (recordBean != null)){
                // The next screen receives the record's customer id and name under these keys.
                intent.putExtra("customerid",recordBean.getCustomerid());
                intent.putExtra("customername",recordBean.getName());
                startActivity(intent);
            }
        }
    }
}
