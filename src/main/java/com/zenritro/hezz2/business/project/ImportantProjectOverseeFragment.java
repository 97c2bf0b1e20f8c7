/*
 * Shows the oversight sheet for the project named by the "id" argument. It follows the same steps
 * as the base info page: inflate and bind once, request the sheet from DataHelper when the
 * activity is created, then fill the views from the handler.
 */
package com.zenritro.hezz2.business.project;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.ProjectOverSeeInfo;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Strings;

/**
 * 重点工程督办单
 */

public class ImportantProjectOverseeFragment extends Fragment {

    private TextView tvNO;
    private TextView tvSrc;
    private TextView tvPeople;
    private TextView tvDeadLine;
    private TextView tvState;
    private TextView tvContent;
    private TextView tvResult;

    /**
     * Cached so the layout and view fields survive when the pager destroys and recreates this
     * page's view.
     */
    private View view;
    private ProjectOverSeeInfo info;
    private String id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            id = getArguments().getString("id");
            view = inflater.inflate(R.layout.fragment_project_important_oversee, container, false);

            tvNO = (TextView) view.findViewById(R.id.tv_no);
            tvSrc = (TextView) view.findViewById(R.id.tv_oversee_src);
            tvPeople = (TextView) view.findViewById(R.id.tv_oversee_people);
            tvDeadLine = (TextView) view.findViewById(R.id.tv_oversee_deadline);
            tvState = (TextView) view.findViewById(R.id.tv_oversee_state);
            tvContent = (TextView) view.findViewById(R.id.tv_oversee_content);
            tvResult = (TextView) view.findViewById(R.id.tv_oversee_result);


        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // id was stored in onCreateView, which runs before this callback.
        DataHelper.getMyProjectsDataOverSee(handler.obtainMessage(), id);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DataHelper.GET_PROJECTS_DATA_OVERSEE && DataHelper.isOk(msg)) {
                info = (ProjectOverSeeInfo) msg.obj;
                // A successful reply can still carry no sheet, and then the views keep their
                // layout text.
                if (info != null) {
                    filldata();
                }

            }
        }
    };

    /**
     * Source, creator, status, content and result are set without checks; a TextView shows a null
     * value as empty text.
     */
    public void filldata() {
        // The bill number is written only when present, so an empty one leaves the layout's
        // default text.
        if (!Strings.isNullOrEmpty(info.getSupervisionbillno())){
            tvNO.setText(info.getSupervisionbillno());
        }
        tvSrc.setText(info.getResourceName());
        tvPeople.setText(info.getCreaterName());
        // The deadline string is parsed as a long for DateUtil.formatDate, and a missing one shows
        // a dash.
        if (!TextUtils.isEmpty(info.getEndtime())) {
            tvDeadLine.setText(DateUtil.formatDate((Long.valueOf(info.getEndtime())), "yyyy.MM.dd"));
        } else {
            tvDeadLine.setText("——");
        }


        tvState.setText(info.getStatusName());
        tvContent.setText(info.getReportcontent());
        tvResult.setText(info.getLeadercontent());

    }
}
