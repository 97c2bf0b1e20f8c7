/*
 * Hosts the water-quality section list by putting a QualityListFragment into the quality_fl
 * container when the activity is created. The activity also registers itself with the shared
 * activity manager, and its back button just finishes it.
 */
package com.zenritro.hezz2.business.waterquality;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ActivityManager;
import com.zenritro.hezz2.base.BaseActivity;

/**
 * 水质断面主页
 */
@SuppressLint("NewApi")
public class QualtiySectionActivity extends BaseActivity {

	private QualityListFragment qList;
	private FragmentTransaction fTransaction;
	private FragmentManager fManager;
	private Button btBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qualtiy_section);
		//将当前activity加入activity管理
		ActivityManager.getInstance().pushActivity(this);
		initView();
		// Each onCreate builds a new list fragment and commits it under the tag "list".
		qList = new QualityListFragment();
		setDefaultFragment(qList, "list");
	}

	private void initView() {
		btBack = findViewById(R.id.btn_back);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化fragment
	 * 
	 * @param f
	 * @param tag
	 */
	private void setDefaultFragment(Fragment f, String tag) {
		fManager = getFragmentManager();
		fTransaction = fManager.beginTransaction();
		// replace removes whatever fragment is in quality_fl first, so the container holds only
		// this one.
		fTransaction.replace(R.id.quality_fl, f, tag);
		// commit is scheduled rather than run at once, so the fragment appears after this call
		// returns.
		fTransaction.commit();
	}

}
