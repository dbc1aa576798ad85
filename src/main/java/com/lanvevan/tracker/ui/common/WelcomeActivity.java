/*
 * Splash screen that decides where the app starts. onCreate reads optional notification extras
 * (type, alarmid, id) into fields, and refreshes the server configuration when the cached copy is
 * older than Constants.CONFIG_RELOAD_INTERVAL. onResume checks Google Play services and, when they
 * are present, schedules goToMain one second later. goToMain opens an alarm or message detail
 * screen for a notification, sends users who are not logged in to LoginActivity, or starts an
 * automatic login with the stored hash. onResponse then routes the login and configuration
 * replies, and a login failure or any network error ends at LoginActivity.
 */
package com.lanvevan.tracker.ui.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.fcm.FcmUtil;
import com.lanvevan.tracker.model.ConfigurationEntry;
import com.lanvevan.tracker.model.FcmTokenEntry;
import com.lanvevan.tracker.model.UserEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Login.ChangeSimplePasswordActivity;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.customer.ArmDetailActivity;
import com.lanvevan.tracker.ui.customer.MessageDetialActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.SettingsUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG="WelcomeActivity";
    /**
     * Set on the first goToMain run, so only the first screen started from here gets the
     * checkversion extra as true; later runs add no such extra.
     */
    private boolean hasCheckedVersion;
    // 1: 报警详细  2: 消息详细
    private int messageType = 0;
    /**
     * Alarm id from the notification extra alarmid; 0 means none, and goToMain opens the alarm
     * screen only when it is above 0.
     */
    private long alarmId = 0;
    /**
     * Message id from the extra id, used the same way for messageType 2.
     */
    private long id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Extras arrive as strings and each is parsed; a non-numeric value such as "abc" throws
        // NumberFormatException, and the catch clears messageType so goToMain takes the normal
        // start path.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            Log.i(TAG, "###########type=" + b.getString("type"));
            Log.i(TAG, "###########alertid=" + b.getString("alarmid"));
            try {
                if (!TextUtils.isEmpty(b.getString("type"))) {
                    messageType = Integer.parseInt(b.getString("type"));
                }
                if (!TextUtils.isEmpty(b.getString("alarmid"))) {
                    alarmId = Long.parseLong(b.getString("alarmid"));
                }
                if (!TextUtils.isEmpty(b.getString("id"))) {
                    id = Long.parseLong(b.getString("id"));
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception=" + e.getMessage(), e);
                messageType = 0;
                alarmId = 0;
            }
        }
        // Runs independently of the login path; onResponse tells its reply apart by URL.
        queryConfiguration();
    }

    //检查 gms 是否安装
    @Override
    protected void onResume() {
        super.onResume();
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        // This runs on every resume, so each return to this screen schedules a fresh goToMain.
        int status = googleApi.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            //如果可用
            goToMain();
        } else if (googleApi.isUserResolvableError(status)) {
            //弹 dialog  提示安装
            googleApi.getErrorDialog(this, status, 2404, new DialogInterface.OnCancelListener() {
                //点击取消回调
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            }).show();
            // The activity closes after three seconds whether or not the user acts on the install
            // dialog.
            finishDelayed();
        } else {
            //提示,不支持
            googleApi.getErrorDialog(this, status, 2405).show();
        }
    }

    /**
     * Everything runs one second later on the main thread; the detail branches clear their fields
     * so a later run does not reopen the same notification.
     */
    private void goToMain() {
        //延迟1秒跳转 .
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = null;

                // Type 1 with an alarm id opens ArmDetailActivity and passes the id as the extra
                // id, which that screen requires to be non-zero.
                if (messageType == 1 && alarmId > 0) {
                    intent = new Intent(WelcomeActivity.this, ArmDetailActivity.class);
                    intent.putExtra("id", alarmId);
                    messageType = 0;
                    alarmId = 0;
                    id = 0;
                } else if (messageType == 2 && id > 0) {
                    intent = new Intent(WelcomeActivity.this, MessageDetialActivity.class);
                    intent.putExtra("messageId", id);
                    messageType = 0;
                    id = 0;
                } else {
                    if (!mShareData.getBoolean("isLogin", false)) {
                        intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    } else {
                        String serverPasswd = null;
                        // The stored password hash is taken only when the user store holds the
                        // same uid as mShareData; otherwise serverPasswd stays null and the login
                        // screen is shown.
                        String uid = mShareData.getString("uid", null);
                        // 确保设置用户还是登录用户
                        for (int i = 0; i < 3 && !TextUtils.isEmpty(uid); i++) {
                            String tmp = mShareDataUser.getString("uid", "");
                            if (!ItStringUtil.isEmpty(tmp) && uid.equals(tmp)) {
                                serverPasswd = mShareDataUser.getString("password", null);
                                break;
                            }
                        }

                        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(serverPasswd)){
                            intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                        } else {
                            // No intent is built here: the activity stays open until onResponse
                            // picks the next screen from the login reply.
                            queryLoginByMd5Passwd(uid, serverPasswd);
                        }
                    }
                }
                // 已经检测过版本了
                if (!hasCheckedVersion) {
                    hasCheckedVersion = true;
                    if (intent != null) {
                        intent.putExtra("checkversion", hasCheckedVersion);
                    }
                }

                //执行跳转
                if (intent != null) {
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }

    private void finishDelayed() {
        //延迟3秒跳转 .
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 3000);
    }

    private void queryConfiguration() {
        // Skips the request while the last saved config time is within the reload interval;
        // handleConfiguration updates that time only on a successful reply that has a record.
        long iniTime = SettingsUtil.getGeocodingConfigTime(mShareData);
        if (System.currentTimeMillis() - iniTime < Constants.CONFIG_RELOAD_INTERVAL) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Config.urlConfiguration, params));
    }

    /**
     * Sends the stored password hash as passwd, with auto=1 and both the previous and current FCM
     * tokens from FcmUtil.
     */
    private void queryLoginByMd5Passwd(String username, String md5Passwd) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("passwd", md5Passwd);
        params.put("auto", "1");
        FcmTokenEntry tokenEntry = FcmUtil.getToken(mShareData);
        Log.i(TAG, "##Fcm Token=" + tokenEntry.toString());
        params.put("oldfcmtoken", tokenEntry.getOldToken());
        params.put("newfcmtoken", tokenEntry.getNewToken());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlUserLogin, params));
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams packageParams) {
        super.onResponse(s, call, response, packageParams);
        hideProssDialog();

        int result = HttpUtils.getResultByJson(s);
        // A failed configuration reply is ignored so it cannot interrupt the login path; any other
        // failure clears isLogin and returns to LoginActivity.
        if (result != Constants.Config.NET_SUCCESS_CODE && packageParams.getUrl().equals(Constants.Config.urlConfiguration)) {
            return;
        }
        if (result != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            mShareData.setBoolean("isLogin", false);
            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        if (packageParams.getUrl().equals(Constants.Urls.urlUserLogin)) {
            handleLoginSuccess(s, packageParams);
        } else if (packageParams.getUrl().equals(Constants.Config.urlConfiguration)) {
            Log.i(TAG, "#####CONFIG=" + s);
            handleConfiguration(s);
        }
    }

    /**
     * Saves the account in both stores: the username and hash go into mShareDataUser and uid into
     * mShareData, so the next goToMain finds matching uids and can log in again automatically.
     */
    private void handleLoginSuccess(String s, HttpPackageParams packageParams) {
        UserEntry entry = mGson.fromJson(s, UserEntry.class);
        // 保存单位默认设置
        SettingsUtil.saveUserUnitSettings(entry, mShareData);

        mShareDataUser.saveLoginAccount(packageParams.getParams().get("username"), packageParams.getParams().get("passwd"), true, true);
        mShareData.setString("uid", packageParams.getParams().get("username"));
        mShareDataUser.setInt("customertype", entry.getRecord().getCustomertype());

        // Device accounts keep device fields and other accounts keep customer contact fields; both
        // then reload account info in GpsApplication.
        if (entry.getRecord().getCustomertype() == Constants.ConfigUser.AccountTypeDevice) {
            mShareDataUser.setString("imei", entry.getRecord().getImei());
            mShareDataUser.setString("devicename", entry.getRecord().getDevicename());
            mShareDataUser.setLong("deviceid", entry.getRecord().getDeviceid());
            GpsApplication.getInstance().iniAccountInfo();
        } else {
            mShareDataUser.setLong("customerid", entry.getRecord().getCustomerid());
            mShareDataUser.setString("name", entry.getRecord().getName());
            mShareDataUser.setString("phone", entry.getRecord().getPhone());
            mShareDataUser.setString("address", entry.getRecord().getAccount());
            mShareDataUser.setString("telephone", entry.getRecord().getTelephone());
            mShareDataUser.setString("email", entry.getRecord().getEmail());
            mShareDataUser.setString("contact", entry.getRecord().getContact());
            mShareDataUser.setBoolean("hasChild", entry.getRecord().getHaschild());

            GpsApplication.getInstance().iniAccountInfo();
        }

        //md5 的 e10adc3949ba59abbe56e057f20f883e = 123456，
        if (Constants.MD5_123456.equals(packageParams.getParams().get("passwd"))) {
            Intent intent = new Intent(WelcomeActivity.this, ChangeSimplePasswordActivity.class);
            startActivity(intent);
            finish();
        } else {
            //否 直接显示首页
            mShareData.setBoolean("isLogin", true);
            //首页判断 用户类型
            if (entry.getRecord().getCustomertype() == Constants.ConfigUser.AccountTypeDevice) {
                // MapUtil.buildIntentByMap gets 2 for device accounts and 1 for the rest to choose
                // the selected bottom tab; device accounts also get no back button.
                Intent intent = MapUtil.buildIntentByMap(WelcomeActivity.this, 2);
                intent.putExtra("mShowBack", false);
                startActivity(intent);
                finish();
            } else {
                //跳转主页 通过选中的底部按钮位置
                startActivity(MapUtil.buildIntentByMap(WelcomeActivity.this, 1));
                finish();
            }
        }
    }

    private void handleConfiguration(String s) {
        // The config time is stored only when a record is present, so a reply without one leaves
        // the next start to request again.
        ConfigurationEntry entry = mGson.fromJson(s, ConfigurationEntry.class);
        if (entry != null && entry.getRecord() != null) {
            SettingsUtil.setGeocodingArea(mShareData, entry.getRecord().getArea());
            SettingsUtil.setGeocodingGoogleKeys(mShareData, entry.getRecord().getGooglegeocodingkey());
            SettingsUtil.setGeocodingConfigTime(mShareData, System.currentTimeMillis());
            // 演示账号
            SettingsUtil.setShowDemo(mShareData, entry.getRecord().isShowdemo());
            SettingsUtil.setDemoAccount(mShareData, entry.getRecord().getDemoaccount());
            SettingsUtil.setDemoPasswdMd5(mShareData, entry.getRecord().getDemopwdmd5());
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e, HttpPackageParams packageParams) {
        super.onError(call, response, e, packageParams);
        // Any network error, including one for the configuration request, sends the user to
        // LoginActivity.
        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
