/*
 * Collects a phone number, an optional email and a problem description, submits them as feedback,
 * and closes the screen once the server reports success.
 */
package com.lanvevan.tracker.ui.customer;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerFeedbackActivity extends  BaseActivity {
    private final String TAG="--CustomerFeedbackActivity--";

    private EditText etMobile;
    private EditText etMail;
    private EditText etProblemContent;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_feedback);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView)findViewById(R.id.tabs_title)).setText(getString(R.string.feedback));
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.tabs_back).setVisibility(View.VISIBLE);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etMail = (EditText) findViewById(R.id.et_email);
        etProblemContent = (EditText) findViewById(R.id.et_problemcontent);
    }

    public void onDeleteMobileListener(View view)
    {
        etMobile.setText("");
    }

    public void onDeleteMailListener(View view)
    {
        etMail.setText("");
    }

    public void onDeleteProblemListener(View view)
    {
        etProblemContent.setText("");
    }

    /**
     * Phone and content are required after trimming; email may be empty. Example: a phone of "  "
     * trims to "", so the phoneNumberError toast shows and nothing is sent.
     */
    public void onTitleRightTextListener(View view)
    {
        String phone=etMobile.getText().toString().trim();
        String email=etMail.getText().toString().trim();
        String content=etProblemContent.getText().toString().trim();

        if(TextUtils.isEmpty(phone))
        {
            showShortToast(getStrByResId(R.string.phoneNumberError));
            return;
        }

        if(TextUtils.isEmpty(content))
        {
            showShortToast(getStrByResId(R.string.feedbackNull));
            return;
        }

        queryReportIssue(phone,email,content);
    }

    private void queryReportIssue(String phone,String email,String content)
    {
        // Dismissed in onResponse when the reply arrives.
        mProssDialog.show();
        HashMap<String,String> params=new HashMap<>();
        params.put("email",email);
        params.put("content",content);
        params.put("phone",phone);
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlFeedback,params));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProssDialog();
        // On a failure code the error toast shows and the screen stays open with its input kept.
        if(HttpUtils.getResultByJson(json)!=Constants.Config.NET_SUCCESS_CODE)
        {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json),this));

            return;
        }

        if(params.getUrl().equals(Constants.Urls.urlFeedback))
        {
            showShortToast(getStrByResId(R.string.saveSuccess));
            // The screen closes only after a successful feedback reply.
            finish();
        }
    }
}
