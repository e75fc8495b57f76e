package com.lorreza.flashlight.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;

/**
 * Shows the page given in the "url" extra; the top bar's back closes it.
 */
public class SimpleWebView extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview_layout);
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
