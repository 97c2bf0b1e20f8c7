/*
 * Builds the log home screen by embedding up to two child activities, the user's own logs and
 * subordinates' logs, as pages of a ViewPager. A LocalActivityManager starts each child, and its
 * decor view becomes a page. The user's roles decide which radio buttons are visible, and that
 * visibility then decides which pages are built. The radio group and the pager keep each other in
 * sync. The dates of the user's stored Daily rows are read from the local database and handed to
 * AddDailyActivity when a new log is started.
 */
package com.zenritro.hezz2.business.daily;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.HomePagerAdapter;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Constant;
import com.zenritro.hezz2.entity.Daily;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志模块首页，显示“我的日志”和“下级日志”
 */
public class DailyHomeActivity extends BaseActivity {

	private ViewPager mViewPager;

	private HomePagerAdapter mAdapter;

	private LocalActivityManager mLocal;

	private List<View> viewList;

	private Button btnBack;

	private RadioGroup mGroupView;

	private TextView tvTitle;

	private ArrayList<String> logDateList;

	private Button btnNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_daily_home);
		// The true argument puts the manager in single mode, so at most one embedded activity is
		// resumed at a time.
		mLocal = new LocalActivityManager(this, true);
		mLocal.dispatchCreate(savedInstanceState);
		mLocal.dispatchDestroy(false);
		mLocal.dispatchResume();
		// initView must run after the manager is created and dispatched, because getView starts
		// the children through mLocal.
		initView();
	}

	private void initView() {

		mViewPager = (ViewPager) findViewById(R.id.mypager);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnNew = (Button) findViewById(R.id.btn_new);
		btnBack.setOnClickListener(onClick);
		btnNew.setOnClickListener(onClick);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		logDateList = new ArrayList<String>();
		mGroupView = (RadioGroup) findViewById(R.id.rgp_daily);
		mGroupView.setOnCheckedChangeListener(onCheckChange);
		mGroupView.check(R.id.radio_my);
		viewList = new ArrayList<View>();

		// Roles are matched by substring containment in one string, so getRoles() must not return
		// null or this throws.
		String roles = user.getRoles();
		// Both buttons start hidden and are re-shown per role; their final visibility is the only
		// record the code below uses to choose pages.
		findViewById(R.id.radio_my).setVisibility(View.GONE);
		findViewById(R.id.radio_lower).setVisibility(View.GONE);
		if (roles.indexOf(AppRole.GZRY.getName()) > -1) {
			btnNew.setVisibility(View.VISIBLE);
			findViewById(R.id.radio_my).setVisibility(View.VISIBLE);
		}
		if (roles.indexOf(AppRole.HZZL.getName()) > -1 || roles.indexOf(AppRole.LD.getName()) > -1) {
			findViewById(R.id.radio_lower).setVisibility(View.VISIBLE);
		}
		// This applies only to HZ users who lack GZRY; they get both pages, and at region level 5
		// the whole switcher is hidden.
		if (roles.indexOf(AppRole.HZ.getName()) > -1 && roles.indexOf(AppRole.GZRY.getName()) < 0) {
			btnNew.setVisibility(View.VISIBLE);
			findViewById(R.id.radio_my).setVisibility(View.VISIBLE);
			findViewById(R.id.radio_lower).setVisibility(View.VISIBLE);
			if (user.getRegionLevel() == 5){
				findViewById(R.id.rgp_daily).setVisibility(View.GONE);
			}
		}

		// The own-log page is added first, so when both pages exist, index 0 is own logs and index
		// 1 is subordinate logs.
		if (findViewById(R.id.radio_my).getVisibility() == View.VISIBLE) {
			Intent it = new Intent(this, SelfDailyActivity.class);
			View selfView = getView("self", it);
			viewList.add(selfView); // 添加我的日志view
			mGroupView.check(R.id.radio_my);
			// With only one page there is nothing to switch, so the radio group is hidden.
			if (findViewById(R.id.radio_lower).getVisibility() == View.GONE) {
				findViewById(R.id.rgp_daily).setVisibility(View.GONE);
			}
		}

		if (findViewById(R.id.radio_lower).getVisibility() == View.VISIBLE) { // 添加下级日志view
			Intent itLower = new Intent(this, SubDailyActivity.class);
			View lowerView = getView("children", itLower);
			viewList.add(lowerView);
			// With only the subordinate page, that radio is checked, the title changes and the
			// switcher is hidden.
			if (findViewById(R.id.radio_my).getVisibility() == View.GONE) {
				mGroupView.check(R.id.radio_lower);
				tvTitle.setText(R.string.daily_subchairman_title);
				findViewById(R.id.rgp_daily).setVisibility(View.GONE);
			}
		}
		try {
			// In xUtils, orderBy with true sorts descending, so dates are collected newest row id
			// first; on DbException or a null result, logDateList stays empty.
			List<Daily> dailyList = dbUtils.findAll(Selector.from(Daily.class).where("userId", "=", user.getId()).orderBy("id", true));
			if (dailyList != null) {
				for (int i = 0; i < dailyList.size(); i++) {
					String logDate = dailyList.get(i).getLogDate();
					logDateList.add(logDate);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		mAdapter = new HomePagerAdapter(viewList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 0 checks radio_my and position 1 checks radio_lower, matching the order
				// in which pages are added when both are shown.
				switch (position) {
					case 0:
						RadioButton myLog = (RadioButton) mGroupView.findViewById(R.id.radio_my);
						myLog.setChecked(true);
						break;
					case 1:
						RadioButton lowerLog = (RadioButton) mGroupView.findViewById(R.id.radio_lower);
						lowerLog.setChecked(true);
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private View getView(String id, Intent intent) {
		// Starts (or looks up) the child under the given id and returns its window's decor view
		// for use as a pager page.
		return mLocal.startActivity(id, intent).getDecorView();
	}

	RadioGroup.OnCheckedChangeListener onCheckChange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.radio_my: // 我的日志
					mViewPager.setCurrentItem(0);
					break;
				case R.id.radio_lower: // 下级日志
					mViewPager.setCurrentItem(1);
					break;
			}
		}
	};

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					finishActivity();
					break;
				case R.id.btn_new:
					Intent intent = new Intent(DailyHomeActivity.this, AddDailyActivity.class);
					// logDateList is filled only in initView, so it reflects the database as it
					// was when this activity was created.
					intent.putStringArrayListExtra("datelist", logDateList);
					startActivityForResult(intent, 0);
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mLocal.dispatchResume();
		// Each time the host resumes, listeners registered for REFRESH_SELFDAILY are told to
		// reload the user's own logs.
		Intent intent = new Intent(Constant.REFRESH_SELFDAILY);
		sendBroadcast(intent);
	}

	// The embedded children are paused and destroyed with this host.
	@Override
	protected void onPause() {
		super.onPause();
		// Passing isFinishing() tells the manager whether the children are pausing for good or
		// only temporarily.
		mLocal.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy(), passing whether the host is finishing so the children are
		// destroyed to match.
		mLocal.dispatchDestroy(isFinishing());
	}
}
