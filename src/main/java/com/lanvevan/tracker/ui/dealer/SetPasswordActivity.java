/*
 * Sets a new password for a device or customer account named by the launch extras. The target is
 * labelled as an IMEI or an account depending on its type. Each password field shows its clear
 * icon only while it holds text. The done button checks that both entries match before sending an
 * MD5 hash of the new password.
 */
package com.lanvevan.tracker.ui.dealer;

import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

//修改密码
public class SetPasswordActivity extends BaseActivity {
    private final String TAG = "--SetPasswordActivity--";

    private int targetId;
    private String targetName;
    private String targetType;

    private EditText mNewPwEt, mNewPwEt1;
    private TextView tvLabelTarget;
    private ImageView mNewPwDel, mNewPwDel1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; the caller must supply targetId, targetName and targetType,
        // since iniView calls targetType.equals directly.
        Bundle extras = getIntent().getExtras();
        targetId = extras.getInt("targetId");
        targetName = extras.getString("targetName");
        targetType = extras.getString("targetType");
        super.onCreate(savedInstanceState);
    }


    /**
     * Values expected in the targetType extra, which querySetPassword sends unchanged as the type
     * parameter.
     */
    public static final String TARGET_TYPE_DEVICE = "device";
    public static final String TARGET_TYPE_CUSTOMER = "customer";

    @Override
    protected void iniData() {
        super.iniData();
        // iniView looks up its views in this layout.
        setContentView(R.layout.activity_set_password);

    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.modifyPwd));
        ((TextView) findViewById(R.id.tv_target)).setText(targetName);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        tvLabelTarget = (TextView) findViewById(R.id.tv_label_target);

        // Any type other than device is labelled as an account.
        if (targetType.equals(TARGET_TYPE_DEVICE)) {
            tvLabelTarget.setText(getStrByResId(R.string.imei));
        } else {
            tvLabelTarget.setText(getStrByResId(R.string.account));
        }


        mNewPwEt = (EditText) findViewById(R.id.et_newpasswod);
        mNewPwEt1 = (EditText) findViewById(R.id.et_confirmpassword);

        mNewPwDel = (ImageView) findViewById(R.id.iv_newpassword_del);
        mNewPwDel1 = (ImageView) findViewById(R.id.iv_confirmpassword_del);

        // Hides the clear icon when the field becomes empty and shows it as soon as it holds a
        // character.
        mNewPwEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mNewPwDel.setVisibility(View.GONE);
                } else {
                    mNewPwDel.setVisibility(View.VISIBLE);
                }
            }
        });
        mNewPwEt1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mNewPwDel1.setVisibility(View.GONE);
                } else {
                    mNewPwDel1.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Clearing the text triggers the matching watcher, which hides the clear icon again.
     */
    public void onDel2Listener(View v) {
        mNewPwEt.setText("");
    }

    public void onDel3Listener(View v) {
        mNewPwEt1.setText("");
    }

    /**
     * Both entries are trimmed before the checks, so "abc " and "abc" match. An empty new password
     * is rejected first, and only a non-empty matching pair is sent.
     */
    public void onTitleRightTextListener(View v) {
        String newPw = mNewPwEt.getText().toString().trim();
        String newPw1 = mNewPwEt1.getText().toString().trim();
        if (TextUtils.isEmpty(newPw)) {
            showShortToast(getStrByResId(R.string.inputNewPwd));
        } else if (!newPw1.equals(newPw)) {
            showShortToast(getStrByResId(R.string.matchPwdError));
        } else {
            querySetPassword(newPw);
        }
    }

    private void querySetPassword(String newPw) {
        mProssDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("targetid", targetId+"");
        map.put("type", targetType);
        // Only the MD5 digest of the trimmed password is put in the request.
        map.put("newpwd", MD5Util.getMD5(newPw));
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlSetPassword,map));
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams okGoRequestParams) {
        super.onResponse(result, call, response, okGoRequestParams);
        hideProssDialog();
        // Success closes the screen; any other code keeps the form open and shows the mapped error
        // message.
        if (HttpUtils.getResultByJson(result) == Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(getStrByResId(R.string.modifySuccess));
            finish();
        } else {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), SetPasswordActivity.this));
        }
    }
}
