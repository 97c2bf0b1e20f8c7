/*
 * Hosts the patrol log screens. Child activities run inside a LocalActivityManager, and their
 * decor views become pages of a ViewPager; the pager and a RadioGroup keep each other in sync.
 * Which pages exist depends on the logged-in user's role string, and the own-log page comes first
 * whenever it is present. The new-log button either reopens the log of a patrol already in
 * progress or starts reach selection. Each resume is forwarded to the children, and the own-log
 * list is refreshed when it is showing.
 */
package com.zenritro.hezz2.business.patrol;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.HomePagerAdapter;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡河日志主页面，分为自己的日志列表以及所管理的下属的日志列表
 */
public class PatrolDailyHomeActivity extends BaseActivity {
	// 模块标题
	private TextView tvTitle;
	// 选择自己的巡河日志
	private RadioGroup mGroupView;

	private ViewPager mViewPager;

	private List<View> viewList;

	private LocalActivityManager mLocal;

	private HomePagerAdapter mAdapter;
	private Button btnNew;
	
	private ArrayList<Reach> reachs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		setContentView(R.layout.activity_patroldaily_home);

		// Must be created and given the saved state before initView, because getView starts the
		// child activities through it.
		mLocal = new LocalActivityManager(this, true);
		mLocal.dispatchCreate(savedInstanceState);
		mLocal.dispatchDestroy(false);
		initView();
		reachs=new ArrayList<>();
	}
	
	private void initView(){
		tvTitle=(TextView) this.findViewById(R.id.tv_title);
		btnNew = (Button) findViewById(R.id.btn_new);
		btnNew.setOnClickListener(onClick);
		mGroupView = (RadioGroup) this
				.findViewById(R.id.rgp_daily);
		mGroupView.check(R.id.radio_my);
		//获取当前登录用户的角色信息
		String role = user.getRoles();
		//此处根据系统角色配置进行日志查看权限的修改
		//隐藏所有的权限按纽
		findViewById(R.id.radio_my).setVisibility(View.GONE);
		findViewById(R.id.radio_lower).setVisibility(View.GONE);
		//工作人员只能查看自己巡护的日志，河道专管员及河长、领导能够查看自己的以及下级的巡护日志
		if(role.indexOf(AppRole.GZRY.getName()) > -1){
			findViewById(R.id.radio_my).setVisibility(View.VISIBLE);
		}
		if(role.indexOf(AppRole.HZZL.getName()) > -1){
			findViewById(R.id.radio_my).setVisibility(View.VISIBLE);
			findViewById(R.id.radio_lower).setVisibility(View.VISIBLE);
		}
		if(role.indexOf(AppRole.HZ.getName()) > -1 || role.indexOf(AppRole.LD.getName()) > -1){
			findViewById(R.id.radio_my).setVisibility(View.VISIBLE);
			findViewById(R.id.radio_lower).setVisibility(View.VISIBLE);
		}
		viewList = new ArrayList<View>();
		//只能查看自己的日志时直接进入个人巡护日志，隐藏选择栏
		if(findViewById(R.id.radio_my).getVisibility() == View.VISIBLE){
			Intent myIntent = new Intent(this, PatrolSelfDailyActivity.class);
			viewList.add(getView("self", myIntent));
			mGroupView.check(R.id.radio_my);
			// With only the own-log tab visible there is nothing to choose between, so the whole
			// selector bar is hidden.
			if(findViewById(R.id.radio_lower).getVisibility() == View.GONE)
				findViewById(R.id.rgp_daily).setVisibility(View.GONE);
		}
		if(findViewById(R.id.radio_lower).getVisibility() == View.VISIBLE){
			Intent otherIntent = new Intent(this, PatrolSubDailyActivity.class);
			viewList.add(getView("children", otherIntent));
			// When only the subordinate tab is visible, its page becomes page 0, the title
			// switches to the subordinate title and the bar is hidden.
			if(findViewById(R.id.radio_my).getVisibility() == View.GONE){
				mGroupView.check(R.id.radio_lower);
				tvTitle.setText(R.string.daily_subchairman_title);
				findViewById(R.id.rgp_daily).setVisibility(View.GONE);
			}
		}

		mViewPager = (ViewPager) findViewById(R.id.mypager);
		mAdapter = new HomePagerAdapter(viewList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Maps page positions back to tabs, so swiping keeps the checked radio button in
				// step with the visible page.
				switch (position) {
				case 0:
					((RadioButton) mGroupView
							.findViewById(R.id.radio_my)).setChecked(true);
					break;
				case 1:
					((RadioButton) mGroupView
							.findViewById(R.id.radio_lower)).setChecked(true);
					break;
				}
				
			}
		});
		
		// The listener is attached after the earlier check calls, so those calls never reach
		// mViewPager before it exists and has an adapter.
		mGroupView.setOnCheckedChangeListener(onCheckChange);
	}

	private View getView(String id, Intent intent) {
		// Starts the child under the given id and returns the root view of its window for the
		// pager. refresh later uses the same id to look the child up.
		Window window = mLocal.startActivity(id, intent);
		if("self".equals(id))
			;
		return window.getDecorView();
	}

	RadioGroup.OnCheckedChangeListener onCheckChange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_my:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.radio_lower:
				mViewPager.setCurrentItem(1);
				break;
			}

		}
	};

	View.OnClickListener onClick  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_new){
				Log.w("=======isRiverTag====", !TrailMapService.isRiverTag+"");
				//如果当前处于河道标注中，不能进行巡护日志的填报
				if(TrailMapService.isRiverTag){
					Toast.makeText(PatrolDailyHomeActivity.this, "河道标注中", Toast.LENGTH_SHORT).show();
					return;
				}
				//如果当前处于巡护工作的中间状态，那么我们直接跳转到日志填写页面，不做其他的设置
				if(TrailMapService.isStartTrail){
					Daily dailycheck=null;
					try {
						// The log of the patrol in progress is looked up by the service's
						// worklogId. If the lookup fails or finds nothing, the tap does nothing.
						dailycheck=dbUtils.findById(Daily.class, TrailMapService.worklogId);
					} catch (DbException e) {
						e.printStackTrace();
					}
					if(dailycheck!=null){
						Intent intent = new Intent(PatrolDailyHomeActivity.this, AddPatrolLogActivity.class);
						intent.putExtra("__activity_mode__", ActivityMode.Show.name());
						intent.putExtra("data", dailycheck);
						PatrolDailyHomeActivity.this.startActivity(intent);
					}
				}else{
					//清空之前选中的河段信息
					reachs.clear();
					//走转到巡护日志填写管理中，进行巡护日志撰写操作,首选进行巡护河道的选择操作
					Intent intent = new Intent(PatrolDailyHomeActivity.this, ReachChooseActivity.class);
					PatrolDailyHomeActivity.this.startActivity(intent);
				}
				
			}
		}
	};
	
	/**
	 * 本地获取今日巡护过的巡护日志信息，将其河流标识存放起来作为已选信息
	 */
	private void localReachList() {
		// The equality filter on logDate finds today's logs only if this string matches the format
		// stored in that column.
		String logDate = DateUtil.formatDate(AppTimeHelper.get().now(), "yyyy年MM月dd日");
		try {
			List<Daily> daily = dbUtils.findAll(Selector.from(Daily.class)
					.where("userId", "=", user.getId()).and("logDate", "=", logDate));
			if(daily == null || daily.isEmpty()) return;
			for (Daily temp : daily) {
				// Only the reach id is set on each Reach. When several of today's logs share a
				// reach, the duplicate entries are kept.
				Reach reach = new Reach();
				reach.setId(temp.getReachid());
				reachs.add(reach);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	public void refresh(){
		// Resumes the embedded children first. It then reloads the own-log list only while page 0
		// is showing and the child under "self" is a PatrolSelfDailyActivity.
		mLocal.dispatchResume();
		if(mViewPager != null){
			if(mViewPager.getCurrentItem() == 0){
				Activity activity = mLocal.getActivity("self");
				if(activity != null && activity instanceof PatrolSelfDailyActivity){
					((PatrolSelfDailyActivity)activity).onRefresh();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}
	
	// The embedded children are paused and destroyed with this host.
	@Override
	protected void onPause() {
		super.onPause();
		mLocal.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocal.dispatchDestroy(isFinishing());
	}
}
