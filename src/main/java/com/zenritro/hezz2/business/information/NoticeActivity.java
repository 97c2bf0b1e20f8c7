/*
 * Lists announcements for a region picked in CityPickerFragment. Each fetch runs on
 * ToolUtil.executorService, parses the JSON reply and posts exactly one message to mHandler, which
 * merges the result into noticeList on the main thread. The fields forward, timestamp, NewRegionID
 * and OldRegionID are shared between the triggers and the handler. Pull-to-refresh sets forward to
 * 1 so that newer items are prepended. A scroll near the end appends. A region change replaces the
 * whole list.
 */
package com.zenritro.hezz2.business.information;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.NoticeAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Notice;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.CityPickerFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The scroll callbacks drive load-more and the city callback switches the region.
 */
public class NoticeActivity extends BaseActivity implements AbsListView.OnScrollListener, CityPickerFragment.OnCityChangedListener {

	private ListView lvNotice;
	private SwipeRefreshLayout swipeNotice;
	private Button btnBack, btnRegion;
	private CityPickerFragment cityPickerFragment;
	private TextView tvRegionName;
	/**
	 * timestamp and forward are set before each fetch, but the request URL always asks for page 1
	 * with 10 items; a refresh keeps only the notices newer than timestamp.
	 */
	private long timestamp;
	/**
	 * 1 marks a pull-to-refresh whose results are prepended, 0 any other fetch whose results are
	 * appended. The handler reads whatever value it holds when the reply arrives.
	 */
	private int forward;
	private List<Notice> noticeList;
	private NoticeAdapter noticeAdapter;
	/**
	 * Once false, reaching the end of the list no longer triggers a fetch.
	 */
	private boolean noticeHasData = true;
	private static final int GET_NOTICE_COMPLETED = 1001;
	private static final int GET_NOTICE_FIALURE = 1002;
	private SharedPreferences mData;
	private int change=0;
	/**
	 * Both region ids start equal, so the first reply takes the normal merge path instead of the
	 * replace path.
	 */
	private String NewRegionID="0";
	/**
	 * Region whose notices the list holds. It changes only when a reply arrives while NewRegionID
	 * differs from it.
	 */
	private String OldRegionID="0";
	private String regionName="";
	

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_NOTICE_COMPLETED:
				swipeNotice.setRefreshing(false);
				List<Notice> data = (List<Notice>) msg.obj;
				if(NewRegionID.equals(OldRegionID)){
					// 正常情况
					if (forward == 1) {
						// 下拉刷新: only notices newer than the first one shown go in front
						for (int i = data.size() - 1; i >= 0; i--) {
							if (data.get(i).getCreateTime() > timestamp) noticeList.add(0, data.get(i));
						}
					} else {
						// 上拉加载
						// 如果数据不足10条，说明后面没有数据
						if (noticeList.size() < 10) {
							noticeHasData = false;
						}
						noticeList.addAll(data);
					}
				}else{
					//乡镇改了，list重新获取
					noticeList.clear();
					noticeList.addAll(data);
					OldRegionID=NewRegionID;
				}
				

				// Either the empty placeholder or the swipe list is visible, never both.
				if (noticeList.size() > 0) {
					findViewById(R.id.ll_empty).setVisibility(View.GONE);
					swipeNotice.setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
					swipeNotice.setVisibility(View.GONE);
				}
				noticeAdapter.notifyDataSetChanged();
				break;
			case GET_NOTICE_FIALURE:
				swipeNotice.setRefreshing(false);
				String msgTip = (String) msg.obj;
				// obj is null when the helper returned "failure" or an exception was thrown, and
				// then the generic network text is shown.
				if (msgTip == null) {
					msgTip = "数据加载失败，请检查网络!";
				}
				// Duration 1 is the value of Toast.LENGTH_LONG.
				Toast.makeText(app.getApplicationContext(), msgTip, 1).show();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);
		mData = getSharedPreferences("user_data", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		// The list and adapter must exist before the first fetch, because the handler writes into
		// noticeList.
		noticeList = new ArrayList<Notice>(64);
		noticeAdapter = new NoticeAdapter(this, noticeList);
		// The fetch starts before swipeNotice is found. That is fine because the handler runs on
		// the main looper only after onCreate returns, by which time the view is assigned.
		getNoticeFromServer();
		cityPickerFragment = (CityPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_citypicker);
		cityPickerFragment.setOnCityChangedListener(this);
		// The picker starts hidden, and btnRegion toggles it.
		cityPickerFragment.hide();

		btnRegion = (Button) findViewById(R.id.btn_region);
		btnRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cityPickerFragment.isHidden()) {
					cityPickerFragment.show();
				} else {
					cityPickerFragment.hide();
				}
			}
		});
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		tvRegionName = (TextView) findViewById(R.id.tv_regionname);
		lvNotice = (ListView) findViewById(R.id.lv_notice);
		lvNotice.setAdapter(noticeAdapter);
		lvNotice.setOnItemClickListener(onItemNoticeClickListener);
		lvNotice.setOnScrollListener(this);
		swipeNotice = (SwipeRefreshLayout) findViewById(R.id.swipe_notice);
		swipeNotice.setOnRefreshListener(onNoticeRefreshListener);
		swipeNotice.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

	}

	private void getNoticeFromServer() {
		ToolUtil.executorService.submit(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				// Defaults to failure, so every path that does not reach the success branch
				// reports an error.
				msg.what = GET_NOTICE_FIALURE;
				try {
					// Always requests page 1 with 10 items and reads NewRegionID from this
					// background thread.
					String result = ToolUtil.getWebGetData(Config.HOST_URLs3+"/office/v1/announcement/list?terminalType=1&pageNumber=1&pageSize=10&region=" + NewRegionID);
					if (!"failure".equals(result)) {
						JSONObject json = new JSONObject(result);
						// A result of 1 means success; any other value sends the server's message
						// text as the error.
						if (json.getInt("result") == 1) {// json返回值 1为正确
							JSONObject dataJson = json.getJSONObject("data");
							JSONArray listJsonArray = dataJson.getJSONArray("list");
							List<Notice> listResult = new ArrayList<Notice>(64);
							for (int i = 0; i < listJsonArray.length(); i++) {
								JSONObject jsonNotice = listJsonArray.getJSONObject(i);
								Notice ext = new Notice();
								ext.setContent(jsonNotice.getString("content"));
								ext.setId(jsonNotice.getString("id"));
								// This creation time is what refresh and scroll compare and copy
								// into timestamp.
								ext.setCreateTime(jsonNotice.getLong("createtime"));
								ext.setTitle(jsonNotice.getString("title"));
								ext.setSource(jsonNotice.getString("sourceName"));
								ext.setStatus(jsonNotice.getString("statusName"));
								ext.setUserid(jsonNotice.getString("userid"));
								ext.setHot(jsonNotice.getString("hot"));
								listResult.add(ext);

							}
							msg.what = GET_NOTICE_COMPLETED;
							msg.obj = listResult;
						} else {
							msg.obj = json.getString("message");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try, so parse errors still reach the handler as failures.
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll makes the next reply append rather than prepend.
		forward = 0;
		int lastItem = view.getLastVisiblePosition();
		if (view.getId() == R.id.lv_notice) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (noticeHasData) {
					// For example, with 20 notices and position 18 the last one visible, left is
					// 2, so the next page is requested.
					int left = noticeList.size() - lastItem;
					if (left < 3 && noticeList.size() > 0) {
						Notice notice = noticeList.get(noticeList.size() - 1);
						// The timestamp is stored but not part of the request URL.
						timestamp = notice.getCreateTime();
						getNoticeFromServer();
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	SwipeRefreshLayout.OnRefreshListener onNoticeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// An empty list has no newest item to compare against, so the reply is appended.
			// Otherwise forward 1 and the first notice's time make the handler keep only newer
			// notices.
			if (noticeList.size() == 0) {
				forward = 0;
				timestamp = AppTimeHelper.get().nowInMillis();
			} else {
				Notice notice = noticeList.get(0);
				forward = 1;
				timestamp = notice.getCreateTime();
			}
			getNoticeFromServer();
		}
	};

	AdapterView.OnItemClickListener onItemNoticeClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes noticeList directly, since the list has no header rows.
			Notice item = noticeList.get(position);
			Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
			intent.putExtra("data", item);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}
	};

	@Override
	public void onCityChanged(String provinceId, String provinceName, String cityId, String cityName, String districtId, String districtName, String townId, String townName) {
		// Picks the most specific level whose parents are also set. With province and city set and
		// district empty, the city id is used. The town level is ignored, and if no province is
		// given, NewRegionID stays as it was.
		if (districtId != null && !"".equals(districtId) && cityId != null && !"".equals(cityId) && provinceId != null && !"".equals(provinceId)) {
			NewRegionID=districtId;
			regionName=districtName;
		} else if (cityId != null && !"".equals(cityId) && provinceId != null && !"".equals(provinceId)) {
			NewRegionID=cityId;
			regionName=cityName;
		} else if (provinceId != null && !"".equals(provinceId)) {
			NewRegionID=provinceId;
			regionName=provinceName;
		}
		// Only a new region triggers a fetch. OldRegionID is updated when the reply arrives, so
		// the handler's replace branch runs for it.
		if(!NewRegionID.equals(OldRegionID)){
			// 满足条件的乡镇
			forward = 0;
			timestamp = 0;
			tvRegionName.setText(regionName);
			getNoticeFromServer();
		}
	}
}
