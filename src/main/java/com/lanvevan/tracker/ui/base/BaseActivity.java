/*
 * Shared base screen for activities that talk to the server. onCreate builds the stored-data
 * helpers, the waiting dialog, the HTTP helper, a Gson instance and an ApiNetwork that uses this
 * activity as its result callback. It then runs the iniData and iniView hooks and applies the
 * saved app locale, which onResume applies again. Network failures come back through onError,
 * which closes the dialog and shows a network-error toast only for failed login calls. The two
 * toast helpers share one timestamp, so together they show at most one toast per two seconds.
 */
package com.lanvevan.tracker.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LanguageUtil;
import com.lanvevan.tracker.views.dialog.WaitingDialog;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class BaseActivity extends AppCompatActivity implements OnStringCallback {
    /**
     * Created in onCreate and also handed to apiNetwork, so both use the same helper.
     */
    public OkgoUtil mOkgoUtil;//联网

    protected ApiNetwork apiNetwork;

    public ShareDataUser mShareDataUser = null;//用户全局数据
    public ShareData mShareData = null;//全局通用数据(或者kv小数据)

    /**
     * Built in onCreate with lenient parsing, map keys that are not strings written as JSON
     * arrays, and null fields written out instead of left out.
     */
    public Gson mGson;
    /**
     * Passed to ApiNetwork so request code can show it, and closed again by hideProssDialog.
     */
    public WaitingDialog mProssDialog;
    private Toast mToast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
        mShareDataUser = new ShareDataUser(this);
        mShareData = new ShareData(this);
        mProssDialog = new WaitingDialog(this, R.style.mbasedialog_style);
        mOkgoUtil = new OkgoUtil();
        // Lenient mode lets looser server JSON parse instead of throwing.
        mGson = new GsonBuilder().setLenient().enableComplexMapKeySerialization().serializeNulls().create();
        // This activity is the OnStringCallback, so request results arrive in onResponse and
        // onError below.
        apiNetwork = new ApiNetwork(mOkgoUtil, this, mProssDialog);

        // The hooks run after every field above is built, so subclass code in them can use
        // mShareData, mGson and apiNetwork.
        iniData();
        iniView();

        switchLanguage();

    }

    /**
     * 切换语言
     */
    protected void switchLanguage() {
        // Reads the int stored under "AppLocale" (0 when none is stored), has LanguageUtil turn it
        // into a Locale, and writes it into the shared Resources configuration.
        Resources resources = getResources();
        Locale userLocale = LanguageUtil.getCustomizedLocale(mShareData.getInt("AppLocale", 0));
        Configuration configuration = resources.getConfiguration();
        configuration.locale = userLocale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

    }

    protected void iniData() {

    }

    /**
     * 初始化VIew
     */
    protected void iniView() {

    }


    /**
     * Called by the network layer when a request fails.
     */
    @Override
    public void onError(Call call, Response response, Exception e, HttpPackageParams params) {
        // The dialog is closed first, so it also goes away for the silenced URLs below.
        hideProssDialog();
        // Failures of these polling and geocoding calls end here with no message.
        if (params.getUrl().equals(Constants.Urls.urlMonitor) ||
                params.getUrl().equals(Constants.Urls.urlDeviceTrack) ||
                params.getUrl().equals("https://geo.tracking.example/api/geocode?") ||
                params.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber) ||
                params.getUrl().equals(Constants.Urls.urlMessageUnreadCount) ||
                params.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) {
            return;
        }
        // Only the login call reports failure. Timeouts, socket errors, unknown hosts and refused
        // connections show netError, and other failures show nothing.
        if (params.getUrl().equals(Constants.Urls.urlUserLogin)) {
            if (e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof UnknownHostException || e instanceof ConnectException) {
                showShortToast(getString(R.string.netError));
            }
        }

    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {


    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * The saved locale is applied again on each resume, so a choice stored on another screen takes
     * effect when this one comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("生命周期:", getLocalClassName() + "进入--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        //切换语言
        switchLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * Time of the last toast shown, or 0 before the first one. Both toast methods read and update
     * it.
     */
    long time = 0;

    //显示Toast
    public void showShortToast(String msg) {
        // Null or empty messages return before they touch the timer.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        synchronized (msg) {
            //两秒内只能响应一次
            if (time == 0) {
                time = System.currentTimeMillis();
            } else {
                // Example: first call at t=0 sets time and shows. A call at t=1500 returns, and
                // one at t=2500 shows and sets time to 2500.
                if (System.currentTimeMillis() - time < 2000) {
                    return;
                } else {
                    time = System.currentTimeMillis();
                }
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

    //显示Toast
    public void showLongToast(String msg) {
        // Uses the same two-second window as showShortToast, so a short toast also blocks a long
        // one.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        synchronized (msg) {
            if (time == 0) {
                time = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - time < 2000) {
                    return;
                } else {
                    time = System.currentTimeMillis();
                }
            }
            // The null branch makes a LENGTH_LONG toast, while the other branch sets LENGTH_SHORT.
            if (mToast != null) {
                mToast.setText(msg);
                mToast.setDuration(Toast.LENGTH_SHORT);
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }


    //隐藏进度条
    public void hideProssDialog() {
        // Checks isShowing so dismiss is only called on an open dialog.
        if (mProssDialog != null && mProssDialog.isShowing()) {
            mProssDialog.dismiss();
        }
    }

    /**
     * Runs the default back handling, then calls finish.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    /**
     * Loads the string resource and passes it through ItStringUtil.safeToString.
     */
    public String getStrByResId(int resId) {
        return ItStringUtil.safeToString(getResources().getString(resId));
    }

    /**
     * Hides the soft keyboard, then finishes 200 ms later through a Runnable posted to the given
     * EditText.
     */
    protected void myFinish(final EditText ets, final Context context) {
        CommonUtils.hindKeyboard(context);
        ets.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }

        }, 200);
    }


}
