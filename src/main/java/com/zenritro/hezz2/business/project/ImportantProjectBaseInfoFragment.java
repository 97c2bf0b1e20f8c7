/*
 * Shows the base information of the key project named by the "id" argument. onCreateView inflates
 * the layout and binds its text views once, onActivityCreated requests the record from DataHelper,
 * and the handler fills the views when a successful reply arrives. Missing dates show a dash, and
 * a missing amount already invested shows a fixed placeholder.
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
import com.zenritro.hezz2.entity.ProjectBaseInfo;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Strings;

/**
 * 主页/中心中-重点工程任务信息
 */
public class ImportantProjectBaseInfoFragment extends Fragment {

    private TextView tvProjectName;//工程名称
    private TextView tvAddress;//行政地址
    private TextView tvChairman;//分管河湖长
    private TextView tvType;//父类型
    private TextView tvSubType;//子类型
    private TextView tvtInvest;//总投资
    private TextView tvInvestor;//投资来源
    private TextView tvCost;//已投资
    private TextView tvState;
    private TextView tvPlanStartTime;//计划开工时间
    private TextView tvPlanEndTime;//计划完工时间
    private TextView tvFactStartTime;//实际开工时间
    private TextView tvFactEndTime;//实际完工时间
    private TextView tvCompanyName;// 施工单位
    private TextView tvCompanyAdress;//办公地址
    private TextView tvCompanyPeople;//现场负责人
    private TextView tvCompanyTel;//联系方式

    private ProjectBaseInfo info;
    /**
     * Kept across view destruction so a later onCreateView returns the same inflated layout and
     * bound fields instead of building new ones.
     */
    private View view;
    private String id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            // Read only on the first inflation; getArguments must be non-null, so the arguments
            // have to be set before the fragment is shown.
            id = getArguments().getString("id");
            view = inflater.inflate(R.layout.fragment_project_important_baseinfo, container, false);

            tvProjectName = (TextView) view.findViewById(R.id.tv_project_name);//工程名称
            tvAddress = (TextView) view.findViewById(R.id.tv_project_address);//行政地址
            tvChairman = (TextView) view.findViewById(R.id.tv_project_chairman);//分管河湖长
            tvType = (TextView) view.findViewById(R.id.tv_project_type);//父类型
            tvSubType = (TextView) view.findViewById(R.id.tv_project_type_base);//子类型
            tvtInvest = (TextView) view.findViewById(R.id.tv_invest);//总投资
            tvInvestor = (TextView) view.findViewById(R.id.tv_investor);//投资来源
            tvCost = (TextView) view.findViewById(R.id.tv_cost);//已投资
            tvState = (TextView) view.findViewById(R.id.tv_state);
            tvPlanStartTime = (TextView) view.findViewById(R.id.tv_starttime_plan);//计划开工时间
            tvPlanEndTime = (TextView) view.findViewById(R.id.tv_endtime_plan);//计划完工时间
            tvFactStartTime = (TextView) view.findViewById(R.id.tv_starttime_fact);//实际开工时间
            tvFactEndTime = (TextView) view.findViewById(R.id.tv_endtime_fact);//实际完工时间
            tvCompanyName = (TextView) view.findViewById(R.id.tv_company_name);// 施工单位
            tvCompanyAdress = (TextView) view.findViewById(R.id.tv_company_adress);//办公地址
            tvCompanyPeople = (TextView) view.findViewById(R.id.tv_company_people);//现场负责人
            tvCompanyTel = (TextView) view.findViewById(R.id.tv_company_tel);//联系方式

        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sends a new request each time the host activity is created; id is already set, because
        // onCreateView runs before this callback.
        DataHelper.getMyProjectsDataBase(handler.obtainMessage(), id);
    }

    /**
     * Created along with the fragment, so replies are handled on that thread; other message types
     * and failed replies are ignored, and the views keep their layout text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DataHelper.GET_PROJECTS_DATA_BASE && DataHelper.isOk(msg)) {
                info = (ProjectBaseInfo) msg.obj;
                filldata();
            }
        }
    };

    /**
     * Copies the reply into the views; it relies on info and every view field being set, which
     * holds when the handler calls it after onCreateView.
     */
    public void filldata() {
        tvProjectName.setText(info.getName());
        tvAddress.setText(info.getRegionName());
        tvChairman.setText(info.getPrincipal());
        tvType.setText(info.getMainclassname());
        tvSubType.setText(info.getSubclassname());
        // For example "12345.6789" is cut to "12345.6" and shown as "12345.6万", while "500" stays
        // whole as "500万".
        String totalInvestment = info.getTotalinvestment();
        // 最多显示前7个字符
        tvtInvest.setText((totalInvestment.length() > 7 ? totalInvestment.substring(0, 7) : totalInvestment) + "万");
        tvInvestor.setText(info.getInvestmenttypestr());

        // Strings.isNullOrEmpty covers both null and an empty string, and either case shows the
        // unconfirmed placeholder.
        if (!Strings.isNullOrEmpty(info.getAlreadyinvestment())) {
            tvCost.setText(info.getAlreadyinvestment());
        } else {
            tvCost.setText("未确认");
        }
        tvState.setText(info.getProjectstatus());

        // Each date string is parsed as a long and passed to DateUtil.formatDate with the pattern
        // yyyy.MM.dd; a null or empty value shows a dash instead of being parsed.
        if (!TextUtils.isEmpty(info.getPlanstarttime())) {
            tvPlanStartTime.setText(DateUtil.formatDate((Long.valueOf(info.getPlanstarttime())), "yyyy.MM.dd"));
        } else {
            tvPlanStartTime.setText("——");
        }

        if (!TextUtils.isEmpty(info.getPlanendtime())) {
            tvPlanEndTime.setText(DateUtil.formatDate((Long.valueOf(info.getPlanendtime())), "yyyy.MM.dd"));
        } else {
            tvPlanEndTime.setText("——");
        }

        if (!TextUtils.isEmpty(info.getStarttime())) {
            tvFactStartTime.setText(DateUtil.formatDate((Long.valueOf(info.getStarttime())), "yyyy.MM.dd"));
        } else {
            tvFactStartTime.setText("——");
        }

        if (!TextUtils.isEmpty(info.getEndtime())) {
            tvFactEndTime.setText(DateUtil.formatDate((Long.valueOf(info.getEndtime())), "yyyy.MM.dd"));
        } else {
            tvFactEndTime.setText("——");
        }


        // Unit name and address come from the construction unit fields, while the person and phone
        // come from the supervision unit contact fields.
        tvCompanyName.setText(info.getConstructionunitname());
        tvCompanyAdress.setText(info.getConstructionunitaddress());
        tvCompanyPeople.setText(info.getSupervisionunitcontacter());
        tvCompanyTel.setText(info.getSupervisionunitcontactertel());


    }
}
