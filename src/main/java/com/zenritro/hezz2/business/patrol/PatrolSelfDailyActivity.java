/*
 * Lists the logged-in user's own patrol logs for the month chosen on a horizontal month selector,
 * and lets the user open or delete entries. Unsent rows come from the local database and uploaded
 * rows come from the server. getDailyList builds the local part on the calling thread, then either
 * fetches one server page on the shared executor or posts at once when offline. Each load and
 * delete result lands in mHandler, which updates dailyList and the adapter and sends a "get_reach"
 * broadcast. pageNum is shared state: it goes back to 1 on refresh, selector moves and both
 * broadcasts, and grows when the list is scrolled near its end.
 */
package com.zenritro.hezz2.business.patrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.PatrolDailyAdapter;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyTotal;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.MathUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.HorizontalMonthTextView;
import com.zenritro.hezz2.base.BaseConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click, scroll and pull-to-refresh listener, so the back button, the
 * month arrows, paging and pull-down refresh all route through the overrides below.
 */
public class PatrolSelfDailyActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * 加载日志服务器完成
     */
    private static final int LOAD_DAILY_SERVER_COMPLETED = 0x03E9;
    /**
     * 加载日志列表服务器失败
     */
    private static final int LOAD_DAILY_SERVER_FAILURE = 0x03EA;
    /**
     * 本地加载日志库
     */
    private static final int LOAD_DAILY_DB_COMPLETED = 0x03EB;
    /**
     * 删除日志成功
     */
    private static final int DELETE_DAILY_COMPLETED = 0x03ED;
    /**
     * 删除日志失败
     */
    private static final int DELETE_DAILY_FAILURE = 0x03EE;
    /**
     * 服务器返回日志为0
     */
    private static final int LOAD_DAILY_SIZE_0 = 0x03EF;
    private Button mBtnBack;

    /**
     * ALL and COMMENT are the values logType compares against: COMMENT skips the local query in
     * getDailyList, and ALL enables the today filter after each load.
     */
    private static final int ALL = 0;
    private static final int COMMENT = 1;
    /**
     * Captured once when the activity is constructed, so the user and database handle stay fixed
     * for the activity's lifetime.
     */
    private final ApplicationEx app = ApplicationEx.getInstance();
    private final User user = app.getLoginUser();
    private final DbUtils dbUtils = app.getDbUtils();
    private ArrayList<Daily> dailyList;
    private PatrolDailyAdapter dailyAdapter;
    private ListView lvDaily;
    private SwipeRefreshLayout swipeLayout;
    private TextView tvAll = null;
    private TextView tvComment = null;
    private RelativeLayout rlayoutLoading;
    private SharedPreferences mData;//存储用户数据

    /**
     * Holds the loaded logs whose logDate equals today; filled by filterWorklog and pruned by
     * deleteDaily on a successful delete.
     */
    private ArrayList<Daily> todayDailies = new ArrayList<Daily>(16);

    private int lastItem = -1;
    private int logType = ALL;
    /**
     * Server page requested next, starting at 1; page 1 replaces dailyList in the handler and
     * later pages append to it.
     */
    private int pageNum = 1;
    private double all = 0;
    private int locat = 0;

    private GregorianCalendar gc;
    private SimpleDateFormat formater, formater2;
    private long start = 0L;
    private long end = 0L;
    private Dialog mDialog;
    private List<Daily> TodayDailies;
    private HorizontalMonthTextView horizontalMonthTextView;
    private ImageView ivUp, ivDown;
    private TextView mTvCalender;
    private ImageView mIvCalender;
    /**
     * Uses the same "yyyy年MM月dd日" shape as logDate strings, so filterWorklog can match with a
     * plain equals.
     */
    private String today = DateUtil.formatDate(AppTimeHelper.get().now(), "yyyy年MM月dd日");
    private ArrayList<String> logDateList;//所有日志的日期集合
    private RefreshSelfDailyReceiver refreshSelfDailyReceiver;
    private UpoadDailySuccessReceiver upoadDailySuccessReceiver;
    private List<String> years = new ArrayList<String>();
    private List<String> months = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_patrol_selfdaily_list);
        // Private preferences file whose "user_key" entry is sent with server delete requests.
        mData = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        init();
    }

    /**
     * Binds the views and listeners, computes the current month's bounds into start and end, and
     * registers both receivers; called once from onCreate, which pairs with the unregistering in
     * onDestroy.
     */
    private void init() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        horizontalMonthTextView = (HorizontalMonthTextView) findViewById(R.id.hd_view);
        horizontalMonthTextView.setOnMoveListener(new HorizontalMonthTextView.OnMoveListener() {
            @Override
            public void onMove() {
                // Moving the selector shows a new month, so paging restarts from the first page.
                pageNum = 1;
                getDailyList();
                // Fires before the load finishes; the visible update comes later, when mHandler
                // applies the result.
                dailyAdapter.notifyDataSetChanged();
            }
        });
        formater = new SimpleDateFormat("yyyy/MM/dd");
        formater2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        gc = (GregorianCalendar) Calendar.getInstance();
        try {
            Date date = AppTimeHelper.get().now();
            // Moves the calendar to day 1 of the current month; formatting only the date part and
            // appending 00:00:00 gives that day's first second as start.
            gc.setTime(date);
            gc.set(Calendar.DATE, 1);
            Date dateBegin = formater2.parse(formater.format(gc.getTime()) + " 00:00:00");
            Calendar ca = Calendar.getInstance();
            ca.setTime(date);
            ca.set(Calendar.MONTH, date.getMonth());
            // Sets the day to the month's actual maximum, so a 30-day month ends on day 30 and
            // February follows leap years; 23:59:59 is appended for end.
            ca.set(Calendar.DATE, ca.getActualMaximum(Calendar.DATE));
            Date dateEnd = formater2.parse(formater.format(ca.getTime()) + " 23:59:59");
            start = dateBegin.getTime();
            end = dateEnd.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ivUp = (ImageView) findViewById(R.id.iv_up);
        ivDown = (ImageView) findViewById(R.id.iv_down);
        ivUp.setOnClickListener(this);
        ivDown.setOnClickListener(this);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        swipeLayout.setOnRefreshListener(this);

        logDateList = new ArrayList<String>();

        dailyList = new ArrayList<>();
        TodayDailies = new ArrayList<>();
        lvDaily = (ListView) findViewById(R.id.lv_daily);
        dailyAdapter = new PatrolDailyAdapter(this, dailyList);
        lvDaily.setAdapter(dailyAdapter);
        lvDaily.setOnScrollListener(this);
        lvDaily.setOnItemClickListener(onItemClick);
        lvDaily.setOnItemLongClickListener(onItemLongClick);

        rlayoutLoading = (RelativeLayout) findViewById(R.id.rlayout_loading);
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvAll.setOnClickListener(this);
        // The "all" tab starts selected, matching logType's initial ALL.
        tvAll.setSelected(true);

        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvComment.setOnClickListener(this);

        mTvCalender = (TextView) findViewById(R.id.tv_calender);
        mTvCalender.setText(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM"));
        mIvCalender = (ImageView) findViewById(R.id.iv_calendar);
        mIvCalender.setOnClickListener(this);

        rlayoutLoading = (RelativeLayout) findViewById(R.id.rlayout_loading);

        refreshSelfDailyReceiver = new RefreshSelfDailyReceiver();
        // Other screens can send REFRESH_SELFDAILY or upload_success to make this list reload from
        // page 1.
        registerReceiver(refreshSelfDailyReceiver, new IntentFilter("REFRESH_SELFDAILY"));

        upoadDailySuccessReceiver = new UpoadDailySuccessReceiver();
        registerReceiver(upoadDailySuccessReceiver, new IntentFilter("upload_success"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads page 1, so changes made in the log detail screen show
        // up here.
        onRefresh();
    }

    /**
     * Shows the waiting dialog and sends exactly one message to mHandler per call. The message
     * defaults to LOAD_DAILY_SERVER_FAILURE until a path marks it completed.
     */
    private void getDailyList() {
        showWaitingDialog(R.string.dialog_parts_title);
        final Message msg = mHandler.obtainMessage();
        msg.what = LOAD_DAILY_SERVER_FAILURE;

        final List<Daily> dailies = new ArrayList<Daily>();
        try {
            dailies.clear();
            // The selector's string is split on "-" into year and month; for example, year and
            // month parts become "<year>年<month>月%", a LIKE pattern matching every logDate in that
            // month.
            String[] split = horizontalMonthTextView.getSelectedString().split("-");
            StringBuilder logDatePattern = new StringBuilder().append(split[0]).append("年").append(split[1]).append("月").append("%");
            // Local rows are only merged into the first page; they are not limited by page size,
            // and later pages add server rows only.
            if (pageNum == 1 && logType != COMMENT) {// 查询本月
                // Selects this user's rows for the month whose type is not 2. Ordering is by state
                // ascending, then createdate, with orderBy's descending flag set.
                final List<Daily> list = dbUtils.findAll(Selector.from(Daily.class)
                        .where("userId", "=", user.getId())
                        .and("logDate", "like", logDatePattern)
                        .and("type", "!=", Integer.valueOf(2))
                        .orderBy("state asc,createdate", true));
                if (list != null) {
                    for (Daily d : list) {
                        // Rows saved without a patrol state are shown as not uploaded.
                        if (TextUtils.isEmpty(d.getPatrolstate())) {
                            d.setPatrolstate("未上传");
                        }
                        // A row still marked as patrolling while no trail is being recorded is
                        // shown as not uploaded, so it can be deleted from this list.
                        if (d.getPatrolstate().equals("巡河中") && !TrailMapService.isStartTrail) {
                            d.setPatrolstate("未上传");
                        }
                    }
                }
                if (null != list && list.size() != 0) {
                    dailies.addAll(list);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (app.isConnected()) {
            //联网状态，需要访问服务器获取内容
            ToolUtil.executorService.submit(new Runnable() {
                @Override
                public void run() {
                    // Requests one page of ten logs for the selected year-month; pageNum is read
                    // here on the worker thread when the task runs.
                    String url = new StringBuilder(512).append(Config.HOST_URLs3).append("/patrolMgr/v1/worklog/listSelfLog?")
                            .append("yearMonth=").append(horizontalMonthTextView.getSelectedString())
                            .append("&pageNumber=").append(pageNum)
                            .append("&pageSize=").append(10)
                            .toString();
                    String res = ToolUtil.getWebGetData(url);
                    try {
                        // "failure" is ToolUtil's result for a failed request; in that case the
                        // local rows alone are delivered as a completed load.
                        if (!"failure".equals(res)) {
                            JSONObject jsonObj = new JSONObject(res);
                            // resCode 1 means success. Any other code keeps the failure what and
                            // carries the server's message, which the handler does not display.
                            if (jsonObj.optInt("resCode") == 1) {//成功
                                JSONArray array = jsonObj.getJSONObject("data").getJSONArray("list");
                                int len = array.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject ob = array.getJSONObject(i);
                                    Daily daily = new Daily();
                                    daily.setId(ob.optString("id"));
                                    daily.setUserId(user.getId()); // one's own, as the local rows are
                                    daily.setLogDate(ob.optString("formatDate"));
                                    daily.setTitle(ob.optString("title"));
                                    daily.setStartTime(ob.optString("starttime"));
                                    daily.setEndTime(ob.optString("endtime"));
                                    daily.setContent(ob.optString("content"));
                                    daily.setDelayFlag(ob.optInt("delayflag"));
                                    // commentflag and checkitems use getInt and getString, so a
                                    // server row lacking either field throws and turns the whole
                                    // load into LOAD_DAILY_SERVER_FAILURE.
                                    daily.setCommentFlag(ob.getInt("commentflag"));
                                    daily.setBeginpoint(ob.optString("beginpoint"));
                                    daily.setEndpoint(ob.optString("endpoint"));
                                    daily.setReachid(ob.optString("reachid"));
                                    daily.setReachname(ob.optString("reachname"));
                                    daily.setWeather(ob.optString("weather"));
                                    daily.setReachlength(ob.optDouble("reachlength"));
                                    daily.setCheckitems(ob.getString("checkitems"));
                                    daily.setDistancetotal(ob.optDouble("distancetotal"));
                                    daily.setDurationtotal(ob.optInt("durationtotal"));
                                    // Server rows are marked state 2 and "已上传"; the long-click
                                    // handler refuses to delete rows in that state.
                                    daily.setState(2);
                                    daily.setPatrolstate("已上传");
                                    dailies.add(daily);
                                }
                                msg.what = LOAD_DAILY_SERVER_COMPLETED;
                                // The today filter runs on the merged list, local rows included,
                                // before it is handed to the main thread.
                                if (logType == ALL)
                                    filterWorklog(dailies);
                                msg.obj = dailies;
                                mHandler.sendMessage(msg);
                            } else {//失败
                                msg.obj = jsonObj.getString("message");
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            msg.what = LOAD_DAILY_SERVER_COMPLETED;
                            if (logType == ALL)
                                filterWorklog(dailies);
                            msg.obj = dailies;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // Any parse error discards the page, including the local rows already
                        // collected, and reports failure.
                        e.printStackTrace();
                        msg.what = LOAD_DAILY_SERVER_FAILURE;
                        mHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            // Offline, the local rows of the month are delivered as if the server load had
            // completed; on pages after the first this list is empty.
            msg.what = LOAD_DAILY_SERVER_COMPLETED;
            if (logType == ALL)
                filterWorklog(dailies);
            msg.obj = dailies;
            mHandler.sendMessage(msg);
        }
    }
    //获取总计信息
    private void getTotalInfo() {
        if (!app.isConnected())
            return;
    }
    /**
     * Runs on the shared executor and reports DELETE_DAILY_COMPLETED or DELETE_DAILY_FAILURE to
     * mHandler.
     */
    private void deleteDaily(final Daily daily) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = DELETE_DAILY_FAILURE;
                // An unsent log exists only in the local database, so it is removed there together
                // with its rows in every child table tied to its id.
                if (daily.getPatrolstate().equals("未上传")) {
                    try {
                    	dbUtils.delete(Daily.class, WhereBuilder.b("id", "=", daily.getId()));
                        dbUtils.delete(Event.class, WhereBuilder.b("worklogid", "=", daily.getId()));
                        // Trail records are fetched before their rows are deleted, because their
                        // ids are needed to delete each record's TrailPoint rows.
                        List<TrailRecord> trails = dbUtils.findAll(Selector.from(TrailRecord.class).where("workLogId", "=", daily.getId()));
                        dbUtils.delete(PhotoInfo.class, WhereBuilder.b("worklogid", "=", daily.getId()));
                        dbUtils.delete(Outfall.class, WhereBuilder.b("worklogid", "=", daily.getId()));
                        if (trails != null) {
                            for (TrailRecord trail : trails) {
                                dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", trail.getId()));
                                dbUtils.delete(trail);
                            }
                        }
                    } catch (DbException e) {
                        // A DbException is only printed; the delete is still reported as
                        // completed, and tables processed before the failure stay deleted.
                        e.printStackTrace();
                    }
                    msg.obj = daily;
                    msg.what = DELETE_DAILY_COMPLETED;
                } else {
                    // Any other state goes to the server delete endpoint, authenticated with the
                    // stored user key.
                    String key = mData.getString("user_key", "");
                    String url = Config.HOST_URLs + "/logworklog/del";
                    String params = "key=" + key + "&id=" + daily.getId();
                    String res = ToolUtil.getWebPostData(url, params);
                    if (!"failure".equals(res)) {
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(res);
                            // Only a "success" result counts. A "failure" response or a JSON error
                            // leaves the failure what, which shows the delete-failed toast.
                            if ("success".equals(jsonObj.getString("result"))) {
                                msg.obj = daily;

                                msg.what = DELETE_DAILY_COMPLETED;
                            } else {
                                msg.obj = jsonObj.getString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The log also leaves todayDailies, so that list matches the removal from
                // dailyList that the handler makes.
                if (msg.what == DELETE_DAILY_COMPLETED) {
                    todayDailies.remove(daily);
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so all list, adapter and view
     * updates here run on the UI thread, whichever thread sent the message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message hides the waiting dialog, since each load or delete ends with exactly
            // one message.
            hideWaitingDialog();
            switch (msg.what) {
                case LOAD_DAILY_SERVER_COMPLETED:
                    if (pageNum == 1) {
                        dailyList.clear();
                        dailyList.addAll((List<Daily>) msg.obj);
                        // An empty first page swaps the list for the empty-state view; a non-empty
                        // one restores the list.
                        if (dailyList.size() <= 0) {
                            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                            swipeLayout.setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.ll_empty).setVisibility(View.GONE);
                            swipeLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        dailyList.addAll((List<Daily>) msg.obj);
                    }
                    // Broadcasts the full current list, not only the new page, under "get_reach",
                    // limited to this app's package.
                    Intent intent = new Intent("get_reach");
                    intent.setPackage(getPackageName());
                    intent.putParcelableArrayListExtra("dailies", dailyList);
                    sendBroadcast(intent);
                    dailyAdapter.notifyDataSetChanged();
                    break;
                case LOAD_DAILY_SERVER_FAILURE:
                    // A failed load resets both tab captions to their zero texts and keeps
                    // whatever dailyList already holds.
                    tvAll.setText(R.string.daily_mydaily_0);
                    tvComment.setText(R.string.daily_leadwriten_0);
                    Toast.makeText(PatrolSelfDailyActivity.this, R.string.datagetfail, Toast.LENGTH_LONG).show();
                    break;
                case LOAD_DAILY_DB_COMPLETED:
                    Intent intent1 = new Intent("get_reach");
                    intent1.setPackage(getPackageName());
                    intent1.putParcelableArrayListExtra("dailies", dailyList);
                    Log.e("xiyang1", "handleMessage: " + String.valueOf(dailyList));
                    sendBroadcast(intent1);
                    dailyAdapter.notifyDataSetChanged();
                    break;
                case DELETE_DAILY_COMPLETED:
                    // Removal uses Daily's equality on the same object passed to deleteDaily, so
                    // the tapped entry disappears from the list.
                    dailyList.remove((Daily) msg.obj);
                    Intent intent2 = new Intent("get_reach");
                    intent2.setPackage(getPackageName());
                    intent2.putParcelableArrayListExtra("dailies", dailyList);
                    sendBroadcast(intent2);
                    dailyAdapter.notifyDataSetChanged();
                    getTotalInfo();
                    Toast.makeText(PatrolSelfDailyActivity.this, R.string.daily_delete_success, Toast.LENGTH_LONG).show();
                    break;
                case DELETE_DAILY_FAILURE:
                    Toast.makeText(PatrolSelfDailyActivity.this, R.string.daily_delete_fail, Toast.LENGTH_LONG).show();
                    break;
                case BaseConstant.RESULT_TIMEOUT://连接超时
                    Toast.makeText(PatrolSelfDailyActivity.this, R.string.daily_timeout, Toast.LENGTH_LONG).show();
                    break;
                case DataHelper.DAILY_TOTAL:
                    int allDailySize = 0;
                    try {
                        // The tab total is this user's local log count plus the server's count; if
                        // counting fails the local part is 0.
                        allDailySize = MathUtil.toInteger(dbUtils.count(Selector.from(Daily.class).where("userId", "=", user.getId())));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (DataHelper.isOk(msg)) {//获取数据成功
                        DailyTotal dailyTotal = (DailyTotal) msg.obj;
                        // A null total is replaced with an empty DailyTotal, so only the local
                        // count and the empty object's values show.
                        if (dailyTotal == null) {
                            dailyTotal = new DailyTotal();
                        }
                        allDailySize += dailyTotal.getAll();
                        all = allDailySize;
                        tvAll.setText("我的日志:" + allDailySize);
                        tvComment.setText("领导批示:" + dailyTotal.getComment());
                    } else {
                        Toast.makeText(PatrolSelfDailyActivity.this, "获取数据失败，请尝试重新登录！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Opens the tapped log in AddPatrolLogActivity in Show mode, passing the Daily as the "data"
     * extra; the index maps straight to dailyList because the list has no header rows.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            Daily daily = dailyList.get(index);
            if (daily != null) {
                Intent intent = new Intent();
                intent.setClass(PatrolSelfDailyActivity.this, AddPatrolLogActivity.class);
                intent.putExtra("__activity_mode__", ActivityMode.Show.name());
                intent.putExtra("data", daily);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        }
    };
    AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
            // Any open dialog is dismissed first. Only logs not yet uploaded are offered for
            // deletion; uploaded ones get no dialog.
            final Daily item = dailyList.get(index);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (item != null && !item.getPatrolstate().equals("已上传")) {
                new AlertDialog.Builder(PatrolSelfDailyActivity.this).setTitle(R.string.daily_hint).setMessage(R.string.daily_isdelete_daily)
                        .setPositiveButton(R.string.daily_dialog_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The patrolling state is checked again on confirm, and a log in
                                // progress is refused with a toast telling the user to end the
                                // patrol first.
                                if (!"巡河中".equals(item.getPatrolstate())) {
                                    deleteDaily(item);
                                } else {
                                    Toast.makeText(PatrolSelfDailyActivity.this,
                                            "正在巡河中无法删除，请先结束巡河", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton(R.string.daily_dialog_no, null).create().show();
            }
            // Returning true consumes the long press, so the item click does not also open the
            // log.
            return true;
        }
    };

    @Override
    public void onRefresh() {//下拉刷新
        pageNum = 1;
        getDailyList();
        // The spinner stops at once; progress is shown by the waiting dialog that getDailyList
        // opens.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Number of full pages held so far, at ten rows per page; for example, 20 rows gives 2.
        int pageSum = (int) Math.ceil(dailyList.size() / 10);
        if (scrollState == SCROLL_STATE_IDLE) {
            int last = lvDaily.getLastVisiblePosition();
            // When scrolling stops with the last visible row fewer than three from the end, the
            // next page is requested. For example, 20 rows with position 18 visible gives 2 < 3,
            // and pageNum 1 ≤ 2 moves it to 2.
            if ((dailyList.size() - last) < 3 && pageNum <= pageSum) {//上拉加载
                pageNum++;
                getDailyList();
                dailyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_up:
                // The up arrow shifts the selector right unconditionally, while the down arrow
                // shifts left only when the selector allows; both then reload the list.
                horizontalMonthTextView.setAnRightOffset();
                getDailyList();
                dailyAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_down:
                if (horizontalMonthTextView.canMoveLeft()) {
                    horizontalMonthTextView.setAnLeftOffset();
                }
                getDailyList();
                dailyAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Keeps todayDailies as the logs whose logDate equals today. A null or empty input leaves the
     * previous contents untouched.
     */
    private void filterWorklog(List<Daily> dailies) {
        if (null != dailies && dailies.size() != 0) {
            todayDailies.clear();
            for (Daily daily : dailies) {
                if (today.equals(daily.getLogDate())) {
                    todayDailies.add(daily);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in init, so each is unregistered exactly once here.
        unregisterReceiver(refreshSelfDailyReceiver);
        unregisterReceiver(upoadDailySuccessReceiver);
    }

    /**
     * After an upload succeeds, the list is emptied and reloaded from page 1, so the uploaded log
     * shows with its server state.
     */
    class UpoadDailySuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            dailyList.clear();
            pageNum = 1;
            getDailyList();
        }
    }

    /**
     * Refreshes the totals and reloads the selected month from the first page.
     */
    class RefreshSelfDailyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs getTotalInfo first, then restarts from page 1 and reloads the selected month.
            getTotalInfo();
            pageNum = 1;
            getDailyList();
        }
    }

}
