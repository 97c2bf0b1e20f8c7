/*
 * Shows a paged list of the current year's entries fetched through DataHelperNew.anZhaList, with
 * pull-to-refresh and load-more. initData requests the page held in mPageNumber, and the Handler
 * receives the reply: it stops both refresh indicators, appends the returned entries to the
 * adapter and stores hasNextPage. Pull-to-refresh, and a RESULT_OK result for request code
 * REFRESH, reset the page to 1 and clear the adapter before fetching again. Load-more moves to the
 * next page only while hasNextPage is set. A failed reply steps the page back, so the next
 * load-more asks for the same page again.
 */
package com.zenritro.hezz2.business.secretlyplan;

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
import com.zenritro.hezz2.adapter.SecretlyPlanListAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.entity.SecretlyPlanEntity;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SecretlyPlanListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult; a result that comes back with it and RESULT_OK
     * reloads the list from page 1.
     */
    public static final int REFRESH = 10;
    private RecyclerView mRecyclerView;
    private SecretlyPlanListAdapter mAdapter;
    private Button mBtnBack;
    private EditText mEtSearch;
    private ImageView mIvSearchDel;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Taken from each successful reply and false until the first one arrives, so a load-more
     * before any reply ends with no-more-data.
     */
    private boolean hasNextPage;
    /**
     * One-based number of the page last requested; the page size is fixed at 10 in initData.
     */
    private int mPageNumber = 1;
    private List<SecretlyPlanEntity> mDatas = new ArrayList<>();
    /**
     * Built without a Looper argument while the activity is constructed, so it is bound to the
     * main thread and may touch views in handleMessage.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == DataHelperNew.AN_ZHA_LIST){
                // The reply does not say whether it answers a refresh or a load-more, so both
                // indicators are stopped.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                hideWaitingDialog();
                if (DataHelperNew.isOk(msg)){
                    CommonEntity commonEntity = (CommonEntity)msg.obj;
                    if(commonEntity!=null){
                        hasNextPage = commonEntity.isHasNextPage();
                        List<SecretlyPlanEntity> list = commonEntity.getList();
                        // Entries are appended, not replaced; both reload paths clear the adapter
                        // before requesting page 1.
                        mAdapter.addAll(list);
                    }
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
        initData("");
    }
    private void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mEtSearch = (EditText)findViewById(R.id.search_et);
        mIvSearchDel = (ImageView)findViewById(R.id.search_del_iv);
        mIvSearchDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtSearch.setText(null);
            }
        });
        mRefreshLayout = (SmartRefreshLayout)findViewById(R.id.smart_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clears a no-more-data state left over from an exhausted list, so load-more works
                // again after the refresh.
                mRefreshLayout.setNoMoreData(false);
                mPageNumber = 1;
                mAdapter.clear();
                initData("");
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // hasNextPage reflects the most recent successful reply, not the page just shown.
                if(hasNextPage){
                    mPageNumber++;
                    initData("");
                }else {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        mAdapter = new SecretlyPlanListAdapter(mContext, SecretlyPlanListActivity.this,mDatas, R.layout.item_only_title_list);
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
            }
        });
        mBtnBack.setOnClickListener(this);
    }

    private void initData(String search) {
        showWaitingDialog(R.string.dialog_load_data);
        // The four-digit year from the device clock, so the list always covers the current
        // calendar year.
        String year = DateUtil.formatDate(new Date(), "yyyy");
        // The handler's message is passed along so that the reply is delivered back to
        // handleMessage under AN_ZHA_LIST.
        DataHelperNew.anZhaList(handler.obtainMessage(), year, mPageNumber, 10);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back){
            finishActivity();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same reset as pull-to-refresh: clear the no-more-data state, empty the adapter and start
        // again from page 1.
        if(resultCode == RESULT_OK && requestCode == REFRESH){
            mRefreshLayout.setNoMoreData(false);
            mAdapter.clear();
            mPageNumber = 1;
            initData("");
        }
    }
}
