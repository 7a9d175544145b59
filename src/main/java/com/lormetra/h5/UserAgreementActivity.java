/*
 * Shows the bundled agreement.html asset in a WebView in the activity_webview layout, below a nav
 * bar set by showNav with the title 用户协议.
 */
package com.lormetra.h5;

import android.os.Bundle;
import android.webkit.WebView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        showNav(true, "用户协议");
        ((WebView) findViewById(R.id.webview)).loadUrl("file:///android_asset/agreement.html");
    }
}
