/*
 * Builds a work screen of five collapsible sections, each a GridView of permission entries under a
 * titled label. onCreate requests the top-level permissions through DataHelperNew. The handler
 * assigns each returned entry to a section by remark "1" to "5", sets the section titles and
 * requests that entry's children through the same handler. Each children reply is routed to a
 * section by comparing its first item's pid with the stored entry ids, then appended, sorted and
 * shown. Every section stays hidden while its list is empty. A "worktab_refresh" broadcast whose
 * __flag__ is absent or true requests permissions again through DataHelper.
 */
package com.zenritro.hezz2.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.HorizontalListViewAdapter;
import com.zenritro.hezz2.adapter.WorkGridViewAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.business.information.NoticeActivity;
import com.zenritro.hezz2.entity.Permissions;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkTabActivity extends BaseActivity implements View.OnClickListener {

    private GridView mGvPatrolDaily, mGvEventManage, mGvControlManage, mGvHelpFunction, mGvMicro;
    private LinearLayout mLlPatrolDaily, mLlEventManage, mLlMicro, mLlControlManage, mLlHelpFunction;
    private ImageView ivWorklog, ivEvent, ivMicro, ivControl, ivHelp;
    private LinearLayout llWorkloglable, llEventLable, llControlLable, llMicroLable, llHelpLable;
    private ImageView mIvNotice;
    private HorizontalListView mHorizontalLv;
    private HorizontalListViewAdapter horizontalListViewAdapter;
    /**
     * Bitmaps for the horizontal strip; initView fills it with three decodes of the same drawable.
     */
    private List<Bitmap> mImageList;
    /**
     * These five lists are created here and handed to their adapters in initView; entries are
     * appended and sorted in place, so each adapter keeps working on the same list object.
     */
    private List<Permissions> mPatrolDailyList = new ArrayList<>();
    private List<Permissions> mEventManageList = new ArrayList<>();
    private List<Permissions> mMicroList = new ArrayList<>();
    private List<Permissions> mControlManageList = new ArrayList<>();
    private List<Permissions> mHelpFunctionList = new ArrayList<>();
    private WorkGridViewAdapter mPatrolDailyAdapter;
    private WorkGridViewAdapter mEventManageAdapter;
    private WorkGridViewAdapter mMicroAdapter;
    private WorkGridViewAdapter mControlManageAdapter;
    private WorkGridViewAdapter mHelpFunctionAdapter;
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Top-level entries chosen by remark "1" to "5". Their ids decide which section a children
     * reply belongs to, and their names become the titles in mTv1 to mTv5. If two entries share a
     * remark, the later one in the reply wins.
     */
    private Permissions mPermission1, mPermission2, mPermission3, mPermission4, mPermission5;
    private TextView mTv1, mTv2, mTv3, mTv4, mTv5;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case DataHelperNew.GET_PERMISSIONS:
                    if (DataHelperNew.isOk(msg)) {
                        // A null list returns without any change, and an empty list skips
                        // everything below, so the titles keep their previous text.
                        List<Permissions> list = (List<Permissions>) msg.obj;
                        if (list == null) {
                            return;
                        }
                        if (list.size() > 0) {
                            // Every entry triggers a children request whatever its remark. Replies
                            // for an entry without a matching remark compare equal to no stored id
                            // and are dropped.
                            for (int i = 0; i < list.size(); i++) {
                                Permissions permissions = list.get(i);
                                if ("1".equals(permissions.getRemark())) {
                                    mPermission1 = permissions;
                                } else if ("2".equals(permissions.getRemark())) {
                                    mPermission2 = permissions;
                                } else if ("3".equals(permissions.getRemark())) {
                                    mPermission3 = permissions;
                                } else if ("4".equals(permissions.getRemark())) {
                                    mPermission4 = permissions;
                                } else if ("5".equals(permissions.getRemark())) {
                                    mPermission5 = permissions;
                                }
                                DataHelperNew.getPermissionsChildren(mHandler.obtainMessage(), permissions.getId());
                            }
                            // Titles are set only after the loop, once every entry has been
                            // matched; a section with no entry gets an empty title.
                            mTv1.setText(mPermission1 == null ? "" : mPermission1.getName());
                            mTv2.setText(mPermission2 == null ? "" : mPermission2.getName());
                            mTv3.setText(mPermission3 == null ? "" : mPermission3.getName());
                            mTv4.setText(mPermission4 == null ? "" : mPermission4.getName());
                            mTv5.setText(mPermission5 == null ? "" : mPermission5.getName());
                        }

                    }
                    break;
                case DataHelperNew.GET_PERMISSIONS_CHILDREN:
                    if (DataHelperNew.isOk(msg)) {
                        List<Permissions> list = (List<Permissions>) msg.obj;
                        if (list == null) {
                            return;
                        }
                        if (list.size() > 0) {
                            // Only the first child is checked, so the whole reply is routed by its
                            // pid. A missing section entry is compared as "" instead of being
                            // dereferenced.
                            Permissions p = list.get(0);
                            if (p.getPid().equals(mPermission1 == null ? "" : mPermission1.getId())) {

                                mPatrolDailyList.addAll(list);
                                // Collections.sort uses the natural order of Permissions, so
                                // Permissions must be Comparable. The merged list is sorted again
                                // after each reply, so children from several replies end up
                                // interleaved in sorted order.
                                Collections.sort(mPatrolDailyList);
                                mPatrolDailyAdapter.notifyDataSetChanged();

                            } else if (p.getPid().equals(mPermission2 == null ? "" : mPermission2.getId())) {

                                mEventManageList.addAll(list);
                                Collections.sort(mEventManageList);
                                mEventManageAdapter.notifyDataSetChanged();

                            } else if (p.getPid().equals(mPermission3 == null ? "" : mPermission3.getId())) {

                                mMicroList.addAll(list);
                                Collections.sort(mMicroList);
                                mMicroAdapter.notifyDataSetChanged();

                            } else if (p.getPid().equals(mPermission4 == null ? "" : mPermission4.getId())) {

                                mControlManageList.addAll(list);
                                Collections.sort(mControlManageList);
                                mControlManageAdapter.notifyDataSetChanged();

                            } else if (p.getPid().equals(mPermission5 == null ? "" : mPermission5.getId())) {

                                mHelpFunctionList.addAll(list);
                                Collections.sort(mHelpFunctionList);
                                mHelpFunctionAdapter.notifyDataSetChanged();

                            }
                            // Visibility of all five sections is recomputed after every non-empty
                            // reply, so a section appears as soon as its first children arrive.
                            if (mPatrolDailyList.size() > 0) {
                                mLlPatrolDaily.setVisibility(View.VISIBLE);
                            } else {
                                mLlPatrolDaily.setVisibility(View.GONE);
                            }
                            if (mEventManageList.size() > 0) {
                                mLlEventManage.setVisibility(View.VISIBLE);
                            } else {
                                mLlEventManage.setVisibility(View.GONE);
                            }
                            if (mMicroList.size() > 0) {
                                mLlMicro.setVisibility(View.VISIBLE);
                            } else {
                                mLlMicro.setVisibility(View.GONE);
                            }
                            if (mControlManageList.size() > 0) {
                                mLlControlManage.setVisibility(View.VISIBLE);
                            } else {
                                mLlControlManage.setVisibility(View.GONE);
                            }
                            if (mHelpFunctionList.size() > 0) {
                                mLlHelpFunction.setVisibility(View.VISIBLE);
                            } else {
                                mLlHelpFunction.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);

        initView();

        // mHandler handles the reply under GET_PERMISSIONS, which in turn starts the children
        // requests.
        DataHelperNew.getPermissions(mHandler.obtainMessage(), "a49030dc9302474782da2ee0bf27652f");//work

        myBroadcastReceiver = new MyBroadcastReceiver();
        //注册广播
        IntentFilter filter = new IntentFilter("worktab_refresh");
        // Removed again in onDestroy.
        registerReceiver(myBroadcastReceiver, filter);
    }

    /**
     * Looks up every view, wires the notice icon and the five label rows to onClick, and binds
     * each grid to an adapter over its section list. This must run before any permissions reply is
     * handled, because the handler writes to these title views and adapters.
     */
    private void initView() {
        mIvNotice = (ImageView) findViewById(R.id.iv_notice);
        mIvNotice.setOnClickListener(this);
        mLlPatrolDaily = (LinearLayout) findViewById(R.id.ll_patrol_daily);
        mLlEventManage = (LinearLayout) findViewById(R.id.ll_event_manage);
        mLlMicro = (LinearLayout) findViewById(R.id.ll_micro);
        mLlControlManage = (LinearLayout) findViewById(R.id.ll_control_manage);
        mLlHelpFunction = (LinearLayout) findViewById(R.id.ll_help_function);
        //Gridview
        mGvPatrolDaily = (GridView) findViewById(R.id.gv_patrol_daily);
        mGvEventManage = (GridView) findViewById(R.id.gv_event_manage);
        mGvMicro = (GridView) findViewById(R.id.gv_micro);
        mGvControlManage = (GridView) findViewById(R.id.gv_control_manage);
        mGvHelpFunction = (GridView) findViewById(R.id.gv_help_function);
        //标签栏
        llWorkloglable = (LinearLayout) findViewById(R.id.ll_worklog_label);
        llEventLable = (LinearLayout) findViewById(R.id.ll_event_label);
        llControlLable = (LinearLayout) findViewById(R.id.ll_control_label);
        llMicroLable = (LinearLayout) findViewById(R.id.ll_micro_label);
        llHelpLable = (LinearLayout) findViewById(R.id.ll_help_label);

        //箭头图片
        ivWorklog = (ImageView) findViewById(R.id.iv_log_arrow);
        ivEvent = (ImageView) findViewById(R.id.iv_event_arrow);
        ivMicro = (ImageView) findViewById(R.id.iv_micro_arrow);
        ivControl = (ImageView) findViewById(R.id.iv_control_arrow);
        ivHelp = (ImageView) findViewById(R.id.iv_help_arrow);
        mTv1 = (TextView) findViewById(R.id.tv_title1);
        mTv2 = (TextView) findViewById(R.id.tv_title2);
        mTv3 = (TextView) findViewById(R.id.tv_title3);
        mTv4 = (TextView) findViewById(R.id.tv_title4);
        mTv5 = (TextView) findViewById(R.id.tv_title5);

        // 点击监听
        llWorkloglable.setOnClickListener(this);
        llEventLable.setOnClickListener(this);
        llControlLable.setOnClickListener(this);
        llMicroLable.setOnClickListener(this);
        llHelpLable.setOnClickListener(this);
        //horizontal listview
        mImageList = new ArrayList<>();
        mHorizontalLv = (HorizontalListView) findViewById(R.id.lv_horizontal);
        horizontalListViewAdapter = new HorizontalListViewAdapter(getApplicationContext(), mImageList);
        //gridview
        mPatrolDailyAdapter = new WorkGridViewAdapter(getApplicationContext(), mPatrolDailyList);
        mEventManageAdapter = new WorkGridViewAdapter(getApplicationContext(), mEventManageList);
        mMicroAdapter = new WorkGridViewAdapter(getApplicationContext(), mMicroList);
        mControlManageAdapter = new WorkGridViewAdapter(getApplicationContext(), mControlManageList);
        mHelpFunctionAdapter = new WorkGridViewAdapter(getApplicationContext(), mHelpFunctionList);

        mHorizontalLv.setAdapter(horizontalListViewAdapter);
        mGvPatrolDaily.setAdapter(mPatrolDailyAdapter);
        mGvEventManage.setAdapter(mEventManageAdapter);
        mGvMicro.setAdapter(mMicroAdapter);
        mGvControlManage.setAdapter(mControlManageAdapter);
        mGvHelpFunction.setAdapter(mHelpFunctionAdapter);
        // Three decodes of one drawable fill the strip, then notifyDataSetChanged makes the
        // already-bound adapter show them.
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.work_patrol);
            mImageList.add(bitmap);
        }
        horizontalListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Each label row toggles its grid between VISIBLE and GONE and swaps its arrow: packup while
     * expanded, packdown while collapsed. Only the grid is toggled; the section container's
     * visibility still follows whether its list is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_notice:
                startActivity(new Intent(this, NoticeActivity.class));
                break;
            case R.id.ll_worklog_label:
                if (mGvPatrolDaily.getVisibility() == View.VISIBLE) {
                    mGvPatrolDaily.setVisibility(View.GONE);
                    ivWorklog.setImageResource(R.drawable.packdown);
                } else {
                    mGvPatrolDaily.setVisibility(View.VISIBLE);
                    ivWorklog.setImageResource(R.drawable.packup);
                }
                break;

            case R.id.ll_event_label:
                if (mGvEventManage.getVisibility() == View.VISIBLE) {
                    mGvEventManage.setVisibility(View.GONE);
                    ivEvent.setImageResource(R.drawable.packdown);
                } else {
                    mGvEventManage.setVisibility(View.VISIBLE);
                    ivEvent.setImageResource(R.drawable.packup);
                }
                break;

            case R.id.ll_micro_label:
                if (mGvMicro.getVisibility() == View.VISIBLE) {
                    mGvMicro.setVisibility(View.GONE);
                    ivMicro.setImageResource(R.drawable.packdown);
                } else {
                    mGvMicro.setVisibility(View.VISIBLE);
                    ivMicro.setImageResource(R.drawable.packup);
                }
                break;

            case R.id.ll_help_label:
                if (mGvHelpFunction.getVisibility() == View.VISIBLE) {
                    mGvHelpFunction.setVisibility(View.GONE);
                    ivHelp.setImageResource(R.drawable.packdown);
                } else {
                    mGvHelpFunction.setVisibility(View.VISIBLE);
                    ivHelp.setImageResource(R.drawable.packup);
                }
                break;

            case R.id.ll_control_label:
                if (mGvControlManage.getVisibility() == View.VISIBLE) {
                    mGvControlManage.setVisibility(View.GONE);
                    ivControl.setImageResource(R.drawable.packdown);
                } else {
                    mGvControlManage.setVisibility(View.VISIBLE);
                    ivControl.setImageResource(R.drawable.packup);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to true, so only a broadcast that explicitly sets __flag__
            // to false skips the refresh.
            boolean flag = intent.getBooleanExtra("__flag__", true);

            if (flag) {
                // Uses DataHelper rather than DataHelperNew and passes user.getKey() where
                // onCreate passed a fixed id. The reply goes to the same mHandler.
                DataHelper.getPermissions(mHandler.obtainMessage(), user.getKey());
            }
        }
    }
}
