/*
 * Shows the page at Config.RIVER_STRATEGY_URL in a JavaScript-enabled WebView with a loading
 * progress bar. Links keep loading inside the WebView, except PDF links, which open PdfActivity
 * instead. The on-screen back button and the system back key both step back through the WebView
 * history first, and close the screen only when no earlier page is left.
 */
package com.zenritro.hezz2.business.riverstrategy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;

public class RiverStrategyActivity extends BaseActivity{

    private ImageButton backBt;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riverstrategy);

        backBt = findViewById(R.id.btn_back);
        mWebView = findViewById(R.id.web_view);
        mProgressBar = findViewById(R.id.progress_bar);

        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same history rule as onBackPressed, so both back controls behave alike.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finishActivity();
                }
            }
        });

        mWebView.loadUrl(Config.RIVER_STRATEGY_URL);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links that end in ".pdf" and contain "?url=" go to the PDF screen, for
                // example "…/view?url=doc.pdf"; the full URL is passed on as "pdfurl".
                if (url.endsWith(".pdf") && url.contains("?url=")) {
                    Intent intent = new Intent(RiverStrategyActivity.this, PdfActivity.class);
                    intent.putExtra("pdfurl", url);
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView the app handled the link, which is why the else
                // branch has to load it explicitly.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar stays visible while loading and hides once progress reaches 100.
                mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
