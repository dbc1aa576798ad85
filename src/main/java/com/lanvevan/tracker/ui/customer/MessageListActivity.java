/*
 * Shows a paged list of messages with pull-down refresh and pull-up loading, marks a message read
 * on tap, and deletes it after a confirmed long press. Every request goes through mOkgoUtil with
 * this activity as the callback, and onResponse tells the replies apart by URL. A list reply
 * replaces or extends mData, depending on the "fromtime" it was sent with. A delete reply triggers
 * a reload of the first page, and a read reply only passes through the shared result-code check.
 * Paging uses the createtime of the last loaded item as the cursor, with 0 meaning the first page.
 */
package com.lanvevan.tracker.ui.customer;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.MessageListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.MessageListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class MessageListActivity extends BaseActivity {
    private  final String TAG = "--EfenceListActivity--";
    private PtrClassicFrameLayout mPtrFrame;
    private PullToRefreshHelper mPullToRefreshHelper;
    /**
     * The adapter is given this same list, so the list is only changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private List<MessageListEntry.RecordBean> mData = null;
    private MessageListAdapter adapter = null;
    /**
     * Page size sent as "count"; a reply shorter than this is taken to mean there is nothing more
     * to load.
     */
    private int mOnePageCount = 30;

    @Override
    protected void iniData() {
        super.iniData();

    }

    @Override
    protected void iniView() {
        super.iniView();
        setContentView(R.layout.activity_message_list);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.message));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.add));
        findViewById(R.id.tabs_right_tv).setVisibility(View.GONE);

        findViewById(R.id.tv_nodata).setVisibility(View.GONE);
        mData = new ArrayList<>();
        adapter = new MessageListAdapter(mData, this);
        iniPullToRefresh();
    }

    private void iniPullToRefresh() {
        mPtrFrame = findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        ListView listView = findViewById(R.id.rotate_header_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MessageListEntry.RecordBean rb = mData.get(i);
                // An unread item (status 0) is reported to the server and set to 1 locally right
                // away, so the row redraws without waiting; the read reply never updates the list.
                if (rb.getReadstatus() == 0) {
                    messageRead(rb.getMessageid());
                    mData.get(i).setReadstatus(1);
                    adapter.notifyDataSetChanged();
                }
                showMessageDialog(rb);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Declared final so that the dialog listener below can capture the tapped record.
                final MessageListEntry.RecordBean recordBean = mData.get(i);
                CustomDialog customDialog = new CustomDialog(MessageListActivity.this);
                customDialog.setContent(getStrByResId(R.string.deleteMessageTip)).setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                    @Override
                    public void onClick(int index) {
                        // Only button index 1 leads to a delete; any other index just closes the
                        // dialog.
                        if (index == 1) {
                            deleteMessage(recordBean.getMessageid());
                        }
                    }
                });
                customDialog.showDialog();
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        mPullToRefreshHelper = new PullToRefreshHelper(mPtrFrame, new OnDownUpListener() {
            @Override
            public void onDown() {
                Log.e(TAG, "进入下拉刷新......");
                // A pull-down always restarts from the first page by sending fromtime 0.
                queryMessageList(0);
            }

            @Override
            public void onUp() {
                Log.e(TAG, "进入上滑加载......");
                // For example, if the last loaded item has createtime T, the next page is
                // requested with fromtime T; an empty list falls back to the first page.
                if (mData.size() > 0) {
                    queryMessageList(mData.get(mData.size() - 1).getCreatetime());
                } else {
                    queryMessageList(0);
                }

            }
        });
        listView.setAdapter(adapter);
        // Load-more stays off until the first successful list reply turns it on in onResponse.
        mPullToRefreshHelper.showMore(false);
    }

    private void showMessageDialog(MessageListEntry.RecordBean rb) {
        CustomDialog cd = new CustomDialog(this);
        cd.setTitle(getStrByResId(R.string.info)).setLeftBtnGone().setContent(rb.getContent()).showDialog();
    }

    private void queryMessageList(long fromtime) {
        mProssDialog.show();
        Log.e(TAG, "queryMessageList, fromtime =" + fromtime);
        Map<String, String> params = new HashMap<>();
        params.put("fromtime", "" + fromtime);
        params.put("count", "" + mOnePageCount);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMessageList, params));
    }

    private void messageRead(long messageid) {
        Map<String, String> params = new HashMap<>();
        params.put("messageid", "" + messageid);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMessageRead, params));
    }

    private void deleteMessage(long messageid) {
        Map<String, String> params = new HashMap<>();
        params.put("messageid", "" + messageid);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMessageDelete, params));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh starts every time the screen resumes, so the list is reloaded after returning
        // from elsewhere.
        mPullToRefreshHelper.autoRefresh();
    }

    @Override
    public void onResponse(String res, Call call, Response response, HttpPackageParams mHttpPackageParams) {
        super.onResponse(res, call, response, mHttpPackageParams);
        hideProssDialog();
        // On failure, only list requests end the refresh indicator, because read and delete
        // requests never start it.
        if (HttpUtils.getResultByJson(res) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(res), this));
            if (mHttpPackageParams.getUrl().equals(Constants.Urls.urlMessageList)) {
                mPullToRefreshHelper.refreshComplete();
            }
            return;
        }
        if (mHttpPackageParams.getUrl().equals(Constants.Urls.urlMessageList)) {
            mPullToRefreshHelper.refreshComplete();
            mPullToRefreshHelper.showMore(true);
            MessageListEntry entry = mGson.fromJson(res, MessageListEntry.class);
            if (entry == null || entry.getRecord() == null) {
                return;
            }
            // Reads back the fromtime this request was sent with; the string "0" matches what
            // queryMessageList builds for a first-page load.
            String paramFromtime = mHttpPackageParams.getParams().get("fromtime");
            // A first page replaces everything shown, while a later page is appended, and an empty
            // later page leaves the list unchanged.
            if (paramFromtime.equals("0")) {
                mData.clear();
                mData.addAll(entry.getRecord());
                adapter.notifyDataSetChanged();
            } else {
                if (entry.getRecord().size() > 0) {
                    mData.addAll(entry.getRecord());
                    adapter.notifyDataSetChanged();
                }
            }
            // With a page size of 30, a reply of 12 records turns load-more off, while a reply of
            // exactly 30 leaves it on even if the next page turns out to be empty.
            if (entry.getRecord().size() < mOnePageCount) {
                mPullToRefreshHelper.setMore(false);
            } else {
                mPullToRefreshHelper.setMore(true);
            }
            // The empty-state text depends on the whole list, not on this page alone.
            if (mData.size() == 0) {
                findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_nodata).setVisibility(View.GONE);
            }
        } else if (mHttpPackageParams.getUrl().equals(Constants.Urls.urlMessageDelete)) {
            // After a delete, the first page is reloaded instead of the row being removed locally,
            // so the list matches the server.
            queryMessageList(0);
        }
    }

    public void onTitleRightTextListener(View v) {
    }

}
