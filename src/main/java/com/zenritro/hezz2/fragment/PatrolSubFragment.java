/*
 * Shows two ring charts of lower-level statistics: patrol counts and problem-event counts.
 * onActivityCreated sends two DataHelper requests. mHandler fills the text views and a
 * CircleAndArcView from each Statistics reply, telling them apart by LOWER_RIVER_PATROL and
 * MY_REACH_EVENT. A reply that is not OK shows a toast. show and hide toggle the root layout.
 */
package com.zenritro.hezz2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Statistics;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.view.CircleAndArcView;

/**
 * The views are looked up in onCreateView and filled only by mHandler.
 */
public class PatrolSubFragment extends Fragment{

    private CircleAndArcView circleAndArcView1;
    private CircleAndArcView circleAndArcView2;

    private TextView mTvPercentCount;
    private TextView mTvPercentEvent;
    private LinearLayout ll;
    private TextView mTvCountAll;
    private TextView mTvCountCompleted;
    private TextView mTvCountToday;
    private TextView mTvEventAll;
    private TextView mTvEventCompleted;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patrol_sub, container, false);
        circleAndArcView1 = (CircleAndArcView)view.findViewById(R.id.pie_count);
        circleAndArcView2 = (CircleAndArcView)view.findViewById(R.id.pie_event);
        mTvPercentCount = (TextView)view.findViewById(R.id.tv_percent_count);
        mTvPercentEvent = (TextView)view.findViewById(R.id.tv_percent_event);
        mTvCountAll = (TextView)view.findViewById(R.id.tv_count_all);
        mTvCountCompleted = (TextView)view.findViewById(R.id.tv_count_completed);
        mTvCountToday = (TextView)view.findViewById(R.id.tv_count_today);
        mTvEventAll = (TextView)view.findViewById(R.id.tv_event_all);
        mTvEventCompleted = (TextView)view.findViewById(R.id.tv_event_completed);
        ll = (LinearLayout)view.findViewById(R.id.layout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes the same literal strings on every call, so the figures asked for do not depend on
        // the current time.
        DataHelper.getSubPatrolTimes(mHandler.obtainMessage(), "1495866215000", "1498544615000");
        DataHelper.getSubPatrolEvent(mHandler.obtainMessage(), "1495866215000");
    }

    /**
     * Toggles the root layout found as R.id.layout.
     */
    public void show(){
        ll.setVisibility(View.VISIBLE);
    }
    public void hide(){
        ll.setVisibility(View.GONE);
    }

    /**
     * Dispatches the replies of both DataHelper requests by msg.what.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment left its activity has nowhere to show.
            if (getActivity() == null) {
                return;
            }
            switch(msg.what){
                case DataHelper.LOWER_RIVER_PATROL:
                    if(DataHelper.isOk(msg)){
                        Statistics statistics = (Statistics)(msg.obj);
                        if(statistics!=null){
                            mTvCountAll.setText(statistics.getTotalnum());
                            mTvCountCompleted.setText(statistics.getDealnum());
                            mTvCountToday.setText(statistics.getTodaynum());
                            // Both percentages are shares of the total, for example 3 dealt, 1
                            // today, 10 total gives 30 and 10. A total of "0" counts as 1, so no
                            // patrols give 0, and text that is not numeric throws NumberFormatException.
                            float p1 = Float.valueOf(statistics.getDealnum())/Math.max(1f, Float.valueOf(statistics.getTotalnum()))*100;
                            float p2 = Float.valueOf(statistics.getTodaynum())/Math.max(1f, Float.valueOf(statistics.getTotalnum()))*100;

                            // The label shows only the dealt share, truncated by the int cast, so
                            // 33.3 shows as "33%". The ring gets both the dealt share and the
                            // today share.
                            mTvPercentCount.setText((int)p1+"%");
                            circleAndArcView1.setData(p1,p2);
                            circleAndArcView1.invalidate();
                        }
                    }else{
                        Toast.makeText(getActivity(), "下级巡河次数信息获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DataHelper.MY_REACH_EVENT:
                    if(DataHelper.isOk(msg)){
                        Statistics statistics = (Statistics)(msg.obj);
                        if(statistics!=null){
                            mTvEventAll.setText(statistics.getTotalnum());
                            mTvEventCompleted.setText(statistics.getDealnum());
                            // Uses the same formula as the patrol figures: dealt over total, with
                            // a total of 0 treated as 1.
                            float p1 = Float.valueOf(statistics.getDealnum())/Math.max(1f, Float.valueOf(statistics.getTotalnum()))*100;

                            mTvPercentEvent.setText((int)p1+"%");
                            // The second ring has no second value, so 0 is passed for it.
                            circleAndArcView2.setData(p1,0);
                            circleAndArcView2.invalidate();
                        }
                    }else{
                        Toast.makeText(getActivity(), "下级巡河问题信息获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
