/*
 * Lists the sub-customers of one customer and lets a dealer pick one as the current customer, open
 * a child's own sub-customers, or search the whole customer tree. The starting customer comes in
 * as the "bean" extra. iniView titles the screen with it and requests its children. onResponse
 * then refills the shared row list that both the row tap and the in-row button read by position.
 * Opening a child starts another instance of this activity with that child as its "bean", so each
 * tree level is its own screen. Picking a row or the logged-in account writes the choice into
 * GpsApplication and closes screens of this class.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SubCustomerAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CustomAccountEntry;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerTreeChooseActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvNoData, tvCancle, tvLoginUser;
    private EditText etSearchContent;
    /**
     * The customer whose children this screen lists. The title, the first load and the cancel
     * reload all read it, so the caller must pass a "bean" extra.
     */
    private SubCustomerEntry.RecordBean mCustomerBean = null;

    private SubCustomerEntry.RecordBean mDefaultBean = null;


    /**
     * Rows currently shown, either one tree level or search results; adapter positions and
     * item-click positions index straight into this list.
     */
    private ArrayList<SubCustomerEntry.RecordBean> mData = null;

    private SubCustomerAdapter adapter = null;

    private ListView listCustomerTree;


    /**
     * Shortest search key accepted, counted after trimming: "a" is rejected with a toast while
     * "ab" is sent.
     */
    private final int MIN_SEARCH_KEY = 2;


    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_choose_customertree);

        mCustomerBean = (SubCustomerEntry.RecordBean) getIntent().getSerializableExtra("bean");


        mDefaultBean = new SubCustomerEntry.RecordBean();
        mDefaultBean.setCustomerid((int) mShareDataUser.getLong("customerid", 0));
        mDefaultBean.setName(mShareDataUser.getString("devicename", ""));
        mDefaultBean.setHaschild(mShareDataUser.getBoolean("hasChild", false));
    }

    @Override
    protected void iniView() {
        super.iniView();
        etSearchContent = (EditText) findViewById(R.id.et_search);
        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key starts a query; other actions return false and
                // get the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    querySearchCustomer();
                    return true;
                } else {
                    return false;
                }
            }
        });

        tvNoData = (TextView) findViewById(R.id.empty_tv);
        tvNoData.setVisibility(View.GONE);

        tvCancle = (TextView) findViewById(R.id.tv_cancle);
        setOnClickByView(tvCancle);
        ((TextView) findViewById(R.id.tabs_title)).setText(mCustomerBean.getName() + "");
        ((TextView) findViewById(R.id.tabs_right_tv)).setText("");
        findViewById(R.id.tabs_right_tv).setVisibility(View.GONE);

        // The header shows the logged-in account, and tapping it picks that account itself rather
        // than any listed sub-customer.
        tvLoginUser = (TextView) findViewById(R.id.tv_title);
        tvLoginUser.setText(GpsApplication.getInstance().getLoginAccountInfo().getDevicename());
        tvLoginUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAccountEntry entry = GpsApplication.getInstance().getLoginAccountInfo();
                // The account's own id, child flag and name become both the current account info
                // and the chosen customer, the same pair of calls a row tap makes.
                GpsApplication.getInstance().setmCustomAccountInfo(entry.getCustomerid(), entry.getHaschild(), ItStringUtil.safeToString(entry.getDevicename()));

                GpsApplication.getInstance().setChoosedCustomer(entry.getCustomerid(), ItStringUtil.safeToString(entry.getDevicename()));
                GpsApplication.getInstance().FinishActivityByClass(CustomerTreeChooseActivity.class);
            }
        });


        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);


        listCustomerTree = (ListView) findViewById(R.id.listview);

        //初始化用户树
        mData = new ArrayList<>();
        // The third argument handles the button inside each row. Its tag carries the row position,
        // and a new screen of this class opens with that child as its "bean", while the current
        // level stays on the back stack.
        adapter = new SubCustomerAdapter(mData, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                SubCustomerEntry.RecordBean bean = mData.get(pos);
                Intent intent = new Intent(CustomerTreeChooseActivity.this, CustomerTreeChooseActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        });

        listCustomerTree.setAdapter(adapter);
        // A plain row tap picks that customer instead of opening its children, storing its id,
        // child flag and name before closing.
        listCustomerTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubCustomerEntry.RecordBean bean = mData.get(position);

                GpsApplication.getInstance().setmCustomAccountInfo(bean.getCustomerid(), bean.getHaschild(), ItStringUtil.safeToString(bean.getName()));

                GpsApplication.getInstance().setChoosedCustomer(bean.getCustomerid(), ItStringUtil.safeToString(bean.getName()));
                GpsApplication.getInstance().FinishActivityByClass(CustomerTreeChooseActivity.class);
            }
        });

        // The first level shown is the children of the passed-in customer.
        loadData(mCustomerBean.getCustomerid());
    }

    public void setOnClickByView(View layout) {
        layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel leaves search mode: it works the keyboard, empties the box and reloads this
        // screen's customer's children, replacing any search results.
        if (id == R.id.tv_cancle) {
            controlSoftInputPanel();
            etSearchContent.setText("");
            loadData(mCustomerBean.getCustomerid());
        }
    }

    private void querySearchCustomer() {
        String key = etSearchContent.getText().toString().trim();
        // An empty key gets the same toast as a short one.
        if (TextUtils.isEmpty(key) || key.length() < MIN_SEARCH_KEY) {
            showShortToast(getStrByResId(R.string.inputLen2));
            return;
        }

        mProssDialog.show();
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("key", key);
        // The request carries the trimmed key and a fixed type of 1, and its reply comes back to
        // onResponse under the search URL.
        mHashMap.put("type", 1 + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSearchCustomerTree, mHashMap));
    }

    public void onTitleRightTextListener(View rightLayout) {
        GpsApplication.getInstance().FinishActivityByClass(CustomerTreeChooseActivity.class);

    }

    /**
     * Requests the direct children of the given customer id; the progress dialog stays up until
     * onResponse hides it.
     */
    private void loadData(int customerid) {
        mProssDialog.show();
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("customerid", customerid + "");

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSubCustomer, mHashMap));
    }

    @Override
    public void onResponse(String pResult, Call call, Response response, HttpPackageParams pPageParams) {
        super.onResponse(pResult, call, response, pPageParams);
        hideProssDialog();
        // Any non-success code ends here with a mapped error toast after the dialog is hidden, and
        // the current rows stay as they were.
        if (HttpUtils.getResultByJson(pResult) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(pResult), this));
            return;
        }
        // Both requests return the same record shape, and a missing body or record list keeps the
        // old rows. The list is cleared and refilled rather than replaced because the click
        // handlers read rows from mData by position.
        if (pPageParams.getUrl().equals(Constants.Urls.urlSubCustomer)) {
            SubCustomerEntry bean = mGson.fromJson(pResult, SubCustomerEntry.class);
            if (bean == null || bean.getRecord() == null) {
                return;
            }
            mData.clear();
            mData.addAll(bean.getRecord());
            adapter.notifyDataSetChanged();
        } else if (pPageParams.getUrl().equals(Constants.Urls.urlSearchCustomerTree)) {
            SubCustomerEntry bean = mGson.fromJson(pResult, SubCustomerEntry.class);
            if (bean == null || bean.getRecord() == null) {
                return;
            }
            mData.clear();
            mData.addAll(bean.getRecord());
            adapter.notifyDataSetChanged();
            // The keyboard is toggled only after search results, not after a plain tree load.
            controlSoftInputPanel();
        }
    }

    /**
     * Toggles the soft keyboard with HIDE_NOT_ALWAYS, then requests it for the search box; runs
     * after cancel and after search results.
     */
    private void controlSoftInputPanel() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        inputMgr.showSoftInput(etSearchContent, InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
