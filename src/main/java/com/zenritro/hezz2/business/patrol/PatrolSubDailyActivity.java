/*
 * Shows how many patrol logs each subordinate submitted in the current month, fetched from a
 * server and listed with search and region filters. getChairmanFromServer runs the request on a
 * shared executor, fills allChairmans off the main thread and posts a result code to mHandler.
 * mHandler hides the wait dialog and rebuilds adapterDataList, the list the adapter draws from.
 * The search box and the region popup also rebuild that list in place from the fetched data, and
 * tapping a person opens a detail screen. Tapping a region row at the top sets level and fetches
 * again, and so does each REFRESH_SELFDAILY broadcast.
 */
package com.zenritro.hezz2.business.patrol;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ChildChairmanAdapter;
import com.zenritro.hezz2.adapter.ProtralRegionAdapter;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.ChairmanItem;
import com.zenritro.hezz2.entity.PatrolRegion;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.Utils;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**巡查日志提交情况
 * Activity Type: PatrolSubDailyActivity
 *
 */
public class PatrolSubDailyActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Message code the search watcher posts so the adapter is told its list changed.
     */
    public static final int REACH_CHAIRMAN = 1001;

    /**
     * Message code that copies the full fetch into chairmanItems and opens the region popup when
     * there is data.
     */
    public static final int ONCLICK_SUCCESS = 1002;

    /**
     * Every subordinate from the last successful fetch; it is cleared and refilled on the worker
     * thread, then read on the main thread once the result message arrives.
     */
    private List<ChairmanItem> allChairmans;
    private RefreshSelfDailyReceiver refreshSelfDailyReceiver;
    /**
     * The same list instance given to childChairmanAdapter, so filters must clear and refill it
     * rather than assign a new list, or the adapter would keep drawing the old one.
     */
    private List<ChairmanItem> adapterDataList;
    private ChildChairmanAdapter childChairmanAdapter;
    private EditText edtChildChariman;
    private Button mBtnBack;
    private ListView lvChildChairman;
    private Dialog mDialog =null;
    /**
     * Snapshot of allChairmans taken under ONCLICK_SUCCESS; the region popup matches against this
     * copy, not the live list.
     */
    private List<ChairmanItem> chairmanItems = new ArrayList<>();
    private ProtralRegionAdapter adapter;
    private LinearLayout llRegion;
    /**
     * Regions read from the local database for the current level; getPartrolRegionData replaces
     * the reference, so showRegionPopup receives it as a parameter.
     */
    private List<PatrolRegion> regions;

    private RelativeLayout provinceRl;
    private RelativeLayout cityRl;
    private RelativeLayout countyRl;
    private RelativeLayout townRl;
    private RelativeLayout villageRl;

    private ImageView provinceIv;
    private ImageView cityIv;
    private ImageView countyIv;
    private ImageView townIv;
    private ImageView villageIv;

    private ImageView searchDelIv;

    /**
     * The region row currently shown as selected; onClick deselects it before selecting the tapped
     * row.
     */
    private View mCurView;
    /**
     * Region depth from 1 to 5, matching the province, city, county, town and village rows; it is
     * the level filter in getPartrolRegionData.
     */
    private int level = 1;

    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message, including a search refresh, ends the wait dialog first, so a timeout
            // or a result both leave the screen usable.
            hideWaitDialog();

            switch (msg.what) {
                case REACH_CHAIRMAN:
                    childChairmanAdapter.notifyDataSetChanged();
                    break;
                case ONCLICK_SUCCESS:
                    // Clears the visible list before the popup adds the people of one chosen
                    // region to it.
                    adapterDataList.clear();
                    chairmanItems.clear();
                    chairmanItems.addAll(allChairmans);
                    // With no data the empty view replaces the list; otherwise regions for the
                    // current level are loaded and offered in a popup.
                    if(chairmanItems.size() <= 0){
                        findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                        lvChildChairman.setVisibility(View.GONE);
                        childChairmanAdapter.notifyDataSetChanged();
                    }else{
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        lvChildChairman.setVisibility(View.VISIBLE);
                        getPartrolRegionData();
                        showRegionPopup(regions);
                        childChairmanAdapter.notifyDataSetChanged();

                    }
                    break;
                case BaseConstant.RESULT_FAILURE:
                    // When the user's roles contain the HZZL role name the message says no
                    // chairman is bound, otherwise it says there are no subordinates.
                    if(app.getLoginUser().getRoles().indexOf(AppRole.HZZL.getName())>-1){
                        Toast.makeText(PatrolSubDailyActivity.this,"未绑定河长，暂无数据!", Toast.LENGTH_LONG).show();
                    }else{
                        ToastUtils.show(PatrolSubDailyActivity.this,"无下级人员");
                    }
                    break;
                case BaseConstant.RESULT_SUCCESS:

                    adapterDataList.clear();
                    // Reapplies the text already in the search box to the new data, so a refresh
                    // keeps the user's filter.
                    String name = String.valueOf(edtChildChariman.getText());

                    if(!TextUtils.isEmpty(name)){
                        for (int i = 0,size = allChairmans.size(); i < size; i++) {
                            ChairmanItem entry  = allChairmans.get(i);
                            String entryData = entry.getName();
                            // This path matches the name only, while the live search also matches
                            // region name; e.g. with text "河" and entries named "河一" and "张三",
                            // only "河一" stays.
                            if(entryData.indexOf(name)>-1){
                                adapterDataList.add(entry);
                            }
                        }
                    }else{
                        adapterDataList.addAll(allChairmans);
                    }
                    childChairmanAdapter.notifyDataSetChanged();
                    break;
                case BaseConstant.RESULT_TIMEOUT:
                    Toast.makeText(PatrolSubDailyActivity.this,"超时,请稍后重试", Toast.LENGTH_LONG).show();
                    break;

            }

        }
    };


    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes adapterDataList directly because the adapter renders exactly that
            // list.
            ChairmanItem item = adapterDataList.get(position);
            Intent intent = new Intent(PatrolSubDailyActivity.this,PatrolSubDailyListActivity.class);
            // The subordinate's record id, taken from the server's writerid, is passed to the
            // detail screen under the key "data".
            intent.putExtra("data",item.getRecID());
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subdaily);
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Lists are created before the adapter is built, since the adapter keeps a reference to
        // adapterDataList.
        allChairmans = new ArrayList<>(32);
        adapterDataList = new ArrayList<>(32);
        regions = new ArrayList<>();
        edtChildChariman = (EditText) findViewById(R.id.search_et);
        //搜索
        edtChildChariman.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on the main thread after every edit; an empty string matches all entries
                // because indexOf("") returns 0, so clearing the box restores the full list.
                String name = String.valueOf(s);
                adapterDataList.clear();
                for(int i = 0, size = allChairmans.size(); i< size; i++){
                    ChairmanItem chairmanItem = allChairmans.get(i);
                    // An entry is kept when the text occurs in its name or its region name, e.g.
                    // text "镇" keeps a person whose region name contains that character even if
                    // the person's name does not.
                    if(chairmanItem.getName().indexOf(name)>-1||chairmanItem.getRegionname().indexOf(name)>-1){
                        adapterDataList.add(chairmanItem);
                    }
                }
                // The list is already rebuilt here; the message only triggers notifyDataSetChanged
                // through the handler.
                Message msg = mHandler.obtainMessage();
                msg.what = REACH_CHAIRMAN;
                mHandler.sendMessage(msg);
            }
        });
        //获取焦点情况
        edtChildChariman.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    //不获取焦点，隐藏键盘
                    Utils.hideSoftKeyBoard(getApplicationContext(),edtChildChariman);
                }
            }
        });
        mBtnBack = (Button)findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvChildChairman = (ListView)findViewById(R.id.lv_chairman);
        childChairmanAdapter = new ChildChairmanAdapter(this,adapterDataList);
        //listview设置
        lvChildChairman.setAdapter(childChairmanAdapter);
        lvChildChairman.setOnItemClickListener(onItemClick);
        //----------------------------行政区域----------------------
        provinceRl = (RelativeLayout)findViewById(R.id.province_rl);
        cityRl = (RelativeLayout)findViewById(R.id.city_rl);
        countyRl = (RelativeLayout)findViewById(R.id.county_rl);
        townRl = (RelativeLayout)findViewById(R.id.town_rl);
        villageRl = (RelativeLayout)findViewById(R.id.village_rl);

        provinceIv = (ImageView)findViewById(R.id.province_down_iv);
        cityIv = (ImageView)findViewById(R.id.city_down_iv);
        countyIv = (ImageView)findViewById(R.id.county_down_iv);
        townIv = (ImageView)findViewById(R.id.town_down_iv);
        villageIv = (ImageView)findViewById(R.id.village_down_iv);

        searchDelIv = (ImageView)findViewById(R.id.search_del_iv);
        llRegion = (LinearLayout)findViewById(R.id.layout_city);

        provinceRl.setOnClickListener(this);
        cityRl.setOnClickListener(this);
        countyRl.setOnClickListener(this);
        townRl.setOnClickListener(this);
        villageRl.setOnClickListener(this);
        searchDelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which refills the list with every
                // entry.
                edtChildChariman.getEditableText().clear();
            }
        });

        // ldFlag is 1 when the user's roles contain the LD role name, and it decides whether the
        // user's own level row stays visible.
        int ldFlag = 0;
        if(user.getRoles().indexOf(AppRole.LD.getName()) > -1){
            ldFlag = 1;
        }
        // The user's level hides the rows above it and picks the starting row and level. E.g.
        // level 2 with the LD role keeps the city row selected with level 2, while level 2 without
        // it hides province and city and starts at county with level 3.
        switch (app.getLoginUser().getUserLevel()) {
            case 1:
                if(ldFlag != 0){
                    level =1;
                    mCurView = findViewById(R.id.province_rl);
                    mCurView.setSelected(true);
                    provinceIv.setVisibility(View.VISIBLE);
                }else{
                    provinceRl.setVisibility(View.GONE);
                    mCurView = findViewById(R.id.city_rl);
                    mCurView.setSelected(true);
                    cityIv.setVisibility(View.VISIBLE);
                    level =2;
                }

                break;
            case 2:
                if(ldFlag != 0){
                    level =2;
                    provinceRl.setVisibility(View.GONE);
                    mCurView = findViewById(R.id.city_rl);
                    mCurView.setSelected(true);
                    cityIv.setVisibility(View.VISIBLE);
                }else{
                    provinceRl.setVisibility(View.GONE);
                    cityRl.setVisibility(View.GONE);
                    mCurView = findViewById(R.id.county_rl);
                    mCurView.setSelected(true);
                    countyIv.setVisibility(View.VISIBLE);
                    level =3;
                }
                break;
            case 3:
                if(ldFlag != 0){
                    level =3;
                    provinceRl.setVisibility(View.GONE);
                    cityRl.setVisibility(View.GONE);
                    mCurView = findViewById(R.id.county_rl);
                    mCurView.setSelected(true);
                    countyIv.setVisibility(View.VISIBLE);

                }else{
                    provinceRl.setVisibility(View.GONE);
                    cityRl.setVisibility(View.GONE);
                    countyRl.setVisibility(View.GONE);
                    mCurView = findViewById(R.id.town_rl);
                    mCurView.setSelected(true);
                    townIv.setVisibility(View.VISIBLE);
                    level =4;
                }
                break;
            case 4:
                if(ldFlag != 0){
                    level =4;
                    provinceRl.setVisibility(View.GONE);
                    cityRl.setVisibility(View.GONE);
                    countyRl.setVisibility(View.GONE);
                    mCurView = findViewById(R.id.town_rl);
                    mCurView.setSelected(true);
                }else{
                    provinceRl.setVisibility(View.GONE);
                    cityRl.setVisibility(View.GONE);
                    countyRl.setVisibility(View.GONE);
                    townRl.setVisibility(View.GONE);
                    mCurView = findViewById(R.id.village_rl);
                    mCurView.setSelected(true);
                    villageIv.setVisibility(View.VISIBLE);
                    level =5;
                }

                break;
            case 5:
                // A level-5 user sees no region rows; nothing is selected and level keeps its
                // initial value of 1.
                provinceRl.setVisibility(View.GONE);
                cityRl.setVisibility(View.GONE);
                countyRl.setVisibility(View.GONE);
                townRl.setVisibility(View.GONE);
                villageRl.setVisibility(View.GONE);
                break;
        }

        // The first fetch starts after level is set; the receiver is registered afterwards and
        // unregistered in onDestroy.
        getChairmanFromServer();
        refreshSelfDailyReceiver = new RefreshSelfDailyReceiver();
        registerReceiver(refreshSelfDailyReceiver,new IntentFilter("REFRESH_SELFDAILY"));

    }
    /**
     *  请求下级人员本月的巡查日志统计
     */
    private void getChairmanFromServer() {

        // Without a connection this returns without posting a message, so the list keeps its
        // previous contents and no wait dialog appears.
        if(!app.isConnected()){
            return;
        }

        showWaitDialog();
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                // The message starts as a failure and becomes RESULT_SUCCESS only after the whole
                // list is parsed; a "failure" reply, a resCode other than 1 or any parse exception
                // all post RESULT_FAILURE.
                msg.what = BaseConstant.RESULT_FAILURE;
                String getUrl = Config.HOST_URLs3+"/patrolMgr/v1/resumption/nextManPatrolStatistic";
                // Asks for month statistics for the user's region, with queryMonth formatted as a
                // four-digit year, a hyphen and a two-digit month from the app's time source.
                String param = "statisticscolumn=MONTH"+"&queryMonth="+DateUtil.formatDate(AppTimeHelper.get().nowInMillis(),"yyyy-MM")
                        +"&regionid="+user.getRegionId();
                String json = ToolUtil.getWebPostData(getUrl,param);
                if (!"failure".equals(json)) {
                    try {
                        JSONObject response = new JSONObject(json);
                        int result = response.getInt("resCode");
                        if (result == 1) {
                            // allChairmans is cleared only once resCode is 1, so a failed request
                            // keeps the previous data.
                            allChairmans.clear();
                            JSONArray array = response.getJSONObject("data").getJSONArray("list");
                            for(int i = 0;i<array.length();i++){
                                JSONObject jsonObject = array.getJSONObject(i);
                                ChairmanItem chairmanItem = new ChairmanItem();
                                chairmanItem.setRecID(jsonObject.getString("writerid"));
                                chairmanItem.setName(jsonObject.getString("writername"));
                                chairmanItem.setTotal(jsonObject.getString("lognum"));
                                // regionName and regionid are optional in the reply and default to
                                // empty strings, which keeps the region-name matching in the
                                // search and popup from meeting null.
                                chairmanItem.setRegionname(jsonObject.optString("regionName",""));
                                chairmanItem.setRegionid(jsonObject.optString("regionid",""));
                                allChairmans.add(chairmanItem);
                            }
                            msg.what = BaseConstant.RESULT_SUCCESS;
                        } else {
                            String serverMessage = response.getString("message");
                            msg.obj = serverMessage;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mHandler.sendMessage(msg);

            }
        });
    }

    /**
     * The dialog is created once and reused; a showing dialog is dismissed before it is shown
     * again.
     */
    private void showWaitDialog() {
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(this, R.string.dialog_project_title);
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.show();
        // Each call starts a watcher thread that sleeps 31 times for 3 seconds, about 93 seconds
        // in all, then posts RESULT_TIMEOUT only if the dialog is still showing.
        new Thread(){
            @Override
            public void run() {
                int cnt = 0;
                while (cnt < 31) {
                    cnt++;
                    try {
                        Thread.sleep(3 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (cnt == 31 && mDialog != null && mDialog.isShowing()) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = BaseConstant.RESULT_TIMEOUT;
                    mHandler.sendMessage(msg);
                }

            }
        }.start();

    }

    /**
     * 隐藏等待对话框
     */
    protected void hideWaitDialog(){
        // Checks for a showing dialog, so it can be called for every handler message and again in
        // onDestroy without extra state.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Receiving a REFRESH_SELFDAILY broadcast reloads the monthly statistics.
     */
    class RefreshSelfDailyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            getChairmanFromServer();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and hides the dialog so its window does
        // not outlive the activity.
        unregisterReceiver(refreshSelfDailyReceiver);
        hideWaitDialog();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void getPartrolRegionData(){
        // The cleared list stays in place if the query throws; on success the field points to the
        // list the query returns.
        regions.clear();
        try {
            // Reads stored regions whose key is the user's key and whose level equals the current
            // level field.
            regions = dbUtils.findAll(Selector.from(PatrolRegion.class)
                    .where("key", "=", user.getKey())
                    .and("level", "=", level));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void showRegionPopup(final List<PatrolRegion> data) {
        View contentView = LayoutInflater.from(PatrolSubDailyActivity.this).inflate(R.layout.popup_region, null);

        // The popup spans the full display width and half its height, and drops down below the
        // region bar.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight()/2;
        final PopupWindow pw = new PopupWindow(contentView,width,height);
        ListView lvRegion = (ListView)contentView.findViewById(R.id.lv_region);
        adapter = new ProtralRegionAdapter(PatrolSubDailyActivity.this,data);
        //listview设置
        lvRegion.setAdapter(adapter);
        lvRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Adds every snapshot entry whose region name equals the chosen region's name to
                // the visible list; the list was cleared under ONCLICK_SUCCESS, so it shows that
                // region's people.
                for(ChairmanItem chairmanItem : chairmanItems){

                    if(chairmanItem.getRegionname().equals(data.get(position).getRegionname())){
                        adapterDataList.add(chairmanItem);
                    }
                }

                childChairmanAdapter.notifyDataSetChanged();
                pw.dismiss();
            }
        });

        // A transparent background is set so the popup draws no backdrop of its own.
        pw.setBackgroundDrawable(new ColorDrawable(0));
        pw.setOutsideTouchable(true);//可点击外部区域取消
        // Focusable lets the popup take key and touch input, so Back and outside taps dismiss it.
        pw.setFocusable(true);
        pw.showAsDropDown(llRegion);
    }
    @Override
    public void onClick(View v) {
        // Moves the selected state from the previous row to the tapped one before changing level.
        mCurView.setSelected(false);
        mCurView = v;
        mCurView.setSelected(true);
        switch (v.getId()) {
            case R.id.province_rl:
                level = 1;
                provinceIv.setVisibility(View.VISIBLE);
                break;
            case R.id.city_rl:
                level = 2;
                cityIv.setVisibility(View.VISIBLE);
                break;
            case R.id.county_rl:
                level = 3;
                countyIv.setVisibility(View.VISIBLE);
                break;
            case R.id.town_rl:
                level = 4;
                townIv.setVisibility(View.VISIBLE);
                break;
            case R.id.village_rl:
                level = 5;
                villageIv.setVisibility(View.VISIBLE);
                break;
        }
        // Each region-row tap fetches the statistics again; the new level is used the next time
        // regions are read from the database.
        getChairmanFromServer();
    }
}
