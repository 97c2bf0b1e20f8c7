/*
 * Shows the reaches stored locally for one region and filters them by name as the user types.
 * initData reads the region name and id from the intent and loads every matching Reach row from
 * the xUtils database into reachlist. It then copies those rows into reachlisttemp, which the
 * adapter displays. Each text change rebuilds reachlisttemp from reachlist and posts
 * REACH_SEACH_SUCCESS to mHandler, which refreshes the adapter.
 */
package com.zenritro.hezz2.business.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.SearchReachAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.util.EditTextUtil;
import com.zenritro.hezz2.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReachSearchActivity extends BaseActivity {


    private Button btnback;
    private EditText etSearch;
    private TextView tvTitle;
    private ListView lvReach;
    private SearchReachAdapter adapter;
    private String rgionName;
    private String rgionId;
    private DbUtils dbUtils;
    private List<Reach> reachlist;
    /**
     * reachlisttemp is the list the adapter shows. It is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing it, while reachlist stays the full unfiltered set.
     */
    private List<Reach> reachlisttemp;

    // 搜索结果已更新，刷新列表
    public static final int REACH_SEACH_SUCCESS = 1001;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REACH_SEACH_SUCCESS) {
                adapter.notifyDataSetChanged();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more_reach);
        // initData must run first, because initView builds the adapter on reachlisttemp and shows
        // rgionName as the title.
        initData();
        initView();


    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        rgionName = intent.getStringExtra("河道名");
        rgionId = intent.getStringExtra("河道ID");
        reachlist = new ArrayList<Reach>();
        reachlisttemp = new ArrayList<Reach>();
        dbUtils = ApplicationEx.getInstance().getDbUtils();
        try {
            // Rows are matched on the provinceId column against the passed region id and ordered
            // by reachLevel. If the query throws, reachlist stays the empty list created above.
            reachlist = dbUtils.findAll(Selector.from(Reach.class).where("provinceId", "=", rgionId).orderBy("reachLevel", false));
            reachlisttemp.addAll(reachlist);
        } catch (DbException e) {
            e.printStackTrace();

        }

    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnback = (Button) findViewById(R.id.btn_back);
        etSearch = (EditText) findViewById(R.id.searchEdit);
        EditTextUtil.addTextChangedListener(etSearch,this);
        // Losing focus hides the soft keyboard, as the back button also does before finishing.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Utils.hideSoftKeyBoard(getApplicationContext(), etSearch);
                }
            }
        });
        lvReach = (ListView) findViewById(R.id.lv_reach);
        tvTitle.setText(rgionName);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时，隐藏键盘
                Utils.hideSoftKeyBoard(getApplicationContext(), etSearch);
                finish();
            }
        });
        adapter = new SearchReachAdapter(ReachSearchActivity.this,reachlisttemp);
        lvReach.setAdapter(adapter);

        // 搜索，并显示列表
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-sensitive substring test anywhere in the name. An empty text
                // matches every reach because indexOf of an empty string is 0, so clearing the box
                // restores the full list.
                String text = String.valueOf(s);
                reachlisttemp.clear();
                for (int i = 0; i < reachlist.size(); i++) {
                    Reach reach = reachlist.get(i);
                    if (reach.getReachName().indexOf(text) > -1) {
                        reachlisttemp.add(reach);
                    }
                }
                // The refresh is posted rather than called directly, so the adapter updates when
                // mHandler handles the message on its thread.
                Message msg = mHandler.obtainMessage();
                msg.what = REACH_SEACH_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
    }

}
