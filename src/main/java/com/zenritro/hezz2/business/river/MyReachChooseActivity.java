/*
 * Hosts two child activities, a river list and a river map, inside one screen through
 * ActivityGroup, with a bottom radio group switching between them. showChild starts the chosen
 * child through the local activity manager and swaps that child's window decor view into the
 * container. The list tab is shown first.
 */
package com.zenritro.hezz2.business.river;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenritro.hezz2.R;

/**
 * 巡河选择河道
 *
 */
@SuppressLint("HandlerLeak")
public class MyReachChooseActivity extends ActivityGroup implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private Button btnBack;
	private ViewGroup mContainer;
	private RadioGroup mBottomGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_river_choose);
		initView();
	}

	private void initView() {
		mContainer = (ViewGroup) findViewById(R.id.llayout_container);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		mBottomGroup = (RadioGroup) findViewById(R.id.rg_bottom);

		// This runs before the listener is attached, so the setChecked call inside showChild does
		// not come back through onCheckedChanged.
		showChild(1);
		mBottomGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 加载子Activity
	 */
	private void showChild(int chkId) {
		Intent intent = new Intent();
		// chkId 0 selects the map and 1 selects the list, and the matching radio button is checked
		// so the tabs show the current child even when showChild is called directly.
		if (chkId == 0) {
			((RadioButton) mBottomGroup.findViewById(R.id.map)).setChecked(true);
			intent.setClass(this, ReachMapActivity.class);
		} else if (chkId == 1) {
			((RadioButton) mBottomGroup.findViewById(R.id.list)).setChecked(true);
			intent.setClass(this, ReachListActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Each tab has its own child id, "subActivity0" for the map and "subActivity1" for the
		// list.
		Window w = getLocalActivityManager().startActivity("subActivity" + chkId,
				intent);
		// The container is cleared first so that only one child window is attached at a time.
		mContainer.removeAllViews();
		mContainer.addView(w.getDecorView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// When a tab is tapped, setChecked in showChild targets the button that is already
		// checked, so no second change event fires.
		switch (checkedId) {
			case R.id.list:
				showChild(1);
				break;
			case R.id.map:
				showChild(0);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
		}
	}
}
