/*
 * Shows a pull-to-refresh list of events that carry instructions for the logged-in user, and opens
 * the tapped one in EventDetailActivity. A task on ToolUtil.executorService fetches the first page
 * from the server. It turns each JSON object into an Event with its images, media and instruction
 * comments, then posts the list to mHandler. The handler runs on the main thread; it replaces
 * eventList, sorts it and refreshes InstructionAdapter, which holds that same list instance.
 * onResume starts the fetch whenever the app reports a connection, so the list reloads each time
 * the screen comes back to the foreground.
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
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.EventComment;
import com.zenritro.hezz2.util.AppUtil;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.MathUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstructionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mMyInstructions;
    private List<Event> eventList;
    private ListView lvEvent;
    private Button btnBack;

    private SwipeRefreshLayout swipeLayout;
    private InstructionAdapter mInstructionAdapter;
    /**
     * Passed to InstructionAdapter when it is built; the shown code never changes it from 1.
     */
    private int instructionTag = 1;
    /**
     * Instruction count taken from the launching Intent's "instructEvent" extra in onCreate.
     */
    private int inStructCount = 0;
    /**
     * Number of 40-item pages needed to hold inStructCount, which is the count divided by 40 and
     * rounded up; it stays 0 when the count is 0.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_event_comments);
        inStructCount = MathUtil.toInteger(getIntent().getStringExtra("instructEvent"));//获取通知指令数目
        if (inStructCount != 0) {
            if (inStructCount % 40 == 0) {//用取模即能获取是否可以被整除，又可以算出商，不用在单独进行判断
                // Exact multiple: 80 instructions give 80 / 40 = 2 pages.
                page = inStructCount / 40;
            } else {
                // A remainder needs one more page: 85 gives 85 / 40 = 2, plus 1, so 3 pages.
                page = (inStructCount / 40) + 1;
            }
        }
        initView();
    }

    private void initView() {
        mMyInstructions = (ImageView) findViewById(R.id.my_instructions_iv);
        mMyInstructions.setOnClickListener(this);
        // Users whose role string equals the GZRY role name get no shortcut to
        // MyInstructionActivity; INVISIBLE keeps the icon's space in the layout but does not draw
        // it.
        if (app.getLoginUser().getRoles().equals(AppRole.GZRY.getName())) { //共执人员
            mMyInstructions.setVisibility(View.INVISIBLE);
        }

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        eventList = new ArrayList<Event>();
        lvEvent = (ListView) findViewById(R.id.id_listview);
        // The adapter holds this same eventList instance, so the handler refreshes the rows by
        // changing this list and calling notifyDataSetChanged, without building a new adapter.
        mInstructionAdapter = new InstructionAdapter(this, eventList,instructionTag);
        lvEvent.setAdapter(mInstructionAdapter);
        lvEvent.setOnItemClickListener(onItemClick);
        if (AppUtil.judgeRole(app.getLoginUser().getRoles(), AppRole.GZRY)) {
            //共执人员 隐藏按钮
            mMyInstructions.setVisibility(View.INVISIBLE);
        }

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        // Pull-to-refresh reruns the same first-page fetch that onResume starts; the handler stops
        // the spinner on any result.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        swipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * Runs the network request and the JSON parsing off the main thread and only hands the result
     * to mHandler, so no view is touched here.
     */
    private void initData() {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // what starts as 10007 (toast "no records"); the success path changes it to 10006,
                // and any exception sends 10007 so the swipe spinner stops.
                Message message = mHandler.obtainMessage();
                message.what = BaseConstant.RESULT_FAILURE;
                List<Event> data = new ArrayList<Event>(16);
                try {
                    // Always asks for page 0 with 40 items, identified by the user's key and id;
                    // the body is then compared with the literal "failure".
                    String resp = ToolUtil.getWebGetData(Config.HOST_URLs + "/event/instruction?key=" + user.getKey() + "&pagenumber=0&pagesize=40&userid=" + user.getId());
                    // A "failure" body, or a result other than "success", skips parsing but still
                    // reaches the success message below with an empty list, so the handler shows
                    // the empty view rather than the toast.
                    if (!"failure".equals(resp)) {
                        JSONObject json = new JSONObject(resp);
                        if ("success".equals(json.getString("result"))) {
                            JSONArray jsons = json.getJSONArray("events");
                            JSONObject jsonObj;
                            // A missing required key or a wrong type makes a JSONObject getter
                            // throw, which jumps to the catch and drops every event of this
                            // response, not just the bad one.
                            for (int i = 0, len = jsons.length(); i < len; i++) {
                                jsonObj = jsons.getJSONObject(i);
                                Event event = new Event();
                                String id = jsonObj.getString("id");
                                String reportUser = jsonObj.getString("reportUser");
                                String serialNo = jsonObj.getString("serialno");
                                String status = jsonObj.getString("status");
                                String content = jsonObj.getString("content");
                                String createTime = jsonObj.getString("createtime");
                                String address = jsonObj.getString("address");
                                int isPrivary = jsonObj.getInt("isprivary");     //是否保密
                                int exposure = jsonObj.getInt("exposure");       //是否曝光
                                String lastUser = jsonObj.getString("lastUser"); // 上一步执行人
                                JSONArray images = null;
                                // 上报图片
                                images = jsonObj.getJSONArray("reportImages");
                                List<String> reportImages = new ArrayList<String>();
                                for (int ii = 0, size = images.length(); ii < size; ii++) {
                                    reportImages.add(images.getString(ii));
                                }
                                // 处置图片
                                images = jsonObj.getJSONArray("closeImages");
                                List<String> dealImages = new ArrayList<String>();
                                for (int j = 0, size = images.length(); j < size; j++) {
                                    dealImages.add(images.getString(j));
                                }

                                // Audio and video arrays are optional; when they are absent the
                                // setter is not called and the Event keeps its own default.
                                if (jsonObj.has("audios")) {
                                    JSONArray audios = jsonObj.getJSONArray("audios");
                                    List<String> audiosUrl = new ArrayList<String>();
                                    for (int j = 0, size = audios.length(); j < size; j++) {
                                        audiosUrl.add(audios.getString(j));
                                    }
                                    event.setAudios(audiosUrl);
                                }
                                if (jsonObj.has("videos")) {
                                    JSONArray videos = jsonObj.getJSONArray("videos");
                                    List<String> videosUrl = new ArrayList<String>();
                                    for (int j = 0, size = videos.length(); j < size; j++) {
                                        videosUrl.add(videos.getString(j));
                                    }
                                    event.setVideos(videosUrl);
                                }
                                //单个事件的审批批注信息
                                JSONArray instructionsJson = jsonObj.getJSONArray("instructions");
                                // Each entry of "instructions" becomes an EventComment, and all
                                // six of its keys are required.
                                List<EventComment> comments = new ArrayList<EventComment>();
                                for (int ii = 0, size = instructionsJson.length(); ii < size; ii++) {
                                    JSONObject eventObject = instructionsJson.getJSONObject(ii);
                                    EventComment comment = new EventComment();
                                    comment.setUserId(eventObject.getString("respuserid"));
                                    comment.setUsername(eventObject.getString("respusername"));
                                    comment.setTime(eventObject.getString("resptime"));
                                    comment.setContent(eventObject.getString("respcontent"));
                                    comment.setDept(eventObject.getString("respuserdept"));
                                    comment.setTacheId(eventObject.getString("tacheid"));
                                    comments.add(comment);
                                }
                                event.setComments(comments);
                                String statusStr = ToolUtil.getStatusStr(status);
                                event.setId(id);
                                event.setReportUser(reportUser);
                                event.setSerialNo(serialNo);
                                // createtime must match the yyyy-MM-dd HH:mm:ss pattern; the Event
                                // stores it as epoch milliseconds from the parsed Date.
                                event.setCreateTime(DateUtil.parseDate(createTime, "yyyy-MM-dd HH:mm:ss").getTime());
                                event.setAddress(address);
                                event.setStatus(statusStr);
                                event.setContent(content);
                                event.setLastUser(lastUser);
                                event.setReportImages(reportImages);
                                event.setDealImages(dealImages);
                                // Only the value 1 maps to true, and 0 or any other integer means
                                // false; the isprivary flag on the next line follows the same
                                // rule.
                                event.setIsExposure(exposure == 1 ? true : false);
                                event.setIsAnonymity(isPrivary == 1 ? true : false);
                                data.add(event);
                            }
                        }
                    }
                    // Reached both after a parsed response and after a rejected one, so
                    // RESULT_SUCCESS here means the request finished, not that events were found.
                    message.what = BaseConstant.RESULT_SUCCESS;
                    message.obj = data;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    // Sends a fresh message; the one obtained at the top is left unsent.
                    mHandler.sendEmptyMessage(BaseConstant.RESULT_FAILURE);
                }
            }
        });
    }

    /**
     * Created as a field while the Activity is built on the main thread, so handleMessage runs on
     * the UI thread and may touch views and eventList.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result, failure included, ends the pull-to-refresh animation.
            swipeLayout.setRefreshing(false);
            switch (msg.what) {
                case BaseConstant.RESULT_SUCCESS:
                    // Cleared in place because InstructionAdapter reads this same list.
                    eventList.clear();
                    eventList.addAll((List) msg.obj);
                    if (eventList.size() > 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        swipeLayout.setVisibility(View.VISIBLE);
                        // Sorts by Event's own compareTo, so Event must be Comparable; the order
                        // the server sent is not kept.
                        Collections.sort(eventList);
                        mInstructionAdapter.notifyDataSetChanged();
                    } else {
                        // With no rows, the empty placeholder takes the place of the whole swipe
                        // layout.
                        findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                    }
                    break;
                case BaseConstant.RESULT_FAILURE:
                    // Falls through to default, which does nothing more.
                    Toast.makeText(InstructionActivity.this, "暂无记录", Toast.LENGTH_LONG).show();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when offline, which leaves the list already on screen unchanged.
        if (app.isConnected())
            initData();
    }


    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes eventList directly, which matches the rows because the adapter uses
            // the same list.
            Event event = eventList.get(position);
            Intent intent = new Intent(InstructionActivity.this, EventDetailActivity.class);
            intent.putExtra("__type__", EventType.INSTRUCTION.name());
            // The Event travels as an Intent extra, so it must be Serializable or Parcelable;
            // "__type__" carries the INSTRUCTION enum name.
            intent.putExtra("data", event);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_instructions_iv:
                Intent intent = new Intent(this, MyInstructionActivity.class);
                startActivity(intent);
                // Finishes this screen after starting MyInstructionActivity, so pressing back
                // there does not return here.
                finishActivity();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                break;
        }
    }
}
