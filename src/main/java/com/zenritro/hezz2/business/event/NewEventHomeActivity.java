/*
 * Runs the event home screen: role-dependent count badges over event categories, plus a
 * three-image banner carousel with dot indicators. initViews reads the user's role string and
 * builds visibleTypes, a bit mask of the categories whose counts are shown. MainHandler then uses
 * that mask when it fills the badges from a JSON object (message 10006), and hides them on message
 * 10007. Counts are loaded in the background when the app is already loaded and again on each
 * refresh broadcast. The handler also advances the banner every four seconds. Two more receivers
 * update the separate my-event badge.
 */
package com.zenritro.hezz2.business.event;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.BannerPagerAdapter;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewEventHomeActivity extends Activity implements OnPageChangeListener{

	/** == 基本变量的定义  == */
	private Button newEventButton; //事件上报按钮
	/**
	 * Image views act as tap targets and share clickListener; each sits inside the matching
	 * LinearLayout below, whose visibility is set by role.
	 */
	private ImageView todoImage,traceImage,closeImage,unuploadImage,leaderInstructionImage,myInstructionImage;
	private LinearLayout llTodo, llTrace, llClose, llUnupload,llLeaderInstructions, llMyInstructions;
	//事件上报后,相关数字提示,待办,跟踪,结案,批示，上级批示，事件提醒
    TextView todoCountView, instructionCountView,myInstructionCountView ,closedCountView;
    private TextView traceCountView, myEventCountView;
    
    /**
     * The handler is created with the activity during field initialization, so the carousel
     * message posted in initViews has a target.
     */
    final MainHandler handler = new MainHandler(this);
    private RefreshReceiver refreshReceiver;//刷新广播监听
	private EventGetReceiver eventGetReceiver; //事件获取广播监听
    private CountReceiver countReceiver; //事件相关数量计数广播监听
    
    private final ApplicationEx app = ApplicationEx.getInstance();
    final User user = app.getUser();
	/**
	 * Holds EventType codes combined as bit flags; each add is guarded by a mask test, so a code
	 * is never added twice even when several roles grant the same category.
	 */
	int visibleTypes = 0; //可见的事件类型
	
	//首页引导图数组定义
	private int [] guideImages = new int[]{R.drawable.index1,R.drawable.index2,R.drawable.index3};
	private List<View> guideViews = new ArrayList<View>(); //首页引导图数组
	private View indexView;              //广告栏界面
	private BannerPagerAdapter adapter;  //广告轮播页面适配器
	private ViewPager viewPager;         //广告轮播页面
	private LinearLayout dotLayout;      //轮播图下部的原点
	
	/**
	 * One HomeClickListener instance serves the new-event button and all six category images.
	 */
	View.OnClickListener clickListener = new HomeClickListener(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_event_home);
		initViews();
		// Counts are fetched only when the application reports it is loaded; otherwise the first
		// load waits for a refresh broadcast.
		if (app.isLoaded()) {
			loadEventCounts();
		}
		// All three receivers stay registered until onDestroy, which unregisters each one that is
		// non-null.
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenritro.hezz2.event_refresh");
		registerReceiver(refreshReceiver, intentFilter);
		countReceiver = new CountReceiver();
		registerReceiver(countReceiver, new IntentFilter(
				"event_count_broad"));
		eventGetReceiver = new EventGetReceiver();
		registerReceiver(eventGetReceiver, new IntentFilter("event_get_broad"));
	}
	
	private void initViews() {
		newEventButton = (Button) findViewById(R.id.btn_new_event);
		newEventButton.setOnClickListener(clickListener);
		todoImage = (ImageView) findViewById(R.id.img_event_todo);
		traceImage = (ImageView) findViewById(R.id.img_event_trace);
		closeImage = (ImageView) findViewById(R.id.img_event_close);
		unuploadImage = (ImageView) findViewById(R.id.img_event_unupload);
		leaderInstructionImage = (ImageView) findViewById(R.id.img_event_leaderinstructions);
		myInstructionImage = (ImageView) findViewById(R.id.img_event_myinstructions);
		llTodo = (LinearLayout) findViewById(R.id.ll_event_todo);
		llTrace = (LinearLayout) findViewById(R.id.ll_event_trace);
		llClose = (LinearLayout) findViewById(R.id.ll_event_close);
		llUnupload = (LinearLayout) findViewById(R.id.ll_event_unupload);
		llLeaderInstructions = (LinearLayout) findViewById(R.id.ll_event_leaderinstructions);
		llMyInstructions = (LinearLayout) findViewById(R.id.ll_event_myinstructions);
		todoImage.setOnClickListener(clickListener);
		traceImage.setOnClickListener(clickListener);
		closeImage.setOnClickListener(clickListener);
		unuploadImage.setOnClickListener(clickListener);
		leaderInstructionImage.setOnClickListener(clickListener);
		myInstructionImage.setOnClickListener(clickListener);
		todoCountView = (TextView) findViewById(R.id.tv_todo_count);
		traceCountView = (TextView) findViewById(R.id.tv_trace_count);
		closedCountView = (TextView) findViewById(R.id.tv_closed_count);
		myEventCountView = (TextView) findViewById(R.id.tv_myevent_count);
		instructionCountView = (TextView) findViewById(R.id.tv_instruction_count);
		myInstructionCountView = (TextView) findViewById(R.id.tv_myinstruction_count);
		
		
		// The role checks below run in order, and a later block can override visibility set by an
		// earlier one. Each block only adds bits to visibleTypes, so the final mask is the union
		// of what every matching role grants.
		int regionLevel = app.getUser().getRegionLevel();
		String roles = app.getUser().getRoles();
		if (roles.indexOf(AppRole.LLY.getCode()) > -1) {
			newEventButton.setVisibility(View.GONE);
			llClose.setVisibility(View.GONE);
			llUnupload.setVisibility(View.GONE);
			llLeaderInstructions.setVisibility(View.GONE);
			llMyInstructions.setVisibility(View.GONE);
			visibleTypes = EventType.TODO.getCode()+ EventType.TRACE.getCode();
		}
		if (roles.indexOf(AppRole.GZRY.getCode()) > -1) {
			newEventButton.setVisibility(View.VISIBLE);
			llMyInstructions.setVisibility(View.GONE);
			
			if ((visibleTypes & EventType.TODO.getCode()) != EventType.TODO.getCode()) {
				visibleTypes += EventType.TODO.getCode();
			}
			if ((visibleTypes & EventType.TRACE.getCode()) != EventType.TRACE.getCode()) {
				visibleTypes += EventType.TRACE.getCode();
			}
			
			llClose.setVisibility(View.VISIBLE);
			if ((visibleTypes & EventType.CLOSED.getCode()) != EventType.CLOSED.getCode()) {
				visibleTypes += EventType.CLOSED.getCode();
			}
			llLeaderInstructions.setVisibility(View.VISIBLE);
			if ((visibleTypes & EventType.INSTRUCTION.getCode()) != EventType.INSTRUCTION.getCode()) {
				visibleTypes += EventType.INSTRUCTION.getCode();
			}
			llUnupload.setVisibility(View.VISIBLE);
		}
		if (roles.indexOf(AppRole.LD.getCode()) > -1) {
			newEventButton.setVisibility(View.VISIBLE);
			if ((visibleTypes & EventType.TODO.getCode()) == EventType.TODO.getCode()) {
				llTodo.setVisibility(View.VISIBLE);
			} else {
				llTodo.setVisibility(View.GONE);
			}
			
			if ((visibleTypes & EventType.TRACE.getCode()) != EventType.TRACE.getCode()) {
				visibleTypes += EventType.TRACE.getCode();
			}
			llClose.setVisibility(View.VISIBLE);
			if ((visibleTypes & EventType.CLOSED.getCode()) != EventType.CLOSED.getCode()) {
				visibleTypes += EventType.CLOSED.getCode();
			}
			llMyInstructions.setVisibility(View.VISIBLE);
			if ((visibleTypes & EventType.MYINSTRUCTION.getCode()) != EventType.MYINSTRUCTION.getCode()) {
				visibleTypes += EventType.MYINSTRUCTION.getCode();
			}
			// At region level 1, leader instructions are hidden and the INSTRUCTION bit is not
			// added; at any other level both happen.
			if (regionLevel == 1) {
				llLeaderInstructions.setVisibility(View.GONE);
			} else {
				llLeaderInstructions.setVisibility(View.VISIBLE);
				if ((visibleTypes & EventType.INSTRUCTION.getCode()) != EventType.INSTRUCTION.getCode()) {
					visibleTypes += EventType.INSTRUCTION.getCode();
				}
			}
		}
		// Applies only when the user lacks the GZRY role, so a user holding GZRY together with HZ
		// or HZZL keeps the GZRY layout from above.
		if (((roles.indexOf(AppRole.HZ.getCode()) > -1) || (roles
				.indexOf(AppRole.HZZL.getCode()) > -1))
				&& (roles.indexOf(AppRole.GZRY.getCode()) < 0)) {
			newEventButton.setVisibility(View.VISIBLE);
			llTodo.setVisibility(View.VISIBLE);
			if ((visibleTypes & EventType.TODO.getCode()) != EventType.TODO.getCode()) {
				visibleTypes += EventType.TODO.getCode();
			}
			if ((visibleTypes & EventType.TRACE.getCode()) != EventType.TRACE.getCode()) {
				visibleTypes += EventType.TRACE.getCode();
			}
			llClose.setVisibility(View.VISIBLE);
			if ((visibleTypes & EventType.CLOSED.getCode()) != EventType.CLOSED.getCode()) {
				visibleTypes += EventType.CLOSED.getCode();
			}
			llMyInstructions.setVisibility(View.VISIBLE);
			if ((visibleTypes & EventType.MYINSTRUCTION.getCode()) != EventType.MYINSTRUCTION.getCode()) {
				visibleTypes += EventType.MYINSTRUCTION.getCode();
			}
			if (regionLevel == 1) {
				llLeaderInstructions.setVisibility(View.GONE);
			} else {
				// In this branch the INSTRUCTION bit is added but llLeaderInstructions visibility
				// is not changed here.
				if ((visibleTypes & EventType.INSTRUCTION.getCode()) != EventType.INSTRUCTION.getCode()) {
					visibleTypes += EventType.INSTRUCTION.getCode();
				}
			}
		}
		
		//加载广告栏界面
		indexView = findViewById(R.id.in_index);
		// The dots must exist before the 1001 message or onPageSelected index into dotLayout's
		// children.
		dotLayout = (LinearLayout)indexView.findViewById(R.id.dotLayout);
		initDots();
		//添加要轮播的3张静息图片
		for(int i = 0 ; i < guideImages.length ; i++){
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(guideImages[i]);
			guideViews.add(imageView);
		}
		adapter = new BannerPagerAdapter(this,guideViews);
		viewPager = (ViewPager)indexView.findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// Manual swipes go to onPageSelected, which keeps the dots in step with the page.
		viewPager.setOnPageChangeListener(this);
		//4秒后切换到下一页
		handler.sendEmptyMessageDelayed(1001, 4000);
	}

	/**
	 * Submits the count loading to the shared background executor, so no count work runs on the UI
	 * thread here.
	 */
	private void loadEventCounts() {
		BackgroundExecutor.executor.submit(new LoadCountsRunnable(this));
	}

	@Override
	protected void onDestroy() {
		// Null checks cover receivers that were never created if onCreate stopped early.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		if (countReceiver != null) {
			unregisterReceiver(countReceiver);
		}
		if (eventGetReceiver != null) {
			unregisterReceiver(eventGetReceiver);
		}
		super.onDestroy();
	}
	//设置事件数量的显示
	private static void setCountText(TextView textView, int count) {
		// Zero hides the badge without clearing its old text. Values from 1 to 99 are shown as is,
		// and anything larger is capped, so 150 shows "99".
		if (count != 0) {
			textView.setVisibility(View.VISIBLE);
		}else {
			textView.setVisibility(View.INVISIBLE);
		}
		if (count > 0 && count <= 99) {
			textView.setText(String.valueOf(count));
		}
		if (count > 99) {
			textView.setText("99");
		}
	}

  //静态内部类的静态Handler防止内存泄露
	static class MainHandler extends Handler{
		/**
		 * A weak reference lets the handler reach the activity without keeping it alive; queued
		 * messages are simply ignored once it is gone.
		 */
		private WeakReference<NewEventHomeActivity> activityRef;
		
		public MainHandler(NewEventHomeActivity activity) {
			this.activityRef = new WeakReference<NewEventHomeActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final NewEventHomeActivity activity = activityRef.get();
			if(activity != null){
				JSONObject jsonObject;
				switch (msg.what) {
				case 1001: //切换到下一页轮播图
					// Wraps at the last page: with three views, an item of 2 satisfies 2 >= 2, so
					// the pager jumps to 0 without animation. Otherwise it animates from, say, 1
					// to 2.
					int next = activity.viewPager.getCurrentItem();
					if (next >= activity.guideViews.size() - 1){
						//setCurrentItem第二个参数为true表示跟随滑动,false表示直接跳转过去
						activity.viewPager.setCurrentItem(0, false);
						activity.dotLayout.getChildAt(0).setBackgroundResource(R.drawable.dot_selected);
					}else{
						activity.viewPager.setCurrentItem(++next);
					}

					// Repaints every dot so that only the current page's dot is selected.
					for (int i = 0; i < activity.guideImages.length; i++) {
						if (i == activity.viewPager.getCurrentItem()){
							activity.dotLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_selected);
						}else{
							activity.dotLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
						}
					}
					// Each 1001 message schedules the next one, so the carousel keeps cycling
					// every 4000 ms.
					activity.handler.sendEmptyMessageDelayed(1001, 4000);
					activity.adapter.notifyDataSetChanged();
					break;
				case 10006: //事件数量获取成功
					// The message object is expected to be a JSONObject keyed by EventType names.
					// A missing key reads as 0, which hides that badge.
					jsonObject = (JSONObject) msg.obj;
					if (jsonObject != null) {
						int count;
						// Only categories in visibleTypes are updated, so badges for categories
						// the role cannot see are never filled.
						if ((activity.visibleTypes & EventType.TODO.getCode()) == EventType.TODO.getCode()) {
							count = jsonObject.optInt(EventType.TODO.name(), 0);
							setCountText(activity.todoCountView, count);
						}
						if ((activity.visibleTypes & EventType.TRACE.getCode()) == EventType.TRACE.getCode()) {
							count = jsonObject.optInt(EventType.TRACE.name(), 0);
							setCountText(activity.traceCountView, count);
						}
						if ((activity.visibleTypes & EventType.CLOSED.getCode())== EventType.CLOSED.getCode()) {
							count = jsonObject.optInt(EventType.CLOSED.name(), 0);
							setCountText(activity.closedCountView, count);
						}
						if ((activity.visibleTypes & EventType.INSTRUCTION.getCode())== EventType.INSTRUCTION.getCode()) {
							count = jsonObject.optInt(EventType.INSTRUCTION.name(), 0);
							setCountText(activity.instructionCountView, count);
						}
						if ((activity.visibleTypes & EventType.MYINSTRUCTION.getCode()) == EventType.MYINSTRUCTION.getCode()) {
							count = jsonObject.optInt(EventType.MYINSTRUCTION.name(), 0);
							setCountText(activity.myInstructionCountView, count);
						}
					}
					break;
				// On failure all five category badges are hidden; the my-event badge is left
				// alone.
				case 10007: //事件数量获取失败
					activity.todoCountView.setVisibility(View.INVISIBLE);
					activity.traceCountView.setVisibility(View.INVISIBLE);
					activity.closedCountView.setVisibility(View.INVISIBLE);
					activity.instructionCountView.setVisibility(View.INVISIBLE);
					activity.myInstructionCountView.setVisibility(View.INVISIBLE);
					break;
                default:
                      break;		
				}
				// The base Handler call is reached only when the activity still exists.
				super.handleMessage(msg);
			}
		}
	}
	
	//监听数量广播
	class CountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The count arrives as the eventcount extra and defaults to 0, which hides the badge.
			int count= intent.getIntExtra("eventcount", 0);
			setCountText(myEventCountView, count);
		}
	}
	//监听事件获取广播,统计本地保存的事件数量
	class EventGetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The count starts at 0, so a database error leaves the my-event badge hidden instead
			// of showing a stale count.
			int count=0;
			try {
				DbUtils dbUtils = ApplicationEx.getInstance().getDbUtils();
				// Counts stored Event rows whose userId equals the current user's id; the long
				// result is narrowed to int.
				count = (int) dbUtils.count(Selector.from(Event.class).where("userId","=", user.getId()));
			} catch (DbException e) {
				e.printStackTrace();
			}
			setCountText(myEventCountView, count);
		}
	}
	//刷新事件数量广播接收器
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts a fresh background load; its result is expected back on the handler as 10006
			// or 10007.
			loadEventCounts();
		}
	}
	
	/**
	 * 初始化轮播广告栏的dot圆圈标点
	 */
	private void initDots(){
		// Adds one dot per guide image, so the dot count always matches the page count used by the
		// handler loops.
		for(int i = 0 ; i < guideImages.length ; i++){
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.dot_normal);
			dotLayout.addView(imageView);
		}
		// Page 0 is shown first, so its dot starts out selected.
		dotLayout.getChildAt(0).setBackgroundResource(R.drawable.dot_selected);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Re-applies the selected position and then repaints the dots the same way the 1001 case
		// does, keeping swipe and auto-advance consistent.
		viewPager.setCurrentItem(position);
		for(int i = 0 ; i < guideImages.length ; i++){
			if(i == viewPager.getCurrentItem()){
				dotLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_selected);
			}else{
				dotLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
