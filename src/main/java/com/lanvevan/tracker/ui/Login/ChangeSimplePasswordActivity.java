/*
 * Makes the user replace the default password before going further. After the views are set up,
 * the stored uid is read: with none stored, the screen hands over to LoginActivity, and otherwise
 * the uid becomes the title. queryModifyPassword checks the two fields and hashes the new password
 * with MD5. It rejects the hash if it equals the fixed constant, and sends that same constant as
 * the old password. onResponse stores the new hash and routes by the saved customertype: type 0 or
 * any failure goes to login, while other types are marked logged in and sent on to a map screen.
 */
package com.lanvevan.tracker.ui.Login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.MD5Util;
import com.lanvevan.tracker.utils.MapUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ChangeSimplePasswordActivity extends BaseActivity {
    private final String TAG = "--ChangeSimplePasswordActivity--";

    private EditText etNewPasswd, etConfirmPasswd;
    private ImageView ivNewPasswdDel, ivConfirmPasswd;

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        super.iniView();
        // Here the layout is set in iniView rather than iniData, so it has to stay ahead of the
        // findViewById calls below.
        setContentView(R.layout.activity_change_default_password);
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.modifyPwd));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        // The back icon is hidden, so the title bar offers only the save action.
        findViewById(R.id.tabs_back).setVisibility(View.GONE);
        etNewPasswd = (EditText) findViewById(R.id.et_newpassword);
        etConfirmPasswd = (EditText) findViewById(R.id.et_confirmpassword);
        ivNewPasswdDel = (ImageView) findViewById(R.id.iv_newpasswd_del);
        ivConfirmPasswd = (ImageView) findViewById(R.id.iv_confirmpwd_del);
        etNewPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    ivNewPasswdDel.setVisibility(View.GONE);
                } else {
                    ivNewPasswdDel.setVisibility(View.VISIBLE);
                }
            }
        });

        etConfirmPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    ivConfirmPasswd.setVisibility(View.GONE);
                } else {
                    ivConfirmPasswd.setVisibility(View.VISIBLE);
                }
            }
        });

        String uid = mShareData.getString("uid", null);
        // With no uid stored, LoginActivity opens and this screen finishes. The return skips the
        // rest of setup.
        if (uid == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {
            ((TextView) findViewById(R.id.tabs_title)).setText(uid);
        }
    }


    /**
     * Emptying the field lets its watcher hide the matching clear icon.
     */
    public void onDel2Listener(View v) {
        etNewPasswd.setText("");
    }

    public void onDel3Listener(View v) {
        etConfirmPasswd.setText("");
    }

    /**
     * The two title handlers do the same thing, so either click binding submits the form.
     */
    public void onTitleRightTextListener(View v) {
        queryModifyPassword();
    }

    public void onTitleRightListener(View v) {
        queryModifyPassword();
    }

    private void queryModifyPassword() {
        String newPwd = etNewPasswd.getText().toString().trim();
        String mmPwd = etConfirmPasswd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showShortToast(getStrByResId(R.string.inputNewPwd));
            return;
        }
        // Unlike the empty check for the new password, an empty confirmation gets its own message
        // before the match check runs.
        if (TextUtils.isEmpty(mmPwd)) {
            showShortToast(getStrByResId(R.string.inputConfirmPwd));
            return;
        }
        if (!newPwd.equals(mmPwd)) {
            showShortToast(getStrByResId(R.string.matchPwdError));
            return;
        }
        // From here on, newPwd holds the hash. That hash is both compared with the constant and
        // sent to the server.
        newPwd = MD5Util.getMD5(newPwd);
        // the new password must differ from the default one
        if("e10adc3949ba59abbe56e057f20f883e".equals(newPwd)){
            showShortToast(getStrByResId(R.string.notDefualtPwd));
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The old password sent is the same constant. The user is never asked for it, so the
        // request depends on the account still having that value.
        params.put("oldpwd", "e10adc3949ba59abbe56e057f20f883e");
        params.put("newpwd", newPwd);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlModifypwd, params));
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams httpPackageParams) {
        super.onResponse(s, call, response, httpPackageParams);
        hideProssDialog();
        int result = HttpUtils.getResultByJson(s);
        if (result == Constants.Config.NET_SUCCESS_CODE) {
            // The stored value comes from the request params, so it is the MD5 hash, not the typed
            // text.
            mShareDataUser.changePw(httpPackageParams.getParams().get("newpwd"));
            showShortToast(getStrByResId(R.string.modifySuccess));
            // customertype defaults to 0 when it is absent, and 0 sends the user to login. Any
            // other value marks the user as logged in before a map screen opens.
            int type = mShareDataUser.getInt("customertype", 0);

            if (type == 0) {
                toLoginPage();
            } else {
                mShareData.setBoolean("isLogin", true);
                // Device accounts get the map intent built with 2 and mShowBack set to false.
                // Every other nonzero type gets the intent built with 1 and no extra.
                if (type == Constants.ConfigUser.AccountTypeDevice) {
                    Intent intent = MapUtil.buildIntentByMap(this, 2);
                    intent.putExtra("mShowBack", false);
                    startActivity(intent);
                    finish();
                } else {
                    startActivity(MapUtil.buildIntentByMap(this, 1));
                    finish();
                }
                finish();
            }

        } else {
            // On any failure code, the error text is shown and the user goes back to login instead
            // of staying here to retry.
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            toLoginPage();
        }
    }

    private void toLoginPage() {
        // isLogin is cleared before LoginActivity opens. On the success path with a nonzero type
        // it is set true instead.
        mShareData.setBoolean("isLogin", false);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
