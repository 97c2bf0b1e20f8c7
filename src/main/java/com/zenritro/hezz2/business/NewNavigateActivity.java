/*
 * Home screen with an auto-rotating image banner above a grid of icons that open other activities,
 * some of them hidden by user role. initViews binds the icons to itemClickListener, builds one dot
 * and one page per entry in imageIds, attaches the pager and posts the first auto-scroll message.
 * autoScrollHandler then moves the pager forward every 4 seconds and reposts itself.
 * onPageSelected keeps the highlighted dot in step with the page, and onDestroy removes the
 * pending message to end the loop.
 */
package com.zenritro.hezz2.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.BannerPagerAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.business.information.NoticeActivity;
import com.zenritro.hezz2.business.mytag.MyTagActivity;

import java.util.ArrayList;
import java.util.List;

public class NewNavigateActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


	private LinearLayout mytagLayout;
	private LinearLayout meetingCallLayout;
	private LinearLayout noticeLayout;
	private LinearLayout startPatrolLayout;
	private LinearLayout photoLayout;
	private LinearLayout waterQualityLayout;
	private LinearLayout moreLayout;
	private LinearLayout drawRiverLayout;
	private LinearLayout exposureLayout;
	private ImageView mytagImage;
	private ImageView meetingCallImage;
	private ImageView noticeImage;
	private ImageView startPatrolImage;
	private ImageView photoImage;
	private ImageView waterQualityImage;
	private ImageView moreImage;
	private ImageView drawRiverImage;
	private ImageView exposureImage;
	ViewPager viewPager;
	LinearLayout dotContainer;
	BannerPagerAdapter   pagerAdapter;
	/**
	 * Message code that marks auto-scroll ticks; it is used both to post them and to remove them
	 * in onDestroy.
	 */
	private final int pageMessageWhat = 1001;
	/**
	 * Banner images. Their count fixes both the number of pages and the number of dots, and the
	 * two are indexed in parallel.
	 */
	int[] imageIds = new int[]{R.drawable.index1, R.drawable.index2,
			R.drawable.index3};

	List<View> pageViews = new ArrayList<>();
	/**
	 * 自动滚动 播放消息
	 */
	Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick moves one page forward and wraps with the modulo: with three pages, page 2
			// goes to (2 + 1) % 3 = 0. Reposting itself keeps the loop running until
			// removeMessages cancels it.
			if (msg.what == pageMessageWhat) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pagerAdapter.getCount());
				sendEmptyMessageDelayed(pageMessageWhat, 4000);
			}
		}
	};

	private View indexView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_navigation);
		initViews();
	}

	/**
	 * Click listeners go on the image views, not on the layouts around them. Hiding a layout later
	 * also hides its image, so that icon can no longer be tapped.
	 */
	private void initViews() {
		mytagLayout = (LinearLayout) findViewById(R.id.ll_mytag);
		mytagImage = (ImageView) findViewById(R.id.img_mytag);
		mytagImage.setOnClickListener(itemClickListener);
		meetingCallLayout = (LinearLayout) findViewById(R.id.ll_meetingcall);
		meetingCallImage = (ImageView) findViewById(R.id.img_meetingcall);
		meetingCallImage.setOnClickListener(itemClickListener);
		noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
		noticeImage = (ImageView) findViewById(R.id.img_notice);
		noticeImage.setOnClickListener(itemClickListener);
		exposureLayout = (LinearLayout) findViewById(R.id.ll_exposure);
		exposureImage = (ImageView) findViewById(R.id.img_exposure);
		exposureImage.setOnClickListener(itemClickListener);
		photoLayout = (LinearLayout) findViewById(R.id.ll_photo);
		photoImage = (ImageView) findViewById(R.id.img_photo);
		photoImage.setOnClickListener(itemClickListener);
		waterQualityLayout = (LinearLayout) findViewById(R.id.ll_waterquality);
		waterQualityImage = (ImageView) findViewById(R.id.img_waterquality);
		waterQualityImage.setOnClickListener(itemClickListener);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		moreImage = (ImageView) findViewById(R.id.img_more);
		moreImage.setOnClickListener(itemClickListener);
		drawRiverLayout = (LinearLayout) findViewById(R.id.ll_drawriver);
		drawRiverImage = (ImageView) findViewById(R.id.img_drawriver);
		drawRiverImage.setOnClickListener(itemClickListener);
		startPatrolLayout = (LinearLayout) findViewById(R.id.ll_startpatrol);
		startPatrolImage = (ImageView) findViewById(R.id.img_startpatrol);
		startPatrolImage.setOnClickListener(itemClickListener);

		//首页
		indexView = findViewById(R.id.in_index);
		// The dot container comes from the included index view and has to be set before initDots
		// adds children to it.
		dotContainer = (LinearLayout) indexView.findViewById(R.id.dotLayout);
		//初始化动态点（多少个点）的位置
		initDots();
		// One ImageView per drawable, in the same order as the dots, so page i pairs with dot i.
		for (int i = 0; i < imageIds.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(imageIds[i]);
			pageViews.add(imageView);  //当前图片  添加到view数组中
		}

		pagerAdapter = new BannerPagerAdapter(this, pageViews);

		viewPager = (ViewPager) indexView.findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		// Starts the auto-scroll loop; the first move happens 4000 ms after creation.
		autoScrollHandler.sendEmptyMessageDelayed(pageMessageWhat, 4000);

		// Roles are matched as substrings, and both checks may apply. INVISIBLE keeps the hidden
		// cells' space in the layout, so the remaining icons keep their positions.
		String userType = ApplicationEx.getInstance().getCurrentUser().getRoles();
		if(userType.indexOf("LLY")>-1){
			//巡河员  不需要  进入巡河看不到  辖河  上报
			mytagLayout.setVisibility(View.INVISIBLE);
			startPatrolLayout.setVisibility(View.INVISIBLE);
		}
		if(userType.indexOf("HDBJY")>-1){
			//轮河领导 进入看不到巡河 辖河  视频会议
			mytagLayout.setVisibility(View.INVISIBLE);
			meetingCallLayout.setVisibility(View.INVISIBLE);
			startPatrolLayout.setVisibility(View.INVISIBLE);
		}
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_mytag:
				startActivity(new Intent(NewNavigateActivity.this,MyTagActivity.class));
				break;
			case R.id.img_meetingcall:
				startActivity(new Intent(NewNavigateActivity.this,MeetingCallActivity.class));
				break;
			case R.id.img_notice:
				startActivity(new Intent(NewNavigateActivity.this,NoticeActivity.class));
				break;
			case R.id.img_waterquality:
				break;
			case R.id.img_photo:
				startActivity(new Intent(NewNavigateActivity.this,PhotoActivity.class));
				break;
			case R.id.img_more:
				startActivity(new Intent(NewNavigateActivity.this,MoreActivity.class));
				break;
			case R.id.img_drawriver:
				break;
			case R.id.img_exposure:

				break;
			
			case R.id.img_startpatrol:
				startActivity(new Intent(NewNavigateActivity.this,PatrolActivity.class));
				break;
			default:
				break;
			}
		}
	};


	/**
	 * All dots start in the normal state, and the first is then marked selected to match page 0
	 * set in initViews. getChildAt(0) needs imageIds to be non-empty.
	 */
	private void initDots() {
		//初始化动态的点，有几张图就有几个点
		for (int i = 0; i < imageIds.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.dot_normal);
			dotContainer.addView(imageView);
		}
		dotContainer.getChildAt(0).setBackgroundResource(R.drawable.dot_selected);
	}


	@Override
	public void onPageScrollStateChanged(int state) {  //当选择状态改变时触发

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  //当滚动时触发

	}

	/**
	 * Runs for both swipes and automatic scrolls. It walks every dot and selects only the one at
	 * the current page, so exactly one dot is highlighted: with three dots and position 1, dot 1
	 * becomes selected and dots 0 and 2 go back to normal.
	 */
	@Override
	public void onPageSelected(int position) {  //每有选择一个就触发
		viewPager.setCurrentItem(position);
		for (int i = 0; i < imageIds.length; i++) {
			if (i == viewPager.getCurrentItem()) {
				dotContainer.getChildAt(i).setBackgroundResource(R.drawable.dot_selected);
			} else {
				dotContainer.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
			}
		}
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending ticks before destruction stops the handler from scrolling a pager
		// whose activity is gone.
		autoScrollHandler.removeMessages(pageMessageWhat);
		super.onDestroy();
	}
}
