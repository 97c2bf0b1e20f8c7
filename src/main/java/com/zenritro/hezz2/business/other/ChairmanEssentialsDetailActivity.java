/*
 * Shows one essentials article in a WebView, with a back button that closes the screen.
 */
package com.zenritro.hezz2.business.other;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;

/**
 * 河长须知的一篇：列表传来的 "__flag__"（1 或 2）对应服务器上的一页
 */
public class ChairmanEssentialsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chairman_essentials_detail);
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        WebView webView = findViewById(R.id.web_view);
        // The page name ends in the intent's "__flag__" number, defaulting to 1. For example, flag
        // 2 loads HOST_URLs3 + "/hzz/essentials2.html". Any other number is inserted the same way.
        webView.loadUrl(Config.HOST_URLs3 + "/hzz/essentials" + getIntent().getIntExtra("__flag__", 1) + ".html");
    }
}
