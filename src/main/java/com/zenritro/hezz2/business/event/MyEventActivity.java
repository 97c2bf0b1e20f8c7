/*
 * Lists events saved on the device with type 0, the ones still waiting to be reported, and sends
 * them all to the server when the send button is pressed. queryMyEvents reads these rows from
 * dbUtils on ToolUtil.executorService. mHandler then swaps them into the list, updates
 * MyEventAdapter and broadcasts the count as "event_count_broad". uploadAllLocationEvent posts the
 * events one at a time on a worker thread. While its request is out, each row is re-keyed with a
 * new UUID and type 2, and a failed upload puts it back under its old id with type 0. The worker
 * waits on the shared MarkFlag, which the handler sets as each result arrives, and at the end asks
 * the handler to reload the list.
 */
package com.zenritro.hezz2.business.event;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.MyEventAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyEventActivity extends BaseActivity {

    /**
     * Handler message codes 1001 to 1004 belong to this screen and are handled in mHandler.
     */
    private static final int QUERY_MYEVENTS_COMPLETED = 1001; //查询事件 完成

    private static final int UPLOAD_MYEVENTS_COMPLETED = 1002; //事件上报 完成
    private static final int UPLOAD_MYEVENTS_FAILURE = 1003; //事件上报 失败
    private static final int UPLOAD_ALL_COMPLETED = 1004; //全部上报 完成

    private Dialog mDialog;

    private List<Event> eventList;
    private ListView lvEvent;
    private Button btnBack,btnSend;
    private TextView deleteTv;
    private CheckBox checkBox;
    private boolean isSelect;
    private MyEventAdapter myEventAdapter;
    /**
     * Shared between the upload worker and the main-thread handler: the worker sets flag to 0
     * before each request and sleeps until the handler sets it to 1 for that event's result.
     */
    MarkFlag isCompleted = new MarkFlag();
    private  ImageCache mImageCache;
    private SwipeRefreshLayout mSwipelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_event_my);
        initView();
    }

    private void initView() {
        eventList = new ArrayList<Event>();
        mImageCache = ImageCache.getInstance(this);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnSend = (Button) findViewById(R.id.send);

        mSwipelayout =  (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mSwipelayout.setOnRefreshListener(onRefresh);
        mSwipelayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        lvEvent = (ListView) findViewById(R.id.id_listview);
        myEventAdapter =new MyEventAdapter(MyEventActivity.this,eventList);
        lvEvent.setAdapter(myEventAdapter);
        btnBack.setOnClickListener(onClick);
        btnSend.setOnClickListener(onClick);
        lvEvent.setOnItemClickListener(onItemClick);
    }

    /**
     *  上报全部
     */
    private void uploadAllLocationEvent() {
        // Offline, nothing is changed locally; the user only sees the network error toast.
        if (!app.isConnected()) {
            Toast.makeText(this, R.string.dlg_msg_network_error, 1000).show();
            return;
        }
        //查询本地的所有上报事件
         if (eventList.size() == 0) {
             findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
             mSwipelayout.setVisibility(View.GONE);
             return;
         }else {
             showWaitDialog();
             findViewById(R.id.ll_empty).setVisibility(View.GONE);
             mSwipelayout.setVisibility(View.VISIBLE);
         }
        ToolUtil.executorService.submit(new Runnable() {

            @Override
            public void run() {
                String url = Config.HOST_URLs + "/event/new";
                // Iterates a copy of eventList, as a failure's queryMyEvents rebuilds the list
                // while this loop runs.
                for (final Event event : new ArrayList<Event>(eventList)) {
                    // Obtained once per event and captured by the callback, which sets its final
                    // code and text.
                    final Message msg = mHandler.obtainMessage();
                    msg.what = UPLOAD_MYEVENTS_COMPLETED;
                    // Reset before the request is sent, so the wait loop below blocks until this
                    // event's result has been handled.
                    isCompleted.flag = 0;
                    Log.w("===event==",eventList.size()+"**");
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("key", user.getKey());
                    // userid comes from the stored event, while key comes from the logged-in user.
                    params.addBodyParameter("userid", event.getUserId());
                    params.addBodyParameter("eventid", event.getId());
                    params.addBodyParameter("reportperson", event.getReportUserId());
                    params.addBodyParameter("content", event.getContent());
                    params.addBodyParameter("longitude", String.valueOf(event.getLongitude()));
                    params.addBodyParameter("latitude", String.valueOf(event.getLatitude()));
                    params.addBodyParameter("createtime", DateUtil.formatDate(event.getCreateTime(), "yyyyMMddHHmmss"));
                    params.addBodyParameter("adminregionid", event.getAdminRegionID());
                    params.addBodyParameter("typeid", event.getTypeId());
                    params.addBodyParameter("reachid", event.getReachID());
                    params.addBodyParameter("isprivary", String.valueOf((event.isAnonymity() ? 1 : 0)));
                    //修改事件的主键
                    final String originalId = event.getId();
                    try {
                        // Saving again under a new UUID with type 2 takes the row out of the type
                        // 0 query, so a reload during the upload does not list it; a DbException
                        // here is only logged and the request is still sent.
                        dbUtils.deleteById(Event.class, event.getId());
                        event.setId(ToolUtil.getUUID()) ;
                        event.setType(2);
                        event.setType(2);
                        event.setType(2);
                        dbUtils.saveOrUpdate(event);
                    } catch (DbException e1) {
                        e1.printStackTrace();
                    }

                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            arg0.printStackTrace();
                            restorePendingEvent(event, originalId);
                            msg.what = UPLOAD_MYEVENTS_FAILURE;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            Log.w("===onSuccess==",eventList.size()+"**");
                            try {
                                // Success is judged by the substring "success" anywhere in the
                                // body; the JSON parse that follows only checks that the body is
                                // valid JSON, and if it throws, msg.obj stays null and the toast
                                // reads "上报失败！".
                                if (arg0 != null && arg0.result.indexOf("success") > -1) {
                                    msg.what = UPLOAD_MYEVENTS_COMPLETED;
                                    new JSONObject(arg0.result);
                                    msg.obj = "上报成功！";
                                    //上报成功删除上传事件
                                    dbUtils.deleteById(Event.class, event.getId());
                                } else {
                                    // Rejected by the server: the row is restored, and unless the
                                    // body is the literal "failure", its "message" field becomes
                                    // the toast text; msg.what stays UPLOAD_MYEVENTS_COMPLETED, so
                                    // this case does not reload the list.
                                    restorePendingEvent(event, originalId);
                                    if (!"failure".equals(arg0.result)) {
                                        JSONObject json = new JSONObject(arg0.result);
                                        msg.obj = json.getString("message");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sent in every outcome of onSuccess, since the worker keeps waiting
                            // until the handler sets the flag.
                            mHandler.sendMessage(msg);
                        }
                    });

                    // Polls every 500 ms; the handler sets the flag on the main thread when the
                    // callback's message arrives, which lets the loop move on to the next event.
                    while (isCompleted.flag == 0) {
                        try {
                            Thread.currentThread().sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Sent after the last event's result, in the order of the copied list.
                Message message = mHandler.obtainMessage();
                message.what = UPLOAD_ALL_COMPLETED;
                mHandler.sendMessage(message);
            }
        });
           }

    /**
     * 查询数据库数据
     */
    private void queryMyEvents() {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                List<Event> eventLists = new ArrayList<Event>();
                // Loads into a separate list; the adapter's list is replaced on the main thread.
                try {
                    // Loads only rows of type 0, ordered by id with the descending flag set; rows
                    // re-keyed to type 2 during an upload are left out.
                    List<Event> listEvent = dbUtils.findAll(Selector.from(Event.class).where("type", "=", Integer.valueOf(0)).orderBy("id",true));
                    if (listEvent != null && listEvent.size() > 0) {
                        eventLists.addAll(listEvent);
                    }
                } catch (DbException e) {
                        e.printStackTrace();
                }
                Message message = mHandler.obtainMessage();
                message.what = QUERY_MYEVENTS_COMPLETED;
                // On a DbException the list stays empty, so the screen shows the empty view.
                message.obj = eventLists;
                mHandler.sendMessage(message);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message stops the pull-to-refresh spinner, whatever its code.
            mSwipelayout.setRefreshing(false);
            switch (msg.what) {
                case QUERY_MYEVENTS_COMPLETED: //查询本地数据
                    // A finished reload also closes the wait dialog.
                    hideWaitDialog();
                    eventList.clear();
                    eventList.addAll((List<Event>) msg.obj);
                    // The list is visible when rows were loaded; otherwise the empty view is shown.
                    if (!app.isConnected()){
                        if (eventList.size() > 0) {
                            //设置错误页面  显示隐藏
                            findViewById(R.id.ll_empty).setVisibility(View.GONE);
                            mSwipelayout.setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                            mSwipelayout.setVisibility(View.GONE);
                        }

                    }else{
                        findViewById(R.id.ll_empty).setVisibility(eventList.size() > 0 ? View.GONE : View.VISIBLE);
                        mSwipelayout.setVisibility(eventList.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                    // Passes the same list the adapter was built with.
                    myEventAdapter.updateDataSource(eventList);
                    //发广播通知数据改变
                    Intent intent = new Intent("event_count_broad");
                    intent.putExtra("eventcount",eventList.size());
                    sendBroadcast(intent);
                    break;
                case UPLOAD_MYEVENTS_COMPLETED: //上报完成
                    // Lets the upload worker go on to the next event, after a server success or a
                    // rejected report alike.
                    isCompleted.flag = 1;
                    // A null msg.obj means no text came back, so the fixed failure text is shown.
                    Toast.makeText(MyEventActivity.this, msg.obj == null ? "上报失败！" : String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                    break;
                case UPLOAD_ALL_COMPLETED:
                    hideWaitDialog();
                        // The reload runs asynchronously, so eventList below still holds the rows
                        // from before it; the reload's own QUERY_MYEVENTS_COMPLETED case
                        // broadcasts the new count.
                        queryMyEvents();
                        //发广播通知数据改变
                    Intent intents = new Intent("event_count_broad");
                    intents.putExtra("eventcount",eventList.size());
                    sendBroadcast(intents);
                        break;
                case UPLOAD_MYEVENTS_FAILURE: //上报失败
                    // Shows the failure toast, reloads so the restored type 0 row appears again,
                    // and then lets the worker continue.
                    Toast.makeText(MyEventActivity.this, msg.obj == null ? "上报失败！" : String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                    queryMyEvents();
                    isCompleted.flag = 1;
                    break;
            }
        }
    };
    SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            queryMyEvents();
        }
    };
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes eventList, the list the adapter was last given.
            Event event = eventList.get(position);
            if (null != event) {
                Intent intent = new Intent(MyEventActivity.this, EventReportActivity.class);
                // Opens the saved event in EventReportActivity with both boolean extras set to
                // true.
                intent.putExtra("__flag__", true);
                intent.putExtra("data", event);
                intent.putExtra("__type__",true);
                startActivity(intent);
            }
        }
    };


     View.OnClickListener onClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_back:
                    finishActivity();
                    break;
                case R.id.send:
                    uploadAllLocationEvent();
                    break;
            }

        }
    };

    /**
     * Does nothing when no dialog was created or the dialog is already closed.
     */
    protected void hideWaitDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    /**
     * Builds one progress dialog, reuses it for the Activity's lifetime, and starts a 30-second
     * timer thread each time it is shown.
     */
    private void showWaitDialog() {
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(this, "处理中,请稍等..."
            );
        }

        mDialog.show();

        // Sleeps thirty times for one second each; if the dialog is still showing after that, it
        // posts BaseConstant.RESULT_TIMEOUT to mHandler, and the dialog itself is not dismissed
        // here.
        new Thread() {
            @Override
            public void run() {
                int t = 0;
                for (; t < 30; t++) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if ((t == 30) && mDialog != null && mDialog.isShowing()) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = BaseConstant.RESULT_TIMEOUT;
                    mHandler.sendMessage(msg);
                }
            };
        }.start();
    }



    /**
     * Removes the event's row and every PhotoInfo row whose flag column holds that event's id.
     */
    private void delMyEvent(int position) {
        Event event = eventList.get(position);
        try {
            dbUtils.deleteById(Event.class, event.getId());
            dbUtils.delete(PhotoInfo.class, WhereBuilder.b("flag", "=",event.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        myEventAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes saved while another screen was open
        // are listed.
        queryMyEvents();
    }

    /**
     * Undoes the re-keying done before an upload: it drops the row stored under the temporary UUID
     * and saves the event again under originalId with type 0, so it is listed as pending once
     * more.
     */
    private void restorePendingEvent(Event event, String originalId) {
        try {
            dbUtils.deleteById(Event.class, event.getId());
            event.setId(originalId);
            event.setType(0);
            dbUtils.saveOrUpdate(event);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutable holder that lets the anonymous worker and the handler share one int; 0 means
     * waiting, and 1 means the current event's result was handled.
     */
    class MarkFlag{
        int flag;
    }
}
