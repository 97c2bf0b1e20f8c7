/*
 * Shows the problems recorded on this device for the current daily patrol. It reads the patrol
 * uuid saved in the "user_data" preferences and queries the local database for problem entities
 * whose recordId equals that uuid. A non-empty result is bound to a vertical list. The no-data
 * panel is shown when the uuid is empty or no rows match. On a database error neither branch runs,
 * so the panel keeps whatever visibility the layout gives it.
 */
package com.zenritro.hezz2.business.dailypatrol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.DailyPatrolProblemListAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.DailyPatrolNativeProblemEntity;
import com.zenritro.hezz2.util.StringUtil;

import java.util.List;

public class DailyPatroProblemListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private RelativeLayout mRlNoData;
    private DailyPatrolProblemListAdapter mAdapter;
    private SharedPreferences mSp;
    private Button mBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView installs the content, so this
        // line has to stay above the next one.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dailypatrol_problem_list);

        // mSp has to be assigned before initData, which reads the patrol uuid from it.
        mSp = getSharedPreferences("user_data", MODE_PRIVATE);

        // The views must be looked up first, because initData writes to mRecyclerView and
        // mRlNoData.
        initView();
        initData();
    }

    private void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRlNoData = (RelativeLayout)findViewById(R.id.rl_no_data);

        mBtnBack.setOnClickListener(this);
    }

    private void initData() {
        // The empty default means a missing key takes the same path as a cleared one: no query
        // runs and the no-data panel is shown.
        String uuid = mSp.getString("daily_patrol_uuid", "");
        /* 判断问题记录表中是否有对应的问题记录，如果有则查出来设置给 adapter
                否则 提示用户没有上报问题
         */
        if (!StringUtil.isEmptyString(uuid)) {
            try {
                // findAll filters on recordId = uuid. A null result and an empty list are both
                // treated as no problems below.
                List<DailyPatrolNativeProblemEntity> list = dbUtils
                        .findAll(Selector.from(DailyPatrolNativeProblemEntity.class).where("recordId", "=", uuid));
                if (list != null && list.size() > 0) {
                    mAdapter = new DailyPatrolProblemListAdapter(mContext,list,R.layout.item_daily_patrol_problem_list);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    // The divider is added only here, and this method runs once per onCreate, so
                    // dividers are not stacked.
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(mAdapter);

                    mRlNoData.setVisibility(View.GONE);
                } else {
                    mRlNoData.setVisibility(View.VISIBLE);
                }
            } catch (DbException e) {
                // The error is only printed to the log. Neither the list nor the no-data panel is
                // changed.
                e.printStackTrace();
            }
        } else {
            mRlNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
        }
    }
}
