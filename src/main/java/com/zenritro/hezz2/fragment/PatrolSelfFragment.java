/*
 * Shows the signed-in user's patrol reaches in a short list and marks the reaches that already
 * have a patrol log for today, opening the matching log screen when a row is tapped. The reach
 * list comes from a server request whose reply reaches mHandler. When that reply is not OK, the
 * list is read from a string cached in SharedPreferences instead. Today's logs are merged into
 * writtenDailyMap, keyed by reach id, from two sources: local Daily rows (type 1) and the server's
 * written list (type 0). reachIds is then refilled from the map's keys. Two broadcast receivers,
 * registered in onCreateView and unregistered in onDestroy, rerun these loads on demand.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.PatrolMyCountAdapter;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.business.patrol.AddPatrolLogActivity;
import com.zenritro.hezz2.business.patrol.NewPatrolWorkLogActivity;
import com.zenritro.hezz2.business.patrol.ReachChooseActivity;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyType;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener for the "more" icon alone, which opens ReachChooseActivity.
 */
public class PatrolSelfFragment extends Fragment implements View.OnClickListener{

    /**
     * Looked up from the same R.id.layout as mLlLayout; show and hide toggle it.
     */
    private LinearLayout ll;
    /**
     * Built from mReachList and reachIds. The code changes those two lists in place and then calls
     * notifyDataSetChanged, so they are never reassigned.
     */
    private PatrolMyCountAdapter adapter;

    private SharedPreferences sharedPreferences;
    private MyBroadCastReceiver myBroadCastReceiver;
    private RefreshPatrolMyDataReceiver refreshPatrolMyDataReceiver;

    private ImageView mIvMore;
    private LinearLayout mLlLayout;
    private ListView mLvRiver;
    /**
     * Rows of the list view, in sorted order; the item click reads the tapped Reach from here by
     * position.
     */
    private ArrayList<Reach> mReachList;
    //已填写过日志的河流的Id
    private List<String> reachIds = new ArrayList<>(16);
    //已经填写过日志的河流数据
    private Map<String, DailyType> writtenDailyMap = new HashMap<>(16);
    private DbUtils dbUtils;
    /**
     * Holds the cached fallback list; the fallback path replaces it with a freshly parsed list.
     */
    private List<Reach> reaches = new ArrayList<Reach>(128);
    private User user;

    private int level = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patrol_self, container, false);
        dbUtils = ApplicationEx.getInstance().getDbUtils();
        user = ApplicationEx.getInstance().getLoginUser();
        level = user.getUserLevel();

        mLlLayout = (LinearLayout)view.findViewById(R.id.layout);
        mLlLayout = (LinearLayout)view.findViewById(R.id.layout);
        mLvRiver = (ListView)view.findViewById(R.id.lv_patrol_my);
        mLvRiver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Reach reach = mReachList.get(position);
                Intent intent = new Intent();
                // The checks run in order. While a river is being tagged, a toast is shown and
                // nothing opens. While a trail is being recorded, the service's current log opens
                // in Show mode. Otherwise the result depends on whether this reach has a log
                // today.
                if (TrailMapService.isRiverTag) {
                    Toast.makeText(getContext(), "河道标注中", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TrailMapService.isStartTrail) {
                    Daily daily = null;
                    try {
                        // The log id comes from TrailMapService.worklogId. A DbException leaves
                        // daily null, so the method returns without starting anything.
                        daily = ApplicationEx.getInstance().getDbUtils().findById(Daily.class, TrailMapService.worklogId);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // If that log is not found, nothing is opened.
                    if (daily == null) {
                        return;
                    }
                    if (daily != null) {
                        intent.setClass(getContext(), NewPatrolWorkLogActivity.class);
                        intent.putExtra("__activity_mode__", ActivityMode.Show.name());
                        intent.putExtra("data", daily);
                    }
                } else {
                    // A type 1 (local) entry opens NewPatrolWorkLogActivity and a type 0 (server)
                    // entry opens AddPatrolLogActivity. Both open in Edit mode with the DailyType
                    // as data.
                    DailyType type = writtenDailyMap.get(reach.getId());
                    if (type != null) {
                        if (type.getType()==1) {
                            intent.setClass(getContext(), NewPatrolWorkLogActivity.class);
                        } else {
                            intent.setClass(getContext(), AddPatrolLogActivity.class);
                        }

                        Daily daily = null;
                        try {
                            daily = dbUtils.findById(Daily.class, type.getDailyId());
                            // A stored Daily whose own type is 2 gets a toast saying its content
                            // is still uploading, and nothing opens.
                            if (daily != null && daily.getType() == 2) {
                                Toast.makeText(getActivity(), "日志内容正在上传中，请稍后查看", Toast.LENGTH_LONG).show();
                                return;
                            }
                            intent.putExtra("__activity_mode__", ActivityMode.Edit.name());
                            intent.putExtra("data", type);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // There is no log for this reach today, so a new one is started in New
                        // mode and the Reach itself is passed as the Parcelable data.
                        intent.setClass(getContext(), NewPatrolWorkLogActivity.class);
                        intent.putExtra("__activity_mode__", ActivityMode.New.name());
                        intent.putExtra("data", (Parcelable) mReachList.get(position));
                    }
                }
                getActivity().startActivity(intent);
            }
        });
        mLvRiver.setClickable(false);
        mIvMore = (ImageView)view.findViewById(R.id.iv_more);
        ll = (LinearLayout)view.findViewById(R.id.layout);
        mIvMore.setOnClickListener(this);
        mReachList = new ArrayList<>();
        adapter = new PatrolMyCountAdapter(getActivity(),mReachList,reachIds);
        mLvRiver.setAdapter(adapter);
        myBroadCastReceiver = new MyBroadCastReceiver();
        // Senders must use exactly the actions "refresh_patrolmy" and "refresh_patrolmy_count" to
        // reach these receivers.
        getActivity().registerReceiver(myBroadCastReceiver,new IntentFilter("refresh_patrolmy"));
        refreshPatrolMyDataReceiver = new RefreshPatrolMyDataReceiver();
        getActivity().registerReceiver(refreshPatrolMyDataReceiver,new IntentFilter("refresh_patrolmy_count"));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The server list and the reach list come back later through mHandler. The local log scan
        // and getReachIds run at once, so reachIds holds only local entries until the server list
        // arrives.
        DataHelperNew.dailyWrittenList(mHandler.obtainMessage());
        DataHelperNew.patrolReachList(mHandler.obtainMessage());
        localWrittenDailyList();
        getReachIds();
    }
    /**
     * Shows the root layout again after hide.
     */
    public void show(){
        ll.setVisibility(View.VISIBLE);
    }
    public void hide(){
        ll.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_more:
                Intent intent = new Intent(getActivity(), ReachChooseActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Appends every map key without clearing reachIds first, so callers that need a fresh set
     * clear it beforehand. The order follows HashMap iteration, not reach order.
     */
    private void getReachIds(){
        for(String id : writtenDailyMap.keySet()){
            reachIds.add(id);
        }
    }

    private void localWrittenDailyList() {
        // logDate is matched as an exact string, so only logs stored in this same date pattern for
        // the current day are found.
        String cTime = DateUtil.formatDate(AppTimeHelper.get().now(), "yyyy年MM月dd日");
        try {
            // Each local row for this user and date becomes a type 1 entry. When two rows share a
            // reach, the one later in the result replaces the earlier one.
            List<Daily> dailyStats = dbUtils.findAll(
                    Selector.from(Daily.class)
                            .where("userId", "=", user.getId())
                            .and("logDate", "=", cTime)
            );
            if(dailyStats!=null && dailyStats.size()!=0){
                for (Daily daily : dailyStats) {
                    DailyType type = new DailyType();
                    type.setDailyId(daily.getId());
                    type.setReachId(daily.getReachid());
                    type.setType(1);
                    writtenDailyMap.put(type.getReachId(), type);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the replies of the DataHelperNew requests by msg.what.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){

                case DataHelperNew.PATROL_REACH:
                    // Reach is sorted by its own ordering, and rows are added until mReachList
                    // holds three. The more icon shows only when the full list is longer than
                    // three. For example, 5 reaches give three rows with the icon visible, 2
                    // reaches give two rows with the icon hidden, and 0 reaches hide the whole
                    // layout.
                    if(DataHelperNew.isOk(msg)) {
                        reaches.clear();
                        List<Reach> list = (List<Reach>)(msg.obj);
                        Collections.sort(list);
                        for(int i=0;i<list.size();i++){
                            mReachList.add(list.get(i));
                            if(mReachList.size()>=3){
                                break;
                            }
                        }
                        if(list.size()<=3){
                            mIvMore.setVisibility(View.GONE);
                        }else{
                            mIvMore.setVisibility(View.VISIBLE);
                        }
                        if(list.size()<=0){
                            mLlLayout.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                       // The fallback path needs an attached activity to open SharedPreferences.
                       // The file name and the key are both "my_reaches" plus the username.
                       if (getActivity() == null) {
                           break;
                       }
                       sharedPreferences = getActivity().getSharedPreferences("my_reaches"+user.getUsername(),Context.MODE_PRIVATE );
                        reaches.clear();
                        mReachList.clear();
                        String s = sharedPreferences.getString("my_reaches" + user.getUsername(),null);
                        // If nothing is cached, both lists stay cleared.
                        if(s!=null){
                            // The stored string is parsed into Reach objects, then sorted and
                            // trimmed by the same rules as the server path.
                            reaches = DataHelper.toList(s,Reach.class);
                            Collections.sort(reaches);
                            for(int i=0;i<reaches.size();i++){
                                mReachList.add(reaches.get(i));
                                if(mReachList.size()>=3){
                                    break;
                                }
                            }
                            if(reaches.size()<=3){
                                mIvMore.setVisibility(View.GONE);
                            }else{
                                mIvMore.setVisibility(View.VISIBLE);
                            }
                            if(reaches.size()<=0){
                                mLlLayout.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }
                    break;
                case DataHelperNew.DAILY_WRITTEN:
                    // Each server item becomes a type 0 entry and replaces any local entry for the
                    // same reach. reachIds is then rebuilt from scratch. A reply that is not OK
                    // changes nothing.
                    if(DataHelperNew.isOk(msg)) {
                        CommonEntity ce = (CommonEntity)msg.obj;
                        List l = ce.getList();
                        if(l!=null && l.size()!=0){
                            for (int i = 0; i < l.size(); i++) {
                                // DataHelperNew.dailyWrittenList parses each item as a Daily.
                                Daily obj = (Daily) l.get(i);
                                DailyType type = new DailyType();
                                type.setDailyId(obj.getId());
                                type.setReachId(obj.getReachid());
                                type.setType(0);
                                writtenDailyMap.put(type.getReachId(), type);
                            }
                        }
                        reachIds.clear();
                        getReachIds();
                        adapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
    };


    /**
     * Handles "refresh_patrolmy". It drops the map, rescans local logs at once and requests the
     * server list again. reachIds gains the local keys now and is rebuilt when an OK DAILY_WRITTEN
     * reply arrives.
     */
    private class MyBroadCastReceiver extends BroadcastReceiver{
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
     * Handles "refresh_patrolmy_count". It empties all four collections and requests both lists
     * again. The adapter is not notified here; the handler does that when the replies arrive.
     */
    private class RefreshPatrolMyDataReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            mReachList.clear();
            reachIds.clear();
            writtenDailyMap.clear();
            reaches.clear();
            DataHelperNew.patrolReachList(mHandler.obtainMessage());
            DataHelperNew.dailyWrittenList(mHandler.obtainMessage());
            localWrittenDailyList();
            getReachIds();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(myBroadCastReceiver);
        getActivity().unregisterReceiver(refreshPatrolMyDataReceiver);
    }
}
