/*
 * Loads one inspection's details by id and shows them, then lets the user open the group list for
 * that inspection or download its attachments. newInstance puts the id in the arguments, onAttach
 * copies it into mId, and onCreateView binds the views before it sends a GET detail request. A
 * successful reply is kept in the result field and fills the text views. The button sends the id
 * and the shown title to InspectionGroupListActivity. The download icon fetches each
 * comma-separated attachment path into the cache directory and lists each saved file as it
 * arrives, so it depends on the detail reply having come back first.
 */
package com.zenritro.hezz2.business.inspection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.zenritro.hezz2.entity.InspectionEntity;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.TokenRequestParams;

import java.io.File;
import java.util.ArrayList;

public class InspectionProgramFragment extends Fragment implements View.OnClickListener {
    /**
     * Key used by newInstance to store the id and by onAttach to read it back.
     */
    public static final String ARGUMENT = "argument";
    /**
     * Id read from the arguments; while it is null initData sends no request, and the group-list
     * intent carries a null id.
     */
    private String mId;
    private TextView mTvInspectionProgram;
    private TextView mTvInspectionQihao;
    private TextView mTvInspectionWenhao;
    private TextView mTvInspectionPrintDate;
    private TextView mTvInspectionSendRegion;
    private TextView mTvInspectionSendUnit;
    private TextView mTvInspectionContent;
    private Button mBtnToInsepection;
    /**
     * Last parsed detail reply, set in the request callback and read by downLoadAttach; it stays
     * null until a reply succeeds.
     */
    private DataHelperNew.ResultOne<InspectionEntity> result;
    private LinearLayout mLlAttach;
    private ImageView mIvAttachDownload;
    private RecyclerView mRcAttach;
    /**
     * Replaced by a new adapter on every download click, so earlier entries are dropped.
     */
    private EasyRVAdapter<String> mAdapter;

    public InspectionProgramFragment() {

    }


    /**
     * The id travels in the arguments Bundle, which Android keeps when it recreates the fragment.
     */
    public static InspectionProgramFragment newInstance(String msg) {

        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT, msg);

        InspectionProgramFragment fragment = new InspectionProgramFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // onAttach runs before onCreateView, so mId is already set when initData checks it.
            mId =bundle.getString(ARGUMENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_inspection_program,null);
        initView(view);
        // initView must run first because the request callback writes into the views it binds.
        initData();
        return view;
    }

    private void initView(View view) {

        mTvInspectionProgram = (TextView) view.findViewById(R.id.tv_inspection_program);
        mTvInspectionQihao = (TextView) view.findViewById(R.id.tv_inspection_qihao);
        mTvInspectionWenhao = (TextView) view.findViewById(R.id.tv_inspection_wenhao);
        mTvInspectionPrintDate = (TextView) view.findViewById(R.id.tv_inspection_print_date);
        mTvInspectionSendRegion = (TextView) view.findViewById(R.id.tv_inspection_send_region);
        mTvInspectionSendUnit = (TextView) view.findViewById(R.id.tv_inspection_send_unit);
        mTvInspectionContent = (TextView) view.findViewById(R.id.tv_inspection_content);
        mBtnToInsepection = (Button) view.findViewById(R.id.btn_to_insepection);
        mLlAttach = (LinearLayout) view.findViewById(R.id.ll_attach);
        mIvAttachDownload = (ImageView) view.findViewById(R.id.iv_attach_download);
        mRcAttach = (RecyclerView) view.findViewById(R.id.rc_attach);

        mIvAttachDownload.setOnClickListener(this);
        mBtnToInsepection.setOnClickListener(this);

    }

    private void initData() {

        if (mId == null){
            return;
        }
        HttpUtils httpUtils = ApplicationEx.getHttpUtils();
        // Starts from the shared token parameters and adds the inspection id as a query-string
        // value.
        RequestParams params = TokenRequestParams.getTokenRequestParams();
        params.addQueryStringParameter("id",mId);
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/inspection/v1/Inspection/detail", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The anonymous TypeReference keeps the generic InspectionEntity type so fastjson
                // can fill the data field.
                result = DataHelperNew.ResultOne.fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultOne<InspectionEntity>>() {
                });
                if (result != null && result.getData() != null) {
                    InspectionEntity data = result.getData();
                    mTvInspectionProgram.setText(data.title);
                    mTvInspectionQihao.setText(data.issue);
                    mTvInspectionWenhao.setText(data.renumber);
                    mTvInspectionPrintDate.setText(data.printDate);
                    mTvInspectionSendRegion.setText(data.regionList);
                    mTvInspectionSendUnit.setText(data.unitList);
                    mTvInspectionContent.setText(data.content);
                    // The attachment row is shown only when the accessory string is non-empty;
                    // downLoadAttach later splits this same string.
                    if (StringUtil.isEmptyString(data.accessory)){
                        mLlAttach.setVisibility(View.GONE);
                    } else {
                        mLlAttach.setVisibility(View.VISIBLE);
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
        switch (v.getId()){
            case R.id.btn_to_insepection:
                Intent it = new Intent();
                it.setClass(getContext(), InspectionGroupListActivity.class);
                it.putExtra("inspection_group_id", mId);
                // The title comes from the text view, so before the detail loads it is whatever
                // text the layout holds.
                it.putExtra("inspection_group_title", mTvInspectionProgram.getText().toString());
                startActivity(it);
                break;

            case R.id.iv_attach_download:
                downLoadAttach();
                break;
        }

    }

    private void downLoadAttach() {
        // A fresh empty adapter is attached before any check, so a click always resets the list
        // even when nothing is downloaded.
        mAdapter = new AttachDownloadAdapter(getContext(), new ArrayList<String>(), R.layout.item_attach);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRcAttach.setLayoutManager(layoutManager);
        mRcAttach.setAdapter(mAdapter);

        // If the detail has not arrived yet, the click leaves only the empty list in place.
        if (result == null || result.getData() == null) {
            return;
        }
        final String[] split = result.getData().accessory.split(",");
        // Splitting "" on commas gives [""], a single empty element, which is taken to mean there
        // are no attachments.
        if (split.length == 1 && StringUtil.isEmptyString(split[0])) {
            ToastUtils.show(getContext(), getString(R.string.no_attach));
            mIvAttachDownload.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < split.length; i++) {
            // The name is cut after the last '/' and joined onto the cache directory with a
            // leading slash; e.g. "a/b/x.pdf" gives "/x.pdf", and a bare "x.pdf" gives the same.
            String substring = "/" + split[i].substring(split[i].lastIndexOf("/") + 1);
            String s = Config.ImageLoaderCache + substring;
            // The remote address is the image host plus the raw stored path, and the file is saved
            // under the cache directory. The downloads run independently, so the list order
            // follows completion order rather than the order of the paths.
            ApplicationEx.getHttpUtils().download(Config.HOST_URL_IMAGE3+split[i], s, new RequestCallBack<File>() {

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // The icon is hidden on the first successful download, which prevents further
                    // clicks from restarting the list.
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
