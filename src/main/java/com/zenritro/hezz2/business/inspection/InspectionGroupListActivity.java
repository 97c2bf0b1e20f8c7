/*
 * Lists the supervision groups of one inspection, fetched once from the Supervise selectList
 * endpoint using the inspection id from the intent. The response is parsed as a ResultOne wrapping
 * a list. Each entry is stamped with the inspection title from the intent, then appended to
 * mDatas, the list given to the adapter, which is notified. Pull to refresh and load more are
 * switched off, so each creation of the screen makes a single fetch.
 */
package com.zenritro.hezz2.business.inspection;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.InspectionGroupAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.InspectionGroupEntity;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.TokenRequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 稽查列表详情-稽查分组
 */
public class InspectionGroupListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys for the inspection id, which is required for a fetch, and the inspection title,
     * which may be null and is then copied as null into every group.
     */
    public static final String INSPECTION_GROUP_ID = "inspection_group_id";
    public static final String INSPECTION_GROUP_TITLE = "inspection_group_title";

    private Button mBtnBack;
    private EditText mEtSearch;
    private ImageView mIvSearchDel;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    private InspectionGroupAdapter mAdapter;
    /**
     * Rows appear by appending to this list, which was passed to the adapter, and then calling
     * notifyDataSetChanged.
     */
    private List<InspectionGroupEntity> mDatas = new ArrayList<>();
    private String mInspectionTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_list);
        initView();
        initData();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.show_title);
        tvTitle.setText("督查分组");
        mBtnBack = findViewById(R.id.btn_back);
        mEtSearch = findViewById(R.id.search_et);
        mIvSearchDel = findViewById(R.id.search_del_iv);

        mRefreshLayout = findViewById(R.id.smart_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        // Both pull gestures are off and neither header nor footer shifts the content, so the
        // layout acts only as a container for the list.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableFooterTranslationContent(false);
        mRefreshLayout.setEnableHeaderTranslationContent(false);
        mAdapter = new InspectionGroupAdapter(mContext, this, mDatas, R.layout.item_secretly_plan_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finishActivity();
        }
    }

    private void initData() {
        String inspectionid = getIntent().getStringExtra(INSPECTION_GROUP_ID);
        mInspectionTitle = getIntent().getStringExtra(INSPECTION_GROUP_TITLE);
        // Without an id no request is sent and no wait dialog is shown, leaving the list empty.
        if (inspectionid == null) {
            return;
        }
        // Shown before the request and hidden in both callbacks, so it cannot stay up after a
        // reply.
        showWaitingDialog(R.string.dialog_load_data);
        RequestParams requestParams = TokenRequestParams.getTokenRequestParams();
        requestParams.addQueryStringParameter("inspectionid", inspectionid);
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/inspection/v1/Supervise/selectList", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the list stays as it is and no message is shown.
                hideWaitingDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideWaitingDialog();
                DataHelperNew.ResultOne<List<InspectionGroupEntity>> resultEntity;
                resultEntity = DataHelperNew.ResultOne.fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultOne<List<InspectionGroupEntity>>>() {
                });
                // A body that parses to null or has no data leaves the list unchanged.
                if (resultEntity != null && resultEntity.getData() != null) {
                    List<InspectionGroupEntity> datas = resultEntity.getData();
                    // Each group gets the title from the intent in the field that
                    // InspectionGroupDetailActivity puts in its title view.
                    for (InspectionGroupEntity inspectionGroupEntity : datas) {
                        inspectionGroupEntity.inspectionTitle = mInspectionTitle;
                    }
                    mDatas.addAll(datas);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
