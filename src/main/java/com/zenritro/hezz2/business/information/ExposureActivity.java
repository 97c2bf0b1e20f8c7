/*
 * Shows a scrolling list of Exposure records fetched from the server, filtered by an
 * administrative region, and lets the user narrow that region level by level. Requests run on
 * ToolUtil.executorService and post a Message back to mHandler, which merges the page into
 * exposureList on the UI thread. That list is shared with ExposureAdapter, so every merge ends
 * with notifyDataSetChanged. The fields forward, timestamp and NewRegionID must be set before each
 * getExposureFromServer call, because they become the query. OldRegionID records which region the
 * list currently holds, so a response for a different region replaces the list instead of
 * extending it.
 */
package com.zenritro.hezz2.business.information;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.AdminRegionAdapter;
import com.zenritro.hezz2.adapter.ExposureAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Exposure;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.CityPickerFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 河道乱象台账
 */
public class ExposureActivity extends BaseActivity implements AbsListView.OnScrollListener, CityPickerFragment.OnCityChangedListener {
	private Button btnBack;
	private static final int GET_NOTICE_COMPLETED = 1001; // 下载完成
	private static final int GET_NOTICE_FIALURE = 1002; // 下载失败
	private static final int GET_EXPOSURE_COMPLETED = 1003; // 下载完成
	private static final int GET_EXPOSURE_FAILURE = 1004; // 下载失败

	/**
	 * Opened in onCreate from the "user_data" preferences file; nothing else in this class reads
	 * it.
	 */
	private SharedPreferences mData;
	/**
	 * Shared database handle from ApplicationEx, used to load child regions for each picker level.
	 */
	private DbUtils dbUtils;
	private LinearLayout RegionSelect;
	private RelativeLayout provinceRl;
	private RelativeLayout cityRl;
	private RelativeLayout countyRl;
	private RelativeLayout townRl;
	private RelativeLayout villageRl;
	private TextView cityTv;
	private TextView countyTv;
	private TextView townTv;
	private TextView villageTv;
	private TextView tvRegionName;
	private ListView lvExposure;
	private SwipeRefreshLayout swipeExposure;

	/**
	 * Backing list of the adapter; it is changed only on the UI thread, in the handler and in
	 * click callbacks.
	 */
	private List<Exposure> exposureList;
	private ExposureAdapter exposureAdapter;

	/**
	 * Regions chosen in the popups, from coarse to fine; a level may only be opened once the level
	 * above it is set.
	 */
	private AdminRegion mCityRegion;
	private AdminRegion mCountyRegion;
	private AdminRegion mTownRegion;
	private AdminRegion mVillageRegion;
	
	/**
	 * Region button that is currently highlighted. Each click deselects it, then points it at the
	 * clicked button and selects that one.
	 */
	private View mCurView;
	/**
	 * False once a forward-0 page returns fewer than 10 items; scroll loading then stops until the
	 * region changes.
	 */
	private boolean hasData = true;
	/**
	 * Set before a scroll-triggered load and cleared only by responses whose arg1 (forward) is 0,
	 * so one scroll load runs at a time.
	 */
	private boolean loading = false;

	private int change = 0;
	/**
	 * Region id sent with each request. The empty string means no region filter.
	 */
	private String NewRegionID = "";
	/**
	 * Region whose results exposureList currently holds; the handler compares it with NewRegionID
	 * to decide between merge and replace.
	 */
	private String OldRegionID = "";
	private String regionName = "";
	
	//查询条件参数
	private int forward;
	/**
	 * Anchor time for the query. It is the newest item on refresh, the oldest item on scroll, and
	 * the current time on a fresh region pick.
	 */
	private long timestamp;

	/**
	 * Runs on the main thread, so it may touch views and exposureList, which the worker thread
	 * must not do.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_EXPOSURE_COMPLETED:
				swipeExposure.setRefreshing(false);
				if (msg.arg1 == 0) loading = false;
				List<Exposure> exposures = (List<Exposure>) msg.obj;
				
				// Same region as the list already shows, so the page extends the list. Example: 20
				// items are shown and a refresh returns 2 newer ones, giving 22 with the new ones
				// on top.
				if (NewRegionID.equals(OldRegionID)) {
					if (msg.arg1==1)
						exposureList.addAll(0, exposures);
					else {
						// A full page is taken to be 10 items. Fewer means the server has no older
						// items left for this region.
						if (exposures.size() < 10) {
							hasData = false;
						}
						exposureList.addAll(exposures);
					}
				} else {
					// The region changed since the last merge, so old rows are dropped whatever
					// the direction, and older pages become possible again.
					exposureList.clear();
					exposureList.addAll(exposures);
					OldRegionID = NewRegionID;
					hasData = true;
				}
				
				// Swaps the list for the empty-state view when nothing is left to show.
				if (exposureList.size() <= 0) {
					findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
					swipeExposure.setVisibility(View.GONE);
				} else {
					findViewById(R.id.ll_empty).setVisibility(View.GONE);
					swipeExposure.setVisibility(View.VISIBLE);
				}
				exposureAdapter.notifyDataSetChanged();
				break;
			case GET_EXPOSURE_FAILURE:
				swipeExposure.setRefreshing(false);
				// Failures also release the scroll lock; otherwise hasData and loading would block
				// every later scroll load.
				if (msg.arg1 == 0) loading = false;
				String info = (String) msg.obj;
				// obj is null when the body was empty or parsing threw, and it holds the server's
				// "message" text when the result was not "success".
				if (info == null)
					info = "数据加载失败，请检查网络!";
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws when the window feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exposure);
		mData = getSharedPreferences("user_data", MODE_PRIVATE);
		dbUtils = ApplicationEx.getInstance().getDbUtils();
		initView();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter keeps this same list instance, so later in-place changes show up after
		// notifyDataSetChanged.
		exposureList = new ArrayList<Exposure>(64);
		exposureAdapter = new ExposureAdapter(this, exposureList);
		RegionSelect=(LinearLayout) findViewById(R.id.city_picker);
		// 行政区划选择按钮
		provinceRl = (RelativeLayout) findViewById(R.id.province_rl);
		cityRl = (RelativeLayout) findViewById(R.id.city_rl);
		countyRl = (RelativeLayout) findViewById(R.id.county_rl);
		townRl = (RelativeLayout) findViewById(R.id.town_rl);
		villageRl = (RelativeLayout) findViewById(R.id.village_rl);

		provinceRl.setOnClickListener(onRegionListener);
		cityRl.setOnClickListener(onRegionListener);
		countyRl.setOnClickListener(onRegionListener);
		townRl.setOnClickListener(onRegionListener);
		villageRl.setOnClickListener(onRegionListener);

		// The city button starts as the current one, though it is not marked selected until
		// clicked.
		mCurView = findViewById(R.id.city_rl);
		
		// The province level is hidden, so only city and lower levels can be picked here.
		provinceRl.setVisibility(View.GONE);
		// 行政区划选择文本
		cityTv = (TextView) findViewById(R.id.city_tv);
		countyTv = (TextView) findViewById(R.id.county_tv);
		townTv = (TextView) findViewById(R.id.town_tv);
		villageTv = (TextView) findViewById(R.id.village_tv);
		tvRegionName = (TextView) findViewById(R.id.tv_regionname);

		lvExposure = (ListView) findViewById(R.id.lv_exposure);
		lvExposure.setAdapter(exposureAdapter);
		lvExposure.setOnItemClickListener(onItemExprosureClickListener);
		lvExposure.setOnScrollListener(this);

		swipeExposure = (SwipeRefreshLayout) findViewById(R.id.swipe_exposure);
		// 设置刷新监听，下拉刷新列表
		swipeExposure.setOnRefreshListener(onExposureRefreshListener);
		// 设置下拉刷新颜色更换
		swipeExposure.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		// First load uses forward 0, timestamp 0 and an empty region, since no field has been set
		// yet.
		getExposureFromServer();
	}

	// 得到最近河道乱象
	private void getExposureFromServer() {
        // Copies forward now, because the scroll handler resets the field on every scroll state
        // change before the worker runs.
        final int reqForward = forward;
        ToolUtil.executorService.submit(new Runnable() {
			public void run() {
				// The message starts out as a failure and switches to completed only after the
				// whole page parses, so any error path still reports back.
				Message message = mHandler.obtainMessage();
				message.what = GET_EXPOSURE_FAILURE;
				message.arg1 = reqForward;
				StringBuilder sb = new StringBuilder();
				// forward is taken when the request is submitted. timestamp and NewRegionID are
				// read on the worker thread when the request runs. Changes made on the UI thread
				// after submit may or may not be part of the URL. An empty condition is always sent.
				sb.append(Config.HOST_URLs).append("/exposure").append("?forward=").append(reqForward).append("&timestamp=").append(timestamp)
						.append("&condition=").append("&region=").append(NewRegionID);
				try {
					String server = ToolUtil.getWebGetData(sb.toString());
					// A null or empty body skips parsing and is reported as a failure with no
					// text.
					if (server != null && server.length() > 0) {
						// org.json getters throw when a key is missing or of the wrong type. One
						// bad record therefore drops the whole page and falls to the catch as a
						// failure.
						JSONObject json = new JSONObject(server);
						if ("success".equals(json.getString("result"))) {
							JSONArray array = json.getJSONArray("data");
							int count = array.length();
							List<Exposure> list = new ArrayList<Exposure>();
							for (int i = 0; i < count; i++) {
								JSONObject obj = array.getJSONObject(i);
								Exposure exposure = new Exposure();
								exposure.setRecID(obj.getString("id"));
								exposure.setSerialNo(obj.getString("serialNo"));
								exposure.setReportTime(obj.getLong("reportTime"));
								exposure.setContent(obj.getString("reportContent"));
								JSONArray ja = obj.getJSONArray("reportImages");
								List<String> reportImages = new ArrayList<String>();
								for (int k = 0; k < ja.length(); k++) {
									reportImages.add(ja.getString(k));
								}
								exposure.setReportImages(reportImages);
								exposure.setReportAddress(obj.getString("reportAddress"));
								exposure.setCloseTime(obj.getLong("closeTime"));
								exposure.setCloseResult(obj.getString("closeResult"));
								JSONArray ja2 = obj.getJSONArray("closeImages");
								List<String> closeImages = new ArrayList<String>();
								for (int k = 0; k < ja2.length(); k++) {
									closeImages.add(ja2.getString(k));
								}
								exposure.setCloseImages(closeImages);
								exposure.setStatus(obj.getString("status"));
								exposure.setEvaluation(obj.getString("evaluation"));
								exposure.setSatisfaction(obj.getString("satisfaction"));
								list.add(exposure);
							}
							message.what = GET_EXPOSURE_COMPLETED;
							message.obj = list;
						} else {
							message.obj = json.getString("message");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent on every path, so the refresh spinner always stops.
				mHandler.sendMessage(message);
			}
		});
	}

	AdapterView.OnItemClickListener onItemExprosureClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// No header views are added to lvExposure, so position indexes exposureList directly.
			Exposure exprosure = exposureList.get(position);
			Intent in = new Intent(ExposureActivity.this, ExposureDetailActivity.class);
			in.putExtra("data", exprosure);
			startActivity(in);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}
	};

	// SwipeRefreshLayout下拉刷新监听
	SwipeRefreshLayout.OnRefreshListener onExposureRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// With rows present, asks for items newer than the top row, for example reportTime
			// 1500 with forward 1, which the handler prepends. With no rows, it does a fresh
			// forward-0 load from now.
			if(exposureList.size()==0){
				forward = 0;
				timestamp = AppTimeHelper.get().nowInMillis();
			}
			else{
				Exposure exp = exposureList.get(0);
				forward = 1;
				timestamp = exp.getReportTime();
			}
			getExposureFromServer();
		}
	};

	View.OnClickListener onRegionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.province_rl:
				// Clears the region filter and the lower labels; the province button is hidden in
				// initView, so this case is only reached if it is shown again.
				NewRegionID = "";
				mCurView.setSelected(false);
				cityTv.setText(R.string.daily_city);
				countyTv.setText(R.string.daily_county);
				townTv.setText(R.string.daily_town);
				villageTv.setText(R.string.daily_village);
				mCurView = findViewById(R.id.province_rl);
				mCurView.setSelected(true);
				getExposureFromServer();
				exposureAdapter.notifyDataSetChanged();
				break;
			case R.id.city_rl:
				mCurView.setSelected(false);
				countyTv.setText(R.string.daily_county);
				townTv.setText(R.string.daily_town);
				villageTv.setText(R.string.daily_village);
				mCurView = findViewById(R.id.city_rl);
				mCurView.setSelected(true);
				List<AdminRegion> cities = new ArrayList<AdminRegion>();
				try {
					// Cities are the children of one fixed parent code stored in the local
					// AdminRegion table, ordered by id.
					cities = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", "120000000000").orderBy("id"));
				} catch (DbException e) {
					e.printStackTrace();
				}
				showRegionPopup(2, cities, cityRl);
				break;
			case R.id.county_rl:
				townTv.setText(R.string.daily_town);
				villageTv.setText(R.string.daily_village);
				// The highlight moves before the parent check, so a rejected click still leaves
				// this level highlighted.
				mCurView.setSelected(false);
				mCurView = findViewById(R.id.county_rl);
				mCurView.setSelected(true);
				// Counties need a chosen city id as parentCode; without one, a toast is shown and
				// no popup opens.
				if (mCityRegion == null) {
					ToastUtils.show(ExposureActivity.this, R.string.please_choose_city);
					return;
				}
				List<AdminRegion> counties = new ArrayList<AdminRegion>();
				try {
					counties = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", mCityRegion.getId()).orderBy("id"));
				} catch (DbException e) {
					e.printStackTrace();
				}
				showRegionPopup(3, counties, countyRl);
				break;
			case R.id.town_rl:
				villageTv.setText(R.string.daily_village);
				mCurView.setSelected(false);
				mCurView = findViewById(R.id.town_rl);
				mCurView.setSelected(true);

				if (mCountyRegion == null) {
					ToastUtils.show(ExposureActivity.this, R.string.please_choose_county);
					return;
				}
				List<AdminRegion> towns = new ArrayList<AdminRegion>();
				try {
					towns = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", mCountyRegion.getId()).orderBy("id"));
				} catch (DbException e) {
					e.printStackTrace();
				}
				showRegionPopup(4, towns, townRl);
				break;
			case R.id.village_rl:
				mCurView.setSelected(false);
				mCurView = findViewById(R.id.village_rl);
				mCurView.setSelected(true);
				if (mTownRegion == null) {
					ToastUtils.show(ExposureActivity.this, R.string.please_choose_town);
					return;
				}
				List<AdminRegion> villages = new ArrayList<AdminRegion>();
				try {
					villages = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", mTownRegion.getId()).orderBy("id"));
				} catch (DbException e) {
					e.printStackTrace();
				}
				showRegionPopup(5, villages, villageRl);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
		// Every scroll state change resets the direction to older items, even when no load
		// follows.
		forward = 0;
		int lastVisibleIndex = absListView.getLastVisiblePosition();
		switch (absListView.getId()) {
		case R.id.lv_exposure:
			if (i == SCROLL_STATE_IDLE && hasData) { // 表示停止滚动
				int size = exposureList.size();
				// Loads when the last visible row is within 3 of the end. Example: 20 rows with
				// last visible index 18 gives 20-18=2, so it loads; index 17 gives 3, so it does
				// not.
				if (size > 0 && size - lastVisibleIndex < 3 && !loading) {
					loading = true;
					// Anchors on the oldest loaded row, so the server returns items older than it.
					timestamp = exposureList.get(size-1).getReportTime();
					getExposureFromServer();
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {

	}

	private void showRegionPopup(final int regionType, final List<AdminRegion> data, RelativeLayout clickView) {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_region, null);
		// The popup spans the full screen width and half its height, and drops down under the
		// tapped level button.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight() / 2;
		final PopupWindow pw = new PopupWindow(view, width, height);
		ListView lvRegion = (ListView) view.findViewById(R.id.lv_region);
		lvRegion.setDivider(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.line_biaozhu, null));
		lvRegion.setAdapter(new AdminRegionAdapter(this, data));

		lvRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are cleared before the request. If the same region is picked again, the
				// handler's merge branch then fills the empty list instead of replacing it.
				exposureList.clear();
				exposureAdapter.notifyDataSetChanged();
				// regionType follows the level numbers passed by the click handler: 2 city, 3
				// county, 4 town, 5 village. Choosing a level resets the stored regions below it.
				switch (regionType) {
				case 2:
					mCityRegion = data.get(position);
					mCountyRegion = mTownRegion = mVillageRegion = null;
					cityTv.setText(mCityRegion.getAreaName());
					NewRegionID = mCityRegion.getId();
					break;
				case 3:
					mCountyRegion = data.get(position);
					mTownRegion = mVillageRegion = null;
					countyTv.setText(mCountyRegion.getAreaName());
					NewRegionID = mCountyRegion.getId();
					break;
				case 4:
					mTownRegion = data.get(position);
					mVillageRegion = null;
					townTv.setText(mTownRegion.getAreaName());
					NewRegionID = mTownRegion.getId();
					break;
				case 5:
					mVillageRegion = data.get(position);
					villageTv.setText(mVillageRegion.getAreaName());
					NewRegionID = mVillageRegion.getId();
					break;
				}
				// A pick always starts a fresh forward-0 query anchored at the current time.
				forward = 0;
				timestamp = AppTimeHelper.get().nowInMillis();
				getExposureFromServer();
				// Dismissed after the request is queued; the result arrives later through
				// mHandler.
				pw.dismiss();
			}
		});
		// 需要设置一下此参数，点击外边可消失
		pw.setBackgroundDrawable(new ColorDrawable());
		// 设置点击窗口外边窗口消失
		pw.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		pw.setFocusable(true);
		pw.showAsDropDown(clickView);
	}

	@Override
	public void onCityChanged(
			String provinceId,
			String province,
			String cityId,
			String city,
			String countyId,
			String county,
			String townId,
			String town) {

		// Takes the deepest level whose ancestors are all non-empty: county, then city, then
		// province. The town arguments are ignored.
		if (countyId != null && !"".equals(countyId) && cityId != null && !"".equals(cityId) && provinceId!=null&&!"".equals(provinceId)) {
			NewRegionID = countyId;
			regionName=county;
		} else if (cityId != null && !"".equals(cityId) && provinceId!=null&&!"".equals(provinceId)) {
			NewRegionID = cityId;
			regionName=city;
		} else if (provinceId!=null&&!"".equals(provinceId)) {
			NewRegionID = provinceId;
			regionName=province;
		}
		// If every id is null or empty, NewRegionID and regionName keep their old values, and the
		// label and refetch still run with the current forward and timestamp.
		tvRegionName.setText(regionName);
		getExposureFromServer();
	}
}
