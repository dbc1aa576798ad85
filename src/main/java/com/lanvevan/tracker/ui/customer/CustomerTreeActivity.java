/*
 * Shows one level of a customer hierarchy: the customer passed in the "bean" extra becomes the
 * title and its sub-customers are requested and listed. Tapping the adapter's inner control on a
 * row opens another instance of this screen for that child, so screens stack one per level, while
 * tapping the row itself makes that customer the app's current account and closes the customer
 * tree pages. A search field replaces the list with server matches, and the cancel link clears the
 * key and reloads the children. Both requests go to one response handler that routes by URL and
 * refills mData in place, so the adapter keeps the same list.
 */
package com.lanvevan.tracker.ui.customer;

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

/**
 * Customer Tree
 */
public class CustomerTreeActivity extends BaseActivity implements View.OnClickListener {

    /*Common*/
    private SubCustomerEntry.RecordBean mCustomerBean = null;//current customer for tree
    /**
     * Built in iniData from the stored login values; the customer id is stored as a long and
     * narrowed to int.
     */
    private SubCustomerEntry.RecordBean mDefaultBean = null;//login account

    /**
     * Created once in iniView and handed to the adapter; later updates use clear and addAll so the
     * adapter's reference stays valid.
     */
    private ArrayList<SubCustomerEntry.RecordBean> mData = null;
    private SubCustomerAdapter adapter = null;

    /*GUI*/
    private TextView tvCancle;
    private EditText etSearchContent;
    private ListView mListview;
    private TextView tvNoData;

    /**
     * Counted after trimming: "a" is rejected with a toast, "ab" is sent.
     */
    private final int MIN_SEARCH_KEY = 2;//length of input key's minimum

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_tree);
        // iniView reads this bean's name and id, so every caller must pass the "bean" extra.
        mCustomerBean = (SubCustomerEntry.RecordBean) getIntent().getSerializableExtra("bean");
        mDefaultBean = new SubCustomerEntry.RecordBean();
        mDefaultBean.setCustomerid((int) mShareDataUser.getLong("customerid",0));
        mDefaultBean.setName(mShareDataUser.getString("devicename",""));
        mDefaultBean.setHaschild(mShareDataUser.getBoolean("hasChild",false));
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView)findViewById(R.id.tabs_title)).setText("" + mCustomerBean.getName());
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.cancel));
        ((TextView)findViewById(R.id.tv_title)).setText(GpsApplication.getInstance().getAccInfo().getDevicename());
        // The title shows the login account name; tapping it makes that account current again and
        // closes the customer tree pages.
        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //return to Main page while clicking customer name
                CustomAccountEntry account = GpsApplication.getInstance().getAccInfo();
                GpsApplication.getInstance().setmCustomAccountInfo(account.getCustomerid(),account.getHaschild(), ItStringUtil.safeToString(account.getDevicename()));
                GpsApplication.getInstance().FinishActivityByClass(CustomerTreeActivity.class);
            }
        });
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        etSearchContent = (EditText) findViewById(R.id.et_search);
        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH: {
                        // 点击搜索按钮后要做的操作
                        querySearchCustomer();
                        return true;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
        tvNoData = (TextView) findViewById(R.id.empty_tv);
        tvNoData.setVisibility(View.GONE);
        tvCancle = (TextView) findViewById(R.id.tv_cancle);
        setOnClickByView(tvCancle);
        mListview = (ListView)findViewById(R.id.listview);
        mData = new ArrayList<>();
        // The adapter must tag the clicked view with its row position, which picks the child from
        // mData; that child becomes the "bean" of a new instance, one screen deeper.
        adapter = new SubCustomerAdapter(mData,this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int)view.getTag();
                SubCustomerEntry.RecordBean bean = mData.get(position);
                Intent intent = new Intent(CustomerTreeActivity.this,CustomerTreeActivity.class);
                intent.putExtra("bean",bean);
                startActivity(intent);
            }
        });
        mListview.setAdapter(adapter);
        // A row tap picks that customer as the app's current account by id, child flag and name,
        // with a null name turned into a string by safeToString.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubCustomerEntry.RecordBean bean = mData.get(position);
                GpsApplication.getInstance().setmCustomAccountInfo(bean.getCustomerid(),bean.getHaschild(),ItStringUtil.safeToString(bean.getName()));
                GpsApplication.getInstance().FinishActivityByClass(CustomerTreeActivity.class);
            }
        });
        //send request
        loadData(mCustomerBean.getCustomerid());
    }

    /**
     * title right text (cancel) event
     */
    public void onTitleRightTextListener(View v) {
        //close all customer tree pages
        GpsApplication.getInstance().FinishActivityByClass(CustomerTreeActivity.class);
    }

    /**
     * loadData
     */
    private void loadData(int customerid) {
        // The dialog stays up until onResponse calls hideProssDialog.
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", customerid + "");
        mOkgoUtil.loadData(CustomerTreeActivity.this,new HttpPackageParams(Constants.Urls.urlSubCustomer, params));

    }

    /**
     * query customer by key
     *
     */
    private void querySearchCustomer() {
        // get input key
        String key = etSearchContent.getText().toString().trim();
        // The trimmed key decides: "  a " has length 1, so only a toast shows and no request is
        // made.
        if (TextUtils.isEmpty(key) || key.length() < MIN_SEARCH_KEY) {
            showShortToast(getStrByResId(R.string.inputLen2));
        } else {
            mProssDialog.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("key", key);
            params.put("type", "1");
            mOkgoUtil.loadData(CustomerTreeActivity.this,new HttpPackageParams(Constants.Urls.urlSearchCustomerTree, params));
        }
    }

    /*public method*/
    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    /*interface Handler*/
    @Override
    public void onResponse(String content, Call call, Response response, HttpPackageParams params) {
        // On a failure code the error text is shown and the list keeps its previous contents.
        super.onResponse(content,call,response,params);
        hideProssDialog();
        if(HttpUtils.getResultByJson(content) != Constants.Config.NET_SUCCESS_CODE){
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(content),CustomerTreeActivity.this));
            return;
        }
        // The request URL carried in params decides which branch handles the body; a null body or
        // record list also leaves the current list unchanged.
        if (params.getUrl().equals(Constants.Urls.urlSubCustomer)) {
            SubCustomerEntry resp = mGson.fromJson(content,SubCustomerEntry.class);
            if(resp==null || resp.getRecord() == null)
                return;
            mData.clear();
            mData.addAll(resp.getRecord());
            adapter.notifyDataSetChanged();
        }else if(params.getUrl().equals(Constants.Urls.urlSearchCustomerTree)){
            SubCustomerEntry resp = mGson.fromJson(content,SubCustomerEntry.class);
            if(resp==null || resp.getRecord() == null)
                return;
            mData.clear();
            mData.addAll(resp.getRecord());
            adapter.notifyDataSetChanged();
            // After search results arrive the keyboard state is switched so the results are
            // visible.
            controlSoftInputPanel();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle:
                // Cancel switches the keyboard, empties the key and reloads the children of this
                // screen's customer, replacing any search results.
                controlSoftInputPanel();
                etSearchContent.setText("");
                loadData(mCustomerBean.getCustomerid());
                break;
            default:
                break;
        }
    }
    /*Private method*/

    /**
     * 动态控制软键盘的隐藏状态
     */
    private void controlSoftInputPanel() {
        // toggleSoftInput flips the keyboard's current state, so the result depends on whether it
        // was open; showSoftInput then targets the search field.
        InputMethodManager soft = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        soft.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        soft.showSoftInput(etSearchContent, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
