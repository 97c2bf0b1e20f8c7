/*
 * Shows a subordinate's patrol logs for the month picked in a horizontal month strip, fetched from
 * the server on a shared executor. Each fetch parses the JSON reply into Daily objects off the
 * main thread and posts one message to mHandler, which refills the adapter's list and hides the
 * wait dialog. A separate 31-second timer thread posts a timeout message if the dialog is still
 * showing then. A REFRESH_SUBDAILY broadcast, registered in initView and unregistered in
 * onDestroy, triggers a reload, and tapping a row opens that log read-only.
 */
package com.zenritro.hezz2.business.patrol;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.PatrolDailyAdapter;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.HorizontalMonthTextView;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatrolSubDailyListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes posted by loadDailyFromServer; the handler also reacts to
     * BaseConstant.RESULT_TIMEOUT sent by the wait timer.
     */
    private static final int LOAD_DAILY_COMPLETED = 1001;
    private static final int LOAD_DAILY_FAILURE = 1002;
    //下级日志
    private RefreshSubDailyReceiver refreshSubDailyReceiver;
    /**
     * currentID and mUserId are both read from the same "data" extra; currentID only decides
     * whether the first load happens, while mUserId is sent as chairmanid.
     */
    private String currentID = null;
    private String mUserId = "";
    private HorizontalMonthTextView horizontalMonthTextView;

    private TextView mTvCalender;
    private ImageView mIvCalender;
    private ListView lvDaily;
    private PatrolDailyAdapter dailyAdapter = null;
    /**
     * Backing list shared by reference with dailyAdapter; it is always refilled in place so the
     * adapter keeps seeing the same instance.
     */
    private List<Daily> dailyList;

    private SharedPreferences mData;
    private Button btnBack;

    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_subdaily_list);
        mUserId = getIntent().getStringExtra("data");
        initView();
    }

    private void initView() {
        dailyList = new ArrayList<>(16);
        dailyAdapter = new PatrolDailyAdapter(this, dailyList);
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
        horizontalMonthTextView = (HorizontalMonthTextView) findViewById(R.id.hd_view);
        horizontalMonthTextView.setOnMoveListener(new HorizontalMonthTextView.OnMoveListener() {
            @Override
            public void onMove() {
                // Moving the strip reloads the newly selected month; the adapter refresh on the
                // next line runs before the fetch returns, and the list is refreshed again when
                // mHandler receives the result.
                loadDailyFromServer();
                dailyAdapter.notifyDataSetChanged();
            }
        });
        mTvCalender = (TextView) findViewById(R.id.tv_calender);
        // The header shows the current month from AppTimeHelper in year-month form.
        mTvCalender.setText(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM"));
        mIvCalender = (ImageView) findViewById(R.id.iv_calendar);
        mIvCalender.setOnClickListener(this);

        ImageView ivUp = (ImageView) findViewById(R.id.iv_up);
        ImageView ivDown = (ImageView) findViewById(R.id.iv_down);
        ivUp.setOnClickListener(this);
        ivDown.setOnClickListener(this);

        //注册下级日志更新广播
        currentID = getIntent().getStringExtra("data");
        refreshSubDailyReceiver = new RefreshSubDailyReceiver();
        registerReceiver(refreshSubDailyReceiver, new IntentFilter("REFRESH_SUBDAILY"));

        // Without a user id no request is sent and the list stays empty until a broadcast or month
        // change triggers a load.
        if (currentID != null) {
            showWaitDialog();
            loadDailyFromServer();

        }
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitDialog();
            switch (msg.what) {
                case LOAD_DAILY_COMPLETED:
                    // Clear then addAll keeps the adapter's list reference; an empty result shows
                    // the ll_empty placeholder instead of the list.
                    dailyList.clear();
                    dailyList.addAll((List<Daily>) msg.obj);
                    if (dailyList.size() <= 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                    }
                    dailyAdapter.notifyDataSetChanged();
                    break;
                // The reason text that a non-success reply attaches as obj is not used here; only
                // a fixed toast is shown.
                case LOAD_DAILY_FAILURE:
                    Toast.makeText(PatrolSubDailyListActivity.this, "数据获取失败", Toast.LENGTH_LONG).show();
                    break;
                // Posted by the showWaitDialog timer; a server reply that arrives later is still
                // handled and fills the list.
                case BaseConstant.RESULT_TIMEOUT:
                    Toast.makeText(PatrolSubDailyListActivity.this, "数据超时,稍后再试", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void loadDailyFromServer() {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The message starts as a failure and is switched to LOAD_DAILY_COMPLETED only
                // after every item parses, so a "failure" result, a resCode other than 1 or any
                // JSON exception all end as LOAD_DAILY_FAILURE.
                Message msg = mHandler.obtainMessage();
                msg.what = LOAD_DAILY_FAILURE;
                String baseUrl = Config.HOST_URLs3 + "/patrolMgr/v1/worklog/listLogWorklogByCondition?";
                String chairmanId = mUserId;
                // The selected month string is split on dashes: the text before the first dash
                // becomes year and the text after the last dash becomes month.
                String date = horizontalMonthTextView.getSelectedString();
                String year = date.substring(0, date.indexOf("-"));
                String month = date.substring(date.lastIndexOf("-") + 1);
                String url = baseUrl + "chairmanid=" + chairmanId
                        + "&year=" + year + "&month=" + month;
                // getWebGetData reports a failed request with the literal string "failure", which
                // is checked before parsing.
                String result = ToolUtil.getWebGetData(url);
                List<Daily> dailies = null;
                try {
                    if (!"failure".equals(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("resCode") == 1) {
                            JSONArray array = jsonObject.getJSONObject("data").getJSONArray("list");
                            dailies = new ArrayList<Daily>(60);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                Daily daily = new Daily();
                                daily.setId(item.getString("id"));
                                daily.setLogDate(item.getString("logdate"));
                                daily.setTitle(item.getString("title"));
                                daily.setStartTime(item.getString("starttime"));
                                daily.setEndTime(item.getString("endtime"));
                                daily.setContent(item.getString("content"));
                                daily.setDelayFlag(item.getInt("delayflag"));
                                daily.setCommentFlag(item.getInt("commentflag"));
                                daily.setBeginpoint(item.getString("beginpoint"));
                                daily.setEndpoint(item.getString("endpoint"));
                                daily.setReachid(item.getString("reachid"));
                                daily.setReachname(item.getString("reachname"));
                                // Only weather, distancetotal and durationtotal have defaults;
                                // every other field uses a get call, so one missing key throws and
                                // the whole load is reported as a failure.
                                daily.setWeather(item.optString("weather", ""));
                                daily.setCheckitems(item.getString("checkitems"));

                                daily.setDistancetotal(item.optDouble("distancetotal",0d));
                                daily.setDurationtotal(item.optInt("durationtotal",0));

                                daily.setReachlength(item.getDouble("reachlength"));

                                // Logs fetched from the server are marked as state 2 with the
                                // uploaded label.
                                daily.setState(2);
                                daily.setPatrolstate("已上传");
                                dailies.add(daily);
                            }
                            msg.what = LOAD_DAILY_COMPLETED;
                            msg.obj = dailies;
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


    protected void hideWaitDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    //计时31s，超时后提示
    private void showWaitDialog() {
        // The dialog is created on first use and reused on later calls.
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(PatrolSubDailyListActivity.this, R.string.daily_datageting_writting);
        }
        mDialog.show();
        // Each call starts its own timer thread, which cannot be cancelled: it always sleeps the
        // full 31 seconds and then posts RESULT_TIMEOUT only if the dialog is still showing.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int seconds = 0;
                while (seconds < 31) {
                    seconds += 1;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (seconds == 31 && mDialog != null && mDialog.isShowing()) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = BaseConstant.RESULT_TIMEOUT;
                    mHandler.sendMessage(msg);

                }
            }
        }.start();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(refreshSubDailyReceiver);
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
            Daily daily = dailyList.get(index);
            if (daily != null) {
                // Opens the log in Show mode; the Daily itself travels as the "data" extra, and
                // the request code 0 is passed to startActivityForResult.
                Intent intent = new Intent(PatrolSubDailyListActivity.this, AddPatrolLogActivity.class);
                intent.putExtra("data", daily);
                intent.putExtra("__activity_mode__", ActivityMode.Show.name());
                startActivityForResult(intent, 0);
            }
        }
    };

    class RefreshSubDailyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast shows the wait dialog and refetches whichever month the strip currently
            // has selected.
            PatrolSubDailyListActivity.this.showWaitDialog();
            PatrolSubDailyListActivity.this.loadDailyFromServer();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_calendar:

                break;
            case R.id.iv_up:
                // iv_up always shifts the strip right and reloads.
                horizontalMonthTextView.setAnRightOffset();
                loadDailyFromServer();
                dailyAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_down:
                //判断是否可以左移
                if (horizontalMonthTextView.canMoveLeft()) {
                    horizontalMonthTextView.setAnLeftOffset();
                }
                // iv_down shifts only when canMoveLeft allows it, but the current month is
                // reloaded either way.
                loadDailyFromServer();
                dailyAdapter.notifyDataSetChanged();
                break;
        }
    }


}
