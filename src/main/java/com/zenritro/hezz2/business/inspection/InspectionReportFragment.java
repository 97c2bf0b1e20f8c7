/*
 * Loads the supervision notice linked to one inspection id and shows it, with a no-data view in
 * place of the content when the reply has no data. newInstance stores the id in the arguments,
 * onAttach copies it into mId, and onCreateView inflates and binds the views before it sends the
 * GET request. A successful reply is kept in result and fills the title, date, area and
 * explanation views. Clicking the download icon splits the comma-separated attachment URL string
 * and downloads each file into the cache directory, adding each saved path to the list as it
 * finishes. The download therefore relies on result having been set by the earlier request.
 */
package com.zenritro.hezz2.business.inspection;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.AttachDownloadAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.InspectionReportEntity;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.TokenRequestParams;

import java.io.File;
import java.util.ArrayList;

public class InspectionReportFragment extends Fragment implements View.OnClickListener {
    /**
     * Key shared by newInstance and onAttach for the inspection id.
     */
    public static final String ARGUMENT = "argument";
    private String mId;
    private TextView mTvTitle;
    private TextView mTvStartDate;
    private TextView mTvEndDate;
    private TextView mTvResponseArea;
    private TextView mTvContent;
    private LinearLayout mLlAttach;
    private ImageView mIvAttachDownload;
    private RecyclerView mRcAttach;
    /**
     * Parsed reply from appGet; it is null until onSuccess runs, and downLoadAttach returns early
     * while it is null.
     */
    private DataHelperNew.ResultOne<InspectionReportEntity> result;
    private EasyRVAdapter<String> mAdapter;
    /**
     * Included placeholder that replaces mLlContent when the reply carries no data.
     */
    private View mNoDataView;
    /**
     * Root view kept from onCreateView.
     */
    private View inflate;
    private View mLlContent;


    public InspectionReportFragment() {

    }


    /**
     * The id rides in the arguments Bundle so the system can rebuild the fragment with it.
     */
    public static InspectionReportFragment newInstance(String msg) {

        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT, msg);

        InspectionReportFragment fragment = new InspectionReportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read here, before onCreateView, so initData sees the id.
            mId = bundle.getString(ARGUMENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // Inflated with a null parent, so root layout_ attributes are not applied against the
         // container.
         inflate = inflater.inflate(R.layout.fragment_inspection_report, null);
        initView(inflate);
        // The views must be bound before the request starts, because its callback writes to them.
        initData();
        return inflate;
    }

    private void initView(View view) {
        mLlContent = view.findViewById(R.id.ll_content);
        mTvTitle = (TextView) view.findViewById(R.id.tv_inspection_report_title);
        mTvStartDate = (TextView) view.findViewById(R.id.tv_inspection_report_start_date);
        mTvEndDate = (TextView) view.findViewById(R.id.tv_inspection_report_end_date);
        mTvResponseArea = (TextView) view.findViewById(R.id.tv_inspection_report_response_area);
        mTvContent = (TextView) view.findViewById(R.id.tv_inspection_report_content);
        mLlAttach = (LinearLayout) view.findViewById(R.id.ll_attach);
        mIvAttachDownload = (ImageView) view.findViewById(R.id.iv_attach_download);
        mRcAttach = (RecyclerView) view.findViewById(R.id.rc_attach);
        mNoDataView = view.findViewById(R.id.include_no_data);
        mIvAttachDownload.setOnClickListener(this);

    }

    private void initData() {

        if (mId == null) {
            return;
        }
        HttpUtils httpUtils = ApplicationEx.getHttpUtils();
        RequestParams params = TokenRequestParams.getTokenRequestParams();
        // This endpoint takes the id as "inspectionid", not "id" as the inspection detail call
        // does.
        params.addQueryStringParameter("inspectionid", mId);
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/inspection/v1/ScSuperviseNotification/appGet" , params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The TypeReference keeps the generic InspectionReportEntity type so fastjson can
                // fill the data field.
                result = DataHelperNew.ResultOne.fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultOne<InspectionReportEntity>>() {
                });
                if (result != null && result.getData() != null) {
                    InspectionReportEntity data = result.getData();
                    mTvTitle.setText(data.title);
                    mTvStartDate.setText(data.createTime);
                    mTvEndDate.setText(data.deadline);
                    mTvResponseArea.setText(data.regionList);
                    mTvContent.setText(data.notificationExplain);
                    // The attachment row appears only when accessoryUrl is non-empty;
                    // downLoadAttach later splits the same field.
                    if (StringUtil.isEmptyString(data.accessoryUrl)) {
                        mLlAttach.setVisibility(View.GONE);
                    } else {
                        mLlAttach.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Reached when parsing yields null or a reply without data; the no-data view
                    // is shown and the content block is hidden.
                    mNoDataView.setVisibility(View.VISIBLE);
                    mLlContent.setVisibility(View.GONE);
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

            case R.id.iv_attach_download:
                downLoadAttach();
                break;
        }

    }

    private void downLoadAttach() {
        // A new empty adapter is installed on each click before any check, so an early return
        // still leaves an empty list.
        mAdapter = new AttachDownloadAdapter(getContext(), new ArrayList<String>(), R.layout.item_attach);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRcAttach.setLayoutManager(layoutManager);
        mRcAttach.setAdapter(mAdapter);

        // Clicking before the reply arrives installs only the empty list.
        if (result == null || result.getData() == null) {
            return;
        }
        final String[] split = result.getData().accessoryUrl.split(",");
        // "".split(",") yields [""], so a length of 1 with an empty element means the field held
        // no attachment paths.
        if (split.length == 1 && StringUtil.isEmptyString(split[0])) {
            ToastUtils.show(getContext(), getString(R.string.no_attach));
            mIvAttachDownload.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < split.length; i++) {
            // Cuts the name after the last '/' and adds a leading '/' so it appends directly to the
            // cache directory; e.g. "a/b/r.doc" becomes "/r.doc", and a bare "r.doc" gives the
            // same.
            String substring = "/" + split[i].substring(split[i].lastIndexOf("/") + 1);
            String s = Config.ImageLoaderCache + substring;
            // Each file is fetched from the image host plus its stored path and saved to the cache
            // directory. The callbacks can finish in any order, so the list follows completion
            // order.
            ApplicationEx.getHttpUtils().download(Config.HOST_URL_IMAGE3 + split[i], s, new RequestCallBack<File>() {

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // Hiding the icon after the first success stops another click from replacing
                    // the adapter while the remaining downloads are still running.
                    mIvAttachDownload.setVisibility(View.GONE);
                    String path = responseInfo.result.getPath();
                    mAdapter.add(path);


                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });

        }
    }
}
