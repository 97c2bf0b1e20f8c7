/*
 * Shows a list of bulletins of one fixed type and opens a detail screen when one is tapped. On
 * creation the views are bound, the list is cleared, a waiting dialog is shown, and
 * DataHelperNew.getBulletinByType is asked to fill a message from this screen's handler. The
 * handler then hides the dialog, appends any returned bulletins to the list the adapter already
 * holds, and refreshes the view. A tapped item's detail text is passed on through the static infos
 * map, not through the intent.
 */
package com.zenritro.hezz2.business.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.BulletinAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.Bulletin;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告信息列表,考核通报
 * 
 */

public class BulletinKhtbListActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnBack;
    private ListView mListView;

    private BulletinAdapter mBulletinAdapter;
    /**
     * The adapter is built over this same list instance, so the list must be changed in place
     * (clear, addAll) and never reassigned, or the adapter would keep showing the old list.
     */
    private List<Bulletin> mBulletinList = new ArrayList<>();

    /**
     * Static, so the detail screen can read it without a reference to this activity; every tap
     * overwrites the single "data" entry.
     */
    public static Map<String, String> infos = new HashMap<>();

    /**
     * Every message hides the waiting dialog first, so the dialog closes even for a message id the
     * switch does not handle.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitingDialog();
            switch (msg.what) {
                case DataHelperNew.GET_BULLETIN_BY_TYPE:
                    @SuppressWarnings("unchecked")
                    List<Bulletin> list = (List<Bulletin>) msg.obj;
                    // A null or empty result adds nothing and only shows the "no data" toast.
                    if (list != null && list.size() > 0) {
                        mBulletinList.addAll(list);
                    } else {
                        ToastUtils.show(BulletinKhtbListActivity.this, "暂无数据");
                    }
                    // Called in both branches, so after the clear in getData an empty result still
                    // redraws the list as empty.
                    mBulletinAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.activity_bulletin_list);
        initView();
        initData();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        mListView = (ListView) findViewById(R.id.listview);
        mBulletinAdapter = new BulletinAdapter(this, mBulletinList);
        mListView.setAdapter(mBulletinAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BulletinKhtbListActivity.this, BulletinKhtbDetailActivity.class);
                // Puts the detail of the tapped bulletin under "data" before the detail activity
                // starts, so that screen sees the newest value; the position indexes mBulletinList
                // directly because the adapter is built on that list.
                infos.put("data", mBulletinList.get(position).getDetail());
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Always loads type 4.
        getData(4);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

        }

    }

    /**
     * 获取公告信息
     *
     * @param type 公告类型
     */
    private void getData(int type) {
        // Clearing before the request keeps a reload from stacking a second copy of the items on
        // top of the first.
        mBulletinList.clear();
        showWaitingDialog(R.string.dialog_parts_title);
        // Passes a message bound to mHandler, so the result is handled on the main thread in
        // handleMessage under GET_BULLETIN_BY_TYPE.
        DataHelperNew.getBulletinByType(mHandler.obtainMessage(), type);
    }
}
