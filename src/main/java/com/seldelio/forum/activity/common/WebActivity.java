/*
 * Hosts one WebView in a top-bar screen. findView reuses the base lookups, then replaces the back
 * listener so the bar button takes the same path as the back key.
 */
package com.seldelio.forum.activity.common;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseTopActivity;

/**
 * Shows the page of the "url" extra with JavaScript on. Links open in this view, the page title
 * goes into the title bar, and back (key or top bar) steps back through the page history before
 * it closes the screen.
 */
public class WebActivity extends BaseTopActivity {

    private WebView webView;

    @Override
    public int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    public void findView() {
        super.findView();
        webView = (WebView) findViewById(R.id.webView);
        // Setting a new listener replaces the base one, which would finish the screen at once.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title.setText(pageTitle);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still being torn
        // down.
        webView.destroy();
        super.onDestroy();
    }
}
