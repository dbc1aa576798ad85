/*
 * Lets the user pick a device type from a list loaded from the server. The caller passes the
 * current type as the "devicetype" extra, and when the list arrives that entry is checked and
 * scrolled into view. Tapping a row returns the row's name in the same extra, with PAGE_CODE as
 * the result code, and finishes. The whole flow is one request made from iniView and one reply
 * handled in onResponse.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 选择设备类型(进口设备、更换IMEI)
 * 返回 resultCode 2 和 extra "devicetype"
 */
public class DeviceTypesActivity extends BaseActivity {
    private static final String TAG = "DeviceTypesActivity";
    public static final int PAGE_CODE = Constants.PageCode.DeviceTypes;

    private ListView mListView;
    private ArrayAdapter<String> adapter;
    private List<String> mData;
    /**
     * Set from the launching intent. It stays at its initial value when there are no extras or the
     * key is absent.
     */
    private String chosedDeviceType = "";//已经选中的设备类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chosedDeviceType = extras.getString("devicetype", "");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_types);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.targetType));

        mListView = (ListView) findViewById(R.id.listview);
        mData = new ArrayList<>();
        // Wraps mData itself, so onResponse can clear and refill the list and then call
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, mData);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no headers, so the click position indexes mData directly.
                setTheResult(mData.get(position));
            }
        });

        queryDeviceTypes();
    }

    private void queryDeviceTypes() {
        // Hidden at the start of onResponse for every reply, including error replies.
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceTypes, map));
    }

    /**
     * 返回选中的设备类型
     */
    private void setTheResult(String deviceType) {
        Intent intent = new Intent();
        intent.putExtra("devicetype", deviceType);
        // PAGE_CODE is used as the result code, which callers compare in onActivityResult.
        setResult(PAGE_CODE, intent);
        finish();
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
        super.onResponse(result, call, response, params);
        hideProssDialog();
        if (HttpUtils.getResultByJson(result) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlDeviceTypes)) {
            DeviceTypesEntry entry = mGson.fromJson(result, DeviceTypesEntry.class);
            if (entry == null || entry.getRecord() == null) {
                return;
            }
            // Each successful reply replaces the list instead of appending to it.
            mData.clear();
            mData.addAll(entry.getRecord());
            adapter.notifyDataSetChanged();

            //选中当前的设备类型
            int index = mData.indexOf(chosedDeviceType);
            if (index >= 0) {
                // setItemChecked marks the radio button, and setSelection scrolls the row into
                // view.
                mListView.setItemChecked(index, true);
                mListView.setSelection(index);
            }
        }
    }

    /**
     * devicetypes 的返回: {"errorcode":0,"record":["VT05S", ...]}
     */
    private static class DeviceTypesEntry {
        private int errorcode;
        private List<String> record;

        public int getErrorcode() {
            return errorcode;
        }

        public List<String> getRecord() {
            return record;
        }
    }
}
