/*
 * Runs the screen for arranging an inspection plan. The user picks a plan type with two tabs,
 * chooses a region and then a river from two picker fragments, types the plan content and submits
 * it. On create, the region list is fetched from the server. Choosing a region fetches that
 * region's rivers, reloads the river picker and clears any earlier river choice. Confirm checks
 * the inputs and calls DataHelperNew.addSpotcheck with a Message from mHandler. The handler
 * receives the result as ADD_SPOTCHECK, re-enables the confirm button and closes the screen with
 * RESULT_OK on success.
 */
package com.zenritro.hezz2.business.checkplan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.SimpleReachV2;
import com.zenritro.hezz2.entity.SimpleRegionV2;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.view.CommonPickerFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 安排巡查计划
 */
public class CheckPlanAddActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnBack;
    private TextView mTvTemporaryPlan;
    private ImageView mIvTemporaryPlan;
    private RelativeLayout mRlTemporaryPlan;
    private RelativeLayout mRlNormalPlan;
    private TextView mTvNormalPlan;
    private ImageView mIvNormalPlan;
    private FrameLayout mFlContainer;
    /**
     * Set only by initContentView: 0 from the temporary-plan tab, 1 from the normal-plan tab. It
     * is sent unchanged as the task type on submit.
     */
    private int mTaskType = 0;  // 计划类型
    private View mContentView;

    // fragment
    private CommonPickerFragment mRegionPickerFragment;
    private CommonPickerFragment mReachPickerFragment;

    private RelativeLayout mRlRegion;
    private RelativeLayout mRlReach;
    private TextView mTvRegion;
    private TextView mTvReach;
    private EditText mEtPlanContent;
    private ImageView mIvPlanCancel;
    private ImageView mIvPlanConfirm;

    // 地区列表数据
    private List<SimpleRegionV2> mRegionLists = new ArrayList<>();
    private SimpleRegionV2 mSelectRegion;

    // 河道列表数据
    private List<SimpleReachV2> mReachLists = new ArrayList<>();
    private SimpleReachV2 mSelectReach;

    private int mCurrentTextColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_check_plan_add);
        initView();
        // Must run after initView, because it adds the form to mFlContainer. Opening with type 0
        // matches the temporary-plan tab.
        initContentView(0);
        // Looks up both pickers, wires their selection callbacks and starts the region request.
        initChooseReach();
    }

    private void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mRlTemporaryPlan = (RelativeLayout) findViewById(R.id.rl_temporary_plan);
        mTvTemporaryPlan = (TextView) findViewById(R.id.tv_temporary_plan);
        mCurrentTextColor = mTvTemporaryPlan.getCurrentTextColor();
        mIvTemporaryPlan = (ImageView) findViewById(R.id.iv_temporary_plan);
        mRlNormalPlan = (RelativeLayout) findViewById(R.id.rl_normal_plan);
        mTvNormalPlan = (TextView) findViewById(R.id.tv_normal_plan);
        mIvNormalPlan = (ImageView) findViewById(R.id.iv_normal_plan);
        mFlContainer = (FrameLayout) findViewById(R.id.fl_container);

        mRlTemporaryPlan.setOnClickListener(this);
        mRlNormalPlan.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
    }

    // 初始化内容视图
    private void initContentView(int type) {
        // Each tab click inflates a fresh form and rebinds these view fields to it. The selected
        // region, selected river and both lists are kept, but the new form's text fields start
        // empty.
        mTaskType = type;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.fragment_plan_add, null);
        mRlRegion = (RelativeLayout) mContentView.findViewById(R.id.rl_region);
        mTvRegion = (TextView) mContentView.findViewById(R.id.tv_region);
        mRlReach = (RelativeLayout) mContentView.findViewById(R.id.rl_reach);
        mTvReach = (TextView) mContentView.findViewById(R.id.tv_reach);
        mEtPlanContent = (EditText) mContentView.findViewById(R.id.et_plan_content);
        mIvPlanCancel = (ImageView) mContentView.findViewById(R.id.iv_plan_cancel);
        mIvPlanConfirm = (ImageView) mContentView.findViewById(R.id.iv_plan_confirm);

        // Clears the container so that only the most recently inflated form is shown.
        mFlContainer.removeAllViews();
        mFlContainer.addView(mContentView);

        mRlRegion.setOnClickListener(this);
        mRlReach.setOnClickListener(this);
        mIvPlanCancel.setOnClickListener(this);
        mIvPlanConfirm.setOnClickListener(this);
    }


    // 地区、河道选择器
    private void initChooseReach() {
        // Both pickers are static fragments declared in the activity layout. They start hidden and
        // are shown from onClick.
        mRegionPickerFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(
                R.id.fgmt_regionpicker);
        mRegionPickerFragment.setTitle(R.string.mytag_addtag_choosearea);
        mRegionPickerFragment.hide();
        mRegionPickerFragment.setOnSelectedListener(new CommonPickerFragment.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                // Accepts the position only if it is inside the current list. For example, with 3
                // regions, position 2 is taken and position 3 is ignored. This also blocks
                // selection while the list is still empty because the region request failed or is
                // pending.
                if (mRegionLists.size() >= position + 1) {
                    mSelectRegion = mRegionLists.get(position);
                    mTvRegion.setText(mSelectRegion.regionName);
                    // ready reach request param
                    RequestParams params = new RequestParams();
                    // Asks for the rivers of just the chosen region, identified by regionId.
                    params.addQueryStringParameter("regionId", mSelectRegion.regionId);

                    httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/spotcheck/v1/spotcheck/listRiver", params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    DataHelperNew.ResultMore<SimpleReachV2> resultMore = DataHelperNew.ResultMore
                                            .fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultMore<SimpleReachV2>>() {
                                            });
                                    // With no usable data, the list is emptied but the river
                                    // picker is not reloaded. It may still show the previous
                                    // region's names, but the size check in the river callback
                                    // then rejects every pick.
                                    if (resultMore == null || resultMore.getData() == null) {
                                        // 清除上一地区的河道列表及当前选择的河道信息
                                        mReachLists = new ArrayList<SimpleReachV2>();
                                        mTvReach.setText(null);
                                        mSelectReach = null;
                                    } else {
                                        List<SimpleReachV2> simpleReaches = resultMore.getData();
                                        // A new list replaces the old one, so a later response for
                                        // another region does not mix with this one.
                                        mReachLists = new ArrayList<SimpleReachV2>();
                                        mReachLists.addAll(simpleReaches);

                                        // Names are copied in list order, so a picker position
                                        // maps directly to the same index in mReachLists.
                                        int len = mReachLists.size();
                                        String[] tmpReach = new String[len];
                                        SimpleReachV2 tmpReach2 = null;
                                        for (int i = 0; i < len; ++i) {
                                            tmpReach2 = mReachLists.get(i);
                                            tmpReach[i] = tmpReach2.riverName;
                                        }
                                        mReachPickerFragment.initData(tmpReach);
                                        // The picker is reset to its first row, and the earlier
                                        // river choice is dropped, because it belonged to another
                                        // region.
                                        mReachPickerFragment.setPosition(0);
                                        // 清除当前选择的河道信息
                                        mTvReach.setText(null);
                                        mSelectReach = null;
                                    }
                                }

                                // A failed request is treated the same as an empty reply.
                                @Override
                                public void onFailure(HttpException e, String s) {
                                    // 清除上一地区的河道列表及当前选择的河道信息
                                    mReachLists = new ArrayList<SimpleReachV2>();
                                    mTvReach.setText(null);
                                    mSelectReach = null;
                                }
                            });
                }
            }
        });

        mReachPickerFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(
                R.id.fgmt_reachpicker);
        mReachPickerFragment.setTitle(R.string.mytag_addtag_chooseriver);
        mReachPickerFragment.hide();
        mReachPickerFragment.setOnSelectedListener(new CommonPickerFragment.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                // Uses the same bounds check as the region picker, against the river list of the
                // last answered region request.
                if (mReachLists.size() >= position + 1) {
                    mSelectReach = mReachLists.get(position);
                    mTvReach.setText(mSelectReach.riverName);
                }
            }
        });

        // Runs once per activity creation with no parameters. If it fails or returns no data, the
        // region picker is never given data and mRegionLists stays empty.
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/spotcheck/v1/spotcheck/listRegion",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DataHelperNew.ResultMore<SimpleRegionV2> resultMore = DataHelperNew.ResultMore
                                .fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultMore<SimpleRegionV2>>() {
                                });
                        // An empty reply does nothing, so the region list keeps its initial empty
                        // state.
                        if (resultMore == null || resultMore.getData() == null) {
                        } else {
                            List<SimpleRegionV2> simpleRegions = resultMore.getData();
                            mRegionLists = new ArrayList<SimpleRegionV2>();
                            mRegionLists.addAll(simpleRegions);
                            int len = mRegionLists.size();
                            String[] tmpRegion = new String[len];
                            SimpleRegionV2 tmpRegion2 = null;
                            for (int i = 0; i < len; i++) {
                                tmpRegion2 = mRegionLists.get(i);
                                tmpRegion[i] = tmpRegion2.regionName;
                            }
                            // Names are in the same order as mRegionLists, so the position passed
                            // to onSelected indexes that list.
                            mRegionPickerFragment.initData(tmpRegion);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.rl_temporary_plan:
                initContentView(0);
                break;
            case R.id.rl_normal_plan:
                initContentView(1);
                break;
            case R.id.rl_region:
                // Only one picker is visible at a time, and opening one hides the other.
                mRegionPickerFragment.show();
                mReachPickerFragment.hide();
                break;
            case R.id.rl_reach:
                // The river picker is opened only after a region is chosen, since its list is
                // loaded from the region selection.
                if (mSelectRegion == null) {
                    Toast.makeText(this, getString(R.string.choose_plan_region), Toast.LENGTH_SHORT).show();
                    return;
                }
                mRegionPickerFragment.hide();
                mReachPickerFragment.show();
                break;
            case R.id.iv_plan_cancel:
                finishActivity();
                break;
            // Checks run in order: region, river, then non-blank content. Only the first missing
            // item is reported.
            case R.id.iv_plan_confirm:
                // 验证数据
                if (mSelectRegion == null) {
                    Toast.makeText(this, getString(R.string.choose_plan_region), Toast.LENGTH_SHORT).show();
                } else if (mSelectReach == null) {
                    Toast.makeText(this, getString(R.string.choose_plan_reach), Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmptyString(mEtPlanContent.getText().toString().trim())) {
                    Toast.makeText(this, getString(R.string.plan_content_please), Toast.LENGTH_SHORT).show();
                } else {
                    // The plan date is today, formatted as year-month-day, for example 2-digit
                    // month and day joined by hyphens.
                    String time = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
                    // The waiting dialog is shown and the confirm button is disabled until the
                    // handler gets the result, so repeated taps cannot send duplicate plans.
                    showWaitingDialog(R.string.plan_adding);
                    // 不让用户再点击
                    mIvPlanConfirm.setEnabled(false);
                    // Content is trimmed, matching the blank check above. The current login user's
                    // id is sent as the creator, and mHandler receives the reply.
                    DataHelperNew.addSpotcheck(mHandler.obtainMessage(), mEtPlanContent.getText().toString().trim(),
                            mSelectRegion.regionId, time, mSelectReach.riverCode, mTaskType, ApplicationEx.getInstance().getLoginUser().getId());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created with the no-argument constructor during field initialization on the main thread, so
     * its messages are handled on that thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 新增巡查计划的结果
                case DataHelperNew.ADD_SPOTCHECK:
                    // The button is re-enabled and the dialog hidden on both outcomes, so a failed
                    // submit can be retried.
                    mIvPlanConfirm.setEnabled(true);
                    hideWaitingDialog();
                    if (DataHelperNew.isOk(msg)) {
                        Toast.makeText(mContext, R.string.plan_add_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // Returns RESULT_OK with an empty intent, so the caller only learns that a
                        // plan was added.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(mContext, R.string.plan_add_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
