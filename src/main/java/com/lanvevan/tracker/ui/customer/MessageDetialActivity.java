/*
 * Shows one message, fetched from the server by the id passed in the launching intent, and lets
 * the user copy its text by tapping the content view. Each onResume sends a new detail request,
 * whose reply arrives in onResponse; that method parses it into entry and fills in the sender,
 * time and content views. entry is shared by the response handler and the click handler, so
 * copying does nothing until a reply with a record has been parsed.
 */
package com.lanvevan.tracker.ui.customer;

import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.MessageEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class MessageDetialActivity extends BaseActivity implements View.OnClickListener {
    private  final String TAG = MessageDetialActivity.class.getSimpleName();

    private long messageId;

    /**
     * Holds the last successfully parsed reply; it stays null until the first detail request
     * succeeds.
     */
    MessageEntry entry = null;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_message_detail);
        // An absent "messageId" extra reads as 0, which is treated as no message to show and
        // closes the screen.
        messageId = getIntent().getLongExtra("messageId", 0);
        if (messageId == 0) {
            finish();
        }
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView)findViewById(R.id.tabs_title)).setText(getString(R.string.message));
        findViewById(R.id.tv_content).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Guards against a tap that comes before any reply, or after a reply whose record was
        // missing.
        if (entry == null || entry.getRecord() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_content:
                // Copies the same record content that onResponse put into tv_content, then
                // confirms the copy with a toast.
                CommonUtils.setClipboard(this, ItStringUtil.safeToString(entry.getRecord().getContent()));
                showShortToast(getStrByResId(R.string.clipboard));
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail is requested again on every resume, so returning to this screen shows the
        // current server copy.
        queryMessageDetail();
    }

    private void queryMessageDetail() {
        mProssDialog.show();
        Map<String, String> params = new HashMap<>();
        // The id is sent as its decimal string under the key "messageid".
        params.put("messageid", messageId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMessageDetail, params));
    }

    @Override
    public void onResponse(String res, Call call, Response response, HttpPackageParams mHttpPackageParams) {
        super.onResponse(res, call, response, mHttpPackageParams);
        hideProssDialog();
        // A non-success result code shows the mapped error text and leaves entry and the views as
        // they were.
        if (HttpUtils.getResultByJson(res) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(res), this));
            return;
        }
        // Replaces entry with the new reply; a reply without a record leaves the views showing
        // their earlier text.
        entry = mGson.fromJson(res, MessageEntry.class);
        if (entry == null || entry.getRecord() == null) {
            return;
        }
        ((TextView)findViewById(R.id.tv_comefrom)).setText(ItStringUtil.safeToString(entry.getRecord().getSender()));
        ((TextView)findViewById(R.id.tv_sendtime)).setText(DateUtil.getStringTimeByLong(entry.getRecord().getCreatetime()));
        ((TextView)findViewById(R.id.tv_content)).setText(ItStringUtil.safeToString(entry.getRecord().getContent()));
    }
}
