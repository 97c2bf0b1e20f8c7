/*
 * Hosts the "my tags" screen as an ActivityGroup that embeds either a map child or a list child
 * inside one container. The bottom radio group switches between them through onCheckedChanged and
 * showChild, and the list view is shown first. The new-tag button opens AddTagActivity, but only
 * for a tap that is not a rapid repeat and while LocationHelper.isOk is true; otherwise a toast
 * reports that the location is not ready.
 */
package com.zenritro.hezz2.business.mytag;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.DateUtil;

/**
 * 我的标注
 * 
 */
public class MyTagActivity extends ActivityGroup implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private ViewGroup mContainer;
	private RadioGroup mBottomGroup;
	private Button btnBack;
	private Button btnNewTag;
	private SharedPreferences config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tag_my);
		initView();
	}

	private void initView() {
		config = getSharedPreferences("user_data", MODE_PRIVATE);
		mContainer = (ViewGroup) findViewById(R.id.llayout_container);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnNewTag = (Button) findViewById(R.id.btn_new_tag);
		btnNewTag.setOnClickListener(this);
		mBottomGroup = (RadioGroup) findViewById(R.id.rg_bottom);
		mBottomGroup.setOnCheckedChangeListener(this);
		// Index 1 selects the list child on first display.
		showChild(1);// 显示列表
	}

	/**
	 * Index 0 is the map and 1 is the list. Checking the matching radio button keeps the bottom
	 * bar in step when showChild is called directly; if that changes the selection, the listener
	 * reenters showChild with the same index.
	 */
	private void showChild(int i) {
		Intent intent = new Intent();
		if (i == 0) {
			((RadioButton) mBottomGroup.findViewById(R.id.map)).setChecked(true);
			intent.setClass(this, TagMapActivity.class);
		} else if (i == 1) {
			((RadioButton) mBottomGroup.findViewById(R.id.list))
					.setChecked(true);
			intent.setClass(this, TagListActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Each child gets its own tag, "subActivity0" or "subActivity1", so the local activity
		// manager tracks the map and the list separately.
		String tag = "subActivity" + i;
		Window window = this.getLocalActivityManager().startActivity(tag,
				intent);
		// Clearing the container first leaves only the chosen child's decor view visible,
		// stretched to fill the container.
		mContainer.removeAllViews();
		mContainer.addView(window.getDecorView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.map:
			showChild(0);
			break;
		case R.id.list:
			showChild(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_new_tag:
			if (!DateUtil.isFastDoubleClick()) {
				// When no location fix is reported, the tag form is not opened and the user sees
				// the gps_not_location message instead.
				if (LocationHelper.isOk) {
					startActivity(new Intent(this, AddTagActivity.class));
				} else {
					Toast.makeText(this, R.string.gps_not_location,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
}
