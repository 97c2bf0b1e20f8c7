/*
 * Shows a patrol ranking list for one administrative level and reloads it when the user picks
 * another level. onCreate limits the level radio options by the login user's level, binds an
 * adapter to the infos list and requests rankings through DataHelper with a message obtained from
 * mHandler. The handler copies a returned list into infos in place, so the adapter, which was
 * built over that same list, redraws after notifyDataSetChanged. Each level change in the radio
 * group stores the new level and sends a fresh request.
 */
package com.zenritro.hezz2.business.ranking;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.PatrolRankingAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.RankPatrolInfo;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.AppUtil;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 行政区域巡河排行榜 Activity
 */
public class ChairmanRankingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    private Button btnBack;
    private RadioGroup rgLevel;
    /**
     * Read from user when the activity object is built, before onCreate runs; this value is the
     * level sent by the first request at the end of onCreate.
     */
    private int level = user.getUserLevel();
    private Dialog dialog = null;
    private PatrolRankingAdapter adapter;
    private ListView lvRanking;

    private List<RankPatrolInfo> infos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chairman_ranking);
        btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        rgLevel = (RadioGroup)findViewById(R.id.rg_adminregion_level);
        if(rgLevel.getVisibility() == View.VISIBLE) {
            User loginUser = user;
            // This local shadows the level field; both hold the user's level here, but only the
            // field is sent with the requests.
            int level = loginUser.getUserLevel();

            //权限设置,隐藏低于用户自身级别的选项
            switch (level) {
                case 1:
                    AppUtil.showViewByTag(rgLevel, "2", false);        //市级
                case 2:
                    AppUtil.showViewByTag(rgLevel, "3", false);        //县级
                case 3:
                    AppUtil.showViewByTag(rgLevel, "4", false);        //镇级别
                case 4:
                    AppUtil.showViewByTag(rgLevel, "5", false);
                    break;
            }
            // Checks the child at index level-1, so the radio children are expected in level
            // order; level 2 checks index 1. The listener is attached only afterwards, so this
            // check does not start a second request.
            RadioButton radioButton = (RadioButton)rgLevel.getChildAt(level-1);
            radioButton.setChecked(true);
        }
        rgLevel.setOnCheckedChangeListener(this);
        lvRanking = (ListView)findViewById(R.id.lv_ranking_info);
        adapter = new PatrolRankingAdapter(this, infos);
        lvRanking.setAdapter(adapter);
        DataHelper.getRankingInfos(mHandler.obtainMessage(), level);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                switch (msg.what) {
                    case DataHelper.GET_CHAIRMAN_PATROLRANKS:
                        if(DataHelper.isOk(msg)) {
                            // The result is expected as an ArrayList in msg.obj; a failed isOk or
                            // a null list leaves the current ranking on screen.
                            ArrayList<RankPatrolInfo> infoList = (ArrayList<RankPatrolInfo>)msg.obj;
                            if(infoList != null) {
                                infos.clear();
                                infos.addAll(infoList);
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View tabView = group.findViewById(checkedId);
        if(tabView != null) {
            // The checked button's tag is converted to the level number, e.g. tag "3" gives level
            // 3, which the next request sends.
            level = MathUtil.toInteger(tabView.getTag());
            if(dialog == null) {
                dialog = Dialogs.createProgressDialog(this, "处理中,请稍等...");
            }
            DataHelper.getRankingInfos(mHandler.obtainMessage(), level);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
