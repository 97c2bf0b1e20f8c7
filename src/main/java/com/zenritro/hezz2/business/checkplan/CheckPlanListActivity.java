/*
 * Pages through plans with ten per request, appending each page to the adapter. A pull to refresh,
 * any change to the search text, or a result from the detail screen calls reload, which clears the
 * list and starts again from page 1. Each request's Message is kept in mPendingMsg, and a reply is
 * handled only if it is that same Message, so replies from earlier searches are dropped. A failed
 * load-more step rolls the page number back, so the next attempt asks for the same page again.
 */
package com.zenritro.hezz2.business.checkplan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.CheckPlanListAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.CheckPlanEntity;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.util.DataHelperNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽查计划列表: the plans not yet distributed (status 0), ten a page, searched by the text typed. A
 * plan opens CheckPlanDetailActivity; one submitted there is distributed and leaves the list.
 */
public class CheckPlanListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for opening the detail screen; a RESULT_OK with it reloads the list.
     */
    public static final int REFRESH = 10;
    private Button mBtnBack;
    private EditText mEtSearch;
    private ImageView mIvSearchDel;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private CheckPlanListAdapter mAdapter;
    private List<CheckPlanEntity> mDatas = new ArrayList<>();
    /**
     * Taken from the last page received; load more checks it before asking for another page.
     */
    private boolean hasNextPage;
    /**
     * Number of the page last requested, starting at 1.
     */
    private int mPageNumber = 1;
    /**
     * Only the latest request is handled: if "a" and then "ab" are typed, the reply for "a"
     * carries a different Message and is ignored.
     */
    private Message mPendingMsg;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DataHelperNew.LIST_SPOTCHECK && msg == mPendingMsg) {
                // Both are finished whatever started the request, since one reply path serves
                // refresh, load more and search.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                hideWaitingDialog();
                if (DataHelperNew.isOk(msg) && msg.obj != null) {
                    // The unchecked cast relies on listSpotcheck putting a CommonEntity of plans
                    // in obj on success.
                    CommonEntity<CheckPlanEntity> page = (CommonEntity<CheckPlanEntity>) msg.obj;
                    hasNextPage = page.isHasNextPage();
                    mAdapter.addAll(page.getList());
                } else if (mPageNumber > 1) {
                    mPageNumber--;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_secretly_plan_list);
        initView();
        initData();
    }

    private void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mEtSearch = (EditText) findViewById(R.id.search_et);
        mIvSearchDel = (ImageView) findViewById(R.id.search_del_iv);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With no next page the page number is not raised and the footer switches to
                // no-more-data.
                if (hasNextPage) {
                    mPageNumber++;
                    initData();
                } else {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        mAdapter = new CheckPlanListAdapter(mContext, this, mDatas, R.layout.item_check_plan_list);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reloads from page 1 with the trimmed text.
                reload();
            }
        });
        mIvSearchDel.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
    }

    /** From page 1 again, with the list emptied. */
    private void reload() {
        // Clears a no-more-data state left from an earlier search, so load more works again.
        mRefreshLayout.setNoMoreData(false);
        mPageNumber = 1;
        // Emptied before the request, so the new results are not mixed with the old.
        mAdapter.clear();
        initData();
    }

    private void initData() {
        showWaitingDialog(R.string.dialog_load_data);
        mPendingMsg = handler.obtainMessage();
        // Status "0" with ten per page; the search text is read at call time.
        DataHelperNew.listSpotcheck(mPendingMsg, "0", mPageNumber, 10, mEtSearch.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finishActivity();
        } else if (v.getId() == R.id.search_del_iv) {
            // Setting null text fires afterTextChanged, which reloads the list with an empty
            // search.
            mEtSearch.setText(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REFRESH) {
            // Reloads because a submitted plan is no longer in status 0.
            reload();
        }
    }
}
