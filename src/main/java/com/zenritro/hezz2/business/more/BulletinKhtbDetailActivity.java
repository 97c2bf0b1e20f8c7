/*
 * Shows one bulletin's body as formatted HTML on a screen with no title bar. The text comes from
 * the static infos map of BulletinKhtbListActivity, so the list screen must fill that map before
 * this one opens.
 */
package com.zenritro.hezz2.business.more;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;

/**
 * 考核通报详情: shows the bulletin's text (HTML), which BulletinKhtbListActivity leaves in its
 * infos under "data" before starting this screen.
 */
public class BulletinKhtbDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.activity_bulletin_detail);
        // A missing entry gives an empty page instead of passing null to Html.fromHtml.
        String detail = BulletinKhtbListActivity.infos.get("data");
        ((TextView) findViewById(R.id.tv_content)).setText(Html.fromHtml(detail == null ? "" : detail));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }
}
