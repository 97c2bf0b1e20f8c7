/*
 * Shows the operating instructions by loading the page at Config.HOST_URLs3 plus
 * "/hzz/help-pro.html" into a WebView. The back button closes the screen through finishActivity.
 */
package com.zenritro.hezz2.business.my;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;

/**
 * @Description 操作说明
 */

public class HelpActivityWithHtml extends BaseActivity implements
        View.OnClickListener {
    private WebView webView;
    private Button btnback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help_withhtml);
        init();
    }

    private void init() {
        webView = (WebView) findViewById(R.id.wv_help);
        // The page is loaded as soon as the view is found, before the back listener is attached.
        webView.loadUrl(Config.HOST_URLs3 + "/hzz/help-pro.html");
        btnback = (Button) findViewById(R.id.btn_back);
        btnback.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                this.finishActivity();
                break;
        }
    }
}
