/*
 * Lets the user pick the reach for today's patrol log, then opens either a new log or the log
 * already written for that reach. On create, today's local drafts fill writtenDailyMap, their
 * reach ids go into reachIds for the adapter, and the region's full reach list is requested. The
 * handler fills reaches and filterReaches from the reply, or from the list cached in
 * SharedPreferences when the request fails. Typing in the search box either restores the full list
 * or sends a name query whose reply replaces filterReaches. A tap uses the map entry's type to
 * choose the edit screen.
 */
package com.zenritro.hezz2.business.patrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ReachChooseAdapter;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyType;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 跳转至巡查上报的河道选择界面
 */
@SuppressLint("HandlerLeak")
public class ReachChooseOtherActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText etRiverChoose;
    private ListView lvReach;
    private RadioGroup rgLevel;
    private ReachChooseAdapter adapter = null;
    private Dialog dialog = null;
    private SharedPreferences sharedPreferences;
    /**
     * Full reach list for the region; filterReaches is the subset shown and indexed by list
     * position, so it is cleared and refilled in place before notifyDataSetChanged.
     */
    private List<Reach> reaches = new ArrayList<Reach>(128);
    private List<Reach> filterReaches = new ArrayList<Reach>(128);
    private List<String> reachIds = new ArrayList<String>(16);
    /**
     * Keyed by reach id, so each reach keeps one entry and a later put replaces it; type 0 is a
     * server log and type 1 a local draft.
     */
    private Map<String, DailyType> writtenDailyMap = new HashMap<String, DailyType>(16);

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed on every reply, including name-query replies; the dialog is first created
            // in getReach, which onCreate calls.
            dialog.dismiss();
            // getReach's full list comes back as a query reply marked in arg2; it is handled as
            // the reach list, so a failed or empty reply falls back to the cache or says so.
            if (msg.arg2 == DataHelperNew.PATROL_REACH) {
                // Rewriting what routes this reply into the PATROL_REACH case below.
                msg.what = DataHelperNew.PATROL_REACH;
                if (DataHelperNew.isOk(msg)) {
                    // Unwrapped so that case can cast msg.obj to List<Reach>; a null body becomes
                    // an empty list, which then shows the no-data toast.
                    msg.obj = msg.obj == null ? new ArrayList<Reach>() : ((CommonEntity) msg.obj).getList();
                }
            }
            switch (msg.what) {
                case DataHelperNew.DAILY_WRITTEN:
                    // Server logs are stored as type 0 first, so that local drafts loaded next
                    // overwrite them for the same reach.
                    if (DataHelperNew.isOk(msg)) {
                        //先记录服务器上已经上报的日志列表
                        CommonEntity entity = (CommonEntity) msg.obj;
                        List<Daily> dailyList = entity.getList();
                        if (dailyList != null && dailyList.size() != 0) {
                            for (int i = 0; i < dailyList.size(); i++) {
                                Daily daily = dailyList.get(i);
                                DailyType dailyType = new DailyType();
                                dailyType.setDailyId(daily.getId());
                                dailyType.setReachId(daily.getReachid());
                                dailyType.setType(0);
                                writtenDailyMap.put(dailyType.getReachId(), dailyType);
                            }
                        }
                    }
                    //再获取本地保存的草稿日志列表
                    localWrittenDailyList();
                    // Order matters: reachIds is copied from the map only after both sources are
                    // merged, and then the reach list is requested.
                    getReachIds();
                    getReach();
                    break;
                case DataHelperNew.PATROL_REACH:
                    if (DataHelperNew.isOk(msg)) {
                        reaches.clear();
                        filterReaches.clear();
                        reaches.addAll((List<Reach>) msg.obj);
                        filterReaches.addAll(reaches);
                        adapter.notifyDataSetChanged();
                        // An OK reply with no reaches still clears the list and shows a toast.
                        if (filterReaches != null && filterReaches.size() <= 0) {
                            Toast.makeText(ReachChooseOtherActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //请求失败时使用本地缓存的河道
                        sharedPreferences = getSharedPreferences("my_reaches" + user.getUsername(), Context.MODE_PRIVATE);
                        if (rgLevel != null) {
                            rgLevel.setVisibility(View.GONE);
                        }
                        reaches.clear();
                        filterReaches.clear();
                        String reachesString = sharedPreferences.getString("my_reaches" + user.getUsername(), null);
                        if (reachesString != null) {
                            // Reassigning reaches is fine because the adapter is built from
                            // filterReaches, which is refilled in place here.
                            reaches = DataHelper.toList(reachesString, Reach.class);
                            filterReaches.addAll(reaches);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Replies to name queries sent from filterReachByNameNew, whose messages carry no
                // PATROL_REACH mark in arg2.
                case DataHelperNew.REACH_QUERY_LIST:
                    if (DataHelperNew.isOk(msg)) {
                        CommonEntity entity = (CommonEntity) msg.obj;
                        // A reply with no entries leaves the current list as it is.
                        if (entity != null && entity.getList().size() > 0) {
                            // The full list is replaced only while the search box is empty, so a
                            // query for a typed name never shrinks reaches. Example: typing "河"
                            // shows only the matches, and clearing the box restores every reach.
                            if (TextUtils.isEmpty(String.valueOf(etRiverChoose.getText()).trim())) {
                                reaches.clear();
                                reaches.addAll(entity.getList());
                            }
                            filterReaches.clear();
                            filterReaches.addAll(entity.getList());
                            adapter.notifyDataSetChanged();
                            if (filterReaches != null && filterReaches.size() <= 0) {
                                Toast.makeText(ReachChooseOtherActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_river_choose);
        // Keeps the keyboard hidden until the search box is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        init();
        // Local drafts are loaded on create before the reach list is requested; the 40014 branch
        // that also loads server logs runs only if another caller sends that message.
        localWrittenDailyList();
        getReachIds();
        getReach();
    }


    /**
     * 初始化控件，设置相关的监听
     */
    private void init() {
        etRiverChoose = (EditText) findViewById(R.id.search_et);
        etRiverChoose.addTextChangedListener(this);
        lvReach = (ListView) findViewById(R.id.lv_reach);
        lvReach.setOnItemClickListener(this);
        adapter = new ReachChooseAdapter(ReachChooseOtherActivity.this, filterReaches, reachIds);
        lvReach.setAdapter(adapter);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the box rather than s; each keystroke with non-blank text sends a new network
        // query.
        filterReachByNameNew(String.valueOf(etRiverChoose.getText()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finishActivity();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Intent intent;
        // position indexes filterReaches, the list the adapter displays.
        final Reach selectReach = filterReaches.get(position);
        if (selectReach != null) {
            // The row view must carry a Boolean under tag_flag; unboxing a missing tag throws
            // NullPointerException.
            boolean isWritten = (Boolean) view.getTag(R.id.tag_flag);
            intent = new Intent();
            if (isWritten) {
                // A written row is expected to have a map entry for its reach id; its type picks
                // the draft editor or the submitted-log screen.
                DailyType dailyType = writtenDailyMap.get(selectReach.getId());
                if (dailyType.getType() == 1) {  //本地草稿日志
                    intent.setClass(ReachChooseOtherActivity.this, NewPatrolWorkLogActivity.class);
                } else {  //已提交服务器的日志
                    intent.setClass(ReachChooseOtherActivity.this, AddPatrolLogActivity.class);
                }
                try {
                    // Looks up the local row by the stored id; for a server log with no local copy
                    // this returns null and the edit extras are still added.
                    Daily daily = dbUtils.findById(Daily.class, dailyType.getDailyId());
                    // Type 2 marks a log still uploading; nothing is opened then.
                    if (daily != null && daily.getType() == 2) {
                        Toast.makeText(ReachChooseOtherActivity.this, "日志内容正在上传中，请稍后查看", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        intent.putExtra("__activity_mode__", ActivityMode.Edit.name());
                        intent.putExtra("reach", filterReaches.get(position));
                        intent.putExtra("data", dailyType);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

            } else {
                // An unwritten reach opens a new log in New mode, with only the reach attached.
                intent.setClass(ReachChooseOtherActivity.this, NewPatrolWorkLogActivity.class);
                intent.putExtra("__activity_mode__", ActivityMode.New.name());
                intent.putExtra("reach", filterReaches.get(position));
            }
            startActivity(intent);
            // Finishing means Back from the next screen does not return to this chooser.
            finish();
        }
    }

    /**
     * 获取当前用户所在区域的河道
     */
    private void getReach() {
        // Created once and reused for later requests.
        if (dialog == null) {
            dialog = Dialogs.createProgressDialog(ReachChooseOtherActivity.this, "处理中,请稍等...");
        }
        Message message = handler.obtainMessage();
        // arg2 tags the reply so the handler treats it as the full reach list.
        message.arg2 = DataHelperNew.PATROL_REACH;
        // An empty name asks for every reach in the user's region.
        DataHelperNew.getReachByQueryName(message, user.getRegionId(), "");

    }

    /**
     * 获取河道id
     */
    private void getReachIds() {
        // Map keys are unique, so one call appends each written reach id once.
        Set<String> ids = writtenDailyMap.keySet();
        for (String id : ids) {
            reachIds.add(id);
        }
    }

    /**
     * 利用某河流的名字过滤该河流
     *
     * @param riverName :河流的名称
     */
    private void filterReachByNameNew(String riverName) {
        filterReaches.clear();
        // A blank or whitespace-only name restores the full list at once. Otherwise the shown list
        // stays empty until the query reply refills it.
        if (TextUtils.isEmpty(riverName.trim())) {
            filterReaches.addAll(reaches);
        } else {
            DataHelperNew.getReachByQueryName(handler.obtainMessage(), user.getRegionId(), riverName);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取本地草稿的日志
     */
    private void localWrittenDailyList() {

        // The pattern must match how logDate is stored, so that only today's drafts are matched.
        String date = DateUtil.formatDate(AppTimeHelper.get().now(), "yyyy年MM月dd日");

        try {
            // Limited to the current user's rows for today; an empty or null result leaves the map
            // unchanged.
            List<Daily> dailyList = dbUtils.findAll(Selector.from(Daily.class).where("userId", "=", user.getId()).and("logDate", "=", date));
            if (dailyList == null || dailyList.size() == 0) {
                return;
            } else {
                for (Daily daily : dailyList) {
                    DailyType dailyType = new DailyType();
                    dailyType.setDailyId(daily.getId());
                    dailyType.setReachId(daily.getReachid());
                    dailyType.setType(1);
                    // Type 1 marks a local draft and replaces any server entry for the same reach.
                    writtenDailyMap.put(dailyType.getReachId(), dailyType);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
}
