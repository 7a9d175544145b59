/*
 * Shows the bundled about.html asset in a WebView in the activity_webview layout, below a nav bar
 * set by showNav with the title 关于我们.
 */
package com.lormetra.h5;

import android.os.Bundle;
import android.webkit.WebView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutWishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        showNav(true, "关于我们");
        ((WebView) findViewById(R.id.webview)).loadUrl("file:///android_asset/about.html");
    }
}
