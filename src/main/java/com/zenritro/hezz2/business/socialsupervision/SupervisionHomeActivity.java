/*
 * Shows the logged-in user's name, phone and address above a list of social evaluations for one
 * month, chosen by three radio buttons: the current month, last month, or a month picked in a
 * dialog. Every load goes through queryDyMonth, which sends a GET with a "yyyy-MM" month id,
 * empties mDatas, refills it and notifies the adapter that was built on that list. A delete
 * request from the adapter comes to onDelete, which asks for confirmation, sends a DELETE and,
 * when resCode is 1, reloads whichever month button is checked. A broadcast with action
 * REFRESH_RECEIVER reloads the current month; the receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zenritro.hezz2.business.socialsupervision;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.SupervisionHomeAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.more.SelfActivity;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.entity.SupervisionEntity;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateAndTime;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.TokenRequestParams;
import com.zenritro.hezz2.view.ListViewNoScroll;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SupervisionHomeActivity extends BaseActivity implements View.OnClickListener, SupervisionHomeAdapter.OnDeleteListner {

    private ImageView mIvUserHeader;//头像
    private TextView mTvUserName;//名字
    private TextView mTvUserPhone;//手机
    private TextView mTvUserAddress;//地址
    private ImageView mIvAddEvaluate;//评价
    private RadioButton mRbCurrentMonth;//本月评价
    private RadioButton mRbLastMonth;//上月评价
    private RadioButton mRbChooseMonth;//选择往月
    private RadioGroup mRgMonthSelect;//月份选择
    private ListViewNoScroll mLvEvaluate;//评价列表
    private SupervisionHomeAdapter mAdapter;
    /**
     * Filled in place by queryDyMonth and never reassigned, because this instance is the list
     * handed to the adapter in initView.
     */
    private List<SupervisionEntity> mDatas = new ArrayList<>();
    /**
     * Scratch calendar; queryLastMonth resets it from mDate before each use.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Taken once when the activity is created, so "current month" and "last month" are relative to
     * when the screen was opened, not when a button is tapped.
     */
    private Date mDate = new Date();
    /**
     * Last month picked in the dialog; null until the first pick, when the picker opens at mDate
     * instead.
     */
    private Date selectMonth;
    /**
     * Broadcast action that makes this screen reload the current month and check its button.
     */
    public static final String REFRESH_RECEIVER = "refresh_receiver";
    private RefreshReceiver mRefreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervision_home);

        // initView must run before the first query, because the query's success callback uses
        // mAdapter, which initView creates.
        initView();
        queryCurrentMonth();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        mRefreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter(REFRESH_RECEIVER);
        registerReceiver(mRefreshReceiver,filter);

    }

    /**
     * Binds the views, fills in the user header, attaches the adapter over mDatas and wires every
     * click listener, including the adapter's delete callback.
     */
    private void initView() {
        mIvUserHeader = (ImageView) findViewById(R.id.iv_user_header);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
        mTvUserAddress = (TextView) findViewById(R.id.tv_user_address);
        mIvAddEvaluate = (ImageView) findViewById(R.id.iv_add_evaluate);
        mRbCurrentMonth = (RadioButton) findViewById(R.id.rb_current_month);
        mRbLastMonth = (RadioButton) findViewById(R.id.rb_last_month);
        mRbChooseMonth = (RadioButton) findViewById(R.id.rb_choose_month);
        mRgMonthSelect = (RadioGroup) findViewById(R.id.rg_month_select);
        mLvEvaluate = (ListViewNoScroll) findViewById(R.id.lv_evaluate);

        // An empty or null name hides the view instead of showing a blank line; the phone below
        // follows the same rule.
        if(!Strings.isNullOrEmpty(user.getName())){
            mTvUserName.setText(user.getName());
        }else{
            mTvUserName.setVisibility(View.GONE);
        }

        if(!Strings.isNullOrEmpty(user.getCellphone())){
            mTvUserPhone.setText(user.getCellphone());
        }else{
            mTvUserPhone.setVisibility(View.GONE);
        }

        // The address is set without the empty check used for name and phone.
        mTvUserAddress.setText(user.getFullName());

        mAdapter = new SupervisionHomeAdapter(SupervisionHomeActivity.this, mDatas);
        mLvEvaluate.setAdapter(mAdapter);

        mLvEvaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's getChildrenList(); the tapped evaluation goes
                // to the add screen under the extra "supervision_data".
                SupervisionEntity evaluate = mAdapter.getChildrenList().get(i);
                Intent intent = new Intent();
                intent.setClass(mContext, SocialSupervisionAddActivity.class);
                intent.putExtra("supervision_data", evaluate);
                startActivity(intent);
            }
        });

        mIvUserHeader.setOnClickListener(this);
        mIvAddEvaluate.setOnClickListener(this);
        mRbCurrentMonth.setOnClickListener(this);
        mRbLastMonth.setOnClickListener(this);
        mRbChooseMonth.setOnClickListener(this);

        // Delete taps inside list rows arrive in onDelete below.
        mAdapter.setOnDeleteListner(this);
    }

    /**
     * Loads the given month's evaluations for the logged-in user and replaces the list contents;
     * at most 100 rows are requested, in a single page.
     */
    private void queryDyMonth(String monthId) {
        // The waiting dialog is hidden in both callbacks, so every request that starts one also
        // closes it.
        showWaitingDialog(R.string.dialog_parts_title);
        RequestParams params = TokenRequestParams.getTokenRequestParams();
        // The supervisor filter is the login user's name.
        params.addQueryStringParameter("supervisor", app.getLoginUser().getName());
        params.addQueryStringParameter("termNumber", monthId);
        params.addQueryStringParameter("pageSize", "100");
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 +
                        "/supervise/v1/SocialEvaluation/listEvaluation"
                , params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        hideWaitingDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        hideWaitingDialog();
                        DataHelperNew.ResultOne<CommonEntity<SupervisionEntity>> result =
                                DataHelperNew.ResultOne.fromJson(responseInfo.result,
                                        new TypeReference<DataHelperNew.ResultOne<CommonEntity<SupervisionEntity>>>() {
                                        });
                        CommonEntity<SupervisionEntity> mCommonEntity = result.getData();
                        List<SupervisionEntity> EvaluateParts = mCommonEntity.getList();
                        // Clearing before addAll replaces the rows, so switching months never
                        // mixes two months in the list.
                        mDatas.clear();
                        mDatas.addAll(EvaluateParts);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_evaluate:
                Intent intent = new Intent();
                intent.setClass(mContext, SocialSupervisionAddActivity.class);
                startActivity(intent);
                break;
            case R.id.rb_current_month:
                queryCurrentMonth();
                break;
            case R.id.rb_last_month:
                queryLastMonth();
                break;
            case R.id.rb_choose_month:
                // The picker opens at the last picked month, or at mDate the first time.
                Date initialDate = selectMonth != null ? selectMonth : mDate;
                new DateAndTime(SupervisionHomeActivity.this,
                        "请选择历史月份", initialDate, mDate, null, true).
                        show(new DateAndTime.DateTimeListener() {
                    @Override
                    public void getDate(Date date) {
                        // Kept so the next picker opens here and a delete can reload this same
                        // month; the button label shows the picked month id.
                        selectMonth = date;
                        String monthId = DateUtil.formatDate(date, "yyyy-MM");
                        mRbChooseMonth.setText(monthId);
                        queryDyMonth(monthId);
                    }
                });
                break;
            case R.id.iv_user_header:
                startActivity(new Intent(this,SelfActivity.class));

                break;
            default:
                break;
        }
    }

    /**
     * Formats mDate as "yyyy-MM" and loads that month.
     */
    private void queryCurrentMonth() {
        String currentMonth = DateUtil.formatDate(mDate, "yyyy-MM");
        queryDyMonth(currentMonth);
    }

    private void queryLastMonth() {
        // Resetting from mDate each time keeps repeated taps at exactly one month back instead of
        // stepping further each call.
        mCalendar.setTime(mDate);
        // Calendar.add carries into the year, so from January this gives December of the previous
        // year.
        mCalendar.add(Calendar.MONTH, -1);
        Date lastMonth = mCalendar.getTime();

        String lastString = DateUtil.formatDate(lastMonth, "yyyy-MM");
        queryDyMonth(lastString);
    }

    @Override
    public void onDelete(final SupervisionEntity supervisionEntity) {

        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("删除后无法恢复，确认删除？").setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestParams params = TokenRequestParams.getTokenRequestParams();
                        params.addQueryStringParameter("id", supervisionEntity.id);
                        ApplicationEx.getHttpUtils().send(HttpRequest.HttpMethod.DELETE, Config.HOST_URLs3 + "/supervise/v1/SocialEvaluation/deleteEvaluation", params, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException e, String s) {
                                ToastUtils.show(mContext, "删除失败");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                DataHelperNew.ResultOne<String> result = DataHelperNew.ResultOne.fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultOne<String>>() {
                                });
                                // Only resCode 1 counts as deleted; any other code shows the
                                // failure toast.
                                if (result.getResCode() == 1) {
                                    ToastUtils.show(mContext, "删除成功");
                                    // Reloads the month that is checked now, so the list stays on
                                    // the same tab; if no month button is checked, nothing is
                                    // reloaded.
                                    int checkedRadioButtonId = mRgMonthSelect.getCheckedRadioButtonId();
                                    if (checkedRadioButtonId == R.id.rb_current_month) {
                                        queryCurrentMonth();
                                    } else if (checkedRadioButtonId == R.id.rb_last_month) {
                                        queryLastMonth();
                                    } else if(checkedRadioButtonId == R.id.rb_choose_month){
                                        // The picked month is rebuilt from selectMonth, the same
                                        // value the picker stored.
                                        String monthId = DateUtil.formatDate(selectMonth, "yyyy-MM");
                                        queryDyMonth(monthId);
                                    }
                                } else {
                                    ToastUtils.show(mContext, "删除失败");
                                }
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        unregisterReceiver(mRefreshReceiver);
        super.onDestroy();

    }

    /**
     * Called by the host's onRestart to show edited name and phone; unlike initView it sets text
     * without hiding empty fields.
     */
    public void handleActivityResult(){
        mTvUserPhone.setText(user.getCellphone());
        mTvUserName.setText(user.getName());
    }

    /**
     * Inner class so it can call queryCurrentMonth and reach the month buttons directly.
     */
    class RefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!= null && REFRESH_RECEIVER.equals(intent.getAction())){
                // setChecked fires no click listener, so the query is made here before the button
                // is checked.
                queryCurrentMonth();
                mRbCurrentMonth.setChecked(true);
            }
        }
    }

}
