/*
 * Filters a list of customer device records, passed in through the launching Intent, by text typed
 * into a search field, and shows the matches in a list. iniView relies on the records and the
 * empty result list that iniData prepares. If no records arrived, iniView returns early and
 * attaches no listeners. Each edit rebuilds the shared result list and refreshes the adapter.
 * Tapping a match opens the device screen unless the record is invalid or marked unactivated.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.CustomerSearchAdapter;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.ui.Device.DeviceActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Customer Search Result
 */
public class CustomerSearchActivity extends BaseActivity {

    /*Common*/
    private ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> mData = null;
    /**
     * The adapter is built with this same list, and refreshResult clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> mResultData = null;
    private CustomerSearchAdapter adapter = null;
    private long servertime = 0;

    /*GUI*/
    private EditText searchEditText;
    private ListView mListview;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_search);
        // Defaults to 0 when the extra is absent; it is passed unchanged to the adapter.
        servertime = getIntent().getLongExtra("servertime",0);
        mData = (ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean>) getIntent().getSerializableExtra("beans");
        mResultData = new ArrayList<>();
    }

    @Override
    protected void iniView() {
        super.iniView();
        // Without records there is nothing to search, so the views are left unbound and no
        // listeners are attached.
        if(mData == null)
            return;
        searchEditText = (EditText)findViewById(R.id.tabs_title);//search by key
        //bind listener
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.cancel));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hindKeyboard(CustomerSearchActivity.this);
                // The activity finishes 500 ms after the keyboard-hide call, using a runnable
                // posted through the search field.
                searchEditText.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        });
        mListview = (ListView)findViewById(R.id.listview);
        adapter = new CustomerSearchAdapter(this,mResultData,servertime);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mResultData, the list currently filled for the adapter.
                CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = mResultData.get(position);
                if(!bean.isValidate()){
                    showShortToast(getStrByResId(R.string.targetExpired));
                    return;
                }
                // a speed of -9 marks a device that is not activated yet
                if(bean.getSpeed() == -9){
                    showShortToast(getStrByResId(R.string.targetUnactivated));
                    return;
                }
                // The chosen device reaches DeviceActivity through the application singleton, not
                // through the Intent.
                GpsApplication.getInstance().setAccDeviceId(bean.getDeviceid());
                Intent tIntent = new Intent(CustomerSearchActivity.this,DeviceActivity.class);
                startActivity(tIntent);
            }
        });
        //add textwatcher
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering runs after every edit, so each keystroke rescans all records.
                refreshResult(editable.toString());
            }
        });
    }

    void refreshResult(String key){
        /*Filter the data by the key*/
        mResultData.clear();
        // An empty key leaves the result list empty rather than showing every record, so clearing
        // the field empties the list.
        if(key.length() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = mData.get(i);
                // Car number and device name also match ignoring case, but the IMEI matches only
                // as an exact substring. The else-if chain adds each record at most once. For
                // example, the key "ab" matches car number "XAB12".
                if (bean.getCarnumber().contains(key) || bean.getCarnumber().toLowerCase().contains(key.toLowerCase()))
                    mResultData.add(bean);
                else if (bean.getDevicename().contains(key)|| bean.getDevicename().toLowerCase().contains(key.toLowerCase()))
                    mResultData.add(bean);
                else if (bean.getImei().contains(key))
                    mResultData.add(bean);
            }
        }
        adapter.mData = mResultData;
        // This makes the ListView redraw from the refilled result list.
        adapter.notifyDataSetChanged();
    }

}
