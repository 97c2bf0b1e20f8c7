/*
 * Lists the reaches the user can patrol and opens the matching log screen for the tapped one.
 * Start-up is a chain through the handler: the server's written-log list is fetched first, merged
 * with today's local log into writtenDailyMap, the map's reach ids are copied into the adapter's
 * written set, and only then is the reach list requested. The reach list lands in reaches and a
 * filtered copy, filterReaches, which the adapter displays and the search box narrows. When the
 * reach request fails, a list cached in SharedPreferences is shown instead.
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
import android.widget.RadioButton;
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
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.AppUtil;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 河段选择列表
 *
 */
@SuppressLint("HandlerLeak")
public class ReachChooseActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView lvReach;
    private EditText etRiverChoose;
    private RadioGroup rgLevel;
    private ReachChooseAdapter adapter = null;
    private Dialog dialog = null;
    /**
     * Starts from the user's level and is later replaced by the checked radio button's tag.
     */
    private int level = 0;
    private List<Reach> reaches = new ArrayList<Reach>(128);
    /**
     * The adapter's data: a name-filtered subset of reaches, or the results of a server name
     * query.
     */
    private List<Reach> filterReaches = new ArrayList<Reach>(128);
    /**
     * Reach ids that already have a log, shared with the adapter by reference and filled from
     * writtenDailyMap's keys.
     */
    private List<String> reachIds = new ArrayList<String>(16);
    /**
     * Keyed by reach id, so each reach has at most one entry; type 0 marks a log from the server
     * and type 1 a local log written today.
     */
    private Map<String, DailyType> writtenDailyMap = new HashMap<String, DailyType>(
            16);
    private SharedPreferences sharedPreferences;

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            // Every reply dismisses the progress dialog before it is handled.
            dialog.dismiss();
            switch (message.what) {
                // 巡查河道列表
                case DataHelperNew.PATROL_REACH:
                    if (DataHelperNew.isOk(message)) {
                        reaches.clear();
                        filterReaches.clear();
                        reaches.addAll((List<Reach>) message.obj);
                        filterReaches.addAll(reaches);
                        adapter.notifyDataSetChanged();
                        if ((filterReaches != null) && (filterReaches.size() <= 0)) {
                            Toast.makeText(ReachChooseActivity.this, "暂无数据",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 查出数据缓存
                        sharedPreferences = getSharedPreferences(
                                "my_reaches" + user.getUsername(),
                                Context.MODE_PRIVATE);
                        // The fallback reads a private preference file and a key that are both
                        // "my_reaches" plus the username, and hides the level selector.
                        rgLevel.setVisibility(View.GONE);
                        reaches.clear();
                        filterReaches.clear();
                        String reachesString = sharedPreferences.getString(
                                "my_reaches" + user.getUsername(), null);
                        if (reachesString != null) {
                            // The reaches field is replaced by the parsed list, which later local
                            // filtering reads; if nothing is cached, both lists stay empty.
                            reaches = DataHelper
                                    .toList(reachesString, Reach.class);
                            filterReaches.addAll(reaches);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // 已填写的日志列表
                case DataHelperNew.DAILY_WRITTEN:
                    // Server logs go in first with type 0; localWrittenDailyList runs even if this
                    // request failed, and its type 1 entry replaces any server entry for the same
                    // reach.
                    if (DataHelperNew.isOk(message)) {
                        CommonEntity commonEntity = (CommonEntity) message.obj;
                        List<Daily> dailies = commonEntity.getList();
                        if ((dailies != null) && (dailies.size() != 0)) {
                            for (int i = 0; i < dailies.size(); i++) {
                                Daily daily = dailies.get(i);
                                DailyType dailyType = new DailyType();
                                dailyType.setDailyId(daily.getId());
                                dailyType.setReachId(daily.getReachid());
                                dailyType.setType(0);
                                writtenDailyMap.put(dailyType.getReachId(),
                                        dailyType);
                            }
                        }
                    }
                    localWrittenDailyList();
                    // getReachIds has to run after both merges so the written set is complete
                    // before getReach loads the list the adapter marks against it.
                    getReachIds();
                    getReach();

                    break;

                // 按名称查询河道
                case DataHelperNew.REACH_QUERY_LIST:
                    if (DataHelperNew.isOk(message)) {
                        CommonEntity commonEntity = (CommonEntity) message.obj;
                        if ((commonEntity != null)
                                && (commonEntity.getList().size() > 0)) {
                            // Results are appended to filterReaches, which filterReachByNameNew
                            // cleared before sending the query.
                            filterReaches.addAll(commonEntity.getList());
                            adapter.notifyDataSetChanged();
                        }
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
        this.setContentView(R.layout.activity_patrol_river_choose);
        // 小键盘隐藏
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        lvReach = (ListView) findViewById(R.id.lv_reach);
        lvReach.setOnItemClickListener(this);
        adapter = new ReachChooseAdapter(this, filterReaches, reachIds);
        lvReach.setAdapter(adapter);
        if (dialog == null) {
            dialog = Dialogs.createProgressDialog(this, "处理中,请稍等...");
        }
        init();
        // Starts the load chain; the DAILY_WRITTEN reply is what triggers the reach request.
        DataHelperNew.dailyWrittenList(handler.obtainMessage());
    }

    private void init() {
        level = user.getUserLevel();
        etRiverChoose = (EditText) findViewById(R.id.search_et);
        etRiverChoose.addTextChangedListener(this);

        rgLevel = (RadioGroup) findViewById(R.id.daily_group);
        User loginUser = app.getLoginUser();
        loginUser.getRoles();
        // 判断是否要显示人员级别
        if (rgLevel.getVisibility() == View.VISIBLE) {
            int userLevel = loginUser.getUserLevel();
            switch (userLevel) {
                case 5:
                    rgLevel.setVisibility(View.GONE);
                    break;
                case 4:
                    AppUtil.showViewByTag(rgLevel, "1", false);
                    AppUtil.showViewByTag(rgLevel, "2", false);
                    AppUtil.showViewByTag(rgLevel, "3", false);
                    break;
                case 3:
                    AppUtil.showViewByTag(rgLevel, "1", false);
                    AppUtil.showViewByTag(rgLevel, "2", false);
                    break;
                case 2:
                    AppUtil.showViewByTag(rgLevel, "1", false);
                    break;
                default:
                    break;
            }
            // 设置默认选中级别
            RadioButton rbLevel = (RadioButton) rgLevel.getChildAt(userLevel - 1);
            rbLevel.setChecked(true);

        }
        // The listener is attached after the default check, so that check does not fire an extra
        // getReach.
        rgLevel.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View rbCurrent = group.findViewById(checkedId);
        if (rbCurrent != null) {
            // The checked button's tag becomes the new level, and then the reach list is requested
            // again.
            level = MathUtil.toInteger(rbCurrent.getTag());
            if (dialog == null) {
                dialog = Dialogs.createProgressDialog(this, "处理中,请稍等...");
            }
            getReach();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field rather than the changed range and refilters the local list on
        // every keystroke.
        String keyword = String.valueOf(etRiverChoose.getText());
        filterReachByName(keyword);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finishActivity();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
            Reach reach = filterReaches.get(position);
        if (reach != null) {
            // The row view carries a Boolean under tag_flag that says whether this reach already
            // has a log.
            boolean isWritten = (Boolean) view.getTag(R.id.tag_flag);
            Intent intent = new Intent();

            if (isWritten) {
                // A type 1 (local) entry reopens NewPatrolWorkLogActivity, and a type 0 (server)
                // entry opens AddPatrolLogActivity.
                DailyType dailyType = writtenDailyMap.get(reach.getId());
                if (dailyType.getType() == 1) {
                    intent.setClass(this, NewPatrolWorkLogActivity.class);
                } else {
                    intent.setClass(this, AddPatrolLogActivity.class);
                }
                try {
                    // The local Daily is looked up by the entry's daily id; when no local row
                    // matches, daily is null and editing goes ahead.
                    Daily daily = dbUtils.findById(Daily.class,
                            dailyType.getDailyId());
                    // A local daily of type 2 is shown as still uploading. No activity is
                    // started and this activity stays open.
                    if ((daily != null) && (daily.getType() == 2)) {
                        Toast.makeText(this, "日志内容正在上传中，请稍后查看",
                                Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        intent.putExtra("__activity_mode__", ActivityMode.Edit
                                .name());
                        intent.putExtra("reach", filterReaches.get(position));
                        intent.putExtra("data", dailyType);
                    }
                } catch (DbException e) {
                    // If the lookup throws, no mode or extras are added, but the activity is still
                    // started below.
                    e.printStackTrace();
                }

            } else {
                // A reach without a log opens a fresh log in New mode.
                intent.setClass(this, NewPatrolWorkLogActivity.class);
                intent.putExtra("__activity_mode__", ActivityMode.New.name());
                intent.putExtra("reach", filterReaches.get(position));

            }
            startActivity(intent);
            // The chooser closes once the target screen has been started.
            finish();
        }

    }

    /**
     * 查询巡查河道列表
     */
    private void getReach() {
        DataHelperNew.patrolReachList(handler.obtainMessage());
    }

    private void getReachIds() {
        // Called once, from the DAILY_WRITTEN case, so reachIds receives each written reach id a
        // single time.
        for (String key : writtenDailyMap.keySet()) {
            reachIds.add(key);
        }
    }

    /**
     * 本地模糊查询河道
     *
     */
    private void filterReachByName(String keyword) {
        filterReaches.clear();
        // Empty or whitespace-only input restores the full list; otherwise matching is a
        // case-sensitive substring test on the reach name against the untrimmed keyword.
        if (TextUtils.isEmpty(keyword.trim())) {
            filterReaches.addAll(reaches);
        } else {
            for (Reach reach : reaches) {
                if (reach.getReachName().indexOf(keyword) > -1) {
                    filterReaches.add(reach);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 网络按名称查询河道
     *
     */
    private void filterReachByNameNew(String keyword) {
        filterReaches.clear();
        // An empty query restores the local list at once; otherwise the list stays cleared until
        // the REACH_QUERY_LIST reply refills it.
        if (TextUtils.isEmpty(keyword.trim())) {
            filterReaches.addAll(reaches);
        } else {
            DataHelperNew.getReachByQueryName(handler.obtainMessage(),
                    user.getRegionId(), keyword);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * 拿到当天本地填写的日志（只取第一条）
     *
     */
    private void localWrittenDailyList() {
        // Today's date in this pattern has to match how logDate is stored, or the equality query
        // finds no rows.
        String currentTime = DateUtil.formatDate(AppTimeHelper.get().now(),
                "yyyy年MM月dd日");
        List<Daily> dailies = null;
        try {
            dailies = dbUtils.findAll(Selector.from(Daily.class)
                    .where("userId", "=", user.getId())
                    .and("logDate", "=", currentTime));
            if ((dailies == null) || (dailies.size() == 0)) {
                return;
            }
            for (Daily daily : dailies) {
                DailyType dailyType = new DailyType();
                dailyType.setDailyId(daily.getId());
                dailyType.setReachId(daily.getReachid());
                dailyType.setType(1);
                writtenDailyMap.put(dailyType.getReachId(), dailyType);
                // Returning inside the loop stores only the first row, so at most one reach gets a
                // type 1 entry per call.
                return;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
