/*
 * Lists how many admin regions, event types and per-city reaches are stored locally, and starts
 * SyncLocationDataTaskForDataManage to download each kind. initView reads the first counts from
 * dbUtils. Each task reports back through updateUI, which turns its action code into a mHandler
 * message. The handler re-counts from the database on the main thread and refreshes the matching
 * view. A reach download starts from the adapter calling update(position), and tapping a city row
 * opens ReachSearchActivity for that city.
 */
package com.zenritro.hezz2.business.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.DataManageAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.business.more.OnUpdateClickListener;
import com.zenritro.hezz2.business.more.OnUpdateUIListener;
import com.zenritro.hezz2.business.more.ReachSearchActivity;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.EventType;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.ReachCountInfo;
import com.zenritro.hezz2.util.SyncLocationDataTaskForDataManage;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 河段库
 */
public class DataManageActivity extends BaseActivity implements
        OnUpdateClickListener, OnUpdateUIListener {

    /**
     * These are mHandler message codes, kept apart from the ACTION_ codes that are passed to the
     * task and returned to updateUI.
     */
    private final static int UPDATE_ADMINREGION_SUCCESS = 1002;
    private final static int UPDATE_REACH_SUCCESS = 1001;
    private final static int UPDATE_EVENTTYPE_SUCCESS = 1003;
    /**
     * These action codes are public so the sync task can report which download finished.
     */
    public final static int ACTION_UPDATE_REGION = 0;
    public final static int ACTION_UPDATE_REACH = 1;
    public final static int ACTION_UPDATE_EVENTTYPE = 2;
    private RelativeLayout rlAdminregion;
    private RelativeLayout rlEventType;
    private ListView lvRiverData;
    private ImageView mIvBack;
    private Button btnUpdate,btnEventTypeUpdate;
    private TextView tvCount,tvEventTypeCount;
    private String regionCount,typeCount;
    private List<ReachCountInfo> citysinfo;
    private DataManageAdapter adapter;
    /**
     * This is the row index of the latest update call. The UPDATE_REACH_SUCCESS handler writes its
     * new count into this row.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_datamanage);
        initView();
    }

    private void initView() {
        rlAdminregion = (RelativeLayout) findViewById(R.id.rl_datamanage);
        rlEventType = (RelativeLayout)findViewById(R.id.rl_eventtype);
        tvCount = (TextView) findViewById(R.id.tv_datacount);
        btnUpdate = (Button) findViewById(R.id.btn_update);
        lvRiverData = (ListView) findViewById(R.id.lv_riverdatainfo);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        tvEventTypeCount = (TextView) findViewById(R.id.tv_eventtype_count);
        btnEventTypeUpdate = (Button) findViewById(R.id.btn_eventtype_update);
        mIvBack.setOnClickListener(onclick);
        btnUpdate.setOnClickListener(onclick);
        btnEventTypeUpdate.setOnClickListener(onclick);
        lvRiverData.setOnItemClickListener(onItemClick);
        // CITY_NAME and CITY_CODE are read as parallel arrays by index. Each city's count is the
        // number of Reach rows whose provinceId equals that city's code. On a DbException the
        // remaining cities are skipped, and a count left null is shown as "0" by the update
        // methods.
        try {
            regionCount = String.valueOf(dbUtils.count(AdminRegion.class));
            typeCount = String.valueOf(dbUtils.count(EventType.class));
            citysinfo = new ArrayList<>();
            for (int i = 0; i < Global.CITY_NAME.length; i++) {
                ReachCountInfo cityInfo = new ReachCountInfo();
                cityInfo.setCityName(Global.CITY_NAME[i]);
                cityInfo.setCityCode(Global.CITY_CODE[i]);
                cityInfo.setCount(String.valueOf(dbUtils.count(Selector.from(
                        Reach.class).where("provinceId", "=",
                        Global.CITY_CODE[i]))));
                citysinfo.add(cityInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        updateRegionInfo(regionCount);
        updateTypeInfo(typeCount);
        adapter = new DataManageAdapter(this,citysinfo);
        adapter.setOnUpdateClickListener(this);
        lvRiverData.setAdapter(adapter);
    }

    @Override
    public void update(int position) {
        this.position = position;
        SyncLocationDataTaskForDataManage task = new SyncLocationDataTaskForDataManage(this);
        task.setOnUpdateUIListener(this);
        task.setAction(ACTION_UPDATE_REACH);
        Log.e("----up", "" + citysinfo.get(position).getCityCode());
        task.setRegion(citysinfo.get(position).getCityCode());
        task.execute();
    }

    @Override
    public void updateUI(String region,int action) {
        // Results are posted through mHandler so that view changes run on the main thread. Only a
        // reach update carries the region code, in obj. An unknown action leaves what at 0, and
        // the handler ignores it.
        Message message = mHandler.obtainMessage();
        switch (action) {
            case ACTION_UPDATE_REGION:
                message.what = UPDATE_ADMINREGION_SUCCESS;
                break;
            case ACTION_UPDATE_REACH:
                message.what = UPDATE_REACH_SUCCESS;
                message.obj = region;
                break;
            case ACTION_UPDATE_EVENTTYPE:
                message.what = UPDATE_EVENTTYPE_SUCCESS;
        }
        mHandler.sendMessage(message);
    }

    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A new task instance is built for each click. Back simply finishes the screen without
            // starting a task.
            SyncLocationDataTaskForDataManage task;
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_update:
                    task = new SyncLocationDataTaskForDataManage(DataManageActivity.this);
                    task.setOnUpdateUIListener(DataManageActivity.this);
                    task.setAction(ACTION_UPDATE_REGION);
                    task.execute();
                    break;
                case R.id.btn_eventtype_update:
                    task = new SyncLocationDataTaskForDataManage(DataManageActivity.this);
                    task.setOnUpdateUIListener(DataManageActivity.this);
                    task.setAction(ACTION_UPDATE_EVENTTYPE);
                    task.execute();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The selected row's city name and code are passed under the "河道名" and "河道ID" extras.
            Intent intent = new Intent(DataManageActivity.this,
                    ReachSearchActivity.class);
            intent.putExtra("河道名", citysinfo.get(position).getCityName());
            intent.putExtra("河道ID", citysinfo.get(position).getCityCode());
            startActivity(intent);
        }
    };

    /**
     * A null count is shown as "0". A zero count uses the text_five colour and the data_load_click
     * background. Any other count uses blue_text and data_update_click.
     */
    private void updateRegionInfo(String regionCount) {
        if (regionCount == null) {
            regionCount = "0";
        }
        if (regionCount.equals("0")) {
            tvCount.setTextColor(getResources().getColor(R.color.text_five));
            btnUpdate.setBackgroundResource(R.drawable.data_load_click);
        } else {
            tvCount.setTextColor(getResources().getColor(R.color.blue_text));
            btnUpdate.setBackgroundResource(R.drawable.data_update_click);
        }
        tvCount.setText(regionCount);
    }

    /**
     * Same rule as updateRegionInfo, applied to the event-type count and its button.
     */
    private void updateTypeInfo(String typeCount){
        if(typeCount == null){
            typeCount = "0";
        }
        if("0".equals(typeCount)){
            tvEventTypeCount.setTextColor(getResources().getColor(R.color.text_five));
            btnEventTypeUpdate.setBackgroundResource(R.drawable.data_load_click);
        }else{
            tvEventTypeCount.setTextColor(getResources().getColor(R.color.blue_text));
            btnEventTypeUpdate.setBackgroundResource(R.drawable.data_update_click);
        }
        tvEventTypeCount.setText(typeCount);
    }
    /**
     * Each case re-reads the count from the database instead of trusting the task, then redraws
     * only the affected view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_ADMINREGION_SUCCESS:
                    try {
                        // If the count query fails, the previous regionCount is displayed again.
                        regionCount = String.valueOf(dbUtils.count(AdminRegion.class));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    updateRegionInfo(regionCount);
                    break;
                case UPDATE_REACH_SUCCESS:
                    try {
                        // The region code returned in msg.obj selects the Reach rows, and the
                        // count is stored on the row saved by update.
                        citysinfo.get(position).setCount(
                                String.valueOf(dbUtils.count(Selector.from(
                                        Reach.class).where("provinceId", "=",
                                        (String) msg.obj))));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The list is redrawn so the adapter shows the new count for that row.
                    adapter.notifyDataSetChanged();
                    break;
                case UPDATE_EVENTTYPE_SUCCESS:
                     try{
                         typeCount = String.valueOf(dbUtils.count(EventType.class));
                     }catch (DbException e){
                         e.printStackTrace();
                     }
                     updateTypeInfo(typeCount);
                     break;
            }
        }
    };
}
