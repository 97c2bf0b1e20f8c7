/*
 * Shows a township user's home tab: the reaches they patrol, which of them already have a patrol
 * log today, event handling statistics and a list of patrol logs. Work starts in
 * onActivityCreated, which asks DataHelperNew for the reach list and fills writtenDailyMap from
 * today's local logs. Replies come back through mHandler on the main thread, and msg.what selects
 * the branch. writtenDailyMap, reachIds and mReachList are shared state: the two broadcast
 * receivers clear and rebuild them, and the reach click handler reads them to pick which log
 * screen to open. The month check boxes drive eventDeal, and the receivers stay registered from
 * initListener until onDestroyView.
 */
package com.zenritro.hezz2.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.HttpParameters;
import com.zenritro.hezz2.HttpUrl;
import com.zenritro.hezz2.MyCallBack;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.EventDealAdapter;
import com.zenritro.hezz2.adapter.PatroDetailsAdapter;
import com.zenritro.hezz2.adapter.PatrolMyCountAdapter;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.business.patrol.AddPatrolLogActivity;
import com.zenritro.hezz2.business.patrol.NewPatrolWorkLogActivity;
import com.zenritro.hezz2.business.patrol.ReachChooseOtherActivity;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyType;
import com.zenritro.hezz2.entity.EventDealInfo;
import com.zenritro.hezz2.entity.PatroDetails;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.StatisticChairmanPerformance;
import com.zenritro.hezz2.entity.StatisticHomeWorklog;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.view.ListViewNoScroll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description  乡镇（街道）桌面类
 */

public class HostTabTownFragment extends Fragment {

    private ImageView mIvMore;
    /*区间信息*/
    private RelativeLayout mRlReachInfo;
    //区间适配器
    private PatrolMyCountAdapter adapter;
    //区间控件
    private ListViewNoScroll mLvRiver;
    /**
     * Not read or written anywhere.
     */
    private List<PatroDetails.DataBean> patroDetailData;
    private List<EventDealInfo.DataBean> eventDealData;

    /**
     * Two mutually exclusive check boxes; checking one unchecks the other, sets the start of the
     * event statistics range and sends a request.
     */
    private CheckBox cb_allMouth, cb_thisMouth;
    private ListViewNoScroll lv_eventDeal;
    private ListViewNoScroll lv_patro;

    private RefreshPatrolMyDataReceiver refreshPatrolMyDataReceiver;
    //广播
    private MyBroadCastReceiver myBroadCastReceiver;
    private DbUtils dbUtils;
    private User user;
    private HttpUtils httpUtils = ApplicationEx.getHttpUtils();

    private SharedPreferences sharedPreferences;

    /**
     * Copied from the login user in onCreateView; without a user they keep their defaults of 0 and
     * null.
     */
    private int level;
    private String key;

    private String errorMessage;

    //日志列表
    private Map<String, DailyType> writtenDailyMap = new HashMap<String, DailyType>(16);

    /**
     * Working copy of the reach list; on the cache path it is replaced by the list parsed from the
     * stored JSON.
     */
    private List<Reach> reaches = new ArrayList<Reach>(128);

    /**
     * Rows behind the reach list view; the click position indexes into this list. It is created
     * once in initListener and afterwards only cleared and refilled.
     */
    private ArrayList<Reach> mReachList;

    /**
     * Reach ids with a log written today, copied from the keys of writtenDailyMap by getReachIds
     * and handed to the reach adapter.
     */
    private List<String> reachIds = new ArrayList<String>(16);

    private EventDealAdapter eventDealAdapter;
    private PatroDetailsAdapter patroDetailsAdapter;

    /**
     * 事件处理统计列表
     */
    private List<StatisticChairmanPerformance> mEventList = new ArrayList<>();

    /**
     * 实时巡查日志列表
     */
    private List<StatisticHomeWorklog> mWorklogList = new ArrayList<>();

    /**
     * Range sent by eventDeal. The start becomes "0" when the all-months box is checked and null
     * when the this-month box is checked; the end is not assigned in this class and stays null.
     */
    private String eventStartTime = null;
    private String eventEndTime = null;

    private String patrolStartTime = null;
    private String patrolEndTime = null;

    /**
     * Reads the login user before initView and initListener run. Later code dereferences user
     * without a null check; onActivityCreated stops before any of it when no user is logged in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_host_tab_town, container, false);

        dbUtils = ApplicationEx.getInstance().getDbUtils();
        user = ApplicationEx.getInstance().getLoginUser();
        if (user != null) {
            level = user.getUserLevel();
            key = user.getKey();
        }
        // initView must run before initListener, because the listeners are attached to the views
        // that initView looks up.
        initView(v);
        initListener();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a user nothing is requested, but the receivers registered in initListener stay
        // until onDestroyView.
        if (user == null) {
            Toast.makeText(getActivity(), "\u767b\u5f55\u5f02\u5e38\uff0c\u8bf7\u9000\u51fa\u91cd\u65b0\u767b\u5f55!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The reach list arrives later as a PATROL_REACH message, while the local log pass and the
        // reachIds fill run now, so at first reachIds only holds ids from today's local logs.
        DataHelperNew.patrolReachList(mHandler.obtainMessage());
        localWrittenDailyList();
        getReachIds();
    }

    /**
     * 获取事件处理统计
     */
    private void eventDeal() {
        // Posts key and the current range to the event statistics endpoint; MyCallBack is given an
        // EventDealInfo instance, mHandler and the code 13 for the reply.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                HttpUrl.RIVER_ENENT_DEAL,
                HttpParameters.getInstence(getActivity()).riverEnentDeal(key, eventStartTime, eventEndTime),
                new MyCallBack(new EventDealInfo(), mHandler, 13));
    }

    private void initView(View v) {
        // With a null view every field stays null.
        if (v != null) {
            mRlReachInfo = (RelativeLayout) v.findViewById(R.id.rl_reachinfo);
            mLvRiver = (ListViewNoScroll) v.findViewById(R.id.lv_patrol_my);
            cb_allMouth = (CheckBox) v.findViewById(R.id.cb_allMouth);
            cb_thisMouth = (CheckBox) v.findViewById(R.id.cb_thisMouth);
            lv_eventDeal = (ListViewNoScroll) v.findViewById(R.id.lv_eventDeal);
            lv_patro = (ListViewNoScroll) v.findViewById(R.id.lv_patro);
            mIvMore = (ImageView) v.findViewById(R.id.iv_more);
            // The two statistics adapters wrap mEventList and mWorklogList, which the handler
            // changes in place before calling notifyDataSetChanged.
            eventDealAdapter = new EventDealAdapter(getActivity(), mEventList);
            lv_eventDeal.setAdapter(eventDealAdapter);
            patroDetailsAdapter = new PatroDetailsAdapter(getActivity(), mWorklogList);
            lv_patro.setAdapter(patroDetailsAdapter);
        }
    }

    private void initListener() {
        // Chooses the log screen for the tapped reach. While a river is being tagged only a toast
        // appears. During a running trail the log with TrailMapService.worklogId opens in Show
        // mode. Otherwise a log already written today opens in Edit mode, and an unwritten reach
        // opens a new log.
        mLvRiver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Reach reach = mReachList.get(position);
                Intent i = new Intent();
                if (!TrailMapService.isRiverTag) {
                    if (TrailMapService.isStartTrail) {
                        // 继续巡河
                        Daily daily = null;
                        try {
                            daily = ApplicationEx.getInstance().getDbUtils()
                                    .findById(Daily.class, TrailMapService.worklogId);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // If no log is found or the lookup throws, nothing is opened.
                        if (daily != null) {
                            i.setClass(getContext(), NewPatrolWorkLogActivity.class);
                            i.putExtra("__activity_mode__", ActivityMode.Show.name());
                            i.putExtra("data", daily);
                            i.putExtra("reach", (Parcelable) mReachList.get(position));
                        } else {
                            return;
                        }
                    } else {
                        // Type 1 entries come from today's local database logs and type 0 entries
                        // from the server list; the type picks the activity below.
                        DailyType d = writtenDailyMap.get(reach.getId());
                        if (d != null) {
                            //查找数据库，获取已填写的日志信息
                            if (d.getType() == 1) {
                                i.setClass(getContext(), NewPatrolWorkLogActivity.class);
                            } else {
                                i.setClass(getContext(), AddPatrolLogActivity.class);
                            }
                            try {
                                // A stored log of type 2 stops the open with a toast; a missing
                                // row or any other type continues. Edit mode passes the DailyType
                                // d as data, not the Daily.
                                Daily daily = dbUtils.findById(Daily.class, d.getDailyId());
                                if (daily != null && daily.getType() == 2) {
                                    Toast.makeText(getActivity(), "\u65e5\u5fd7\u5185\u5bb9\u6b63\u5728\u4e0a\u4f20\u4e2d\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                i.putExtra("__activity_mode__", ActivityMode.Edit.name());
                                i.putExtra("data", d);
                                i.putExtra("reach", (Parcelable) mReachList.get(position));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //该日志未填写，调用新建巡河日志活动
                            i.setClass(getContext(), NewPatrolWorkLogActivity.class);
                            i.putExtra("__activity_mode__", ActivityMode.New.name());
                            i.putExtra("reach", (Parcelable) mReachList.get(position));//河道信息
                        }
                    }
                    // Reached by every branch that did not return earlier.
                    getActivity().startActivity(i);
                } else {
                    Toast.makeText(getContext(), "\u6cb3\u9053\u6807\u6ce8\u4e2d", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Created after the click listener is set, which only reads it when a click happens. This
        // list and reachIds are later mutated in place, never reassigned.
        mReachList = new ArrayList<>();
        adapter = new PatrolMyCountAdapter(getActivity(), mReachList, reachIds);
        mLvRiver.setAdapter(adapter);

        myBroadCastReceiver = new MyBroadCastReceiver();
        // Both receivers are registered on the host activity for each new view and removed in
        // onDestroyView, so a recreated view does not leave an earlier pair on the activity.
        getActivity().registerReceiver(myBroadCastReceiver, new IntentFilter("refresh_patrolmy"));
        /**
         * 刷新总巡河次数广播
         */
        refreshPatrolMyDataReceiver = new RefreshPatrolMyDataReceiver();
        getActivity().registerReceiver(refreshPatrolMyDataReceiver, new IntentFilter("refresh_patrolmy_count"));

        // Unchecking the other box fires its listener with false, which does nothing, so each
        // check sends one request; unchecking the checked box directly sends none.
        cb_allMouth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_thisMouth.setChecked(false);
                    eventStartTime = "0";
                    eventDeal();
                }
            }
        });

        cb_thisMouth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_allMouth.setChecked(false);
                    eventStartTime = null;
                    eventDeal();
                }
            }
        });

        mIvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for choosing other reaches; no result is read back.
                Intent intent = new Intent(getActivity(), ReachChooseOtherActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * msg.what selects the request and DataHelperNew.isOk decides whether the reply succeeded.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DataHelperNew.PATROL_REACH:
                    // A reply that arrives after the fragment has left its activity is dropped,
                    // since both paths below need getActivity().
                    if (getActivity() == null) {
                        break;
                    }
                    if (DataHelperNew.isOk(msg)) {
                        reaches.clear();

                        List<Reach> obj = (List<Reach>) msg.obj;
                        if (obj != null && obj.size() > 0) {
                            // Sorting uses the natural ordering of Reach; the cache is written in
                            // sorted order and sorted again when it is read back.
                            Collections.sort(obj); // 排序

                            // The sorted list is stored as JSON in a preferences file whose name
                            // and key are both "my_reaches" plus the username, so the failure
                            // branch can show it without a network.
                            String json = DataHelper.toJson(obj);
                            sharedPreferences = getActivity().getSharedPreferences("my_reaches"
                                    + user.getUsername(), Context.MODE_PRIVATE);

                            sharedPreferences.edit()
                                    .putString("my_reaches" + user.getUsername(), json)
                                    .commit();

                            // Appended rather than replaced; mReachList is empty on the first
                            // load, and RefreshPatrolMyDataReceiver clears it before each reload.
                            mReachList.addAll(obj);
                            // Only the first reach after sorting is used for the child list
                            // request, and its REACH_CHILD_LIST reply changes no state.
                            DataHelperNew.getReachChildList(mHandler.obtainMessage(), obj.get(0).getId(), false);
                        }
                        // Notified even when the reply list is null or empty.
                        adapter.notifyDataSetChanged();
                    } else {
                        // 请求失败时读取本地缓存的河段列表
                        sharedPreferences = getActivity().getSharedPreferences("my_reaches"
                                + user.getUsername(), Context.MODE_PRIVATE);
                        // The failure path clears both lists first; if no cache exists they stay
                        // empty and the adapter is not notified.
                        reaches.clear();
                        mReachList.clear();
                        String json = sharedPreferences.getString("my_reaches"
                                + user.getUsername(), null);
                        if (json != null) {
                            reaches = DataHelper.toList(json, Reach.class);
                            Collections.sort(reaches); // 排序
                            mReachList.addAll(reaches);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case DataHelperNew.DAILY_WRITTEN:
                    // Server logs are stored with type 0 and keyed by reach id, replacing any
                    // local entry for the same reach; reachIds is not updated here.
                    if (DataHelperNew.isOk(msg)) {
                        CommonEntity data = (CommonEntity) msg.obj;
                        List<Daily> list = data.getList();

                        if (list != null && list.size() != 0) {
                            for (int i = 0; i < list.size(); i++) {
                                Daily d = list.get(i);
                                DailyType dailyType = new DailyType();
                                dailyType.setDailyId(d.getId());
                                dailyType.setReachId(d.getReachid());
                                dailyType.setType(0);
                                writtenDailyMap.put(dailyType.getReachId(), dailyType);
                            }
                        }
                    }
                    break;
                // The child reach reply is checked but leaves every field unchanged.
                case DataHelperNew.REACH_CHILD_LIST:
                    if (DataHelperNew.isOk(msg)) {
                        List<Reach> reaches = (List<Reach>) msg.obj;
                        if (reaches == null || reaches.size() == 0)
                            break;
                    }
                    break;
                // A non-empty batch of event statistics replaces the rows already shown.
                case DataHelperNew.GET_HOST_EVENTINFO: {
                    // A failed or empty reply keeps the rows already shown.
                    if (DataHelperNew.isOk(msg)) {
                        List<StatisticChairmanPerformance> list = (List<StatisticChairmanPerformance>) msg.obj;
                        if (list != null && list.size() > 0) {
                            mEventList.clear();
                            mEventList.addAll(list);
                            eventDealAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                case DataHelperNew.GET_HOST_WORKLOGINFO: {
                    if (DataHelperNew.isOk(msg)) {
                        List<StatisticHomeWorklog> list = (List<StatisticHomeWorklog>) msg.obj;
                        if (list != null && list.size() > 0) {
                            // Rows are appended, and only grades above the login user's level are
                            // kept: with level 2, grades 1, 2 and 3 add only the grade 3 row.
                            for (int i = 0; i < list.size(); i++) {
                                StatisticHomeWorklog patroDetails = list.get(i);
                                if (patroDetails.getGrade() > user.getUserLevel())
                                    mWorklogList.add(patroDetails);
                            }
                            patroDetailsAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Receivers are removed with the view they were registered for, so they fire while that view
     * exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registrations in initListener; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(myBroadCastReceiver);
        getActivity().unregisterReceiver(refreshPatrolMyDataReceiver);
    }

    /**
     * 提取已填写日志的河段Id
     */
    private void getReachIds() {
        // reachIds is cleared only by RefreshPatrolMyDataReceiver, so ids added by earlier calls
        // remain next to the new ones.
        for (String s : writtenDailyMap.keySet()) {
            reachIds.add(s);
        }
    }

    /**
     * 获取本地录入日志列表
     */
    private void localWrittenDailyList() {
        // logDate is matched by exact string equality against today's date from AppTimeHelper in
        // this pattern.
        String date = DateUtil.formatDate(AppTimeHelper.get().now(), "yyyy\u5e74MM\u6708dd\u65e5");
        try {
            // Holds the ApplicationEx class monitor during the query, so it cannot overlap any
            // other block synchronized on that class.
            synchronized (ApplicationEx.class) {
                //当天填写的日志
                List<Daily> dailyList = dbUtils.findAll(Selector.from(Daily.class)
                        .where("userId", "=", user.getId())
                        .and("logDate", "=", date));//当天的日志
                // With no logs today, writtenDailyMap is left untouched.
                if (dailyList == null || dailyList.size() == 0)
                    return;
                for (Daily daily : dailyList) {
                    DailyType dailyType = new DailyType();
                    dailyType.setDailyId(daily.getId());
                    dailyType.setReachId(daily.getReachid());
                    // Type 1 marks a log found in the local database; the click handler opens
                    // these with NewPatrolWorkLogActivity.
                    dailyType.setType(1);
                    writtenDailyMap.put(dailyType.getReachId(), dailyType);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 广播
    private class MyBroadCastReceiver extends BroadcastReceiver {

        /**
         * On refresh_patrolmy the map is rebuilt: the server request goes out first, and today's
         * local logs are added and copied to reachIds at once. When the server reply is handled as
         * DAILY_WRITTEN, it overwrites entries for the same reach with type 0.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            writtenDailyMap.clear();
            DataHelperNew.dailyWrittenList(mHandler.obtainMessage());
            localWrittenDailyList();
            getReachIds();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On refresh_patrolmy_count every list and the map are emptied and the reach list is requested
     * again; writtenDailyMap and reachIds stay empty until a refresh_patrolmy broadcast refills
     * them.
     */
    private class RefreshPatrolMyDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mReachList.clear();
            reachIds.clear();
            writtenDailyMap.clear();
            reaches.clear();

            DataHelperNew.patrolReachList(mHandler.obtainMessage());
        }
    }
}
