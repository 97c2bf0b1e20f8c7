/*
 * Lists the work logs fetched from the server for the id passed in the launching intent's "data"
 * extra, and opens a tapped log in AddPatrolLogActivity for display. onCreate binds the list view
 * to an adapter over dailyList and registers a refresh receiver. If an id was given, it shows a
 * wait dialog and starts loadDailyFromServer. The load runs on ToolUtil.executorService, parses
 * the JSON reply into Daily objects and posts one Message to mHandler, which closes the dialog and
 * either refills the list or shows a toast. showWaitDialog also starts a 31-second timer that
 * posts a timeout message if the dialog is still up.
 */
package com.zenritro.hezz2.business.daily;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.DailyAdapter;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.patrol.AddPatrolLogActivity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyComment;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubDailyListActivity extends BaseActivity {

    private Button btnBack;
    private ListView lvDaily;

    /**
     * Holds the stored "user_key" sent with each list request; it is read on the worker thread.
     */
    private SharedPreferences mData;
    /**
     * The same list instance is shared with dailyAdapter, so it is cleared and refilled in place
     * on the main thread and never replaced.
     */
    private List<Daily> dailyList;
    private DailyAdapter dailyAdapter;

    private Dialog mDialog;
    /**
     * Id sent as the chairman query parameter; when it is null, no load starts when the screen
     * opens.
     */
    private String currentID = null;
    private RefreshSubDailyReceiver refreshSubDailyReceiver;

    private static final int LOAD_DAILY_COMPLETED = 1001;
    private static final int LOAD_DAILY_FAILURE = 1002;

    /**
     * Runs on the main thread. Every message first closes the wait dialog, so a timeout, a failure
     * and a success all end the waiting state. A result that arrives after a timeout still refills
     * the list.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitDialog();
            switch (msg.what) {
                case LOAD_DAILY_COMPLETED:
                    // Clearing and then calling addAll keeps the adapter's list reference valid,
                    // and notifyDataSetChanged redraws it.
                    dailyList.clear();
                    dailyList.addAll((List<Daily>) msg.obj);
                    dailyAdapter.notifyDataSetChanged();
                    break;
                case LOAD_DAILY_FAILURE:
                    Toast.makeText(SubDailyListActivity.this, "数据获取失败", Toast.LENGTH_LONG).show();
                    break;
                case BaseConstant.RESULT_TIMEOUT:
                    Toast.makeText(SubDailyListActivity.this, "数据超时,稍后再试", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes dailyList directly, so the list must match what the adapter shows.
            Daily selectDaily = dailyList.get(position);
            if (selectDaily != null) {
                Intent data = new Intent(SubDailyListActivity.this, AddPatrolLogActivity.class);
                // The whole Daily goes in as an extra, so it must be Serializable or Parcelable;
                // Show mode is passed by name under the "__activity_mode__" key.
                data.putExtra("data", selectDaily);
                data.putExtra("__activity_mode__", ActivityMode.Show.name());
                SubDailyListActivity.this.startActivityForResult(data, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subdaily_list);

        mData = getSharedPreferences("user_data", Context.MODE_PRIVATE);

        dailyList = new ArrayList<Daily>(16);
        dailyAdapter = new DailyAdapter(this, dailyList);

        lvDaily = (ListView) findViewById(R.id.lv_component);
        lvDaily.setAdapter(dailyAdapter);
        lvDaily.setOnItemClickListener(onItemClick);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Here the "data" extra is a string id, unlike the Daily object sent out under the same
        // key when an item is tapped.
        currentID = getIntent().getStringExtra("data");
        refreshSubDailyReceiver = new RefreshSubDailyReceiver();
        // Any "REFRESH_SUBDAILY" broadcast reloads the list; this registration is paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(refreshSubDailyReceiver, new IntentFilter("REFRESH_SUBDAILY"));
        if (currentID != null) {
            showWaitDialog();
            loadDailyFromServer();
        }
    }

    private void loadDailyFromServer() {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The message starts as LOAD_DAILY_FAILURE and switches to LOAD_DAILY_COMPLETED
                // only after every item parses. A failed request, a non-success result and any
                // JSON exception therefore all reach the handler as a failure.
                Message msg = mHandler.obtainMessage();
                msg.what = LOAD_DAILY_FAILURE;
                String key = mData.getString("user_key", "");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The range runs from the start of 1970 to the current app time, and the space
                // between date and time is replaced by %20 so it can sit in the query string.
                String endDate = sdf.format(AppTimeHelper.get().now()).replace(" ", "%20");
                String beginDate = "1970-01-01 00:00:00".replace(" ", "%20");
                String url = Config.HOST_URLs + "/logworklog/list?";
                String id = currentID;
                // Only the first page, with pageSize 60, is requested.
                String param = "key=" + key + "&chairman=" + id + "&beginDate=" + beginDate + "&endDate=" + endDate + "&pageNum=1&pageSize=60";
                String webData = ToolUtil.getWebGetData(url + param);
                try {
                    // ToolUtil.getWebGetData reports a failed request with the literal string
                    // "failure", which is not parsed.
                    if (!"failure".equals(webData)) {
                        JSONObject json = new JSONObject(webData);
                        String result = (String) json.get("result");
                        if ("success".endsWith(result)) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            List<Daily> patrols = new ArrayList<Daily>(60);
                            Daily daily;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                daily = new Daily();
                                daily.setId(obj.getString("id"));
                                daily.setLogDate(obj.getString("logDate"));
                                daily.setTitle(obj.getString("title"));
                                daily.setContent(obj.getString("content"));
                                daily.setDelayFlag(obj.getInt("delayFlag"));
                                daily.setCommentFlag(obj.getInt("commentFlag"));

                                // comments and images are read with getJSONArray, so an item that
                                // lacks either key throws and fails the whole load, not just that
                                // item.
                                JSONArray commentArr = obj.getJSONArray("comments");
                                List<DailyComment> comments = new ArrayList<DailyComment>(8);
                                for (int j = 0; j < commentArr.length(); j++) {
                                    JSONObject comObj = commentArr.getJSONObject(j);
                                    DailyComment dailyComment = new DailyComment();
                                    dailyComment.setId(comObj.getString("id"));
                                    dailyComment.setChairman(comObj.getString("chairman"));
                                    dailyComment.setChairmanName(comObj.getString("chairmanName"));
                                    dailyComment.setContent(comObj.getString("content"));
                                    dailyComment.setCommentTime(comObj.getString("commentTime"));
                                    dailyComment.setResult(comObj.getString("result"));
                                    dailyComment.setResultTime(comObj.getString("resultTime"));
                                    comments.add(dailyComment);
                                }
                                daily.setComments(comments);

                                JSONArray imgIds = obj.getJSONArray("images");
                                List<String> strIds = new ArrayList<String>();
                                for (int j = 0; j < imgIds.length(); j++) {
                                    strIds.add(imgIds.getString(j));
                                }
                                daily.setImages(strIds);
                                patrols.add(daily);
                            }
                            // The list is attached only after the loop finishes, so the handler
                            // never gets a half-filled list.
                            msg.what = LOAD_DAILY_COMPLETED;
                            msg.obj = patrols;
                        } else {
                            String errorMsg = json.getString("message");
                            msg.obj = errorMsg;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exactly one message is sent per load, whatever the outcome.
                mHandler.sendMessage(msg);
            }

        });
    }

    /**
     * The guard makes the call do nothing when no dialog exists yet or when it is already closed.
     */
    protected void hideWaitDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void showWaitDialog() {
        // The progress dialog is created once and reused on every reload.
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(this, R.string.daily_datageting_writting);
        }
        mDialog.show();
        // Timer thread that sleeps one second 31 times. An interrupt only shortens one sleep and
        // the loop carries on, so the count reaches 31. It then posts RESULT_TIMEOUT only if the
        // dialog is still showing, meaning no load result has closed it. Each call starts its own
        // timer.
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                for (; i < 31; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (i == 31) {
                    if (mDialog != null && mDialog.isShowing()) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = BaseConstant.RESULT_TIMEOUT;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshSubDailyReceiver);
    }

    /**
     * Each refresh broadcast shows the wait dialog, starts a new timeout timer and reloads, the
     * same as the first load.
     */
    class RefreshSubDailyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            showWaitDialog();
            loadDailyFromServer();
        }

    }
}
