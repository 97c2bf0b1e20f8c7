/*
 * Home screen for events, showing entry tiles and a count on each, with the tiles chosen by the
 * logged-in user's roles. initView shows or hides tiles and builds value, a sum of EventType
 * values to request. onCreate must run it before getEventTotal, which sends that mask to the
 * server on ToolUtil.executorService. TotalHandler writes the returned totals into the tiles whose
 * bit is in value. Three receivers update counts: one re-requests the totals, one sets the
 * my-event count from an extra, and one counts the user's Event rows in the local database.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class EventHomeActivity extends Activity {

  /**
   * Broadcast action that makes EventTotalRefreshReceiver fetch the totals again.
   */
  public static final String EVENT_TOTAL_REFRESH = "com.zenritro.hezz2.event_refresh";

  /**
   * A static handler that holds the activity only weakly, so a posted result does not keep a
   * closed screen in memory.
   */
  private final TotalHandler mHandler = new TotalHandler(this);
  private final ApplicationEx app = ApplicationEx.getInstance();
  /**
   * Read once when the activity is built; the totals request and the local event count both use
   * this user.
   */
  private final User user = app.getLoginUser();
  /**
   * Mask of EventType values to request and display. It is filled only in initView and read by the
   * worker thread and by the handler, and it stays zero if no listed role matches.
   */
  private int value = 0;

  private RelativeLayout rlayoutTodo;
  private RelativeLayout rlayoutTrace;
  private RelativeLayout rlayoutMyEvent;
  private RelativeLayout rlayoutInstruction;
  private RelativeLayout rlayoutClosed;
  private RelativeLayout rlayoutMyInstruction;
  private TextView tvTodoCount;
  private TextView tvTraceCount;
  private TextView tvMyEventCount;
  private TextView tvInstructionCount;
  private TextView tvClosedCount;
  private TextView tvMyInstructionCount;
  private EventTotalRefreshReceiver receiver;
  private EventCountBroad meventcount;
  private EventGetBroad mgetevent;
  private Button btnNewEvent;


  View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Stays null for an unlisted view id, so the check below starts nothing.
      Intent intent = null;
      switch (v.getId()) {
        case R.id.btn_new_event:
          intent = new Intent(EventHomeActivity.this, EventReportActivity.class);
          break;
        case R.id.ll_todo:
          intent = new Intent(EventHomeActivity.this, EventTodoActivity.class);
          // Tiles that have a count pass its current text to the next screen.
          intent.putExtra("todoEvent", tvTodoCount.getText().toString());
          break;
        case R.id.ll_trace:
          intent = new Intent(EventHomeActivity.this, EventTraceActivity.class);
          break;
        case R.id.ll_myevent:
          intent = new Intent(EventHomeActivity.this, MyEventActivity.class);
          break;
        case R.id.ll_closed:
          intent = new Intent(EventHomeActivity.this, EventClosedActivity.class);
          intent.putExtra("closeEvent", tvClosedCount.getText().toString());
          break;
        case R.id.ll_instruction:
          intent = new Intent(EventHomeActivity.this, InstructionActivity.class);
          intent.putExtra("instructEvent", tvInstructionCount.getText().toString());
          break;
        case R.id.ll_myinstruction:
          intent = new Intent(EventHomeActivity.this, MyInstructionActivity.class);
          intent.putExtra("myInstructEvent", tvMyInstructionCount.getText().toString());
          break;
      }
      // Starts the screen only when DateUtil.isFastDoubleClick returns false, then plays the
      // slide-in animation pair.
      if (intent != null && !DateUtil.isFastDoubleClick()) {
        EventHomeActivity.this.startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_event_home);
    initView();
    // Totals are fetched only when connected; otherwise the count views keep their layout text
    // until a refresh broadcast arrives.
    if (app.isConnected()) {
      getEventTotal();
    }
    receiver = new EventTotalRefreshReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(EVENT_TOTAL_REFRESH);
    registerReceiver(receiver, filter);
    meventcount = new EventCountBroad();
    // All three receivers registered here are unregistered in onDestroy.
    registerReceiver(meventcount, new IntentFilter("event_count_broad"));
    mgetevent = new EventGetBroad();
    registerReceiver(mgetevent, new IntentFilter("event_get_broad"));
  }

  /**
   * 通过按钮确定相关部件所在
   */
  private void initView() {
    btnNewEvent = (Button) findViewById(R.id.btn_new_event);
    btnNewEvent.setOnClickListener(onClickListener);
    rlayoutTodo = (RelativeLayout) findViewById(R.id.ll_todo);
    rlayoutTrace = (RelativeLayout) findViewById(R.id.ll_trace);
    rlayoutClosed = (RelativeLayout) findViewById(R.id.ll_closed);
    rlayoutMyEvent = (RelativeLayout) findViewById(R.id.ll_myevent);
    rlayoutInstruction = (RelativeLayout) findViewById(R.id.ll_instruction);
    rlayoutMyInstruction = (RelativeLayout) findViewById(R.id.ll_myinstruction);
    //绑定事件监听器
    rlayoutTodo.setOnClickListener(onClickListener);
    rlayoutTrace.setOnClickListener(onClickListener);
    rlayoutClosed.setOnClickListener(onClickListener);
    rlayoutMyEvent.setOnClickListener(onClickListener);
    rlayoutInstruction.setOnClickListener(onClickListener);
    rlayoutMyInstruction.setOnClickListener(onClickListener);

    tvTodoCount = (TextView) findViewById(R.id.tv_todo_count);
    tvTraceCount = (TextView) findViewById(R.id.tv_trace_count);
    tvClosedCount = (TextView) findViewById(R.id.tv_closed_count);
    tvMyEventCount = (TextView) findViewById(R.id.tv_myevent_count);
    tvInstructionCount = (TextView) findViewById(R.id.tv_instruction_count);
    tvMyInstructionCount = (TextView) findViewById(R.id.tv_myinstruction_count);

    // Region level 1 hides the instruction tile in both the LD block and the HZ/HZZL block.
    int regionLevel = app.getLoginUser().getRegionLevel();

    // 根据角色决定显示哪些入口，并累计需要请求的问题类型
    String roles = app.getLoginUser().getRoles();
    if (roles.indexOf(AppRole.LLY.getName()) > -1) {
      btnNewEvent.setVisibility(View.GONE);
      rlayoutClosed.setVisibility(View.GONE);
      rlayoutMyEvent.setVisibility(View.GONE);
      rlayoutInstruction.setVisibility(View.GONE);
      rlayoutMyInstruction.setVisibility(View.GONE);

      value = EventType.TODO.getValue() + EventType.TRACE.getValue();
    }
    if (roles.indexOf(AppRole.GZRY.getName()) > -1) {
      btnNewEvent.setVisibility(View.VISIBLE);
      rlayoutMyInstruction.setVisibility(View.GONE);
      if ((value & EventType.TODO.getValue()) != EventType.TODO.getValue()) {
        value = value + EventType.TODO.getValue();
      }
      if ((value & EventType.TRACE.getValue()) != EventType.TRACE.getValue()) {
        value = value + EventType.TRACE.getValue();
      }
      rlayoutClosed.setVisibility(View.VISIBLE);
      if ((value & EventType.CLOSED.getValue()) != EventType.CLOSED.getValue()) {
        value = value + EventType.CLOSED.getValue();
      }
      rlayoutInstruction.setVisibility(View.VISIBLE);
      if ((value & EventType.INSTRUCTION.getValue()) != EventType.INSTRUCTION.getValue()) {
        value = value + EventType.INSTRUCTION.getValue();
      }
      rlayoutMyEvent.setVisibility(View.VISIBLE);
    }


    if (roles.indexOf((AppRole.LD.getName())) > -1) {
      btnNewEvent.setVisibility(View.VISIBLE);
      if ((value & EventType.TODO.getValue()) == EventType.TODO.getValue()) {
        rlayoutTodo.setVisibility(View.VISIBLE);
      }
      else {
        rlayoutTodo.setVisibility(View.GONE);
      }
      if ((value & EventType.TRACE.getValue()) != EventType.TRACE.getValue()) {
        value = value + EventType.TRACE.getValue();
      }
      rlayoutClosed.setVisibility(View.VISIBLE);
      if ((value & EventType.CLOSED.getValue()) != EventType.CLOSED.getValue()) {
        value = value + EventType.CLOSED.getValue();
      }
      rlayoutMyInstruction.setVisibility(View.VISIBLE);
      if ((value & EventType.MYINSTRUCTION.getValue()) != EventType.MYINSTRUCTION.getValue()) {
        value = value + EventType.MYINSTRUCTION.getValue();
      }
      if (regionLevel == 1) {//对于一级河长看不到部门指令按钮
        rlayoutInstruction.setVisibility(View.GONE);
      }
      else{
        rlayoutInstruction.setVisibility(View.VISIBLE);
        if ((value & EventType.INSTRUCTION.getValue()) != EventType.INSTRUCTION.getValue()) {
          value = value + EventType.INSTRUCTION.getValue();
        }
      }
    }

    // HZ or HZZL applies only to users without GZRY, so for those users the GZRY block's settings
    // stand.
    if ((roles.indexOf(AppRole.HZ.getName()) > -1 || roles.indexOf(AppRole.HZZL.getName()) > -1) &&
        roles.indexOf(AppRole.GZRY.getName()) < 0) {

      btnNewEvent.setVisibility(View.VISIBLE);
      rlayoutTodo.setVisibility(View.VISIBLE);
      if ((value & EventType.TODO.getValue()) != EventType.TODO.getValue()) {
        value = value + EventType.TODO.getValue();
      }
      if ((value & EventType.TRACE.getValue()) != EventType.TRACE.getValue()) {
        value = value + EventType.TRACE.getValue();
      }
      rlayoutClosed.setVisibility(View.VISIBLE);
      if ((value & EventType.CLOSED.getValue()) != EventType.CLOSED.getValue()) {
        value = value + EventType.CLOSED.getValue();
      }
      rlayoutMyInstruction.setVisibility(View.VISIBLE);
      if ((value & EventType.MYINSTRUCTION.getValue()) != EventType.MYINSTRUCTION.getValue()) {
        value = value + EventType.MYINSTRUCTION.getValue();
      }
      if (regionLevel == 1) {//对于一级河长看不到部门指令按钮
        rlayoutInstruction.setVisibility(View.GONE);
      }
      else {
        // INSTRUCTION is requested here, but the tile keeps whatever visibility earlier blocks or
        // the layout gave it.
        if ((value & EventType.INSTRUCTION.getValue()) != EventType.INSTRUCTION.getValue()) {
          value = value + EventType.INSTRUCTION.getValue();
        }
      }
    }
  }

  /**
   * 通过服务器请求问题总数
   */
  private void getEventTotal() {
    ToolUtil.executorService.submit(new Runnable() {
      @Override
      public void run() {
        // Starts as RESULT_FAILURE; only a success result with a "data" object turns it into
        // RESULT_SUCCESS carrying that object.
        Message msg = mHandler.obtainMessage();
        msg.what = BaseConstant.RESULT_FAILURE;
        String webData = ToolUtil.getWebGetData(Config.HOST_URLs + "/event/total?key="
            + user.getKey() + "&value=" + value);
        try {
          if (!"failure".equals(webData)) {
            JSONObject json = new JSONObject(webData);
            String result = json.getString("result");
            if ("success".equals(result)) {
              json = json.getJSONObject("data");
              msg.what = BaseConstant.RESULT_SUCCESS;
              msg.obj = json;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // One message per request, handled by TotalHandler on the main thread.
        msg.sendToTarget();
      }
    });
  }

  @Override
  protected void onDestroy() {
    // The null checks skip receivers that were never created, and all receivers are unregistered
    // before super.onDestroy.
    if (receiver != null) {
      unregisterReceiver(receiver);
    }
    if (meventcount != null) {
      unregisterReceiver(meventcount);
    }
    if (mgetevent != null) {
      unregisterReceiver(mgetevent);
    }
    super.onDestroy();
  }

  /**
   * 广播接收器，刷新问题总数
   */
  class EventTotalRefreshReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      getEventTotal();
    }
  }


  static class TotalHandler extends Handler {
    private WeakReference<EventHomeActivity> mActivity;

    public TotalHandler(EventHomeActivity activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      // Messages that arrive after the activity has been collected are dropped.
      EventHomeActivity activity = mActivity.get();
      if (activity == null) {
        return;
      }
      switch (msg.what) {
        case BaseConstant.RESULT_SUCCESS:
          JSONObject json = (JSONObject) msg.obj;
          if (json != null) {
            if ((activity.value & EventType.TODO.getValue()) == EventType.TODO.getValue()) {
              // Each total is read by its EventType name and defaults to 0 when the key is
              // missing. Only bits set in value are read, so tiles that were not requested keep
              // their text.
              int totalTodo = json.optInt(EventType.TODO.name(), 0);
              activity.tvTodoCount.setText(String.valueOf(totalTodo));
            }
            if ((activity.value & EventType.TRACE.getValue()) == EventType.TRACE.getValue()) {
              int totalTrace = json.optInt(EventType.TRACE.name(), 0);
              activity.tvTraceCount.setText(String.valueOf(totalTrace));
            }
            if ((activity.value & EventType.CLOSED.getValue()) == EventType.CLOSED.getValue()) {
              int totalClosed = json.optInt(EventType.CLOSED.name(), 0);
              activity.tvClosedCount.setText(String.valueOf(totalClosed));
            }
            if ((activity.value & EventType.INSTRUCTION.getValue()) == EventType.INSTRUCTION.getValue()) {
              int instructTotal = json.optInt(EventType.INSTRUCTION.name(), 0);
              activity.tvInstructionCount.setText(String.valueOf(instructTotal));
            }
            if ((activity.value & EventType.MYINSTRUCTION.getValue()) == EventType.MYINSTRUCTION.getValue()) {
              int myInstructTotal = json.optInt(EventType.MYINSTRUCTION.name(), 0);
              activity.tvMyInstructionCount.setText(String.valueOf(myInstructTotal));
            }
          }
          break;
        case BaseConstant.RESULT_FAILURE:
          // On failure, all five server counts show zero; the my-event count is untouched because
          // it is set only by broadcasts.
          activity.tvTodoCount.setText(R.string.zero);
          activity.tvTraceCount.setText(R.string.zero);
          activity.tvClosedCount.setText(R.string.zero);
          activity.tvInstructionCount.setText(R.string.zero);
          activity.tvMyInstructionCount.setText(R.string.zero);
          break;
      }
      super.handleMessage(msg);
    }
  }


  class EventCountBroad extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Sets the my-event count from the "eventcount" extra, or 0 when it is absent.
      int eventcount = intent.getIntExtra("eventcount", 0);
      tvMyEventCount.setText("" + eventcount);
    }

  }

  class EventGetBroad extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      int count = 0;
      // Counts the Event rows in the local database whose userId matches the login user. On
      // DbException the count stays 0 and 0 is shown.
      try {
        count = (int) ApplicationEx.getInstance().getDbUtils().count(
            Selector.from(Event.class).where("userId", "=", user.getId()));
      } catch (DbException e) {
        e.printStackTrace();
      }
      tvMyEventCount.setText("" + count);
    }
  }
}
