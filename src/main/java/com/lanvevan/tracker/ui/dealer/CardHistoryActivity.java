/*
 * Shows a paged list of card point history records, filtered by a card type chosen from a popup
 * menu, and opens a detail screen for a tapped record. Pull-down reloads from the start with
 * fromtime 0, and pull-up asks for records after the last loaded record's createtime; both send
 * the current pointtype and a page size of 30. onResponse replaces or appends mData depending on
 * the fromtime it sent, and turns further loading off once a page comes back short. Choosing a
 * menu item changes pointtype, hides the menu and triggers a fresh pull-down load.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.CardHistoryAdapter;
import com.lanvevan.tracker.adapter.CardTypeSelectAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CardHistoryEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CardHistoryActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CardHistoryActivity";
    /**
     * Indexed by menu position, in the same order as the labels given to cardTypeAdapter. For
     * example, the third item (index 2) gives pointtype 4.
     */
    private static final int[] AllPointType = new int[]{0, 1, 4, 2, 3};
    private PullToRefreshHelper mPullToRefreshHelper;
    private List<CardHistoryEntry.RecordBean> mData;
    private CardHistoryAdapter cardHistoryAdapter = null;
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Page size sent as count. A page with fewer records than this ends pull-up loading.
     */
    private int mOnePageCount = 30;


    public View mTabsBackView;
    public View mTabsRightView;

    /**
     * Filter sent with every query. It stays 0 until a menu item is picked.
     */
    private int pointtype = 0;

    /**
     * Overlay that holds the card type menu. Tapping it outside the list hides it.
     */
    private  RelativeLayout rlyCardTypeOperation = null;
    private ListView listviewCardType = null;

    private  CardTypeSelectAdapter cardTypeAdapter = null;

    // 菜单项对应的 pointtype：全部 0 、新开卡  1  、新开终身卡  4  、年费卡  2  、终身卡  3
    @Override
    protected void iniView() {
        setContentView(R.layout.activity_card_history);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.cardHistory));
        // Must run before mTabsRightView is used below, because it assigns that field.
        iniTitleViews();
        mData = new ArrayList<>();
        // The adapter is built here but attached to the list in iniPullToRefresh. That method must
        // run before the final autoRefresh call, which needs mPullToRefreshHelper.
        cardHistoryAdapter = new CardHistoryAdapter(mData, this);

        rlyCardTypeOperation = (RelativeLayout)findViewById(R.id.rly_cardtype);
        listviewCardType = (ListView) findViewById(R.id.listview_cardtype);
        mTabsRightView.setVisibility(View.VISIBLE);
        ((ImageView)mTabsRightView).setImageResource(R.drawable.operation);

        setOnClickByView(rlyCardTypeOperation);
        setOnClickByView(mTabsRightView);

        cardTypeAdapter = new CardTypeSelectAdapter(this, new String[]{getString(R.string.all), getString(R.string.newCard), getString(R.string.newCardLifelong), getString(R.string.annualCard), getString(R.string.lifeLongCard)});
        listviewCardType.setAdapter(cardTypeAdapter);

        // The menu starts by highlighting All, which matches the initial pointtype 0.
        cardTypeAdapter.setIndex(0);
        listviewCardType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                cardTypeAdapter.setIndex(i);
                cardTypeAdapter.notifyDataSetChanged();
                pointtype = AllPointType[i];
                rlyCardTypeOperation.setVisibility(View.GONE);
                // Triggers onDown, which reloads from fromtime 0, so results for the new filter
                // replace the old list.
                mPullToRefreshHelper.autoRefresh();
            }
        });

        iniPullToRefresh();
            mPullToRefreshHelper.autoRefresh();
    }

    private void iniPullToRefresh() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        ListView listView = (ListView) findViewById(R.id.rotate_header_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showCardHistoryDetail(mData.get(i));
            }
        });

        mPullToRefreshHelper = new PullToRefreshHelper(mPtrFrame, new OnDownUpListener() {
            @Override
            public void onDown() {
                LogUtil.e("进入下拉刷新......");
                queryPointHistory(0);
            }

            @Override
            public void onUp() {
                LogUtil.e("进入上滑加载......");
                // Uses the createtime of the last loaded record as the cursor for the next page.
                // With an empty list it falls back to a full reload.
                if (mData.size()>0){
                    queryPointHistory(mData.get(mData.size()-1).getCreatetime());
                }else{
                    queryPointHistory(0);
                }
            }
        });
        listView.setAdapter(cardHistoryAdapter);
        // Load-more stays hidden until the first response arrives.
        mPullToRefreshHelper.showMore(false);
    }

    private  void showCardHistoryDetail(CardHistoryEntry.RecordBean item){
        Intent mIntent = new Intent(this,CardHistoryDetailActivity.class);
        // The detail screen receives only the record id, under the key historyid.
        mIntent.putExtra("historyid",item.getId());
        startActivity(mIntent);
    }

    private void queryPointHistory(long fromTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("fromtime", fromTime+"");
        map.put("count", mOnePageCount+"");
        map.put("pointtype", pointtype+"");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPointHistory, map));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onTitleLeftListener(View v) {
        // The left title action goes through onBackPressed instead of calling finish directly.
        onBackPressed();
    }

    @Override
    public void onResponse(String response, Call call, Response response2, HttpPackageParams httpPackageParams) {
        super.onResponse(response, call, response2, httpPackageParams);
        // Refresh state ends for every response, so the pull indicator stops even on an error
        // result.
        mPullToRefreshHelper.refreshComplete();
        mPullToRefreshHelper.showMore(true);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
        } else {
            if (httpPackageParams.getUrl().equals(Constants.Urls.urlPointHistory)) {
                CardHistoryEntry tmpEntry = mGson.fromJson(response, CardHistoryEntry.class);
                // Returning here leaves the more flag as it was.
                if (tmpEntry==null||tmpEntry.getRecord()==null){
                    return;
                }
                // Reads back the fromtime this request was sent with. "0" means a fresh load that
                // replaces mData; any other value means a next page, which is appended only when
                // it is not empty.
                if (httpPackageParams.getParams().get("fromtime").equals("0")) {
                    mData.clear();
                    mData.addAll(tmpEntry.getRecord());
                    cardHistoryAdapter.notifyDataSetChanged();
                } else {
                    if (tmpEntry.getRecord().size() > 0) {
                        mData.addAll(tmpEntry.getRecord());
                        cardHistoryAdapter.notifyDataSetChanged();
                    }
                }

                // For example, 30 records keeps loading on, while 12 records means the last page
                // was reached.
                if (tmpEntry.getRecord().size()<mOnePageCount){
                    mPullToRefreshHelper.setMore(false);
                }else{
                    mPullToRefreshHelper.setMore(true);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tabs_back:

                finish();
                break;
            // Both right title ids toggle the card type menu.
            case R.id.tabs_right1:
            case R.id.tabs_right:
            {
                if (rlyCardTypeOperation.getVisibility()==View.VISIBLE){
                    rlyCardTypeOperation.setVisibility(View.GONE);
                }else{
                    rlyCardTypeOperation.setVisibility(View.VISIBLE);
                }
            }break;

            case R.id.rly_cardtype:
            {
                rlyCardTypeOperation.setVisibility(View.GONE);
            }break;
        }
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    public void iniTitleViews(){
        mTabsBackView = findViewById(R.id.tabs_back);
        mTabsRightView = findViewById(R.id.tabs_right);

        // When the layout has a back view, it gets its own listener that closes the screen.
        if (mTabsBackView!=null){
            mTabsBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }


    }
}
