/*
 * Detail screen for a single reach that another screen passes in as the Parcelable extra "data".
 * onCreate reads that reach and initView binds the name, extent, length, level, river-chief
 * contact and action views. initView then looks the reach up by id in the local database through
 * dbUtils and sets isCollect from that lookup. Clicks are routed through onClick, where only the
 * back button has a case.
 */
package com.zenritro.hezz2.business.rivertag;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.Reach;

public class ReachInfoDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh container bound from swipe_ly.
     */
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * 河流名称
     */
    private TextView mTvRName;
    /**
     * 采集
     */
    private ImageView mIvCollect;
    /**
     * 河流信息
     */
    private TableLayout mTableRivercontent;
    /**
     * 河流开始
     */
    private TextView mTvRStart;
    /**
     * 河流级别
     */
    private TextView mTvRLevel;
    /**
     * 河流端点
     */
    private TextView mTvREnd;
    /**
     * 河流长度
     */
    private TextView mTvRLength;
    /**
     * 水质 去侧舟
     */
    private RelativeLayout mRlRiverTop;
    /**
     * 下载
     */
    private RelativeLayout mRlDownload;
    /**
     * 巡河员电话
     */
    private ImageView mIvCall;
    /**
     * 河 长
     */
    private TextView mTvOne;
    /**
     * 一河一策
     */
    private TextView mTvYhyc;
    /**
     * 河 长 联系人单位
     */
    private LinearLayout mLlChairmanContent;
    /**
     * 建议
     */
    private Button mBtnSuggest;
    /**
     * 投诉
     */
    private Button mBtnComplain;
    /**
     * 河长姓名 电话
     */
    private TextView mTvRiverName;
    /**
     * 河长单级
     */
    private TextView mTvChairmanLevel;
    /**
     * 河长联系人
     */
    private TextView mTvChairmanName;
    /**
     * Reach from the launching intent, and the source of the id used for the local database
     * lookup.
     */
    private Reach mReach;
    /**
     * Starts true and is reassigned in initView; if the database lookup throws, it keeps this
     * default.
     */
    private boolean isCollect = true;
    /**
     * Chief name field bound from tv_rcname.
     */
    private TextView mTvRChairmanName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_river_detail);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Requires the "data" extra: without it mReach is null and initView fails at
        // mReach.getId().
        mReach = getIntent().getParcelableExtra("data");
        initView();
    }

    private void initView() {
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        mRlRiverTop = (RelativeLayout) findViewById(R.id.rl_rivertop);
        mBtnSuggest = (Button) findViewById(R.id.bt_suggest);
        mBtnComplain = (Button) findViewById(R.id.bt_complain);
        mTvRName = (TextView) findViewById(R.id.tv_rname);
        mIvCollect = (ImageView) findViewById(R.id.iv_collect);
        mTableRivercontent = (TableLayout) findViewById(R.id.tb_rivercontent);
        mTvRStart = (TextView) findViewById(R.id.tv_rstart);
        mTvRLevel = (TextView) findViewById(R.id.tv_level);
        mTvREnd = (TextView) findViewById(R.id.tv_rend);
        mTvRLength = (TextView) findViewById(R.id.tv_rlength);
        mRlDownload = (RelativeLayout) findViewById(R.id.rl_download);
        mTvOne = (TextView) findViewById(R.id.tv_one);
        mTvYhyc = (TextView) findViewById(R.id.tv_yiheyice);
        mLlChairmanContent = (LinearLayout) findViewById(R.id.ll_chairmcontact);
        mTvRChairmanName = (TextView) findViewById(R.id.tv_rcname);
        mTvChairmanLevel = (TextView) findViewById(R.id.tv_clevel);
        mTvChairmanName = (TextView) findViewById(R.id.tv_cname);
        mIvCall = (ImageView) findViewById(R.id.iv_call);

        try {
            // Looks the reach up by primary key in the local database; a missing row comes back as
            // null and leads to the else branch.
            Reach reach = dbUtils.findById(Reach.class, mReach.getId());
            if (reach != null && reach.equals("")) {
                isCollect = true;
            } else {
                isCollect = false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        // Only btn_back is handled, and it closes the screen through finishActivity; clicks from
        // any other view id do nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
        }
    }
}
