/*
 * Shows the paged list of inspections from the Inspection selectList endpoint, ten per page, with
 * pull to refresh and load more. mPageNumber tracks the page last requested. hasNextPage holds the
 * server's flag from the last parsed page. Refresh restarts at page 1, and load more advances one
 * page only when that flag is set. Every reply ends both animations and hides the wait dialog.
 * Parsed pages are appended to mDatas, the list given to the adapter, after it is cleared on a
 * refresh.
 */
package com.zenritro.hezz2.business.inspection;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.zenritro.hezz2.adapter.InspectionListAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.entity.InspectionEntity;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.TokenRequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 稽查列表
 */
public class InspectionListActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtnBack;
    private EditText mEtSearch;
    private ImageView mIvSearchDel;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * One-based index of the newest page requested. onCreate loads page 1.
     */
    private int mPageNumber = 1;
    private InspectionListAdapter mAdapter;
    private List<InspectionEntity> mDatas = new ArrayList<>();
    /**
     * Starts false, so a load more before any successful reply ends at once with no more data.
     */
    private boolean hasNextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_list);
        initView();
        // The first load is not a refresh, so nothing is cleared before appending.
        initData(false, Integer.toString(mPageNumber));
    }

    private void initView() {
        mBtnBack = findViewById(R.id.btn_back);
        mEtSearch = findViewById(R.id.search_et);
        mIvSearchDel = findViewById(R.id.search_del_iv);

        mRefreshLayout = findViewById(R.id.smart_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears a previous end-of-list state so load more works again after the refresh.
                mRefreshLayout.setNoMoreData(false);
                mPageNumber = 1;
                // The rows are emptied before the request. On success mDatas is cleared again
                // because isRefresh is true, so page 1 replaces the old rows.
                mAdapter.clear();
                initData(true, Integer.toString(mPageNumber));
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (hasNextPage) {
                    mPageNumber++;
                    // The page counter is incremented here; a failed request steps it back so the
                    // next load-more asks for the same page again.
                    initData(false, Integer.toString(mPageNumber));
                } else {
                    // When the last parsed page reported no next page, the footer shows the end of
                    // the list and no request is made.
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }

            }
        });
        mAdapter = new InspectionListAdapter(mContext, this, mDatas, R.layout.item_secretly_plan_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finishActivity();
        }
    }

    /**
     * isRefresh decides whether a successful reply replaces mDatas or is appended to it.
     * pageNumber goes out as text with a fixed page size of 10. For example, after pages 1 and 2,
     * a load more sends pageNumber 3 and adds up to ten rows after the twenty already shown.
     */
    private void initData(final boolean isRefresh, final String pageNumber) {
        showWaitingDialog(R.string.dialog_load_data);
        RequestParams requestParams = TokenRequestParams.getTokenRequestParams();
        requestParams.addQueryStringParameter("pageNumber", pageNumber);
        requestParams.addQueryStringParameter("pageSize", Integer.toString(10));
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/inspection/v1/Inspection/selectList", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                hideWaitingDialog();
                // Only a failed load more moves the counter. A refresh has already set it to 1,
                // and the check against 1 keeps a failed first load from dropping it to 0.
                if (!isRefresh && mPageNumber > 1) {
                    mPageNumber--;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Both are finished because this one callback serves the first load, refresh and
                // load more alike.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                hideWaitingDialog();
                DataHelperNew.ResultOne<CommonEntity<InspectionEntity>> resultEntity;
                resultEntity = DataHelperNew.ResultOne.fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultOne<CommonEntity<InspectionEntity>>>() {
                });
                // Clearing happens before the body is checked, so a refresh whose reply has no
                // list leaves the screen empty.
                if (isRefresh) {
                    mDatas.clear();
                }
                if (resultEntity != null && resultEntity.getData() != null
                        && resultEntity.getData().getList() != null) {
                    List<InspectionEntity> datas = resultEntity.getData().getList();
                    // Updated only when a page parses. A failed or empty reply keeps the previous
                    // value.
                    hasNextPage = resultEntity.getData().isHasNextPage();
                    mDatas.addAll(datas);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
