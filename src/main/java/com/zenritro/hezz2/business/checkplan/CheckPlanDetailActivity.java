/*
 * Shows one check plan passed in the intent, together with the problems saved for it in the local
 * database. The user can add problems through ProblemAddActivity and submit them through
 * UploadPlanProblemService. The service replies with an "upload_broadcast" broadcast, which
 * UpLoadReceiver handles: flag 1 deletes the plan's local problems and finishes with RESULT_OK,
 * and any other value shows a failure toast. mDatas is the one list used by the adapter, by the
 * reload after an add and by the upload intent.
 */
package com.zenritro.hezz2.business.checkplan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.CheckPlanDetailProblemAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.AddProblemEntity;
import com.zenritro.hezz2.entity.CheckPlanEntity;
import com.zenritro.hezz2.service.UploadPlanProblemService;

import java.util.ArrayList;
import java.util.List;

/**
 * 安排巡查详细信息
 */
public class CheckPlanDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to reload the problem list after ProblemAddActivity returns.
     */
    public static final int SKIP_TO_ADD_PROBLEM_REQUESTCODE = 10;
    public static final String INTENT_DATA = "intent_data";
    /**
     * Sent with the value 0 when opening ProblemAddActivity to add a problem.
     */
    public static final String SKIP_TO_ADD_PROBLEM_FLAG = "skip_to_add_problem_flag";
    public static final String SKIP_TO_ADD_PROBLEM_DATA = "skip_to_add_problem_data";
    public static final String SKIP_TO_MODIFY_PROBLEM_DATA = "skip_to_modify_problem_data";
    private Button mBtnBack;
    private TextView mTvRegion;
    private TextView mTvReach;
    private LinearLayout mLlReachLocation;
    private TextView mTvReachLocation;
    private ImageView mIvAddProblem;
    private ImageView mIvSubmitPlan;
    private RecyclerView mRecyclerView;
    private CheckPlanEntity mCheckPlanEntity;

    /**
     * The adapter keeps this same instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<AddProblemEntity> mDatas = new ArrayList<>();
    private CheckPlanDetailProblemAdapter mAdapter;
    private UpLoadReceiver mUpLoadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_plan_detail);
        initView();
        initData();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        initBroadcast();
    }

    private void initBroadcast() {
        mUpLoadReceiver = new UpLoadReceiver();
        // The action string must match the one UpLoadReceiver checks and the one the upload
        // service broadcasts.
        IntentFilter intentFilter = new IntentFilter("upload_broadcast");
        registerReceiver(mUpLoadReceiver, intentFilter);
    }

    private void initData() {
        mCheckPlanEntity = (CheckPlanEntity) getIntent().getSerializableExtra(INTENT_DATA);
        if (mCheckPlanEntity != null) {
            mTvRegion.setText(mCheckPlanEntity.getRegionName());
            mTvReach.setText(mCheckPlanEntity.getRiverName());
            try {
                // Problems are stored locally under planId, so problems saved earlier for this
                // plan appear again when the screen is reopened.
                List<AddProblemEntity> problemEntities = dbUtils.findAll(Selector.from(AddProblemEntity.class).where(
                        "planId", "=", mCheckPlanEntity.getId()));
                if (problemEntities != null && problemEntities.size() > 0) {
                    mDatas.addAll(problemEntities);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        mAdapter = new CheckPlanDetailProblemAdapter(mContext, mDatas, this, R.layout.item_check_detail_problem_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvReach = (TextView) findViewById(R.id.tv_reach);
        mLlReachLocation = (LinearLayout) findViewById(R.id.ll_reach_location);
        mTvReachLocation = (TextView) findViewById(R.id.tv_reach_location);
        mIvAddProblem = (ImageView) findViewById(R.id.iv_add_problem);
        mIvSubmitPlan = (ImageView) findViewById(R.id.iv_submit_plan);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mBtnBack.setOnClickListener(this);
        mIvAddProblem.setOnClickListener(this);
        mIvSubmitPlan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.iv_add_problem:
                Intent intent = new Intent();
                intent.setClass(mContext, ProblemAddActivity.class);
                intent.putExtra(SKIP_TO_ADD_PROBLEM_FLAG, 0);
                intent.putExtra(SKIP_TO_ADD_PROBLEM_DATA, mCheckPlanEntity);
                startActivityForResult(intent, SKIP_TO_ADD_PROBLEM_REQUESTCODE);
                break;
            case R.id.iv_submit_plan:
                // The prompt changes when no problem has been added, so an empty submission is
                // confirmed explicitly.
                String message = mDatas.size() == 0 ? "当前没有新增任何问题，确认提交？" : "确认提交？";
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(message)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showWaitingDialog(R.string.data_uploading);
                                Intent intent = new Intent(mContext, UploadPlanProblemService.class);
                                // The cast depends on mDatas being the ArrayList created by its
                                // initializer, and on AddProblemEntity being Parcelable.
                                intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) mDatas);
                                intent.putExtra("plan_id", mCheckPlanEntity.getId());
                                startService(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only when ProblemAddActivity returns RESULT_OK for this request
        // code.
        if (resultCode == RESULT_OK && requestCode == SKIP_TO_ADD_PROBLEM_REQUESTCODE) {
            try {
                List<AddProblemEntity> problemEntities = dbUtils.findAll(Selector.from(AddProblemEntity.class).where(
                        "planId", "=", mCheckPlanEntity.getId()));
                // An empty query result leaves the current list as it is instead of clearing it.
                if (problemEntities != null && problemEntities.size() > 0) {
                    mDatas.clear();
                    mDatas.addAll(problemEntities);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The adapter shares mDatas, so notifying it is enough to show the reloaded rows.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mUpLoadReceiver);
        super.onDestroy();
    }

    class UpLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The waiting dialog is hidden before the action is checked, so any broadcast that
            // reaches this receiver closes it.
            hideWaitingDialog();
            if (intent != null && "upload_broadcast".equals(intent.getAction())) {
                int flag = intent.getIntExtra("upload_broadcast_data", 0);
                // A missing extra defaults to 0 and counts as failure; only 1 means the upload
                // succeeded.
                if (flag == 1) {
                    try {
                        // Deleting by planId removes the uploaded problems, so they are not shown
                        // or uploaded again for this plan.
                        dbUtils.delete(AddProblemEntity.class, WhereBuilder.b("planId", "=", mCheckPlanEntity.getId()));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(mContext, R.string.plan_submit_success, Toast.LENGTH_SHORT).show();
                    Intent intent1 = new Intent();
                    // RESULT_OK tells the caller that the plan was submitted; the intent carries
                    // no extras.
                    CheckPlanDetailActivity.this.setResult(RESULT_OK, intent1);
                    finish();
                } else {
                    Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
