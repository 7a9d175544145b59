/*
 * Opens the page given by the starting intent's "url" extra in a WebView with JavaScript on. It
 * uses the activity_webview layout and a nav bar titled from R.string.sysnotice.
 */
package com.lormetra.h5;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;

/**
 * 系统通知的网页，地址由 extra "url" 给出
 */
public class NoticeWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        showNav(true, R.string.sysnotice);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接留在本界面打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
