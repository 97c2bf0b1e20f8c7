/*
 * Shows a paged list of supervision records for the current month, requested with
 * whetherinspect=1, with pull-to-refresh and load-more. mPageNumber and hasNextPage are shared by
 * the refresh listeners, the request callback and onActivityResult. A refresh resets the page to
 * 1, clears the adapter and requests with isRefresh true. Load-more advances the page only when
 * the last usable response reported a next page. A failed load-more steps the page number back, so
 * the same page is requested again next time.
 */
package com.zenritro.hezz2.business.duban;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.DuBanListAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.entity.DuBanListEntity;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.TokenRequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DuBanListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Serves two purposes: it is the page size sent with each request (10 rows), and the request
     * code that onActivityResult reacts to.
     */
    public static final int REFRESH = 10;

    private Button mBtnBack;
    private EditText mEtSearch;
    private ImageView mIvSearchDel;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private DuBanListAdapter mAdapter;
    private List<DuBanListEntity> mDatas;
    /**
     * Page numbers are 1-based. The first request in onCreate asks for page 1.
     */
    private int mPageNumber = 1;
    /**
     * Stays false until a usable response arrives, so a load-more before that finishes with no
     * more data.
     */
    private boolean hasNextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the inspection list layout, which is why the title is set in code just below.
        setContentView(R.layout.activity_inspection_list);
        initView();
        initData(false, Integer.toString(mPageNumber));
    }

    private void initView() {
        ((TextView) findViewById(R.id.show_title)).setText("现场核查");
        mDatas = new ArrayList<>();
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mEtSearch = (EditText) findViewById(R.id.search_et);
        mIvSearchDel = (ImageView) findViewById(R.id.search_del_iv);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        //下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears the no-more-data state left by finishLoadMoreWithNoMoreData, so load-more
                // works again after the refresh.
                mRefreshLayout.setNoMoreData(false);
                mPageNumber = 1;
                //清空原有数据
                mAdapter.clear();
                initData(true, Integer.toString(mPageNumber));
            }
        });
        //上拉加载
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: page 1 returns hasNextPage true, so the page becomes 2 and isRefresh is
                // false, which makes the new rows append.
                if (hasNextPage) {
                    mPageNumber++;
                    initData(false, Integer.toString(mPageNumber));
                } else {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        mAdapter = new DuBanListAdapter(mContext, this, mDatas, R.layout.item_duban_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mBtnBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
        }
    }

    private void initData(final boolean isRefresh, String pageNumber) {
        showWaitingDialog(R.string.dialog_load_data);
        // Uses the device clock's year and month in yyyy-MM form, so the list always covers the
        // current month.
        String statTime = DateUtil.formatDate(new Date(), "yyyy-MM");
        RequestParams requestParams = TokenRequestParams.getTokenRequestParams();
        requestParams.addQueryStringParameter("statTime", statTime);
        requestParams.addQueryStringParameter("whetherinspect", "1");
        requestParams.addQueryStringParameter("pageNumber", pageNumber);
        requestParams.addQueryStringParameter("pageSize", Integer.toString(REFRESH));
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/duban/v1/DubanSupervision/list", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Rolls back only load-more pages. If loading page 3 fails, the number returns to
                // 2 and the next load-more requests 3 again. A failed refresh stays at 1.
                if (!isRefresh && mPageNumber > 1) {
                    mPageNumber--;
                }
                // Both finish calls are made because the same callback serves refresh and
                // load-more, and it does not know which gesture started the request.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                hideWaitingDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                hideWaitingDialog();
                DataHelperNew.ResultOne<CommonEntity<DuBanListEntity>> fromJson = DataHelperNew.ResultOne.fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultOne<CommonEntity<DuBanListEntity>>>() {
                });
                // The clear happens before the null check, so a refresh that returns no usable
                // list still leaves mDatas empty.
                if (isRefresh) {
                    mDatas.clear();
                }
                // On an unusable response, hasNextPage keeps its earlier value and no rows are
                // added.
                if (fromJson == null || fromJson.getData() == null || fromJson.getData().getList() == null) return;
                List<DuBanListEntity> list = fromJson.getData().getList();
                hasNextPage = fromJson.getData().isHasNextPage();
                mDatas.addAll(list);
                // The adapter was built over mDatas, so after the rows are appended it only needs
                // to be notified.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return under request code REFRESH triggers a reload. It repeats the
        // pull-to-refresh steps: reset the no-more flag, return to page 1, clear the list and
        // request with isRefresh true.
        if (resultCode == RESULT_OK) {
            if (requestCode == REFRESH) {
                mRefreshLayout.setNoMoreData(false);
                mPageNumber = 1;
                //清空原有数据
                mAdapter.clear();
                initData(true, Integer.toString(mPageNumber));
            }
        }
    }
}
