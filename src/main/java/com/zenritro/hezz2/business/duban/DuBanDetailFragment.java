/*
 * Shows the full detail of one supervision record. The list entity arrives through the arguments
 * bundle, and its id drives a GET to the detail endpoint. The parsed response fills the text
 * fields and is kept in result. A later tap on the download icon reads the comma-separated
 * attachment paths from result, downloads each one into the image cache directory, and appends the
 * local file path to the attachment list. Attachments therefore depend on the detail request
 * having succeeded first. Before that, a tap only installs an empty list adapter.
 */
package com.zenritro.hezz2.business.duban;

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
import com.zenritro.hezz2.entity.DuBanListEntity;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.TokenRequestParams;

import java.io.File;
import java.util.ArrayList;

public class DuBanDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key that newInstance and onAttach share for the serialized entity.
     */
    public static final String ARGUMENT = "argument";
    private DuBanListEntity duBanListEntity;
    private TextView mTvDubanProgram;
    private TextView mTvDubanWenhao;
    private TextView mTvDubanDuixiang;
    private TextView mTvPrintDate;
    private TextView mTvResponseDate;
    private TextView mTvDubanType;
    private TextView mTvDubanReason;
    private LinearLayout mLlAttach;
    private ImageView mIvAttachDownload;
    private RecyclerView mRcAttach;
    /**
     * Holds the parsed detail response. It is written by the request callback and read by
     * downLoadAttach, and stays null until a response parses.
     */
    private DataHelperNew.ResultOne<DuBanListEntity> result;
    private EasyRVAdapter<String> mAdapter;

    /**
     * Putting the entity in the arguments rather than a field means the framework can restore it
     * when it recreates the fragment.
     */
    public static DuBanDetailFragment newInstance(DuBanListEntity duBanListEntity) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT, duBanListEntity);
        DuBanDetailFragment instance = new DuBanDetailFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so duBanListEntity is already set when initData
        // checks it.
        Bundle args = getArguments();
        if (args != null) {
            duBanListEntity = (DuBanListEntity) args.getSerializable(ARGUMENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duban_detail, null);
        initView(view);
        // initView must come first, because the request callback writes into the views it looks
        // up.
        initData();
        return view;
    }

    private void initView(View view) {

        mTvDubanProgram = (TextView) view.findViewById(R.id.tv_duban_program);
        mTvDubanWenhao = (TextView) view.findViewById(R.id.tv_duban_wenhao);
        mTvDubanDuixiang = (TextView) view.findViewById(R.id.tv_duban_duixiang);
        mTvPrintDate = (TextView) view.findViewById(R.id.tv_print_date);
        mTvResponseDate = (TextView) view.findViewById(R.id.tv_response_date);
        mTvDubanType = (TextView) view.findViewById(R.id.tv_duban_type);
        mTvDubanReason = (TextView) view.findViewById(R.id.tv_duban_reason);
        mLlAttach = (LinearLayout) view.findViewById(R.id.ll_attach);
        mIvAttachDownload = (ImageView) view.findViewById(R.id.iv_attach_download);
        mRcAttach = (RecyclerView) view.findViewById(R.id.rc_attach);


        mIvAttachDownload.setOnClickListener(this);
    }

    private void initData() {
        // With no entity, no request is made and every field keeps its layout text.
        if (duBanListEntity == null) return;
        HttpUtils httpUtils = ApplicationEx.getHttpUtils();
        RequestParams requestParams = TokenRequestParams.getTokenRequestParams();
        requestParams.addQueryStringParameter("id", duBanListEntity.id);
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/duban/v1/DubanSupervision/detail", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Stored in the field so downLoadAttach can later reach the attachment paths from
                // this same response.
                result = DataHelperNew.ResultOne.fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultOne<DuBanListEntity>>() {
                });
                if (result != null && result.getData() != null) {
                    DuBanListEntity entity = result.getData();
                    mTvDubanProgram.setText(entity.project);
                    mTvDubanWenhao.setText(entity.proof);
                    mTvDubanDuixiang.setText(entity.objectname);
                    mTvPrintDate.setText(entity.issuedtime);
                    mTvResponseDate.setText(entity.deadlinedate);
                    mTvDubanReason.setText(entity.reason);
                    // The attachment section, and with it the download icon, is hidden when there
                    // are no attachment paths. A tap therefore normally comes only after a
                    // non-empty value has loaded.
                    if (StringUtil.isEmptyString(entity.assessoryyuan)) {
                        mLlAttach.setVisibility(View.GONE);
                    } else {
                        mLlAttach.setVisibility(View.VISIBLE);
                    }
                    // Only the codes "1", "2" and "3" map to a label. Any other type, including
                    // null, leaves the type field with its layout text.
                    if ("1".equals(entity.type)) {
                        mTvDubanType.setText("普通督办");
                    } else if ("2".equals(entity.type)) {
                        mTvDubanType.setText("现场督办");
                    } else if ("3".equals(entity.type)) {
                        mTvDubanType.setText("挂牌督办");
                    }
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
        // Each tap builds a fresh, empty adapter and attaches it to the list. Repeating the tap
        // drops the paths shown before and starts the downloads again.
        mAdapter = new AttachDownloadAdapter(getContext(), new ArrayList<String>(), R.layout.item_attach);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRcAttach.setLayoutManager(layoutManager);
        mRcAttach.setAdapter(mAdapter);
        if (result != null && result.getData() != null) {
            String[] split = result.getData().assessoryyuan.split(",");
            // Splitting an empty string yields one empty element. For example, "" gives [""],
            // length 1, which triggers the toast and hides the icon so it cannot be tapped again.
            if (split.length == 1 && StringUtil.isEmptyString(split[0])) {
                ToastUtils.show(getContext(), getString(R.string.no_attach));
                mIvAttachDownload.setVisibility(View.GONE);
                return;
            }
            //以下给Adapter赋值 ，并下载图片
            for (int i = 0; i < split.length; i++) {
                // Keeps the last path segment with a leading slash, e.g. "a/b/c.jpg" and a bare
                // "c.jpg" both give "/c.jpg", which is appended to the cache directory for the
                // local file name.
                String substring = "/" + split[i].substring(split[i].lastIndexOf("/") + 1);
                // The remote URL is the image host plus the raw stored path. The local target is
                // the cache directory plus the last path segment computed above. Each download
                // runs on its own with a separate callback.
                ApplicationEx.getHttpUtils().download(Config.HOST_URL_IMAGE3 + split[i],
                        Config.ImageLoaderCache + substring, new RequestCallBack<File>() {

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                // The icon disappears on the first successful download. Paths are
                                // added in the order the downloads finish, which need not match
                                // the order in the stored string.
                                mIvAttachDownload.setVisibility(View.GONE);
                                String path = responseInfo.result.getPath();
                                mAdapter.add(path);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {

                            }
                        });
            }
        }
    }
}
