/*
 * Lists the alarm types fetched from the server as selectable rows and turns the selections into a
 * string of '0'/'1' digits, one per row in server order. The starting selection comes from the
 * alarmSettings extra, read character by character. Tapping a row flips its status. The back
 * button returns the rebuilt string as the "settings" extra with RESULT_OK. An empty or missing
 * extra finishes the screen.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.TypesListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.AlertMetaEntry;
import com.lanvevan.tracker.model.CustomArmTypeEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ArmTypesActivity extends BaseActivity {

    private final String TAG = "--ArmTypesActivity--";
    private ArrayList<CustomArmTypeEntry> mData;
    private TypesListAdapter adapter;
    private ListView listView;
    /**
     * These values are appended as digits by buildSettingsString and matched against '1' when
     * reading the extra, so they must stay the single digits 0 and 1.
     */
    private static final int STATUS_UNSELECTED = 0;
    private static final int STATUS_SELECTED = 1;
    private AlertMetaEntry entry;
    private String alarmSettings;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_arm_types);
        // Holds one character per alarm type in the order the server lists them.
        alarmSettings = getIntent().getStringExtra("alarmSettings");
        mData = new ArrayList<>();
        if (TextUtils.isEmpty(alarmSettings)) {
            finish();
        }
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.alarmType));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        // The save button stays hidden, so leaving through the back button is how the selection is
        // returned.
        findViewById(R.id.tabs_right_tv).setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.listview);
        adapter = new TypesListAdapter(mData, this);
        listView.setAdapter(adapter);

        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launching intent as the result, adding "settings" to its existing
                // extras.
                Intent intent = getIntent();
                intent.putExtra("settings", buildSettingsString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.tabs_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("settings", buildSettingsString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        queryAlertMeta();
    }

    private void refreshAlertList() {
        // One row is built per server record, in server order, and each row takes the character at
        // the same index.
        int loop = entry.getRecord().size();
        for (int i = 0; i < loop; i++) {
            int status = 0;
            // Saved flags are used only when the string has at least as many characters as there
            // are types. With 4 types, "1011" selects rows 1, 3 and 4, "10110" ignores the extra
            // fifth character, and "10" leaves all rows unselected.
            if (alarmSettings.length() >= loop) {
                if (alarmSettings.charAt(i) == '1') {//选中
                    status = STATUS_SELECTED;
                }
            }
            AlertMetaEntry.RecordBean bean = entry.getRecord().get(i);

            CustomArmTypeEntry armTypeEntry = new CustomArmTypeEntry(bean.getId(), status, bean.getValue());

            mData.add(armTypeEntry);
        }

        adapter.notifyDataSetChanged();

        // Rows respond to taps only after the list has been filled from a successful reply.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomArmTypeEntry armType = mData.get(position);
                // Flips between selected and unselected; the new value is written into the
                // returned string only when buildSettingsString runs on exit.
                armType.setStatus(armType.getStatus() == STATUS_SELECTED ? STATUS_UNSELECTED : STATUS_SELECTED);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Concatenates each row's status in list order, so statuses 1, 0, 1 give "101"; with no rows
     * loaded it returns an empty string.
     */
    private String buildSettingsString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mData.size(); i++) {
            builder.append(mData.get(i).getStatus());
        }
        return builder.toString();
    }

    private void queryAlertMeta() {
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlAlertMeta, map));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProssDialog();
        // A failed reply only shows the mapped error; the list stays empty and leaving returns an
        // empty settings string.
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
        } else {
            if (params.getUrl().equals(Constants.Urls.urlAlertMeta)) {
                entry = mGson.fromJson(json, AlertMetaEntry.class);
                if (entry == null || entry.getRecord() == null) {
                    return;
                }
                //标识设置
                refreshAlertList();
            }
        }
    }

}
