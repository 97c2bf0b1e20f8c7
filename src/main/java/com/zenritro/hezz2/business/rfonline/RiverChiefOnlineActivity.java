/*
 * Lists river chiefs who are patrolling within the chosen administrative level, with
 * pull-to-refresh and page-by-page loading on scroll. Each load posts the user key, region level
 * and page number to the server; the callback fills the totals text, parses the users and hands
 * the list to mHandler in a Message. The handler replaces mChiefs for page 1 and appends for later
 * pages, then tells the adapter, which reads mChiefs directly. level and pageNum are shared state:
 * a level change or refresh sets pageNum back to 1 before loading, and scrolling near the end
 * increments it first.
 */
package com.zenritro.hezz2.business.rfonline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.AppUtil;
import com.zenritro.hezz2.util.MathUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行政区域内巡河河长管理
 */
public class RiverChiefOnlineActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared with the adapter; the handler changes it in place rather than replacing it.
     */
    private List<OnlineUser> mChiefs; //巡查河长数据
    private Button mBtnBack;		//返回按钮
    private RadioGroup rgLevel;
    private LinearLayout linearLayout;
    private TextView introduceTv; //介绍
    private SwipeRefreshLayout mSwip;
    private ListView mLvChief;
    private ChiefOnlineAdapter adapter;
    /**
     * Sent as regionLevel; taken from the user first, then from the checked radio button's tag.
     */
    private int level = 0;
    /**
     * Sent as pageNumber, starting at 1; page 1 makes the handler replace the list rather than
     * append to it.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chief_online);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        level = user.getUserLevel();

        mBtnBack = (Button) findViewById(R.id.btn_back);
        introduceTv = (TextView) findViewById(R.id.introduce_tv);
        linearLayout = (LinearLayout) findViewById(R.id.title);
        linearLayout.setBackgroundColor(
                getResources().getColor(R.color.lightgrey));
        mSwip = (SwipeRefreshLayout) findViewById(R.id.swip_layout);
        mLvChief = (ListView) findViewById(R.id.lv_online);

        mBtnBack.setOnClickListener(this);
        mSwip.setOnRefreshListener(this);
        mLvChief.setOnScrollListener(this);

        //初始化listview
        mChiefs = new ArrayList<>();
        adapter = new ChiefOnlineAdapter(this, mChiefs);
        mLvChief.setAdapter(adapter);

        // The first load starts before the radio group is set up, using the user's own level read
        // above.
        getDataFromServer();

        mSwip.setColorScheme(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        rgLevel = (RadioGroup) findViewById(R.id.daily_group);

        User loginUser = app.getLoginUser();
        String roles = loginUser.getRoles();

        // Only the LD role decides whether the level picker is shown.
        boolean isAdmin = AppUtil.judgeRole(roles, AppRole.LD);        //河长办
        AppUtil.judgeRole(roles, AppRole.HZ);    //河长
        AppUtil.judgeRole(roles, AppRole.GZRY);
        AppUtil.judgeRole(roles, AppRole.RDDB);
        if (isAdmin) {
            rgLevel.setVisibility(View.VISIBLE);
        } else {
            rgLevel.setVisibility(View.GONE);
        }
        if (rgLevel.getVisibility() == View.VISIBLE) {
            int level = loginUser.getUserLevel();
            //权限设置
            switch (level) {
                case 2:        //cs
                    AppUtil.showViewByTag(rgLevel, "1", false);    //省级
                    break;
                case 3:        //xz
                    AppUtil.showViewByTag(rgLevel, "1", false);    //省级
                    AppUtil.showViewByTag(rgLevel, "2", false);    //市级
                    break;
                case 4:        //zjd
                    AppUtil.showViewByTag(rgLevel, "1", false);    //省级
                    AppUtil.showViewByTag(rgLevel, "2", false);    //市级
                    AppUtil.showViewByTag(rgLevel, "3", false);    //县级
                    break;
                case 5:
                    rgLevel.setVisibility(View.GONE);
                    break;
            }
            // Checked before the listener is attached at the end of initView, so this does not
            // start a load beyond the one already running.
            RadioButton radioButton = (RadioButton) rgLevel.getChildAt(level - 1);
            radioButton.setChecked(true);
        }
        rgLevel.setOnCheckedChangeListener(this);
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        final Message msg = mHandler.obtainMessage();
        // Starts as failure; onFailure never sends this message, so the handler is not reached on
        // a network error.
        msg.what = BaseConstant.RESULT_FAILURE;
        final List<OnlineUser> onlineUserList = new ArrayList<>();
        String url = Config.HOST_URLs+"/patrol/getOnlineHzList";
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", user.getKey());
        params.addBodyParameter("regionLevel",level+"");
        params.addBodyParameter("pageNumber",pageNum+"");
        httpUtils.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The body only has to contain "success" somewhere to be treated as a good reply.
                if(responseInfo != null && responseInfo.result.indexOf("success") > -1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        JSONObject data = json.getJSONObject("data");
                        // optInt gives 0 for a missing field, so the totals text then shows 0.
                        int onlineNumber = data.optInt("onlineNumber");
                        int totalNum = data.optInt("totalNum");
                        introduceTv.setText("该行政区域内河长总数" + totalNum+",巡河河长数"+onlineNumber);
                        JSONArray array = data.getJSONArray("onlineUsers");
                        for(int i=0; i<array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            OnlineUser onlineUser = new OnlineUser();
                            onlineUser.setUserName(jsonObject.optString("userName"));
                            onlineUser.setUserJob(jsonObject.optString("userJob"));
                            onlineUser.setPatrolReachName(jsonObject.optString("patrolReachName"));
                            // startTime is read as a long, 0 when absent; patrolDistance stays a
                            // string and is parsed by the adapter.
                            onlineUser.setStartTime(jsonObject.optLong("startTime"));
                            onlineUser.setPatrolDistance(jsonObject.optString("patrolDistance"));
                            onlineUserList.add(onlineUser);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msg.obj = onlineUserList;
                    msg.what = BaseConstant.RESULT_SUCCESS;
                } else {
                    msg.what = BaseConstant.RESULT_FAILURE;
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Only the spinner stops and the exception code is shown; the list and pageNum
                // stay as they are.
                mSwip.setRefreshing(false);
                Toast.makeText(RiverChiefOnlineActivity.this, e.getExceptionCode() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Stopped for every message, including a failure.
            mSwip.setRefreshing(false);
            if (msg.what == BaseConstant.RESULT_SUCCESS) {
                // Page 1 replaces the list and switches between the empty view and the list; later
                // pages append without checking for an empty reply.
                if(pageNum == 1) {
                    mChiefs.clear();
                    mChiefs.addAll((List<OnlineUser>) msg.obj);
                    if(mChiefs.size() <= 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                        mSwip.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        mSwip.setVisibility(View.VISIBLE);
                    }
                } else {
                    mChiefs.addAll((List<OnlineUser>) msg.obj);
                }

                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View tabView = group.findViewById(checkedId);
        if(tabView != null) {
            level = MathUtil.toInteger(tabView.getTag());
            // Back to page 1 so the new level's reply replaces the old level's rows instead of
            // being appended.
            pageNum = 1;
            getDataFromServer();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        int dpn = 10;
        // Integer division happens before ceil, so tp is the number of full pages of 10: 10 items
        // give 1, 15 give 1, 7 give 0.
        int tp = (int) Math.ceil(mChiefs.size()/dpn);
        if (scrollState == SCROLL_STATE_IDLE) {
            int lastVisiblePosition = mLvChief.getLastVisiblePosition();
            // 接近列表底部且已加载满页时加载下一页
            if (mChiefs.size() - lastVisiblePosition < 3 && pageNum <= tp) {
                // pageNum advances before the reply arrives, so the handler treats that reply as a
                // later page and appends it.
                pageNum++;
                getDataFromServer();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the reply replace the list instead of appending to it.
        pageNum = 1;
        getDataFromServer();
    }
}
