/*
 * Shows two fixed news items with hardcoded titles, summaries and dates. Tapping a row opens
 * ChairmanEssentialsDetailActivity, marking which row was tapped with the extra "__flag__".
 * initView must run before initData because initData writes into the views that initView looks up.
 */
package com.zenritro.hezz2.business.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;

public class ChairmanEssentialsActivity extends BaseActivity {

    private Button btnBack;

    private RelativeLayout mRl1, mRl2;
    private TextView mTvTitle1, mTvContent1, mTvCreateTime1;
    private TextView mTvTitle2, mTvContent2, mTvCreateTime2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView; called
        // afterwards it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chairman_essentials);
        initView();
        initData();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        
        mRl1 = (RelativeLayout) findViewById(R.id.rl1);
        mRl2 = (RelativeLayout) findViewById(R.id.rl2);
        
        mTvTitle1 = (TextView) findViewById(R.id.tv_title1);
        mTvContent1 = (TextView) findViewById(R.id.tv_content1);
        mTvCreateTime1 = (TextView) findViewById(R.id.tv_createtime1);
        
        mTvTitle2 = (TextView) findViewById(R.id.tv_title2);
        mTvContent2 = (TextView) findViewById(R.id.tv_content2);
        mTvCreateTime2 = (TextView) findViewById(R.id.tv_createtime2);
    }

	private void initData() {
        // Both rows are filled from string literals, with no request made.
        mTvTitle1.setText("天津市河长制办公室一周工作动态");
        mTvContent1.setText("帮扶困难村河（湖）长制工作推动情况，其中津南区3人次、武清区2人次、宁河区1人次；");
        mTvCreateTime1.setText("2019-02-28");

        mTvTitle2.setText("河长制工作简报");
        mTvContent2.setText("蓟州区出头岭镇志愿者服务 助力农村河湖环境改善提振精神不打年盹-武清区着力打好村庄及周边坑塘水环境攻坚战");
        mTvCreateTime2.setText("2019-02-11");

        mRl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChairmanEssentialsActivity.this, ChairmanEssentialsDetailActivity.class);
                // The two row listeners differ only in this value: 1 for rl1, 2 for rl2.
                intent.putExtra("__flag__",1);
                startActivity(intent);
            }
        });

        mRl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChairmanEssentialsActivity.this, ChairmanEssentialsDetailActivity.class);
                intent.putExtra("__flag__",2);
                startActivity(intent);
            }
        });
	}


}
