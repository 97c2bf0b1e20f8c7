/*
 * Loads the missions of one project and shows them in an expandable list, with a progress bar and
 * a percentage. onCreateView inflates the layout once and reads the project id from the "id"
 * argument. onActivityCreated then passes a message from the handler to DataHelper together with
 * that id. When a successful reply reaches the handler, the mission list feeds a new adapter,
 * countDone counts the finished missions into done, and that count sets the bar weights and the
 * percentage text. A failed reply only shows a toast.
 */
package com.zenritro.hezz2.business.project;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ProjectMissionAdapter;
import com.zenritro.hezz2.entity.ProjectMission;
import com.zenritro.hezz2.util.DataHelper;

import java.util.ArrayList;
import java.util.List;

public class ImportantProjectTaskFragment extends Fragment {

    private String id;
    private List<ProjectMission> missions;
    private View view;
    private TextView tvPercent;
    private TextView tvDone;
    private TextView tvNeed;
    private ExpandableListView expandLv;
    private TextView tvWeight1;
    private ProjectMissionAdapter adapter;
    /**
     * Reset to zero by countDone before each count, so a later load does not add to the count of
     * the one before.
     */
    private int done = 0;
    private TextView tvWeight2;
    //消息机制
    private Handler handler = new Handler() {
        // Built with the default constructor, so messages are handled on the looper of the thread
        // that creates the fragment. Only GET_PROJECTS_DATA_MISSION is acted on, and any other
        // what is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DataHelper.GET_PROJECTS_DATA_MISSION:
                    if (DataHelper.isOk(msg)) {
                        // The adapter is rebuilt on every successful reply. countDone must run
                        // after missions is replaced, because it counts whatever list that field
                        // holds.
                        missions = (List<ProjectMission>) msg.obj;
                        adapter = new ProjectMissionAdapter(getActivity(), missions);
                        expandLv.setAdapter(adapter);
                        //计算完成的个数
                        countDone();
                        // The done bar gets weight done, and when missions remain the pending bar
                        // gets weight size minus done. With 3 of 7 finished, the row splits 3 to
                        // 4. tvWeight1 later takes these same params so it lines up with tvDone.
                        LinearLayout.LayoutParams params01 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, done);
                        tvDone.setLayoutParams(params01);
                        if ((missions.size()-done)>0) {
                            //设置比例
                            LinearLayout.LayoutParams params02 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, (missions.size()-done));
                            tvNeed.setLayoutParams(params02);
                            tvWeight2.setLayoutParams(params02);

                        } else {
                            // Reached when nothing is left, which includes an empty list. The
                            // pending bar and its twin are hidden so only the done side remains.
                            tvNeed.setVisibility(View.GONE);
                            tvWeight2.setVisibility(View.GONE);
                        }
                        if (done==0) {
                            tvPercent.setText("0");
                        } else {
                            // Integer division rounds down: 3 of 7 gives 300 / 7 = 42, shown as
                            // "42%". done above zero means the list is not empty, so this never
                            // divides by zero.
                            tvPercent.setText((done * 100 / missions.size())+"%");
                        }
                        tvWeight1.setLayoutParams(params01);

                    } else {
                        Toast.makeText(getActivity(), "分期任务数据获取失败", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept across calls, so the widgets are looked up and the id is read
        // only the first time. The arguments must carry "id" at that point.
        if (view == null) {
            id = getArguments().getString("id");
            view = inflater.inflate(R.layout.fragment_project_important_task, container, false);
            tvPercent = (TextView) view.findViewById(R.id.tv_percent);
            tvDone = (TextView) view.findViewById(R.id.tv_completed);
            tvNeed = (TextView) view.findViewById(R.id.tv_need);
            tvWeight1 = (TextView) view.findViewById(R.id.tv_weight1);
            tvWeight2 = (TextView) view.findViewById(R.id.tv_weight2);
            expandLv = (ExpandableListView) view.findViewById(R.id.elv_list);
            expandLv.setGroupIndicator(null);//删除向下箭头
            expandLv.setEmptyView(view.findViewById(R.id.empty_layout));

        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset to an empty list before each request; the handler replaces it with the reply's
        // list.
        missions = new ArrayList<>();
        // onActivityCreated runs each time the view is attached, and each run sends a fresh
        // request with the id read in onCreateView.
        DataHelper.getMyProjectsDataMission(handler.obtainMessage(), id);
    }
    /*
      计算完成的个数
     */
    public void countDone() {
        // Statuses are compared by exact text, so each must be non-null, and a mission counts only
        // when its text equals the finished label exactly.
        done = 0;
        for(ProjectMission missionTep : missions) {
            if (missionTep.getStatusstr().equals("已完成")) {
                done++;
            }
        }
    }
}
