/*
 * Shows the system settings screen. The back arrow closes it, and two rows open the offline-map
 * and data-cleaning screens. A reminder icon flips between its open and closed images on each tap,
 * and isRemind tracks which image is shown.
 */
package com.zenritro.hezz2.business.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.business.more.OfflineMapActivity;

/**
 * 系统设置
 */
public class SystemSetupActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mRlDownloadOfflineMap;
	private RelativeLayout mRlCleanData;
	private ImageView mIvRemind;
	/**
	 * Starts true, so the first tap shows the closed image; the flag is kept only in memory and
	 * resets whenever the activity is recreated.
	 */
	private boolean isRemind = true;
	private ImageView mIvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setup);
		// Must run after setContentView, because findViewById only finds views in the layout that
		// has been inflated.
		initView();
	}

	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setOnClickListener(this);
		mIvRemind = (ImageView) findViewById(R.id.iv_remind);
		mIvRemind.setOnClickListener(this);
		mRlDownloadOfflineMap = (RelativeLayout) findViewById(R.id.rl_map_offline);
		mRlDownloadOfflineMap.setOnClickListener(this);
		mRlCleanData = (RelativeLayout) findViewById(R.id.rl_cleandata);
		mRlCleanData.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_map_offline:
			Intent intent = new Intent(SystemSetupActivity.this, OfflineMapActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_cleandata:
			Intent intent2 = new Intent(SystemSetupActivity.this, DataCleanActivity.class);
			startActivity(intent2);
			break;
		case R.id.iv_remind:
			// The image is chosen from the old value before the flag flips: when true, the closed
			// image is set and the flag becomes false, so the next tap sets the open image.
			if (isRemind) {
				mIvRemind.setImageResource(R.drawable.system_setup_remind_close);
			} else {
				mIvRemind.setImageResource(R.drawable.system_setup_remind_open);
			}
			isRemind = !isRemind;
			break;
		default:
			break;
		}
	}

}
