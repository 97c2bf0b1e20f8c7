/*
 * Lists the patrol log entries saved for the current trail record and opens the tapped one in
 * ReportActivity's Show mode. The query runs on the executor, and the rows come back to mHandler
 * as GET_RECORD_COMPLETED, where they replace the adapter's list. Coming back from the detail
 * screen with result 1000, which ReportActivity sets after a deletion, runs the query again.
 */
package com.zenritro.hezz2.business.patrol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.TrailReportAdapter;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.TrailReport;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡河记录列表界面
 */
public class ReportListActivity extends BaseActivity{

    private Button btnBack;
    private ListView lvTrailReport;
    public static final int GET_RECORD_COMPLETED = 1001;//查找结束通知

    private List<TrailReport> trailReportList;
    private TrailReportAdapter trailReportAdapter;

    /**
     * Read once, when the activity object is created; later changes to TrailMapService.recordId do
     * not affect this screen.
     */
    private final String trailRecordId = TrailMapService.recordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_patrol_report_list);
        initView();
    }

    private void initView() {
        btnBack  = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        trailReportList = new ArrayList<>();

        trailReportAdapter = new TrailReportAdapter(ReportListActivity.this, trailReportList);

        lvTrailReport = (ListView) findViewById(R.id.lv_component);
        lvTrailReport.setAdapter(trailReportAdapter);
        lvTrailReport.setOnItemClickListener(onItemClick);

        getRecordFromDb();

    }

    private void getRecordFromDb() {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                List<TrailReport> trs= null;
                try {
                    // An empty record id skips the query and leaves trs null. Otherwise rows for
                    // this record are sorted on id with the descending flag set.
                    if(!TextUtils.isEmpty(trailRecordId))
                        trs= dbUtils.findAll(Selector.from(TrailReport.class).where("recordId","=",trailRecordId).orderBy("id",true));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                Message msg = mHandler.obtainMessage();
                msg.what = GET_RECORD_COMPLETED;
                msg.obj = trs;
                mHandler.sendMessage(msg);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_RECORD_COMPLETED) {
                // The list is cleared first, so a null result (no id or a DbException) shows an
                // empty list instead of stale rows.
                trailReportList.clear();
                if(msg.obj!=null)
                    trailReportList.addAll(
                            (List<TrailReport>)msg.obj
                    );
                trailReportAdapter.notifyDataSetChanged();
            }
        }
    };

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TrailReport trailReport = trailReportList.get(position);
            if (null != trailReport) {
                Intent intent = new Intent(ReportListActivity.this, ReportActivity.class);
                // The mode name must match an ActivityMode constant. No "__flag__" extra is sent,
                // so ReportActivity reads isUpload as false and shows the delete button.
                intent.putExtra("__activity_mode__", ActivityMode.Show.name());
                intent.putExtra("data", trailReport);
                startActivityForResult(intent, 1000);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only resultCode is compared; 1000 is the value ReportActivity sets after deleting an
       // entry.
       if(resultCode==1000){
           //重新加载数据
           getRecordFromDb();
       }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
