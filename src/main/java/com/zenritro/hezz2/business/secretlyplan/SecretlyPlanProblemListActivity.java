/*
 * Shows the problems recorded for one entry, whose id arrives in the INTENT_ANCHAID extra.
 * onCreate sets up a divided vertical list and then makes a single GET to the listapp endpoint,
 * sending the token parameters and the id. The success callback parses the body into a ResultMore
 * wrapper and appends its data to the adapter. There is no paging or refresh, and a failed request
 * leaves the list as it was.
 */
package com.zenritro.hezz2.business.secretlyplan;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.SecretlyPlanProblemListAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.SecretlyProblemEntity;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.TokenRequestParams;

import java.util.ArrayList;
import java.util.List;

public class SecretlyPlanProblemListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which the starting screen passes the entry id read in initData.
     */
    public static final String INTENT_ANCHAID = "intent_anchaid";
    private RecyclerView mRecyclerView;
    private SecretlyPlanProblemListAdapter mAdapter;
    private Button mBtnBack;
    private List<SecretlyProblemEntity> mDatas = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_secretly_plan_problem_list);
        initView();
        initData();
    }
    private void initView() {
        mBtnBack = (Button)findViewById(R.id.btn_back);
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        // The adapter is built over mDatas and filled later by addAll when the response arrives.
        mAdapter = new SecretlyPlanProblemListAdapter(mContext, mDatas, R.layout.item_problem_list);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Draws a divider line between consecutive rows of the vertical list.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mBtnBack.setOnClickListener(this);
    }

    private void initData() {
        // Null when the extra was not supplied; the value is passed on unchecked.
        String anchaid = getIntent().getStringExtra(INTENT_ANCHAID);
        // Starts from the token-carrying parameters that TokenRequestParams builds, so the request
        // is authenticated like other calls.
        final RequestParams params = TokenRequestParams.getTokenRequestParams();
        // The id is sent under the query name "anzhaid", which is spelled differently from the
        // extra key.
        params.addQueryStringParameter("anzhaid", anchaid);
        // httpUtils comes from BaseActivity; the request is asynchronous, so the list stays empty
        // until onSuccess adds data.
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/ancha/v1/AnzhaReport/listapp",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // Parses the whole response into a list wrapper and appends its data to
                        // the adapter. results is null when the body cannot be parsed; nothing is
                        // shown then, nor for a reply without data.
                        DataHelperNew.ResultMore<SecretlyProblemEntity> results = DataHelperNew.ResultMore.fromJson(responseInfo.result,
                                new TypeReference<DataHelperNew.ResultMore<SecretlyProblemEntity>>() {
                                });
                        if (results == null || results.getData() == null) {
                            return;
                        }
                        mAdapter.addAll(results.getData());
                    }

                    // A failure shows no message and makes no retry; the list simply stays empty.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The back button closes this screen through BaseActivity's finishActivity.
        if (v.getId() == R.id.btn_back){
            finishActivity();
        }
    }
}
