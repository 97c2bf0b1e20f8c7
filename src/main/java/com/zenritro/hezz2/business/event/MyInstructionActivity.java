/*
 * Shows the events the current user has given instructions on, loaded from the server's
 * myInstruction endpoint, in a list that can be pulled to refresh. Each resume (when the app
 * reports a connection) and each swipe calls initData. initData fetches and parses the JSON on a
 * shared executor thread, then posts the resulting Event list to mHandler. mHandler runs on the UI
 * thread, copies the events into eventList, sorts it, refreshes the adapter and toggles the empty
 * view. eventList is the one list shared by the adapter, the handler and the item click listener.
 */
package com.zenritro.hezz2.business.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.InstructionAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.EventComment;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.MathUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List screen for the user's own instructed events; clicks on the leader-instructions image come
 * through onClick.
 */
public class MyInstructionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mLeaderInstructions;
    private Button btnBack;
    /**
     * The same instance is handed to the adapter in initView, so it is only refilled in place
     * (clear and addAll), never reassigned.
     */
    private List<Event> eventList;
    /**
     * Passed to the adapter as its tag; stays 0 on this screen.
     */
    private int instructionTag = 0;
    private ListView lvEvent;
    private SwipeRefreshLayout mSwipelayout;
    private InstructionAdapter mAdapter;
    /**
     * Event count received from the launching intent; used only to work out page.
     */
    private int myInstructCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window features requested
        // after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_event_mycomments);
        String myInstruct = getIntent().getStringExtra("myInstructEvent");
        myInstructCount = MathUtil.toInteger(myInstruct);
        // number of pages of 40 items
        if (myInstructCount != 0) {
            // For example, 85 events give 85 % 40 = 5, so page = 85 / 40 + 1 = 3, while 80 gives
            // exactly 2; a count of 0 leaves page at 0.
            if (myInstructCount % 40 == 0) {
                page = myInstructCount / 40;
            } else {
                page = myInstructCount / 40 + 1;
            }
        }
        initView();
    }

    private void initView() {
        // Created before the adapter at the end of this method, so the adapter is bound to this
        // list.
        eventList = new ArrayList<>();
        mLeaderInstructions = (ImageView) findViewById(R.id.leader_instructions_iv);
        mLeaderInstructions.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        lvEvent = (ListView) findViewById(R.id.id_listview);
        mSwipelayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        // A pull-down reloads the same request; the spinner is switched off again in mHandler.
        mSwipelayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        mSwipelayout.setColorScheme(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The adapter receives eventList itself, so the handler's later changes show after
        // notifyDataSetChanged.
        mAdapter = new InstructionAdapter(MyInstructionActivity.this, eventList, instructionTag);
        lvEvent.setAdapter(mAdapter);
        lvEvent.setOnItemClickListener(onItemClick);
    }

    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * there and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops the refresh spinner whatever the outcome of the request.
            mSwipelayout.setRefreshing(false);
            switch (msg.what) {
                case BaseConstant.RESULT_FAILURE:
                    Toast.makeText(MyInstructionActivity.this, "暂无记录", Toast.LENGTH_LONG).show();
                    break;
                case BaseConstant.RESULT_SUCCESS:
                    // 成功获取我的批示
                    eventList.clear();
                    // msg.obj is the ArrayList<Event> built in initData, hence the unchecked cast.
                    eventList.addAll((List<Event>) msg.obj);
                    // Order comes from Event's own compareTo, which Collections.sort requires
                    // Event to implement.
                    Collections.sort(eventList);
                    mAdapter.notifyDataSetChanged();
                    Collections.sort(eventList);
                    mAdapter.notifyDataSetChanged();
                    // An empty result still arrives as RESULT_SUCCESS, for example when the server
                    // answers "failure" or a non-success result, and then the empty layout
                    // replaces the list.
                    if (eventList.size() <= 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                        mSwipelayout.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        mSwipelayout.setVisibility(View.VISIBLE);
                        Collections.sort(eventList);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uses the clicked position directly as an index into eventList, relying on the adapter
     * showing that list in the same order.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Event ev = eventList.get(position);
            Intent intent = new Intent(MyInstructionActivity.this, EventDetailActivity.class);
            // Tells EventDetailActivity which kind of event list the data came from.
            intent.putExtra("__type__", EventType.MYINSTRUCTION.name());
            // Passing the Event as an extra requires Event to be Serializable or Parcelable.
            intent.putExtra("data", ev);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        }
    };

    /**
     * Page count derived in onCreate from the intent's event count at 40 events per page.
     */
    private int page = 0;

    private void initData() {
        // Runs the network call and parsing off the UI thread; results return only through
        // mHandler.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                // Starts as failure; switched to success only after the whole response has been
                // handled.
                msg.what = BaseConstant.RESULT_FAILURE;
                List<Event> list = new ArrayList<>();
                try {
                    // 获取我的批示事件
                    String url = Config.HOST_URLs + "/event/myInstruction?key="
                            + user.getKey() + "&pagenumber=0&pagesize=40&userid="
                                + user.getId();
                    String jsonString = ToolUtil.getWebGetData(url);
                    // ToolUtil.getWebGetData signals a failed request with the literal string
                    // "failure"; then the list stays empty.
                    if (!"failure".equals(jsonString)) {
                        JSONObject jsonObj = new JSONObject(jsonString);
                        String jsonResult = jsonObj.getString("result");
                        if ("success".equals(jsonResult)) {
                            JSONArray jsonArray = jsonObj.getJSONArray("events");
                            // Each getString, getInt or getJSONArray throws JSONException on a
                            // missing key, which aborts the whole batch rather than skipping one
                            // event.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Event event = new Event();
                                String id = jsonObject.getString("id");
                                String reportUser = jsonObject.getString("reportUser");
                                String serialNo = jsonObject.getString("serialno");
                                String status = jsonObject.getString("status");
                                String content = jsonObject.getString("content");
                                String createTimeStr = jsonObject.getString("createtime");
                                String address = jsonObject.getString("address");
                                int isPrivary = jsonObject.getInt("isprivary");// 是否匿名
                                // The value 1 marks the event as exposed; any other value means
                                // not exposed.
                                int exposure = jsonObject.getInt("exposure");// 是否曝光
                                String lastUser = jsonObject.getString("lastUser");
                                JSONArray jsonReportImages = jsonObject
                                        .getJSONArray("reportImages");
                                List<String> imageUrls = new ArrayList<>();
                                for (int j = 0; j < jsonReportImages.length(); j++) {
                                    imageUrls.add(jsonReportImages.getString(j));
                                }
                                JSONArray closeImages = jsonObject.getJSONArray("closeImages");
                                List<String> dealImages = new ArrayList<>();
                                for (int k = 0; k < closeImages.length(); k++) {
                                    dealImages.add(closeImages.getString(k));
                                }
                                // 音频
                                if (jsonObject.has("audios")){
                                    JSONArray jsonAudios = jsonObject.getJSONArray("audios");
                                    List<String> audios = new ArrayList<>();
                                    for (int l = 0; l < jsonAudios.length(); l++) {
                                        audios.add(jsonAudios.getString(l));
                                    }
                                    event.setAudios(audios);
                                }
                                // 视频
                                if (jsonObject.has("videos")){
                                    JSONArray jsonVideos = jsonObject.getJSONArray("videos");
                                    List<String> videos = new ArrayList<>();
                                    for (int l = 0; l < jsonVideos.length(); l++) {
                                        videos.add(jsonVideos.getString(l));
                                    }
                                    event.setVideos(videos);
                                }
                                // Each instruction entry becomes an EventComment holding the
                                // responder's id, name, department, time, text and tache id.
                                JSONArray instructions = jsonObject.getJSONArray("instructions");
                                List<EventComment> commentLists = new ArrayList<>();
                                for (int k = 0; k < instructions.length(); k++) {
                                    JSONObject jsonObj1 = instructions.getJSONObject(k);
                                    EventComment c = new EventComment();
                                    c.setUserId(jsonObj1.getString("respuserid"));
                                    c.setUsername(jsonObj1.getString("respusername"));
                                    c.setTime(jsonObj1.getString("resptime"));
                                    c.setContent(jsonObj1.getString("respcontent"));
                                    c.setDept(jsonObj1.getString("respuserdept"));
                                    c.setTacheId(jsonObj1.getString("tacheid"));
                                    commentLists.add(c);
                                }
                                event.setComments(commentLists);
                                // 对事件的以下属性进行赋值
                                status = ToolUtil.getStatusStr(status);
                                event.setId(id);
                                event.setReportUser(reportUser);
                                event.setSerialNo(serialNo);
                                // Parses the server timestamp with the given pattern and stores it
                                // as epoch milliseconds.
                                event.setCreateTime(DateUtil
                                        .parseDate(createTimeStr,
                                                "yyyy-MM-dd HH:mm:ss").getTime());
                                event.setAddress(address);
                                event.setStatus(status);
                                event.setContent(content);
                                event.setLastUser(lastUser);
                                event.setReportImages(imageUrls);
                                event.setDealImages(dealImages);
                                event.setIsExposure(exposure == 1);
                                event.setIsAnonymity(isPrivary == 1);
                                list.add(event);
                            }
                        }
                    }
                    // Reached whether or not any events were parsed, so the handler also receives
                    // empty lists as success.
                    msg.what = BaseConstant.RESULT_SUCCESS;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the detail screen refreshes the list; skipped
        // when the app reports no connection.
        if (app.isConnected()) {
            initData();
        }
    }

    @Override
    public void onClick(View view) {
        // Opens InstructionActivity, ends this screen and applies the slide-in-from-right
        // animation.
        if (view.getId() == R.id.leader_instructions_iv) {
            Intent intent = new Intent(MyInstructionActivity.this,
                    InstructionActivity.class);
            startActivity(intent);
            MyInstructionActivity.this.finishActivity();
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_from_left);
        }
    }
}
