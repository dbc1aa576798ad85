/*
 * Runs the login screen: it collects a user name and password, or a saved account or the demo
 * account, and posts them to the login URL. When the screen opens it asks for location permission,
 * checks for an app update and refreshes the stored configuration at most once per reload
 * interval. Every server reply comes back through onResponse, which routes it by request URL to
 * the update, configuration or login handler. A successful login saves account details into the
 * shared stores and opens the map screen, or the password-change screen when the sent hash equals
 * Constants.MD5_123456. The mIndex field links the history list, the password watcher and
 * queryLogin, so that a saved password is sent only while the placeholder text is untouched.
 */
package com.lanvevan.tracker.ui.Login;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.LocaleChangeReceiver;
import com.lanvevan.tracker.common.ServiceTermConditionInfo;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.fcm.FcmUtil;
import com.lanvevan.tracker.model.AppUpdataEntry;
import com.lanvevan.tracker.model.ConfigurationEntry;
import com.lanvevan.tracker.model.FcmTokenEntry;
import com.lanvevan.tracker.model.UserEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MD5Util;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.utils.VersionUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "--LoginActivity--";

    private EditText mUserNameEt;
    private EditText mPwEt;
    private View mHistorylly;
    private ImageView mShowHistory;
    private ImageView mLoginDel;
    private ImageView mPwDel;
    private TextView tvVersion;
    private TextView tvDash;
    private TextView tvDemo;
    /**
     * Set from the "isCanBack" intent extra. onBackPressed uses it to choose between finishing
     * this screen and calling the application's onTerminate.
     */
    private boolean isCanBack = true;
    /**
     * 1-based slot of the saved account picked from the history list, or 0 when the password field
     * holds typed text. While it is non-zero, queryLogin sends the slot's stored "password" value
     * instead of hashing the field.
     */
    private int mIndex = 0;

    private RelativeLayout rlyLoginTerms1;
    private TextView tvTerms1;
    private ImageView ivAgreeCheck;

    private IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
    private LocaleChangeReceiver receiver;

    /**
     * True only when a terms link exists. It then shows the agreement row and makes a ticked box a
     * condition for logging in.
     */
    private boolean needCheckTerms = false;
    private boolean checkedServiceTerms = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location permission is requested only when at least one of the two permissions is
        // missing. The result goes to onRequestPermissionsResult, which only passes it to the base
        // class.
        String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!PermissionUtil.checkPermission(this, mPermissionList)) {
            PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.LOCATION, mPermissionList);
        }
    }

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_login);
        // Defaults to true when the extra is absent, so the back key simply closes the screen.
        isCanBack = getIntent().getBooleanExtra("isCanBack", true);
        GpsApplication.getInstance().FinishActivityWithout(LoginActivity.class);
        //注册当前语言改变信息的广播
        receiver = new LocaleChangeReceiver();
        // Registered here and unregistered in onDestroy. Without the matching unregister the
        // receiver would stay tied to a destroyed activity.
        registerReceiver(receiver, filter);

        // iniView reads this flag to show the terms row, and changeInput reads it to gate the
        // login button, so it must be set before either of them runs.
        needCheckTerms = !TextUtils.isEmpty(ServiceTermConditionInfo.getAppTermLink());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁广播
        unregisterReceiver(receiver);
    }

    @Override
    protected void iniView() {
        super.iniView();
        mUserNameEt = (EditText) findViewById(R.id.login_et_username);
        mPwEt = (EditText) findViewById(R.id.login_et_pw);
        mHistorylly = findViewById(R.id.history_rly);
        mShowHistory = (ImageView) findViewById(R.id.show_history);
        mLoginDel = (ImageView) findViewById(R.id.iv_del1);
        mPwDel = (ImageView) findViewById(R.id.iv_del2);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        // Appends ":" and the full version name to the layout's label text. For example, a label
        // "Version" becomes "Version:" followed by the version name.
        tvVersion.setText(tvVersion.getText() + ":" + CommonUtils.getWholeAppVersionName(this));
        tvDash = (TextView) findViewById(R.id.tv_dash);
        tvDemo = (TextView) findViewById(R.id.tv_demo);
        tvDash.setVisibility(View.GONE);
        tvDemo.setVisibility(View.GONE);
        tvDemo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        setOnClickByView(tvDemo);
        // Both option rows start selected. The click handlers onCheckListener and
        // onAutoLoginListener toggle these states.
        findViewById(R.id.save_pw_lly).setSelected(true);
        findViewById(R.id.auto_lly).setSelected(true);

        tvTerms1 = (TextView) findViewById(R.id.tv_loginterms1);
        setOnClickByView(tvTerms1);
        // Builds HTML text: the first terms string, then a blue link whose href is the terms URL
        // and whose text is the second terms string. Html.fromHtml turns it into styled text with
        // a clickable span.
        String sTerms1 = String.format("%s <font color=\"#2D8CF0\"><a href=\"%s\">%s</a></font>"
                , getStrByResId(R.string.loginTerms1)
                , ServiceTermConditionInfo.getAppTermLink()
                , getStrByResId(R.string.loginTerms2));
        tvTerms1.setText(Html.fromHtml(sTerms1));
        // Without LinkMovementMethod the anchor would be drawn but taps would not open the link.
        tvTerms1.setMovementMethod(LinkMovementMethod.getInstance());

        ivAgreeCheck = (ImageView) findViewById(R.id.iv_checker_agree);
        setOnClickByView(ivAgreeCheck);
        // The agreement state is restored from settings, so a user who ticked it once does not
        // need to tick it again.
        checkedServiceTerms = SettingsUtil.getCheckServiceTerms(mShareData);
        ivAgreeCheck.setSelected(checkedServiceTerms);

        rlyLoginTerms1 = (RelativeLayout) findViewById(R.id.rly_loginterms1);
        setOnClickByView(rlyLoginTerms1);
        if (needCheckTerms) {
            rlyLoginTerms1.setVisibility(View.VISIBLE);
        } else {
            rlyLoginTerms1.setVisibility(View.GONE);
        }

        // Any change to either field re-runs changeInput. It also shows the clear icon only while
        // the field has text.
        mUserNameEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                changeInput();
                if (s.length() == 0) {
                    mLoginDel.setVisibility(View.GONE);
                } else {
                    mLoginDel.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        mPwEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                changeInput();
                if (s.length() == 0) {
                    mPwDel.setVisibility(View.GONE);
                } else {
                    mPwDel.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // After a saved account fills the field with "******", the first edit drops the
            // saved-password mode: mIndex becomes 0 and the field keeps only the characters just
            // inserted. For example, typing "a" leaves "a"; a deletion (count 0) empties the
            // field. mIndex is cleared before setText, so the nested watcher call made by setText
            // does not repeat this step.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (LoginActivity.this.mIndex != 0) {
                    LoginActivity.this.mIndex = 0;
                    if (count == 0) {
                        LoginActivity.this.mPwEt.setText("");
                    } else {
                        LoginActivity.this.mPwEt.setText(s.subSequence(start, start + count));
                    }
                }

            }
        });

        // Sets the button state once for the initial empty fields, since the watchers fire only on
        // later changes.
        changeInput();

        iniHistory();

        // Both requests are answered in onResponse, whose URL checks select checkVersion's or
        // queryConfiguration's handler.
        checkVersion();
        queryConfiguration();
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    /**
     * Reads up to MaxLoginAccount saved slots, starting at slot 1, and shows one row per stored
     * uid. Only indexes 0 to 2 have rows. It stops at the first empty slot and hides that row and
     * every row after it. For example, with slots 1 and 2 filled and slot 3 empty, rows 1 and 2
     * and the first divider are shown, then at i=2 the second divider and row 3 are hidden.
     */
    private void iniHistory() {
        ShareDataUser sd;
        for (int i = 0; i < Constants.Config.MaxLoginAccount; i++) {
            sd = new ShareDataUser(this, i + 1);
            String uid = sd.getString("uid", "");
            if (!ItStringUtil.isEmpty(uid)) {
                if (i == 0) {
                    findViewById(R.id.history_rly1).setVisibility(View.VISIBLE);
                    TextView tv = (TextView) (((RelativeLayout) findViewById(R.id.history_rly1)).getChildAt(0));
                    tv.setText(uid);
                }
                if (i == 1) {
                    findViewById(R.id.history_rly2).setVisibility(View.VISIBLE);
                    findViewById(R.id.history_line1).setVisibility(View.VISIBLE);
                    TextView tv = (TextView) (((RelativeLayout) findViewById(R.id.history_rly2)).getChildAt(0));
                    tv.setText(uid);
                }
                if (i == 2) {
                    findViewById(R.id.history_rly3).setVisibility(View.VISIBLE);
                    findViewById(R.id.history_line2).setVisibility(View.VISIBLE);
                    TextView tv = (TextView) (((RelativeLayout) findViewById(R.id.history_rly3)).getChildAt(0));
                    tv.setText(uid);
                }
            } else {
                // An empty slot hides its own row and all later rows and dividers. Hiding
                // everything from here down lets a re-run after a deletion clear rows that were
                // shown before.
                if (i == 0) {
                    findViewById(R.id.history_rly1).setVisibility(View.GONE);
                    findViewById(R.id.history_line1).setVisibility(View.GONE);
                    findViewById(R.id.history_rly2).setVisibility(View.GONE);
                    findViewById(R.id.history_line2).setVisibility(View.GONE);
                    findViewById(R.id.history_rly3).setVisibility(View.GONE);
                }
                if (i == 1) {
                    findViewById(R.id.history_line1).setVisibility(View.GONE);
                    findViewById(R.id.history_rly2).setVisibility(View.GONE);
                    findViewById(R.id.history_line2).setVisibility(View.GONE);
                    findViewById(R.id.history_rly3).setVisibility(View.GONE);
                }
                if (i == 2) {
                    findViewById(R.id.history_line2).setVisibility(View.GONE);
                    findViewById(R.id.history_rly3).setVisibility(View.GONE);
                }
                // Slots after the first empty one are never read, so a gap stops the list there.
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the box or the terms text toggles agreement. The new state is saved and the
            // login button is re-evaluated, because changeInput depends on checkedServiceTerms.
            case R.id.iv_checker_agree:
            case R.id.tv_loginterms1:
                if (ivAgreeCheck.isSelected()) {
                    ivAgreeCheck.setSelected(false);
                } else {
                    ivAgreeCheck.setSelected(true);
                }
                checkedServiceTerms = ivAgreeCheck.isSelected();
                SettingsUtil.setCheckServiceTerms(mShareData, checkedServiceTerms);
                changeInput();
                break;
            case R.id.tv_demo:
                handleDemoLogin();
                break;
            case R.id.rly_loginterms1:
                startActivity(new Intent(this, ServiceTermsActivity.class));
                break;
        }
    }

    /**
     * Sends an empty parameter map. The reply is handled in the urlCheckAppVersion branch of
     * onResponse.
     */
    private void checkVersion() {
        HashMap<String, String> mHashMap = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCheckAppVersion, mHashMap));
    }

    private void queryConfiguration() {
        // handleConfiguration stores the time of the last successful fetch. For example, with a
        // stored time T, a call at T + CONFIG_RELOAD_INTERVAL - 1 returns without a request, while
        // a call at T + CONFIG_RELOAD_INTERVAL sends one.
        long lastConfigurationTime = SettingsUtil.getGeocodingConfigTime(mShareData);
        //视为当前已经是最新数据,#10分钟更新1次
        if ((System.currentTimeMillis() - lastConfigurationTime) < Constants.CONFIG_RELOAD_INTERVAL) {
            return;
        }
        HashMap<String, String> mHashMap = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Config.urlConfiguration, mHashMap));
    }

    @Override
    public void onBackPressed() {
        // An open history panel is closed first, so back needs a second press to leave the screen.
        if (mHistorylly.getVisibility() == View.VISIBLE) {
            mShowHistory.setImageResource(R.drawable.arrow_down);
            mHistorylly.setVisibility(View.GONE);
        } else {
            if (isCanBack) {
                finish();
            } else {
                GpsApplication.getInstance().onTerminate();
            }
        }
    }

    /**
     * The login button is enabled only when both fields contain non-blank text and, if terms are
     * required, the box is ticked. With a user name of "   ", trim leaves an empty string, so the
     * button stays disabled.
     */
    private void changeInput() {
        boolean isEnable = (mUserNameEt.getText().toString().trim().length() != 0) && (mPwEt.getText().toString().trim().length() != 0);
        if (isEnable && needCheckTerms) {
            isEnable = checkedServiceTerms;
        }
        findViewById(R.id.tv_done).setEnabled(isEnable);
    }

    public void onChangeHistoryListener(View view) {
        if (mHistorylly.getVisibility() == View.VISIBLE) {
            mShowHistory.setImageResource(R.drawable.arrow_down);
            mHistorylly.setVisibility(View.GONE);
        } else {
            mShowHistory.setImageResource(R.drawable.arrow_up);
            mHistorylly.setVisibility(View.VISIBLE);
        }
    }

    public void onDel1Listener(View view) {
        mUserNameEt.setText("");
    }

    public void onDel2Listener(View view) {
        mPwEt.setText("");
    }

    /**
     * Deletes the saved account in slot 1 and rebuilds the list so the rows match the store again.
     */
    public void onDelHistoryListener1(View view) {
        mShareDataUser.delUserByIndex(1);
        iniHistory();
    }

    public void onDelHistoryListener2(View view) {
        mShareDataUser.delUserByIndex(2);
        iniHistory();
    }

    public void onDelHistoryListener3(View view) {
        mShareDataUser.delUserByIndex(3);
        iniHistory();
    }

    public void onHistoryAccountListener1(View view) {
        updateUI(1);
    }

    public void onHistoryAccountListener2(View view) {
        updateUI(2);
    }

    public void onHistoryAccountListener3(View view) {
        updateUI(3);
    }

    /**
     * Fills the form from saved slot index and logs in straight away, unless the terms are
     * required but not ticked. In that case the fields stay filled and the login button remains
     * available.
     */
    void updateUI(int index) {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        String username = "";
        String password = "";
        ShareDataUser sd = new ShareDataUser(this, index);
        username = sd.getString("uid", "");
        password = sd.getString("password", "");
        mUserNameEt.setText(username);
        // The real stored password is never shown; a fixed placeholder stands in for it.
        mPwEt.setText("******");
        // This must come after the setText above. Setting the text first lets the password watcher
        // act on any earlier slot, and then this line records the new slot, so the watcher cannot
        // reset it.
        mIndex = index;
        mShowHistory.setImageResource(R.drawable.arrow_down);
        mHistorylly.setVisibility(View.GONE);

        // The password read back here is the placeholder. queryLogin ignores it while mIndex is
        // non-zero.
        username = mUserNameEt.getText().toString().trim();
        password = mPwEt.getText().toString().trim();

        if (needCheckTerms) {
            if (!checkedServiceTerms) {
                return;
            }
        }
        queryLogin(username, password);
    }

    /**
     * Checks that neither field is blank and shows a toast for the first empty one. The terms
     * condition is enforced only through the button's enabled state.
     */
    public void onLoginListener(View view) {
        String username = mUserNameEt.getText().toString().trim();
        String password = mPwEt.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showShortToast(getStrByResId(R.string.accountNull));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showShortToast(getStrByResId(R.string.inputPwd));
            return;
        }

        queryLogin(username, password);
    }

    public void onCheckListener(View view) {
        view.setSelected(!view.isSelected());
    }

    public void onAutoLoginListener(View view) {
        view.setSelected(!view.isSelected());
    }

    /**
     * Blocks login while a stored forced-update version is newer than the installed version name:
     * it starts that download and returns without sending a request. Otherwise it posts the user
     * name, the password value and both FCM tokens to the login URL.
     */
    private void queryLogin(String username, String password) {
        AppUpdataEntry versionInfo = SettingsUtil.getForceUpdateVersionInfo(mShareData);
        if (versionInfo != null) {
            if (VersionUtils.compareVersionNames(CommonUtils.getAppVersionName(this), versionInfo.getRecord().getVersion()) < 0) {
                VersionUtils versionUtils = new VersionUtils(this, versionInfo.getRecord().getDownloadurl(), versionInfo.getRecord().getUpdateshow());
                versionUtils.downloadNewVersion(versionInfo);
                return;
            }
        }

        mProssDialog.show();
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("username", username);
        // A saved-account login sends the slot's stored "password" value unchanged. A typed
        // password is sent as its MD5 hash instead.
        if (mIndex != 0) {
            ShareDataUser sd = new ShareDataUser(this, mIndex);
            mHashMap.put("passwd", sd.getString("password", ""));
        } else {
            mHashMap.put("passwd", MD5Util.getMD5(password));
        }
        FcmTokenEntry fcmEntry = FcmUtil.getToken(mShareData);
        Log.i(TAG, "##Fcm " + "Token=" + fcmEntry.toString());
        mHashMap.put("oldfcmtoken", fcmEntry.getOldToken());
        mHashMap.put("newfcmtoken", fcmEntry.getNewToken());

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlUserLogin, mHashMap));
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams httpPackageParams) {
        // Every reply hides the progress dialog. A result code other than NET_SUCCESS_CODE shows a
        // mapped error toast and stops before any URL branch runs.
        super.onResponse(result, call, response, httpPackageParams);
        hideProssDialog();
        if (HttpUtils.getResultByJson(result) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
            return;
        }

        // The request URL in httpPackageParams tells apart replies to the three requests this
        // screen sends.
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlUserLogin)) {
            handleLoginSuccess(result, httpPackageParams);
        } else if (httpPackageParams.getUrl().equals(Constants.Urls.urlCheckAppVersion)) {
            Log.i(TAG, "urlCheckAppVersion######:" + result);
            AppUpdataEntry appUpdataEntry = mGson.fromJson(result, AppUpdataEntry.class);
            // A reply with no record clears the stored forced-update info, so queryLogin stops
            // blocking logins.
            if (appUpdataEntry == null || appUpdataEntry.getRecord() == null) {
                SettingsUtil.setForceUpdateVersionInfo(mShareData, null);
                return;
            }
            // Version codes are compared here, while queryLogin compares version names. Only a
            // higher server code starts the download; an equal or lower code clears the stored
            // info.
            if (appUpdataEntry.getRecord().getVersioncode() > CommonUtils.getAppVersionCode(this)) {
                VersionUtils versionUtils = new VersionUtils(this,
                        appUpdataEntry.getRecord().getDownloadurl(),
                        appUpdataEntry.getRecord().getUpdateshow());
                versionUtils.downloadNewVersion(appUpdataEntry);

            } else {
                SettingsUtil.setForceUpdateVersionInfo(mShareData, null);
            }
        } else if (httpPackageParams.getUrl().equals(Constants.Config.urlConfiguration)) {
            Log.i(TAG, "#####CONFIG=" + result);
            handleConfiguration(result);
        }
    }

    /**
     * Fills the form with the demo account and sends the demo MD5 password stored by
     * handleConfiguration. It skips the empty-field checks, the terms check and the update check
     * that queryLogin makes.
     */
    private void handleDemoLogin() {
        mProssDialog.show();
        mUserNameEt.setText(SettingsUtil.getDemoAccount(mShareData));
        mPwEt.setText("******");
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("username", SettingsUtil.getDemoAccount(mShareData));
        mHashMap.put("passwd", SettingsUtil.getDemoPasswdMd5(mShareData));
        FcmTokenEntry fcmEntry = FcmUtil.getToken(mShareData);
        Log.i(TAG, "##Fcm " + "Token=" + fcmEntry.toString());
        mHashMap.put("oldfcmtoken", fcmEntry.getOldToken());
        mHashMap.put("newfcmtoken", fcmEntry.getNewToken());

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlUserLogin, mHashMap));
    }

    /**
     * Uses the user name and passwd from the request parameters rather than from the reply. The
     * parsed record supplies the account type and the profile fields.
     */
    private void handleLoginSuccess(String result, HttpPackageParams httpPackageParams) {
        Log.i(TAG, "#####loginresult=" + result);
        // Returns the form to typed-password mode after a login has succeeded.
        mIndex = 0;
        //记录用户登录账号角色等
        UserEntry userEntry = mGson.fromJson(result, UserEntry.class);
        SettingsUtil.saveUserUnitSettings(userEntry, mShareData);
        String username = httpPackageParams.getParams().get("username");
        String password = httpPackageParams.getParams().get("passwd");
        // The demo account is never added to the saved-account history. Other accounts are saved
        // with the sent passwd value.
        if (username != null && !username.equals(SettingsUtil.getDemoAccount(mShareData))) {
            mShareDataUser.saveLoginAccount(username, password, true, true);
        }
        mShareData.setString("uid", username);
        mShareDataUser.setInt("customertype", userEntry.getRecord().getCustomertype());
        mShareDataUser.changePw(password);

        // Device accounts store their device identity, and other accounts store their customer
        // profile and permission flags. Both then call iniAccountInfo.
        if (userEntry.getRecord().getCustomertype() == Constants.ConfigUser.AccountTypeDevice) {
            mShareDataUser.setString("imei", userEntry.getRecord().getImei());
            mShareDataUser.setString("devicename", userEntry.getRecord().getDevicename());
            mShareDataUser.setLong("deviceid", userEntry.getRecord().getDeviceid());
            GpsApplication.getInstance().iniAccountInfo();
        } else {
            mShareDataUser.setLong("customerid", userEntry.getRecord().getCustomerid());
            mShareDataUser.setString("name", userEntry.getRecord().getName());
            mShareDataUser.setString("phone", userEntry.getRecord().getPhone());
            mShareDataUser.setString("address", userEntry.getRecord().getAccount());
            mShareDataUser.setString("telephone", userEntry.getRecord().getTelephone());
            mShareDataUser.setString("email", userEntry.getRecord().getEmail());
            mShareDataUser.setString("contact", userEntry.getRecord().getContact());
            mShareDataUser.setBoolean("hasChild", userEntry.getRecord().getHaschild());
            mShareDataUser.setBoolean("CanImportDevice", userEntry.getRecord().isImportdevice());
            mShareDataUser.setBoolean("CanMoveImportPoint", userEntry.getRecord().isMoveimportpoint());
            mShareDataUser.setBoolean("CanModifyPlatformtime", userEntry.getRecord().isModifyplatformtime());
            mShareDataUser.setBoolean("CanFeedback", userEntry.getRecord().isFeedback());
            GpsApplication.getInstance().iniAccountInfo();
        }
        // When the sent hash equals Constants.MD5_123456, the user must change the password before
        // entering. In that case "isLogin" is not set.
        if (Constants.MD5_123456.equals(httpPackageParams.getParams().get("passwd"))) {
            Intent intent = new Intent(this, ChangeSimplePasswordActivity.class);
            startActivity(intent);
            finish();
        } else {
            mShareData.setBoolean("isLogin", true);
            // Map mode 2 without a back button is used for device accounts, and mode 1 for every
            // other account type.
            if (userEntry.getRecord().getCustomertype() == Constants.ConfigUser.AccountTypeDevice) {
                Intent intent = MapUtil.buildIntentByMap(this, 2);
                intent.putExtra("mShowBack", false);
                startActivity(intent);
                finish();
            } else {
                Intent intent = MapUtil.buildIntentByMap(this, 1);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Stores the geocoding area, Google keys, demo settings and fetch time only when the reply has
     * a record. A reply without one leaves the old values, including the time, so the next screen
     * open tries again.
     */
    private void handleConfiguration(String result) {
        ConfigurationEntry configurationEntry = mGson.fromJson(result, ConfigurationEntry.class);
        if (configurationEntry != null && configurationEntry.getRecord() != null) {
            //保存geocoding的相关信息。
            SettingsUtil.setGeocodingArea(mShareData, configurationEntry.getRecord().getArea());
            SettingsUtil.setGeocodingGoogleKeys(mShareData, configurationEntry.getRecord().getGooglegeocodingkey());
            SettingsUtil.setGeocodingConfigTime(mShareData, System.currentTimeMillis());
            SettingsUtil.setShowDemo(mShareData, configurationEntry.getRecord().isShowdemo());
            SettingsUtil.setDemoAccount(mShareData, configurationEntry.getRecord().getDemoaccount());
            SettingsUtil.setDemoPasswdMd5(mShareData, configurationEntry.getRecord().getDemopwdmd5());
            // Only shows the demo link here and never hides it. onResume sets both views from the
            // stored flag.
            if (configurationEntry.getRecord().isShowdemo()) {
                tvDash.setVisibility(View.VISIBLE);
                tvDemo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the stored demo flag each time the screen resumes, so a flag saved on an
        // earlier visit takes effect before any configuration request returns.
        tvDash.setVisibility(SettingsUtil.isShowDemo(mShareData) ? View.VISIBLE : View.GONE);
        tvDemo.setVisibility(SettingsUtil.isShowDemo(mShareData) ? View.VISIBLE : View.GONE);
    }
}
