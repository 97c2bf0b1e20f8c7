/*
 * Shows one of three server-fetched tables in a single list screen, chosen by the integer intent
 * extra "__flag__": 1 for river patrol records, 2 for water quality, 3 for county projects.
 * onCreate reads the flag, and initView sets the title, four column headers and the matching
 * adapter over an empty list. initData then shows a waiting dialog and asks DataHelper for the
 * data, passing a message from mHandler. When the reply arrives, the handler hides the dialog,
 * appends the returned rows to the list behind the adapter and refreshes it.
 */
package com.zenritro.hezz2.business.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.HostTabElectronicAdapter;
import com.zenritro.hezz2.adapter.HostTabProjectMangerAdapter;
import com.zenritro.hezz2.adapter.HostTabWaterMangerAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.Electronic;
import com.zenritro.hezz2.entity.ProjectForCounty;
import com.zenritro.hezz2.entity.ReachQuality;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.ArrayList;

public class ListAllActivity extends BaseActivity implements View.OnClickListener{

    private Button mBtnBack;
    private TextView mTvTitle;
    private TextView mTvFirst;
    private TextView mTvSecond;
    private TextView mTvThird;
    private TextView mTvFour;

    private HostTabElectronicAdapter mHostTabElectronicAdapter;
    private HostTabWaterMangerAdapter mHostTabWaterMangerAdapter;
    private HostTabProjectMangerAdapter mHostTabProjectMangerAdapter;

    private ArrayList<Electronic> mElectronicArrayList;
    private ArrayList<ReachQuality> mReachQualityArrayList;
    private ArrayList<ProjectForCounty> mProjectForCountyArrayList;

    private ListView mListView;
    /**
     * This is read from the intent before initView runs, because both initView and initData switch
     * on it. A missing extra gives 0, which matches no case, so no title, adapter or request is
     * set up.
     */
    private int flag = 0;



    /**
     * This handler is created with the activity on the UI thread, so the adapters can be touched
     * directly. Each reply first dismisses the waiting dialog, whatever its outcome. A reply that
     * fails DataHelper.isOk is dropped without a toast or refresh.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitingDialog();
            switch (msg.what){
                case DataHelper.GET_ELECTROINC_INFO:
                    if(DataHelper.isOk(msg)){
                        // This local variable shadows the field of the same name, so the next line
                        // has to reach the field through ListAllActivity.this.
                        ArrayList<Electronic> mElectronicArrayList = (ArrayList<Electronic>)msg.obj;
                        // Rows are appended, not swapped in. A null or empty reply leaves the list
                        // as it was and shows a no-data toast, and the adapter is refreshed either
                        // way.
                        if(mElectronicArrayList != null && mElectronicArrayList.size() > 0){
                            ListAllActivity.this.mElectronicArrayList.addAll(mElectronicArrayList);
                        }else{
                            ToastUtils.show(ListAllActivity.this,"暂无巡河管理数据");
                        }
                        mHostTabElectronicAdapter.notifyDataSetChanged();
                    }
                    break;
                case DataHelper.GET_REACHQUALITY_INFO:
                    if(DataHelper.isOk(msg)){
                        ArrayList<ReachQuality> arrayList = (ArrayList<ReachQuality>)msg.obj;
                        if(arrayList != null && arrayList.size() > 0){
                            mReachQualityArrayList.addAll(arrayList);
                        }else{
                            ToastUtils.show(ListAllActivity.this,"暂无水质管理数据");
                        }
                        mHostTabWaterMangerAdapter.notifyDataSetChanged();
                    }
                    break;
                case DataHelper.GET_PROJECTFORCOUNTY_INFO:
                    if(DataHelper.isOk(msg)){
                        ArrayList<ProjectForCounty> countyArrayList = (ArrayList<ProjectForCounty>)msg.obj;
                        if(countyArrayList != null && countyArrayList.size() > 0){
                            mProjectForCountyArrayList.addAll(countyArrayList);
                        }else{
                            ToastUtils.show(ListAllActivity.this,"暂无项目管理数据");
                        }
                        mHostTabProjectMangerAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_all);
        Intent intent = getIntent();
        flag = intent.getIntExtra("__flag__",0);
        // initView must run before initData, so that the list and adapter the reply is added to
        // already exist when mHandler receives it.
        initView();
        initData(flag);
    }

    /**
     * All three lists are created whatever the flag, but only the adapter for the chosen flag is
     * built. It is bound to its list, so later addAll calls show up after notifyDataSetChanged.
     */
    private void initView() {
        mElectronicArrayList = new ArrayList<>();
        mReachQualityArrayList = new ArrayList<>();
        mProjectForCountyArrayList = new ArrayList<>();
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) findViewById(R.id.lv);
        mTvFirst = (TextView) findViewById(R.id.tv_first);
        mTvSecond = (TextView) findViewById(R.id.tv_second);
        mTvThird = (TextView) findViewById(R.id.tv_third);
        mTvFour = (TextView) findViewById(R.id.tv_four);
        switch (flag){
            case 1:
                mTvTitle.setText("巡河信息详情");
                mTvFirst.setText("河长");
                mTvSecond.setText("级别");
                mTvThird.setText("得分");
                mTvFour.setText("评级");
                mHostTabElectronicAdapter = new HostTabElectronicAdapter(this,mElectronicArrayList);
                mListView.setAdapter(mHostTabElectronicAdapter);
                break;
            case 2:
                mTvTitle.setText("水质信息详情");
                mTvFirst.setText("河段名称");
                mTvSecond.setText("河长");
                mTvThird.setText("等级");
                mTvFour.setText("水质");
                mHostTabWaterMangerAdapter = new HostTabWaterMangerAdapter(this,mReachQualityArrayList);
                mListView.setAdapter(mHostTabWaterMangerAdapter);
                break;
            case 3:
                mTvTitle.setText("项目信息详情");
                mTvFirst.setText("项目名称");
                mTvSecond.setText("类别");
                mTvThird.setText("所在河段");
                mTvFour.setText("计划投资(万)");
                mHostTabProjectMangerAdapter = new HostTabProjectMangerAdapter(this,mProjectForCountyArrayList);
                mListView.setAdapter(mHostTabProjectMangerAdapter);
                break;
        }
    }

    private void initData(int flag) {
        // The dialog stays up until mHandler hides it on the reply.
        showWaitingDialog(R.string.dialog_parts_title);
        switch (flag){
            case 1:
                // Patrol records are requested with the current time from AppTimeHelper, formatted
                // with the pattern yyyy-MM, so the request carries only the current year and
                // month.
                DataHelper.getElectronicInfoList(mHandler.obtainMessage(), DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM"));
                break;
            case 2:
                DataHelper.getReachQualityInfo(mHandler.obtainMessage());
                break;
            case 3:
                DataHelper.getProjectForCountyInfo(mHandler.obtainMessage());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back button just closes the screen. It is the only view registered with this
            // listener.
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
