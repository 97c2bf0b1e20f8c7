/*
 * Lists closed events fetched page by page from a remote search endpoint and opens a tapped one in
 * EventDetailActivity. initData runs the HTTP request on the shared ToolUtil executor and parses
 * the JSON into Event objects. It posts them through mHandler, which appends them to eventList on
 * the main thread and switches between the list and the empty placeholder. Pull-to-refresh, region
 * picks and the btn_my toggle clear eventList before calling initData. Scrolling near the bottom
 * instead increments page, so the next page is appended. The page and isLastPage fields are shared
 * between the worker task and the UI callbacks.
 */
package com.zenritro.hezz2.business.event;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.AdminRegionAdapter;
import com.zenritro.hezz2.adapter.EventAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the scroll listener of the event list and as the click listener of the calendar
 * icon; its onClick reacts only to the btn_my id.
 */
public class EventClosedActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener {

	private EventAdapter eventAdapter;// 对应的数据显示
	/**
	 * Backing list handed to eventAdapter and changed in place with clear and addAll, so the
	 * adapter always reads the same instance; it is only changed from main-thread callbacks.
	 */
	private List<Event> eventList;
	private SwipeRefreshLayout mSwipelayout;// 适配
																			// 5.0swiperefreshlayout
	private ListView lvEvent;
	private int closeCount = 0;
	/**
	 * One-based page number sent as pageNum; onScrollStateChanged increments it, and refresh and
	 * region selection reset it to 1.
	 */
	private int page = 1;
	private RelativeLayout villageRl;
	private RelativeLayout townRl, cityRl, countyRl, provinceRl;
	private TextView townTv, countyTv, cityTv;
	private TextView tvRegionName;// 区域列表显示名称

	private AdminRegion mCityRegion, mCountyRegion, mTownRegion;
	/**
	 * Level codes passed to showRegionPopup so its item listener knows which header and region
	 * field a tapped row sets.
	 */
	private static final int REGION_TYPE_CITY = 2;
	private static final int REGION_TYPE_COUNTY = 3;
	private static final int REGION_TYPE_TOWN = 4;
	private LinearLayout RegionSelect;
	private Button btnBack, btnRegion, btnMy;
	/**
	 * The region popup compares the picked id with OldRegionID and skips the reload when they are
	 * equal.
	 */
	private String NewRegionID = "0", OldRegionID = "0"; // 上一次的区域信息
	/**
	 * Header currently marked selected; each header click deselects it before pointing it at the
	 * clicked header.
	 */
	private View mCurView;
	/**
	 * Written on the worker thread from the response's isLastPage flag and read on the main thread
	 * to stop paging.
	 */
	boolean isLastPage = false;
	private TextView mTvCalender;
	private ImageView mIvCalender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event_finish);
		initView();
	}

	private void initView() {
		mTvCalender = (TextView) findViewById(R.id.tv_calender);
		// The calendar label starts at the current month in year-month form, taken from
		// AppTimeHelper's clock.
		mTvCalender.setText(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM"));
		mIvCalender = (ImageView) findViewById(R.id.iv_calendar);
		mIvCalender.setOnClickListener(this);
		tvRegionName = (TextView) findViewById(R.id.tv_regionname);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		btnMy = (Button) findViewById(R.id.btn_my);
		RegionSelect = (LinearLayout) findViewById(R.id.city_picker);

		provinceRl = (RelativeLayout) findViewById(R.id.province_rl);
		cityRl = (RelativeLayout) findViewById(R.id.city_rl);
		countyRl = (RelativeLayout) findViewById(R.id.county_rl);
		townRl = (RelativeLayout) findViewById(R.id.town_rl);
		villageRl = (RelativeLayout) findViewById(R.id.village_rl);

		// Province and village levels are hidden, so only the city, county and town headers get
		// the region listener.
		provinceRl.setVisibility(View.GONE);
		villageRl.setVisibility(View.GONE);
		cityRl.setOnClickListener(onRegionListener);
		countyRl.setOnClickListener(onRegionListener);
		townRl.setOnClickListener(onRegionListener);
		// The city header starts as the current selection but is hidden, so the county header is
		// the first level the user can tap.
		mCurView = findViewById(R.id.city_rl);
		mCurView.setVisibility(View.GONE);
		cityTv = (TextView) findViewById(R.id.city_tv);
		countyTv = (TextView) findViewById(R.id.county_tv);
		townTv = (TextView) findViewById(R.id.town_tv);

		tvRegionName = (TextView) findViewById(R.id.tv_regionname);

		eventList = new ArrayList<>();
		// The adapter wraps the same list the handler appends to, so notifyDataSetChanged is
		// enough to show new rows.
		eventAdapter = new EventAdapter(this, eventList);
		lvEvent = (ListView) findViewById(R.id.id_listview);
		lvEvent.setAdapter(eventAdapter);
		lvEvent.setOnItemClickListener(onItemClick);
		lvEvent.setOnScrollListener(this);

		mSwipelayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipelayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing before resetting page to 1 makes the first page replace the shown rows
				// rather than extend them.
				eventList.clear();
				page = 1;
				initData();
			}
		});
		mSwipelayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		initData();
	}

	private void initData() {
		// The waiting dialog also acts as the in-flight marker: onScrollStateChanged will not
		// request another page while it is showing.
		showWaitingDialog("加载中");
		ToolUtil.executorService.submit(new Runnable() {

			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = Message_nullData;
				List<Event> events = new ArrayList<Event>(16);
				try {
					String ret = ToolUtil.getWebGetData(
							Config.HOST_URLs3 + "/eventMgr/v1/event/search?status=2&pageNum=" + page + "&pageSize=10");
					// A "failure" body or a resCode other than 1 skips parsing, so the handler
					// still gets Message_notify with an empty list, which shows the empty view if
					// nothing was loaded before.
					if (!"failure".equals(ret)) {
						JSONObject returnValue = new JSONObject(ret);
						int res_code = returnValue.optInt("resCode");
						if (res_code == 1) {
							JSONObject data = returnValue.getJSONObject("data");
							// getBoolean and getJSONArray throw when the key is missing, and the
							// catch below then posts no message.
							isLastPage = data.getBoolean("isLastPage");
							JSONArray list = data.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject object = list.getJSONObject(i);
								Event event = new Event();
								String id = object.optString("id");
								String reportPerson = object.optString("reportperson");
								String serialNo = object.optString("serialno");
								String eventLevel = object.optString("eventlevel");
								String status = object.optString("status");
								String content = object.optString("content");
								String createTime = object.optString("createtime");
								String address = object.optString("address");
								int isPrivary = object.optInt("isprivary");
								int isExposure = object.optInt("isexposure");
								String reachName = object.optString("eventreachname");
								String isTrue = object.optString("istrue");
								String eventVersion = object.optString("eventversion");
								String reachId = object.optString("eventreachid");
								int simpleflag = object.optInt("simpleflag");
								String eventresource = object.optString("eventresource");
								String showUrl = object.optString("showUrl");

								// 转化状态
								status = ToolUtil.getStatusStr(status);

								event.setId(id);
								event.setReportUser(reportPerson);
								event.setSerialNo(serialNo);
								event.setEventLevel(eventLevel);
								// A null, empty or zero createtime becomes 0; any other value is
								// parsed with the yyyy-MM-dd HH:mm:ss pattern into epoch
								// milliseconds.
								if (!Strings.isNullOrEmptyOrZero(createTime)) {
									event.setCreateTime(DateUtil.parseDate(createTime, "yyyy-MM-dd HH:mm:ss").getTime());
								} else {
									event.setCreateTime(0);
								}
								event.setAddress(address);
								event.setStatus(status);
								event.setContent(content);
								// Flags arrive as ints and only 1 counts as true, so a missing
								// key, for which optInt gives 0, means false.
								event.setIsExposure(isExposure == 1);
								event.setIsAnonymity(isPrivary == 1 ? true : false);
								event.setReachName(reachName);
								event.setIstrue(isTrue);
								event.setEventversion(eventVersion);
								event.setSimpleflag(simpleflag);
								event.setReachID(reachId);
								event.setEventresource(eventresource);
								event.setShowUrl(showUrl);

								events.add(event);
							}
						}
					}
					// Reached only after the whole array is parsed; an exception anywhere above
					// skips sending.
					msg.what = Message_notify;
					msg.obj = events;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Message codes that mHandler switches on.
	 */
	final static int Message_notify = 10006;
	final static int Message_nullData = 10007;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops the pull-to-refresh spinner for every message, including replies to
			// scroll-triggered loads.
			mSwipelayout.setRefreshing(false);
			switch (msg.what) {
			case Message_notify:
				hideWaitingDialog();
				// Appends rather than replaces: callers that want a fresh list clear eventList
				// before calling initData.
				eventList.addAll((List<Event>) msg.obj);
				// An empty list after appending means this page and all earlier ones were empty,
				// so the list is swapped for the ll_empty view.
				if (eventList != null && eventList.size() <= 0) {
					findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
					mSwipelayout.setVisibility(View.GONE);
				} else {
					findViewById(R.id.ll_empty).setVisibility(View.GONE);
					mSwipelayout.setVisibility(View.VISIBLE);
					eventAdapter.notifyDataSetChanged();
				}
				eventAdapter.notifyDataSetChanged();
				break;
			case Message_nullData:
				Toast.makeText(EventClosedActivity.this, "暂无记录", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}

	};

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes eventList directly, which lines up because this class adds no header
			// views to the ListView.
			Event event = eventList.get(pos);
			Intent intent = new Intent(EventClosedActivity.this, EventDetailActivity.class);
			// The detail screen gets the CLOSED type name under __type__ and the Event under data,
			// so putExtra needs Event to be Parcelable or Serializable.
			intent.putExtra("__type__", EventType.CLOSED.name());
			intent.putExtra("data", event);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 滑到底部后自动加载，判断listview加载最后一项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Checked only when scrolling comes to rest, so the toast appears once per stop at the
			// end rather than on every onScroll call.
			if (isLastPage) {
				ToastUtils.show(mContext, "没有更多数据了！");
				return;
			}
			// 最后一个可见的当前页item的索引值
			int position = lvEvent.getLastVisiblePosition();

			// 当界面上还剩三个元素时开始下载下一页数据
			if (eventList.size() > 0 && (eventList.size() - position) < 3) {

				// With 20 rows loaded and last visible position 18, 20 - 18 = 2 is below 3, so the
				// next page is requested unless a load is still showing its dialog.
				if (!waitingDialog.isShowing()) {
					page++;
					initData();
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	View.OnClickListener onRegionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.city_rl:
				// Choosing the city level resets the lower labels and forgets the county, so the
				// town header asks for a county again.
				mCurView.setSelected(false);
				countyTv.setText("区级");
				townTv.setText("镇/街");

				mCountyRegion = null;

				mCurView = findViewById(R.id.city_rl);
				mCurView.setSelected(true);

				List<AdminRegion> citys = new ArrayList<>();
				try {
					// Reads children of a fixed parent code from the local AdminRegion table,
					// ordered by id; on DbException the popup opens with the empty list created
					// above.
					citys = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", "120000000000")
							.orderBy("id"));
				} catch (DbException e) {
					e.printStackTrace();
				}
				showRegionPopup(REGION_TYPE_CITY, citys, cityRl);
				break;

			case R.id.county_rl:
				mCurView.setSelected(false);
				mCurView = findViewById(R.id.county_rl);
				townTv.setText("镇/街");
				mCurView.setSelected(true);

				List<AdminRegion> districs = new ArrayList<>();
				try {
					// Counties are looked up under the logged-in user's city id, not under the
					// city picked in the popup.
					districs = dbUtils
							.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", user.getCityId())
									.orderBy("id"));
				} catch (DbException e) {
					e.printStackTrace();
				}
				showRegionPopup(REGION_TYPE_COUNTY, districs, countyRl);
				break;

			case R.id.town_rl:
				mCurView.setSelected(false);
				mCurView = findViewById(R.id.town_rl);
				mCurView.setSelected(true);

				// The town list needs a county picked in the popup; until then only a toast
				// appears, although the town header is already marked selected.
				if (mCountyRegion == null) {
					Toast.makeText(EventClosedActivity.this, "请先选择归属的区", Toast.LENGTH_SHORT).show();
				} else {
					List<AdminRegion> towns = new ArrayList<>();
					try {
						towns = dbUtils.findAll(Selector.from(AdminRegion.class)
								.where("parentCode", "=", mCountyRegion.getId()).orderBy("id"));
					} catch (DbException e) {
						e.printStackTrace();
					}
					showRegionPopup(REGION_TYPE_TOWN, towns, townRl);
				}
				break;

			default:
				break;
			}
		}
	};

	// 区域选择功能
	private void showRegionPopup(final int regionType, final List<AdminRegion> data, RelativeLayout layout) {
		// The popup spans the full screen width and half its height and drops down below the
		// tapped header.
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_region, null);
		int windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// 引用窗口布局
		final PopupWindow pw = new PopupWindow(contentView, windowWidth, windowHeight / 2);

		ListView lvRegion = (ListView) contentView.findViewById(R.id.lv_region);
		AdminRegionAdapter ad = new AdminRegionAdapter(this, data);
		lvRegion.setAdapter(ad);

		lvRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				switch (regionType) {
				case REGION_TYPE_CITY:
					// Each level stores the picked region, shows its name on its own header and
					// makes its id the new NewRegionID.
					mCityRegion = data.get(position);
					cityTv.setText(mCityRegion.getAreaName());
					NewRegionID = mCityRegion.getId();
					break;

				case REGION_TYPE_COUNTY:
					mCountyRegion = data.get(position);
					countyTv.setText(mCountyRegion.getAreaName());
					NewRegionID = mCountyRegion.getId();
					break;

				case REGION_TYPE_TOWN:
					mTownRegion = data.get(position);
					townTv.setText(mTownRegion.getAreaName());
					NewRegionID = mTownRegion.getId();
					break;

				default:
					break;
				}
				// When the id is unchanged the popup stays open, because dismiss is only reached
				// after a reload.
				if (NewRegionID.equals(OldRegionID))
					return; // 区域未变化，不重新查询
				// The reload does not send the selected region; it resets page and fetches the
				// first page into a cleared list.
				eventList.clear();
				page = 1;
				initData();
				pw.dismiss(); // 点击某条目后，隐藏列表
			}
		});
		// 控制键盘是否可以获得焦点
		// 点击空白处时，隐藏掉pop窗口
		pw.setBackgroundDrawable(new ColorDrawable());
		pw.setOutsideTouchable(false);
		pw.setFocusable(true);
		pw.showAsDropDown(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my:
			// The button text drives a two-state toggle; both branches clear the list and set
			// NewRegionID to "0" before reloading, while page keeps its current value.
			if (btnMy.getText().equals("我  的")) {
				eventList.clear();
				NewRegionID = "0";
				btnMy.setText("地  区");
				initData();
			} else {
				eventList.clear();
				NewRegionID = "0";
				btnMy.setText("我  的");
				initData();
			}
			break;

		default:
			break;
		}
	}
}
