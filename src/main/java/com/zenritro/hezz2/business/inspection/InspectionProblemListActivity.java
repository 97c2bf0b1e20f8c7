/*
 * Lists the problems recorded for one inspection. InspectionGroupDetailActivity opens it with the
 * inspection id under INTENT_INSPECTIONID. One GET to the ScSuperviseProblem selectList endpoint
 * sends that id as inspectionId. The body is parsed as a ResultMore of InspectionProblemEntity,
 * and the entries are handed to the adapter's addAll. There is no wait dialog and no refresh, and
 * a failed request leaves the list empty without a message.
 */
package com.zenritro.hezz2.business.inspection;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.InspectionProblemListAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.InspectionProblemEntity;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.TokenRequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:稽查问题列表
 */

public class InspectionProblemListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key shared with InspectionGroupDetailActivity, which writes the inspection id under it.
     */
    public static final String INTENT_INSPECTIONID = "intent_inspectionid";
    private Button mBtnBack;
    private RecyclerView mRecyclerView;
    private InspectionProblemListAdapter mAdapter;
    private List<InspectionProblemEntity> mDatas = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secretly_plan_problem_list);
        initView();
        initData();
    }

    private void initView() {
        mBtnBack = findViewById(R.id.btn_back);
        mRecyclerView = findViewById(R.id.recycler_view);
        // Unlike the other lists here, the adapter gets no activity reference, and rows arrive
        // through its addAll rather than by notifying it after changing mDatas.
        mAdapter = new InspectionProblemListAdapter(mContext, mDatas, R.layout.item_problem_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // Draws a divider line between the vertically stacked problem rows.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mBtnBack.setOnClickListener(this);
    }

    private void initData() {
        // Unlike InspectionGroupListActivity, this sends the request whether or not an id was
        // passed.
        final String inspectionid = getIntent().getStringExtra(INTENT_INSPECTIONID);

        RequestParams requestParams = TokenRequestParams.getTokenRequestParams();
        // This parameter is named inspectionId in camel case, while the group list request sends
        // inspectionid.
        requestParams.addQueryStringParameter("inspectionId", inspectionid);
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/inspection/v1/ScSuperviseProblem/selectList", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {

                DataHelperNew.ResultMore<InspectionProblemEntity> results = DataHelperNew.ResultMore.fromJson(response.result, new TypeReference<DataHelperNew.ResultMore<InspectionProblemEntity>>() {
                });
                // results is null when the body cannot be parsed; nothing is shown then.
                if (results == null || results.getData() == null) {
                    return;
                }
                List<InspectionProblemEntity> datas = results.getData();
                mAdapter.addAll(datas);
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finishActivity();
        }
    }
}
