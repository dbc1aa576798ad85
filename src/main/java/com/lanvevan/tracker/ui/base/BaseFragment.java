/*
 * Base fragment that wires shared helpers into subclasses: onActivityCreated builds the user and
 * shared data stores, a waiting dialog, an HTTP helper, a Gson instance and an ApiNetwork that
 * reports back to this fragment, then binds the title bar if a root view exists. The view helpers
 * all depend on mView, which a subclass must assign before this lifecycle step. Request results
 * arrive in onResponse, which is empty here, and onError, which hides the dialog and shows a toast
 * only for connection failures on login. skipActivity needs setDeviceEntry to have been called
 * first.
 */
package com.lanvevan.tracker.ui.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.OkgoUtil;
import com.lanvevan.tracker.net.OnStringCallback;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.views.dialog.WaitingDialog;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Response;

public class BaseFragment extends Fragment implements OnStringCallback, View.OnClickListener {


    public TextView mTabsTitleTv;
    public View mTabsBackView;
    public View mTabsRightView;
    public View mTabsRightView1;
    public View mTabsRightTextView;
    //联网
    public OkgoUtil mOkgoUtil;
    public WaitingDialog mProssDialog;
    private Toast mToast = null;
    public ShareData mShareData = null;//全局通用数据(或者kv小数据)
    public ShareDataUser mShareDataUser = null;//用户全局数据

    /**
     * Root of the subclass layout; while it is null, the view helpers log an error and do nothing
     * or return null.
     */
    protected View mView;

    public DeviceAndGpsoneEntry mDeviceEntry = null;
    protected ObdDataEntry mObdEntry = null;
    private static final String TAG = "BaseFragment";
    public Gson mGson;
    protected ApiNetwork apiNetwork;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mShareDataUser = new ShareDataUser(getActivity());
        mShareData = new ShareData(getActivity());
        mProssDialog = new WaitingDialog(getActivity(), R.style.mbasedialog_style);
        mOkgoUtil = new OkgoUtil();
        // Lenient parsing accepts loosely formed JSON, nulls are written out rather than dropped,
        // and complex map keys are serialized as arrays.
        mGson = new GsonBuilder().setLenient().enableComplexMapKeySerialization().serializeNulls().create();
        // Passing this fragment as the callback makes ApiNetwork results land in onResponse and
        // onError.
        apiNetwork = new ApiNetwork(mOkgoUtil, this, mProssDialog);
        // Only a root view set before this point gets its title bar bound; otherwise the tabs
        // fields stay null, and setTitle and hideBackView have no effect.
        if (mView != null)
            iniTitleViews();
    }

    //显示Toast
    public void showShortToast(String msg) {
        // Empty messages are dropped, so callers can pass a possibly empty string without a blank
        // toast appearing.
        if (ItStringUtil.isEmpty(msg)) {
            return;
        }
        if (mToast != null) {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Requires mDeviceEntry and its record to be non-null; the device id and name travel as the
     * "deviceid" and "devicename" extras.
     */
    public void skipActivity(Class<?> cls) {
        Intent t = new Intent(getActivity(), cls);
        t.putExtra("deviceid", mDeviceEntry.getRecord().getDeviceid());
        t.putExtra("devicename", mDeviceEntry.getRecord().getDevicename());
        getActivity().startActivity(t);
    }

    public void setOnClickById(int id) {
        if (mView == null) {
            LogUtil.e("Fragment不能没有依赖视图");
            return;
        }
        // The id must exist in mView's layout, because the result of findViewById is used without
        // a null check.
        mView.findViewById(id).setOnClickListener(this);
    }

    public void setOnClickByView(View view) {
        if (mView == null) {
            LogUtil.e("Fragment不能没有依赖视图");
            return;
        }
        // The check only guards against a missing root; the given view is registered even if it is
        // not inside mView.
        view.setOnClickListener(this);
    }

    protected void setTextById(int id, String text) {
        // findView returns null when there is no root, so the text is skipped; a null text is
        // shown via safeToString.
        TextView tv = (TextView) findView(id);
        if (tv != null) {
            tv.setText(ItStringUtil.safeToString(text));
        }
    }

    /**
     * The generic return lets callers assign the result to any View subtype without an explicit
     * cast.
     */
    public <T extends View> T findView(int id) {
        if (mView == null) {
            LogUtil.e("Fragment不能没有依赖视图");
            return null;
        } else {
            return mView.findViewById(id);
        }
    }

    /**
     * Default handler for views registered through setOnClickById and setOnClickByView; subclasses
     * override it.
     */
    @Override
    public void onClick(View v) {

    }

    //隐藏进度条
    public void hideProssDialog() {
        // The activity check stops a dismiss once the fragment is detached.
        if (getActivity() != null && mProssDialog != null && mProssDialog.isShowing()) {
            mProssDialog.dismiss();
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e, HttpPackageParams params) {
        hideProssDialog();
        // Failures of these requests end silently after the dialog is hidden, with no toast.
        if (params.getUrl().equals(Constants.Urls.urlMonitor) ||
                params.getUrl().equals(Constants.Urls.urlDeviceTrack) ||
                params.getUrl().equals("https://geo.tracking.example/api/geocode?") ||
                params.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber) ||
                params.getUrl().equals(Constants.Urls.urlMessageUnreadCount) ||
                params.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) {
            return;
        }
        // Only the login request reports errors, and only for timeout, socket, unknown-host and
        // connect exceptions; any other failure shows nothing.
        if (params.getUrl().equals(Constants.Urls.urlUserLogin)) {
            if (e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof UnknownHostException || e instanceof ConnectException) {
                showShortToast(getStrByResId(R.string.netError));
            }
        }

    }


    public void hideBackView() {
        if (mTabsBackView != null) {
            mTabsBackView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        if (mTabsTitleTv != null) {
            mTabsTitleTv.setText(ItStringUtil.safeToString(title));
        }
    }

    public void setDeviceEntry(DeviceAndGpsoneEntry deviceEntry) {
        this.mDeviceEntry = deviceEntry;
    }


    public void setObdEntry(ObdDataEntry obdDataEntry) {
        this.mObdEntry = obdDataEntry;
    }

    //返回键
    public void iniTitleViews() {
        mTabsBackView = findView(R.id.tabs_back);
        mTabsTitleTv = (TextView) findView(R.id.tabs_title);
        mTabsRightView = findView(R.id.tabs_right);
        mTabsRightView1 = findView(R.id.tabs_right1);
        mTabsRightTextView = findView(R.id.tabs_right_tv);

        // The layout must contain tabs_back, since the click listener is set without a null check.
        mTabsBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {


    }

    public String getStrByResId(int resId) {
        // Returns "" when detached, because getResources on an unattached fragment throws
        // IllegalStateException.
        if (getActivity() == null)
            return "";
        return ItStringUtil.safeToString(getResources().getString(resId));
    }

}
