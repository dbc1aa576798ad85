/*
 * Lists the logged-in customer's sub-customers so the user can pick one, and returns the pick to
 * the calling activity. The server reply is kept whole in listMetaData, while mData holds the rows
 * on screen. Each keystroke in the search box refilters mData from listMetaData. Tapping a row or
 * going back ends the screen through setTheResult.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SubCustomerListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.SubCustomerListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

//子用户
public class SubCustomerListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SubCustomerListActivity";
    private ListView mListview;
    public View mTabsBackView;
    private SubCustomerListAdapter adapter = null;
    /**
     * Rows currently shown; always cleared and refilled in place and followed by
     * notifyDataSetChanged, never reassigned after iniView.
     */
    private List<SubCustomerListEntry.RecordBean> mData = null;
    /**
     * Unfiltered copy of the last server reply; it stays null until the reply arrives, which makes
     * search do nothing.
     */
    private List<SubCustomerListEntry.RecordBean> listMetaData = null;
    private EditText etSearch;

    @Override
    protected void iniData() {

        super.iniData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().getExtras();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {

        setContentView(R.layout.activity_subcustomerlist);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.customers));

        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);

        mListview = (ListView) findViewById(R.id.listview);
        mData = new ArrayList<>();
        etSearch = (EditText) findViewById(R.id.et_searchcontent);
        adapter = new SubCustomerListAdapter(mData, SubCustomerListActivity.this);
        mListview.setAdapter(adapter);
        querySubCustomerList2();

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered mData, so the tapped row matches the item shown
                // even while a search is active.
                SubCustomerListEntry.RecordBean checkedItem = mData.get(position);
                setTheResult(checkedItem);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke instead of waiting for the edit to finish.
                search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Case-insensitive substring match on name or account: "ab" becomes "AB" and keeps a row named
     * "Cabin". An empty query restores every row. Before data arrives, or when the reply held no
     * rows, nothing changes.
     */
    private void search(String s) {
        if (listMetaData == null) {
            return;
        }
        if (listMetaData.size() == 0) {
            return;
        }

        if (s == null || s.length() == 0) {
            mData.clear();
            mData.addAll(listMetaData);
        } else {
            s = s.toUpperCase();
            mData.clear();
            for (int i = 0; i < listMetaData.size(); i++) {
                SubCustomerListEntry.RecordBean recordBean = listMetaData.get(i);
                String customername = recordBean.getName().toUpperCase();
                String customerAccount = recordBean.getAccount().toUpperCase();
                if (customername.indexOf(s) > -1 || customerAccount.indexOf(s) > -1) {
                    mData.add(recordBean);
                }
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * A null record still returns RESULT_OK, but with no extras, so the caller reads customerid as
     * its default.
     */
    private void setTheResult(SubCustomerListEntry.RecordBean record) {

        Intent intent = new Intent();
        if (record != null) {

            intent.putExtra("customerid", record.getCustomerid());
            intent.putExtra("customeraccount", record.getAccount());
            intent.putExtra("customername", record.getName());
            intent.putExtra("customertype", record.getCustomertype());

        }
        setResult(RESULT_OK, intent);
        finish();
    }


    private void querySubCustomerList2() {
        mProssDialog.show();
        Map<String, String> map = new HashMap<>();
        // The list is always requested for the logged-in customer's id.
        map.put("customerid", GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSubCustomer2, map));
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    /**
     * Back leaves through setTheResult(null), so the caller receives a result intent instead of
     * the default cancel.
     */
    @Override
    public void onBackPressed() {
        setTheResult(null);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tabs_back:
                setTheResult(null);
                break;

            default:
                break;
        }
    }


    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams okGoRequestParams) {
        super.onResponse(result, call, response, okGoRequestParams);
        hideProssDialog();
        // Any failure code shows the mapped error and leaves the current list untouched.
        if (HttpUtils.getResultByJson(result) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
            return;
        }

        if (okGoRequestParams.getUrl().equals(Constants.Urls.urlSubCustomer2)) {
            SubCustomerListEntry entry = mGson.fromJson(result, SubCustomerListEntry.class);
            if (entry == null) {
                return;
            }
            if (entry.getRecord() == null) {
                return;
            }

            // Copies the reply into a fresh list so later filtering of mData never alters the
            // unfiltered data.
            listMetaData = new ArrayList<>(entry.getRecord().size());
            listMetaData.addAll(entry.getRecord());

            mData.clear();
            mData.addAll(listMetaData);
            adapter.notifyDataSetChanged();

            // The empty-state text follows the full reply, because mData has just been reset to
            // every row.
            if (mData.size() == 0) {
                findViewById(R.id.empty_tv).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.empty_tv).setVisibility(View.GONE);
            }
        }
    }


}
