/*
 * Lists events traced by the current user, loaded 40 at a time and appended as the user scrolls
 * near the bottom. initData fetches page mPageNum on the shared executor and posts the parsed rows
 * to mHandler, which appends them to eventList on the main thread. Pull-to-refresh, the region
 * picker and the mode button each reset to an empty list and page 1 before fetching. The scroll
 * listener advances mPageNum and the failure branch rolls it back. The waiting dialog serves as
 * the in-flight marker that keeps scrolling from starting a second page load.
 */
package com.zenritro.hezz2.business.event;

import android.content.Intent;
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
import com.zenritro.hezz2.adapter.EventAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.CityPickerFragment;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTraceActivity extends BaseActivity implements
        CityPickerFragment.OnCityChangedListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private ListView lvEvent;
    private EventAdapter eventAdapter;
    private List<Event> eventList;
    private SwipeRefreshLayout mSwipelayout;
    private CityPickerFragment cityPickerFragment;
    private Button btnRegion, btnBack, btnMy;
    private TextView tvRegionName;
    /**
     * Holds the last region name chosen in the picker; it is only displayed and stays unchanged
     * when the picker reports no province.
     */
    private String regionName = "";
    private int forward = 0;

    /**
     * 1-based page requested by the next initData call; callers set it before calling, and the
     * handler undoes an increment when that page fails.
     */
    private int mPageNum = 1; // 页数
    /**
     * Written by the worker thread from the server's isLastPage flag and read by the scroll
     * listener to stop paging; it keeps its previous value when a response carries no usable data.
     */
    boolean isLastPage = false; // 是否是最后一页


    private Handler mHandler = new Handler() {
        // Runs on the main thread after each fetch. It always stops the spinner and dismisses the
        // dialog, which also lets the next scroll-triggered load start.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mSwipelayout.setRefreshing(false);
            hideWaitingDialog();

            switch (msg.what) {
                case BaseConstant.RESULT_FAILURE:
                    // Example: scrolling raised the page from 2 to 3 and page 3 failed, so it
                    // returns to 2 and the next idle scroll near the bottom asks for page 3 again.
                    // Page 1 is never lowered.
                    if (mPageNum > 1) {
                        mPageNum -= 1; // 加载失败，页数回退
                    }
                    Toast.makeText(EventTraceActivity.this, "暂无记录", Toast.LENGTH_LONG).show();
                    break;
                case BaseConstant.RESULT_SUCCESS:
                    // Appends instead of replacing, so every path that wants a fresh list must
                    // clear eventList and set mPageNum to 1 before calling initData.
                    eventList.addAll((List<Event>) msg.obj);
                    // The placeholder appears only when nothing has been loaded at all; an empty
                    // later page leaves the existing rows visible.
                    if (eventList.size() <= 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                        mSwipelayout.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        mSwipelayout.setVisibility(View.VISIBLE);
                        eventAdapter.notifyDataSetChanged();
                    }
                    break;
                default:

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_event_track);
        initView();
        // This screen loads only once at creation; onResume adds no reload.
        initData();
    }


    private void initView() {
        eventList = new ArrayList<>();
        cityPickerFragment = (CityPickerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fgmt_citypicker);
        // The picker is registered as the listener and starts hidden; the region button toggles
        // it.
        cityPickerFragment.setOnCityChangedListener(this);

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

        btnMy = (Button) findViewById(R.id.btn_my);
        btnMy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's label is used as the mode state. Both branches clear the list and
                // reload from page 1.
                eventList.clear();
                mPageNum = 1;
                // The label is compared with the exact spacing used when setting it, so both
                // literals must change together.
                if ("我  的".equals(btnMy.getText())) {
                    btnMy.setText("全 区");
                    forward = 0;
                    tvRegionName.setText("");
                    initData();
                } else {
                    btnMy.setText("我  的");
                    tvRegionName.setText("全 区");
                    forward = 0;
                    initData();
                }
            }
        });


        tvRegionName = (TextView) findViewById(R.id.tv_regionname);

        lvEvent = (ListView) findViewById(R.id.id_listview);

        mSwipelayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mSwipelayout.setOnRefreshListener(this);
        mSwipelayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The adapter receives the same list object that the handler appends to and the reset
        // paths clear.
        eventAdapter = new EventAdapter(EventTraceActivity.this, eventList);
        lvEvent.setAdapter(eventAdapter);
        lvEvent.setOnItemClickListener(onItemClick);
        // Scroll-state changes drive loading of further pages through onScrollStateChanged.
        lvEvent.setOnScrollListener(this);
    }

    private void initData() {
        // Shown on the main thread before the task is submitted, so it is already visible when
        // onScrollStateChanged checks it.
        showWaitingDialog(R.string.dialog_project_title);
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Built with failure as the default; the finally block posts it exactly once on
                // every path.
                Message msg = mHandler.obtainMessage();
                msg.what = BaseConstant.RESULT_FAILURE;
                List<Event> list = new ArrayList<>();

                try {
                    // The request carries only the user id, the current page and a page size of
                    // 40.
                    String url = Config.HOST_URLs3 + "/eventMgr/v1/event/getTraceTask?userId=" + user.getId() +
                            "&pageNum=" + mPageNum +
                            "&pageSize=40";
                    String result = ToolUtil.getWebGetData(url);
                    // A null or empty response skips parsing and is reported as a success with no
                    // rows, which appends nothing.
                    if (result != null && result.length() > 0) {
                        JSONObject jsonObj = new JSONObject(result); // 获取正文
                        int resCode = jsonObj.optInt("resCode");
                        if (resCode == 1) {
                            JSONObject mDataObj = jsonObj.getJSONObject("data");
                            // getJSONObject and getBoolean throw when their key is missing,
                            // turning the whole page into a failure.
                            isLastPage = mDataObj.getBoolean("isLastPage"); // 是否是最后一页
                            JSONArray dataArr = mDataObj.getJSONArray("list");
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject eventInfo = dataArr.getJSONObject(i);
                                Event event = new Event();

                                String id = eventInfo.optString("id");
                                String reportperson = eventInfo.optString("reportperson");
                                String serialno = eventInfo.optString("serialno");
                                String eventlevel = eventInfo.optString("eventlevel");
                                String statusStr = eventInfo.optString("status");
                                String content = eventInfo.optString("content");
                                String createTime = eventInfo.optString("createtime");
                                String address = eventInfo.optString("address");
                                int isPrivary = eventInfo.optInt("isprivary");
                                int isExposure = eventInfo.optInt("isexposure");
                                String reachName = eventInfo.optString("eventreachname");
                                String istrue = eventInfo.optString("istrue");
                                String eventversion = eventInfo.optString("eventversion");
                                String eventreachid = eventInfo.optString("eventreachid");
                                int simpleflag = eventInfo.optInt("simpleflag");
                                String eventresource = eventInfo.optString("eventresource");
                                String showUrl = eventInfo.optString("showUrl");
                                // optDouble yields NaN for a missing longitude, whereas getDouble
                                // on latitude throws, so a row without latitude makes the entire
                                // page fail.
                                double longitude = eventInfo.optDouble("longitude");
                                double latitude = eventInfo.getDouble("latitude");
                                String status = ToolUtil.getStatusStr(statusStr);

                                event.setId(id);
                                event.setReportUser(reportperson);
                                event.setSerialNo(serialno);
                                event.setEventLevel(eventlevel);
                                // Time strings that this helper treats as null, empty or zero are
                                // stored as 0 instead of being parsed.
                                if (Strings.isNullOrEmptyOrZero(createTime)) {
                                    event.setCreateTime(0);
                                } else {
                                    event.setCreateTime(DateUtil.parseDate(createTime, "yyyy-MM-dd HH:mm:ss").getTime());
                                }
                                event.setAddress(address);
                                event.setStatus(status);
                                event.setContent(content);
                                event.setIsExposure(isExposure == 1);
                                event.setIsAnonymity(isPrivary == 1);
                                event.setReachName(reachName);
                                event.setIstrue(istrue);
                                event.setEventversion(eventversion);
                                event.setSimpleflag(simpleflag);
                                event.setReachID(eventreachid);
                                event.setEventresource(eventresource);
                                event.setShowUrl(showUrl);
                                event.setLongitude(longitude);
                                event.setLatitude(latitude);
                                list.add(event);
                            }
                        }
                    }
                    // Also reached when resCode is not 1, so such a response counts as an empty
                    // successful page.
                    msg.what = BaseConstant.RESULT_SUCCESS;
                    msg.obj = list;
                } catch (Exception e) {
                    msg.what = BaseConstant.RESULT_FAILURE;
                    e.printStackTrace();
                } finally {
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Nothing is refreshed on resume, so returning from the detail screen keeps the loaded
        // rows and page.
        super.onResume();
    }


    @Override
    public void onCityChanged(String provinceId, String provinceName, String cityId, String cityName,
                              String disId, String disName, String streetId, String streetName) {
        forward = 0;
        // Picks the most specific level whose id and all parent ids are non-empty. For example,
        // province and city ids set with an empty district id shows the city name. With no
        // province id, the previous regionName is kept.
        if (disId != null && !"".equals(disId) && cityId != null && !"".equals(cityId)
                && provinceId != null && !"".equals(provinceId)) {
            this.regionName = disName;
        } else if (cityId != null && !"".equals(cityId) && provinceId != null && !"".equals(provinceId)) {
            this.regionName = cityName;
        } else if (provinceId != null && !"".equals(provinceId)) {
            this.regionName = provinceName;
        }
        tvRegionName.setText(regionName);
        // Starts from an empty list and page 1.
        eventList.clear();
        mPageNum = 1;
        initData();
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Event event = eventList.get(position);
            Intent eventintent = new Intent(EventTraceActivity.this, EventDetailActivity.class);
            // TRACE tells the detail screen the event came from this list.
            eventintent.putExtra("__type__", EventType.TRACE.name());
            eventintent.putExtra("data", event);
            startActivity(eventintent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        }
    };


    /**
     * 监听到滑动状态变化以及滑动至底部时, 进行加载更多功能
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only when scrolling stops, not on each scroll callback.
        if (scrollState == SCROLL_STATE_IDLE) { // 当屏幕停止滚动时
            // Once the server has flagged the last page, this toast appears on every idle scroll.
            if (isLastPage) {
                ToastUtils.show(mContext, "没有更多数据了！");
                return;
            }

            // 判断是否滚动到底部
            int lastPosition = lvEvent.getLastVisiblePosition();
            // Loads when fewer than three rows lie past the last visible position. With 40 rows,
            // last visible index 38 gives 2 and loads; index 37 gives 3 and does not.
            if (eventList.size() > 0 && eventList.size() - lastPosition < 3) { // 距离底部还有2条数据的时候，加载下一页
                // A showing dialog means a fetch is still running, so the page is not advanced
                // twice.
                if (!waitingDialog.isShowing()) { // 等待框未显示
                    mPageNum += 1; // 页数加1
                    initData(); // 加载数据
                }
            }
        }
    }

    /**
     * Required by the listener interface; paging relies only on the state change above.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    /**
     * 下拉刷新的响应事件
     */
    @Override
    public void onRefresh() {
        // Clearing first keeps page 1 from being appended to rows already shown.
        eventList.clear();
        mPageNum = 1;
        initData();
    }
}
