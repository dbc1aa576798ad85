/*
 * Lets a user change their password by entering the old password and then the new one twice. Three
 * text watchers show each field's clear icon only while that field holds text, and the three clear
 * handlers empty the matching field. onTitleRightListener trims and checks the input, shows the
 * progress dialog, and sends both passwords as MD5 hashes to the modify-password URL. onResponse
 * hides the dialog. On the success code it stores the hashed new password and closes the screen;
 * on any other code it shows the error text for that code.
 */
package com.lanvevan.tracker.ui.Login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.MD5Util;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ChangePwActivity extends BaseActivity {
    private final String TAG = "--ChangePwActivity--";
    /**
     * The fields are, in order, the old password, the new password and its confirmation. Each
     * ImageView at the same position is the clear icon for that field.
     */
    private EditText mOldPwEt,mNewPwEt,mNewPwEt1;
    private ImageView mOldPwDel,mNewPwDel,mNewPwDel1;
    @Override
    protected void iniData() {
        super.iniData();
        // The layout is set in iniData, so the findViewById calls in iniView need this step to
        // have run already.
        setContentView(R.layout.activity_change_pw);
    }

    @Override
    protected void iniView() {
        super.iniView();
        mOldPwEt = (EditText) findViewById(R.id.login_et_pw1);
        mNewPwEt = (EditText) findViewById(R.id.login_et_pw2);
        mNewPwEt1 = (EditText) findViewById(R.id.login_et_pw3);
        mOldPwDel = (ImageView)findViewById(R.id.iv_del1);
        mNewPwDel = (ImageView)findViewById(R.id.iv_del2);
        mNewPwDel1 = (ImageView)findViewById(R.id.iv_del3);

        mOldPwEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires when onDel1Listener calls setText(""), so clearing
                // the field hides the icon as well.
                if(s.length() == 0){
                    mOldPwDel.setVisibility(View.GONE);
                }else{
                    mOldPwDel.setVisibility(View.VISIBLE);
                }
            }
        });

        mNewPwEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0){
                    mNewPwDel.setVisibility(View.GONE);
                }else{
                    mNewPwDel.setVisibility(View.VISIBLE);
                }
            }
        });

        mNewPwEt1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0){
                    mNewPwDel1.setVisibility(View.GONE);
                }else{
                    mNewPwDel1.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Each handler is public and takes a single View, the form a layout's onClick attribute needs.
     * Emptying the field lets its watcher hide the clear icon.
     */
    public void onDel1Listener(View v){
        mOldPwEt.setText("");
    }

    public void onDel2Listener(View v){
        mNewPwEt.setText("");
    }
    public void onDel3Listener(View v){
        mNewPwEt1.setText("");
    }

    public void onTitleRightListener(View v){
        // The values are trimmed, so spaces at either end are not part of the password. For
        // example, " abc " is checked and sent as "abc".
        String oldPwd = mOldPwEt.getText().toString().trim();
        String newPwd = mNewPwEt.getText().toString().trim();
        String mmPwd = mNewPwEt1.getText().toString().trim();
        // Only the first failing check shows a toast. An empty confirmation is not checked on its
        // own: a new password "abc" with confirmation "" fails as a mismatch.
        if(TextUtils.isEmpty(oldPwd)){
            showShortToast(getStrByResId(R.string.inputOldPwd));
        }else if(TextUtils.isEmpty(newPwd)){
            showShortToast(getStrByResId(R.string.inputNewPwd));
        }else if(!mmPwd.equals(newPwd)){
            showShortToast(getStrByResId(R.string.matchPwdError));
        }else{
            // The dialog stays up until onResponse calls hideProssDialog.
            mProssDialog.show();
            loadData(oldPwd,newPwd);
        }
    }


    private void loadData(String oldPwd,String newPwd){
        HashMap<String,String> params = new HashMap<>();
        // Only the MD5 hashes go into the params. The keys oldpwd and newpwd are what onResponse
        // reads back.
        params.put("oldpwd", MD5Util.getMD5(oldPwd));
        params.put("newpwd",MD5Util.getMD5(newPwd));
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlModifypwd,params));
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams httpPackageParams) {
        super.onResponse(s, call, response, httpPackageParams);
        // The dialog is hidden for every reply, whether it succeeds or fails.
        hideProssDialog();
        int result = HttpUtils.getResultByJson(s);
        if(result == Constants.Config.NET_SUCCESS_CODE){
            // The value comes from the request params, so the MD5 hash of the new password is
            // stored, not the typed text.
            mShareDataUser.changePw(httpPackageParams.getParams().get("newpwd"));
            showShortToast(getStrByResId(R.string.modifySuccess));
            finish();
        }else{
            // The screen stays open after this message, so the user can correct the fields and
            // submit again.
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s),this));
        }
    }
}
