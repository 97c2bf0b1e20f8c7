/*
 * Shows the current user's to-do events in a pull-to-refresh list and opens the detail screen for
 * a tapped row or its more icon. onCreate only builds the views, and initData runs on each
 * onResume while the app reports a connection and on each pull-down. initData fetches and parses
 * one page of events on the shared executor, then posts the result to mHandler. The handler runs
 * on the main thread, refills eventList in place and switches between the list, the count badge
 * and the empty placeholder. eventList is the same list object the adapter reads, so it must be
 * changed in place, never reassigned.
 */
package com.zenritro.hezz2.business.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.EventToDoAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待办事件
 */
public class EventTodoActivity extends BaseActivity
        implements EventToDoAdapter.ivToDoMoreOnClickListener {
    private ListView lvEVENT;
    /**
     * Created once in initView and handed to the adapter; the handler and both click paths index
     * into this instance, so it is cleared and refilled, never replaced.
     */
    private List<Event> eventList;
    private SwipeRefreshLayout mSwipelayout;
    private EventToDoAdapter eventToDoAdapter;
    private TextView mTvToDoCount;
    private Button btnBack;

    private int todoCount = 0;
    private int page = 1;

    /**
     * 消息处理
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread after every fetch. Both outcomes dismiss the waiting dialog and
        // stop the refresh spinner; a failure keeps the previous rows and only shows a toast,
        // while a success replaces all rows.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitingDialog();
            mSwipelayout.setRefreshing(false);
            switch (msg.what) {
                case BaseConstant.RESULT_FAILURE:
                    Toast.makeText(EventTodoActivity.this, "暂无记录", Toast.LENGTH_LONG).show();
                    break;
                case BaseConstant.RESULT_SUCCESS:
                    // Clearing before adding makes each success a full replacement, so a refresh
                    // never duplicates rows.
                    eventList.clear();
                    eventList.addAll((List<Event>) msg.obj);
                    // An empty success hides the list and count and shows the placeholder. This
                    // also covers a server "failure" string and a resCode other than 1.
                    if (eventList.size() <= 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                        mSwipelayout.setVisibility(View.GONE);
                        mTvToDoCount.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        mSwipelayout.setVisibility(View.VISIBLE);
                        mTvToDoCount.setVisibility(View.VISIBLE);
                        // The badge counts the rows of this single response, e.g. 12 rows from the
                        // server shows "12"; it is not a separate total.
                        mTvToDoCount.setText(eventList.size() + "");
                        eventToDoAdapter.notifyDataSetChanged();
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
        // Must be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_event_todo);
        // No data is requested here; the first load comes from onResume, which runs after
        // onCreate, so the views and list exist before any response arrives.
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        mTvToDoCount = (TextView) findViewById(R.id.event_todo_count);

        eventList = new ArrayList<>();
        lvEVENT = (ListView) findViewById(R.id.id_listview);
        lvEVENT.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // position maps directly into eventList because the adapter is backed by the same
                // list.
                Event eventData = eventList.get(position);
                Intent eventintent = new Intent(EventTodoActivity.this, EventDetailActivity.class);
                eventintent.putExtra("__type__", EventType.TODO.name());
                eventintent.putExtra("data", eventData);
                startActivity(eventintent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        });
        eventToDoAdapter = new EventToDoAdapter(EventTodoActivity.this, eventList);
        lvEVENT.setAdapter(eventToDoAdapter);
        eventToDoAdapter.setIvToDoMoreOnClickListener(this);

        mSwipelayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mSwipelayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-down repeats the same first-page request and replaces the list through
                // the handler.
                initData();

            }
        });
        // 设置下拉刷新的样式
        mSwipelayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }


    /**
     * 获取待办列表
     */
    private void initData() {
        // mHandler dismisses the dialog whichever result is posted.
        showWaitingDialog(R.string.dialog_parts_title);
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The message starts as a failure so the catch block can send it unchanged.
                Message msg = mHandler.obtainMessage();
                msg.what = BaseConstant.RESULT_FAILURE;
                List<Event> list = new ArrayList<>();
                try {
                    // Asks for page 1 with a page size of 40 for the logged-in user; this screen
                    // has no further paging.
                    String url = Config.HOST_URLs3 + "/eventMgr/v1/event/toDoTasks?userId=" + user.getId() + "&pageNum=" + 1 + "&pageSize=40";
                    String result = ToolUtil.getWebGetData(url);
                    // Any response other than the literal "failure", and any resCode other than 1,
                    // still ends as a success carrying the rows collected so far, possibly none.
                    if (!"failure".equals(result)) {
                        JSONObject jsonObj = new JSONObject(result);
                        int resCode = jsonObj.optInt("resCode");

                        if (resCode == 1) {
                            JSONArray dataArr = jsonObj.getJSONObject("data")
                                    .getJSONArray("list");
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject eventInfo = dataArr.getJSONObject(i);
                                Event event = new Event();

                                String id = eventInfo.optString("id");
                                String reportperson = eventInfo.optString("reportperson");
                                String serialno = eventInfo.optString("serialno");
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
                                // optString returns an empty string for a missing field and optInt
                                // returns 0, so a flag like isexposure is false unless the server
                                // sends 1.
                                String status = ToolUtil.getStatusStr(statusStr);

                                event.setId(id);
                                event.setReportUser(reportperson);
                                event.setSerialNo(serialno);
                                // Parses the creation time in the given pattern into epoch
                                // milliseconds; an exception here aborts the whole response and
                                // the handler receives a failure.
                                event.setCreateTime(DateUtil.parseDate(createTime, "yyyy-MM-dd HH:mm:ss").getTime());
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

                                list.add(event);
                            }
                        }
                    }
                    msg.what = BaseConstant.RESULT_SUCCESS;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Sends the preset failure with msg.obj unset, so rows parsed before the
                    // exception are discarded.
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 加载待办事件工单列表
        if (app.isConnected()) {
            // Reloading on every resume means returning from the detail screen fetches the list
            // again.
            initData();
        }
    }

    /**
     * 监听返回按钮
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to finishActivity before the default key handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void itemIvClick(View view) {
        // Expects the adapter to have stored the row position as an Integer tag on the clicked
        // icon; the icon then opens the same detail screen as tapping the row.
        int toDoposition = (Integer) view.getTag();
        Event todoevent = eventList.get(toDoposition);
        Intent eventIntent = new Intent(this, EventDetailActivity.class);
        eventIntent.putExtra("__type__", EventType.TODO.name());
        eventIntent.putExtra("data", todoevent);
        startActivity(eventIntent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }
}
