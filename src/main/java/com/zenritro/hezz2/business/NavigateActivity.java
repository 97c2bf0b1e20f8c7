/*
 * Builds a home screen of tappable panels, hides some of them according to the current user's
 * roles, and opens a different activity for each tapped panel. onCreate sets the layout, then
 * initViews looks up every panel, attaches the one shared clickListener and applies the role
 * rules. The listener routes each click by view id.
 */
package com.zenritro.hezz2.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.business.information.NoticeActivity;

public class NavigateActivity extends BaseActivity {
	private RelativeLayout waterQualityLayout;
	private RelativeLayout meetingLayout;
	private RelativeLayout noticeLayout;
	private RelativeLayout takePhoneLayout;
	private RelativeLayout riverLayout;
	private RelativeLayout reportLayout;
	private RelativeLayout startPatrolLayout;
	private RelativeLayout moreLayout;
	private RelativeLayout zhzsLayout;
	private RelativeLayout exposureLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navigation);
		initViews();
	}
	/**
	 * Every panel must be looked up after setContentView in onCreate, because findViewById only
	 * finds views in the inflated layout. The report panel is hidden for every user, so it stays
	 * hidden whatever the roles are.
	 */
	private void initViews() {
		zhzsLayout = (RelativeLayout)findViewById(R.id.ll_zhzs);
		zhzsLayout.setOnClickListener(clickListener);
		reportLayout = (RelativeLayout)findViewById(R.id.ll_report);
		reportLayout.setOnClickListener(clickListener);
		reportLayout.setVisibility(View.GONE);
		meetingLayout = (RelativeLayout)findViewById(R.id.ll_meeting);
		meetingLayout.setOnClickListener(clickListener);
		noticeLayout = (RelativeLayout)findViewById(R.id.ll_notice);
		noticeLayout.setOnClickListener(clickListener);
		exposureLayout = (RelativeLayout)findViewById(R.id.ll_exposure);
		exposureLayout.setOnClickListener(clickListener);
		takePhoneLayout = (RelativeLayout)findViewById(R.id.ll_takephone);
		takePhoneLayout.setOnClickListener(clickListener);
		waterQualityLayout = (RelativeLayout)findViewById(R.id.ll_waterquality);
		waterQualityLayout.setOnClickListener(clickListener);
		moreLayout = (RelativeLayout)findViewById(R.id.ll_more);
		moreLayout.setOnClickListener(clickListener);
		riverLayout = (RelativeLayout)findViewById(R.id.ll_river);
		riverLayout.setOnClickListener(clickListener);
		startPatrolLayout = (RelativeLayout)findViewById(R.id.ll_startpatrol);
		startPatrolLayout.setOnClickListener(clickListener);
		// The roles value must be non-null, because indexOf is called on it directly. Both checks
		// look for a substring anywhere in the text, so a roles string that contains both markers
		// passes both, and the second check only adds the meeting panel to what is hidden.
		String userType = ApplicationEx.getInstance().getCurrentUser().getRoles();
		if(userType.indexOf("LLY")>-1){
			//巡河员  不需要  进入巡河看不到  辖河  上报
			zhzsLayout.setVisibility(View.GONE);
			reportLayout.setVisibility(View.GONE);
		}
		if(userType.indexOf("HDBJY")>-1){
			//轮河领导 进入看不到巡河 辖河 上报  视频会议
			zhzsLayout.setVisibility(View.GONE);
			reportLayout.setVisibility(View.GONE);
			meetingLayout.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all panels, so each case must match an id registered in
			// initViews. An id with no case falls to default and nothing opens.
			switch (v.getId()) {
			case R.id.ll_zhzs:
				startActivity(new Intent(NavigateActivity.this,RiverSupervisorMainActivity.class));
				break;
			case R.id.ll_report:
				startActivity(new Intent(NavigateActivity.this,EventDescribeActivity.class));
				break;
			case R.id.ll_meeting:
				startActivity(new Intent(NavigateActivity.this,MeetingCallActivity.class));
				break;
			case R.id.ll_notice:
				startActivity(new Intent(NavigateActivity.this,NoticeActivity.class));
				break;
			case R.id.ll_takephone:
				startActivity(new Intent(NavigateActivity.this,PhotoActivity.class));
				break;

			case R.id.ll_waterquality:
				break;
			case R.id.ll_more:
				startActivity(new Intent(NavigateActivity.this,MoreActivity.class));
				break;
			case R.id.ll_river:
				startActivity(new Intent(NavigateActivity.this,TagMeActivity.class));
				break;
			case R.id.ll_exposure:
				break;

			case R.id.ll_startpatrol:
				startActivity(new Intent(NavigateActivity.this,PatrolActivity.class));
				break;
			default:
				break;
			}
		}
	};
}
