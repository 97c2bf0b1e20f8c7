/*
 * Shows two paged lists fetched from the server, exposure reports and notices, in tabs switched by
 * a radio group, each inside a pull-to-refresh layout. Fetches run on ToolUtil's shared executor,
 * which parses the JSON into entity lists and posts a message to mHandler. The handler runs on the
 * main thread, merges the page into the backing list and notifies the adapter. Pull-to-refresh
 * asks for items newer than the first row and prepends them, while stopping a scroll near the
 * bottom asks for items older than the last row and appends them. The forward and timestamp fields
 * are shared by both lists and are read when a fetch is submitted.
 */
package com.zenritro.hezz2.business.information;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ExposureAdapter;
import com.zenritro.hezz2.adapter.NoticeAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Exposure;
import com.zenritro.hezz2.entity.Notice;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationActivity extends BaseActivity implements OnScrollListener {

	/**
	 * Message codes. Each fetch posts one of its list's pair, and the failure code is the default
	 * until parsing succeeds.
	 */
	private static final int GET_NOTICE_COMPLETED = 1001;
	private static final int GET_NOTICE_FIALURE = 1002;
	private static final int GET_EXPOSURE_COMPLETED = 1003;
	private static final int GET_EXPOSURE_FAILURE = 1004;
	private Button btnBack;
	private RadioGroup rgpInformation;
	private ListView lvNotice, lvExposure;
	private List<Notice> noticeList;
	private NoticeAdapter noticeAdapter;
	private List<Exposure> exposureList;
	private ExposureAdapter exposureAdapter;
	private SwipeRefreshLayout swipeNotice, swipeExposure;
	/**
	 * Direction of the next request. 1 fetches items newer than timestamp for prepending, and 0
	 * fetches a page to append. The refresh and scroll handlers set it just before calling a fetch
	 * method.
	 */
	private int forward;
	/**
	 * Time anchor for the next request, taken from the first row's time on refresh or the last
	 * row's time on scroll. It stays zero until first set, so the initial requests of both lists
	 * send 0.
	 */
	private long timestamp;
	/**
	 * Cleared once an appended exposure page has fewer than 10 items. While false, scrolling no
	 * longer loads more exposures, and nothing here sets it back to true.
	 */
	private boolean hasData=true;
	private boolean noticeHasData=true;//第三个界面判断是否有数据
	/**
	 * Set when a scroll load starts and cleared only by replies with forward 0, so each list has
	 * at most one scroll load in flight. Refreshes neither set nor check it.
	 */
	private boolean exposureLoading=false;
	private boolean noticeLoading=false;
	private int change=0;//当前显示的页签：0为暴露线索，1为政策法规
	private SharedPreferences mData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information);
		// Each notice fetch reads user_key from here for its key query parameter, defaulting to
		// empty.
		mData = getSharedPreferences("user_data", MODE_PRIVATE);

		initView();

	}

	/**
	 * Both fetches start before the views are looked up. This works because their replies reach
	 * mHandler as queued messages on the main thread, which run only after onCreate returns and
	 * the swipe layouts below are assigned.
	 */
	private void initView() {
		// 暴露线索
		exposureList = new ArrayList<Exposure>(64);
		exposureAdapter = new ExposureAdapter(InformationActivity.this, exposureList);
		getExposureFromServer();

		// 政策法规
		noticeList = new ArrayList<Notice>(64);
		noticeAdapter = new NoticeAdapter(InformationActivity.this, noticeList);
		getNoticeFromServer();

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		rgpInformation = (RadioGroup) findViewById(R.id.radiogorup);
		rgpInformation.setOnCheckedChangeListener(onCheckedChange);

		lvExposure = (ListView) findViewById(R.id.lv_exposure);
		lvExposure.setAdapter(exposureAdapter);
		lvExposure.setOnItemClickListener(onItemExprosureClickListener);
		lvExposure.setOnScrollListener(this);

		lvNotice = (ListView) findViewById(R.id.lv_notice);
		lvNotice.setAdapter(noticeAdapter);
		lvNotice.setOnItemClickListener(onItemNoticeClickListener);
		lvNotice.setOnScrollListener(this);


		swipeExposure = (SwipeRefreshLayout) findViewById(R.id.swipe_exposure);
		swipeExposure.setOnRefreshListener(onExposureRefreshListener);
		swipeExposure.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		swipeNotice = (SwipeRefreshLayout) findViewById(R.id.swipe_notice);
		swipeNotice.setOnRefreshListener(onNoticeRefreshListener);
		swipeNotice.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		

	}


	/**
	 * The lists change only here, on the main thread, so the adapters see changes only from this
	 * method. arg1 holds the request's forward value. Both success branches stop the refresh
	 * spinner even when the request came from a scroll.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_NOTICE_COMPLETED:
				swipeNotice.setRefreshing(false);
				if (msg.arg1 == 0) noticeLoading = false;
				List<Notice> list = (List<Notice>) msg.obj;
				// msg.arg1 carries the forward value the request was sent with, so a scroll or
				// refresh that happens meanwhile does not decide whether this page is prepended
				// or appended.
				if (msg.arg1 == 1) {
					// forward是向前获取数据
					noticeList.addAll(0, list);
				} else {
					// For example, a 7-item appended page marks the end, while a full 10-item page
					// keeps scroll loading on. Prepended pages never change the flag.
					if (list.size() < 10) {//如果小于10条数据表示没有新数据了
						noticeHasData=false;
					}
					noticeList.addAll(list);
				}
				noticeAdapter.notifyDataSetChanged();
				break;
			case GET_NOTICE_FIALURE:
				swipeNotice.setRefreshing(false);
				if (msg.arg1 == 0) noticeLoading = false;
				// obj holds the server's message when the result was not success. It is null after
				// a failed request or an exception, which gives the default text.
				String message = (String) msg.obj;
				if (message == null)
					message = "数据加载失败，请检查网络!";
				Toast.makeText(app.getApplicationContext(), message, Toast.LENGTH_LONG).show();
				;
				break;
			case GET_EXPOSURE_COMPLETED:
				swipeExposure.setRefreshing(false);
				if (msg.arg1 == 0) exposureLoading = false;
				List<Exposure> resultList = (List<Exposure>) msg.obj;
				if (msg.arg1 == 1) {
					// forward是向前获取数据
					exposureList.addAll(0, resultList);
				} else {
					if (resultList.size() < 10) {
						hasData = false;
					}
					exposureList.addAll(resultList);
				}
				exposureAdapter.notifyDataSetChanged();
				break;
			case GET_EXPOSURE_FAILURE:
				swipeExposure.setRefreshing(false);
				if (msg.arg1 == 0) exposureLoading = false;
				String result = (String) msg.obj;
				if (result == null)
					result = "数据加载失败，请检查网络!";
				Toast.makeText(app.getApplicationContext(), result, Toast.LENGTH_LONG).show();
				;
				break;
			default:
				break;
			}
		}
	};

	// 政策法规刷新
	OnRefreshListener onNoticeRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			// With nothing shown yet, this falls back to a forward-0 request anchored at the
			// current time, so the reply is appended like a first page.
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

	/**
	 * 获取政策法规信息
	 */
	private void getNoticeFromServer() {
		final int fwd = forward;
		final long ts = timestamp;
		// Runs off the main thread. The message starts as a failure carrying fwd, becomes a
		// completed message only if the whole response parses, and is sent exactly once either
		// way.
		ToolUtil.executorService.submit(new Runnable() {

			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = GET_NOTICE_FIALURE;
				msg.arg1 = fwd;
				try {
					String key = mData.getString("user_key", "");
					// forward and timestamp are captured when the request is submitted, so a
					// second trigger before this line cannot change which page is requested.
					String url = Config.HOST_URLs + "/notice?key=" + key + "&forward=" + fwd + "&timestamp=" + ts;
					String result = ToolUtil.getWebGetData(url);
					// A body equal to "failure" skips parsing and sends the failure message with a
					// null obj.
					if (!"failure".equals(result)) {
						JSONObject jsonObject = new JSONObject(result);
						String resultKey = jsonObject.getString("result");
						if ("success".equals(resultKey)) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							List<Notice> list = new ArrayList<Notice>(64);
							// Any missing field makes getString or getLong throw, which drops the
							// whole page and sends the failure message.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								Notice notice = new Notice();
								notice.setContent(obj.getString("content"));
								notice.setId(obj.getString("id"));
								notice.setCreateTime(obj.getLong("createTime"));
								notice.setTitle(obj.getString("title"));
								notice.setSource(obj.getString("source"));// 消息来源
								notice.setStatus(obj.getString("status"));// 发布状态
								notice.setUserid(obj.getString("userid"));// 发布人
								notice.setHot(obj.getString("hot"));// 是否是重点消息
								list.add(notice);
							}
							msg.what = GET_NOTICE_COMPLETED;
							msg.obj = list;
						} else {
							msg.obj = jsonObject.getString("message");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	// 暴露线索刷新
	OnRefreshListener onExposureRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (exposureList.size() == 0) {
				forward = 0;
				timestamp = AppTimeHelper.get().nowInMillis();
			} else {
				Exposure exposure = exposureList.get(0);
				forward = 1;
				timestamp = exposure.getReportTime();
			}
			getExposureFromServer();
		}
	};

	/**
	 * 从服务器端获取暴露线索信息
	 */
	private void getExposureFromServer() {
		final int fwd = forward;
		final long ts = timestamp;
		ToolUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = GET_EXPOSURE_FAILURE;
				msg.arg1 = fwd;
				StringBuilder url = new StringBuilder();
				// Unlike the notice request, this one carries no key and sends condition and
				// region empty.
				url.append(Config.HOST_URLs).append("/exposure").append("?forward=").append(fwd).append("&timestamp=")
						.append(ts).append("&condition=").append("&region=");
				String uurl = url.toString();
				try {
					String result = ToolUtil.getWebGetData(uurl);
					// A null or empty body skips parsing and sends the failure message with a null
					// obj.
					if (result != null && result.length() > 0) {
						JSONObject json = new JSONObject(result);
						String resultKey = json.getString("result");
						if ("success".equals(resultKey)) {
							JSONArray exposureJSONArray = json.getJSONArray("data");
							List<Exposure> list = new ArrayList<Exposure>();
							for (int i = 0; i < exposureJSONArray.length(); i++) {
								JSONObject jo = exposureJSONArray.getJSONObject(i);
								Exposure exposure = new Exposure();
								exposure.setRecID(jo.getString("id"));
								exposure.setSerialNo(jo.getString("serialNo"));
								exposure.setReportTime(jo.getLong("reportTime"));
								exposure.setContent(jo.getString("reportContent"));

								// Image arrays are copied one element at a time into plain string
								// lists, and an empty array gives an empty list.
								JSONArray reportImagesArray = jo.getJSONArray("reportImages");
								List<String> reportImages = new ArrayList<String>();
								for (int j = 0; j < reportImagesArray.length(); j++) {
									reportImages.add(reportImagesArray.getString(j));
								}
								exposure.setReportImages(reportImages);
								exposure.setReportAddress(jo.getString("reportAddress"));
								exposure.setCloseTime(jo.getLong("closeTime"));
								exposure.setCloseResult(jo.getString("closeResult"));

								JSONArray closeImagesArray = jo.getJSONArray("closeImages");
								List<String> closeImages = new ArrayList<String>();
								for (int j = 0; j < closeImagesArray.length(); j++) {
									closeImages.add(closeImagesArray.getString(j));
								}
								exposure.setCloseImages(closeImages);
								exposure.setStatus(jo.getString("status"));
								exposure.setEvaluation(jo.getString("evaluation"));
								exposure.setSatisfaction(jo.getString("satisfaction"));
								list.add(exposure);
							}
							msg.what = GET_EXPOSURE_COMPLETED;
							msg.obj = list;
						} else {
							msg.obj = json.getString("message");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	// 点击每一条条目打开新界面
	OnItemClickListener onItemExprosureClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the backing list directly because the adapter is built on the same
			// list. The entity travels in the intent, so it must be Serializable or Parcelable for
			// this putExtra call to compile.
			Exposure exposure = exposureList.get(position);
			Intent intent = new Intent(InformationActivity.this, ExposureDetailActivity.class);
			intent.putExtra("data", exposure);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}

	};

	// 点击每一条条目打开新界面
	OnItemClickListener onItemNoticeClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Notice notice = noticeList.get(position);
			Intent intent = new Intent(InformationActivity.this, NoticeDetailActivity.class);
			intent.putExtra("data", notice);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}
	};

	OnCheckedChangeListener onCheckedChange = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Only one swipe layout is visible at a time. Notifying the newly shown tab's adapter
			// redraws rows that changed while it was hidden, and change records the tab.
			switch (checkedId) {
			case R.id.radio_two:
				change=0;
				swipeExposure.setVisibility(View.VISIBLE);
				swipeNotice.setVisibility(View.GONE);
				exposureAdapter.notifyDataSetChanged();
				break;
			case R.id.radio_three:
				change=1;
				swipeExposure.setVisibility(View.GONE);
				swipeNotice.setVisibility(View.VISIBLE);
				noticeAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every scroll state change on either list resets the shared direction to append. This way
		// a forward value of 1 left by an earlier refresh is not reused by the scroll load below.
		forward = 0;
		int size, lastVisiblePosition = view.getLastVisiblePosition();
		switch (view.getId()) {
		case R.id.lv_exposure:
			// Loading only happens once the list has stopped scrolling.
			if ((scrollState == SCROLL_STATE_IDLE) && hasData) {
				size = exposureList.size();
				// This prefetches when the last visible row is within 3 of the end. For example,
				// size 10 and last position 8 gives 2 and triggers a load. An empty list is
				// skipped because it has no last item to anchor on.
				if (size > 0 && size - lastVisiblePosition < 3 && !exposureLoading) {
					exposureLoading = true;
					// The older page is anchored on the last row's report time, so the server
					// returns items that come after it.
					timestamp = exposureList.get(size-1).getReportTime();
					getExposureFromServer();
				}
			}
			break;
		// Same prefetch rule as for exposures, gated by noticeHasData and noticeLoading and
		// anchored on the last notice's create time.
		case R.id.lv_notice:
			if ((scrollState == SCROLL_STATE_IDLE) && noticeHasData) {
				size = noticeList.size();
				if (size > 0 && size - lastVisiblePosition < 3 && !noticeLoading) {
					noticeLoading = true;
					timestamp = noticeList.get(size-1).getCreateTime();
					getNoticeFromServer();
				}
			}
			break;
		}

	}
}
