/*
 * Shows the name and region of one DirectoryRiver, which arrives as the Parcelable "data" extra. A
 * back button closes the screen.
 */
package com.zenritro.hezz2.business.other;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.DirectoryRiver;

/**
 * 河道名录中一条河段的详情：名称与所在行政区
 */
public class DirectoryRiverDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_directory_river_detail);
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Callers must put the river under "data"; the lines below use it without a null check.
        DirectoryRiver river = getIntent().getParcelableExtra("data");
        ((TextView) findViewById(R.id.tv_name)).setText(river.getName());
        ((TextView) findViewById(R.id.tv_region)).setText(river.getRegionName());
    }
}
