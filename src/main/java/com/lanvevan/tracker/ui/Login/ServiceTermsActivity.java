/*
 * Shows the service terms page from ServiceTermConditionInfo's link in a WebView with JavaScript
 * enabled. The title right button reloads the page. A locale-change receiver is registered while
 * the screen exists and unregistered in onDestroy. onResponse only hides the progress dialog and
 * shows a toast for a failed result code.
 */
package com.lanvevan.tracker.ui.Login;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.LocaleChangeReceiver;
import com.lanvevan.tracker.common.ServiceTermConditionInfo;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import okhttp3.Call;
import okhttp3.Response;

//系统服务协议查看。
public class ServiceTermsActivity extends BaseActivity {

    private final String TAG = "--ServiceTermsActivity--";

    private ImageView ivRefresh;
    private WebView mWebView;

    private IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
    private LocaleChangeReceiver receiver;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_terms_page);
        //注册当前语言改变信息的广播
        receiver = new LocaleChangeReceiver();
        // Paired with the unregister call in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        //销毁广播
        unregisterReceiver(receiver);

        // The receiver is removed before the base class is destroyed.
        super.onDestroy();
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.loginTerms2));
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());
        // The link from ServiceTermConditionInfo is loaded as given, and its pages can run
        // JavaScript.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(ServiceTermConditionInfo.getAppTermLink());

        ivRefresh = (ImageView) findViewById(R.id.tabs_right);
        ivRefresh.setVisibility(View.VISIBLE);
        // The right title button shows the dialog, reloads the page and hides the dialog again.
        ivRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mProssDialog.show();
                mWebView.reload();
                hideProssDialog();
            }
        });
    }

    /**
     * Does the same reload as the click listener set in iniView.
     */
    public void onTitleRightListener(View view) {

        mProssDialog.show();
        mWebView.reload();
        hideProssDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams httpPackageParams) {
        super.onResponse(result, call, response, httpPackageParams);
        hideProssDialog();
        // Any result code other than NET_SUCCESS_CODE shows its mapped error text. A success
        // result needs no further handling.
        if (HttpUtils.getResultByJson(result) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
            return;
        }

    }
}
