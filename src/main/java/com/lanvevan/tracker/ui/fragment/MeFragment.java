/*
 * Shows the signed-in user's page: rows open other screens, the profile is re-requested on every
 * resume, and a support-call row is shown or hidden from cached data. Both network requests go
 * through mOkgoUtil with this fragment as the callback, and onResponse tells the replies apart by
 * request URL. A profile reply fills the header image, name and account, stores the timezone and
 * can reveal the dealer row. A support-call reply is stamped with the fetch time and cached in
 * mShareData, and handSupportCallView then reads that cache again. The cache counts as fresh for
 * two hours, and logout overwrites it.
 */
package com.lanvevan.tracker.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.ImageOptions;
import com.lanvevan.tracker.fcm.FcmUtil;
import com.lanvevan.tracker.model.FcmTokenEntry;
import com.lanvevan.tracker.model.SupportCallEntry;
import com.lanvevan.tracker.model.UserInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Login.ChangePwActivity;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.common.ImageShowActivity;
import com.lanvevan.tracker.ui.customer.CustomerEditActivity;
import com.lanvevan.tracker.ui.customer.CustomerEfenceListActivity;
import com.lanvevan.tracker.ui.customer.CustomerFeedbackActivity;
import com.lanvevan.tracker.ui.customer.GeneralActivity;
import com.lanvevan.tracker.ui.customer.MessageListActivity;
import com.lanvevan.tracker.ui.customer.PoiListActivity;
import com.lanvevan.tracker.ui.customer.ReportGeneratedActivity;
import com.lanvevan.tracker.ui.customer.ReportTaskListActivity;
import com.lanvevan.tracker.ui.customer.SettingsActivity;
import com.lanvevan.tracker.ui.customer.SupportCallActivity;
import com.lanvevan.tracker.ui.dealer.DealerFunctionsActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的Fragment
 */
public class MeFragment extends BaseFragment {

    private static final String TAG = "MeFragment";
    /**
     * Dealer row, kept as a field so onResponse can reveal it; iniView hides it until a profile
     * reply marks the customer as a dealer.
     */
    private RelativeLayout rlyDealer;
    /**
     * Key added to the cached support-call JSON to record when it was fetched;
     * needQuerySupportCallInfo reads it back to judge freshness.
     */
    private static final String JSONKEY_TIMESTAMP = "timestamp";
    /**
     * Latest profile reply with a non-null record, or null until one arrives or after a reply
     * without a record; the info and header clicks do nothing while it is null.
     */
    private UserInfoEntry userInfoEntry = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "3  --  onCreateView()");
        // Stored in the inherited mView rather than a local so later lifecycle steps and lookups
        // can reach the layout.
        mView = inflater.inflate(R.layout.fragment_me, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired here, after onCreateView has inflated the layout, so the lookups in
        // iniView find them.
        iniView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Profile is requested again on every resume, so the header reflects changes made while
        // another screen was on top.
        loadData();
    }

    private void iniView() {
        iniTitleViews();
        hideBackView();
        setTitle(getStrByResId(R.string.me));
        // Each registered id sends its clicks to onClick below, which picks the target screen by
        // id.
        setOnClickById(R.id.info_rly);
        setOnClickById(R.id.rly_report_task);
        setOnClickById(R.id.rly_generatedfiles);
        setOnClickById(R.id.rly_geofence);
        //个人信息部分
        setOnClickById(R.id.iv_header);
        // 登出
        setOnClickById(R.id.exit);
        setOnClickById(R.id.rly_general);
        setOnClickById(R.id.rly_poi);
        setOnClickById(R.id.rly_message);
        setOnClickById(R.id.rly_dealer);//代理商功能
        setOnClickById(R.id.rly_feedback);
        setOnClickById(R.id.rly_supportcall);

        TextView versionTv = (TextView) findView(R.id.version_content);
        // Appends ":" and the full version name to the label's existing text, e.g. label "Version"
        // and version "1.2.3" give "Version:1.2.3".
        versionTv.setText(versionTv.getText() + ":" + CommonUtils.getWholeAppVersionName(getActivity()));

        rlyDealer = (RelativeLayout) findView(R.id.rly_dealer);
        rlyDealer.setVisibility(View.GONE);

        // Feedback row stays visible only when the stored CanFeedback flag is true; a missing flag
        // counts as false.
        if (!mShareDataUser.getBoolean("CanFeedback", false)) {
            findView(R.id.rly_feedback).setVisibility(View.GONE);
        }

        handSupportCallView();
    }

    /**
     * 处理支持人员内容
     */
    private void handSupportCallView() {
        // Row is hidden first so it stays hidden while a query is pending; it becomes visible only
        // from cached data with at least one record.
        findView(R.id.rly_supportcall).setVisibility(View.GONE);
        String supportCallInfo = SettingsUtil.getSupportCall(mShareData);
        // After the query, onResponse writes a freshly stamped cache and calls this method again,
        // which then takes the local branch.
        if (needQuerySupportCallInfo(supportCallInfo)) {//如果需要重新查询支持信息，则请求网络数据
            querySupportCallInfo();
        } else {//否则处理本地数据
            SupportCallEntry entry = mGson.fromJson(supportCallInfo, SupportCallEntry.class);
            // Shown only when the cached JSON parses to an entry whose record list is non-null and
            // non-empty.
            if (entry != null && entry.getRecord() != null && !entry.getRecord().isEmpty()) {
                findView(R.id.rly_supportcall).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.rly_supportcall).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置未读通知消息的个数
     */
    public void setUnreadAlarmsCount(int count) {
        // Only a positive count shows the unread marker; zero or a negative count hides it.
        if (count > 0) {
            findView(R.id.v_message_staus).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.v_message_staus).setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, getClass().getName() + "返回值" + hidden);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.info_rly:
                // Skipped until a profile reply has arrived; the whole entry travels as an extra,
                // so UserInfoEntry must be Serializable or Parcelable.
                if (userInfoEntry != null) {
                    Intent intent = new Intent(getActivity(), CustomerEditActivity.class);
                    intent.putExtra("UserInfoEntry", userInfoEntry);

                    startActivity(intent);
                }
                break;
            case R.id.pw_rly:
                Intent intent = new Intent(getActivity(), ChangePwActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_header:
                if (userInfoEntry != null) {
                    intent = new Intent(getActivity(), ImageShowActivity.class);
                    // A non-null userInfoEntry always has a record, because onResponse resets the
                    // entry to null otherwise.
                    intent.putExtra("path", userInfoEntry.getRecord().getPortrait());
                    startActivity(intent);
                }
                break;
            case R.id.rly_report_task:
                intent = new Intent(getActivity(), ReportTaskListActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_generatedfiles:
                intent = new Intent(getActivity(), ReportGeneratedActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_general:
                intent = new Intent(getActivity(), GeneralActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_dealer:
                intent = new Intent(getActivity(), DealerFunctionsActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_poi://自定义地址管理
                startActivity(new Intent(getActivity(), PoiListActivity.class));
                break;
            case R.id.exit:
                logout();
                break;
            case R.id.settings_rly:
                intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_feedback:
                intent = new Intent(getActivity(), CustomerFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_message:
                intent = new Intent(getActivity(), MessageListActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_geofence:
                intent = new Intent(getActivity(), CustomerEfenceListActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_supportcall://支持人员电话
                intent = new Intent(getActivity(), SupportCallActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Overwrites the cached support-call info, sends the stored old and new FCM tokens with the
     * logout call, marks the user logged out, drops the in-memory account info, then opens the
     * login screen with isCanBack set to false and finishes the host activity.
     */
    private void logout() {
        SettingsUtil.setSupportCallInfo(mShareData, "");
        FcmTokenEntry entry = FcmUtil.getToken(mShareData);
        apiNetwork.logout(entry.getOldToken(), entry.getNewToken());
        mShareData.setBoolean("isLogin", false);
        mShareData.setString("uid", "");
        GpsApplication.getInstance().setmCustomAccountInfoNull();
        GpsApplication.getInstance().setmAccountInfoNull();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("isCanBack", false);
        startActivity(intent);
        getActivity().finish();
    }


    private void loadData() {
        // No extra parameters; the reply comes back through onResponse, matched by urlMyprofile.
        HashMap<String, String> params = new HashMap();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMyprofile,
                params));
    }

    /**
     * 获取支持人员信息
     */
    private void querySupportCallInfo() {
        Log.i(TAG, "querySupportCallInfo");
        // Reply is matched in onResponse by urlSupportCall and cached with a timestamp there.
        HashMap<String, String> params = new HashMap();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSupportCall,
                params));
    }

    /**
     * 判断是否需要重新加载。
     */
    private boolean needQuerySupportCallInfo(String info) {
        // An empty cache falls straight through to true, so a query is made.
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject json = new JSONObject(info);
                // A missing timestamp key gives 0, so the age is the whole epoch time and a query
                // is forced.
                long timestamp = json.optLong(JSONKEY_TIMESTAMP, 0);
                Log.i(TAG, "needQuerySupportCallInfo?timestamp=" + DateUtil.getStringTimeByLong(timestamp));
                // Freshness window is 2*60*60*1000 = 7,200,000 ms; a cache stamped 3,600,000 ms
                // ago returns false, one stamped 10,800,000 ms ago returns true.
                if (System.currentTimeMillis() - timestamp < 2 * 60 * 60 * 1000) {
                    return false;
                }
            } catch (JSONException e) {
                // Unparseable cache falls through to true so a new query replaces it.
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams packageParams) {
        super.onResponse(response, call, response1, packageParams);
        // Any non-success code only shows the toast; neither URL branch runs, so the header and
        // cache keep their previous state.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), getActivity()));
        } else {
            if (packageParams.getUrl().equals(Constants.Urls.urlMyprofile)) {
                userInfoEntry = mGson.fromJson(response, UserInfoEntry.class);
                // A reply without a record resets the entry to null, keeping the info and header
                // clicks inactive.
                if (userInfoEntry == null || userInfoEntry.getRecord() == null) {
                    userInfoEntry = null;
                    return;
                }
                ImageView ivHeader = (ImageView) findView(R.id.iv_header);
                // Portrait is loaded into the header with header display options, its value passed
                // through ItStringUtil.safeToString first.
                ImageLoader.getInstance().displayImage(ItStringUtil.safeToString(userInfoEntry.getRecord().getPortrait()), ivHeader,
                        ImageOptions.getHeaderOptions(20));
                TextView tvName = (TextView) findView(R.id.tv_name);
                tvName.setText(ItStringUtil.safeToString(userInfoEntry.getRecord().getCustomername()));
                TextView tvTitle = (TextView) findView(R.id.tv_title);
                String account = getStrByResId(R.string.account) + ":" + ItStringUtil.safeToString(userInfoEntry.getRecord().getAccount());
                tvTitle.setText(account);
                // Timezone from the profile is saved to shared settings on every successful
                // profile reply.
                SettingsUtil.setUserTimezone(mShareData, userInfoEntry.getRecord().getTimezone());
                // 1:代理商
                if (userInfoEntry.getRecord().getCustomertype() == Constants.CustomerType.Dealer) {
                    // This only ever reveals the row; hiding happens in iniView.
                    rlyDealer.setVisibility(View.VISIBLE);
                }
            } else if (packageParams.getUrl().equals(Constants.Urls.urlSupportCall)) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Stamps the reply with the fetch time so needQuerySupportCallInfo treats it
                    // as fresh for the next two hours.
                    json.put(JSONKEY_TIMESTAMP, System.currentTimeMillis());
                    SettingsUtil.setSupportCallInfo(mShareData, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Re-evaluates the row from the cache just written.
                handSupportCallView();
            }
        }
    }
}
