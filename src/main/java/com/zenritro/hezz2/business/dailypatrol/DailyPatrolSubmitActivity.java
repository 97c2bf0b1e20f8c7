/*
 * An Android screen for closing out a daily river patrol. The user picks regions, then rivers
 * within those regions, then reaches within those rivers, through chained multi-choice dialogs.
 * Each step is filled by GET requests whose completions are counted, so a waiting dialog can close
 * once all of them are done. On submit, the trail stored locally under recordId is posted first,
 * and only on success is the patrol record posted. After that the local trail rows are deleted and
 * the screen finishes with RESULT_OK. Locally stored problems for the same recordId are handed to
 * an upload service as soon as the trail upload is sent.
 */
package com.zenritro.hezz2.business.dailypatrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.AddDailyPatrolRecordEntity;
import com.zenritro.hezz2.entity.DailyPatrolNativeProblemEntity;
import com.zenritro.hezz2.entity.SimpleReach;
import com.zenritro.hezz2.entity.SimpleRegion;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.UploadDailyPatrolProblemService;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.TokenRequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交日常巡查记录
 */
public class DailyPatrolSubmitActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnBack;

    //巡查信息
    private List<SimpleRegion> mSelectRegions = new ArrayList<>();//所管辖的区域
    /**
     * Filled by getRivers with the rivers of every selected region and cleared whenever the region
     * choice is confirmed; each item's isSelected flag holds the user's river choice.
     */
    private List<SimpleReach> mSelectRivers = new ArrayList<>();//所管辖河流
    /**
     * Filled by getReachs with the reaches of every selected river and cleared whenever the river
     * or region choice is confirmed; isSelected holds the reach choice.
     */
    private List<SimpleReach> mSelectReachs = new ArrayList<>();//所管辖河段
    private SharedPreferences mSharedPreferences;
    /**
     * Key shared by the local TrailRecord, TrailPoint and problem rows and sent to the server as
     * patrolId, recordId and locusId.
     */
    String recordId;//id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dailypatrol_submit);
        mSharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
        // If no id was saved under this key, recordId is an empty string and every later lookup
        // and request uses it as it is.
        recordId = mSharedPreferences.getString("daily_patrol_uuid", "");
        initView();
        // The region list stays empty until this response arrives, so opening the region dialog
        // earlier shows no items.
        getRegions();
    }

    private void getRegions() {
        // Unlike the river and reach queries, this request adds no token parameters or
        // Access-Token header; on failure the message is only printed and mSelectRegions stays
        // empty.
        String url = Config.HOST_URLs3 + "/patrol/v1/ExeAssPatrol/selectAllRegion";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                System.out.println(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                DataHelperNew.ResultMore<SimpleRegion> more = DataHelperNew.ResultMore.fromJson(
                        arg0.result, new TypeReference<DataHelperNew.ResultMore<SimpleRegion>>() {});

                if (more != null && more.getData() != null) {
                    // Replaces the whole list, so any isSelected values come from the parsed
                    // entities rather than from an earlier choice.
                    mSelectRegions = more.getData();
                }
            }
        });
    }

    private RelativeLayout rl_region;
    private TextView tv_region;
    private RelativeLayout rl_river;
    private TextView tv_river;
    private RelativeLayout rl_reach_choose;/*选择范围*/
    private TextView tv_reach_choose;
    private RelativeLayout rl_reach;
    private TextView tv_reach;
    private Button btn_submit;

    /**
     * reachSize and reachIndex count reach requests sent and reach responses completed, in the
     * same way as the river counters below.
     */
    private int reachSize;
    private int reachIndex;
    /**
     * riverSize counts river requests sent since the last region confirm, and riverIndex counts
     * those completed by success or failure.
     */
    private int riverSize;
    private int riverIndex;

    /**
     * 初始化控件
     */
    private void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        rl_region = (RelativeLayout) findViewById(R.id.rl_region);
        tv_region = (TextView) findViewById(R.id.tv_region);
        rl_river = (RelativeLayout) findViewById(R.id.rl_river);
        tv_river = (TextView) findViewById(R.id.tv_river);
        rl_reach_choose = (RelativeLayout) findViewById(R.id.rl_reach_choose);
        tv_reach_choose = (TextView) findViewById(R.id.tv_reach_choose);
        rl_reach = (RelativeLayout) findViewById(R.id.rl_reach);
        tv_reach = (TextView) findViewById(R.id.tv_reach);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        rl_region.setOnClickListener(this);
        rl_river.setOnClickListener(this);
        rl_reach_choose.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back://返回
                finishActivity();
                break;
            case R.id.rl_region:
                showRegionDialog();
                break;
            case R.id.rl_river:
                // The river list is empty when no region has been confirmed or when none of the
                // region requests returned rivers.
                if (mSelectRivers.size() == 0) {
                    Toast.makeText(this, "请选择巡查区域", Toast.LENGTH_SHORT).show();
                    return;
                }
                // riverSize counts requests sent and riverIndex counts completed responses. Until
                // they match, the river list is still filling, so the dialog is blocked. Example:
                // three regions selected gives riverSize 3; the dialog opens only after three
                // completed responses.
                if (riverSize != riverIndex) {
                    Toast.makeText(this, R.string.dialog_parts_title, Toast.LENGTH_SHORT).show();
                    return;
                }

                showRiverDialog();
                break;
            case R.id.rl_reach_choose:
                // Gated only on the river text being set; there is no pending-request check here,
                // so the dialog lists whatever reaches have arrived so far.
                if (Strings.isNullOrEmpty(tv_river.getText().toString())) {
                    ToastUtils.show(this, "请选择巡查河流");
                    return;
                }
                showReachDialog();
                break;
            case R.id.btn_submit:
                // The whole submit branch is skipped when DateUtil reports a fast double click, so
                // a second quick tap cannot open a second confirm dialog.
                if (!DateUtil.isFastDoubleClick()) {
                    // Each check reads the summary text views written by the dialogs, not the
                    // selection lists, so a row counts as chosen once its dialog wrote non-empty
                    // text.
                    if (StringUtil.isEmptyString(tv_region.getText().toString())) {
                        Toast.makeText(this, "请选择巡查区域", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isEmptyString(tv_river.getText().toString())) {
                        Toast.makeText(this, "请选择巡查河流", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (Strings.isNullOrEmpty(tv_reach_choose.getText().toString())) {
                        ToastUtils.show(this,"请选择巡查河段");
                        return;
                    }
                    if (StringUtil.isEmptyString(tv_region.getText().toString())) {
                        Toast.makeText(this, "未查询到相关河道，请稍后再试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("确定提交巡查记录及上传所有问题？");
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This waiting dialog is hidden only by the failure paths of
                            // uploadPatrolData and addPatrolRecord or by addPatrolRecord finishing
                            // its work.
                            showWaitingDialogUp(R.string.data_uploading);//等待上传巡查轨迹数据
                            //上传巡查数据
                            uploadPatrolData();
                            try {
                                //上传巡查问题
                                List<DailyPatrolNativeProblemEntity> entityList = dbUtils.findAll(Selector.from(DailyPatrolNativeProblemEntity.class)
                                        .where("recordId", "=", recordId));
                                if (entityList != null && entityList.size() > 0) {
                                    Intent intent = new Intent(mContext, UploadDailyPatrolProblemService.class);
                                    // The query result is passed as a Parcelable list extra
                                    // together with the record id, so the entity type must be
                                    // Parcelable.
                                    intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) entityList);
                                    intent.putExtra("recordid", recordId);
                                    startService(intent);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
                break;
        }
    }

    /**
     * 选择区域
     *
     */
    private void showRegionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);

        builder.setTitle("请选择巡查区域");

        // Builds parallel arrays in list order, so the index a dialog click reports is also the
        // index into mSelectRegions.
        String[] items = new String[mSelectRegions.size()];
        boolean[] selectPlanList = new boolean[mSelectRegions.size()];
        for (int i = 0; i < mSelectRegions.size(); i++) {
            items[i] = mSelectRegions.get(i).area_name;
            selectPlanList[i] = mSelectRegions.get(i).isSelected;
        }

        builder.setMultiChoiceItems(items, selectPlanList, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Writing the flag on every toggle means the choice stays on the entity even if
                // the dialog is dismissed without pressing confirm.
                mSelectRegions.get(which).isSelected = isChecked;//赋值
            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resets the river counters and clears the river and reach lists and texts, so
                // that rivers from an earlier region choice are not mixed with the new requests.
                showWaitingDialog(R.string.dialog_parts_title);
                riverIndex = 0;
                riverSize = 0;
                tv_river.setText(null);
                tv_reach.setText(null);
                tv_reach_choose.setText(null);
                mSelectRivers.clear();
                mSelectReachs.clear();
                //过滤
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mSelectRegions.size(); i++) {
                    SimpleRegion planBean = mSelectRegions.get(i);
                    if (planBean.isSelected) {//用户选中的加入到数组中
                        // Sends one river request per selected region; each call raises riverSize
                        // before sending.
                        getRivers(planBean.id, planBean.area_name);
                        sb.append(planBean.area_name).append(",");
                    }
                }
                // When nothing is selected no request is sent, so no callback would ever hide the
                // waiting dialog; it is hidden here instead.
                if (Strings.isNullOrEmpty(sb.toString())) {
                    hideWaitingDialog();
                }
                String result = sb.toString();
                // Drops the trailing comma, for example "A,B," becomes "A,B". With no selection
                // lastIndexOf returns -1 and the empty string is kept.
                final int index = result.lastIndexOf(",");
                if (index != -1) {
                    result = result.substring(0, index);
                }
                tv_region.setText(result);
            }
        }).show();

    }

    /**
     * 根据区域Id获取区域下的河流
     *
     * @param regionId   区域Id
     * @param regionName 区域名字
     */
    private void getRivers(final String regionId, final String regionName) {
        RequestParams params = TokenRequestParams.getTokenRequestParams();
        // The river and reach queries carry the user's key in an Access-Token header on top of the
        // token parameters.
        params.addHeader("Access-Token", user.getKey());//必填
        params.addQueryStringParameter("regionId", regionId);
        // The count is raised before send, so riverSize already includes this request by the time
        // its callback increments riverIndex.
        riverSize++;
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/patrol/v1/ExeAssPatrol/selectRiver", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request still counts as completed; otherwise riverIndex would never
                // reach riverSize and the waiting dialog would stay up.
                riverIndex++;
                if (riverIndex == riverSize) {
                    hideWaitingDialog();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // riverIndex is bumped before the parse check, so a response with no data still
                // counts as done. onFailure increments it too, so a failed request also counts.
                riverIndex++;
                DataHelperNew.ResultMore<SimpleReach> more = DataHelperNew.ResultMore.fromJson(
                        arg0.result, new TypeReference<DataHelperNew.ResultMore<SimpleReach>>() {});
                if (more != null && more.getData() != null) {
                    List<SimpleReach> list = more.getData();
                    for (int i = 0; i < list.size(); i++) {
                        //列表中添加区域Id和区域名字，避免过滤找不到值
                        list.get(i).parentRegionId = regionId;
                        list.get(i).parentRegionName = regionName;
                    }
                    mSelectRivers.addAll(list);
                }
                // The waiting dialog is hidden when the last outstanding river request completes.
                if (riverIndex == riverSize) {
                    hideWaitingDialog();
                }
            }
        });
    }

    /**
     * 选择巡查记录河流
     */
    private void showRiverDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);

        builder.setTitle("请选择巡查河流");

        String[] items = new String[mSelectRivers.size()];
        boolean[] selectPlanList = new boolean[mSelectRivers.size()];
        for (int i = 0; i < mSelectRivers.size(); i++) {
            SimpleReach river = mSelectRivers.get(i);
            // Labels read as name(region), so rivers with the same name from different selected
            // regions can be told apart.
            items[i] = river.reachName + "(" + river.parentRegionName + ")";
            selectPlanList[i] = river.isSelected;
        }

        builder.setMultiChoiceItems(items, selectPlanList, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                mSelectRivers.get(which).isSelected = isChecked;//赋值
            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks only that rivers exist, not that any is selected; with none selected the
                // text becomes empty and no reach request is sent.
                if (mSelectRivers == null || mSelectRivers.size() <= 0) {
                    ToastUtils.show(DailyPatrolSubmitActivity.this, "请先选择巡查河流");
                    return;
                }
                // Resets the reach counters and clears the reaches and reach texts before
                // refetching, the same way the region confirm resets rivers.
                showWaitingDialog(R.string.dialog_parts_title);
                reachSize = 0;
                reachIndex = 0;
                mSelectReachs.clear();
                tv_reach.setText(null);
                tv_reach_choose.setText(null);
                //过滤
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mSelectRivers.size(); i++) {
                    SimpleReach planBean = mSelectRivers.get(i);
                    if (planBean.isSelected) {//用户选中的加入到数组中
                        // Passes the region tagged on the river and its reachCode, which getReachs
                        // sends as riverId.
                        getReachs(planBean.parentRegionId, planBean.parentRegionName, planBean.reachCode);
                        String reachName = planBean.reachName;
                        String regionName = planBean.parentRegionName;
                        sb.append(reachName).append("(").append(regionName).append(")").append(",");
                    }
                }
                if (Strings.isNullOrEmpty(sb.toString())) {
                    hideWaitingDialog();
                }
                String result = sb.toString();
                final int index = result.lastIndexOf(",");
                if (index != -1) {
                    result = result.substring(0, index);
                }
                tv_river.setText(result);
            }
        }).show();

    }

    /**
     * 选择巡查记录河段
     */
    private void showReachDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);

        builder.setTitle("请选择巡查河段");

        String[] items = new String[mSelectReachs.size()];
        boolean[] selectPlanList = new boolean[mSelectReachs.size()];
        for (int i = 0; i < mSelectReachs.size(); i++) {
            SimpleReach reach = mSelectReachs.get(i);
            items[i] = reach.reachName + "(" + reach.parentRegionName + ")";
            selectPlanList[i] = reach.isSelected;
        }

        builder.setMultiChoiceItems(items, selectPlanList, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                mSelectReachs.get(which).isSelected = isChecked;//赋值
            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As with rivers, this checks only that reaches were loaded, not that any is
                // selected.
                if (mSelectReachs == null || mSelectReachs.size() <= 0) {
                    ToastUtils.show(DailyPatrolSubmitActivity.this, "请先选择巡查河段");
                    return;
                }
                // The reach counters are reset here although no request is sent from this dialog.
                reachSize = 0;
                reachIndex = 0;
                //过滤
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mSelectReachs.size(); i++) {
                    SimpleReach reach = mSelectReachs.get(i);
                    if (reach.isSelected) {//用户选中的加入到数组中
                        String reachName = reach.reachName;
                        String regionName = reach.parentRegionName;
                        sb.append(reachName).append("(").append(regionName).append(")").append(",");
                    }
                }
                if (Strings.isNullOrEmpty(sb.toString())) {
                    hideWaitingDialog();
                }
                String result = sb.toString();
                final int index = result.lastIndexOf(",");
                if (index != -1) {
                    result = result.substring(0, index);
                }
                // Both reach text views get the same summary; tv_reach_choose is the one the
                // submit check reads.
                tv_reach_choose.setText(result);
                tv_reach.setText(result);
            }
        }).show();

    }

    /**
     * 根据河流Id获取河流下的河段
     *
     * @param regionId   区域Id
     * @param regionName 区域名字
     * @param reachCode  河流Id
     */
    private void getReachs(final String regionId, final String regionName, String reachCode) {
        // Sends one reach query per selected river; the query is filtered by both region and
        // river.
        RequestParams params = TokenRequestParams.getTokenRequestParams();
        params.addHeader("Access-Token", user.getKey());//必填
        params.addQueryStringParameter("regionId", regionId);
        params.addQueryStringParameter("riverId", reachCode);
        reachSize++;
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/patrol/v1/ExeAssPatrol/selectReach", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                reachIndex++;
                if (reachIndex == reachSize) {
                    hideWaitingDialog();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // This mirrors the river counting: failures are counted too, and the waiting
                // dialog closes when the final request completes.
                reachIndex++;
                DataHelperNew.ResultMore<SimpleReach> more = DataHelperNew.ResultMore.fromJson(
                        arg0.result, new TypeReference<DataHelperNew.ResultMore<SimpleReach>>() {});
                if (more != null && more.getData() != null) {
                    List<SimpleReach> list = more.getData();
                    for (int i = 0; i < list.size(); i++) {
                        //列表中添加区域Id和区域名字，避免过滤找不到值
                        list.get(i).parentRegionId = regionId;
                        list.get(i).parentRegionName = regionName;
                    }
                    mSelectReachs.addAll(list);
                }
                // The waiting dialog is hidden when the last outstanding reach request completes.
                if (reachIndex == reachSize) {
                    hideWaitingDialog();
                }
            }
        });
    }

    /**
     * 增加河湖巡查记录 /patrol/v1/ExeAssPatrolRecord/add
     */
    private void addPatrolRecord() {

        // Each id string is built from the isSelected flags at submit time, comma-joined in list
        // order.
        String regionIds = parseRegionsId(mSelectRegions);

        String riverIds = parseRiversId(mSelectRivers);

        String reachIds = parseReachsId(mSelectReachs);

        RequestParams params = TokenRequestParams.getTokenRequestParams();

        params.addBodyParameter("regionId", regionIds);
        params.addBodyParameter("riverId", riverIds);
        params.addBodyParameter("reachId", reachIds);
        // The same recordId is sent both as the record id and as the trail (locus) id, which links
        // this record to the trail uploaded just before.
        params.addBodyParameter("recordId", recordId);
        params.addBodyParameter("locusId", recordId);

        httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/patrol/v1/ExeAssPatrolRecord/add", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                hideWaitingDialogUp();
                Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                DataHelperNew.ResultOne<AddDailyPatrolRecordEntity> data = DataHelperNew.ResultOne.fromJson(result.result,
                        new TypeReference<DataHelperNew.ResultOne<AddDailyPatrolRecordEntity>>() {
                        });
                // Success needs a non-null data object and resCode 1; any other response is
                // handled as a failure and the local trail is kept.
                if (data != null && data.getData() != null && data.getResCode() == 1) {
                    hideWaitingDialogUp();
                    Toast.makeText(mContext, R.string.plan_submit_success, Toast.LENGTH_SHORT).show();
                    //清空轨迹
                    try {
                        // The local trail record and all its points are deleted only after the
                        // server has accepted both uploads; a database error is logged and the
                        // screen still finishes.
                        dbUtils.deleteById(TrailRecord.class, recordId);//清空记录
                        dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", recordId));//清空所有点
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    // RESULT_OK with an empty intent tells the calling screen that the patrol was
                    // submitted.
                    setResult(Activity.RESULT_OK, intent);
                    finishActivity();
                } else {
                    hideWaitingDialogUp();
                    Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 上传巡查轨迹数据
     */
    private void uploadPatrolData() {
        //巡查点
        List<TrailPoint> points = null;
        TrailRecord record = null;
        try {
            // Points are loaded in id order, so they are packed into JSON in that order.
            points = dbUtils.findAll(Selector.from(TrailPoint.class)
                    .where("recordId", "=", recordId).orderBy("id"));
            record = dbUtils.findById(TrailRecord.class, recordId);

        } catch (DbException e) {
            e.printStackTrace();
        }

        //数据为空处理
        if (record == null || points == null) {
            hideWaitingDialogUp();
            Toast.makeText(mContext, "巡查轨迹为空，请重新开始巡查！", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = TokenRequestParams.getTokenRequestParams();
        String pointsJson = packageTrailPoints(points);
        // patrolId is the same recordId that keys the local rows and is later sent again by
        // addPatrolRecord.
        String patrolId = recordId;
        params.addBodyParameter("patrolId", patrolId);//记录ID
        params.addBodyParameter("beginPoint", record.getBeginPoint());//巡查开始点
        params.addBodyParameter("beginTime", record.getStartTime() + "");//开始记录时间戳(单位毫秒)
        params.addBodyParameter("endPoint", record.getEndPoint());//巡查结束点
        params.addBodyParameter("endTime", record.getEndTime() + "");//结束记录时间戳(单位毫秒)
        params.addBodyParameter("distance", record.getDistance() + "");//巡查距离，单位米
        params.addBodyParameter("duration", record.getDuration() + "");//巡查时长，单位毫秒
        //x
        params.addBodyParameter("longitude", LocationHelper.strlonglat[0] + "");//经度
        //y
        params.addBodyParameter("latitude", LocationHelper.strlonglat[1] + "");//纬度
        params.addBodyParameter("points", pointsJson);//巡查点JSON

        httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/patrolMgr/v1/patrol/add",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        hideWaitingDialogUp();
                        Toast.makeText(mContext, R.string.plan_submit_failure,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        DataHelperNew.ResultOne<String> data = DataHelperNew.ResultOne.fromJson(result.result,
                                new TypeReference<DataHelperNew.ResultOne<String>>() {
                                });
                        // Unlike addPatrolRecord, this success check needs only resCode 1, not a
                        // non-null data field.
                        if (data != null && data.getResCode() == 1) {
                            //添加日常巡查记录
                            addPatrolRecord();
                        } else {
                            hideWaitingDialogUp();
                            Toast.makeText(mContext, R.string.plan_submit_failure,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds a JSON array by hand with keys x (lng), y (lat), t (collect time) and direction
     * (bearing); each value is appended without quotes as its string form.
     */
    private String packageTrailPoints(List<TrailPoint> points) {
        // 8192 is only the starting capacity; the buffer grows for longer trails.
        StringBuffer pointsStr = new StringBuffer(8192);
        pointsStr.append("[");
        if (points != null) {
            int size = points.size();
            // The first point is written without a leading comma and every later one is prefixed
            // with one. For two points the result is
            // [{"x":..,"y":..,"t":..,"direction":..},{"x":..,...}]. A null or empty list gives
            // "[]".
            if (size != 0) {
                TrailPoint point = points.get(0);
                pointsStr.append("{");
                pointsStr.append("\"x\":");//经度
                pointsStr.append(point.getLng());
                pointsStr.append(",");
                pointsStr.append("\"y\":");//纬度
                pointsStr.append(point.getLat());
                pointsStr.append(",");
                pointsStr.append("\"t\":");//时间
                pointsStr.append(point.getCollectTime());
                pointsStr.append(",");
                pointsStr.append("\"direction\":");//方向
                pointsStr.append(point.getBearing());
                pointsStr.append("}");

                for (int i = 1; i < size; i++) {
                    point = points.get(i);
                    pointsStr.append(",");
                    pointsStr.append("{");
                    pointsStr.append("\"x\":");//经度
                    pointsStr.append(point.getLng());
                    pointsStr.append(",");
                    pointsStr.append("\"y\":");//纬度
                    pointsStr.append(point.getLat());
                    pointsStr.append(",");
                    pointsStr.append("\"t\":");//时间
                    pointsStr.append(point.getCollectTime());
                    pointsStr.append(",");
                    pointsStr.append("\"direction\":");//方向
                    pointsStr.append(point.getBearing());
                    pointsStr.append("}");
                }
            }
        }
        pointsStr.append("]");
        return pointsStr.toString();
    }

    /**
     * 解析巡查区域Id
     *
     * @param list 区域列表
     */
    private String parseRegionsId(List<SimpleRegion> list) {
        // Joins the ids of the selected regions with commas; for selected ids 3 and 7 this gives
        // "3,7", and with none selected it gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            SimpleRegion region = list.get(i);
            if (region.isSelected) {//用户选中的加入到数组中
                sb.append(region.id).append(",");
            }
        }
        String result = sb.toString();
        final int index = result.lastIndexOf(",");
        if (index != -1) {
            result = result.substring(0, index);
        }
        return result;
    }

    /**
     * 解析巡查河流Id
     *
     * @param list 河流列表
     */
    private String parseRiversId(List<SimpleReach> list) {
        // Rivers are identified by reachCode, the same field getReachs sends as riverId.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            SimpleReach planBean = list.get(i);
            if (planBean.isSelected) {//用户选中的加入到数组中
                sb.append(planBean.reachCode).append(",");
            }
        }
        String result = sb.toString();
        final int index = result.lastIndexOf(",");
        if (index != -1) {
            result = result.substring(0, index);
        }
        return result;

    }

    /**
     * 解析巡查河段Id
     *
     * @param list 河段列表
     */
    private String parseReachsId(List<SimpleReach> list) {
        // Reaches use the same reachCode field as rivers, joined and trimmed the same way.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            SimpleReach reach = list.get(i);
            if (reach.isSelected) {//用户选中的加入到数组中
                sb.append(reach.reachCode).append(",");
            }
        }
        String result = sb.toString();
        final int index = result.lastIndexOf(",");
        if (index != -1) {
            result = result.substring(0, index);
        }
        return result;
    }

}
