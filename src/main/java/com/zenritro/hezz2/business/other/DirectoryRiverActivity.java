/*
 * Shows a paged list of rivers, 10 per request, loaded through DataHelperNew into mList, which
 * backs the adapter. Tapping a row opens DirectoryRiverDetailActivity with that row as a
 * Parcelable. Pages arrive on mHandler as GET_DIRECTORY_RIVER messages wrapped in a CommonEntity,
 * whose isLastPage flag stops further scroll loads. Pull to refresh clears the list and restarts
 * at page 1. The waiting dialog showing marks a request in flight. A null response rolls mPage
 * back so the same page is retried.
 */
package com.zenritro.hezz2.business.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.DirectoryRiverAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.entity.DirectoryRiver;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 河道名录
 */
public class DirectoryRiverActivity extends BaseActivity implements SwipeRefreshLayout
        .OnRefreshListener, AbsListView.OnScrollListener {

    private SwipeRefreshLayout mSwipelayout;
    private ListView mListView;
    private DirectoryRiverAdapter mAdapter;
    private List<DirectoryRiver> mList = new ArrayList<>();
    private int mPage = 1;
    /**
     * Copied from each non-null response; it stops scroll loads and shows the "no more data" toast
     * instead.
     */
    boolean isLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_directory_river);
        initView();
        showWaitingDialog(R.string.dialog_parts_title);
        DataHelperNew.getDirectoryRiverList(mHandler.obtainMessage(), mPage, 10);
    }

    private Button mBack;

    /**
     * 方法描述：initView方法, 布局控件
     *
     */
    private void initView() {
        mBack = (Button) findViewById(R.id.btn_back);
        mBack.setOnClickListener(onClick);

        mSwipelayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mSwipelayout.setOnRefreshListener(this);
        mSwipelayout.setColorScheme(android.R.color.holo_green_dark, android.R.color
                        .holo_green_light, android.R.color.holo_orange_light, android.R.color
                        .holo_red_light);

        mListView = (ListView) findViewById(R.id.id_listview);
        mAdapter = new DirectoryRiverAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DirectoryRiverActivity.this, DirectoryRiverDetailActivity.class);
                // The cast throws ClassCastException at runtime unless the DirectoryRiver element
                // is Parcelable.
                intent.putExtra("data",(Parcelable) mList.get(position));
                startActivity(intent);

            }
        });

    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    DirectoryRiverActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        mList.clear();
        // Notifying right away removes the old rows from view while page 1 loads.
        mAdapter.notifyDataSetChanged();
        // isLastPage is not reset here; it keeps its old value until a non-null page-1 response
        // overwrites it.
        mPage = 1;
        showWaitingDialog(R.string.dialog_project_title);
        DataHelperNew.getDirectoryRiverList(mHandler.obtainMessage(), mPage, 10);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (i == SCROLL_STATE_IDLE) {// 当停止滚动时
            if (isLastPage) {
                ToastUtils.show(mContext, "没有更多数据了！");
                return;
            }
            // 判断滚动到底部
            int lastVisiblePosition = mListView.getLastVisiblePosition();
            if (mList.size() > 0) {
                // Example: 10 rows with last visible position 8 gives 10 - 8 = 2 < 3, so page 2 is
                // requested. A showing dialog blocks a second request.
                if ((mList.size() - lastVisiblePosition) < 3 && !waitingDialog.isShowing()) {
                    mPage++;
                    showWaitingDialog(R.string.dialog_project_title);
                    DataHelperNew.getDirectoryRiverList(mHandler.obtainMessage(), mPage, 10);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @SuppressWarnings("unchecked")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message clears the spinner and dialog, whatever its what code.
            mSwipelayout.setRefreshing(false);
            hideWaitingDialog();
            switch (msg.what) {
                case DataHelperNew.GET_DIRECTORY_RIVER:
                    CommonEntity common = (CommonEntity) msg.obj;
                    if (common != null) {
                        // A null response leaves isLastPage unchanged.
                        isLastPage = common.isLastPage();
                        // getList returns a raw List, so addAll is unchecked; the
                        // @SuppressWarnings above covers this.
                        List list = common.getList();
                        if (list != null && list.size() > 0) {
                            mList.addAll(list);
                        }
                    } else if (mPage > 1) {
                        // Rolling back on a null page lets the next idle scroll retry the same
                        // page number.
                        mPage--;
                    }

                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
