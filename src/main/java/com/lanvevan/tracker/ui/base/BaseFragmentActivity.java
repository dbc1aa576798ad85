/*
 * Same network and data setup as BaseActivity, but for FragmentActivity screens. onCreate builds
 * the stored-data helpers, waiting dialog, HTTP helper, Gson and ApiNetwork with this activity as
 * callback. Unlike BaseActivity, it has no iniData or iniView hooks and does not apply a saved
 * locale. Failed requests go to onError, which closes the dialog and shows a network-error toast
 * only for login, rate-limited by the time field.
 */
package com.lanvevan.tracker.ui.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.OkgoUtil;
import com.lanvevan.tracker.net.OnStringCallback;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.dialog.WaitingDialog;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Response;

public class BaseFragmentActivity extends FragmentActivity implements OnStringCallback{
    /**
     * The three title-bar views are public and are not assigned in this class.
     */
    public TextView mTabsTitleTv;
    public View mTabsBackTv;
    public View mTabsRightTv;
    //联网
    public OkgoUtil mOkgoUtil;

    public ShareDataUser mShareDataUser = null;
    public ShareData mShareData = null;//全局通用数据(或者kv小数据)
    public WaitingDialog mProssDialog;
    private Toast mToast = null;

    public Gson mGson;
    protected ApiNetwork apiNetwork;
    /**
     * Subclasses must call super.onCreate before using any of these fields, because they are all
     * null until it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
        mShareDataUser = new ShareDataUser(this);
        mShareData = new ShareData(this);
        mProssDialog = new WaitingDialog(this, R.style.mbasedialog_style);
        mOkgoUtil = new OkgoUtil();
        // Same lenient, null-writing Gson settings as BaseActivity.
        mGson = new GsonBuilder().setLenient().enableComplexMapKeySerialization().serializeNulls().create();
        apiNetwork = new ApiNetwork(mOkgoUtil, this, mProssDialog);
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {

    }

    /**
     * Called by the network layer when a request fails.
     */
    @Override
    public void onError(Call call, Response response, Exception e, HttpPackageParams params) {
        // Runs before the URL checks, so the dialog closes for every failure.
        hideProssDialog();
        // Failures of the polling and geocoding URLs return quietly.
        if (params.getUrl().equals(Constants.Urls.urlMonitor)||
                params.getUrl().equals(Constants.Urls.urlDeviceTrack)||
                params.getUrl().equals("https://geo.tracking.example/api/geocode?")||
                params.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber)||
                params.getUrl().equals(Constants.Urls.urlMessageUnreadCount)||
                params.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")){
            return;
        }

        // Only login failures caused by timeouts, socket errors, unknown hosts or refused
        // connections show netError.
        if(params.getUrl().equals(Constants.Urls.urlUserLogin)){
            if(e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof UnknownHostException || e instanceof ConnectException ){
                showShortToast(getString(R.string.netError));
            }
        }

    }

    //隐藏进度条
    public void hideProssDialog() {
        if (mProssDialog!=null&&mProssDialog.isShowing()) {
            mProssDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * Unlike BaseActivity, resume only logs here and does not re-apply a locale.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("生命周期:", getLocalClassName() + "进入--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("生命周期:", getLocalClassName()+ "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * Time of the last toast shown, or 0 before any, used for the two-second limit.
     */
    long time = 0;
    //显示Toast
    public void showShortToast(String msg) {
        // Example: a call at t=0 shows, one at t=1200 returns, and one at t=2100 shows and
        // restarts the window.
        synchronized (msg) {
            //两秒内只能响应一次
            if(time==0){
                time=System.currentTimeMillis();
            }else{
                if(System.currentTimeMillis()-time<2000){
                    return;
                }else{
                    time=System.currentTimeMillis();
                }
            }
            // The empty check comes after the timer update, so an empty message that arrives after
            // the window has passed still resets time.
            if(ItStringUtil.isEmpty(msg)){
                return;
            }
            // When mToast is null, a new short toast is made and shown.
            if (mToast != null) {
                mToast.setText(msg);
                mToast.setDuration(Toast.LENGTH_SHORT);
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
