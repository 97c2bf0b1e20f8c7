/*
 * Shows a paged list of river chiefs, 10 per request, fetched through DataHelperNew and appended
 * to mList, which backs the adapter. Responses arrive on mHandler as GET_DIRECTORY_CHAIRMAN
 * messages. A pull to refresh restarts at page 1. Stopping a scroll near the end asks for mPage +
 * 1. The waiting dialog doubles as an in-flight flag, and a null response steps mPage back so the
 * same page is requested again on the next scroll.
 */
package com.zenritro.hezz2.business.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.DirectoryChairmanAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.DirectoryChairman;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 河长电话簿
 */
public class DirectoryChairmanActivity extends BaseActivity implements SwipeRefreshLayout
        .OnRefreshListener, AbsListView.OnScrollListener {

    private SwipeRefreshLayout mSwipelayout;
    private ListView mListView;
    private DirectoryChairmanAdapter mAdapter;
    /**
     * Handed to the adapter in initView; each change is followed by notifyDataSetChanged in
     * mHandler.
     */
    private List<DirectoryChairman.DirectoryChairmanBean> mList = new ArrayList<>();
    /**
     * 1-based page index; incremented before a scroll load and decremented when that load returns
     * null.
     */
    private int mPage = 1;
    /**
     * Set once a response reports a page size under 10; only the 30014 branch sets it, and a pull
     * to refresh resets it so loading can continue from page 1.
     */
    boolean isLastPage = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_directory_chairman);
        initView();
        showWaitingDialog(R.string.dialog_parts_title);
        // The page size of 10 must match the "< 10" test in mHandler that marks the last page.
        DataHelperNew.getDirectoryChairmanList(mHandler.obtainMessage(), mPage, 10);
    }

    private Button mBack;

    /**
     * 方法描述：initView方法, 布局控件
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
        mAdapter = new DirectoryChairmanAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    DirectoryChairmanActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // The list is emptied here, but the view is only notified once the response reaches
        // mHandler.
        mList.clear();
        mPage = 1;
        isLastPage = false;
        showWaitingDialog(R.string.dialog_project_title);
        DataHelperNew.getDirectoryChairmanList(mHandler.obtainMessage(), mPage, 10);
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
            // An empty list never triggers paging, so the first page comes only from onCreate or
            // onRefresh.
            if (mList.size() > 0) {
                // Example: 20 rows with last visible position 18 gives 20 - 18 = 2 < 3, so the
                // next page loads. A showing dialog means a request is pending, which blocks
                // duplicate loads.
                if ((mList.size() - lastVisiblePosition) < 3 && !waitingDialog.isShowing()) {
                    mPage++;
                    showWaitingDialog(R.string.dialog_project_title);
                    DataHelperNew.getDirectoryChairmanList(mHandler.obtainMessage(), mPage, 10);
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
            // Any message stops the refresh spinner and hides the dialog, before its what code is
            // checked.
            mSwipelayout.setRefreshing(false);
            hideWaitingDialog();
            switch (msg.what) {
                case DataHelperNew.GET_DIRECTORY_CHAIRMAN:
                    DirectoryChairman directoryChairman = (DirectoryChairman) msg.obj;
                    if(directoryChairman != null && directoryChairman.getPageSize()<10){
                        isLastPage=true;
                    }

                    if (directoryChairman != null) {
                        List<DirectoryChairman.DirectoryChairmanBean>list=directoryChairman.getRecords();
                        if(list!=null &&list.size()>0){
                            mList.addAll(list);
                        }
                    } else if (mPage > 1) {
                        mPage--;
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };

}
